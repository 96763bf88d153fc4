/*
 * Sets up an OpenGL surface view with RGB888 color and a 16-bit depth buffer. It asks for an ES 3
 * context only when the device reports exactly "3.0", otherwise ES 2, and its renderer only logs
 * when the surface is created.
 */
package camera.gl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GlView extends GLSurfaceView {

  private static final String TAG = "GLES3JNI";
  private static final boolean ENABLED = true;

  public GlView(Context context) {

    super(context);

    setEGLConfigChooser(8, 8, 8, 0, 16, 0);

    ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
    ConfigurationInfo ci = am.getDeviceConfigurationInfo();
    String v = ci.getGlEsVersion();

    // The match is exact apart from case, so a device reporting "3.1" still gets version 2.
    if (ENABLED && v.equalsIgnoreCase("3.0")) {
      setEGLContextClientVersion(3);
    } else {
      setEGLContextClientVersion(2);
    }

    setRenderer(new LoggingRenderer());
  }

  static class LoggingRenderer implements Renderer {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      Log.d(TAG, "OGL was used!!!!!");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {}

    @Override
    public void onDrawFrame(GL10 gl) {}
  }
}
