/*
 * Shows the back camera's preview in a portrait SurfaceView and gives the hosting CameraActivity
 * picture, exposure, zoom, white balance, focus and recording controls. The surface callback
 * drives the camera's life: surfaceCreated opens the camera when needed, binds the preview and
 * runs configurePreview, and surfaceDestroyed releases it. Every other method therefore checks
 * camera for null and does nothing without one. configurePreview also lays out the activity's
 * camera container and hands the camera to one exposure engine chosen by Android version.
 * Recording lends the same camera to MediaRecorder between startRecording and stopRecording.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelnotro.de.sots.core.SotsController;
import com.pelnotro.de.sots.core.SotsControllerImpl;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.SystemUtils;
import com.valdadex.sops.core.ExposureController;
import com.valdadex.sops.core.ExposureControllerImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Preview of the anterior-segment / fundus camera (back camera, portrait) on which the SOPS
 * (before Marshmallow) or SOTS engine draws and takes its pictures; also records videos.
 */
public class CameraView extends SurfaceView implements CameraControl {
    /**
     * Used to finish the screen on a camera failure, and for the header bar, bottom bar and
     * container that configurePreview lays out.
     */
    private CameraActivity activity;

    public Camera camera;
    public MediaRecorder mediaRecorder;
    public SurfaceHolder surfaceHolder;
    /**
     * Both engines are created, but configurePreview initializes only the one matching the Android
     * version.
     */
    public ExposureController sopsEngine = new ExposureControllerImpl();
    public SotsController sotsEngine = new SotsControllerImpl();

