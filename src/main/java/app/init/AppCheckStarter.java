/*
 * Starts, at most once per process while a start succeeds, a background thread that sends a
 * collected info event, but only from the process whose name equals the package name and only when
 * a stored setting allows it. Synchronized init and the static flag keep repeat calls from
 * starting more threads.
 */
package app.init;

import android.content.Context;
import android.text.TextUtils;

import app.analytics.sdk.common.ConfigItems;
import app.analytics.sdk.common.EventSender;
import app.analytics.sdk.common.ProcessUtil;
import app.analytics.sdk.common.SettingsHolder;
import app.analytics.sdk.data.InfoCollector;
import app.analytics.sdk.util.log.ImageLoader;

public class AppCheckStarter {
    private static boolean initialized;

    public static synchronized void init(Context context) {
        try {
            // A null context leaves the flag false, so a later call with a real context can still
            // start the thread.
            if (context != null && !initialized) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only send from the main process, and only when the internal switch is on
                            String appName = ProcessUtil.getProcessName(context);
                            String pkg = context.getPackageName();
                            if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(pkg) && appName.equals(pkg) && SettingsHolder.isEnabled(context, ConfigItems.Key.U_INTERNAL)) {
                                EventSender.send(context, 32777, InfoCollector.getInstance(context).collect(), null);
                            }
                        } catch (Throwable th) {
                        }
                    }
                }).start();
                // Set as soon as the thread starts, so a run that skips the send or fails inside
                // still counts as done.
                initialized = true;
            }
        } catch (Throwable e) {
            ImageLoader.log("internal", "e is " + e.getMessage());
        }
    }
}
