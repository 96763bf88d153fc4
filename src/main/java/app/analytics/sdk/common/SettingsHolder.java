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