    private boolean flashSupported;
    /**
     * Last level applied by setZoom; it starts at 0 and is not reset when the camera is reopened.
     */
    private int zoomLevel = 0;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The host must be a CameraActivity.
        this.activity = (CameraActivity) context;
        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(surfaceCallback);
        // Checked once; when false, configurePreview leaves the flash mode alone.
        this.flashSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // If openCamera fails, camera stays null and the next line throws. The catch
                // reports that as a missing permission and closes the activity.
                if (camera == null) {
                    openCamera();
                }
                camera.setPreviewDisplay(getHolder());
                configurePreview();
                camera.startPreview();
            } catch (Exception ex) {
                Toast.makeText(getContext(), "未获得相机权限，请到设置中授权后再尝试。", Toast.LENGTH_SHORT).show();
                Logger.getInstance().debug(CameraView.class, "未获得相机权限，请到设置中授权后再尝试。", ex);
                activity.finish();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The camera is released whenever the surface goes away and is reopened by the next
            // surfaceCreated.
            releaseCamera();
        }
    };

    /**
     * Opens the back camera, releasing any open one first. Returns false when Camera.open throws.
     */
    public boolean openCamera() {
        // Releasing first keeps at most one Camera open; if the open throws, for example because
        // another client holds the camera, false is returned.
        releaseCamera();
        try {
            camera = Camera.open(0);
        } catch (Exception ex) {
            camera = null;
            return false;
        }
        return true;
    }

    public void releaseCamera() {
        if (camera != null) {
            // The preview is stopped and the surface detached before release. Afterwards camera is
            // null, so every other method becomes a no-op.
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

    /**
     * Preview size for the view's ratio, flash on where the device has one, portrait display,
     * engine set up on the camera, continuous-picture focus where supported. The container is laid
     * out between the header bar and the bottom bar.
     */
    public void configurePreview() {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // Height over width of the portrait view, so 1080x1920 gives about 1.78; the width limit
        // is the view width capped at 1440.
        float ratio = (float) getHeight() / (float) getWidth();
        int minWidth = getWidth() > 1440 ? 1440 : getWidth();
        Camera.Size optimalSize = PreviewSizeSelector.getInstance().select(params.getSupportedPreviewSizes(), ratio, minWidth, ratio);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, activity.headerBar.getId());
        lp.addRule(RelativeLayout.ABOVE, activity.bottomBar.getId());
        activity.cameraContainer.setLayoutParams(lp);

        if (optimalSize != null) {
            params.setPreviewSize(optimalSize.width, optimalSize.height);
        }
        if (flashSupported) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }
        // Size and flash are applied before the engine is set up on the camera.
        camera.setParameters(params);
        // The sensor image is landscape; 90 degrees shows it upright in the portrait view.
        camera.setDisplayOrientation(90);
        if (SystemUtils.isPreMarshmallow()) {
            sopsEngine.init(camera, 0);
        } else {
            sotsEngine.initCamera(camera, 0);
        }
        // Parameters are read again after engine setup, so the focus change is made on the
        // camera's current settings rather than on the copy from before.
        params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(params);
    }

    @Override
    public void takePicture(Camera.PictureCallback pictureCallback, CameraContainer.PhotoCallback photoCallback) {
        if (camera != null) {
            camera.takePicture(null, null, pictureCallback);
        }
    }

    /**
     * Only the sign is used: negative asks for 0 EV, otherwise about +1 EV, clamped to the
     * camera's range.
     */
    @Override
    public void setExposure(int level, boolean negative) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        int min = params.getMinExposureCompensation();
        int max = params.getMaxExposureCompensation();
        float step = params.getExposureCompensationStep();
        if ((min != 0 || max != 0) && step > 0.0F) {
            // A target of 0 or 1 EV is turned into steps and clamped: step 0.5 gives round(2.0) =
            // 2 and step 1/3 gives 3, each kept within [min, max]. min = max = 0 means the camera
            // has no compensation, so nothing is set.
            int desired = Math.max(Math.min(Math.round((negative ? 0.0F : 1.0F) / step), max), min);
            params.setExposureCompensation(desired);
            camera.setParameters(params);
        }
    }

    /**
     * Returns -1 when no camera is open or zoom is unsupported.
     */
    public int getMaxZoom() {
        if (camera == null) {
            return -1;
        }
        Camera.Parameters params = camera.getParameters();
        return params.isZoomSupported() ? params.getMaxZoom() : -1;
    }

    public int getZoom() {
        return zoomLevel;
    }

    public void setZoom(int level) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) {
            return;
        }
        // zoomLevel changes only if setParameters returns without throwing.
        params.setZoom(level);
        camera.setParameters(params);
        zoomLevel = level;
    }

    public void setWB(String whiteBalance) {
        if (camera == null || whiteBalance == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setWhiteBalance(whiteBalance);
        camera.setParameters(params);
    }

    /**
     * Focuses on a point given in camera area coordinates (-1000..1000).
     */
    public void focusAtPoint(Point point, Camera.AutoFocusCallback autoFocusCallback) {
        if (camera == null) {
            return;
        }
        camera.cancelAutoFocus();
        Camera.Parameters params = camera.getParameters();
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            // A 600x600 box around the point with each edge clamped: point (900, 0) gives (600,
            // -300, 1000, 300) with weight 300. Without focus-area support only autofocus runs.
            focusAreas.add(new Camera.Area(new Rect(clamp(point.x - 300), clamp(point.y - 300),
                    clamp(point.x + 300), clamp(point.y + 300)), 300));
            params.setFocusAreas(focusAreas);
            try {
                camera.setParameters(params);
            } catch (Exception e) {
                Logger.getInstance().error(CameraView.class, "聚焦失败", e);
            }
        }
        camera.autoFocus(autoFocusCallback);
    }

    /**
     * Focuses on the touched point (coordinates relative to the view mapped to the preview, which
     * is landscape and shown rotated by 90 degrees).
     */
    public void focusOnTouch(MotionEvent event, Camera.AutoFocusCallback autoFocusCallback) {
        if (camera == null) {
            return;
        }
        camera.cancelAutoFocus();
        Camera.Parameters params = camera.getParameters();
        if (params.getMaxNumFocusAreas() <= 0) {
            camera.autoFocus(autoFocusCallback);
            return;
        }
        // Replaces the continuous focus set by configurePreview, so the tapped focus holds until
        // configurePreview runs again.
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        // Because of the 90 degree rotation, touch Y becomes camera X and touch X, reversed,
        // becomes camera Y. In a 1080x1920 view a tap at (540, 960) gives (0, 0), and a tap at (0,
        // 0) gives (-1000, 1000).
        int centerX = (int) (event.getY() * 2000f / getHeight() - 1000);
        int centerY = (int) (1000 - event.getX() * 2000f / getWidth());
        // Near an edge the 200x200 box shrinks: a center of 1000 gives left 900 and right
        // clamp(1100) = 1000.
        int left = clamp(centerX - 100);
        int top = clamp(centerY - 100);
        List<Camera.Area> focusAreas = new ArrayList<>();
        focusAreas.add(new Camera.Area(new Rect(left, top, clamp(left + 200), clamp(top + 200)), 1000));
        params.setFocusAreas(focusAreas);
        try {
            camera.setParameters(params);
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            Logger.getInstance().error(CameraView.class, "手动聚焦失败", e);
        }
    }

    /**
     * Camera focus areas use -1000..1000 on both axes.
     */
    private int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /**
     * Records an H.264 MP4 from the camera to filePath, portrait.
     */
    public void startRecording(String filePath) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        float ratio = (float) getHeight() / (float) getWidth();
        // Falls back to preview sizes when the camera lists no separate video sizes.
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes() != null
                ? parameters.getSupportedVideoSizes() : parameters.getSupportedPreviewSizes();
        Camera.Size optimalSize = PreviewSizeSelector.getInstance().select(videoSizes, 4100, ratio);

        // MediaRecorder can use the camera only after it is unlocked; stopRecording locks it
        // again.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (optimalSize != null) {
            mediaRecorder.setVideoSize(optimalSize.width, optimalSize.height);
        }
        // 80 * 1024 * 1024 = 83,886,080 bits per second.
        mediaRecorder.setVideoEncodingBitRate(80 * 1024 * 1024);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        mediaRecorder.setOutputFile(filePath);
        // Marks the file for 90 degree playback rotation to match the portrait preview.
        mediaRecorder.setOrientationHint(90);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Logger.getInstance().error(CameraView.class, "Exception:", e);
            // If prepare or start fails, the recorder is released and the camera relocked.
            stopRecording();
        }
    }

    /**
     * Does nothing when not recording.
     */
    public void stopRecording() {
        if (mediaRecorder != null) {
            try {
                // stop throws when no valid data was recorded, for example right after start; the
                // recorder is released either way.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Logger.getInstance().error(CameraView.class, "stop recording:", e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }
}
