/*
 * Hosts two tabs, unreported and reported, as a CommonTabLayout above a ViewPager whose pages come
 * from ExamineEyePagerAdapter. initViews builds the tab entries and the pager adapter; initData
 * then attaches the adapter, so it relies on initViews having run first. initData opens the tab
 * saved in the static ScreeningConstants.examResultFilterIndex and wires listeners in both
 * directions. Tapping a tab moves the pager and swiping the pager moves the tab bar. Both write
 * the index back, so the same tab is chosen the next time this screen is built.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.adapter.ExamineEyePagerAdapter;
import com.pelnotro.eyeScope.entity.TabEntity;
import com.pelnotro.eyeScope.util.ScreeningConstants;

import java.util.ArrayList;

/**
 * @Description: 医生出报告页
 */
public class MedicalExamineTabFragment extends BaseFragment {

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    private ExamineEyePagerAdapter pagerAdapter;

    /**
     * The titles and both icon arrays are read by the same index and must keep the same length.
     */
    private String[] tabTitles = {"未出报告", "已出报告"};
    private int[] unselectedIcons = {R.mipmap.main_tabbar_medical_unselect, R.mipmap.main_tabbar_report_unselect};
    private int[] selectedIcons = {R.mipmap.main_tabbar_medical_select, R.mipmap.main_tabbar_report_select};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_examine_eye;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    public static MedicalExamineTabFragment newInstance(String examinePage) {
        Bundle bundle = new Bundle();
        bundle.putString("type", examinePage);
        MedicalExamineTabFragment fragment = new MedicalExamineTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(View parent) {
        for (int i = 0; i < tabTitles.length; i++) {
            // Each title is paired with its selected and unselected icon at the same index.
            tabEntities.add(new TabEntity(tabTitles[i], selectedIcons[i], unselectedIcons[i]));
        }
        tabLayout = (CommonTabLayout) findView(R.id.medical_tab);
        viewPager = (ViewPager) findView(R.id.medical_vp);
        tabLayout.setTabData(tabEntities);
        pagerAdapter = new ExamineEyePagerAdapter(getChildFragmentManager());
        setupEvents(parent);
    }

    public void setupEvents(View view) {

    }

    @Override
    protected void initData() {
        viewPager.setAdapter(pagerAdapter);
        // The tab bar and the pager are set from the saved index before any listener is attached.
        tabLayout.setCurrentTab(ScreeningConstants.examResultFilterIndex);
        viewPager.setCurrentItem(ScreeningConstants.examResultFilterIndex);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                // Saving the index here and in onPageSelected keeps it current whichever control
                // changes the page.
                ScreeningConstants.examResultFilterIndex = i;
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
                ScreeningConstants.examResultFilterIndex = position;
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
