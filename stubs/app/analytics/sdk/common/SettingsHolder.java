/*
 * Stand-in for the analytics SDK (app.analytics.sdk) that app/init/AppCheckStarter starts, which is
 * not in the tree: a plain stand-in for a service that is not rebuilt; it sends nothing.
 */
package app.analytics.sdk.common;

import android.content.Context;

/**
 * The analytics switches, kept in the app's preferences; a switch never set is off.
 */
public class SettingsHolder {
    private static final String PREFS_NAME = "analytics_settings";

    public static boolean isEnabled(Context context, ConfigItems.Key key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key.name(), false);
    }
}
