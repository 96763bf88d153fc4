/*
 * Hosts the examination result lists as tabs above a ViewPager whose pages come from
 * ExaminePagerAdapter. Tab titles are copied from ScreeningConstants.examResultOptions, each
 * paired with the icon pair at the same index. The static ScreeningConstants.examResultOptionIndex
 * holds the selected position. initData restores both the tab bar and the pager from it, and both
 * tab selection and page swipes write it back while moving the other widget, keeping the two in
 * step.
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
import com.pelnotro.eyeScope.adapter.ExaminePagerAdapter;
import com.pelnotro.eyeScope.entity.TabEntity;
import com.pelnotro.eyeScope.util.ScreeningConstants;

import java.util.ArrayList;

/**
 * 眼部检查
 */
public class ExamineTabsFragment extends BaseFragment {

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Sized from examResultOptions when the fragment is created and filled from that list in
     * initViews.
     */
    private String[] tabTitles = new String[ScreeningConstants.examResultOptions.size()];
    /**
     * Title i uses unselectedIcons[i] and selectedIcons[i].
     */
    private int[] unselectedIcons = new int[]{
            R.mipmap.main_tabbar_medical_unselect, R.mipmap.main_tabbar_report_unselect
    };
    private int[] selectedIcons = new int[]{
            R.mipmap.main_tabbar_medical_select, R.mipmap.main_tabbar_report_select
    };

    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    private ExaminePagerAdapter pagerAdapter;//适配器

    @Override
    protected void initViews(View view) {

        // toArray writes into tabTitles directly, because its length equals the list size.
        ScreeningConstants.examResultOptions.toArray(tabTitles);
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], selectedIcons[i], unselectedIcons[i]));
        }

        tabLayout = (CommonTabLayout) findView(R.id.exemine_vision_ctt);
        viewPager = (ViewPager) findView(R.id.exemine_vision_vpr);
        tabLayout.setTabData(tabEntities);

        // The adapter is built here but set on the pager in initData, so initViews must run first.
        // The child fragment manager makes the page fragments belong to this fragment.
        pagerAdapter = new ExaminePagerAdapter(getChildFragmentManager());
        initListeners(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public static ExamineTabsFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        ExamineTabsFragment fragment = new ExamineTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        viewPager.setAdapter(pagerAdapter);
        // Both widgets start at the saved index, so the last chosen tab returns when the fragment
        // is rebuilt.
        tabLayout.setCurrentTab(ScreeningConstants.examResultOptionIndex);
        viewPager.setCurrentItem(ScreeningConstants.examResultOptionIndex);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                //第一步：保存选中的位置
                ScreeningConstants.examResultOptionIndex = position;
                //第二步：切换到相应的条目
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // A swipe updates the saved index and the tab bar, mirroring the tab listener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ScreeningConstants.examResultOptionIndex = position;
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_examine_vision_screeners;
    }

    public void initListeners(View view) {

    }

    @Override
    public void onSingleClick(View v) {
    }
}
