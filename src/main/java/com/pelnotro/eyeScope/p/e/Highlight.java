/*
 * Describes one highlighted target view, with its shape, corner radius and padding, set through
 * chained setters on an instance from forView. getRectWithPadding gets the view's position
 * relative to a parent from ViewUtils.getRelativeRect and grows it by the padding on every side.
 * getMaxRadius gives half of the view's larger side.
 */
package com.pelnotro.eyeScope.p.e;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.pelnotro.eyeScope.p.f.NewbieLog;
import com.pelnotro.eyeScope.p.f.ViewUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Highlight {
    private HighlightShape shape;
    private View targetView;
    private int radius;
    private int padding;

    private Highlight(View targetView) {
        // The shape starts as a rectangle. Radius and padding start at 0 until their setters are
        // called.
        this.shape = HighlightShape.RECTANGLE;
        this.targetView = targetView;
    }

    public static Highlight forView(View targetView) {
        return new Highlight(targetView);
    }

    public Highlight setShape(HighlightShape shape) {
        this.shape = shape;
        return this;
    }

    public int getRadius() {
        return radius;
    }

    public HighlightShape getShape() {
        return shape;
    }

    public Highlight setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public Highlight setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public int getPadding() {
        return padding;
    }

    public int getMaxRadius() {
        if (targetView == null) {
            return 0;
        }
        // Uses integer halves, so a 101×60 view gives max(50, 30) = 50. Before layout both sizes
        // are 0, so the result is 0.
        return Math.max(targetView.getWidth() / 2, targetView.getHeight() / 2);
    }

    public RectF getRectWithPadding(View parent) {
        RectF rectF = new RectF();
        // Throws IllegalArgumentException when parent or targetView is null, because
        // getRelativeRect checks both.
        Rect rect = ViewUtils.getRelativeRect(parent, targetView);
        // Padding pushes each edge outward, so (10,20,110,70) with padding 4 becomes
        // (6,16,114,74). A negative padding shrinks the rect instead.
        rectF.left = rect.left - padding;
        rectF.top = rect.top - padding;
        rectF.right = rect.right + padding;
        rectF.bottom = rect.bottom + padding;
        NewbieLog.verbose(targetView.getClass().getSimpleName() + "'s location:" + rectF);
        return rectF;
    }

    public enum HighlightShape {
        CIRCLE,
        RECTANGLE,
        OVAL,
        ROUND_RECTANGLE
    }
}
