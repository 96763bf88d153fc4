/*
 * Stand-in for Trinea's android-common JSONUtils, which Maven Central does not serve: a flat JSON
 * object turned into a map of its keys; a nested object or array stays as its JSON text.
 */
package cn.trinea.android.common.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtils {

    public static Map<String, String> parseKeyAndValueToMap(String source) {
        try {
            JSONObject object = new JSONObject(source);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.isNull(key) ? null : object.getString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
