/*
 * Stand-in for EasyPopup 1.x (com.zyyoona7.popup), which Maven Central does not serve: a builder over
 * android.widget.PopupWindow. apply() inflates the content view, hands it to the OnViewListener and
 * sets up the window; showAtAnchorView places the popup next to an anchor view by a vertical and a
 * horizontal gravity plus an offset, as the library does.
 */
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {

    /** Creates the views of the popup's content, once, in apply(). */
    public interface OnViewListener {
        void initViews(View view, EasyPopup popup);
    }

    // YGravity of showAtAnchorView: where the popup sits vertically against the anchor.
    private static final int Y_CENTER = 0;
    private static final int Y_ABOVE = 1;
    private static final int Y_BELOW = 2;
    private static final int Y_ALIGN_TOP = 3;
    private static final int Y_ALIGN_BOTTOM = 4;
    // XGravity of showAtAnchorView: where the popup sits horizontally against the anchor.
    private static final int X_CENTER = 0;
    private static final int X_LEFT = 1;
    private static final int X_RIGHT = 2;
    private static final int X_ALIGN_LEFT = 3;
    private static final int X_ALIGN_RIGHT = 4;

    private Context context;
    private int layoutId;
    private int animationStyle;
    private OnViewListener onViewListener;
    private PopupWindow.OnDismissListener onDismissListener;
    private boolean focusAndOutsideEnable = true;
    private boolean focusable = true;
    private boolean outsideTouchable = true;
    private PopupWindow popupWindow;
    private View contentView;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContext(Context context) {
        this.context = context;
        return this;
    }

    public EasyPopup setContentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    public EasyPopup setOnViewListener(OnViewListener listener) {
        this.onViewListener = listener;
        return this;
    }

    /** True: the popup takes focus and closes on an outside touch (as set by setFocusable/setOutsideTouchable). */
    public EasyPopup setFocusAndOutsideEnable(boolean focusAndOutsideEnable) {
        this.focusAndOutsideEnable = focusAndOutsideEnable;
        return this;
    }

    public EasyPopup setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public EasyPopup setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public EasyPopup apply() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
        }
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (animationStyle != 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        if (focusAndOutsideEnable) {
            popupWindow.setFocusable(focusable);
            popupWindow.setOutsideTouchable(outsideTouchable);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(null);
        }
        popupWindow.setOnDismissListener(onDismissListener);
        if (onViewListener != null) {
            onViewListener.initViews(contentView, this);
        }
        return this;
    }

    /**
     * Shows the popup against the anchor: yGravity 0 centre, 1 above, 2 below, 3 top edges aligned,
     * 4 bottom edges aligned; xGravity 0 centre, 1 left of it, 2 right of it, 3 left edges aligned,
     * 4 right edges aligned; x and y then shift it.
     */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        if (popupWindow == null) {
            return;
        }
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        switch (yGravity) {
            case Y_ABOVE:
                y -= height + anchor.getHeight();
                break;
            case Y_ALIGN_BOTTOM:
                y -= height;
                break;
            case Y_CENTER:
                y -= anchor.getHeight() / 2 + height / 2;
                break;
            case Y_ALIGN_TOP:
                y -= anchor.getHeight();
                break;
            case Y_BELOW:
            default:
                break;
        }
        switch (xGravity) {
            case X_LEFT:
                x -= width;
                break;
            case X_ALIGN_RIGHT:
                x -= width - anchor.getWidth();
                break;
            case X_CENTER:
                x += anchor.getWidth() / 2 - width / 2;
                break;
            case X_RIGHT:
                x += anchor.getWidth();
                break;
            case X_ALIGN_LEFT:
            default:
                break;
        }
        popupWindow.showAsDropDown(anchor, x, y);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
