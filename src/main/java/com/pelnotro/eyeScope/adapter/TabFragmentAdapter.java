/*
 * Builds one page per entry of ScreeningConstants.examItemTypes. The fragment class is chosen by
 * matching the entry's text: three named types get their own tab fragments, and every other type
 * gets ExamineListFragment3. The entry itself is the page title and the fragment's argument.
 */
package com.pelnotro.eyeScope.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnotro.eyeScope.examine.ExamineListFragment3;
import com.pelnotro.eyeScope.examine.ExamineTabsFragment;
import com.pelnotro.eyeScope.examine.MedicalExamineTabFragment;
import com.pelnotro.eyeScope.examine.ReportExamineTabFragment;
import com.pelnotro.eyeScope.util.ScreeningConstants;

/**
 * 筛查记录：一页一个检查类型(ScreeningConstants.examItemTypes)。
 * 眼前节、眼底分未出/已出报告两页，视力筛查分结果正常/异常两页，其余类型一个列表。
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        String type = ScreeningConstants.examItemTypes.get(position);
        // A string switch compares with equals, so only exact matches reach the named cases, and a
        // null entry would throw NullPointerException here.
        switch (type) {
            case "眼前节":
                return ReportExamineTabFragment.newInstance(type);
            case "眼底":
                return MedicalExamineTabFragment.newInstance(type);
            case "视力筛查":
                return ExamineTabsFragment.newInstance(type);
            default:
                // Any type not named above, including text that differs only by spacing, falls
                // back to a plain list.
                return ExamineListFragment3.newInstance(type);
        }
    }

    @Override
    public int getCount() {
        return ScreeningConstants.examItemTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ScreeningConstants.examItemTypes.get(position);
    }
}
