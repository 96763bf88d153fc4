/*
 * Stand-in for Aliyun Mobile Analytics (MAN), an analytics service that is not rebuilt here.
 */
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANPageHitHelper {
    private final Map<String, String> pageProperties = new HashMap<>();

    public void updatePageProperties(Map<String, String> properties) {
        pageProperties.putAll(properties);
    }
}
