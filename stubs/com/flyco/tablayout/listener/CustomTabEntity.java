/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout), which Maven Central does not serve for the
 * support library: one tab's title and its selected and unselected icons.
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
