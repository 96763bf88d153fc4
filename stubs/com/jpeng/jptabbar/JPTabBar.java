/*
 * Stand-in for JPTabBar (com.jpeng.jptabbar), which Maven Central does not serve: a bottom bar of
 * equal tabs, each an icon over a title. With a ViewPager as container, tapping a tab turns the
 * pager and turning the pager selects the tab; the listener hears each selection and may veto a tap.
 */
package com.jpeng.jptabbar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JPTabBar extends LinearLayout {

    public interface OnTabSelectListener {
        void onTabSelect(int index);

        /** Returning true keeps the tapped tab from being selected. */
        boolean onInterruptSelect(int index);
    }

    /**
     * The selected and normal colours are fixed here, while JPTabBar takes them from its own XML
     * attributes.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#0487EF");
    private static final int NORMAL_COLOR = Color.parseColor("#9E9E9E");

    private String[] titles = new String[0];
    private int[] normalIcons = new int[0];
    private int[] selectedIcons = new int[0];
    private int selectIndex;
    private ViewPager container;
    private OnTabSelectListener tabListener;

    public JPTabBar(Context context) {
        this(context, null);
    }

    public JPTabBar(Context context, AttributeSet attrs) {
        // The attrs only reach LinearLayout; none of JPTabBar's own tab attributes (colours, sizes
        // and the like) are read in this stub.
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public JPTabBar setTitles(String... titles) {
        this.titles = titles;
        return this;
    }

    public JPTabBar setNormalIcons(int... normalIcons) {
        this.normalIcons = normalIcons;
        return this;
    }

    public JPTabBar setSelectedIcons(int... selectedIcons) {
        this.selectedIcons = selectedIcons;
        return this;
    }

    /** Makes the tabs from the titles and icons set. */
    public void generate() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            int size = (int) (24 * density + 0.5f);
            tab.addView(icon, new LayoutParams(size, size));
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabListener != null && tabListener.onInterruptSelect(index)) {
                        return;
                    }
                    if (container != null && container.getCurrentItem() != index) {
                        // The pager's page change selects the tab.
                        container.setCurrentItem(index);
                    } else {
                        setSelectTab(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabs();
    }

    public void setContainer(ViewPager container) {
        this.container = container;
        container.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectTab(position);
            }
        });
    }

    public void setSelectTab(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        selectIndex = index;
        updateTabs();
        if (tabListener != null) {
            tabListener.onTabSelect(index);
        }
    }

    public int getSelectPosition() {
        return selectIndex;
    }

    public void setTabListener(OnTabSelectListener tabListener) {
        this.tabListener = tabListener;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == selectIndex;
            int[] icons = selected ? selectedIcons : normalIcons;
            if (i < icons.length) {
                ((ImageView) tab.getChildAt(0)).setImageResource(icons[i]);
            }
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setSelected(selected);
        }
    }
}
