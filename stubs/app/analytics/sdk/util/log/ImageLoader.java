/*
 * Stand-in for the analytics SDK (app.analytics.sdk) that app/init/AppCheckStarter starts, which is
 * not in the tree: a plain stand-in for a service that is not rebuilt; it sends nothing.
 */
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
