/*
 * Stand-in for the analytics SDK (app.analytics.sdk) that app/init/AppCheckStarter starts, which is
 * not in the tree: a plain stand-in for a service that is not rebuilt; it sends nothing.
 */
package app.analytics.sdk.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the app and device fields an analytics event carries.
 */
public class InfoCollector {
    private static InfoCollector instance;
    private final Context context;

    private InfoCollector(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized InfoCollector getInstance(Context context) {
        if (instance == null) {
            instance = new InfoCollector(context);
        }
        return instance;
    }

    public JSONObject collect() {
        JSONObject info = new JSONObject();
        try {
            info.put("package", context.getPackageName());
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put("versionName", packageInfo.versionName);
            } catch (Exception e) {
                info.put("versionName", "");
            }
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
        } catch (JSONException e) {
            // the keys are plain strings, put does not fail
        }
        return info;
    }
}
