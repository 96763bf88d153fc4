/*
 * Shows a consultation screen with a header bar and three tabs above a swipeable pager, keeping
 * tab and page in step both ways. onCreate builds the tab entries, initViews finds the views, sets
 * the tab data and creates the adapter, and initData attaches the adapter and listeners, so it
 * needs initViews to have run first. The current tab index lives in the shared static
 * ScreeningConstants.taskTabIndex, so a newly created instance reopens on the last chosen tab. The
 * right header button opens the search screen.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.barlibrary.ImmersionBar;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.controller.activity.SearchActivity;
import com.pelnotro.eyeScope.adapter.MedicalPagerAdapter;
import com.pelnotro.eyeScope.entity.TabEntity;
import com.pelnotro.eyeScope.util.ScreeningConstants;

import java.util.ArrayList;

/**
 * 远程会诊
 */
public class TelemedicineFragment extends BaseFragment implements View.OnClickListener {


    private MedicalPagerAdapter pagerAdapter;
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;


    /**
     * These three arrays are read at the same index in onCreate, so the icon arrays must be at
     * least as long as the titles.
     */
    private String[] tabTitles = {"我发起的", "待处理", "已处理"};
    private int[] unselectedIcons = {R.mipmap.main_tabbar_medical_unselect, R.mipmap.main_tabbar_report_unselect, R.mipmap.main_tabbar_telemedicine_unselect};
    private int[] selectedIcons = {R.mipmap.main_tabbar_medical_select, R.mipmap.main_tabbar_report_select, R.mipmap.main_tabbar_telemedicine_select};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    private LinearLayout leftButton, rightButton;
    private TextView titleView;
    private View headerBar;

    /**
     * Arguments are set to an empty bundle.
     */
    public static TelemedicineFragment newInstance() {
        Bundle bundle = new Bundle();
        TelemedicineFragment fragment = new TelemedicineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Passes an empty extras bundle and request code 0.
     */
    private void openSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void initData() {
        viewPager.setAdapter(pagerAdapter);
        // Restores the shared index on both widgets. For example, if it is 2, the third tab and
        // page show at once.
        tabLayout.setCurrentTab(ScreeningConstants.taskTabIndex);
        viewPager.setCurrentItem(ScreeningConstants.taskTabIndex);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab taps and page swipes both write the shared index, so it matches the visible
                // page however the user moved.
                ScreeningConstants.taskTabIndex = position;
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
                ScreeningConstants.taskTabIndex = position;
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
    }

    /**
     * Only the right header button is registered with this listener in initViews; any other id is
     * ignored.
     */
    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.include_header_right_llt:
                openSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so tabEntities is already full when initViews passes it to
        // setTabData.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], selectedIcons[i], unselectedIcons[i]));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on headerBar being set by initViews; a null here would leave the title bar
        // unadjusted for the status bar.
        ImmersionBar.setTitleBar(getActivity(), headerBar);
    }

    @Override
    protected void initViews(View view) {
        headerBar = findView(R.id.telemedicine_include_header_bar);
        leftButton = (LinearLayout) findView(R.id.include_header_left_llt);
        // INVISIBLE keeps the button's layout space, unlike GONE, so the header's other items stay
        // in place.
        leftButton.setVisibility(View.INVISIBLE);
        rightButton = (LinearLayout) findView(R.id.include_header_right_llt);
        titleView = (TextView) findView(R.id.header_middle_tvw);
        titleView.setText(getString(R.string.consultation_title));

        rightButton.setOnClickListener(this);

        tabLayout = (CommonTabLayout) findView(R.id.medical_tab);
        viewPager = (ViewPager) findView(R.id.medical_vp);
        tabLayout.setTabData(tabEntities);
        // Uses the child fragment manager, so the page fragments are nested under this fragment.
        pagerAdapter = new MedicalPagerAdapter(getChildFragmentManager());
        initListener(view);
    }


    public void initListener(View view) {

    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every id looked up in initViews, or the casts there operate on
        // null.
        return R.layout.fragment_telemedicine_page;
    }

}
