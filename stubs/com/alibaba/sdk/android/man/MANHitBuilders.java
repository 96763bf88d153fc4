/*
 * Stand-in for Aliyun Mobile Analytics (MAN), an analytics service that is not rebuilt here: builds
 * a custom event as a map.
 */
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANHitBuilders {

    public static class MANCustomHitBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public MANCustomHitBuilder(String eventLabel) {
            hit.put("eventLabel", eventLabel);
        }

        public MANCustomHitBuilder setDurationOnEvent(long duration) {
            hit.put("duration", String.valueOf(duration));
            return this;
        }

        public MANCustomHitBuilder setEventPage(String page) {
            hit.put("page", page);
            return this;
        }

        public MANCustomHitBuilder setProperties(Map<String, String> properties) {
            hit.putAll(properties);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
