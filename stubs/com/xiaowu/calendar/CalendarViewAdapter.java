/*
 * Stand-in for the xiaowu sign-in calendar (com.xiaowu.calendar.CalendarViewAdapter), a vendored
 * widget with no published artifact: an endless pager adapter that cycles through a fixed array of
 * views (page n shows views[n % views.length]).
 */
package com.xiaowu.calendar;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class CalendarViewAdapter<V extends View> extends PagerAdapter {

    private final V[] views;

    public CalendarViewAdapter(V[] views) {
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        V view = views[position % views.length];
        if (view.getParent() == container) {
            ((ViewPager) container).removeView(view);
        }
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The same views are reused for every page; instantiateItem moves them.
    }

    public V[] getAllItems() {
        return views;
    }
}
