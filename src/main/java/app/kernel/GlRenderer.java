/*
 * Shows one bitmap on a GLSurfaceView through fixed-function OpenGL ES (GL10), letterboxed to keep
 * its aspect ratio. setBitmap or setPixels stage a bitmap and raise pendingUpload. On the render
 * thread, onDrawFrame then has TextureQuad upload it before clearing and drawing the quad. A new
 * bitmap is dropped while one is still waiting, and the texture and projection are rebuilt only
 * when the bitmap size or the view changed.
 */
package app.kernel;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer {
  static final String TAG = "SKERNEL_GL";
  private boolean pendingUpload = false;// if has bitmap to display
  private Bitmap pendingBitmap = null;// buffered bitmap to be copied.
  /**
   * sizeChanged and viewChanged decide whether the next upload re-specifies the texture and
   * projection or only replaces pixels.
   */
  private boolean sizeChanged = true;
  private boolean viewChanged = false;
  
  Context context;
  private TextureQuad quad;
  private float viewWidth;
  private float viewHeight;
  static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
  
  public GlRenderer(Context context) {
    super();
    this.context = context;
    quad = new TextureQuad();
  }
  
  public class TextureQuad {
   
    private FloatBuffer     vertexBuffer;   // Vertex Buffer
    /**
     * Corners in triangle-strip order: bottom-left, top-left, bottom-right, top-right.
     */
    private float[]         vertices = {
        -1.0f, -1.0f, 0.0f,
        -1.0f,  1.0f, 0.0f,
         1.0f, -1.0f, 0.0f,
         1.0f,  1.0f, 0.0f,
     };
    
    private FloatBuffer     texCoordBuffer; // Texture Coords Buffer
    /**
     * v runs opposite to y, so bitmap row 0 lands at the top of the quad.
     */
    private float[]         uvCoords = {
        0.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 1.0f,
        1.0f, 0.0f,
    };

    private int[]           textureId = new int[1];
    
    private boolean textureReady = false;
    
    public TextureQuad(){
      // GL pointer calls need direct buffers in native byte order, at 4 bytes per float.
      ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
      byteBuf.order(ByteOrder.nativeOrder());
      vertexBuffer = byteBuf.asFloatBuffer();
      vertexBuffer.put(vertices);
      vertexBuffer.position(0);
      
      byteBuf = ByteBuffer.allocateDirect(uvCoords.length * 4);
      byteBuf.order(ByteOrder.nativeOrder());
      texCoordBuffer = byteBuf.asFloatBuffer();
      texCoordBuffer.put(uvCoords);
      texCoordBuffer.position(0);

    }
    
    public void uploadTexture(GL10 gl, Context context){
      // The texture name and filters are created once; later uploads reuse them.
      if(!textureReady) gl.glGenTextures(1, textureId, 0);
      
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);

      if(!textureReady) {
        // Set up texture filters
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      }

      // Needs a non-null pendingBitmap. A full texImage2D is required after a size change, since
      // texSubImage2D only overwrites a texture of the existing size.
      if(sizeChanged || viewChanged) {
        viewChanged = false;
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, pendingBitmap, 0);
        
        float bmRatio = (float)pendingBitmap.getWidth()/(float)pendingBitmap.getHeight();
        float viewRatio = viewWidth/viewHeight;

        float scaleX = 1.0f, scaleY = 1.0f;

        // The axis where the bitmap is relatively shorter is widened. A 1920x1080 bitmap (ratio
        // 1.78) in a 1080x1920 view (0.5625) gives scaleY 3.16, so the quad fills the width and
        // about a third of the height.
        if(bmRatio > viewRatio) scaleY = bmRatio/viewRatio;
        else scaleX = viewRatio/bmRatio;

        // This projection is multiplied onto the current matrix, so it is reset to the identity
        // first; it is also reapplied on the first upload after onSurfaceChanged.
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, -scaleX, scaleX, -scaleY, scaleY);
      }
      else GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, pendingBitmap);
      textureReady = true;
    }

    /**
     * Before any upload, textureId[0] is still 0, so the default texture is bound.
     */
    public void draw(GL10 gl) {
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);

      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

      gl.glFrontFace(GL10.GL_CW);
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

      // Four vertices as a strip form two triangles covering the whole quad.
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
  }
      
  @Override
  public void onDrawFrame(GL10 gl) {
    // GL calls must run on the render thread that owns the context, so the staged bitmap is
    // uploaded here.
    if(pendingUpload) {
      quad.uploadTexture(gl, context);
      pendingUpload = false;
    }
    
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    quad.draw(gl);
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    // Height is clamped to 1 so viewWidth/viewHeight in uploadTexture cannot divide by zero.
    if (height == 0) height = 1; // To prevent divide by zero
    viewWidth = width;
    viewHeight = height;
    // Forces a full upload of the next staged bitmap so the aspect projection is recomputed; until
    // then the plain -1..1 projection set here applies.
    viewChanged = true;
    
    gl.glViewport(0, 0, width, height);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    GLU.gluOrtho2D(gl, -1, 1, -1, 1);
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping
    gl.glShadeModel(GL10.GL_SMOOTH); // Enable Smooth Shading
    gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); // Black Background
    gl.glClearDepthf(1.0f); // Depth Buffer Setup
    gl.glEnable(GL10.GL_DEPTH_TEST); // Enables Depth Testing
    gl.glDepthFunc(GL10.GL_LEQUAL); // The Type Of Depth Testing To Do

    // A staged bitmap is discarded when the surface is recreated.
    pendingBitmap = null;
    pendingUpload = false;
  }

  public void setBitmap(Bitmap bitmap) {
    // Ignored while an earlier bitmap awaits upload; always forces a full upload, even at the same
    // size.
    if(pendingUpload) return;
    this.pendingBitmap = bitmap;
    sizeChanged = true;
    pendingUpload = true;
  }
  
  public void setPixels(int[] data, int width, int height) {
    if(pendingUpload) return;
    // A full upload is needed when there is no previous bitmap or the dimensions differ; each call
    // builds a new ARGB_8888 bitmap from data.
    if(pendingBitmap == null) sizeChanged = true;
    else sizeChanged = (pendingBitmap.getWidth() != width || pendingBitmap.getHeight() != height);        
    pendingBitmap = Bitmap.createBitmap(data, width, height, BITMAP_CONFIG);
    pendingUpload = true;
  }
}
