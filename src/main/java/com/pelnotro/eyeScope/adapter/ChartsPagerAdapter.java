/*
 * Supplies the digital chart's pages to a ViewPager. The page count and titles come from
 * ScreeningConstants.examSourceOptions, and the three ids given to the constructor are passed
 * unchanged to each page fragment. Position 0 gets VisualPelnotroFragment and any other position
 * gets GeneralInspectionFragment.
 */
package com.pelnotro.eyeScope.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnotro.eyeScope.examine.GeneralInspectionFragment;
import com.pelnotro.eyeScope.examine.VisualPelnotroFragment;
import com.pelnotro.eyeScope.util.ScreeningConstants;

/**
 * 数字视力表：ScreeningConstants.examSourceOptions 两页，智能视力检测(VisualPelnotroFragment)与手动录入(GeneralInspectionFragment)。
 */
public class ChartsPagerAdapter extends FragmentPagerAdapter {

    /**
     * These ids are only held so that each fragment created in getItem gets the same values.
     */
    private String encounterId;
    private String customerId;
    private String doctorId;

    public ChartsPagerAdapter(FragmentManager fm, String encounterId, String customerId, String doctorId) {
        super(fm);
        this.encounterId = encounterId;
        this.customerId = customerId;
        this.doctorId = doctorId;
    }

    @Override
    public Fragment getItem(int position) {
        // The choice depends on the index alone. If examSourceOptions ever held three entries,
        // positions 1 and 2 would both be GeneralInspectionFragment, and titles would still be
        // read from the list.
        if (position == 0) {
            return VisualPelnotroFragment.newInstance(encounterId, customerId, doctorId);
        }
        return GeneralInspectionFragment.newInstance(encounterId, customerId, doctorId);
    }

    @Override
    public int getCount() {
        return ScreeningConstants.examSourceOptions.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ScreeningConstants.examSourceOptions.get(position);
    }
}
