/*
 * An ImageView that darkens its drawable, or its background when there is no drawable, with a
 * multiply color filter while a finger is down, and clears it on release or cancel. Touch events
 * go through a GestureDetector that turns taps and long presses into the view's click and
 * long-click actions.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view that darkens its drawable while pressed.
 */
public class FilterImageView extends ImageView implements GestureDetector.OnGestureListener {
    private GestureDetector gestureDetector;

    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
    }

    private void clearFilter() {
        Drawable d = getDrawable();
        if (d == null) {
            d = getBackground();
        }
        if (d != null) {
            d.clearColorFilter();
        }
    }

    private void applyFilter() {
        Drawable d = getDrawable();
        if (d == null) {
            d = getBackground();
        }
        if (d != null) {
            // The color is applied with MULTIPLY, so each channel of the image is scaled down
            // rather than replaced.
            d.setColorFilter(-7829368, PorterDuff.Mode.MULTIPLY);
        }
    }

    public boolean onDown(MotionEvent e) {
        applyFilter();
        // Returning true claims the gesture, so the detector keeps receiving the rest of the
        // events.
        return true;
    }

    public void onLongPress(MotionEvent e) {
        // The filter stays on after a long press until the finger lifts.
        performLongClick();
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        performClick();
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The filter is cleared before the detector sees the event, so release and cancel always
        // remove it, whatever the detector returns.
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP) {
            clearFilter();
        }
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
}
