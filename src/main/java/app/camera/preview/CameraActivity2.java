/*
 * Runs a camera preview screen that drives a shared SotsController through buttons and listener
 * callbacks. onCreate builds the views and wires each button; onResume opens the default camera,
 * attaches it to the preview and initialises the controller; onPause detaches and releases it. The
 * controller reports back through ResultListener fields, which log and push view changes through
 * uiHandler. Most state, including the camera, the controller, the buttons and the zoom, focus and
 * view-mode values, lives in static fields, so it is shared by every instance of the activity.
 * infoCallback crops padded frame buffers whose sizes the controller reports first.
 */
package app.camera.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;

import app.camera.CameraHelper;
import app.camera.CameraProbe;

import com.pelnotro.de.sots.core.ResultListener;
import com.pelnotro.de.sots.core.SotsController;
import com.pelnotro.de.sots.core.SotsControllerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity2 extends Activity {
    // 存储权限读取
    private static final int PERMISSION_READ_CODE = 1;
    // 存储权限
    private static final int PERMISSION_WRITE_CODE = 0;

    private static String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    static String TAG = "DEBUG";

    /**
     * Replaced in onCreate by a Handler made on the main thread, so runnables posted by the
     * callbacks below touch views on that thread.
     */
    static Handler uiHandler = new Handler();

    static TextView focusText = null;
    static Button captureButton = null;
    static Button zoomInButton = null;
    static Button zoomOutButton = null;
    static Button processButton = null;
    static Button roiButton = null;
    static Button fixedButton = null;
    static Button flipButton = null;
    static Button connectButton = null;
    static Button controlButtonA = null;
    static Button controlButtonB = null;
    static Button dragButton = null;
    static ProgressBar progressBar = null;

    /**
     * Static, so one controller outlives activity instances; every camera, session, view and
     * processing request goes through it.
     */
    static SotsController cameraController = new SotsControllerImpl();

    static int counterA = 0;

    static int maxProgress = 100;
    static int progressValue = 0;

    ImageView[] overlayViews;

    static FrameLayout previewContainer, overlayContainer;

    ////// unused fields
    static int unusedCounterB, unusedCounterC;
    static boolean flagA = true;
    static boolean flagB;

    static byte[] frameBuffer = null;

    static boolean roiActive = false;
    static float zoomStep = 0f;

    /**
     * Kept within 0 to 1 by zoomIn and zoomOut, which move it by 0.1 per press and send it to
     * setPwmValue.
     */
    static float zoomLevel = 0.5f;

    SurfaceView surfaceView = null;
    SurfaceHolder surfaceHolder = null;

    /**
     * Passed to findVideoPath; the two step buttons change it by 1 with no bounds, so it can reach
     * zero or go negative.
     */
    int frameLimit = 5;

    static String defaultSavePath = "/storage/sdcard0/DCIM/image00";
    // 图片保存路径
    String saveDir = "/storage/sdcard0/DCIM/test/";
    final String infoFileName = "infoCoarse.bin";
    static Camera camera;
    static int cameraId, cameraCount;
    private CameraPreview preview;
    int cameraOrientation;

    ResultListener progressCallback = new ResultListener() {
        @Override
        public void onResult(int what, float arg1, byte[][] array) {
            logMessage("UI progress: " + arg1);
        }
    };

    /**
     * For EVENT_META, decodes each byte array as a bitmap into the overlay views in order,
     * stopping at the shorter list; 10 arrays fill the 8 views and the last 2 are dropped.
     */
    ResultListener imageCallback = new ResultListener() {
        @Override
        public void onResult(int what, float arg1, byte[][] array) {
            logMessage("App side image got " + array.length);
            if (what == ResultListener.EVENT_META) {
                for (int i = 0 ; i < Math.min(array.length, overlayViews.length) ; i++) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(array[i], 0, array[i].length);
                    overlayViews[i].setImageBitmap(bmp);
                }
            }
        }
    };
    ResultListener blockCallback = new ResultListener() {
        @Override
        public void onResult(int what, float arg1, byte[][] array) {
            if (what == ResultListener.STAGE_FILL) logMessage("Confirmed!");
            else if (what == 0) logMessage("Blocked!");
            else logMessage("Something wrong in callback");
        }
    };
    /**
     * On STAGE_CAPTURE the first array is also stored as captured.jpg; for every event code the
     * first array is decoded into overlay 0, so array must hold at least one element.
     */
    ResultListener captureCallback = new ResultListener() {
        @Override
        public void onResult(int what, float arg1, byte[][] array) {
            if (what == ResultListener.STAGE_CAPTURE) {
                logMessage("Confirmed!");
                cameraController.storeData("captured.jpg", array[0]);
            } else if (what == 0) logMessage("Blocked!");
            else logMessage("Something wrong in callback");
            Bitmap bmp = BitmapFactory.decodeByteArray(array[0], 0, array[0].length);
            overlayViews[0].setImageBitmap(bmp);
        }
    };
    /**
     * The connect, disconnect and reconnect callbacks post their view changes through uiHandler;
     * with disconnectBluetooth they keep the two control buttons shown only while a session is up.
     */
    ResultListener connectCallback = new ResultListener() {
        @Override
        public void onResult(int what, float arg1, byte[][] array) {
            logMessage("UI: connected");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectButton.setText("Cut");
                }
            });
        }
    };
    ResultListener failCallback = new ResultListener() {
        @Override
        public void onResult(int what, float arg1, byte[][] array) {
            logMessage("UI: failed to connect");
        }
    };
    ResultListener disconnectCallback = new ResultListener() {
        @Override
        public void onResult(int what, float arg1, byte[][] array) {
            logMessage("UI: disconnected");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    controlButtonA.setVisibility(View.INVISIBLE);
                    controlButtonB.setVisibility(View.INVISIBLE);
                }
            });
        }
    };

    ResultListener reconnectCallback = new ResultListener() {
        @Override
        public void onResult(int what, float arg1, byte[][] array) {
            logMessage("UI: reconnected");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    controlButtonA.setVisibility(View.VISIBLE);
                    controlButtonB.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * Shows the focus result value arg1 as text once adjustFocus finishes.
     */
    ResultListener focusCallback = new ResultListener(){
            @Override
            public void onResult(int what, float arg1, byte[][] array) {
                logMessage("focus complete");
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        focusText.setText("" + arg1);
                    }
                });
            }
            };

    /**
     * onRecycle must run before onAllocate and transform, because both read the sizes it computes;
     * size[1] is the height, size[2] the width and size[4] the progress scale.
     */
    CameraHelper.BufferCallback infoCallback = new CameraHelper.BufferCallback() {
        int outW, outH, scale;
        final int pad = 128;
        int alignedW, alignedH;

        @Override
        public void onAllocate(int size[]) {
            // Height goes first: size[0] receives outH and size[1] receives outW.
            size[0] = outH;
            size[1] = outW;
        }

        @Override
        public void onRecycle(int size[]) {
            // round dimensions up to a multiple of 16
            alignedH = size[1] % 16 == 0 ? size[1] : (size[1] / 16 + 1) * 16;
            alignedW = size[2] % 16 == 0 ? size[2] : (size[2] / 16 + 1) * 16;
            scale = size[4];
            // The pad is cut from both sides, so an aligned 1920 x 1088 frame gives outW 1664 and
            // outH 832.
            outW = alignedW - pad - pad;
            outH = alignedH - pad - pad;
            logMessage("Output H:" + outH + ", W:" + outW);
        }

        @Override
        public void onRelease(int size[]) {
            logMessage("Completion confirmed in UI");
        }

        @Override
        public byte[] transform(byte[] input, int pos) {
            // crop the padded luma plane, then the half-height chroma plane
            byte[] output = new byte[outH * outW / 2 * 3];
            // Starts pad rows down and pad columns in, inside the aligned luma plane.
            int src = alignedW * pad + pad;
            int dst = 0;
            for (int i = 0; i < outH; i++) {
                int rowSrc = src;
                for  (int j = 0; j < outW; j++) {
                    output[dst++] = input[rowSrc++];
                }
                // Steps by the aligned stride, not by outW, because the source rows keep their
                // padding.
                src += alignedW;
            }
            // Chroma starts after alignedH * alignedW luma bytes; alignedW / 2 * pad skips pad / 2
            // rows of alignedW bytes, the chroma rows matching the pad luma rows, then pad columns
            // in.
            src = alignedH * alignedW + alignedW / 2 * pad + pad;
            for (int i = 0; i < outH / 2; i++) {
                int rowSrc = src;
                for (int j = 0; j < outW; j++) {
                    output[dst++] = input[rowSrc++];
                }
                src += alignedW;
            }
            // pos is divided by 1000 and by the scale from onRecycle before it is logged.
            logMessage("Progress " + (pos / 1000.f / scale));
            return output;
        }
    };


    public CameraActivity2() {

    }

    /**
     * Finds every view, puts the camera preview into its container and binds each button to one
     * action; the camera itself is opened later in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sots_activity_camera2);

        // 显示数字区域
        focusText = (TextView) findViewById(R.id.BLOCK);
        // 创建预览
        preview = new CameraPreview(this);
        previewContainer = (FrameLayout) findViewById(com.pelnotro.eyeScope.R.id.BaseQuickAdapter_swiping_support);
        // Index 0 puts the preview under the container's other children.
        previewContainer.addView(preview, 0);

        // Eight overlay slots filled by imageCallback; captureCallback writes only slot 0.
        overlayViews = new ImageView[8];
        overlayViews[0] = (ImageView) findViewById(R.id.LEFT);
        overlayViews[1] = (ImageView) findViewById(com.pelnotro.eyeScope.R.id.MatchLayout);
        overlayViews[2] = (ImageView) findViewById(R.id.NORMAL);
        overlayViews[3] = (ImageView) findViewById(R.id.RIGHT);
        overlayViews[4] = (ImageView) findViewById(com.pelnotro.eyeScope.R.id.META);
        overlayViews[5] = (ImageView) findViewById(R.id.NONE);
        overlayViews[6] = (ImageView) findViewById(R.id.None);
        overlayViews[7] = (ImageView) findViewById(R.id.Rotate);

        // cameraOrientation takes the camera id, not an orientation value.
        cameraOrientation = cameraId = getDefaultCameraId();

        captureButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.BaseQuickAdapter_viewholder_support);
        captureButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // startPreview needs the camera opened by onResume.
                        startPreview();
                    }
                }
        );

        zoomInButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.CTRL);
        zoomInButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adjustFrameLimit(1);
                    }
                }
        );

        zoomOutButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.FILL);
        zoomOutButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adjustFrameLimit(-1);
                    }
                }
        );

        processButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.FUNCTION);
        processButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processVideo();
                    }
                }
        );

        roiButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.FixedBehind);
        roiButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleRoi();
                    }
                }
        );

        fixedButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.FixedFront);
        fixedButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFixed();
                    }
                }
        );

        flipButton = (Button) findViewById(R.id.Flip);
        flipButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        captureImage();
                    }
                }
        );

        connectButton = (Button) findViewById(R.id.BOTH);
        connectButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectBluetooth();
                    }
                }
        );

        controlButtonA = (Button) findViewById(R.id.BOTTOM);
        controlButtonA.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            zoomIn();
                    }
                }
        );

        controlButtonB = (Button) findViewById(R.id.BaseQuickAdapter_databinding_support);
        controlButtonB.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomOut();
                            }
                        }
        );

        // Hidden until connectBluetooth, or the reconnect callback, shows them.
        controlButtonA.setVisibility(View.INVISIBLE);
        controlButtonB.setVisibility(View.INVISIBLE);

        dragButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.BaseQuickAdapter_dragging_support);
        dragButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cycleZoom();
                    }
                }
        );

        uiHandler = new Handler();

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * The preview drops its camera before release so it stops using it, and camera is set to null
     * so onResume opens it again.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (camera != null) {
            preview.setCamera(null);

            Log.d(TAG, "onPause --> Realease camera");
            camera.release();
            camera = null;
        }

    }

    /**
     * Reopens the camera on every resume; when it cannot be opened, the preview, save path and
     * controller are left untouched.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // openCamera returns null if opening fails, and the rest of the setup is then skipped.
        camera = openCamera(cameraId);
        if (camera == null) {
            return;
        }
        camera.enableShutterSound(false);

        preview.setCamera(camera);

        File sdcard = Environment.getExternalStorageDirectory();
        // Rebuilt from the external storage root each time.
        saveDir = sdcard.getAbsolutePath() + "/DCIM/test/";

        cameraController.initCamera(camera, cameraId);
        cameraController.resetData();
    }

    private void adjustFrameLimit(int delta) {
        frameLimit += delta;
    }

    /**
     * Re-initialises and resets the controller before starting the preview, the same order
     * onResume uses.
     */
    private void startPreview() {
        cameraController.initCamera(camera, cameraId);
        cameraController.resetData();
        camera.startPreview();
    }

    private void zoomIn() {
        // From 0.95 the sum 1.05 is clamped to 1.0; zoomOut clamps at 0 the same way.
        if ((zoomLevel += 0.1f) > 1.0f) zoomLevel = 1.0f;
        cameraController.setPwmValue(zoomLevel);
    }

    private void zoomOut() {
        if ((zoomLevel -= 0.1f) < 0f) zoomLevel = 0f;
        cameraController.setPwmValue(zoomLevel);
    }

    private void cycleZoom() {
        // Grows by 0.1 per press; once the sum passes 1 it restarts at -0.1, so the next press
        // sends about 0.
        if ((zoomStep += 0.1) > 1f) {
            zoomStep = -0.1f;
        }
        cameraController.adjustFocus(zoomStep, focusCallback);
    }

    /**
     * startSession gets all four session callbacks; whether it returns true or false, the connect
     * button is switched to disconnect and the control buttons are shown.
     */
    private void connectBluetooth() {
        if (!cameraController.startSession(this, connectCallback, failCallback, disconnectCallback, reconnectCallback))
            logMessage("UI: BT not powered up");
        // The connect button toggles by swapping its listener; disconnectBluetooth swaps it back.
        connectButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disconnectBluetooth();
                }
            }
        );
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                controlButtonA.setVisibility(View.VISIBLE);
                controlButtonB.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stops the controller, restores the connect action, resets the label and hides the controls.
     */
    private void disconnectBluetooth() {
        cameraController.stop();
        connectButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectBluetooth();
                    }
                }
        );
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                connectButton.setText("Cnct");
                controlButtonA.setVisibility(View.INVISIBLE);
                controlButtonB.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void captureImage() {
        cameraController.captureView(captureCallback);
    }

    /**
     * Shares roiActive with toggleRoi, so either button turns off a view started by the other.
     */
    private void toggleFixed() {
        preview.refresh();
        if (roiActive) {
            cameraController.resetView(false);
            roiActive = false;
        } else {
            cameraController.fillFullView(preview, blockCallback);
            roiActive = true;
        }
    }

    private void toggleRoi() {

        int layoutLeft = previewContainer.getLeft();
        int layoutTop = previewContainer.getTop();
        int layoutRight = previewContainer.getRight();
        int layoutBottom = previewContainer.getBottom();

        preview.refresh();

        if (roiActive) {
            cameraController.resetView(false);
            roiActive = false;
        } else {
            // The region is the lower-right quarter of the preview: a 1080 x 1920 preview at 0, 0
            // gives L 540, T 960, W 540, H 960.
            int roiLeft = preview.getLeft() + preview.getWidth() / 2;
            int roiWidth = preview.getWidth() / 2;
            int roiTop = preview.getTop() + preview.getHeight() / 2;
            int roiHeight = preview.getHeight() / 2;

            CameraProbe.logIf("UI: L " + roiLeft + ", T " + roiTop + ", W " + roiWidth + ", H " + roiHeight, true);

            cameraController.fillOphscopeView(preview, roiLeft, roiTop, roiWidth, roiHeight, blockCallback);

            roiActive = true;
        }
    }

    private void processVideo() {
        // The controller picks the video from frameLimit; a null path is only logged, and a false
        // return from startProcessing is logged as a failure.
        String pathStr = cameraController.findVideoPath(frameLimit);
        String info = cameraController.getVersion();
        if (pathStr == null) {
            logMessage("Video " + pathStr + " Not Exist");
        } else if (!cameraController.startProcessing(pathStr, info, progressCallback, imageCallback))
            logMessage("Process video failed!");
    }

    /**
     * Returns the last back-facing camera found; with none, 0 if any camera exists, otherwise -1.
     * Cameras back, front, back give 2.
     */
    private int getDefaultCameraId() {
        Log.d(TAG, "getDefaultCameraId");
        int defaultId = -1;

        // Find the total number of cameras available
        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();

        // Find the ID of the default camera
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            Log.d(TAG, "camera info: " + info.orientation);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                defaultId = i;
            }
        }

        if (-1 == defaultId) {
            if (cameraCount > 0) {
                defaultId = 0;
            }
        }

        return defaultId;
    }

    /**
     * Sizes the buffer from File.length() cast to int and fills it with a single read call; any
     * exception is printed and null returned.
     */
    public static byte[] readFile(String path) {
        try {
            File file = new File(path);
            int length = (int) file.length();
            FileInputStream in = new FileInputStream(file);
            byte[] buff = new byte[length];
            in.read(buff, 0, length);
            in.close();
            return buff;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 打开摄像头。 */
    public static Camera openCamera(int idx) {
        Log.d(TAG, "getCameraInstance");
        Camera camera = null;
        try {
            camera = Camera.open(idx);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Camera is not available");
        }

        return camera;
    }

    /**
     * Creates or overwrites the file; errors are logged, not thrown, so callers get no failure
     * signal.
     */
    public static void writeFile(String path, byte[] buff) {
        File file = new File(path);
        try {
            FileOutputStream os = new FileOutputStream(file);
            os.write(buff);
            os.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Every callback logs through this under TAG.
     */
    public static void logMessage(String msg) {
        Log.d(TAG, msg);
    }

}
