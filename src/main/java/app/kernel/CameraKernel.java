/*
 * Probes an Android camera for a raw picture format and size that it really delivers, and also
 * holds helpers for camera parameters, the preview surface's layout and saving frames. startScan
 * picks NV21 or NV16 when offered and keeps the picture sizes that share the preview's aspect
 * ratio. It then loops through nextPictureTrial, takePicture, pictureCallback and verifyPicture,
 * which compares each capture's byte length with the length the format implies. Progress lives in
 * static fields, so only one scan can run at a time, and the scan ends by handing kernelParams to
 * the KernelCallback.
 */
package app.kernel;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.kernel.SettingsHolder.CameraSettings;

/**
 * All state is static; the only instance member is shakeTask.
 */
public class CameraKernel {
  
  static final boolean ENABLED = true;
  /**
   * Reports ENABLED, a compile-time constant true, so this always answers true.
   */
  public static boolean isSupported() { 
    return ENABLED; 
  }
  
  // candidate of proper picture size
  static final int MIN_PREVIEW_SIZE = 1500;
  static final int PREFERRED_SIZE = 2000;
  static final int SMALL_SIZE = 1000;
  static final int FPS_LIMIT = 10000;
  static final int MAX_JPEG_QUALITY = 100;
  static final int JPEG_ENCODE_QUALITY = 95;
  static final String TAG = "SKERNEL";
  
  /**
   * Receiver of onScanFinished; set by startScan and used again when nextPictureTrial ends the
   * scan.
   */
  static SettingsHolder.KernelCallback callback;
  /**
   * Camera the scan drives; nextPictureTrial and pictureCallback use it rather than any camera
   * handed to them.
   */
  static Camera activeCamera;
  static Camera camera;
  
  /**
   * When true, saveImage and saveFile write nothing; once disableSaving sets it, it stays set.
   */
  static boolean saveDisabled = false;
  public static void disableSaving() {
    saveDisabled = true;
  }
  
  // control switch
  static boolean logEnabled = false;
  public static void enableLogging() {
    logEnabled = true;
  }
  /**
   * Writes to logcat under TAG only after enableLogging; messages are dropped until then.
   */
  public static void log(String msg) {
    if (logEnabled) {
      Log.d(TAG, msg);
    }
  }
    
  // preference order: NV21 > NV16 > JPEG
  static final int[] candidateFormats = {ImageFormat.NV21, ImageFormat.NV16, ImageFormat.JPEG};
  
  /**
   * Returns the first entry of candidateFormats found in supported, so NV21 wins over NV16 and
   * NV16 over JPEG whatever order the camera lists them in. For example, supported [JPEG, NV16]
   * gives NV16, and -1 comes back when none is offered.
   */
  public static int findSupportedFormat(List<Integer> supported) {
    for (int i = 0; i < candidateFormats.length; i++) {
      for (int j = 0; j < supported.size(); j++) {
        if (candidateFormats[i] == supported.get(j)) {
          return candidateFormats[i];
        }
      }
    }
    // all format not supported
    return -1; 
  }
  
  
  /**
   * True when the preview's shorter side is at least MIN_PREVIEW_SIZE; a 1920x1080 preview has
   * short side 1080 and gives false.
   */
  public static boolean isFastPreview(Camera.Parameters params) {
    return (Math.min(params.getPreviewSize().height, params.getPreviewSize().width) >= MIN_PREVIEW_SIZE);
  }
  
  // Only fetches the parameters; the result is not used.
  public static void queryParameters(Camera camera) {
    camera.getParameters();
  }
  
