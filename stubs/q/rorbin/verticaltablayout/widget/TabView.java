/*
 * Stand-in for VerticalTabLayout 1.2.x's TabView (q.rorbin.verticaltablayout.widget): the view of
 * one tab, checked while it is the selected tab.
 */
package q.rorbin.verticaltablayout.widget;

import android.content.Context;
import android.widget.Checkable;
import android.widget.FrameLayout;

public abstract class TabView extends FrameLayout implements Checkable, ITabView {

    public TabView(Context context) {
        super(context);
    }
}
