package app.camera.preview;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Preview surface of the SDK demo screens: shows the camera given to setCamera and restarts its
 * preview on refresh.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";
    private Camera camera;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * Shows this camera (null detaches the current one) and starts its preview when the surface
     * exists.
     */
    public void setCamera(Camera camera) {
        // Passing the camera that is already shown does nothing, so its preview is not restarted.
        if (this.camera == camera) {
            return;
        }
        if (this.camera != null) {
            this.camera.stopPreview();
        }
        this.camera = camera;
        // Without a valid surface, the preview starts later in surfaceCreated.
        if (camera != null && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            startPreview(getHolder());
        }
    }

    /**
     * Restarts the preview, e.g. after a picture stopped it.
     */
    public void refresh() {
        // Stopping first lets the preview restart even when it is still running.
        if (camera != null) {
            camera.stopPreview();
            startPreview(getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // On failure the preview stays off, and the caller is not told.
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A size or format change needs the preview restarted on the surface.
        refresh();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is only stopped here, not released; whoever owns it releases it.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
