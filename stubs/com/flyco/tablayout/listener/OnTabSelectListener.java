/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout), which Maven Central does not serve for the
 * support library: told when the user taps a tab other than the current one, or the current one.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
