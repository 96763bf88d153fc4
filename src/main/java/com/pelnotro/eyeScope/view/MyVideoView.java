/*
 * A VideoView that also stores a fixed width and height passed in through setDimensions. Otherwise
 * it measures and plays the same as VideoView.
 */
package com.pelnotro.eyeScope.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    private int fixedWidth, fixedHeight;

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the values and requests no layout, so callers such as CommonVideoView follow it
     * with requestLayout themselves.
     */
    public void setDimensions(int w, int h) {
        this.fixedWidth = w;
        this.fixedHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context) {
        super(context);
    }
}