  public static CameraSettings captureSettings(Camera.Parameters params) {
    
    // CameraSettings is an inner class of SettingsHolder, so a throwaway SettingsHolder is created
    // as its enclosing instance.
    CameraSettings cs = (new SettingsHolder()).new CameraSettings();
    
    // pict / previ / focus / AWB / AEC / fps
    
    ////   picture format and dimension
    cs.pictureSize = params.getPictureSize();
    cs.pictureFormat = params.getPictureFormat();
    
    ////   preview format and dimension
    cs.previewSize = params.getPreviewSize();
    cs.previewFormat = params.getPreviewFormat();
    
    ////   exposure
    // focus mode
    cs.focusMode = params.getFocusMode();
    
    // awb lock
    cs.whiteBalanceLock = params.getAutoWhiteBalanceLock();
    // White balance is captured only while its lock is on; otherwise cs.whiteBalance keeps
    // whatever CameraSettings starts with. Exposure compensation below follows the same rule.
    if (cs.whiteBalanceLock) {
      cs.whiteBalance = params.getWhiteBalance();
    }
    
    // aec lock
    cs.exposureLock = params.getAutoExposureLock();
    if (cs.exposureLock) {
      cs.exposureCompensation = params.getExposureCompensation();
    }
    
    // Fills cs.fpsRange in place, so that array must already exist with room for the minimum and
    // maximum.
    params.getPreviewFpsRange(cs.fpsRange);
    
    return cs;
  }
  
  /**
   * Picture format chosen by startScan; applyOptimizedSettings takes its own parameter of the same
   * name instead of reading this field.
   */
  static int pixelFormat;
  /**
   * Returns true when a positive format and size are given and applied as is. Otherwise it falls
   * back to a preview-matched size in JPEG at MAX_JPEG_QUALITY and returns false. Only params
   * changes; the caller must pass it to Camera.setParameters.
   */
  public static boolean applyOptimizedSettings(Camera.Parameters params, int pixelFormat, int w, int h) {
    
    // Preview frames are requested as NV21 in both branches.
    params.setPreviewFormat(ImageFormat.NV21);
    
    // Any positive format passes, JPEG included; -1 or a zero width or height selects the auto
    // branch.
    if (pixelFormat > 0 && w > 0 && h > 0) {
      params.setPictureFormat(pixelFormat);
      params.setPictureSize(w, h);
      
      log("Use optimized setting");
      log("Image W" + w + ", H" + h);
      log("Raw image format " + formatName(pixelFormat));
      return true;
    } else {
      
      // Pick a picture size matching the preview aspect ratio and force JPEG
      List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
      Camera.Size dimension = pickPictureSize(pictureSizes, params.getPreviewSize());
      
      params.setPictureSize(dimension.width, dimension.height);
      params.setPictureFormat(ImageFormat.JPEG);
      params.setJpegQuality(MAX_JPEG_QUALITY);
      
      log("Use auto setting");
      log("Preview W" + params.getPreviewSize().width + ", H" + params.getPreviewSize().height);
      log("Image W" + dimension.width + ", H" + dimension.height);
      log("Raw image format JPEG");
      
      return false;
    }
    
  }
  
  
  public static void tuneNone(Camera.Parameters params) {
    // do nothing
  }
  
  public static void tuneDisabled(Camera.Parameters params) {
  }
  
  public static void tuneCompat(Camera.Parameters params) {
	}
  
  /**
   * Copies src.length bytes; des must be at least that long, or an ArrayIndexOutOfBoundsException
   * is thrown part-way.
   */
  public static void copyBytes(byte[] src, byte[] des) {
    for (int i = 0; i < src.length; ++i) {
      des[i] = src[i];
    }
  }
  
  /**
   * Expects an NV21 frame of w by h, that is w*h*3/2 bytes (1280x720 needs 1382400). Returns a new
   * array holding the whole frame as JPEG at JPEG_ENCODE_QUALITY.
   */
  public static byte[] encodeJpeg(byte[] frame, int w, int h) {
    YuvImage image = new YuvImage(frame, ImageFormat.NV21, w, h, null);
    
    ByteArrayOutputStream outstr = new ByteArrayOutputStream();
    image.compressToJpeg(new Rect(0, 0, w, h), JPEG_ENCODE_QUALITY, outstr);
    
    frame = outstr.toByteArray();
    return frame;
  }
  
