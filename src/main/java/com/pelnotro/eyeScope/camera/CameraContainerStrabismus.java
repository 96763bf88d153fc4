/*
 * Hosts the strabismus camera preview with a zoom slider that hides itself, focus-on-tap handling
 * and a helper that saves captured JPEG data as a rotated image plus a small thumbnail. Slider
 * moves go straight to the camera view and restart a three-second hide timer on a Handler, keyed
 * by the zoom layout. Focus requests are checked against flags on the host activity before
 * reaching the camera view, and their results are reported to the activity's focus indicator.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CameraContainerStrabismus extends RelativeLayout implements CameraControl, FocusToggle.ToggleListener {
    private FocusToggle focusToggle;
    public CameraViewStrabismus cameraView;
    private RelativeLayout zoomLayout;
    private SeekBar zoomSeekBar;

    public int zoomValue = 0;
    public int pendingZoom = 0;
    public int startZoom = 0;
    public int lastZoom = 0;

    private Handler handler;
    private String rootPath;
    private ImageSaver imageSaver;
    private boolean initialized = false;
    public boolean focusing = false;
    private CameraStrabismusActivity activity;

    /**
     * The context is cast to CameraStrabismusActivity, so this view can only be inflated inside
     * that activity; the Handler is created on the constructing thread, so the hide timer runs
     * there too.
     */
    public CameraContainerStrabismus(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (CameraStrabismusActivity) context;
        initViews(context);

        handler = new Handler();
    }

    /**
     * Any pending hide posted with the zoomLayout token is removed first, so repeated calls push
     * the deadline back instead of stacking; only the latest call's three seconds count.
     */
    private void scheduleHideZoom() {
        handler.removeCallbacksAndMessages(zoomLayout);
        handler.postAtTime(new Runnable() {

            @Override
            public void run() {
                zoomLayout.setVisibility(View.GONE);
            }
        }, zoomLayout, SystemClock.uptimeMillis() + 3000);
    }

    public int getMaxZoom() {
        return cameraView.getMaxZoom();
    }

    public int getZoom() {
        return cameraView.getZoom();
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setWB(String wb) {
        cameraView.setWB(wb);
    }

    /**
     * When the listener is attached and the value differs, setProgress fires onProgressChanged,
     * which sets the camera zoom a second time and starts the hide timer.
     */
    public void setZoom(int zoom) {
        cameraView.setZoom(zoom);
        zoomSeekBar.setProgress(zoom);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.es_cameracontainer_strabismus, this);

        cameraView = (CameraViewStrabismus) findViewById(R.id.cameraView);
        zoomLayout = (RelativeLayout) findViewById(R.id.zoom_rl);
        zoomSeekBar = (SeekBar) findViewById(R.id.setting_zoom_seekbar);
        // With a max zoom of zero the slider keeps its default range and gets no listener, so
        // dragging it changes nothing on the camera.
        int maxZoom = cameraView.getMaxZoom();
        if (maxZoom > 0) {
            zoomSeekBar.setMax(maxZoom);
            zoomSeekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        focusToggle = FocusToggle.getInstance();
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            cameraView.setZoom(progress);
            scheduleHideZoom();
        }

    };

    /**
     * Callbacks for delivering a saved thumbnail with both file paths, or a large bitmap, each
     * with a success flag.
     */
    public interface PhotoResultListener {
        void onPhotoSaved(Bitmap thumb, String origPath, String thumbPath, boolean status);

        void onPhotoReady(Bitmap large, boolean status);
    }

    private final class ImageSaver {
        private int maxSize = 1024;
        /**
         * These initializers read rootPath when an ImageSaver is built, so setRootPath must run
         * before that; a later change does not move existing directories.
         */
        public String photoDir = FileUtil.getSavePath(getContext(),
                1, rootPath);
        public String thumbDir = FileUtil.getSavePath(getContext(),
                2, rootPath);

        public ImageSaver() {
            File dir = new File(photoDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            dir = new File(thumbDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        /**
         * On OutOfMemoryError the input bitmap is returned unrotated; otherwise the input is
         * recycled when a new bitmap was made, so callers must only use the returned one.
         */
        public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
            Bitmap rotateBitmap = null;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            try {
                rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            if (rotateBitmap == null) {
                return bitmap;
            }

            if (bitmap != rotateBitmap) {
                bitmap.recycle();
            }

            return rotateBitmap;
        }

        /**
         * Returns the thumbnail, or null after a toast when data is null or writing fails; the
         * large bitmap is recycled before a successful return.
         */
        public Bitmap saveImage(byte[] data, String origPath, String thumbPath) {
            if (data == null) {
                Logger.getInstance().debug(CameraContainerStrabismus.class, "拍照data为NULL");
                Toast.makeText(getContext(), "拍照失败，请重试", Toast.LENGTH_SHORT).show();
                return null;
            }
            Bitmap mThumbnail = null;
            Bitmap mThumb = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half size per side, e.g. 4000x3000 data becomes 2000x1500, then rotation
            // by 90 gives 1500x2000.
            options.inSampleSize = 2;

            mThumbnail = BitmapFactory.decodeByteArray(
                    data, 0, data.length, options);
            mThumbnail = rotateBitmap(mThumbnail, 90);

            // Scales and center-crops the rotated image to exactly 320x219.
            mThumb = ThumbnailUtils.extractThumbnail(mThumbnail, 320, 219);
            File fOrigs = new File(origPath);
            File fThumbs = new File(thumbPath);
            try {
                FileOutputStream fOrigOutStream = new FileOutputStream(fOrigs);
                // The file written to origPath holds the downscaled, rotated image at JPEG quality
                // 100, not the raw bytes; the thumbnail below uses quality 70.
                ByteArrayOutputStream binary = toJpegStream(mThumbnail);
                fOrigOutStream.write(binary.toByteArray());
                fOrigOutStream.flush();
                fOrigOutStream.close();

                BufferedOutputStream bos;
                bos = new BufferedOutputStream(new FileOutputStream(fThumbs));
                mThumb.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                bos.flush();
                bos.close();

                if (mThumbnail != null && !mThumbnail.isRecycled()) {
                    mThumbnail.recycle();
                }
                System.gc();
                return mThumb;
            } catch (Exception e) {
                Logger.getInstance()
                        .debug(CameraContainerStrabismus.class, "解析拍照返回流失败", e);
                Toast.makeText(getContext(), "拍照失败", Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        public ByteArrayOutputStream toJpegStream(Bitmap bitmap) {
            ByteArrayOutputStream jpegData = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegData);
            return jpegData;
        }

        public void setMaxSize(int maxSize) {
            this.maxSize = maxSize;
        }
    }

    @Override
    public void takePicture(Camera.PictureCallback dummyCallback,
                            CameraContainer.PhotoCallback photoCallback) {

    }

    /**
     * Forwards to setZoomSmooth, which passes level and flag to the camera view's exposure setter.
     */
    public void zoomTo(int level, boolean zooming) {
        setZoomSmooth(level, zooming);
    }

    public void hideZoomBar() {
        zoomLayout.setVisibility(View.GONE);
    }

    /**
     * Cancels any pending hide and leaves the bar shown until hideZoomBar or showZoomBar runs.
     */
    public void keepZoomBar() {
        handler.removeCallbacksAndMessages(zoomLayout);
        zoomLayout.setVisibility(View.VISIBLE);
    }

    public void showZoomBar() {
        zoomLayout.setVisibility(View.VISIBLE);
        scheduleHideZoom();
    }

    /**
     * Aims at the view's midpoint, e.g. a 1080x1920 view focuses at (540, 960), subject to the
     * same checks as focusAt.
     */
    @Override
    public void autoFocusCenter() {
        int width = cameraView.getWidth();
        int height = cameraView.getHeight();
        focusAt(new Point(width / 2, height / 2), autoFocusCallback);
    }

    /**
     * Matches a preview size by pixel count: a 460800-byte frame gives 307200 pixels, which
     * matches 640x480; returns null when no size fits.
     */
    private Camera.Size findPreviewSize(byte[] data) {
        double len = data.length;
        // preview frames hold 1.5 bytes per pixel
        double sub = len / 1.5;

        for (Camera.Size size : cameraView.getPreviewSizes()) {
            Logger.getInstance().debug(CameraContainerStrabismus.class, "list : w = " + size.width + "*h = " + size.height);
        }

        for (int i = 0; i < cameraView.getPreviewSizes().size(); i++) {

            Camera.Size size = cameraView.getPreviewSizes().get(i);
            if (size.width * size.height == sub) {
                return size;
            }
        }
        return null;
    }

    @Override
    public void setZoomSmooth(int level, boolean zooming) {
        cameraView.setExposure(level, zooming);
    }

    /**
     * Focus is skipped when autofocus is off, or when no upload is running and the photos image
     * view is disabled; in every other case the request goes through.
     */
    public void focusAt(Point p, Camera.AutoFocusCallback afcb) {
        if (!activity.autoFocusEnabled) {
            return;
        }
        if (!activity.uploading && !activity.photosImageView.isEnabled()) {
            return;
        }
        cameraView.focusAtPoint(p, afcb);
    }

    public void focusAtTouch(MotionEvent ev, Camera.AutoFocusCallback afcb) {
        if (!activity.autoFocusEnabled) {
            return;
        }
        if (!activity.uploading && !activity.photosImageView.isEnabled()) {
            return;
        }
        // Shows the indicator at the touch position before the camera starts focusing, and reports
        // the outcome through this container's autoFocusCallback.
        activity.focusIndicator.showAt(ev);
        cameraView.focusOnTouch(ev, autoFocusCallback);
    }

    /**
     * Sets focusing to true and then back to false inside the same callback, with only the
     * indicator update in between.
     */
    public final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean gainFocus, Camera camera) {
            focusing = true;
            if (gainFocus) {
                activity.focusIndicator.onFocusSuccess();
            } else {
                activity.focusIndicator.onFocusFailed();
            }

            focusing = false;
        }
    };
}
