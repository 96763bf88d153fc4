/*
 * Stand-in for ExoMedia 3.x/4.x (com.devbrackets.android.exomedia.util.TimeFormatUtil), which Maven
 * Central does not serve: formats a play position in milliseconds as "m:ss" or "h:mm:ss".
 */
package com.devbrackets.android.exomedia.util;

import java.util.Locale;

public class TimeFormatUtil {

    public static String formatMs(long milliseconds) {
        if (milliseconds < 0) {
            return "--:--";
        }
        long seconds = (milliseconds % 60000) / 1000;
        long minutes = (milliseconds % 3600000) / 60000;
        long hours = milliseconds / 3600000;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