  /**
   * Built once when the class loads; every saved file goes directly into this folder.
   */
  static String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/test/";
  static String videoDir;
  
  static {
    // Runs on first use of the class: creates the save folder if missing, or else deletes each
    // entry in it, so earlier files are gone before any new save. mkdir creates one level only, so
    // DCIM must already exist, and File.delete leaves non-empty subfolders in place.
    File SDdir = new File(saveDir);
    
    if(!SDdir.exists()) {
      SDdir.mkdir();
    } else {
      File testDir = new File(saveDir);
      File[] flist = testDir.listFiles();
      if (flist != null) {
        for (int i = 0; i < flist.length; ++i) {
          flist[i].delete();
        }
      }
    }
    
    // The video folder is only created, never emptied, so findVideo can read files placed there
    // beforehand.
    videoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/videoTest/";
    File videoFolder = new File(videoDir);
    if (!videoFolder.exists()) {
      videoFolder.mkdir();
    }
    
    System.out.println("SCVAndroid upstarting");
  }

  /**
   * Names the file from size and format, such as w1920_h1080.nv21, so a later frame of the same
   * size and format overwrites the earlier one. Formats other than NV16 and NV21 get the extension
   * undefined.
   */
  public static void saveImage(byte[] frame, int w, int h, int type) {
    String postfix = "w" + w + "_h" + h + "." + formatName(type);
    if (!saveDisabled) {
      saveFile(postfix, frame);
    }
  }
  
  private static String formatName(int type) {
    if (type == ImageFormat.NV16) {
      return "nv16";
    } else if (type == ImageFormat.NV21) {
      return "nv21";
    } else {
      return "undefined";
    }
  }
  
  /**
   * Write failures are only logged to logcat; nothing is thrown to the caller.
   */
  public static void saveFile(String name, byte[] frame) {
    
    if (saveDisabled) {
      return;
    }
    
    File file = new File(saveDir + name);
    FileOutputStream fileOutStr;
    try {
      fileOutStr = new FileOutputStream(file);
      fileOutStr.write(frame);
      fileOutStr.close();
    } catch (FileNotFoundException e) {
      Log.d(TAG, "File not found: " + e.getMessage());
    } catch (IOException e) {
      Log.d(TAG, "Error accessing file: " + e.getMessage());
    }
    
    log(saveDir + name + " saved!");
  }
  
  // Path of the numbered test video, or null if it does not exist.
  public static String findVideo(int index) {
    // The index is zero-padded to two digits: 3 looks for 03.mp4, while 123 gives 123.mp4.
    String path = videoDir + String.format("%02d.mp4", index);
    if (new File(path).exists()) {
      return path;
    }
    return null;
  }
  
  
  static final int REQUIRED_MATCHES = 3; // consecutive matching captures needed to accept a size
  /**
   * pairIndex points into pictureSizes at the size being tried; matchRun counts consecutive
   * captures of that size whose length matched.
   */
  static int pairIndex, matchRun;
  /**
   * Sizes to try, filled by startScan; matchingSizes collects those that passed REQUIRED_MATCHES
   * captures.
   */
  static ArrayList<Camera.Size> pictureSizes;
  static ArrayList<Camera.Size> matchingSizes; 
  /**
   * Bytes per pixel as numerator and denominator, set by setExpectedRatio before any capture is
   * checked.
   */
  static int[] expectedRatio = new int[2];
  /**
   * Both layout arrays hold top, bottom, left, right in that order.
   */
  static int[] savedLayout = new int[4];
  static int[] targetLayout = new int[4]; 
  static int[] scratchSizes = new int[2];
  static int[] scratchRange = new int[2];
  /**
   * Scan result handed to onScanFinished as picture format, width, height; all -1 until startScan
   * fills them.
   */
  static int[] kernelParams = {-1, -1, -1};
  /**
   * NV16 stores 2 bytes per pixel and NV21 1.5, so the ratio is 2/1 for NV16 and 3/2 for any other
   * format.
   */
  public static void setExpectedRatio(int pixelFormat) {
    if (pixelFormat == ImageFormat.NV16) {
      CameraKernel.expectedRatio[0] = 2;
      CameraKernel.expectedRatio[1] = 1;
    } else {
      CameraKernel.expectedRatio[0] = 3;
      CameraKernel.expectedRatio[1] = 2;
    }
  }
  
