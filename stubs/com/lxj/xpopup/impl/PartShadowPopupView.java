/*
 * Stand-in for XPopup 1.x's PartShadowPopupView (com.lxj.xpopup.impl): a popup shown right below
 * its anchor view (Builder.atView), across the screen's width, down to the bottom of the screen.
 * The content sits at the top; the rest is a shadow that closes the popup when touched.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lxj.xpopup.core.BasePopupView;

public abstract class PartShadowPopupView extends BasePopupView {

    private static final int SHADOW_COLOR = 0x7F000000;

    public PartShadowPopupView(Context context) {
        super(context);
        setBackgroundColor(SHADOW_COLOR);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        // Touches on the content stay there; only the shadow below it closes the popup.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setClickable(true);
        }
    }

    @Override
    protected void showWindow(PopupWindow window) {
        if (popupInfo == null || popupInfo.atView == null) {
            throw new IllegalArgumentException("atView() must be called before show()!");
        }
        View anchor = popupInfo.atView;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int below = getResources().getDisplayMetrics().heightPixels - location[1] - anchor.getHeight();
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(below > 0 ? below : ViewGroup.LayoutParams.WRAP_CONTENT);
        window.showAsDropDown(anchor);
    }
}
