/*
 * Shows patients in a two-page ViewPager driven by a CommonTabLayout, with a header that can close
 * the screen or open search, and a floating button that opens the add-patient screen.
 * initListeners looks up every view, initViews makes this class the click handler, and initData
 * builds the tabs and pager, so the view fields stay null until initListeners has run. The tab bar
 * and the pager keep each other in step, and whichever one changes saves the current page index in
 * preferences, which initData reads back on the next launch. A registered AutoRefreshListener is
 * told to refresh when a child screen returns result code 10002.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.melnykov.fab.FloatingActionButton;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.adapter.PatientPagerAdapter;
import com.pelnotro.eyeScope.entity.TabEntity;
import com.pelnotro.eyeScope.ui.listener.AutoRefreshListener;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ScreeningConstants;

import java.util.ArrayList;

public class PatientListActivity extends BaseActivity implements View.OnClickListener {
    private TextView headerMiddleText;
    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private FloatingActionButton addFab;
    private ViewPager viewPager;  //pager
    private PatientPagerAdapter pagerAdapter;  //viewpager适配器
    /**
     * Set from outside through setRefreshListener and null until then, which is why
     * onActivityResult checks it before use.
     */
    private AutoRefreshListener refreshListener;  //更新病人列表接口

    private CommonTabLayout tabLayout;
    /**
     * Both icon arrays are indexed by tab position, so each must hold one entry per tab built in
     * initData, in the same order.
     */
    private int[] unselectedIcons = {R.mipmap.main_tabbar_medical_unselect, R.mipmap.main_tabbar_report_unselect};
    private int[] selectedIcons = {R.mipmap.main_tabbar_medical_select, R.mipmap.main_tabbar_report_select};
    private ArrayList<CustomTabEntity> tabEntries = new ArrayList<>();

    //搜索
    private FrameLayout titleLayout;
    private FrameLayout searchLayout;
    private LinearLayout searchRightLayout;     // 搜索
    private ImageView searchCancelImage;      // 取消搜索
    /**
     * Read from the launching intent's extras in initData and passed to PatientPagerAdapter; it
     * stays 0 when there are no extras or the key is absent, because Bundle.getInt defaults to 0.
     */
    private int type;

    /**
     * 隐藏搜索栏，显示标题栏
     */
    private void hideSearchBar() {
        searchLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏标题栏，显示搜索栏
     */
    private void showTitle() {
        titleLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 增加病人
     */
    private void openAddPatient() {
        // The add screen is started for a result with request code 0; onActivityResult ignores the
        // request code and reacts only to the result code.
        Intent intent = new Intent(this, PatientAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReFresh", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_list;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Runs after the base setup so that the view with id include_header_bar is the one the
        // immersion bar treats as its title bar.
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initViews() {
        // These views are looked up in initListeners; if it has not run yet, each of these calls
        // throws a NullPointerException.
        headerLeftLayout.setOnClickListener(this);
        headerRightLayout.setOnClickListener(this);
        searchRightLayout.setOnClickListener(this);
        addFab.setOnClickListener(this);
        searchCancelImage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        headerMiddleText.setText(getString(R.string.patient_list_title));
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            type = bundle.getInt("type");
        }
        //初始化viewpager
        pagerAdapter = new PatientPagerAdapter(getSupportFragmentManager(), type);

        // Tab order must match the pager's page order, because tab index i and page index i are
        // treated as the same position everywhere below.
        tabEntries.add(new TabEntity(ScreeningConstants.sortOptions.get(0), selectedIcons[0], unselectedIcons[0]));
        tabEntries.add(new TabEntity(ScreeningConstants.sortOptions.get(1), selectedIcons[1], unselectedIcons[1]));

        tabLayout.setTabData(tabEntries);
        viewPager.setAdapter(pagerAdapter);
        // A saved index takes priority over the default screeningPlanIndex. For example, if the
        // user last chose the second tab, the stored "1" opens page 1. A stored value that is not
        // an integer makes Integer.valueOf throw a NumberFormatException.
        String tabIndex = PrefsManager.getInstance(this).getStringByKey("patient_tab_index");
        int index = ScreeningConstants.screeningPlanIndex;
        if (!TextUtils.isEmpty(tabIndex)) {
            index = Integer.valueOf(tabIndex);
        }
        // Both selections are set before the listeners below are attached, so this first jump does
        // not trigger them and does not rewrite the saved index.
        tabLayout.setCurrentTab(index);
        viewPager.setCurrentItem(index);

        //标签切换监听
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                // Moving the pager here also fires onPageSelected when the page changes, which
                // sets the same tab and saves the same index again, so both listeners write the
                // same value.
                viewPager.setCurrentItem(i);
                PrefsManager.getInstance(PatientListActivity.this).putString("patient_tab_index", String.valueOf(i));
            }

            @Override
            public void onTabReselect(int i) {

            }
        });

        //页面选择监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Handles swipes, which never pass through onTabSelect, so the tab bar and the
                // saved index follow the page the user swiped to.
                tabLayout.setCurrentTab(position);
                PrefsManager.getInstance(PatientListActivity.this).putString("patient_tab_index", String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void initListeners() {
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        headerMiddleText = (TextView) findViewById(R.id.header_middle_tvw);
        //搜索
        titleLayout = (FrameLayout) findViewById(R.id.include_title_flt);
        searchLayout = (FrameLayout) findViewById(R.id.include_search_flt);
        searchRightLayout = (LinearLayout) findViewById(R.id.include_search_right_llt);
        searchCancelImage = (ImageView) findViewById(R.id.include_search_cancel_ivw);

        addFab = (FloatingActionButton) findViewById(R.id.patient_list_add_fab);

        tabLayout = (CommonTabLayout) findViewById(R.id.patient_tab);
        viewPager = (ViewPager) findViewById(R.id.patient_vp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10002 is handled. The view jumps to the second page (index 1), which
        // onPageSelected also saves, and the registered listener, if any, refreshes.
        if (resultCode == 10002) {
            tabLayout.setCurrentTab(1);
            viewPager.setCurrentItem(1);
            if (null != refreshListener) {
                refreshListener.onAutoRefresh();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                PatientListActivity.this.finish();
                break;
            case R.id.include_header_right_llt:
                // 搜索界面
                startActivityForResultWithContext(this, SearchActivity.class, new Bundle());
                break;
            case R.id.include_search_right_llt:
                hideSearchBar();
                break;
            case R.id.patient_list_add_fab:
                // 添加病人
                openAddPatient();
                break;
            default:
                break;
        }
    }

    /**
     * Only one listener is kept, so each call replaces the previous one; passing null turns off
     * the refresh after result 10002.
     */
    public void setRefreshListener(AutoRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void widgetClick(View v) {

    }
}
