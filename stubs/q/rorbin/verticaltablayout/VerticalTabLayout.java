/*
 * Stand-in for VerticalTabLayout 1.2.x (q.rorbin.verticaltablayout), which Maven Central does not
 * serve: a vertical, scrolling column of TabViews. Tapping a tab or setTabSelected checks it,
 * unchecks the previous one and tells the listeners (onTabSelected, or onTabReselected when it was
 * already the selected tab). The first tab added is checked without telling anyone.
 */
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.widget.TabView;

public class VerticalTabLayout extends ScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(TabView tab, int position);

        void onTabReselected(TabView tab, int position);
    }

    private final LinearLayout tabStrip;
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private TabView selectedTab;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeAllTabs() {
        tabStrip.removeAllViews();
        selectedTab = null;
    }

    public void addTab(final TabView tab) {
        tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(tabStrip.indexOfChild(v));
            }
        });
        if (tabStrip.indexOfChild(tab) == 0) {
            tab.setChecked(true);
            selectedTab = tab;
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Selects the tab at the position once the layout has run, as the library does. */
    public void setTabSelected(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                selectTab(position);
            }
        });
    }

    private void selectTab(int position) {
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        TabView tab = (TabView) tabStrip.getChildAt(position);
        boolean changed = tab != selectedTab;
        if (changed) {
            if (selectedTab != null) {
                selectedTab.setChecked(false);
            }
            tab.setChecked(true);
            selectedTab = tab;
            smoothScrollTo(0, tab.getTop());
        }
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            if (changed) {
                listener.onTabSelected(tab, position);
            } else {
                listener.onTabReselected(tab, position);
            }
        }
    }
}
