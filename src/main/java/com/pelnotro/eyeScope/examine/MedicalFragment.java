/*
 * Shows two report-status pages in a ViewPager under a CommonTabLayout and keeps the two in step.
 * The chosen index is stored in the static ScreeningConstants.reportStatusFilterIndex, so the last
 * tab is reselected whenever the fragment is rebuilt. onCreate builds the tab entries, initViews
 * gives them to the tab layout and creates the pager adapter from
 * ScreeningConstants.reportStatusFilters, and initData attaches the adapter, restores the index
 * and wires both listeners.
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
import com.pelnotro.eyeScope.controller.activity.MainTabbarActivity;
import com.pelnotro.eyeScope.adapter.MedicalPagerAdapter;
import com.pelnotro.eyeScope.entity.TabEntity;
import com.pelnotro.eyeScope.util.ScreeningConstants;

import java.util.ArrayList;

/**
 * 病历页，未出报告、已出报告
 */
public class MedicalFragment extends BaseFragment {
    private MedicalPagerAdapter pagerAdapter;
    private JPTabBar tabBar;
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private MainTabbarActivity mainActivity;

    /**
     * titles, unselectedIcons and selectedIcons are parallel arrays read at the same index, so
     * each icon array needs at least as many entries as titles.
     */
    private String[] titles = {"未出报告", "已出报告"};

    private int[] unselectedIcons = {
            R.mipmap.main_tabbar_medical_unselect,
            R.mipmap.main_tabbar_report_unselect
    };
    private int[] selectedIcons = {
            R.mipmap.main_tabbar_medical_select,
            R.mipmap.main_tabbar_report_select,
    };

    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();

    public static MedicalFragment newInstance() {

        Bundle args = new Bundle();
        MedicalFragment fragment = new MedicalFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initData() {
        viewPager.setAdapter(pagerAdapter);
        // The tab and the page are both set from the stored index, so they match before any
        // listener is attached.
        tabLayout.setCurrentTab(ScreeningConstants.reportStatusFilterIndex);
        viewPager.setCurrentItem(ScreeningConstants.reportStatusFilterIndex);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tab tap stores the index and moves the pager to the same page.
                ScreeningConstants.reportStatusFilterIndex = position;
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe stores the index and moves the tab indicator, so either control keeps
                // the other and the stored index in step.
                ScreeningConstants.reportStatusFilterIndex = position;
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainTabbarActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i],selectedIcons[i],unselectedIcons[i]));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_medical_page;
    }

    @Override
    public void onSingleClick(View v) {

    }

    @Override
    protected void initViews(View view) {
        // The cast needs the host activity to be a MainTabbarActivity.
        tabBar = ((MainTabbarActivity)getActivity()).getTabBar();
        tabLayout = findView(R.id.medical_tab);
        viewPager = findView(R.id.medical_vp);
        tabLayout.setTabData(tabEntities);
        // Built with the child fragment manager, so the page fragments belong to this fragment;
        // initData uses this adapter and these views, so it must run after initViews.
        pagerAdapter = new MedicalPagerAdapter(getChildFragmentManager(), ScreeningConstants.reportStatusFilters);
    }
}
