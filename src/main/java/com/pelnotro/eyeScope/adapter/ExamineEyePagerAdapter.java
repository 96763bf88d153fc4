/*
 * Builds one ExamineListFragment2 page per entry of ScreeningConstants.reportStatusOptions. The
 * same string serves as the page title and as the fragment's argument.
 */
package com.pelnotro.eyeScope.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnotro.eyeScope.examine.ExamineListFragment2;
import com.pelnotro.eyeScope.util.ScreeningConstants;

/**
 * 眼底检查页(未出报告/已出报告)，一页一个ExamineListFragment2
 */
public class ExamineEyePagerAdapter extends FragmentPagerAdapter {

    public ExamineEyePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Because the position indexes the shared list, reordering reportStatusOptions reorders
        // both the pages and their titles here.
        return ExamineListFragment2.newInstance(ScreeningConstants.reportStatusOptions.get(position));
    }

    @Override
    public int getCount() {
        return ScreeningConstants.reportStatusOptions.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ScreeningConstants.reportStatusOptions.get(position);
    }
}
