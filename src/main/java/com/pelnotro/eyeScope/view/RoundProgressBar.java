/*
 * Draws a determinate progress ring. Each onDraw paints a full ring, then, when max is above zero,
 * an arc from the top whose sweep is progress's share of 360 degrees. The stroke width follows the
 * view's size, so the ring scales with its layout.
 */
package com.pelnotro.eyeScope.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A ring-shaped progress bar: a grey ring with the progress drawn over it as an arc from the top,
 * clockwise. The range is the ProgressBar's max (android:max).
 */
public class RoundProgressBar extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int ringColor = Color.parseColor("#9E9E9E");
    private int progressColor = Color.parseColor("#0487EF");

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        // The horizontal progress style gives the determinate max/progress model; onDraw never
        // calls super, so that style's own drawable is never painted.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side, at least 4 px: a 120×120 view gets 10 px, a
        // 30×30 view gets 4.
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        // Insetting the oval by half the stroke keeps the whole stroke inside the view's bounds.
        float inset = stroke / 2f;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);

        paint.setColor(ringColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (getMax() > 0) {
            paint.setColor(progressColor);
            // 360f comes first, so the division is done in float: progress 25 of max 100 sweeps 90
            // degrees, and -90 starts the arc at the top.
            canvas.drawArc(oval, -90, 360f * getProgress() / getMax(), false, paint);
        }
    }
}
