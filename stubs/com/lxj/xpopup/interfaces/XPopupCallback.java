/*
 * Stand-in for XPopup 1.x's XPopupCallback (com.lxj.xpopup.interfaces): told when a popup's views
 * are created and when it is dismissed.
 */
package com.lxj.xpopup.interfaces;

public interface XPopupCallback {

    void onCreated();

    void onDismiss();
}
