/*
 * Holds one tab's title and its selected and unselected icon values, set once in the constructor
 * and returned unchanged through the CustomTabEntity getters that the tab layout library reads.
 */
package com.pelnotro.eyeScope.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * 功能<br/>
 *      标签栏的一个标签：标题、选中图标、未选中图标
 */
public class TabEntity implements CustomTabEntity {
    private String title;
    private int selectedIcon;
    private int unselectedIcon;

    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
