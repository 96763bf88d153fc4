/*
 * Lists the .jpg files of one folder into imagePaths, shows them in an AlbumViewPager, and keeps
 * two selection lists, one per eye, that start from the incoming extras. The methods depend on one
 * another in order: initViews attaches listeners to views that initListeners looks up, and
 * setupViews uses the extras and paths that initData loads. A deletion is done by the pager, which
 * reports back through onReloadAlbum, and every exit path writes the same extras bundle back as
 * the result.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Album of the anterior-segment photos taken by CameraActivity: pages through the photos of the
 * folder given as "root", opening at "path"; the check box selects a photo for the eye's list
 * ("selectPathsLeft"/"selectPathsRight", at most nine per eye), the header button deletes the
 * photo shown. Going back returns result 0 with the camera settings it was given, both eye
 * lists and whether files were deleted.
 */
public class AlbumItemAty extends BaseActivity implements AlbumViewPager.OnReloadAlbumListener {

    /**
     * The cap is per eye and is also shown as the denominator of the counts, such as "3/9".
     */
    private static final int MAX_SELECT = 9;

    private AlbumViewPager viewPager;
    private TextView backView;
    private ImageView backImageView;
    private TextView countText;
    private TextView deleteText;
    private CheckBox selectedCheckBox;
    private TextView selectedText;
    private TextView leftEyeText;
    private TextView rightEyeText;
    private TextView leftCountText;
    private TextView rightCountText;

    /**
     * The incoming bundle is reused as the result, so any key the caller passed goes back
     * unchanged alongside the keys returnToCamera writes.
     */
    private Bundle extras;
    private ArrayList<String> selectPathsLeft;
    private ArrayList<String> selectPathsRight;
    /**
     * Index i here is page i in the pager. The list is replaced by the pager's remaining paths
     * after each deletion.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Once set by a deletion it stays true for the rest of this screen.
     */
    private boolean deleteFile = false;

    @Override
    protected int getLayoutId() {
        return R.layout.es_albumitem;
    }

    @Override
    protected void initListeners() {
        // This method looks up the views, and initViews then attaches listeners to them, so the
        // two must run in this order.
        viewPager = (AlbumViewPager) findViewById(R.id.albumviewpager);
        backView = (TextView) findViewById(R.id.header_bar_photo_back);
        backImageView = (ImageView) findViewById(R.id.header_bar_photo_back_iv);
        countText = (TextView) findViewById(R.id.header_bar_photo_count);
        deleteText = (TextView) findViewById(R.id.header_bar_photo_commit_bt);
        selectedCheckBox = (CheckBox) findViewById(R.id.albumitem_selected_cb);
        selectedText = (TextView) findViewById(R.id.selected_tv);
        leftEyeText = (TextView) findViewById(R.id.eye_left_tv);
        rightEyeText = (TextView) findViewById(R.id.eye_right_tv);
        leftCountText = (TextView) findViewById(R.id.eye_left_select_count_tv);
        rightCountText = (TextView) findViewById(R.id.eye_right_select_count_tv);
    }

