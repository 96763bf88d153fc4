/*
 * Shows one tab per exam item type above a swipeable pager, and opens a search screen from the
 * header. Views are looked up in initListeners, click listeners are set in initViews, and the
 * tabs, adapter and titles are built in initData, so initListeners must run before the other two.
 * The selected tab index lives in the static ScreeningConstants.examItemTypeIndex. It is read to
 * restore the tab when the screen opens and written whenever the tab or page changes, so the
 * choice survives leaving and reopening the screen.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.adapter.TabFragmentAdapter;
import com.pelnotro.eyeScope.entity.TabEntity;
import com.pelnotro.eyeScope.util.ScreeningConstants;

import java.util.ArrayList;

public class ExamineListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout headerLeftLayout;      //左侧返回键布局
    private TextView titleTextView;             //标题
    private SlidingTabLayout tabLayout;         //标签容器
    private ViewPager viewPager;                //单页容器
    private TabFragmentAdapter pagerAdapter;    //单页适配器
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Sized when the activity object is built, from the number of exam item types at that moment;
     * initData copies the types into it for the tab titles.
     */
    private final String[] tabTitles = new String[ScreeningConstants.examItemTypes.size()];
    //搜索按钮布局
    private LinearLayout headerRightLayout, searchRightLayout;

    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
        headerRightLayout.setOnClickListener(this);
        searchRightLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //设置检查列表标题
        titleTextView.setText(getString(R.string.examine_list_title));


        // One tab entry per exam item type, in list order, with the same icon for its selected and
        // unselected states.
        for (String type : ScreeningConstants.examItemTypes) {
            tabEntities.add(new TabEntity(type,
                    R.mipmap.main_tabbar_medical_select,
                    R.mipmap.main_tabbar_medical_select));
        }

        //初始化页面适配器
        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        //绑定页面适配器
        viewPager.setAdapter(pagerAdapter);
        // toArray fills tabTitles in place because the array already has the list's size, so three
        // types give three titles in list order. It must run before setViewPager reads the titles
        // on the next line.
        ScreeningConstants.examItemTypes.toArray(tabTitles);
        //绑定标签布局和页面适配器
        tabLayout.setViewPager(viewPager,tabTitles);
        // Tab strip and pager are both moved to the stored index so they start on the same page;
        // with index 2, both open on the third type.
        tabLayout.setCurrentTab(ScreeningConstants.examItemTypeIndex);
        viewPager.setCurrentItem(ScreeningConstants.examItemTypeIndex);

        // Tab clicks and page swipes update each other through these two listeners, and each
        // listener writes the new position back to the shared index.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                ScreeningConstants.examItemTypeIndex = position;
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            //当发生页面切换时执行的方法（滑动）
            public void onPageSelected(int position) {
                ScreeningConstants.examItemTypeIndex = position;
                tabLayout.setCurrentTab(position);
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initListeners() {
        // Must run before initViews and initData, which use every field assigned here.
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        titleTextView = (TextView) findViewById(R.id.header_middle_tvw);
        searchRightLayout = (LinearLayout) findViewById(R.id.include_search_right_llt);
        tabLayout = (SlidingTabLayout) findViewById(R.id.examine_tab);
        viewPager = (ViewPager) findViewById(R.id.examine_vp);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_examine_list;
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen without a result, and ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                finish();
                break;
            case R.id.include_header_right_llt:
            case R.id.include_search_right_llt:
                // searchRightLayout also uses this listener and opens the same search screen.
                startActivityForResultWithContext(ExamineListActivity.this,
                        SearchActivity.class, new Bundle());
                break;
            default:
                break;
        }
    }
}
