/*
 * Draws a green outline made of the left, top and right edges of a rectangle, with the bottom left
 * open, and can switch to a closed outline with a second color filled inside. setBounds places the
 * shape and removes any fill. setOverlay adds the fill. Both methods call invalidate, so onDraw
 * rebuilds the path from the current fields each time.
 */
package com.pelnotro.eyeScope.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pelnotro.eyeScope.R;

public class CameraOptometryLines extends View {

    /**
     * Edges in view pixels. They are all zero until setBounds runs, so drawing before that puts
     * the whole path at the origin.
     */
    private int left, top, right, bottom;
    private Paint overlayPaint, paint;
    private Path path;

    public CameraOptometryLines(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_00FF00));
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        // Clearing the fill here means new bounds always start as an outline, so call setOverlay
        // after setBounds to fill them.
        overlayPaint = null;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path = new Path();
        path.moveTo(left, bottom);
        path.lineTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        // Without a fill the path stays open, so the bottom edge from (right, bottom) to (left,
        // bottom) is not drawn.
        if (overlayPaint == null)
            canvas.drawPath(path, paint);
        else {
            path.close();
            canvas.drawPath(path, paint);
            // overlayPaint keeps Paint's default FILL style, so this fills the closed rectangle.
            // Because it is drawn after the outline, it covers the inner half of the stroke.
            canvas.drawPath(path, overlayPaint);
        }
    }

    public CameraOptometryLines(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraOptometryLines(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This constructor path and the single-argument constructor both set up the stroke
        // paint.
        initPaint();
    }

    public void setOverlay() {
        overlayPaint = new Paint();
        overlayPaint.setColor(getResources().getColor(R.color.color_92DEAF));
        overlayPaint.setStrokeWidth(3);
        invalidate();
    }
}