    @Override
    protected void initViews() {
        // All four views use this activity as their click listener, and widgetClick tells them
        // apart by id.
        backView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        selectedCheckBox.setOnClickListener(this);
        viewPager.setOnReloadAlbumListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the counter and check box in step when the user swipes to another photo.
                updateHeader(position);
            }
        });
    }

    @Override
    protected void initData() {
        extras = getIntent().getExtras();
        // A missing bundle becomes an empty one, so the later gets and returnToCamera's puts never
        // meet null.
        if (extras == null) {
            extras = new Bundle();
        }
        selectPathsLeft = extras.getStringArrayList("selectPathsLeft");
        // Missing lists start empty, so selection and counting work without checks.
        if (selectPathsLeft == null) {
            selectPathsLeft = new ArrayList<>();
        }
        selectPathsRight = extras.getStringArrayList("selectPathsRight");
        if (selectPathsRight == null) {
            selectPathsRight = new ArrayList<>();
        }
        // Only files ending in ".jpg" are listed. A null result leaves the album empty, and
        // setupViews then shows "0/0".
        List<File> files = FileUtil.listFiles(FileUtil.getDir(this, 1, extras.getString("root")), ".jpg");
        if (files != null) {
            // The order produced by sortFiles becomes the page order and sets which photo counts
            // as last.
            FileUtil.sortFiles(files, true);
            for (File file : files) {
                imagePaths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    protected void setupViews() {
        deleteText.setText("删除");
        selectedText.setText("选择");
        int position = 0;
        String path = extras.getString("path");
        // The page is chosen here. A known path opens at its index. An unknown or missing path
        // opens at the last photo, so 5 photos give position 4 and a header of "5/5". An empty
        // album stays at 0.
        if (path != null && imagePaths.contains(path)) {
            position = imagePaths.indexOf(path);
        } else if (!imagePaths.isEmpty()) {
            position = imagePaths.size() - 1;
        }
        viewPager.setAdapter(viewPager.new ImagePagerAdapter(this, imagePaths));
        viewPager.setCurrentItem(position);
        // This is called directly because setting item 0 on a new adapter fires no page-change
        // event.
        updateHeader(position);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.album_item_header_bar).init();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // Both back controls share one exit, so the result is always filled in.
            case R.id.header_bar_photo_back:
            case R.id.header_bar_photo_back_iv:
                returnToCamera();
                break;
            case R.id.header_bar_photo_commit_bt:
                confirmDelete();
                break;
            case R.id.albumitem_selected_cb:
                toggleSelection();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same exit, so the caller always gets the lists
        // and flags.
        returnToCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Status 10001 from a screen started here is passed on by closing this screen with the
        // same status.
        if (resultCode == 10001) {
            finishWithStatus(10001);
        }
    }

    @Override
    public void onReloadAlbum(List<String> paths, String deletePath, String title, int position, int imageCount) {
        // The pager calls this after it deletes a file, passing the remaining paths and the
        // position to show.
        deleteFile = true;
        // Removing the deleted path from both lists keeps them from returning a file that no
        // longer exists.
        selectPathsLeft.remove(deletePath);
        selectPathsRight.remove(deletePath);
        imagePaths = paths;
        // The last photo is gone, so the screen closes at once and does not show an empty pager.
        if (paths.isEmpty()) {
            returnToCamera();
            return;
        }
        // A new adapter is built because the path list was replaced as a whole.
        viewPager.setAdapter(viewPager.new ImagePagerAdapter(this, paths));
        viewPager.setCurrentItem(position);
        updateHeader(position);
    }

    private void confirmDelete() {
        // With no photos there is nothing to delete, so no dialog appears.
        if (imagePaths.isEmpty()) {
            return;
        }
        new AlertDialogBuilder(this)
                .builder()
                .setMsg("确定删除这张图片吗？")
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The deletion itself is left to the pager, whose result comes back
                        // through onReloadAlbum.
                        viewPager.deleteCurrentPath();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void toggleSelection() {
        // A CheckBox has already flipped its state when its click listener runs, so isChecked
        // below is the state the user just asked for.
        String path = viewPager.getSelectPath();
        if (path == null) {
            selectedCheckBox.setChecked(false);
            return;
        }
        // The photo's eye is taken from its path, so a left photo can only enter the left list.
        List<String> eyePaths = isLeftPath(path) ? selectPathsLeft : selectPathsRight;
        if (selectedCheckBox.isChecked()) {
            // At the cap the tick is undone. With 9 left photos selected, checking a tenth left
            // photo unchecks the box and shows the dialog.
            if (eyePaths.size() >= MAX_SELECT) {
                selectedCheckBox.setChecked(false);
                new AlertDialogBuilder(this)
                        .builder()
                        .setMsg("单侧眼睛最多选择九张图片")
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                return;
            }
            // The check prevents duplicates if the same photo is ticked again.
            if (!eyePaths.contains(path)) {
                eyePaths.add(path);
            }
        } else {
            // Unticking removes the path only from this photo's eye list.
            eyePaths.remove(path);
        }
        updateCounts();
    }

    private void updateHeader(int position) {
        // The page is shown as 1-based over the total, so position 2 of 7 photos reads "3/7".
        countText.setText(imagePaths.isEmpty() ? "0/0" : (position + 1) + "/" + imagePaths.size());
        // A position past the end of the list, for example after a deletion, yields null instead
        // of an exception.
        String path = position < imagePaths.size() ? imagePaths.get(position) : null;
        // The box is ticked when the photo is in either eye's list.
        selectedCheckBox.setChecked(path != null && (selectPathsLeft.contains(path) || selectPathsRight.contains(path)));
        updateCounts();
    }

    /**
     * This updates only the displayed counts, since the lists have already been changed by the
     * caller.
     */
    private void updateCounts() {
        leftEyeText.setText("左眼");
        rightEyeText.setText("右眼");
        leftCountText.setText(selectPathsLeft.size() + "/" + MAX_SELECT);
        rightCountText.setText(selectPathsRight.size() + "/" + MAX_SELECT);
    }

    /**
     * The eye of a photo is told by the word "left" in its path, as CameraActivity does.
     */
    private boolean isLeftPath(String path) {
        // The match is a case-sensitive substring test on the full path, so a folder name
        // containing "left" also marks the photo as left.
        return path.contains("left");
    }

    private void returnToCamera() {
        // These puts overwrite any values the caller sent under the same keys. Both video flags
        // are always false here.
        extras.putBoolean("deleteFile", deleteFile);
        extras.putStringArrayList("selectPathsLeft", selectPathsLeft);
        extras.putStringArrayList("selectPathsRight", selectPathsRight);
        extras.putBoolean("deleteLeftVideoFlag", false);
        extras.putBoolean("deleteRightVideoFlag", false);
        // This flag is true only when the folder key is exactly "left", and a missing root gives
        // false.
        extras.putBoolean("leftOrRight", "left".equals(extras.getString("root")));
        Intent intent = new Intent();
        intent.putExtras(extras);
        // Code 0 equals Activity.RESULT_CANCELED, so the caller must read the extras without
        // waiting for RESULT_OK.
        setResult(0, intent);
        finish();
    }
}
