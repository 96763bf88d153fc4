/*
 * Stand-in for XPopup 1.x's PopupInfo (com.lxj.xpopup.core): what the Builder gave a popup.
 */
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public View atView;
    public XPopupCallback xPopupCallback;
}
