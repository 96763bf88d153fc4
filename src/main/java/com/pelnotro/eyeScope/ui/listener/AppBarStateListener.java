/*
 * Maps AppBarLayout offsets to three states and calls onStateChanged only when the state changes.
 * An offset of 0 means expanded. An absolute offset of at least the total scroll range means
 * collapsed. Anything in between is idle.
 */
package com.pelnotro.eyeScope.ui.listener;

import android.support.design.widget.AppBarLayout;

/**
 * AppBarLayout 展开/折叠状态监听：只在状态改变时回调 onStateChanged。
 */
public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * The state starts as IDLE, so a first report in the middle range gives no callback. For
     * example, with a range of 300, offsets 0, -150 and -300 give the callbacks EXPANDED, IDLE and
     * COLLAPSED.
     */
    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            currentState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            currentState = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
