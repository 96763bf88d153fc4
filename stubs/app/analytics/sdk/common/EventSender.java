/*
 * Stand-in for the analytics SDK (app.analytics.sdk) that app/init/AppCheckStarter starts, which is
 * not in the tree: a plain stand-in for a service that is not rebuilt; it sends nothing.
 */
package app.analytics.sdk.common;

import android.content.Context;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANServiceProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends an analytics event, named by its number, with the collected fields as its properties.
 */
public class EventSender {

    public static void send(Context context, int eventId, JSONObject info, Object extra) {
        Map<String, String> properties = new HashMap<>();
        if (info != null) {
            Iterator<String> keys = info.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                properties.put(key, info.optString(key));
            }
        }
        MANServiceProvider.getService().getMANAnalytics().getDefaultTracker()
                .send(new MANHitBuilders.MANCustomHitBuilder(String.valueOf(eventId))
                        .setEventPage(context.getPackageName())
                        .setProperties(properties)
                        .build());
    }
}
