/*
 * Stand-in for zxing-lite 1.x (com.king.zxing.CaptureActivity), which Maven Central does not serve:
 * an activity that shows the back camera's preview (android.hardware.Camera) in a SurfaceView and
 * decodes QR codes from the preview frames with ZXing core, handing each code to onResult.
 * The preview goes into the view with id "surfaceView" of the subclass's layout, or, when the
 * layout has none, into a full-screen SurfaceView placed behind it.
 */
package com.king.zxing;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private static final String TAG = "CaptureActivity";
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private SurfaceView surfaceView;
    private boolean hasSurface;
    private Camera camera;
    private boolean previewing;
    private boolean decoding;
    private final MultiFormatReader reader = new MultiFormatReader();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            if (camera != null && previewing) {
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera c) {
                            mainHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
                        }
                    });
                } catch (RuntimeException e) {
                    Log.w(TAG, "auto focus failed", e);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (isContentView(layoutId)) {
            setContentView(layoutId);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        initUI();
    }

    /** Finds the preview view, or adds one behind the layout. */
    public void initUI() {
        View view = findViewById(getSurfaceViewId());
        if (view instanceof SurfaceView) {
            surfaceView = (SurfaceView) view;
        } else {
            surfaceView = new SurfaceView(this);
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            content.addView(surfaceView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** The layout of the screen; 0 means the screen is only the camera preview. */
    @LayoutRes
    public int getLayoutId() {
        // Returning 0 leaves the screen as bare preview in this stub, whereas zxing-lite's default
        // layout also draws a viewfinder frame over the preview.
        return 0;
    }

    /** Whether onCreate sets getLayoutId() as the content view. */
    public boolean isContentView(@LayoutRes int layoutId) {
        return layoutId != 0;
    }

    /** The id of the SurfaceView in the layout that shows the preview. */
    public int getSurfaceViewId() {
        return getResources().getIdentifier("surfaceView", "id", getPackageName());
    }

    /** Whether the library beeps and vibrates on each decoded code. */
    public boolean isBeepSoundAndVibrate() {
        return true;
    }

    /** Whether decoding goes on by itself after a code has been handed to onResult. */
    public boolean isContinuousScan() {
        return false;
    }

    /** Called on the main thread with each decoded code. */
    public void onResult(Result result) {
        if (isBeepSoundAndVibrate()) {
            try {
                // A generated tone plays here, where zxing-lite plays the beep sound file it
                // bundles.
                final android.media.ToneGenerator tone = new android.media.ToneGenerator(
                        android.media.AudioManager.STREAM_NOTIFICATION, 80);
                tone.startTone(android.media.ToneGenerator.TONE_PROP_BEEP, 150);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tone.release();
                    }
                }, 300L);
            } catch (RuntimeException e) {
                Log.w(TAG, "beep failed", e);
            }
            android.os.Vibrator vibrator = (android.os.Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                try {
                    vibrator.vibrate(200L);
                } catch (SecurityException e) {
                    Log.w(TAG, "vibrate not permitted", e);
                }
            }
        }
    }

    /** Restarts the preview if it stopped and decodes the frames again. */
    public void restartPreviewAndDecode() {
        if (camera == null) {
            return;
        }
        if (!previewing) {
            camera.startPreview();
            previewing = true;
            mainHandler.post(autoFocusTask);
        }
        if (!decoding) {
            decoding = true;
            requestFrame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                Log.w(TAG, "no back camera");
                return;
            }
            camera.setDisplayOrientation(displayOrientation());
            // Only the display orientation and focus mode are set, so the preview keeps the
            // camera's default size; zxing-lite picks a preview size that fits the screen.
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "camera could not be opened", e);
            closeCamera();
            return;
        }
        restartPreviewAndDecode();
    }

    private void closeCamera() {
        mainHandler.removeCallbacks(autoFocusTask);
        decoding = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: degrees = 0; break;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void requestFrame() {
        if (camera == null || !decoding) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera c) {
                if (camera == null || decodeHandler == null) {
                    return;
                }
                final Camera.Size size = c.getParameters().getPreviewSize();
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decode(data, size.width, size.height);
                    }
                });
            }
        });
    }

    /** Runs on the decode thread: one frame, then either a result or the next frame. */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame is decoded in this stub, where zxing-lite by default decodes only
            // the area inside its scan frame.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } catch (RuntimeException e) {
            Log.w(TAG, "frame could not be decoded", e);
        } finally {
            reader.reset();
        }
        final Result found = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!decoding) {
                    return;
                }
                if (found == null) {
                    requestFrame();
                    return;
                }
                decoding = false;
                onResult(found);
                if (isContinuousScan()) {
                    restartPreviewAndDecode();
                }
            }
        });
    }
}
