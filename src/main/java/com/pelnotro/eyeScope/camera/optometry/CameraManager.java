/*
 * Keeps one camera session for the whole process. openCamera releases any earlier camera, opens
 * the first camera facing the chosen way, sets a preview size and focus mode, and registers a
 * surface callback. The preview then starts at once if the surface is already valid, or later in
 * surfaceCreated, and stops in surfaceDestroyed. The surface view, size and preview callback are
 * kept in fields so that restartPreview and the surface callback can start the preview again. The
 * public methods and the surface callback lock on the same instance, so they never run at the same
 * time.
 */
package com.pelnotro.eyeScope.camera.optometry;

import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Opens the camera for a SurfaceView in portrait and feeds every preview frame (NV21) to a
 * Camera.PreviewCallback. The preview starts once the surface exists.
 */
public class CameraManager {

    /**
     * Created once by getInstance; the Application passed on any later call is not used.
     */
    private static CameraManager instance;

    private final Application application;
    /**
     * Read only by the next openCamera, so changing it has no effect on a camera that is already
     * open.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera camera;
    private SurfaceView surfaceView;
    private Camera.PreviewCallback previewCallback;
    private int viewWidth;
    private int viewHeight;

    private CameraManager(Application application) {
        this.application = application;
    }

    public static synchronized CameraManager getInstance(Application application) {
        if (instance == null) {
            instance = new CameraManager(application);
        }
        return instance;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Opens the camera (the first one facing as set by setCameraId) with the preview size nearest
     * to the view's shape. Throws RuntimeException when the camera cannot be opened.
     */
    public synchronized void openCamera(SurfaceView surfaceView, int width, int height, Camera.PreviewCallback callback) {
        // Releasing first stops a second openCamera from leaving the old camera open. It also
        // detaches the surface callback from the previous surface view.
        release();
        this.surfaceView = surfaceView;
        this.viewWidth = width;
        this.viewHeight = height;
        this.previewCallback = callback;
        camera = Camera.open(findCamera(cameraId));
        Camera.Parameters params = camera.getParameters();
        // Supported preview sizes are listed in landscape while the view is portrait, so the
        // view's long and short sides are passed to compare like with like.
        Camera.Size size = pickPreviewSize(params.getSupportedPreviewSizes(), Math.max(width, height), Math.min(width, height));
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(params);
        // Turns the on-screen preview 90 degrees for a portrait screen; the frames handed to the
        // preview callback are not rotated by this.
        camera.setDisplayOrientation(90);

        SurfaceHolder holder = surfaceView.getHolder();
        // Removing before adding keeps the callback registered only once when the same view is
        // opened again.
        holder.removeCallback(surfaceCallback);
        holder.addCallback(surfaceCallback);
        // If the surface is not ready yet, surfaceCreated starts the preview instead.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            startPreview(holder);
        }
    }

    /**
     * Starts the preview again after stopPreview (or a picture).
     */
    public synchronized void restartPreview() {
        if (camera != null && surfaceView != null) {
            startPreview(surfaceView.getHolder());
        }
    }

    /**
     * Takes a picture with the shutter; its JPEG goes to the callback.
     */
    public synchronized void takePicture(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches it after this call
            // returns.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public synchronized void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
        } catch (IOException e) {
            // An IOException from setPreviewDisplay reaches the caller of openCamera or
            // restartPreview, or the surface callback, as an unchecked exception.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // This is the same lock the synchronized methods use, so a surface created while
            // openCamera or release is running waits for it to finish.
            synchronized (CameraManager.this) {
                if (camera != null) {
                    startPreview(holder);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the preview stops and the camera stays open, so surfaceCreated can start it
            // again on a new surface.
            stopPreview();
        }
    };

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // If no camera faces that way, camera 0 is opened.
        return 0;
    }

    /** The size whose shape is nearest to longSide x shortSide, the larger one on a tie. */
    private static Camera.Size pickPreviewSize(List<Camera.Size> sizes, int longSide, int shortSide) {
        // A null result leaves the camera's default preview size in place.
        if (sizes == null || sizes.isEmpty() || shortSide <= 0) {
            return null;
        }
        float target = (float) longSide / shortSide;
        Camera.Size picked = null;
        float pickedDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - target);
            // Example: a 1080x1920 view gives a target of 1.78, checked against sizes 640x480,
            // 1280x720 and 1920x1080. 640x480 is taken first (diff 0.44). 1280x720 replaces it,
            // because diff 0 is lower by more than 0.01. 1920x1080 then replaces that: its diff is
            // within 0.01 and it is wider.
            if (picked == null || diff < pickedDiff - 0.01f
                    || (Math.abs(diff - pickedDiff) <= 0.01f && size.width > picked.width)) {
                picked = size;
                pickedDiff = diff;
            }
        }
        return picked;
    }
}
