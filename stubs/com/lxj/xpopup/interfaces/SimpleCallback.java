/*
 * Stand-in for XPopup 1.x's SimpleCallback (com.lxj.xpopup.interfaces): an XPopupCallback that does
 * nothing, to override only what is needed.
 */
package com.lxj.xpopup.interfaces;

public class SimpleCallback implements XPopupCallback {

    @Override
    public void onCreated() {
    }

    @Override
    public void onDismiss() {
    }
}
