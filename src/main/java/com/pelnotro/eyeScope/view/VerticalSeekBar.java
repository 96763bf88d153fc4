/*
 * Turns a SeekBar upright by swapping width and height for measuring and sizing, then rotating the
 * canvas so the horizontal drawing runs from bottom to top. Touch input is handled here rather
 * than by SeekBar: the touch's y position is mapped to a progress value and passed to setProgress.
 * Because SeekBar's own touch handling is bypassed, the stored listener is given the start and
 * stop tracking calls directly.
 */
package com.pelnotro.eyeScope.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the maximum is at the top.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Kept alongside super's copy because onTouchEvent needs it to send the start and stop
     * callbacks itself.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing h as the width makes SeekBar lay its track out along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The measured size comes back in horizontal terms, so it is swapped again before being
        // stored.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After rotating -90 degrees the x axis points up; translating by -height moves x = 0 to
        // the bottom edge, so the track is drawn from bottom to top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the size handling at the current size, so the thumb is placed again for the new
        // progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the press already moves the thumb
            case MotionEvent.ACTION_MOVE:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                if (height > 0) {
                    float y = event.getY() - getPaddingTop();
                    // y counts down from the top, so progress is max minus its share: with max
                    // 100, a height of 200 and y 50, progress is 100 − 25 = 75. A touch outside
                    // the padding is clamped to the range 0 to max.
                    int progress = getMax() - (int) (getMax() * y / height);
                    setProgress(Math.max(0, Math.min(getMax(), progress)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Returning true keeps the whole gesture coming to this view; a disabled bar returns false
        // and receives none of it.
        return true;
    }
}