  /**
   * Puts back the bounds saved by the last bindSurfaceWithLayout on the last bound view;
   * surfaceView must already be set.
   */
  public static void restoreLayout() {
    surfaceView.setTop(savedLayout[0]);
    surfaceView.setBottom(savedLayout[1]);
    surfaceView.setLeft(savedLayout[2]);
    surfaceView.setRight(savedLayout[3]);
  }
  
  // Check the captured data length against the length expected for the pixel format.
  private static void verifyPicture(byte[] frame, int w, int h) {
    String msg = "";
    msg += "Pair " + pairIndex + 
            " (w" + w + ",h" + h + ") " +
            "len " + frame.length;
    // Integer arithmetic: 1920x1080 expects 1920*1080*3/2 = 3110400 bytes in NV21 and 4147200 in
    // NV16.
    msg += " vs exp " + w * h * CameraKernel.expectedRatio[0] / CameraKernel.expectedRatio[1] + "\n";
    
    // A size is accepted after REQUIRED_MATCHES captures in a row match. A single mismatch drops
    // that size and moves to the next, so each size costs one to three captures.
    if (frame.length == w * h * CameraKernel.expectedRatio[0] / CameraKernel.expectedRatio[1]) {
      msg += "Do  match expectad length at run " + matchRun;
      matchRun += 1;
      
      if (matchRun == REQUIRED_MATCHES) {
        // insert to the image size list
        matchingSizes.add(activeCamera.new Size(w, h));
        
        pairIndex += 1;
        matchRun = 0;
        
        msg += " -> Clear.";
      }
    } else {
      msg += "Not match expected length.";
      pairIndex += 1;
      matchRun = 0;
    }
    
    log(msg);
    
    // Always continues the loop, with the same size again or the next one, until nextPictureTrial
    // reports the result.
    nextPictureTrial();
  }
  
  
  /**
   * The changed values take effect only once passed back through setParameters.
   */
  public static void unlockExposure(Camera camera) {
    Camera.Parameters params = camera.getParameters();
    
    params.setAutoExposureLock(false);
    params.setAutoWhiteBalanceLock(false);
    
    camera.setParameters(params);
  }
  
  /**
   * Only changes params; the caller applies them. Focus prefers auto, then fixed, then infinity,
   * and stays as it was if none is offered.
   */
  public static void configureFocusAndLock(Camera.Parameters params, boolean autoExpWB) {
    List<String> avaliableFocusModes = params.getSupportedFocusModes();
    
    if (avaliableFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
      params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    } else if (avaliableFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
      params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
    } else if (avaliableFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
      params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
    }
    
    // Exposure lock is turned on only when requested and supported, and otherwise turned off. The
    // white balance lock below is only ever turned on here, never cleared.
    if (params.isAutoExposureLockSupported() && autoExpWB) {
      params.setAutoExposureLock(true);
    } else {
      params.setAutoExposureLock(false);
    }
    
    if (params.isAutoWhiteBalanceLockSupported() && autoExpWB) {
      params.setAutoWhiteBalanceLock(true);
    }
    
    // Starts from the first supported range, so the list must not be empty. A range under
    // FPS_LIMIT replaces the choice when its maximum is higher; one at or above it does so when
    // its maximum is lower. For [5000,8000], [5000,9000], [7000,30000] the choice goes from 8000
    // to 9000 and then stays.
    List<int[]> fps = params.getSupportedPreviewFpsRange();
    int setRange = 0;
    int maxFps = fps.get(setRange)[1];
    params.setPreviewFpsRange(fps.get(setRange)[0], fps.get(setRange)[1]);
    for (int i = setRange + 1; i < fps.size(); ++i) {
      int currMaxFps = fps.get(i)[1];
      if (currMaxFps < FPS_LIMIT) {
        if (currMaxFps > maxFps) {
          maxFps = currMaxFps;
          params.setPreviewFpsRange(fps.get(i)[0], currMaxFps);
        }
      } else {
        if (maxFps > currMaxFps) {
          maxFps = currMaxFps;
          params.setPreviewFpsRange(fps.get(i)[0], currMaxFps);
        }
      }
    }
  }
  
