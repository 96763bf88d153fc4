/*
 * Hosts five tab pages in a ViewPager driven by a bottom JPTabBar, plus a separate exam button.
 * The button offers the first six examItemTypes in an action sheet, and a pick opens
 * PatientChooseListActivity. A result carrying code 1111 or 1112 is forwarded to whatever
 * OrganSwitchCallback was registered. Pages reach the activity through the setters, and the first
 * visit to the settings page fires the registered login callback.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jpeng.jptabbar.JPTabBar;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.examine.HomeFragment;
import com.pelnotro.eyeScope.examine.MedicalFragment;
import com.pelnotro.eyeScope.examine.ReportListFragment;
import com.pelnotro.eyeScope.examine.SettingsFragment;
import com.pelnotro.eyeScope.examine.TelemedicineFragment;
import com.pelnotro.eyeScope.module.helper.GuideHelper;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ScreeningConstants;
import com.pelnotro.eyeScope.view.ActionSheetDialog;

/**
 * 主页面: 底部标签栏切换首页、远程会诊、病历、报告、设置; 开始检查按钮选择检查类型
 */
public class MainTabbarActivity extends BaseActivity {

    /**
     * 切换机构后通知首页刷新
     */
    public interface OrganSwitchCallback {
        void onSwitch();
    }

    /**
     * Index of the settings page in fragments and in the tab titles, so it must follow the order
     * of both.
     */
    private static final int SETTINGS_TAB = 4;
    private JPTabBar tabBar;
    private ViewPager viewPager;
    /**
     * Pages are built once with the activity and the adapter always returns these same instances;
     * array order fixes page order and tab order.
     */
    private final Fragment[] fragments = {HomeFragment.newInstance(), TelemedicineFragment.newInstance(),
            MedicalFragment.newInstance(), ReportListFragment.newInstance(), SettingsFragment.newInstance()};
    /**
     * Both callbacks stay null until set and every use checks for null, so events before
     * registration are dropped.
     */
    private OrganSwitchCallback organSwitchCallback;
    private GuideHelper.LoginCallback loginCallback;

    public JPTabBar getTabBar() {
        return tabBar;
    }

    public void setOrganSwitchCallback(OrganSwitchCallback callback) {
        this.organSwitchCallback = callback;
    }

    public void setLoginCallback(GuideHelper.LoginCallback callback) {
        this.loginCallback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_tabbar;
    }

    @Override
    protected void initListeners() {
        // These lookups fill the fields initViews uses, so this method must run before initViews.
        viewPager = (ViewPager) findViewById(R.id.main_tabbar_vpr);
        tabBar = (JPTabBar) findViewById(R.id.main_tabbar_tbr);
        findViewById(R.id.main_tabbar_exam_btn).setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // A limit equal to the page count (5) keeps every fragment alive offscreen, so pages keep
        // their state across tab switches.
        viewPager.setOffscreenPageLimit(fragments.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        tabBar.setTitles("首页", "远程会诊", "病历", "报告", "设置");
        tabBar.setNormalIcons(R.mipmap.main_tabbar_home_unselect, R.mipmap.main_tabbar_telemedicine_unselect,
                R.mipmap.main_tabbar_medical_unselect, R.mipmap.main_tabbar_report_unselect,
                R.mipmap.main_tabbar_settings_unselect);
        tabBar.setSelectedIcons(R.mipmap.main_tabbar_home_select, R.mipmap.main_tabbar_telemedicine_select,
                R.mipmap.main_tabbar_medical_select, R.mipmap.main_tabbar_report_select,
                R.mipmap.main_tabbar_settings_select);
        // Titles and both icon sets are given in fragments order, and generate is called only
        // after all three are set.
        tabBar.generate();
        tabBar.setContainer(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 第一次进入设置页时显示签到引导
                if (position == SETTINGS_TAB && loginCallback != null
                        && PrefsManager.getInstance(MainTabbarActivity.this).isSignIsFirst()) {
                    loginCallback.onLogin();
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setupViews() {
        // 登录后打开首页及其广告栏
        if (getIntent().getBooleanExtra("openAd", false)) {
            // A missing extra reads as false and leaves the pager on whatever page it already
            // shows.
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 个人信息或机构变更后刷新首页
        if ((resultCode == 1111 || resultCode == 1112) && organSwitchCallback != null) {
            organSwitchCallback.onSwitch();
        }
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.main_tabbar_exam_btn) {
            chooseExamineType();
        }
    }

    /**
     * 检查类型 1-6 依次为 examItemTypes 的前六项, 选中后进入患者选择列表
     */
    private void chooseExamineType() {
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setTitle("选择检查类型")
                .setCancelable(true).setCanceledOnTouchOutside(true);
        // subList(0, 6) needs at least six entries or it throws IndexOutOfBoundsException; entries
        // after the sixth are never offered.
        for (String type : ScreeningConstants.examItemTypes.subList(0, 6)) {
            dialog.addSheetItem(type, ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
                @Override
                public void onClick(int which) {
                    // Passes on the which value the dialog reports, not the loop's type string.
                    startPatientChooseList(which);
                }
            });
        }
        dialog.show();
    }

    private void startPatientChooseList(int examineType) {
        Intent intent = new Intent(this, PatientChooseListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("examineType", examineType);
        intent.putExtras(bundle);
        // Whatever the patient list returns comes back through onActivityResult above.
        startActivityForResult(intent, 0);
    }
}
