/*
 * Bridges the banner widget's image callback to Universal Image Loader, casting each path to
 * String and passing it with its view to that library's singleton.
 */
package com.pelnotro.eyeScope.util;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

/**
 * 功能<br/>
 *      Banner 使用的图片加载器
 */

public class BannerImageLoader extends ImageLoader
{
    @Override
    public void displayImage(Context context, Object path, ImageView imageView)
    {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage((String)path, imageView);
    }
}
