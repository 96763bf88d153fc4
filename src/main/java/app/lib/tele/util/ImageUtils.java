package app.lib.tele.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载
 */
public class ImageUtils {

    /**
     * Shows the image resource in the view; resource 0 keeps the image the view already shows.
     */
    public static void loadImage(Context context, ImageView imageView, int resId) {
        // A null view is ignored as well, so callers need not check it.
        if (imageView == null || resId == 0) {
            return;
        }
        imageView.setImageResource(resId);
    }
}
