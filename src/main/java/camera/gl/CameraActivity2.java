/*
 * Shows a live camera preview and connects seven buttons to one shared ExposureController,
 * sopsCore. onCreate builds the layout, adds the preview and eight thumbnail views, picks a camera
 * id and attaches the listeners. onResume opens that camera and passes it to the preview and the
 * controller, and onPause detaches and releases it. Results come back through ResultCallback
 * objects, which log the event code and put decoded images into the thumbnails. The record and
 * stream buttons share one static recording flag, so they toggle a single mode between them.
 */
package camera.gl;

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

import app.camera.preview.CameraPreview;
import com.valdadex.sops.core.ResultCallback;
import com.valdadex.sops.core.ExposureController;
import com.valdadex.sops.core.ExposureControllerImpl;
import com.pelnotro.eyeScope.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity2 extends Activity {
  private static final int REQUEST_CODE_STORAGE = 1;
  private static final int REQUEST_CODE_NONE = 0;
  private static String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
      "android.permission.WRITE_EXTERNAL_STORAGE"};

  static String TAG = "DEBUG";

  private CameraPreview preview;
  static Camera camera;
  SurfaceView surfaceView = null;
  SurfaceHolder surfaceHolder = null;

  /**
   * Most fields are static, so they are shared across activity instances; each onCreate overwrites
   * the view references with those of the newest layout.
   */
  static boolean isBusy;
  static FrameLayout previewContainer;
  static FrameLayout overlayContainer;
  static int cameraId;
  static int cameraCount;
  int defaultCameraId;

  static int frameCount;
  static int frameTotal;

  int quality = 100;
  int targetWidth = 400;

  static boolean recording = false;
  static Button captureButton = null;
  static Button nextButton = null;
  static Button previousButton = null;
  static Button playButton = null;

  static Button recordButton = null;
  static Button streamButton = null;
  static Button snapButton = null;
  static ProgressBar progressBar = null;

  static TextView statusView = null;

  static String imagePath = "/storage/sdcard0/DCIM/image00";
  final String infoFileName = "infoCoarse.bin";

  int videoIndex = 1;
  String testDir = "/storage/sdcard0/DCIM/test/";

  static int minValue = 0;
  static int maxValue = 100;
  static int currentValue = 0;
  static byte[] imageData = null;
  static boolean autoStart = true;

  static Handler mainHandler = new Handler();
  /**
   * One controller for the whole process; it is given the current camera through init in onResume
   * and again in startCapture.
   */
  static ExposureController sopsCore = new ExposureControllerImpl();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.sops_activity_camera2);

    statusView = (TextView) findViewById(R.id.BLOCK);

    preview = new CameraPreview(CameraActivity2.this);
    previewContainer = (FrameLayout) findViewById(R.id.BOTTOM);
    previewContainer.addView(preview, 0);

    thumbnails = new ImageView[8];
    thumbnails[0] = (ImageView) findViewById(com.pelnotro.eyeScope.R.id.FixedFront);
    thumbnails[1] = (ImageView) findViewById(R.id.Jump);
    thumbnails[2] = (ImageView) findViewById(com.pelnotro.eyeScope.R.id.META);
    thumbnails[3] = (ImageView) findViewById(R.id.NONE);

    thumbnails[4] = (ImageView) findViewById(R.id.Flip);
    thumbnails[5] = (ImageView) findViewById(R.id.LEFT);
    thumbnails[6] = (ImageView) findViewById(com.pelnotro.eyeScope.R.id.MatchLayout);
    thumbnails[7] = (ImageView) findViewById(R.id.NORMAL);

    // Kept in defaultCameraId as well, because cameraId is static and can be changed elsewhere.
    cameraId = findDefaultCameraId();
    defaultCameraId = cameraId;

    captureButton = (Button) findViewById(R.id.BaseQuickAdapter_databinding_support);
    captureButton.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            startCapture();
          }
        }
    );

    nextButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.BaseQuickAdapter_dragging_support);
    nextButton.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            adjustVideoIndex(1);
          }
        }
    );

    previousButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.BaseQuickAdapter_swiping_support);
    previousButton.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            adjustVideoIndex(-1);
          }
        }
    );

    playButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.BaseQuickAdapter_viewholder_support);
    playButton.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            playVideo();
          }
        }
    );

    recordButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.CTRL);
    recordButton.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            toggleRecording();
          }
        }
    );

    streamButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.FILL);
    streamButton.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            toggleStream();
          }
        }
    );

    snapButton = (Button) findViewById(com.pelnotro.eyeScope.R.id.FUNCTION);
    snapButton.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            snapPhoto();
          }
        }
    );

    progressBar = (ProgressBar) findViewById(R.id.BOTH);
  }

  /**
   * The index has no bounds; findVideoPath decides whether it names an existing video.
   */
  private void adjustVideoIndex(int deltaIndex) {
    videoIndex += deltaIndex;
  }

  private void toggleRecording() {
    // The preview is refreshed before either branch, so it is also refreshed when the view is
    // reset.
    preview.refresh();
    // The flag is shared with toggleStream, so pressing record while streaming stops the stream
    // instead of starting a recording.
    if (recording) {
      sopsCore.resetView(false);
      recording = false;
    } else {
      sopsCore.fillFullView(preview, toggleCallback);
      recording = true;
    }
  }

  /**
   * Needs the camera that onResume opened; it re-inits the controller and resets its data in the
   * same order as onResume before restarting the preview.
   */
  private void startCapture() {
    sopsCore.init(camera, cameraId);
    sopsCore.resetData();
    camera.startPreview();
  }

  @Override protected void onPause() {
    Log.d(TAG, "onPause");
    super.onPause();

    // The preview is given null before release, the reverse of setCamera(camera) in onResume;
    // nulling the static field makes the next onResume open the camera again.
    if (camera != null) {
      preview.setCamera(null);
      Log.d(TAG, "onPause --> Realease camera");
      camera.release();
      camera = null;
    }
  }

  @Override protected void onDestroy() {
    Log.d(TAG,"onDestroy");
    super.onDestroy();
  }

  @Override protected void onResume() {
    Log.d(TAG, "onResume");
    super.onResume();

    // openCamera returns null when opening fails; nothing else is set up in that case.
    camera = openCamera(cameraId);
    if (camera == null) {
      return;
    }
    camera.enableShutterSound(false);

    // Used to show the preview on the surface
    preview.setCamera(camera);

    File externalSD = Environment.getExternalStorageDirectory();
    // Replaces the fixed default path with one built from the device's external storage root.
    testDir = externalSD.getAbsolutePath() + "/DCIM/test/";

    // init must come before resetData, as in startCapture.
    sopsCore.init(camera, cameraId);

    sopsCore.resetData();
  }

  public static void log(final String msg) {
    Log.d(TAG, msg);
  }

  private void toggleStream() {
    preview.refresh();
    // Shares recording with toggleRecording; true means a fill view is active, whichever button
    // started it.
    if (recording) {
      sopsCore.resetView(false);
      recording = false;
    } else {
      sopsCore.fillFullOphscopeView(preview, toggleCallback);
      recording = true;
    }
  }

  ResultCallback emptyCallback = new ResultCallback() {
    @Override public void onResult(int code, float progress, byte[][] buffer) {
    }
  };

  ResultCallback progressCallback = new ResultCallback() {
    @Override public void onResult(int code, float progress, byte[][] buffer) {
      log("App side progress " + progress);
      // Only EVENT_VIDEO_DONE carries thumbnail buffers; other codes just log the progress.
      if (code == ResultCallback.EVENT_VIDEO_DONE) {
        // At most eight buffers are shown: with 10 buffers only 0 to 7 are decoded, and with 3
        // only slots 0 to 2 change.
        for (int i=0;i<Math.min(buffer.length, thumbnails.length);i++) {
          Bitmap bitmap = BitmapFactory.decodeByteArray(buffer[i], 0, buffer[i].length);
          thumbnails[i].setImageBitmap(bitmap);
        }
      }
    }
  };

  ResultCallback toggleCallback = new ResultCallback() {
    @Override public void onResult(int code, float progress, byte[][] buffer) {
      // EVENT_FILL_VIEW means confirmed and 0 means blocked; every other code is logged as an error.
      if (code == ResultCallback.EVENT_FILL_VIEW) {
        log("Confirmed!");
      } else if (code == 0) {
        log("Blocked!");
      } else {
        log("Something wrong in callback");
      }
    }
  };

  /**
   * Filled in onCreate and read by progressCallback and snapCallback.
   */
  ImageView[] thumbnails;

  /**
   * Returns the last back-facing id found, or 0 if no camera faces back, or -1 if the device has
   * no camera. Example: ids 0 back, 1 front, 2 back give 2; ids 0 front, 1 front give 0.
   */
  private int findDefaultCameraId() {
    Log.d(TAG, "getDefaultCameraId");
    int cid = -1;
    cameraCount = Camera.getNumberOfCameras();
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int id = 0; id < cameraCount; id++) {
      Camera.getCameraInfo(id, info);
      Log.d(TAG, "camera info: " + info.orientation);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        cid = id;
      }
    }

    // fall back to the first camera when no back-facing one exists
    if (cid == -1 && cameraCount > 0) {
      cid = 0;
    }

    return cid;
  }

  ResultCallback snapCallback = new ResultCallback() {
    @Override public void onResult(int code, float progress, byte[][] buffer) {
      // EVENT_CAPTURE_VIEW confirms a snapshot; only then is the first buffer saved as captured.jpg.
      if (code == ResultCallback.EVENT_CAPTURE_VIEW) {
        log("Confirmed!");
        sopsCore.saveBytes("captured.jpg", buffer[0]);
      } else if (code == 0) {
        log("Blocked!");
      } else {
        log("Something wrong in callback");
      }

      // This runs after every code, so slot 0 shows the first buffer whatever the outcome.
      Bitmap bitmap = BitmapFactory.decodeByteArray(buffer[0], 0, buffer[0].length);
      thumbnails[0].setImageBitmap(bitmap);
    }
  };

  private void snapPhoto() {
    sopsCore.captureView(snapCallback);
  }

  private void playVideo() {
    // videoIndex can be any value after the next and previous buttons; a null path means no video
    // for that index and nothing is processed.
    String path = sopsCore.findVideoPath(videoIndex);
    if (path == null) {
      log("Video " + path + " Not Exist");
    } else {
      sopsCore.processVideo(path, emptyCallback, progressCallback);
    }
  }

  /**
   * The buffer is sized from the file length cast to int, and any exception is printed and turned
   * into a null return.
   */
  public static byte[] readFileBytes(String filename) {
    try {
      File f = new File(filename);
      int size = (int) f.length();
      FileInputStream fis = new FileInputStream(f);
      byte[] buf = new byte[size];
      fis.read(buf, 0, size);
      fis.close();
      return buf;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * Wraps Camera.open so that any failure, such as the camera being in use, yields null instead of
   * an exception; onResume checks for that null.
   */
  public static Camera openCamera(int cameraId) {
    int cid = cameraId;
    Camera cam = null;
    Log.d(TAG, "getCameraInstance");
    try {
      cam = Camera.open(cid);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "Camera is not available");
    }
    return cam;
  }

  /**
   * An existing file with the same name is overwritten; open and write errors are logged and not
   * rethrown, so callers cannot tell whether the save worked.
   */
  public static void saveFile(String name, byte[] data) {
    // save the output file
    File outputFile = new File(name);

    try {
      FileOutputStream fos = new FileOutputStream(outputFile);
      fos.write(data);
      fos.close();
    } catch (FileNotFoundException e) {
      Log.d(TAG, "File not found: " + e.getMessage());
    } catch (IOException e) {
      Log.d(TAG, "Error accessing file: " + e.getMessage());
    }
  }
}
