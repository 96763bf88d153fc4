/*
 * Sets up a GLSurfaceView that asks for an RGB888 surface with a 16-bit depth buffer and an OpenGL
 * ES 3 context when the device reports exactly 3.0, otherwise ES 2. Its renderer logs when the
 * surface is created and draws nothing.
 */
package app.camera.preview;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GlesSurfaceView extends GLSurfaceView {
    private static final String LOG_TAG = "GLES3JNI";
    private static final boolean DEBUG_ENABLED = true;

    public GlesSurfaceView(Context context) {
        super(context);
        // 8 bits per RGB channel, no alpha, 16-bit depth, no stencil
        setEGLConfigChooser(8, 8, 8, 0, 16, 0);

        ActivityManager activityManager
                = (ActivityManager) getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // Only the exact string 3.0 matches, so a device reporting 3.1 or 3.2 gets an ES 2
        // context.
        final boolean supportsEs3 = (configurationInfo.getGlEsVersion().equalsIgnoreCase("3.0"));
        if (supportsEs3) {
            // Request an OpenGL ES 3.0 context
            setEGLContextClientVersion(3);
        } else {
            // Request an OpenGL ES 2.0 context
            setEGLContextClientVersion(2);
        }

        // The config chooser and client version are set first because GLSurfaceView reads them
        // when setRenderer starts its render thread.
        setRenderer(new LoggingRenderer());
    }

    static class LoggingRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.d(LOG_TAG, "OGL was used!!!!!");
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Do nothing.
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Do nothing.
        }
    }
}
