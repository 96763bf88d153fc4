/*
 * A SurfaceView that owns one legacy Camera and drives its preview, tap focus, exposure, zoom,
 * white balance, still capture and MediaRecorder video recording. The surface callbacks drive the
 * lifecycle: surfaceCreated opens the camera if needed, binds it to the holder, runs
 * configurePreview and starts the preview, and surfaceDestroyed stops the orientation listener and
 * releases the camera. The camera field is shared state where null means closed, so several
 * setters call openCamera first when it is null. Recording hands the camera to a MediaRecorder
 * with unlock, and stopRecording or abortRecording take it back with lock. Preview setup also
 * reaches into the hosting activity to place its cameraContainer between the header and bottom
 * bars.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valdadex.sops.core.ExposureController;
import com.valdadex.sops.core.ExposureControllerImpl;
import com.pelnotro.de.sots.core.SotsController;
import com.pelnotro.de.sots.core.SotsControllerImpl;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 斜视相机
 */
public class CameraViewStrabismus extends SurfaceView implements CameraControl {
    private CameraStrabismusActivity activity;
    /**
     * Last device orientation bucketed to 0, 90, 180 or 270, written only by the orientation
     * listener.
     */
    public int orientation = 0;

    public Camera camera;
    public MediaRecorder mediaRecorder;

    private PreviewSizeComparator sizeComparator = new PreviewSizeComparator();
    private List<Camera.Size> supportedPreviewSizes = null;

    public SurfaceHolder surfaceHolder;
    /**
     * Display height divided by width, taken once in the constructor and passed to the size
     * selector in resetPreview.
     */
    float screenRatio = -1;
    /**
     * Only one of these two controllers is initialized in configurePreview, chosen by
     * SystemUtils.isPreMarshmallow.
     */
    public ExposureController exposureController = new ExposureControllerImpl();
    public SotsController focusController = new SotsControllerImpl();

    private boolean flashSupported;
    Matrix previewMatrix = new Matrix();
    /**
     * Chooses which camera openCamera opens: the first front-facing one, or camera id 0.
     */
    private boolean frontCamera;

    @Override
    public void takePicture(Camera.PictureCallback rawCallback, CameraContainer.PhotoCallback callback) {
        // Camera.takePicture takes shutter, raw and JPEG callbacks in that order, so rawCallback
        // is passed as the JPEG callback here. The preview must be running.
        this.camera.takePicture(null, null, rawCallback);
    }

    @Override
    public void setExposure(int offset, boolean negative) {
        // Opens a camera on demand so the parameters can be read even if the surface has not been
        // created yet.
        if (camera == null) {
            openCamera();
        }
        Camera.Parameters params = this.camera.getParameters();

        // The new compensation index is written into params, and only setParameters applies it to
        // the camera.
        this.applyExposureCompensation(params, negative);
        this.camera.setParameters(params);
    }

    public CameraViewStrabismus(Context context) {
        super(context);
        // The context must be a CameraStrabismusActivity, or this cast throws ClassCastException;
        // the fields read from it are used later in configurePreview and focusAtPoint.
        this.activity = (CameraStrabismusActivity) context;
        screenRatio = getScreenRatio(this.activity);

        this.surfaceHolder = this.getHolder();
        // Registering the callback lets the surface lifecycle open and release the camera.
        this.surfaceHolder.addCallback(surfaceCallback);
        this.flashSupported = hasFlashFeature(context);
    }

