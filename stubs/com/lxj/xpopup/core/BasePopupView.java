/*
 * Stand-in for XPopup 1.x's BasePopupView (com.lxj.xpopup.core): a FrameLayout that is shown in a
 * window of its own. On the first show it inflates getImplLayoutId() into itself and calls onCreate
 * and the callback's onCreated; every show calls onShow, every dismiss (also by back key or an
 * outside touch) onDismiss and the callback's onDismiss. Subclasses place the window.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupView extends FrameLayout {

    public PopupInfo popupInfo;
    private PopupWindow window;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout of the popup's content; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    protected void initPopupContent() {
        if (getImplLayoutId() != 0) {
            inflate(getContext(), getImplLayoutId(), this);
        }
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** Shows the window holding this view at the popup's place. */
    protected abstract void showWindow(PopupWindow window);

    public BasePopupView show() {
        if (isShow()) {
            return this;
        }
        if (!created) {
            created = true;
            initPopupContent();
            onCreate();
            if (popupInfo != null && popupInfo.xPopupCallback != null) {
                popupInfo.xPopupCallback.onCreated();
            }
        }
        if (window == null) {
            // A PopupWindow here, shown and dismissed without animation, while XPopup's own popups
            // animate in and out.
            window = new PopupWindow(this);
            window.setFocusable(true);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    BasePopupView.this.onDismiss();
                    if (popupInfo != null && popupInfo.xPopupCallback != null) {
                        popupInfo.xPopupCallback.onDismiss();
                    }
                }
            });
        }
        showWindow(window);
        onShow();
        return this;
    }

    public void dismiss() {
        if (isShow()) {
            window.dismiss();
        }
    }

    public void toggle() {
        if (isShow()) {
            dismiss();
        } else {
            show();
        }
    }

    public boolean isShow() {
        return window != null && window.isShowing();
    }
}
