/*
 * Stand-in for UMeng Share's UMImage (com.umeng.socialize.media): a picture to share, here the
 * thumbnail of a web page.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
