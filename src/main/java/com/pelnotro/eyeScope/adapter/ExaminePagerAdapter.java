/*
 * Builds one ExamineListFragment4 page per entry of ScreeningConstants.examResultOptions, and uses
 * that entry as both the page title and the fragment's argument.
 */
package com.pelnotro.eyeScope.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnotro.eyeScope.examine.ExamineListFragment4;
import com.pelnotro.eyeScope.util.ScreeningConstants;

/**
 * 视力筛查结果页(结果正常/结果异常)，一页一个ExamineListFragment4
 */
public class ExaminePagerAdapter extends FragmentPagerAdapter {

    public ExaminePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The list order decides the page order, and the count comes from the same list, so
        // positions stay within its range.
        return ExamineListFragment4.newInstance(ScreeningConstants.examResultOptions.get(position));
    }

    @Override
    public int getCount() {
        return ScreeningConstants.examResultOptions.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ScreeningConstants.examResultOptions.get(position);
    }
}
