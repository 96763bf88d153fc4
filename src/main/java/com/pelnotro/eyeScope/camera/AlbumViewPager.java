/*
 * Pages through image paths with zoomable MatrixImageView pages and coordinates touch handling
 * with them. Each page registers this pager as its OnMovingListener, so startDrag and stopDrag
 * flip a flag that makes onInterceptTouchEvent leave zoomed-image drags to the page instead of
 * turning them into swipes. getSelectPath and deleteCurrentPath both read the ImagePagerAdapter's
 * list at getCurrentItem. Deletion works on a copy and hands the shortened list to the
 * OnReloadAlbumListener, which is left to show it.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over local image files. Deleting the current image removes the file and
 * tells the OnReloadAlbumListener the remaining paths.
 */
public class AlbumViewPager extends ViewPager implements MatrixImageView.OnMovingListener {

    public interface OnReloadAlbumListener {
        void onReloadAlbum(List<String> paths, String deletePath, String title, int position, int imageCount);
    }

    private OnReloadAlbumListener reloadListener;
    // while true the pager leaves the touches to the dragged image
    private boolean locked = false;

    public AlbumViewPager(Context context) {
        super(context);
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnReloadAlbumListener(OnReloadAlbumListener listener) {
        this.reloadListener = listener;
    }

    /**
     * Path of the image shown, or null without images.
     */
    public String getSelectPath() {
        if (!(getAdapter() instanceof ImagePagerAdapter)) {
            return null;
        }
        List<String> paths = ((ImagePagerAdapter) getAdapter()).paths;
        int current = getCurrentItem();
        // An empty adapter has current item 0 and size 0, so this check returns null instead of
        // throwing.
        return current < paths.size() ? paths.get(current) : null;
    }

    /**
     * Deletes the shown image's file and reloads the album without it.
     */
    public void deleteCurrentPath() {
        if (!(getAdapter() instanceof ImagePagerAdapter)) {
            return;
        }
        // Copying leaves the adapter's own list untouched, so the reduced list reaches the pager
        // only through the listener.
        List<String> paths = new ArrayList<>(((ImagePagerAdapter) getAdapter()).paths);
        int current = getCurrentItem();
        if (current >= paths.size()) {
            return;
        }
        String deletePath = paths.remove(current);
        // The file is removed whether or not a listener is set.
        FileUtil.deleteFile(deletePath);
        // Keeps the same index unless the last image was deleted. Example: with five paths and
        // current 4, four remain after removal, so position = min(4, 3) = 3 and the title reads
        // 4/4. Deleting the only image gives position 0 and title 0/0.
        int position = Math.min(current, Math.max(paths.size() - 1, 0));
        if (reloadListener != null) {
            String title = paths.isEmpty() ? "0/0" : (position + 1) + "/" + paths.size();
            reloadListener.onReloadAlbum(paths, deletePath, title, position, paths.size());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets the dragged MatrixImageView keep getting the move events instead of
        // the pager starting a page swipe.
        if (locked) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void startDrag() {
        locked = true;
    }

    @Override
    public void stopDrag() {
        locked = false;
    }

    /**
     * One zoomable page per image path.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private final Context context;
        private final List<String> paths;

        public ImagePagerAdapter(Context context, List<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = View.inflate(context, R.layout.es_item_album_pager, null);
            MatrixImageView imageView = (MatrixImageView) page.findViewById(R.id.image);
            // Ties this page's drag state to the pager's lock flag.
            imageView.setOnMovingListener(AlbumViewPager.this);
            String path = paths.get(position);
            page.setTag(path);
            ImageLoader.getInstance().displayImage(toUri(path), imageView, EyeApplication.imageOptions);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so after notifyDataSetChanged all pages are destroyed
            // and rebuilt from paths.
            return POSITION_NONE;
        }

        private String toUri(String path) {
            return path.startsWith("/") ? "file://" + path : path;
        }
    }
}