  /**
   * Same read-modify-write as unlockExposure, locking both exposure and white balance.
   */
  public static void lockExposure(Camera camera) {
    Camera.Parameters lockedParams = camera.getParameters();
    lockedParams.setAutoExposureLock(true);
    lockedParams.setAutoWhiteBalanceLock(true);
    camera.setParameters(lockedParams);
  }
  
  // Remember the current layout, then apply the given one.
  public static void bindSurfaceWithLayout(SurfaceView view, int[] layout) {
    // The old bounds are saved before the new ones are set, so restoreLayout can undo this call. A
    // second call without restoreLayout saves the first call's layout in their place.
    savedLayout[0] = view.getTop();
    savedLayout[1] = view.getBottom();
    savedLayout[2] = view.getLeft();
    savedLayout[3] = view.getRight();
    
    targetLayout[0] = layout[0];
    targetLayout[1] = layout[1];
    targetLayout[2] = layout[2];
    targetLayout[3] = layout[3];
    
    view.setTop(targetLayout[0]);
    view.setBottom(targetLayout[1]);
    view.setLeft(targetLayout[2]);
    view.setRight(targetLayout[3]);
    // Kept so restoreLayout and shakeTask know which view to change.
    surfaceView = view;
  }

  /**
   * Created when the class loads, so it binds to that thread's Looper; loading the class on a
   * thread without one throws.
   */
  static Handler handler = new Handler();
  static SurfaceView surfaceView;

  static final int MAX_DIMENSION = 65535;
  
  /**
   * Each run grows surfaceView by 10 pixels at top and bottom and posts itself again after 100 ms,
   * so once started it repeats until removed from handler.
   */
  Runnable shakeTask = new Runnable() {
    @Override 
    public void run() {
      int newT = surfaceView.getTop()-10;
      int newB = surfaceView.getBottom()+10;
      
      surfaceView.setTop(newT);
      surfaceView.setBottom(newB);
      
      handler.postDelayed(shakeTask, 100);
    }
  }; 
  
