/*
 * Draws the tap-to-focus indicator. showAt places the view under the touch and starts a 300 ms
 * shrink from 1.5x. CameraContainer then reports the autofocus result through onFocusSuccess or
 * onFocusFailed, which swap the image. One handler holds the pending hide, and each call clears
 * its queue first, so a new tap or result replaces the earlier timeout.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.pelnotro.eyeScope.R;

/**
 * Focus frame shown where the user tapped: it shrinks in while the camera focuses, turns to the
 * success or failure image, then hides after a second.
 */
public class FocusImageView extends ImageView {

    private static final long HIDE_DELAY_MS = 1000;
    private final Handler handler = new Handler();
    private final Animation focusAnimation;

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        focusAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        focusAnimation.setDuration(300);
        setVisibility(View.GONE);
    }

    /**
     * Centres the frame on the touch point (raw screen coordinates minus the parent's offset) and
     * starts the focusing animation.
     */
    public void showAt(MotionEvent event) {
        // Before its first layout the view is GONE and measures 0, so the size from the layout
        // params is used for centring.
        int width = getWidth() > 0 ? getWidth() : getLayoutParams() != null ? getLayoutParams().width : 0;
        int height = getHeight() > 0 ? getHeight() : getLayoutParams() != null ? getLayoutParams().height : 0;
        int[] parentOffset = new int[2];
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationOnScreen(parentOffset);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            // Example: a tap at raw x 500, with the parent at screen x 0 and a width of 100, gives
            // a left margin of 450.
            margins.leftMargin = (int) event.getRawX() - parentOffset[0] - width / 2;
            margins.topMargin = (int) event.getRawY() - parentOffset[1] - height / 2;
            setLayoutParams(margins);
        }
        handler.removeCallbacksAndMessages(null);
        setImageResource(R.drawable.focus_focusing);
        setVisibility(View.VISIBLE);
        startAnimation(focusAnimation);
        // Hides after three seconds if no focus result arrives.
        handler.postDelayed(hideRunnable, HIDE_DELAY_MS * 3);
    }

    public void onFocusSuccess() {
        setImageResource(R.drawable.focus_focused);
        hideLater();
    }

    public void onFocusFailed() {
        setImageResource(R.drawable.focus_failed);
        hideLater();
    }

    private void hideLater() {
        handler.removeCallbacksAndMessages(null);
        // Replaces the three-second timeout with a one-second one once a result is shown.
        handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };
}
