/*
 * Shows one eye's image paths from the launch extras as pages of a 3-column grid, nine thumbnails
 * per page. The user can switch into a selection mode, pick images and confirm. Confirming either
 * returns the path lists to the camera screen or opens the next examination screen. videoImages
 * holds one VideoImage per path, with a string select status of "true" or "false". buildPages
 * slices it into GridView pages, each backed by a GridImageAdapter, and selection taps write back
 * to those shared objects before refreshing the confirm button. One extras Bundle is reused and
 * refilled for every outgoing intent.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.VideoImage;
import com.pelnotro.eyeScope.controller.activity.AnteriorSegmentsActivity;
import com.pelnotro.eyeScope.controller.activity.FundiActivity;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.indicatorview.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class AlbumVideoImageAty extends BaseActivity implements View.OnClickListener {
    private TextView commitText, countText;
    private Bundle extras;
    /**
     * Full list of images in launch order; each page adapter holds references to a slice of these
     * same objects.
     */
    private ArrayList<VideoImage> videoImages;
    /**
     * When false, tapping a thumbnail opens the preview; when true, it toggles selection.
     */
    private boolean selectMode = false;
    private Customer customer;
    /**
     * 1 routes confirmation to AnteriorSegmentsActivity, 2 to FundiActivity; any other value makes
     * confirmation open nothing.
     */
    private int eyeScopeType = 1;
    /**
     * True means the left eye is being handled; it picks the header label and which of the two
     * path lists a confirmation overwrites.
     */
    private boolean leftOrRight = true;
    private ArrayList<String> selectPaths, selectPathsLeft = new ArrayList<String>(), selectPathsRight = new ArrayList<String>();
    private Button confirmButton;
    /**
     * Shown as the denominator in the confirm label; setupViews lowers it to the image count when
     * fewer than nine images exist.
     */
    private int maxSelect = 9;
    private GridImageAdapter gridImageAdapter;
    private GridPagerAdapter gridPagerAdapter;

    private ViewPager viewPager;
    private IndicatorView indicatorView;
    private RelativeLayout contentLayout, noDataLayout;
    private TextView backView;
    private ImageView backImageView;

    private List<GridView> gridViews;
    /**
     * Last page reported by PageChangeListener, used to restore the pager position after
     * buildPages replaces the adapter.
     */
    private int currentPage;

    /**
     * Passes the whole list, both eye selections, the current eye and the tapped path to the
     * preview screen, using request code 0.
     */
    private void openItemVideoPreview(String path) {
        Intent intent = new Intent(AlbumVideoImageAty.this, AlbumItemVideoImageAty.class);
        extras.putParcelableArrayList("videoImageList", videoImages);
        extras.putStringArrayList("selectPathsLeft", selectPathsLeft);
        extras.putStringArrayList("selectPathsRight", selectPathsRight);
        extras.putBoolean("leftOrRight", leftOrRight);
        extras.putString("path", path);
        intent.putExtras(extras);
        AlbumVideoImageAty.this.startActivityForResult(intent, 0);
    }

    /**
     * Collects the paths whose status is exactly "true", in list order; null statuses count as
     * unselected.
     */
    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> selectedPaths = new ArrayList<String>();
        for (int i = 0; i < videoImages.size(); i++) {
            if (videoImages.get(i).getSelectStatus() != null && videoImages.get(i).getSelectStatus().equals("true")) {
                selectedPaths.add(videoImages.get(i).getImagePath());
            }
        }
        return selectedPaths;
    }

    /**
     * Recounts the selection from videoImages on every call, so the label always reflects the
     * shared list. For example, 3 selected out of a cap of 9 reads "确定 (3/9)".
     */
    private void updateConfirmButton() {
        int selectedCount = countSelected(videoImages);
        this.confirmButton.setText("确定 (" + selectedCount + "/" + maxSelect + ")");
        if (selectedCount > 0) {
            this.confirmButton.setBackgroundResource(R.drawable.activity_login_btn_selector);
            confirmButton.setEnabled(true);
        } else {
            // disableButton only swaps the background and leaves the enabled state as it was, so
            // the click handler still guards against an empty selection.
            disableButton(this.confirmButton);
        }
    }

    /**
     * Both branches send the two eye lists plus the value 1001, which is also used as the request
     * code.
     */
    private void openNextStep() {
        if (eyeScopeType == 1) {
            Intent intent = new Intent(AlbumVideoImageAty.this, AnteriorSegmentsActivity.class);
            extras.putStringArrayList("selectPathsLeft", selectPathsLeft);
            extras.putStringArrayList("selectPathsRight", selectPathsRight);
            extras.putInt("int", 1001);
            intent.putExtras(extras);
            AlbumVideoImageAty.this.startActivityForResult(intent, 1001);
        } else if (eyeScopeType == 2) {
            Intent intent = new Intent(AlbumVideoImageAty.this, FundiActivity.class);
            extras.putStringArrayList("selectPathsLeft", selectPathsLeft);
            extras.putStringArrayList("selectPathsRight", selectPathsRight);
            extras.putInt("int", 1001);
            intent.putExtras(extras);
            AlbumVideoImageAty.this.startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void initListeners() {
        // setupViews and initViews use these views, so this lookup must run before them.
        viewPager = findViewById(R.id.es_video_image_vpr);
        confirmButton = findViewById(R.id.es_video_image_confirm_btn);
        backView = findViewById(R.id.header_bar_photo_back);
        backImageView = findViewById(R.id.header_bar_photo_back_iv);
        countText = findViewById(R.id.header_bar_photo_count);
        commitText = findViewById(R.id.header_bar_photo_commit_bt);
        commitText.setText("选择");
        indicatorView = findViewById(R.id.es_video_image_indicator);
        contentLayout = findViewById(R.id.es_video_image_rlt);
        noDataLayout = findViewById(R.id.es_video_image_not_data_rlt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode only; requestCode is ignored, so the preview and next-step
        // screens share these cases.
        switch (resultCode) {
            case 0:
                break;
            case 1:
                // Result 1 forwards the returned extras unchanged to this screen's caller as
                // result 0 and closes. Nothing happens if the returned bundle is null.
                Bundle receiveBundle = data.getExtras();
                if (receiveBundle != null) {
                    Intent intent = new Intent(AlbumVideoImageAty.this, CameraActivity.class);
                    intent.putExtras(receiveBundle);
                    setResult(0, intent);
                    finish();
                }
                break;
            case 10001:
                // Result 10001 is handed to finishWithStatus from BaseActivity.
                finishWithStatus(10001);
                break;
        }
    }

    /**
     * Returns to the caller with result code 0, a deleteFile flag of false, both eye lists and the
     * given eye flag. If the screen was opened without extras, the intent carries none.
     */
    private void finishWithResult(boolean leftOrRight) {
        Intent intent = new Intent(AlbumVideoImageAty.this, CameraActivity.class);
        if (extras != null) {
            extras.putBoolean("deleteFile", false);
            extras.putStringArrayList("selectPathsLeft", selectPathsLeft);
            extras.putStringArrayList("selectPathsRight", selectPathsRight);
            extras.putBoolean("leftOrRight", leftOrRight);
            intent.putExtras(extras);
        }
        this.setResult(0, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.es_album_video_image;
    }

    @Override
    protected void setupViews() {
        // The confirm button starts with the inactive background until updateConfirmButton below
        // decides otherwise.
        disableButton(confirmButton);
        videoImages = new ArrayList<VideoImage>();
        selectPaths = new ArrayList<String>();
        extras = getIntent().getExtras();
        if (extras != null) {
            // All state comes from the launch extras. Without them the list stays empty and the
            // no-data layout is shown.
            eyeScopeType = extras.getInt("eyeScopeType");
            customer = extras.getParcelable("customer");
            selectPaths = extras.getStringArrayList("selectPaths");
            selectPathsLeft = extras.getStringArrayList("selectPathsLeft");
            selectPathsRight = extras.getStringArrayList("selectPathsRight");
            // Every incoming path starts unselected, so countSelected and getView can rely on a
            // non-null status.
            for (String s : selectPaths) {
                VideoImage videoImage = new VideoImage();
                videoImage.setImagePath(s);
                videoImage.setSelectStatus("false");
                videoImages.add(videoImage);
            }
            // Stores the eye flag and labels the header "左眼" (left eye) when true, "右眼" (right
            // eye) otherwise.
            if ((this.leftOrRight = extras.getBoolean("leftOrRight"))) {
                countText.setText("左眼");
            } else {
                countText.setText("右眼");
            }
        }
        // Caps the displayed maximum at nine. For example, 14 images give 9 and 4 images give 4.
        maxSelect = videoImages.size();
        if (maxSelect > 9) {
            maxSelect = 9;
        }
        updateConfirmButton();

        // Pages are built only when there is something to show, so an empty list never reaches the
        // pager.
        if (videoImages.size() > 0) {
            buildPages();
            noDataLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.album_item_header_bar).init();

    }

    @Override
    protected void initViews() {
        backView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        commitText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        // Returns the current selections to the caller before the default back handling runs.
        finishWithResult(leftOrRight);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_bar_photo_back) {
            finishWithResult(leftOrRight);
        } else if (v.getId() == R.id.header_bar_photo_back_iv) {
            finishWithResult(leftOrRight);
        } else if (v.getId() == R.id.header_bar_photo_commit_bt) {
            // The header button's text doubles as the mode state: "选择" (select) enters selection
            // mode and "取消" (cancel) leaves it.
            if (commitText.getText().toString().trim().equals("选择")) {
                commitText.setText("取消");
                selectMode = true;
                // Pages are rebuilt so every thumbnail redraws with the selection marker. The
                // pager is then moved back to the page the user was on.
                buildPages();
                viewPager.setCurrentItem(currentPage);
            } else {
                commitText.setText("选择");
                selectMode = false;
                // Leaving selection mode clears every selection before redrawing, and the confirm
                // count drops to zero.
                for (VideoImage videoImage : videoImages) {
                    videoImage.setSelectStatus("false");
                }
                buildPages();
                viewPager.setCurrentItem(currentPage);
                updateConfirmButton();
            }
        } else if (v.getId() == R.id.es_video_image_confirm_btn) {
            // Guards against a confirm with nothing selected, since the disabled look does not
            // block clicks.
            if (countSelected(videoImages) == 0) {
                return;
            }
            String leftOrRightString = null;
            // The selection replaces the list for the current eye. The dialog's second button
            // offers to capture the other eye: left (true) offers "右眼拍摄" (right-eye capture).
            if (leftOrRight) {
                leftOrRightString = "右眼拍摄";
                selectPathsLeft = getSelectedPaths();
            } else {
                leftOrRightString = "左眼拍摄";
                selectPathsRight = getSelectedPaths();
            }
            // If either eye still has no images, the user chooses between finishing now ("完成") and
            // going back to capture the other eye. The second option returns to the caller with
            // the eye flag inverted. When both lists have images, the next screen opens directly.
            if (selectPathsLeft.isEmpty() || selectPathsRight.isEmpty()) {
                new AlertDialogBuilder(this).builder()
                        .setCancelable(true).setCanceledOnTouchOutside(false).setTitle("选择您的下一步操作")
                        .setPositiveButton("完成", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openNextStep();
                            }
                        }).setNegativeButton(leftOrRightString, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(!leftOrRight);
                    }

                }).show();
            } else {
                openNextStep();
            }
        }
    }

    public void buildPages() {
        // one GridView page per PAGE_SIZE images
        int pageSize = GridImageAdapter.PAGE_SIZE;
        // Rounds up so a partial page still gets its own grid. For example, 10 images give
        // ceil(10/9.0) = 2 pages and 9 images give 1.
        int pageNum = (int) Math.ceil(videoImages.size() / (float) pageSize);
        // Builds fresh GridViews and adapters on each call and replaces the pager's adapter.
        // gridImageAdapter is left pointing at the last page's adapter.
        gridViews = new ArrayList<GridView>();
        for (int i = 0; i < pageNum; i++) {
            GridView gridView = new GridView(this);
            gridImageAdapter = new GridImageAdapter(this, videoImages, i);
            gridView.setAdapter(gridImageAdapter);
            gridView.setGravity(Gravity.CENTER);
            gridView.setClickable(true);
            gridView.setFocusable(true);
            gridView.setNumColumns(3);
            gridView.setVerticalSpacing(20);
            gridView.setHorizontalSpacing(20);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridViews.add(gridView);
        }
        gridPagerAdapter = new GridPagerAdapter(this, gridViews);
        viewPager.setAdapter(gridPagerAdapter);
        indicatorView.setViewPager(viewPager);
        // A new listener is attached on every rebuild so currentPage keeps tracking swipes on the
        // new adapter.
        indicatorView.setOnPageChangeListener(new PageChangeListener());
    }

    private int countSelected(ArrayList<VideoImage> images) {
        int count = 0;
        for (VideoImage image : images) {
            // Calls equals on the status directly, so every item must have a non-null status;
            // setupViews sets "false" for each.
            if (image.getSelectStatus().equals("true"))
                count++;
        }
        return count;
    }

    private void disableButton(Button button) {
        button.setBackgroundResource(R.drawable.activity_login_bt_false);
    }

    /**
     * Adapter for one pager page. It shows at most PAGE_SIZE items taken from the shared list by
     * page index.
     */
    class GridImageAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<VideoImage> curVideoImages = null;
        private int pageIndex;
        public static final int PAGE_SIZE = 9;

        public GridImageAdapter(Context context, ArrayList<VideoImage> videoImages, int pageIndex) {
            this.context = context;
            this.curVideoImages = new ArrayList<VideoImage>();
            this.pageIndex = pageIndex;
            // Takes the half-open range [start, end), clipped to the list size. For example, page
            // 1 of 14 images covers indices 9 to 13.
            int start = pageIndex * PAGE_SIZE;
            int end = start + PAGE_SIZE;
            for (int i = start; i < videoImages.size() && i < end; i++) {
                this.curVideoImages.add(videoImages.get(i));
            }
        }

        @Override
        public int getCount() {
            return this.curVideoImages.size();
        }

        @Override
        public Object getItem(int position) {
            return this.curVideoImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                // Inflates the item layout only for new cells; recycled views reuse the holder
                // stored in their tag.
                holder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.es_album_video_image_gridview_item, null);
                holder.imageView = view.findViewById(R.id.es_album_video_image_gridview_item_image_ivw);
                holder.selectedView = view.findViewById(R.id.es_album_video_image_gridview_item_selected_ivw);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String path = curVideoImages.get(position).getImagePath();
            ImageLoader.getInstance().displayImage("file://" + path, holder.imageView,
                    EyeApplication.imageOptions);
            // Selected items show the selected marker. Unselected items show an empty marker in
            // selection mode and hide the marker otherwise.
            if (curVideoImages.get(position).getSelectStatus().equals("true")) {
                holder.selectedView.setImageResource(R.drawable.albumitem_selected);
            } else {
                if (selectMode) {
                    holder.selectedView.setImageResource(R.drawable.albumitem_select_no);
                } else {
                    holder.selectedView.setVisibility(View.INVISIBLE);
                }
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selectMode) {
                        openItemVideoPreview(curVideoImages.get(position).getImagePath());
                    } else {
                        // The limit of nine is counted across the whole list, not just this page.
                        // Deselecting is still allowed at the limit, because the check applies
                        // only to items whose status is "false".
                        int count = getSelectedPaths().size();
                        if (count >= 9 && curVideoImages.get(position).getSelectStatus().equals("false")) {
                            new AlertDialogBuilder(AlbumVideoImageAty.this).builder()
                                    .setTitle("单侧眼睛最多选择九张图片").setCancelable(true).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                        } else {
                            if (curVideoImages.get(position).getSelectStatus().equals("true")) {
                                curVideoImages.get(position).setSelectStatus("false");
                                // Maps the page slot back to the full list. For example, page 1,
                                // position 2 becomes index 9 + 2 = 11.
                                videoImages.get(pageIndex * PAGE_SIZE + position).setSelectStatus("false");
                            } else {
                                curVideoImages.get(position).setSelectStatus("true");
                                videoImages.get(pageIndex * PAGE_SIZE + position).setSelectStatus("true");
                            }
                            // Redraws this page's markers, then recounts for the confirm label.
                            notifyDataSetChanged();
                            updateConfirmButton();
                        }
                    }
                }
            });
            return view;
        }

        private class ViewHolder {
            ImageView imageView, selectedView;
        }

        /**
         * One holder field per adapter, reassigned on each getView call; listeners capture the
         * final position, not this field.
         */
        private ViewHolder holder;
    }

    /**
     * Serves the prebuilt GridViews as pager pages, using each view itself as its page key.
     */
    class GridPagerAdapter extends PagerAdapter {
        private List<GridView> gridViews;

        public GridPagerAdapter(Context context, List<GridView> gridViews) {
            this.gridViews = gridViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.gridViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(this.gridViews.get(position));
            return this.gridViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Records the shown page so a later rebuild can return to it.
            currentPage = position;
        }
    }
}
