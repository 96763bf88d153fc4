/*
 * A ViewPager that pages through a list of image paths, loading each page's image into a
 * MatrixImageView with Universal Image Loader while one shared progress dialog is shown. Each
 * page's image view reports drag, tap and long-press events back to this pager. While a drag is in
 * progress the pager stops intercepting touches. A long press offers to save the shown bitmap as a
 * JPEG under external storage and then asks the media scanner to index it. The public accessors
 * cast getAdapter() to the inner ViewPagerAdapter, so one must be set before they are called or a
 * ClassCastException follows.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.DensityUtil;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.view.ActionSheetDialog;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The pager is its own listener for every page's image view: startDrag and stopDrag flip locked,
 * and onLongPress opens the save sheet.
 */
public class AlbumViewPagerForJs extends ViewPager implements
        MatrixImageView.OnMovingListener,
        MatrixImageView.OnSingleTapListener,
        MatrixImageView.OnLongPressListener {


    // while true the pager does not intercept touches (image is being dragged)
    private boolean locked = false;

    /**
     * One dialog for all page loads; it can be cancelled with Back but not by touching outside it.
     */
    private AnimatedProgressDialog progressDialog;

    private Context context;

    public AlbumViewPagerForJs(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        progressDialog = new AnimatedProgressDialog(context, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }

    private void hideProgress() {
        progressDialog.dismiss();
    }

    /**
     * Ends a drag, so the next touch can again be taken over for paging.
     */
    @Override
    public void stopDrag() {
        locked = false;
    }

    /**
     * Deletes the current page's file and removes its path from the adapter's list, returning that
     * path.
     */
    public String removeCurrentPath() {
        ViewPagerAdapter adapter = (ViewPagerAdapter) getAdapter();
        return adapter.removePath(getCurrentItem());
    }

    public List<String> getPaths() {
        ViewPagerAdapter adapter = (ViewPagerAdapter) getAdapter();
        return adapter.getPaths();
    }

    /**
     * Returns the adapter's set itself, not a copy, so changes made through it are seen by the
     * adapter.
     */
    public Set<String> getPathsArray() {
        ViewPagerAdapter adapter = (ViewPagerAdapter) getAdapter();
        return adapter.getSelectedPaths();
    }

    public String getSelectPath() {
        ViewPagerAdapter adapter = (ViewPagerAdapter) getAdapter();
        return adapter.getPath(getCurrentItem());
    }

    /**
     * While locked, returning false leaves the whole gesture with the child image view; otherwise
     * ViewPager decides whether to start paging.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void startDrag() {
        locked = true;
    }

    /**
     * Single taps are ignored.
     */
    @Override
    public void onSingleTap() {

    }

    /**
     * The image view passed in is the one that was pressed, so the sheet's single action saves
     * exactly the bitmap it currently shows.
     */
    @Override
    public void onLongPress(final ImageView imageView) {
        new ActionSheetDialog(context).builder()
                .setTitle("保存图片")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("保存图片到相册", ActionSheetDialog.SheetColor.Blue,
                        new ActionSheetDialog.ActionSheetListener() {
                            @Override
                            public void onClick(int which) {

                                // Folder under the external storage root, created with its parents
                                // when absent; if it cannot be created, opening the stream in
                                // saveImage throws and the failure toast is shown.
                                File path = new File(Environment.getExternalStorageDirectory(), "pelnotro" + File.separator + "YanKe");

                                if (!path.exists()) {
                                    path.mkdirs();
                                }
                                // The file name is the current time in epoch milliseconds followed
                                // by .jpg.
                                String fileName = System.currentTimeMillis() + ".jpg";

                                final File img = new File(path, fileName);

                                saveImage(imageView, img);
                            }
                        })
                .show();
    }

    /**
     * Adapter over a path list that it keeps by reference, so removals here also change the
     * caller's list. currentImageView is the view of the page instantiated most recently, which
     * may be a neighbour of the visible page.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        MatrixImageView currentImageView;
        private List<String> paths;
        private Set<String> selectedPaths = new HashSet<>();
        private String[] pathArray;

        public ViewPagerAdapter(List<String> paths, boolean isOriginalImage) {
            this.paths = paths;
        }

        /**
         * Throws IndexOutOfBoundsException for a bad position. A null entry returns null and
         * deletes nothing. Otherwise the file is deleted and the first equal string is removed,
         * and POSITION_NONE then makes every page rebuild.
         */
        public String removePath(int position) {
            String path = paths.get(position);
            if (path != null) {
                FileUtil.deleteFile(path, getContext());
                paths.remove(path);
                notifyDataSetChanged();
                return path;
            }
            return null;
        }

        /**
         * Returns the entry at position, null if the entry is null; an out-of-range position
         * throws.
         */
        public String getPath(int position) {
            String path = paths.get(position);
            if (path != null) {
                return path;
            }
            return null;
        }

        /**
         * Reloads path num into currentImageView and does nothing until some page has been
         * instantiated; the progress handling matches instantiateItem.
         */
        public void initData(int num) {
            if (currentImageView == null)
                return;
            String path = paths.get(num);
            Logger.getInstance().debug(AlbumViewPager.class, "initData----->" + num);
            ImageLoader.getInstance().displayImage(path, currentImageView, EyeApplication.imageOptionsList,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // The dialog is shown only when not already visible, so overlapping
                            // loads of neighbouring pages share it, and the first load to end
                            // dismisses it.
                            if (progressDialog != null && !progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                      FailReason failReason) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                hideProgress();
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                hideProgress();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                hideProgress();
                            }
                        }
                    }, new ImageLoadingProgressListener() {
                        // Progress updates are ignored; only start and end move the dialog.
                        @Override
                        public void onProgressUpdate(String imageUri, View view,
                                      int current, int total) {
                        }
                    });

        }

        /**
         * object is the root view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        /**
         * Inflates the page, adds it to the container, wires this pager as listener, tags the root
         * with its path and starts an asynchronous load. The root view is returned as the page
         * key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View inflate = View.inflate(getContext(), R.layout.es_item_album_pager,
                    null);
            container.addView(inflate);

            currentImageView = (MatrixImageView) inflate
                    .findViewById(R.id.image);
            currentImageView.setOnMovingListener(AlbumViewPagerForJs.this);
            // The view is passed along so the long-press callback knows which image to save.
            currentImageView.setOnLongPressListener(AlbumViewPagerForJs.this, currentImageView);

            final String path = paths.get(position);
            inflate.setTag(path);

            // The current item and position differ whenever ViewPager is building a neighbouring
            // page ahead of time.
            int current = getCurrentItem();
            Logger.getInstance().debug(AlbumViewPager.class, "current----->" + current);
            Logger.getInstance().debug(AlbumViewPager.class, "position----->" + position);

            ImageLoader.getInstance().displayImage(path, currentImageView, EyeApplication.imageOptionsList,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            if (progressDialog != null && !progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                      FailReason failReason) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                hideProgress();
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                hideProgress();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                hideProgress();
                            }
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view,
                                      int current, int total) {
                        }
                    });
            return inflate;

        }


        public Set<String> getSelectedPaths() {
            return selectedPaths;
        }

        public List<String> getPaths() {
            return paths;
        }

        /**
         * Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate them
         * all, so pages after a removed path shift to their new paths.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;

        }

        /**
         * Pages are keyed by their own root view, so identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    static final class ImageHolder {
        private MatrixImageView imageView;
    }


    /**
     * 保存图片
     *
     * @param img
     */
    public void saveImage(ImageView imageView, File img) {

        // Returns without writing anything when the view has no drawable yet, for example before
        // its load completes.
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(img);
            // A drawable that is not a BitmapDrawable throws ClassCastException here, which the
            // catch turns into the failure toast.
            BitmapDrawable bd = (BitmapDrawable) drawable;
            // JPEG at quality 100, the highest setting for compress.
            bd.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100,
                    outputStream);
            outputStream.flush();
        } catch (Exception e) {
            Logger.getInstance().error(AlbumViewPagerForJs.class, e.getMessage());
            Toast toastCenter = Toast.makeText(context, "图片保存失败",
                    Toast.LENGTH_SHORT);
            // Centred toast shifted down by 100 dp, converted to pixels for the current screen
            // density.
            toastCenter.setGravity(Gravity.CENTER, 0, DensityUtil.dipToPx(context, 100.0F));
            toastCenter.show();
            return;
        } finally {
            // Closing happens on both paths; a close error is only logged, and the success steps
            // below still run.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.getInstance().error(AlbumViewPagerForJs.class, e.getMessage());
                }
            }
        }

        // Reached only when writing succeeded; the scan broadcast lets gallery apps index the new
        // file.
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                + img.getAbsolutePath())));

        Toast toastCenter = Toast.makeText(context, "保存图片成功",
                Toast.LENGTH_SHORT);
        toastCenter.setGravity(Gravity.CENTER, 0, DensityUtil.dipToPx(context, 100.0F));
        toastCenter.show();

    }

}
