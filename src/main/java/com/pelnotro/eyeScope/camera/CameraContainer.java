package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pelnotro.eyeScope.R;

/**
 * The camera area of CameraActivity: the CameraView preview and the zoom bar, with the focus,
 * zoom, exposure and white balance controls the activity uses.
 */
public class CameraContainer extends RelativeLayout implements CameraControl {

    /**
     * Told when a picture has been taken and when it has been saved.
     */
    public interface PhotoCallback {
        void onPhotoSaved(Bitmap thumbnail, String path, String position, boolean isLastFrame);

        void onPictureTaken(Bitmap bitmap, boolean isLastFrame);
    }

    public CameraView cameraView;
    private RelativeLayout zoomLayout;
    private SeekBar zoomSeekBar;
    private Handler handler;
    private String rootPath;
    private CameraActivity activity;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The host must be a CameraActivity.
        activity = (CameraActivity) context;
        handler = new Handler();
        inflate(context, R.layout.es_cameracontainer, this);
        cameraView = (CameraView) findViewById(R.id.cameraView);
        zoomLayout = (RelativeLayout) findViewById(R.id.zoom_rl);
        zoomSeekBar = (SeekBar) findViewById(R.id.setting_zoom_seekbar);
        zoomSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Only user moves change the zoom here. setProgress from setZoom arrives with fromUser false,
     * so the zoom isn't applied twice.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                cameraView.setZoom(progress);
                scheduleHideZoom();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            keepZoomBar();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            scheduleHideZoom();
        }
    };

    private void scheduleHideZoom() {
        // The hide task carries zoomLayout as its token, so this removes only the earlier hide and
        // leaves other handler work alone.
        handler.removeCallbacksAndMessages(zoomLayout);
        // The bar hides 3000 ms after the last scheduling, so each new use restarts the three
        // seconds.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                zoomLayout.setVisibility(View.GONE);
            }
        }, zoomLayout, SystemClock.uptimeMillis() + 3000);
    }

    private void keepZoomBar() {
        handler.removeCallbacksAndMessages(zoomLayout);
        zoomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A pinch starts: the zoom bar shows and stays.
     */
    public void beginZoom() {
        int maxZoom = cameraView.getMaxZoom();
        // A max zoom of 0 leaves the bar's previous maximum in place.
        if (maxZoom > 0) {
            zoomSeekBar.setMax(maxZoom);
        }
        keepZoomBar();
    }

    /**
     * The pinch ended: the zoom bar hides after three seconds.
     */
    public void endZoom() {
        scheduleHideZoom();
    }

    public int getMaxZoom() {
        return cameraView.getMaxZoom();
    }

    public int getZoom() {
        return cameraView.getZoom();
    }

    public void setZoom(int zoom) {
        cameraView.setZoom(zoom);
        // The bar follows the zoom set from code. Because fromUser is false, the listener neither
        // zooms again nor starts the hide timer.
        zoomSeekBar.setProgress(zoom);
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setWB(String wb) {
        cameraView.setWB(wb);
    }

    public void resetWhiteBalance() {
        cameraView.setWB(Camera.Parameters.WHITE_BALANCE_AUTO);
    }

    @Override
    public void setExposure(int level, boolean negative) {
        cameraView.setExposure(level, negative);
    }

    @Override
    public void takePicture(Camera.PictureCallback pictureCallback, PhotoCallback photoCallback) {
        cameraView.takePicture(pictureCallback, photoCallback);
    }

    public void focusAt(Point point, Camera.AutoFocusCallback callback) {
        cameraView.focusAtPoint(point, callback);
    }

    /**
     * Shows the focus frame at the touch and focuses there; the result goes to focusCallback.
     */
    public void focusOnTap(MotionEvent event, Camera.AutoFocusCallback callback) {
        activity.focusImage.showAt(event);
        // A null callback falls back to focusCallback, which moves the focus frame to its success
        // or failure state.
        cameraView.focusOnTouch(event, callback != null ? callback : focusCallback);
    }

    /**
     * Reopens the camera when the activity comes back and the preview surface is still there.
     */
    public void onStart() {
        // The camera is reopened only if it was released and the preview surface is still valid.
        // Otherwise nothing happens here.
        if (cameraView.camera == null && cameraView.surfaceHolder.getSurface() != null
                && cameraView.surfaceHolder.getSurface().isValid()) {
            if (cameraView.openCamera()) {
                try {
                    cameraView.camera.setPreviewDisplay(cameraView.surfaceHolder);
                    cameraView.configurePreview();
                    cameraView.camera.startPreview();
                } catch (Exception e) {
                    cameraView.releaseCamera();
                }
            }
        }
    }

    /**
     * Stops any recording and frees the camera while the activity is not visible.
     */
    public void onStop() {
        // Recording stops first, so it ends before the camera it uses is released.
        cameraView.stopRecording();
        cameraView.releaseCamera();
    }

    public final Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The result only changes the focus frame. A failed focus is not retried here.
            if (success) {
                activity.focusImage.onFocusSuccess();
            } else {
                activity.focusImage.onFocusFailed();
            }
        }
    };
}
