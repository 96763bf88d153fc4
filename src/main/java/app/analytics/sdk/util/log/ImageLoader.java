package app.analytics.sdk.util.log;

import android.util.Log;

/**
 * The analytics part's logger (despite its name).
 */
public class ImageLoader {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
