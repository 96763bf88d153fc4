/*
 * Spins a three-quarter arc by redrawing itself. Each onDraw paints a 270-degree arc starting at
 * the current angle, advances the angle by 10 degrees and, while the view is visible, schedules
 * another draw 30 ms later.
 */
package com.pelnotro.eyeScope.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 旋转的进度圈 (智能检测进行中)
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#0487EF"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, and the arc bounds are inset by it. For
        // example, a 100-pixel view gets a 10-pixel stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // The angle wraps at 360, so it stays between 0 and 350 in steps of 10.
        angle = (angle + 10) % 360;
        // Redraws are rescheduled only while the view is VISIBLE.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(30);
        }
    }
}
