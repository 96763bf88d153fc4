/*
 * Sets an ImageView to a fixed width with wrap-content height, and caps its height at five times
 * that width.
 */
package com.pelnotro.eyeScope.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageSizer {

    /**
     *
     * @param imageView
     * @param width     图片宽
     */
    public static void setImageWidth(Context context, ImageView imageView, int width){
        if (context==null ||imageView == null) return;


        // A width below 1 means the full screen width in pixels.
        if (width < 1) width = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams para = imageView.getLayoutParams();

        /** * 设置图片宽度为指定宽度 */
        para.width = width;
        /** 按照宽度比例来设置图片控件的高度 */
        para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imageView.setLayoutParams(para);
        imageView.setMaxWidth(width);
        // The maximum height is five times the width; for example, a width of 300 allows heights
        // up to 1500.
        imageView.setMaxHeight(width*5);
    }
}
