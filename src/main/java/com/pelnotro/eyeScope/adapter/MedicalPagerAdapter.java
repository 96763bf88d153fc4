/*
 * Pages through a list of type strings, with the count and titles taken from that list. For each
 * page, getItem picks the fragment class by checking whether the string is in
 * ScreeningConstants.taskTabs.
 */
package com.pelnotro.eyeScope.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnotro.eyeScope.examine.ExamineListFragment;
import com.pelnotro.eyeScope.examine.MedicalTabFragment;
import com.pelnotro.eyeScope.util.ScreeningConstants;

import java.util.List;

/**
 * 远程会诊(我发起的/待处理/已处理)与病历(未出报告/已出报告)的页面适配器：
 * 会诊类型一页一个MedicalTabFragment，报告状态一页一个ExamineListFragment。
 */
public class MedicalPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept by reference and read on each call, so the caller must not change
     * it while the pager is in use.
     */
    private List<String> types;

    /**
     * 会诊三页：ScreeningConstants.taskTabs
     */
    public MedicalPagerAdapter(FragmentManager fm) {
        // With this constructor every type is a task tab, so every page becomes a
        // MedicalTabFragment.
        this(fm, ScreeningConstants.taskTabs);
    }

    public MedicalPagerAdapter(FragmentManager fm, List<String> types) {
        super(fm);
        this.types = types;
    }

    @Override
    public Fragment getItem(int position) {
        String type = types.get(position);
        // Membership is tested by string equality. A report-status string that also appeared in
        // taskTabs would get a MedicalTabFragment instead of a list.
        if (ScreeningConstants.taskTabs.contains(type)) {
            return MedicalTabFragment.newInstance(type);
        }
        return ExamineListFragment.newInstance(type);
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return types.get(position);
    }
}
