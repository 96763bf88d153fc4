/*
 * Stand-in for Banner 1.4 (com.youth.banner), which Maven Central does not serve: makes the view
 * for one banner page and shows an image (a path or URL from setImages) in it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
