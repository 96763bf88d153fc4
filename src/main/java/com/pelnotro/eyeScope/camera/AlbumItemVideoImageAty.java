/*
 * Shows one side's captured images full-screen in an AlbumViewPager, lets the user tick images for
 * that side, and passes the picks on. initData reads the VideoImage list, both sides' path lists,
 * the side flag and the scope type from the launching intent. setupViews needs those values, and
 * the views bound in initListeners, before loadImages builds the pager. Each tick writes "true" or
 * "false" into the matching VideoImage, and the counter and commit button are recomputed from that
 * list. Back returns result 0 to the album with the current lists; commit either opens the next
 * screen for the scope type or returns result 1 asking for the other side.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.VideoImage;
import com.pelnotro.eyeScope.controller.activity.AnteriorSegmentsActivity;
import com.pelnotro.eyeScope.controller.activity.FundiActivity;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AlbumItemVideoImageAty extends BaseActivity implements View.OnClickListener ,AlbumViewPager.OnReloadAlbumListener {


	/**
	 * SharedPreferences file that getSavedSelectPaths reads and saveSelectPaths writes.
	 */
	private final static String PREFS_NAME = "saveSelectPaths";
	private AlbumViewPager viewPager;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * The launching intent's bundle, kept and changed in place so every screen or result opened
	 * from here carries the same extras plus the updated lists.
	 */
	private Bundle extras;

	private TextView rightCountText;
	private TextView leftCountText;
	private TextView rightEyeText;
	private TextView leftEyeText;
	private TextView selectedText;
	private TextView commitButton;
	private ImageView backImageView;
	private CheckBox selectedCheckBox;
	private TextView countText;
	private TextView backView;
	/**
	 * initData replaces both lists with the intent's lists when extras exist, so they are null if
	 * the caller left those keys out.
	 */
	private ArrayList<String> selectPathsLeft = new ArrayList<>();
	private ArrayList<String> selectPathsRight = new ArrayList<>();
	/**
	 * When true, commit stores the ticked paths in selectPathsLeft; otherwise it stores them in
	 * selectPathsRight.
	 */
	private boolean leftOrRight = true;
	private int maxSelect = 9;
	/**
	 * Denominator of the selected counter: the number of images, capped at 9.
	 */
	private int totalCount = 9;
	private int eyeScopeType;
	/**
	 * Built from videoImages in the same order, so an index in imageFiles is the index of the
	 * matching VideoImage.
	 */
	private List<File> imageFiles;
	private List<String> imagePaths;
	
	private ArrayList<VideoImage> videoImages;

	@Override
	protected int getLayoutId() {
		return R.layout.es_albumitem;
	}

	@Override
	protected void initViews() {
		commitButton.setOnClickListener(this);
		selectedCheckBox.setOnClickListener(this);
		backView.setOnClickListener(this);
		countText.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		viewPager.setOnReloadAlbumListener(this);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}


	/**
	 * Opens the pager on the image named by the intent's "path" extra, or on the first image when
	 * there is none.
	 */
	@Override
	protected void setupViews() {
		leftEyeText.setText("\u5df2\u9009");
		rightEyeText.setVisibility(View.GONE);
		rightCountText.setVisibility(View.GONE);

		String path = null;
		if (getIntent().getExtras() != null) {
			path = getIntent().getExtras().getString("path");
		}
		if (path != null) {
			File file = new File(path);
			String fileName = file.getName();
			// Strips only the last extension, so "a.b.jpg" becomes "a.b"; a name whose first dot
			// is at index 0, such as ".jpg", is kept whole.
			if (fileName.indexOf(".") > 0) {
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
			}
			loadImages(fileName);
		} else {
			loadImages(null);
		}

	}

	/**
	 * A key missing from the extras gives null for the lists, and false and 0 for the flag and
	 * type; with type 0, openNextStep does nothing.
	 */
	@Override
	protected void initData() {
		extras = getIntent().getExtras();
		if(extras != null){
			videoImages = extras.getParcelableArrayList("videoImageList");
			selectPathsLeft = extras.getStringArrayList("selectPathsLeft");
			selectPathsRight = extras.getStringArrayList("selectPathsRight");
			leftOrRight = extras.getBoolean("leftOrRight");
			eyeScopeType = extras.getInt("eyeScopeType");
		}
	}

	@Override
	protected void initListeners() {
		viewPager = (AlbumViewPager) findViewById(R.id.albumviewpager);
		backView = (TextView) findViewById(R.id.header_bar_photo_back);
		backImageView = (ImageView) findViewById(R.id.header_bar_photo_back_iv);
		countText = (TextView) findViewById(R.id.header_bar_photo_count);
		selectedCheckBox = (CheckBox) findViewById(R.id.albumitem_selected_cb);
		commitButton = (TextView) findViewById(R.id.header_bar_photo_commit_bt);
		selectedText = (TextView) findViewById(R.id.selected_tv);
		leftEyeText = (TextView) findViewById(R.id.eye_left_tv);
		rightEyeText = (TextView) findViewById(R.id.eye_right_tv);
		leftCountText = (TextView) findViewById(R.id.eye_left_select_count_tv);
		rightCountText = (TextView) findViewById(R.id.eye_right_select_count_tv);
	}


	/**
	 * When the next screen returns result 10001, that status is passed on and this screen closes
	 * too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 10001){finishWithStatus(10001);}
	}

	/**
	 * Sets result 0 with the current lists before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		checkoutPaths();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_bar_photo_back_iv:
				checkoutPaths();
				break;
			case R.id.header_bar_photo_back:
				checkoutPaths();
				break;
			case R.id.header_bar_photo_commit_bt:
				handleCommit();
				break;
			case R.id.albumitem_selected_cb:
				// A CheckBox has already toggled when onClick runs, so isChecked is the new state.
				// With 9 picks made, ticking a tenth shows the limit dialog, whose button unticks
				// the box and leaves the VideoImage unchanged, while unticking still takes the
				// else branch.
				if(collectSelectedPaths().size() >= 9 && selectedCheckBox.isChecked()) {
					new AlertDialogBuilder(AlbumItemVideoImageAty.this)
							.builder()
							.setMsg("\u5355\u4fa7\u773c\u775b\u6700\u591a\u9009\u62e9\u4e5d\u5f20\u56fe\u7247")
							.setCancelable(true)
							.setCanceledOnTouchOutside(false)
							.setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									selectedCheckBox.setChecked(false);
								}
							}).show();
				} else {
					if (viewPager.getAdapter() != null) {
						String selectPath = viewPager.getSelectPath();
						// Matches the pager's current path against each file's absolute path, so
						// only the file at that exact path gets the new status.
						for (File file : imageFiles) {
							if (selectPath != null) {
								if (new File(selectPath).getAbsolutePath().equals(file.getAbsolutePath())) {
									// indexOf returns the first equal File, which is this one
									// unless the list holds the same path twice.
									int position = imageFiles.indexOf(file);
									if (selectedCheckBox.isChecked()) {
										videoImages.get(position).setSelectStatus("true");
									} else {
										videoImages.get(position).setSelectStatus("false");
									}
								}
							}
						}
						// The counter and button state are rebuilt from the whole list rather than
						// adjusted by one.
						int n = countSelected(videoImages);
						leftCountText.setText(n + "/" + totalCount);
						if (n > 0) {
							commitButton.setEnabled(true);
						} else {
							commitButton.setEnabled(false);
						}
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Saves the ticked paths into the current side's list, then asks the user what to do if either
	 * side still has no picks.
	 */
	private void handleCommit() {
		String string = "";
		if(leftOrRight){
			string = "\u53f3\u773c\u62cd\u6444";
			selectPathsLeft = collectSelectedPaths();
		}else{
			string = "\u5de6\u773c\u62cd\u6444";
			selectPathsRight = collectSelectedPaths();
		}

		// Example: left has 3 picks and right has none, so the dialog lets the user finish now or
		// switch to the other side; with both sides filled it moves straight on.
		if(selectPathsLeft.isEmpty() || selectPathsRight.isEmpty()){
			new AlertDialogBuilder(AlbumItemVideoImageAty.this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(false)
					.setMsg("\u9009\u62e9\u60a8\u7684\u4e0b\u4e00\u6b65\u64cd\u4f5c")
					.setPositiveButton("\u5b8c\u6210", new View.OnClickListener() {
						@Override
						public void onClick(View v) { openNextStep(); }
					})
					.setNegativeButton(string, new View.OnClickListener() {
						@Override
						public void onClick(View v) { finishWithSwitch(); }
					})
					.show();
		}else {
			openNextStep();
		}
	}

	/**
	 * Types 1 and 2 open different screens with the same extras and request code 1001; any other
	 * type does nothing.
	 */
	private void openNextStep() {
		switch (eyeScopeType) {
			case 1:
				Intent intent = new Intent(AlbumItemVideoImageAty.this, AnteriorSegmentsActivity.class);
				extras.putStringArrayList("selectPathsLeft", selectPathsLeft);
				extras.putStringArrayList("selectPathsRight", selectPathsRight);
				extras.putInt("int", 1001);
				intent.putExtras(extras);
				startActivityForResult(intent, 1001);
				break;
			case 2:
				Intent intent1 = new Intent(AlbumItemVideoImageAty.this, FundiActivity.class);
				extras.putStringArrayList("selectPathsLeft", selectPathsLeft);
				extras.putStringArrayList("selectPathsRight", selectPathsRight);
				extras.putInt("int", 1001);
				intent1.putExtras(extras);
				startActivityForResult(intent1, 1001);
				break;
		}
	}

	/**
	 * Returns result 1 with the side flag flipped, carrying both lists and the VideoImage list
	 * with its current ticks.
	 */
	private void finishWithSwitch() {
		Intent intent = new Intent(AlbumItemVideoImageAty.this, AlbumVideoImageAty.class);
		if (extras != null) {
			extras.putStringArrayList("selectPathsLeft", selectPathsLeft);
			extras.putStringArrayList("selectPathsRight", selectPathsRight);
			extras.putParcelableArrayList("videoImageList",videoImages);
			extras.putBoolean("leftOrRight", !leftOrRight);
			intent.putExtras(extras);
		}
		setResult(1, intent);
		finish();
	}

	/**
	 * Returns result 0 with the lists as they stand; ticks made here live in videoImages, since
	 * the path lists change only on commit.
	 */
	private void checkoutPaths() {
		Intent intent = new Intent(AlbumItemVideoImageAty.this, AlbumVideoImageAty.class);
		if (extras != null) {
			extras.putStringArrayList("selectPathsLeft", selectPathsLeft);
			extras.putStringArrayList("selectPathsRight", selectPathsRight);
			extras.putParcelableArrayList("videoImageList",videoImages);
			intent.putExtras(extras);
		}
		setResult(0, intent);
		finish();
	}

	/**
	 * Returns null when nothing has been stored under the key.
	 */
	private Set<String> getSavedSelectPaths(String key) {
		preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		return preferences.getStringSet(key, null);
	}

	private void saveSelectPaths(String key, Set<String> selectPaths) {
		preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		editor = preferences.edit();
		editor.putStringSet(key, selectPaths);
		// commit writes to storage synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * Leaves the box ticked only when the item at index has status "true"; every earlier pass
	 * unticks it, and an index outside the list leaves it unticked.
	 */
	private void updateCheckBox(int index){
		for(int i=0; i < videoImages.size(); i++){
			if(i == index && videoImages.get(i).getSelectStatus().equals("true")) {
				selectedCheckBox.setChecked(true);
				return;
			} else {
				selectedCheckBox.setChecked(false);
			}
		}
	}

	/**
	 * Counts items whose status is exactly "true"; "false" and any other text count as unselected.
	 */
	private int countSelected(ArrayList<VideoImage> videoImages){
		int n = 0;
		for(VideoImage videoImage : videoImages){
			if(videoImage.getSelectStatus().equals("true")){
				n ++;
			}
		}
		return n;
	}

	private void updateCounter(int current, int total) {
		countText.setText(current + "/" + total);
	}

	/**
	 * Returns paths in list order; items with a null status are skipped.
	 */
	private ArrayList<String> collectSelectedPaths(){
		ArrayList<String> selectPaths = new ArrayList<>();
		for(int i=0; i < videoImages.size(); i++){
			if(videoImages.get(i).getSelectStatus() != null && videoImages.get(i).getSelectStatus().equals("true")){
				selectPaths.add(videoImages.get(i).getImagePath());
			}
		}
		return selectPaths;
	}



	@Override
	public void widgetClick(View v) {

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// Pager positions are 0-based, so page 0 shows as "1/n".
		@Override
		public void onPageSelected(int position) {
			updateCounter(position + 1, imageFiles.size());
			updateCheckBox(position);
		}
	};

	/**
	 * currentSelect is a file name without extension; the pager opens on the last file whose name
	 * contains it, so "img_1" also matches "img_10.jpg", and if that file comes later it wins.
	 */
	public void loadImages(String currentSelect) {
		totalCount = videoImages.size();
		// 单侧最多9张图片
		if (totalCount > 9) {
			totalCount = 9;
		}
		imageFiles = new ArrayList<>();
		for(VideoImage videoImage : videoImages){
			imageFiles.add(new File(videoImage.getImagePath()));
		}

		// With an empty list no adapter is set and the views keep their earlier values.
		if (imageFiles.size() > 0) {
			imagePaths = new ArrayList<>();
			int position = 0;
			for (File file : imageFiles) {
				if (currentSelect != null) {
					if (file.getName().contains(currentSelect)) {
						position = imageFiles.indexOf(file);
					}
				}
				imagePaths.add(file.getAbsolutePath());
			}

			viewPager.setAdapter(viewPager.new ImagePagerAdapter(this, imagePaths));
			viewPager.setCurrentItem(position);
			if(videoImages.get(position).getSelectStatus().equals("true")) {
				selectedCheckBox.setChecked(true);
			} else {
				selectedCheckBox.setChecked(false);
			}
			updateCounter(position + 1, imageFiles.size());
			int n = countSelected(videoImages);
			leftCountText.setText(n + "/" + totalCount);
			if (n > 0) {
				commitButton.setEnabled(true);
			} else {
				commitButton.setEnabled(false);
			}
		}
	}

	@Override
	protected void initImmersionBar() {
		super.initImmersionBar();
		immersionBar.titleBar(R.id.album_item_header_bar).init();
	}

	/**
	 * Called by the pager after an image is deleted, with the remaining paths and the deleted one.
	 */
	@Override
	public void onReloadAlbum(List<String> path,String deletePath, String title,int position,int imageCount) {
		// nothing left to show: return to the album
		if(path.isEmpty()){
			videoImages.clear();
			checkoutPaths();
			return;
		}

		// Removes only the first VideoImage whose path equals deletePath; the remaining items keep
		// their order.
		Iterator<VideoImage> iterator = videoImages.iterator();
		while (iterator.hasNext()){
			VideoImage videoImage = iterator.next();
			if (videoImage.getImagePath().equals(deletePath)) {
				iterator.remove();
				break;
			}
		}
		totalCount = videoImages.size();
		// 单侧最多9张图片
		if (totalCount > 9) {
			totalCount = 9;
		}
		imageFiles = new ArrayList<>();
		for(VideoImage image : videoImages){
			imageFiles.add(new File(image.getImagePath()));
		}

		if (imageFiles.size() > 0) {
			// The adapter shows the pager's own path list while position indexes videoImages, so
			// both must hold the same images in the same order.
			viewPager.setAdapter(viewPager.new ImagePagerAdapter(this, path));
			viewPager.setCurrentItem(position);
			if(videoImages.get(position).getSelectStatus().equals("true")) {
				selectedCheckBox.setChecked(true);
			} else {
				selectedCheckBox.setChecked(false);
			}
			updateCheckBox(position);
			updateCounter(position+1, imageFiles.size());
			int n = countSelected(videoImages);
			leftCountText.setText(n + "/" + totalCount);
			if (n > 0) {
				commitButton.setEnabled(true);
			} else {
				commitButton.setEnabled(false);
			}
		}
	}

	/**
	 * Lets outside code set the text of the selected label.
	 */
	public void setSelectedText(String text){
		selectedText.setText(text);
	}
}
