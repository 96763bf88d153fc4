/*
 * Builds one PatientChooseFragment2 per entry of ScreeningConstants.sortOptions and uses that
 * entry as the title.
 */
package com.pelnotro.eyeScope.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnotro.eyeScope.examine.PatientChooseFragment2;
import com.pelnotro.eyeScope.util.ScreeningConstants;

/**
 * 病患列表：一页一个排序方式(ScreeningConstants.sortOptions)。
 */
public class PatientPagerAdapter extends FragmentPagerAdapter {

    /**
     * The same type value, as given to the constructor, goes to every page.
     */
    private int type;

    public PatientPagerAdapter(FragmentManager fm, int type) {
        super(fm);
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets its own sort option together with the shared type.
        return PatientChooseFragment2.newInstance(ScreeningConstants.sortOptions.get(position), type);
    }

    @Override
    public int getCount() {
        return ScreeningConstants.sortOptions.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ScreeningConstants.sortOptions.get(position);
    }
}
