/*
 * Fills an upward-pointing triangle spanning its bounds, with the apex at the top centre and the
 * base along the bottom edge. A CornerPathEffect with the given radius rounds every corner. The
 * path is rebuilt from the current bounds on each draw, so the arrow resizes with them.
 */
package com.pelnotro.telecontroller.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 弹出菜单上方的小箭头：向上的三角形，尖角按给定半径圆滑
 */
public class ArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ArrowDrawable(int radius, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The radius softens all three corners, not just the apex; with a radius of 0 the corners
        // stay sharp.
        paint.setPathEffect(new CornerPathEffect(radius));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // reset clears the previous draw's outline before the path is rebuilt for the current
        // bounds.
        path.reset();
        path.moveTo(bounds.left, bounds.bottom);
        // exactCenterX keeps half pixels, so the apex stays centred in bounds with an odd width.
        path.lineTo(bounds.exactCenterX(), bounds.top);
        path.lineTo(bounds.right, bounds.bottom);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the areas beside the triangle are left uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
