/*
 * Converts dp to pixels and reads the screen size from the context's display metrics.
 */
package com.pelnotro.eyeScope.util;

import android.content.Context;

/**
 * 功能<br/>
 *      尺寸换算与屏幕宽高
 */
public class DensityUtil {

    /**
     * dp 转 px
     */
    public static int dipToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel; for example,
        // 10 dp at density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
