/*
 * Stand-in for the analytics SDK (app.analytics.sdk) that app/init/AppCheckStarter starts, which is
 * not in the tree: a plain stand-in for a service that is not rebuilt; it sends nothing.
 */
package app.analytics.sdk.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtil {

    /**
     * The name of the process this code runs in, or null when it is not listed.
     */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