  /**
   * Undoes any layout change by writing the previous bounds back onto the view.
   */
  static View.OnLayoutChangeListener sizePreserver =
    new View.OnLayoutChangeListener() {
    
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, 
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
      CameraKernel.log("sizePreserver");
      v.setTop(oldTop);
      v.setBottom(oldBottom);
      v.setLeft(oldLeft);
      v.setRight(oldRight);
    }
  };
  
  /**
   * Applies the last target layout to a new view without saving that view's bounds; before any
   * bindSurfaceWithLayout the target is all zeros.
   */
  public static void bindSurface(SurfaceView view) {
    surfaceView = view;
    surfaceView.setTop(targetLayout[0]);
    surfaceView.setBottom(targetLayout[1]);
    surfaceView.setLeft(targetLayout[2]);
    surfaceView.setRight(targetLayout[3]);
  }
  
  // Apply captured settings, touching only the values that differ.
  public static void applySettings(CameraSettings cs, Camera.Parameters p) {
    
    // how image is transmitted from camera
    p.setPreviewFormat(ImageFormat.NV21);
    
    // Each value is written only when it differs from what params already holds.
    if (!p.getPictureSize().equals(cs.pictureSize)) 
      p.setPictureSize(cs.pictureSize.width, cs.pictureSize.height);
    
    if (p.getPictureFormat() != cs.pictureFormat) {     // JPG=256
      p.setPictureFormat(cs.pictureFormat);
      if (cs.pictureFormat == ImageFormat.JPEG) {
        p.setJpegQuality(MAX_JPEG_QUALITY);
      }
    }

    if (!p.getPreviewSize().equals(cs.previewSize)) {
      p.setPreviewSize(cs.previewSize.width, cs.previewSize.height);
    }
    // This replaces the NV21 preview format forced above when cs holds another format.
    if (p.getPreviewFormat() != cs.previewFormat) {
      p.setPreviewFormat(cs.previewFormat);
    }
    
    if (!p.getFocusMode().equals(cs.focusMode)) {
      p.setFocusMode(cs.focusMode);
    }
    
    // The white balance mode is restored only when the lock state changes to on.
    if (p.getAutoWhiteBalanceLock() != cs.whiteBalanceLock) {
      p.setAutoWhiteBalanceLock(cs.whiteBalanceLock);
      if (cs.whiteBalanceLock) {
        p.setWhiteBalance(cs.whiteBalance);
      }
    }
    
    if (p.getAutoExposureLock() != cs.exposureLock) {
      p.setAutoExposureLock(cs.exposureLock);
    }
    
    // Compared and set whether or not the exposure lock is on, so an unlocked capture also applies
    // whatever exposureCompensation CameraSettings starts with.
    if (p.getExposureCompensation() !=  cs.exposureCompensation) {
      p.setExposureCompensation(cs.exposureCompensation);
    }
    
    int [] curFpsRange = new int[2];
    p.getPreviewFpsRange(curFpsRange);
    if (curFpsRange[0] != cs.fpsRange[0] || curFpsRange[1] != cs.fpsRange[1]) {
      p.setPreviewFpsRange(cs.fpsRange[0], cs.fpsRange[1]);
    }
  }
  
  /**
   * Applies cs to fresh parameters from camera and writes them back.
   */
  public static void applySettings(CameraSettings cs, Camera camera) {
    Camera.Parameters params = camera.getParameters();
    applySettings(cs, params);
    camera.setParameters(params);
  }
  
  public static String dumpParameters(Camera camera) {
    // flatten gives all parameters as one string of key=value pairs separated by semicolons.
    return camera.getParameters().flatten();
  }
  
  // Prefer a size with the preview's aspect ratio, trying the short-side ranges in order.
  private static Camera.Size pickPictureSize(List<Camera.Size> sizes, Camera.Size previewSize) {
    // The ratio is height over width, so a 1280x720 preview gives 0.5625. Short sides are tried in
    // [1500, 2000), then [1000, 65535), then [2000, 65535), and finally the smallest size over
    // 1000 on both sides.
    float ratio = (float) previewSize.height / previewSize.width;
    Camera.Size size = findSizeInRange(ratio, MIN_PREVIEW_SIZE, PREFERRED_SIZE, sizes);
    if (size != null) {
      return size;
    }
    size = findSizeInRange(ratio, SMALL_SIZE, MAX_DIMENSION, sizes);
    if (size != null) {
      return size;
    }
    size = findSizeInRange(ratio, PREFERRED_SIZE, MAX_DIMENSION, sizes);
    if (size != null) {
      return size;
    }
    return pickSmallestSize(sizes);
  }
  
  // Smallest size with the given aspect ratio whose short side lies in [lower, upper).
  private static Camera.Size findSizeInRange(float ratio, int lower, int upper, List<Camera.Size> sizes) {
    // Starting from the largest value means the first size with the right ratio and range is kept.
    int minWidth = MAX_DIMENSION;
    int minHeight = MAX_DIMENSION;
    int found = -1;
    for (int i = 0; i < sizes.size(); i++) {
      int height = sizes.get(i).height;
      int width = sizes.get(i).width;
      // Ratios must agree within 0.0001, so 1920x1080 matches a 1280x720 preview.
      if (Math.abs((float) height / width - ratio) < 0.0001) {
        int shortSide = width > height ? height : width;
        // A later size replaces the choice only if it is smaller in both width and height.
        if (shortSide >= lower && shortSide < upper && width < minWidth && height < minHeight) {
          found = i;
          minHeight = height;
          minWidth = width;
        }
      }
    }
    // null lets pickPictureSize move on to the next range.
    if (found == -1) {
      return null;
    }
    return sizes.get(found);
  }
  
  private static Camera.Size pickSmallestSize(List<Camera.Size> sizes) {
    int found = 0;
    int minWidth = MAX_DIMENSION;
    int minHeight = MAX_DIMENSION;
    for (int i = 0; i < sizes.size(); i++) {
      int height = sizes.get(i).height;
      int width = sizes.get(i).width;
      // Uses <= so among equal sizes the last wins. If none exceeds 1000 on both sides the first
      // entry is returned, and an empty list throws.
      if (height > SMALL_SIZE && width > SMALL_SIZE && width <= minWidth && height <= minHeight) {
        found = i;
        minHeight = height;
        minWidth = width;
      }
    }
    return sizes.get(found);
  }
  
  /**
   * Picks the narrowest accepted size wider than MIN_PREVIEW_SIZE, or if none is that wide, the
   * narrowest of all. Widths 1280, 1600 and 2048 give 1600.
   */
  private static Camera.Size pickSmallestWideSize(ArrayList<Camera.Size> sizes) {
    int picked = -1;
    for (int i = 0; i < matchingSizes.size(); i++) {
      int width = matchingSizes.get(i).width;
      if (width > MIN_PREVIEW_SIZE && (picked == -1 || width < matchingSizes.get(picked).width)) {
        picked = i;
      }
    }
    if (picked == -1) {
      picked = 0;
      for (int i = 1; i < matchingSizes.size(); i++) {
        if (matchingSizes.get(i).width < matchingSizes.get(picked).width) {
          picked = i;
        }
      }
    }
    return matchingSizes.get(picked);
  }
  
  private static PictureCallback pictureCallback = new PictureCallback() {

    @Override
    public void onPictureTaken(byte[] imageData, Camera camera) {
      // takePicture stops the preview, so it is restarted before the next trial.
      activeCamera.startPreview();
      
      // Reads the size back from the camera, where nextPictureTrial set it for this capture.
      Camera.Size s = camera.getParameters().getPictureSize();
      verifyPicture(imageData, s.width, s.height);
    }
  };
  
  // Probe picture sizes with the best raw format and report the result to the callback.
  public static void startScan(Camera camera, SettingsHolder.KernelCallback callback) {
    // Scan state is static, so starting a scan replaces the callback and camera of any earlier
    // one.
    CameraKernel.callback = callback;
    CameraKernel.activeCamera = camera;
    Camera.Parameters initialParams = camera.getParameters();
    CameraKernel.pixelFormat = findSupportedFormat(initialParams.getSupportedPictureFormats());
    // This preview-matched size is what kernelParams reports whenever the scan ends with JPEG.
    Camera.Size dimension = pickPictureSize(initialParams.getSupportedPictureSizes(), initialParams.getPreviewSize());
    
    kernelParams[0] = pixelFormat;
    kernelParams[1] = dimension.width;
    kernelParams[2] = dimension.height;
    
    // Stays false in both early returns, meaning no raw format was verified.
    boolean[] result = new boolean[1];
    
    // Primary check: only JPEG is available.
    if (pixelFormat == ImageFormat.JPEG) {
      // Neither NV21 nor NV16 is offered, so JPEG is reported without any capture.
      log("Worstly Optimized.");
      log("Kernel W" + kernelParams[1] + ", H" + kernelParams[2]);
      
      kernelParams[0] = ImageFormat.JPEG;
      callback.onScanFinished(result, kernelParams, null, null);
      
      return;
    }
    
    // The raw format is set on the camera now, before sizes are tried one by one.
    initialParams.setPictureFormat(pixelFormat);
    camera.setParameters(initialParams);
    
    setExpectedRatio(pixelFormat);
    log("Optimized with format " + formatName(pixelFormat));
    
    // Filter possible picture sizes. Keep same aspect ratio with preview size.
    pictureSizes = new ArrayList<Camera.Size>();
    
    List<Camera.Size> psList = initialParams.getSupportedPictureSizes();
    Camera.Size st = initialParams.getPreviewSize();
    
    // Keeps sizes over SMALL_SIZE on both sides that share the preview's aspect ratio.
    for (int i = 0; i < psList.size(); ++i) {
      Size s = psList.get(i);
      if (s.width > SMALL_SIZE && s.height > SMALL_SIZE) {
        if (hasSameAspect(s, st)) {
          pictureSizes.add(s);
        }
      }
    }
    if (pictureSizes.size() == 0) {
      log("No picture size match preview size aspect ratio");
      log("Unexpected zoom may happen");
      // Reports JPEG with the size pickPictureSize already put in kernelParams.
      kernelParams[0] = ImageFormat.JPEG;
      log("Kernel W" + kernelParams[1] + ", H" + kernelParams[2]);
      CameraKernel.callback.onScanFinished(result, kernelParams, null, null);
      return;
    }
    
    // Starts the loop at the first candidate with no accepted sizes.
    pairIndex = 0;
    matchingSizes = new ArrayList<Size>();
    
    // go to picture quality check
    nextPictureTrial();
  }
  
  /**
   * True when s, scaled to t's width, is within 2 pixels of t's height. 1920x1080 against 1280x720
   * gives exactly 720, while 2592x1944 gives 960 and fails.
   */
  private static boolean hasSameAspect(Size s, Size t) {
    if (Math.abs((float) s.height/s.width * t.width - t.height) < 2) {
      return true;
    } else {
      return false;
    }
  }
  
  private static void nextPictureTrial() {
    // Once all candidates are tried the outcome is reported; otherwise the current size is
    // captured.
    if (pairIndex == pictureSizes.size()) {
      // conclusion
      if (matchingSizes.size() == 0) {
        boolean[] success = new boolean[1];
        
        // No size passed, so JPEG is reported with the preview-matched size from startScan.
        kernelParams[0] = ImageFormat.JPEG;
        log("No pixel format usable. Using JPEG for scan.");
        log("Kernel W" + kernelParams[1] + ", H" + kernelParams[2]);
        
        callback.onScanFinished(success, kernelParams, null, null);
      } else {
        // success[0] is true only on this path, and kernelParams[0] keeps the raw format.
        Size dimension = pickSmallestWideSize(matchingSizes);
        boolean[] success = new boolean[1];
        success[0] = true;
        
        kernelParams[1] = dimension.width;
        kernelParams[2] = dimension.height;
        log("Optimized! Pixel format " + formatName(kernelParams[0]) + ", W" + kernelParams[1] + ",H" + kernelParams[2]);
        callback.onScanFinished(success, kernelParams, null, null);
      }
      return;
    }
    Camera.Parameters params = activeCamera.getParameters();
    // Sets the size on the camera and captures; pictureCallback resumes the loop when the picture
    // arrives.
    params.setPictureSize(pictureSizes.get(pairIndex).width, pictureSizes.get(pairIndex).height);
    
    activeCamera.setParameters(params);
    activeCamera.takePicture(null, null, CameraKernel.pictureCallback);
  }
  
  /**
   * Returns {1, byte count} for JPEG, whose length does not follow from the size, and {height,
   * width} for other formats.
   */
  public static int[] describeImage(Camera.Parameters params, byte[] frame) {
    int[] dimension = new int[2];
    if (params.getPictureFormat() == ImageFormat.JPEG) {
      dimension[0] = 1;
      dimension[1] = frame.length;
    } else {
      dimension[0] = params.getPictureSize().height;
      dimension[1] = params.getPictureSize().width;
    }
    return dimension;
  }
  
}
