/*
 * Hosts the unreported and reported tabs for the report screen, using a CommonTabLayout above a
 * ViewPager whose pages come from ExamineReportPagerAdapter. Tab entries are built in onCreate,
 * initViews finds the views and gives them the entries and a new pager adapter, and initData
 * attaches that adapter. initData opens the tab saved in
 * ScreeningConstants.reportStatusOptionIndex, a static index kept apart from the one used by the
 * medical tab screen. Tab taps and pager swipes each update the other control and store the new
 * index, so this screen reopens on the last tab chosen.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jpeng.jptabbar.JPTabBar;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.adapter.ExamineReportPagerAdapter;
import com.pelnotro.eyeScope.entity.TabEntity;
import com.pelnotro.eyeScope.util.ScreeningConstants;

import java.util.ArrayList;

/**
 * @Description: 医生出报告页
 */
public class ReportExamineTabFragment extends BaseFragment {

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    private ExamineReportPagerAdapter pagerAdapter;

    /**
     * The titles and both icon arrays are read by the same index and must keep the same length.
     */
    private String[] tabTitles = {"未出报告", "已出报告"};
    private int[] unselectedIcons = {R.mipmap.main_tabbar_medical_unselect, R.mipmap.main_tabbar_report_unselect};
    private int[] selectedIcons = {R.mipmap.main_tabbar_medical_select, R.mipmap.main_tabbar_report_select};
    private JPTabBar tabBar;
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    String examineType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_examine_eye;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the entries in onCreate means they exist before initViews passes them to
        // setTabData.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], selectedIcons[i], unselectedIcons[i]));
        }
    }

    public static ReportExamineTabFragment newInstance(String examinePage) {
        Bundle bundle = new Bundle();
        bundle.putString("type", examinePage);
        ReportExamineTabFragment fragment = new ReportExamineTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(View parent) {
        // Uses the same layout and view ids as the medical tab screen, with a different pager
        // adapter and saved index.
        tabLayout = (CommonTabLayout) findView(R.id.medical_tab);
        viewPager = (ViewPager) findView(R.id.medical_vp);
        tabLayout.setTabData(tabEntities);
        pagerAdapter = new ExamineReportPagerAdapter(getChildFragmentManager());
        setupEvents(parent);
    }

    public void setupEvents(View view) {

    }

    @Override
    protected void initData() {
        viewPager.setAdapter(pagerAdapter);
        // The tab bar and the pager are set from the saved index before any listener is attached.
        tabLayout.setCurrentTab(ScreeningConstants.reportStatusOptionIndex);
        viewPager.setCurrentItem(ScreeningConstants.reportStatusOptionIndex);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                // Saving the index here and in onPageSelected keeps it current whichever control
                // changes the page.
                ScreeningConstants.reportStatusOptionIndex = i;
                viewPager.setCurrentItem(i);
            }

            @Override
            public void onTabReselect(int i) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the stored index and moves the tab bar to match.
                ScreeningConstants.reportStatusOptionIndex = position;
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onSingleClick(View v) {
    }
}
