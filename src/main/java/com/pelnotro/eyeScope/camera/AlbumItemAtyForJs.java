/*
 * Shows a swipeable viewer over a list of image paths passed in the launching intent. It opens on
 * a chosen path, and a header counter reads "current/total". Views are looked up in initListeners.
 * Then setupViews reads the extras "selectPath" and "pathList", attaches the page listener and
 * fills the pager through showPhotos. After that, each page change rewrites the counter from the
 * pager's adapter, and the header's left area closes the screen.
 */
package com.pelnotro.eyeScope.camera;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;

import java.util.ArrayList;

public class AlbumItemAtyForJs extends BaseActivity implements View.OnClickListener {

    private AlbumViewPagerForJs viewPager;
    private Bundle extras;
    private String selectPath;
    private ArrayList<String> pathList;

    private LinearLayout headerLeft;
    private TextView photoCountText;
    private TextView commitButton;
    private View headerBar;
    private View spareView;

    @Override
    protected int getLayoutId() {
        return R.layout.es_albumitem_for_js;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setupViews() {
        // Relies on initListeners having already bound photoCountText, otherwise this dereference
        // fails with a null reference.
        photoCountText.getPaint().setFakeBoldText(true);
        extras = this.getIntent().getExtras();
        // With no extras, both values stay null and showPhotos returns without giving the pager an
        // adapter.
        if(extras!=null){
            selectPath = extras.getString("selectPath");
            pathList = extras.getStringArrayList("pathList");
        }
        viewPager.setOnPageChangeListener(pageChangeListener);
        showPhotos(pathList, selectPath);
    }

    @Override
    protected void initViews() {
        headerLeft.setOnClickListener(this);
        photoCountText.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.album_item_header_bar).init();
    }

    @Override
    protected void initListeners() {
        // Every view that initViews and setupViews touch is bound here, so this method must run
        // before either of them.
        headerLeft = (LinearLayout) this.findViewById(R.id.include_settings_header_left);
        photoCountText = (TextView) this.findViewById(R.id.header_bar_photo_count);
        commitButton = (TextView) this.findViewById(R.id.header_bar_photo_commit_bt);
        // The commit action is hidden here, and nothing in this class shows it again.
        commitButton.setVisibility(View.GONE);
        headerBar = findViewById(R.id.album_item_header_bar);
        viewPager = (AlbumViewPagerForJs) this.findViewById(R.id.js_albumviewpager);

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.include_settings_header_left) {
            finish();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showPhotos(ArrayList<String> pathList, String selectPath) {
        // A null list leaves the pager without an adapter and the counter with whatever text the
        // layout gives it.
        if (pathList == null) {
            return;
        }
        if (pathList.isEmpty()) {
            photoCountText.setText("0/0");
        } else {
            // indexOf gives the zero-based slot of the selected path; for five paths with the
            // selection third, location is 2 and the counter reads "3/5".
            int location = pathList.indexOf(selectPath);
            viewPager.setAdapter((viewPager.new ViewPagerAdapter(pathList, true)));
            viewPager.setCurrentItem(pathList.indexOf(selectPath));
            StringBuilder sb = new StringBuilder();
            photoCountText.setText(sb.append(location + 1).append("/").append(pathList.size()).toString());

        }
    }

    /**
     * Keeps the counter in step with swiping, reading the total from the adapter rather than from
     * pathList.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int position) {
            // Without an adapter there is no count to read, so the counter falls back to "0/0".
            if (AlbumItemAtyForJs.this.viewPager.getAdapter() != null) {
                // Positions are zero-based, so the first of four pages shows "1/4".
                AlbumItemAtyForJs.this.photoCountText.setText((position + 1) + "/" + AlbumItemAtyForJs.this.viewPager.getAdapter().getCount());
            } else {
                AlbumItemAtyForJs.this.photoCountText.setText("0/0");
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    };
}
