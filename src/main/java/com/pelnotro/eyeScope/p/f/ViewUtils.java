/*
 * Finds where a view sits inside an ancestor by walking up the view tree and adding each level's
 * hit-rect offset. The walk stops at the given parent or at the activity's decor view. The final
 * size comes from the target's measured dimensions.
 */
package com.pelnotro.eyeScope.p.f;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ViewUtils {

    private final static String FRAME_LAYOUT_CLASS = "NoSaveStateFrameLayout";

    public static Rect getRelativeRect(View parent, View target) {
        if (target == null || parent == null) throw new IllegalArgumentException("parent and child can not be null .");
        View decorView = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            decorView = ((Activity) context).getWindow().getDecorView();
        }
        Rect bounds = new Rect();
        Rect tempRect = new Rect();
        if (target == parent) {
            // When the target is the parent, the result is its own hit rect, which is in its
            // parent's coordinates and does not start at 0,0.
            target.getHitRect(bounds);
            return bounds;
        }
        View current = target;
        while (current != decorView && current != parent) {
            current.getHitRect(tempRect);
            if (!current.getClass().equals(FRAME_LAYOUT_CLASS)) {
                // Each hit rect's left/top is that view's offset inside its own parent. A target
                // at (10,5) inside a layout at (0,100) adds up to (10,105).
                bounds.left += tempRect.left;
                bounds.top += tempRect.top;
            }
            current = (View) current.getParent();
            // When the new ancestor's parent is a ViewPager, the walk jumps straight to the
            // ViewPager, so the page's own hit-rect offset is not added.
            if (current != null && current.getParent() != null && current.getParent() instanceof ViewPager) {
                current = (View) current.getParent();
            }
        }
        // Before measurement the rect has zero size at the summed offset.
        bounds.right = bounds.left + target.getMeasuredWidth();
        bounds.bottom = bounds.top + target.getMeasuredHeight();
        return bounds;
    }
}