    public CameraViewStrabismus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (CameraStrabismusActivity) context;
        this.screenRatio = getScreenRatio(this.activity);

        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(surfaceCallback);
        this.flashSupported = hasFlashFeature(context);
        this.frontCamera = false;

    }

    /**
     * Checks the system feature list for a camera flash. It does not check whether the open camera
     * has one. The list is null when the system reports no features.
     */
    static boolean hasFlashFeature(Context context) {
        FeatureInfo[] featureInfos = context.getPackageManager().getSystemAvailableFeatures();
        if (featureInfos == null) {
            return false;
        }
        for (FeatureInfo featureInfo : featureInfos) {
            if (PackageManager.FEATURE_CAMERA_FLASH.equals(featureInfo.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the camera's current preview size. The camera must be open, and the tap-mapping code
     * calls this for each coordinate it converts.
     */
    private Camera.Size getResolution() {
        Camera.Parameters params = this.camera.getParameters();
        return params.getPreviewSize();
    }

    private static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Parses the string form of the platform level. An unparsable value becomes 0, which
            // sends surfaceCreated's error path down the pre-23 toast branch.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    private void updateSupportedSizes() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Rebuilt from the camera's parameters on every call, so the list follows whichever camera
        // is currently open.
        supportedPreviewSizes = CameraSizeUtil.getSizes(parameters);

        if (supportedPreviewSizes != null && supportedPreviewSizes.size() > 0) {
            // Sorted ascending by width with the comparator below.
            Collections.sort(supportedPreviewSizes, sizeComparator);
        }
    }

    private OrientationEventListener orientationEventListener;

    private void enableOrientationListener() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        // A new listener is created on every call and keeps a reference to this view.
        orientationEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                int newOrientation = 0;
                // Angles up to 45 and above 315 fall through and stay 0, and so does the unknown
                // value -1, which passes the outer test but matches no inner range. For example,
                // 100 gives 90, 200 gives 180 and 300 gives 270.
                if ((orientation < 0 || orientation > 45) && orientation <= 315) {
                    if (orientation > 45 && orientation <= 135) {
                        newOrientation = 90;
                    } else if (orientation > 135 && orientation <= 225) {
                        newOrientation = 180;
                    } else if (orientation > 225 && orientation <= 315) {
                        newOrientation = 270;
                    }
                }
                // Small movements inside one bucket return here, so refreshPreview runs only when
                // the bucket changes.
                if (newOrientation == CameraViewStrabismus.this.orientation) {
                    return;
                }

                CameraViewStrabismus.this.orientation = newOrientation;
                CameraViewStrabismus.this.refreshPreview();
            }
        };
        // A new listener is created and enabled on every configurePreview call. The previous one
        // is disabled first.
        orientationEventListener.enable();
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                if (camera == null) {
                    openCamera();
                }
                // The display must be set before startPreview, and configurePreview must run
                // before it so the preview size and flash are in place when frames start.
                camera.setPreviewDisplay(getHolder());
                configurePreview();
                camera.startPreview();
            } catch (Exception ex) {
                // Any failure to open or start the camera, often a missing permission, ends the
                // activity. Below API 23 a toast and a log entry come first.
                if (getSDKVersionNumber() >= 23) {
                    activity.finish();
                } else {
                    Toast.makeText(getContext(), "未获得相机权限，请到设置中授权后再尝试。", Toast.LENGTH_SHORT).show();
                    Logger.getInstance().debug(CameraViewStrabismus.class, "未获得相机权限，请到设置中授权后再尝试。", ex);
                    activity.finish();
                }
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            CameraViewStrabismus.this.refreshPreview();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // The listener is disabled before release so it stops firing for a view whose camera
            // is gone.
            if (orientationEventListener != null) {
                orientationEventListener.disable();
            }
            CameraViewStrabismus.this.releaseCamera();
        }
    };

    public void releaseCamera() {
        if (camera != null) {
            // Stops the preview and detaches the surface before release. The field is set to null
            // so the null checks elsewhere reopen the camera or do nothing.
            camera.stopPreview();
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }


    private void refreshPreview() {
    }

    /**
     * May return null when no camera has been opened and no sizes were loaded before.
     */
    public List<Camera.Size> getPreviewSizes() {
        updateSupportedSizes();
        return supportedPreviewSizes;
    }

    /**
     * Sorts sizes by width, ascending.
     */
    private class PreviewSizeComparator implements Comparator<Camera.Size> {
        /**
         * Only widths are compared, so sizes of equal width rank equal. Collections.sort is
         * stable, so they keep the order the list had.
         */
        public int compare(Camera.Size size1, Camera.Size size2) {

            if (size1.width == size2.width) {
                return 0;
            } else if (size1.width > size2.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public void configurePreview() {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();

        Logger.getInstance().debug(CameraViewStrabismus.class, "CameraView.getWidth():" + this.getWidth() + "-CameraView.getHeight():" + this.getHeight());
        Logger.getInstance().debug(CameraViewStrabismus.class, "this.getHeight():" + this.getHeight());
        Logger.getInstance().debug(CameraViewStrabismus.class, "this.getWidth():" + this.getWidth());

        // Height over width of this view. For example, a 1080x1920 view gives 1.777…, and minWidth
        // becomes 1080 because widths above 1440 are capped at 1440.
        float ratio = (float) this.getHeight() / (float) this.getWidth();
        Logger.getInstance().debug(CameraViewStrabismus.class, "ratio:" + ratio);

        int minWidth = this.getWidth() > 1440 ? 1440 : this.getWidth();
        Logger.getInstance().debug(CameraViewStrabismus.class, "minWidth:" + minWidth);
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        Camera.Size optimalSize = PreviewSizeSelector.getInstance().select(previewSizes, ratio, minWidth, ratio);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The container fills the space between the activity's header bar and bottom bar. Those
        // views must already have their ids.
        lp.addRule(RelativeLayout.BELOW, activity.headerBar.getId());
        lp.addRule(RelativeLayout.ABOVE, activity.bottomBar.getId());

        activity.cameraContainer.setLayoutParams(lp);
        Logger.getInstance().debug(CameraViewStrabismus.class, "previewWidth:" + optimalSize.width + "-previewHeight:" + optimalSize.height);
        params.setPreviewSize(optimalSize.width, optimalSize.height);
        // Flash is forced on only when the system lists the flash feature. That check is
        // system-wide, not per camera.
        if (this.flashSupported) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }
        camera.setParameters(params);
        enableOrientationListener();

        // The display is fixed at 90 degrees for a portrait screen, matching the orientation hint
        // used when recording.
        camera.setDisplayOrientation(90);
        Logger.getInstance().debug(CameraViewStrabismus.class, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        if (SystemUtils.isPreMarshmallow()) {
            this.exposureController.init(camera, 0);
        } else {
            this.focusController.initCamera(camera, 0);
        }
        // The parameters are fetched again after the controller init instead of reusing params, so
        // the focus mode is applied to the camera's current settings.
        params = camera.getParameters();
        List<String> focusModesSupport = params.getSupportedFocusModes();
        String mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        // Continuous-picture focus is set only when the device lists it; otherwise the focus mode
        // is left as it is.
        if (focusModesSupport != null && focusModesSupport.contains(mode)) {
            params.setFocusMode(mode);
        }
        camera.setParameters(params);

    }

    public int getMaxZoom() {
        // Returns -1 both when there is no camera and when zoom is unsupported, so callers cannot
        // tell the two cases apart.
        if (this.camera == null) {
            return -1;
        } else {
            Camera.Parameters params = this.camera.getParameters();
            if (!params.isZoomSupported()) {
                return -1;
            } else {
                return params.getMaxZoom();
            }
        }
    }

    /**
     * The level last applied through setZoom. It is not read back from the camera and stays
     * unchanged when zoom is unsupported.
     */
    private int zoomLevel = 0;

    public int getZoom() {
        return this.zoomLevel;
    }

    public void setCamera(Camera camera) {
        // Adopts a camera opened elsewhere and binds it to this view's surface. If the binding
        // throws IOException, the field is still replaced.
        try {
            this.camera = camera;
            this.camera.setPreviewDisplay(this.surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void setWB(String str) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // A null camera or a null mode leaves the white balance unchanged.
        if (str == null) {
            return;
        }
        params.setWhiteBalance(str);
        camera.setParameters(params);
    }

    public void setZoom(int level) {
        if (this.camera == null) {
            openCamera();
        }

        Camera.Parameters params = this.camera.getParameters();
        if (!params.isZoomSupported()) {
            return;
        }
        // The level must lie between 0 and getMaxZoom.
        params.setZoom(level);
        this.camera.setParameters(params);
        this.zoomLevel = level;
    }

    public Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Logger.getInstance().debug(CameraViewStrabismus.class, "Screen---" + "Width = " + screenWidth +
                " Height = " + screenHeight + " densityDpi = " + dm.densityDpi);
        Point point = new Point(screenWidth, screenHeight);
        return point;
    }

    /**
     * For example, a 1080x2340 display gives 2340/1080 ≈ 2.167.
     */
    public float getScreenRatio(Context context) {
        Point point = getScreenSize(context);
        return ((float) point.y) / ((float) point.x);
    }

    public boolean openCamera() {
        // Releases any open camera first, so this view holds at most one.
        this.releaseCamera();
        if (this.frontCamera) {
            int cameraNum = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Scans every camera id and opens the ones whose facing is front.
            for (int i = 0; i < cameraNum; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        this.camera = Camera.open(i);
                    } catch (Exception ex) {
                        this.camera = null;
                        return false;
                    }
                }
            }
        } else {
            try {
                this.camera = Camera.open(0);
            } catch (Exception ex) {
                this.camera = null;
                return false;
            }
        }
        // The result only reports whether an open call threw, so callers still check camera for
        // null.
        return true;
    }

    // Maps a view point to camera area coordinates (-1000..1000).
    private Rect calculateFocusRect(int x, int y) {
        Log.i("calculateTapArea", "x--->" + x + ",,,y--->" + y);
        Log.i("calculateTapArea", "this.getWidth()--->" + this.getWidth() + ",,,this.getHeight()--->" + this.getHeight());
        Log.i("calculateTapArea", "getResolution().width--->" + getResolution().width + ",,,getResolution().height--->" + getResolution().height);
        Rect focusRect = new Rect(x - 100, y - 100, x + 100, y + 100);

        int left = focusRect.left * 2000 / this.getWidth() - 1000;
        int top = focusRect.top * 2000 / this.getHeight() - 1000;
        int right = focusRect.right * 2000 / this.getWidth() - 1000;
        int bottom = focusRect.bottom * 2000 / this.getHeight() - 1000;

        Log.i("calculateTapArea", "left--->" + left + ",,,top--->" + top + ",,,right--->" + right + ",,,bottom--->" + bottom);

        if (left < -1000) {
            left = -1000;
        }
        if (top < -1000) {
            top = -1000;
        }
        if (right > 1000) {
            right = 1000;
        }
        if (bottom > 1000) {
            bottom = 1000;
        }
        Log.i("calculateTapArea1", "left--->" + left + ",,,top--->" + top + ",,,right--->" + right + ",,,bottom--->" + bottom);
        return new Rect(left, top, right, bottom);
    }

    /**
     * 以点击点为参考。
     */
    public void focusAtPoint(Point point, Camera.AutoFocusCallback autoFocusCallback) {
        if (this.camera == null) {
            return;
        }

        // Cancels any focus run in progress before the areas are changed.
        this.camera.cancelAutoFocus();
        Camera.Parameters params = this.camera.getParameters();
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            // The point is used directly in camera area coordinates, -1000 to 1000. It is grown
            // into a 600-unit square with weight 300, and only the overflowing sides are clamped.
            // For example, (900, 0) gives the area 600..1000 by -300..300.
            int left = point.x - 300;
            int top = point.y - 300;
            int right = point.x + 300;
            int bottom = point.y + 300;

            if (left < -1000) {
                left = -1000;
            }
            if (top < -1000) {
                top = -1000;
            }
            if (right > 1000) {
                right = 1000;
            }
            if (bottom > 1000) {
                bottom = 1000;
            }

            focusAreas.add(new Camera.Area(new Rect(left, top, right, bottom), 300));
            params.setFocusAreas(focusAreas);
            try {
                camera.setParameters(params);
                // Autofocus is not started while the container's focusing flag is set. Failures
                // here are swallowed.
                if (this.camera != null && !this.activity.cameraContainer.focusing) {
                    this.camera.autoFocus(autoFocusCallback);
                }
            } catch (Exception localException) {
            }
        } else {
            // Without focus-area support, a plain autofocus run is started.
            this.camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * 相机手动聚焦
     */
    public void focusOnTouch(MotionEvent event, Camera.AutoFocusCallback autoFocusCallback) {
        if (this.camera == null) {
            return;
        }

        this.camera.cancelAutoFocus();
        Camera.Parameters parameters = camera.getParameters();
        // Cameras without focus-area support get a plain autofocus run instead.
        if (parameters.getMaxNumFocusAreas() <= 0) {
            this.camera.autoFocus(autoFocusCallback);
            return;
        }
        // Switches to auto mode so that the single autofocus run uses the focus area set below.
        parameters.setFocusMode("auto");
        // Coordinates relative to the view are scaled to the preview resolution.
        float x = event.getX() * getResolution().height / getWidth();
        float y = event.getY() * getResolution().width / getHeight();
        // The coefficient 1 gives a 200-unit square, which is given the maximum weight of 1000.
        Rect focusRect = calculateTapArea(x, y, 1f);

        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            focusAreas.add(new Camera.Area(focusRect, 1000));

            parameters.setFocusAreas(focusAreas);
        }

        try {
            this.camera.setParameters(parameters);
            // Autofocus starts only after the new areas are applied. A failure of either step is
            // logged, not rethrown.
            this.camera.autoFocus(autoFocusCallback);
        } catch (Exception localException) {
            Logger.getInstance().error(CameraViewStrabismus.class, "手动聚焦失败", localException);
        }

    }

    public void applyExposureCompensation(Camera.Parameters params, boolean negative) {
        int min = params.getMinExposureCompensation();
        int max = params.getMaxExposureCompensation();
        float step = params.getExposureCompensationStep();
        // Min and max both 0, or a step of 0, means the camera has no compensation support.
        if ((min != 0 || max != 0) && step > 0.0F) {
            float increment = 0.0F;
            if (!negative) {
                increment = 1.0F;
            }
            // The increment is 1 when not negative and 0 when negative. With a step of 0.5, 1/0.5
            // gives index 2 (+1.0 EV); when negative, the index is 0, clamped into min..max.
            int nextStep = Math.round(increment / step);
            float compensation = (float) nextStep * step;
            int desired = Math.max(Math.min(nextStep, max), min);
            // If the current value already matches, the parameters are left untouched.
            if (params.getExposureCompensation() == desired) {
                Logger.getInstance().debug(CameraViewStrabismus.class, "Exposure compensation already set to " + desired + " / " + compensation);
            } else {
                Logger.getInstance().debug(CameraViewStrabismus.class, "Setting exposure compensation to " + desired + " / " + compensation);
                params.setExposureCompensation(desired);
            }
        } else {
            Logger.getInstance().debug(CameraViewStrabismus.class, "Camera does not support exposure compensation");
        }
    }

    public void startRecording(String filePath) {
        Camera.Parameters parameters = camera.getParameters();

        // Only ratio is passed to the selector below; the minWidth computed here is only logged.
        float ratio = (float) this.getHeight() / (float) this.getWidth();
        Logger.getInstance().error(CameraViewStrabismus.class, "ratio:" + ratio);
        int minWidth = this.getWidth() > 1440 ? 1440 : this.getWidth();
        Logger.getInstance().error(CameraViewStrabismus.class, "minWidth:" + minWidth);
        List<Camera.Size> videoSizes = getVideoSizes(parameters);
        Camera.Size optimalSize = PreviewSizeSelector.getInstance().select(videoSizes, 4100, ratio);

        for (Camera.Size size : videoSizes) {
            Logger.getInstance().error(CameraViewStrabismus.class, "getSupportedVideoSizes.width:" + size.width
                    + "getSupportedVideoSizes.height:" + size.height);

        }

        // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use it.
        // abortRecording and stopRecording lock it again.
        camera.unlock();

        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        if (camera != null) {
            mediaRecorder.setCamera(camera);
        }

        // MediaRecorder needs its calls in this order: source, then output format, then encoder
        // and size, then prepare and start.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(optimalSize.width, optimalSize.height);
        // 80 * 1024 * 1024 is 83,886,080 bits per second.
        mediaRecorder.setVideoEncodingBitRate(80 * 1024 * 1024);

        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        Logger.getInstance().error(CameraViewStrabismus.class, "videoSize.width:" + optimalSize.width + "_videoSize.height:" + optimalSize.height);
        mediaRecorder.setOutputFile(filePath);
        // Marks the file as rotated 90 degrees, the same as the preview's display orientation.
        mediaRecorder.setOrientationHint(90);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            Logger.getInstance().error(CameraViewStrabismus.class, "IllegalStateException:", e);
            // A failed prepare or start goes through abortRecording, which resets the recorder,
            // releases it and relocks the camera.
            this.abortRecording();
        } catch (RuntimeException e) {
            Logger.getInstance().error(CameraViewStrabismus.class, "RuntimeException:", e);
            this.abortRecording();
        } catch (Exception e) {
            Logger.getInstance().error(CameraViewStrabismus.class, "Exception:", e);
            this.abortRecording();
        }
    }

    private void abortRecording() {
        // Locking returns the camera to this view so preview and parameter calls work again.
        if (this.mediaRecorder != null) {
            this.mediaRecorder.reset();
            this.mediaRecorder.release();
            this.mediaRecorder = null;
            this.camera.lock();
        }
    }

    private List<Camera.Size> getVideoSizes(Camera.Parameters paramParameters) {
        // A null list means the device uses its preview sizes for video, so those are used
        // instead.
        if (paramParameters.getSupportedVideoSizes() != null) {
            return paramParameters.getSupportedVideoSizes();
        } else {
            return paramParameters.getSupportedPreviewSizes();
        }
    }

    public void stopRecording() {
        if (this.mediaRecorder != null) {
            // Use only after a successful start: MediaRecorder.stop throws if no valid data was
            // recorded.
            this.mediaRecorder.setPreviewDisplay(null);
            this.mediaRecorder.stop();
            this.mediaRecorder.release();
            this.mediaRecorder = null;
            this.camera.lock();
        }
    }

    private Rect calculateTapArea(float x, float y, float coefficient) {
        Log.i("calculateTapArea", "x--->" + x + ",,,y--->" + y);
        float focusAreaSize = 200;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        Log.i("calculateTapArea", "areaSize--->" + areaSize);

        // The sensor is landscape and the display is rotated 90 degrees, so the sensor x comes
        // from y scaled by the preview width and the sensor y from x scaled by the preview height,
        // reversed. With a 1920x1080 preview, y=960 gives centerX 0, so the area is -100..100.
        int centerX = (int) (y * 2000f / getResolution().width - 1000);
        int centerY = (int) (1000 - x * 2000f / getResolution().height);
        Log.i("calculateTapArea", "centerX--->" + centerX + ",,,centerY--->" + centerY);

        // The right and bottom edges are computed from the already clamped left and top, so the
        // area shrinks at the far edges. For example, centerX 990 gives left 890 and right 1090,
        // clamped to 1000.
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int right = clamp(left + areaSize, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);
        Log.i("calculateTapArea", "left--->" + left + ",,,top--->" + top + ",,,right--->" + right + ",,,bottom--->" + bottom);

        return new Rect(left, top, right, bottom);
    }

    private Rect calculateMappedArea(float x, float y, float coefficient) {
        float areaSize = 200;

        int size = Float.valueOf(areaSize * coefficient).intValue();

        int left = clamp((int) x - size / 2, 0, getWidth() - size);
        int top = clamp((int) y - size / 2, 0, getHeight() - size);

        RectF rectF = new RectF(left, top, left + size, top + size);
        previewMatrix.mapRect(rectF);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    public void resetPreview() {
        // Always reopens the camera, so any camera held before is released first.
        openCamera();
        if (this.camera == null) {
            return;
        }
        Camera.Parameters params = this.camera.getParameters();

        Logger.getInstance().debug(CameraViewStrabismus.class, "1CameraView.getWidth():" + this.getWidth() + "-CameraView.getHeight():" + this.getHeight());
        float ratio = (float) this.getHeight() / (float) this.getWidth();
        Logger.getInstance().debug(CameraViewStrabismus.class, "ratio:" + ratio);
        int minWidth = this.getWidth() > 1440 ? 1440 : this.getWidth();
        Logger.getInstance().debug(CameraViewStrabismus.class, "minWidth:" + minWidth);
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        // Unlike configurePreview, this passes the display's screenRatio as the second argument.
        // It does not set flash, focus mode, the controllers or the orientation listener.
        Camera.Size optimalSize = PreviewSizeSelector.getInstance().select(previewSizes, this.screenRatio, minWidth, ratio);
        params.setPreviewSize(optimalSize.width, optimalSize.height);

        Logger.getInstance().debug(CameraViewStrabismus.class, "1previewWidth:" + optimalSize.width + "-previewHeight:" + optimalSize.height);
        this.camera.setParameters(params);
        this.camera.setDisplayOrientation(90);
        try {
            this.camera.setPreviewDisplay(this.getHolder());
        } catch (IOException ex) {
            Logger.getInstance().debug(CameraViewStrabismus.class, ex.getMessage());
        }
        // The preview restarts with only the size, the 90-degree orientation and the surface set
        // here.
        this.camera.startPreview();
    }

    /**
     * Both bounds are inclusive, and the max test runs first.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}
