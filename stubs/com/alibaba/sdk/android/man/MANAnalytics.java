/*
 * Stand-in for Aliyun Mobile Analytics (MAN), an analytics service that is not rebuilt here: the
 * signed-in account and the events sent are kept in memory only.
 */
package com.alibaba.sdk.android.man;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MANAnalytics {
    private String userNick;
    private String userId;
    private final Tracker tracker = new Tracker();

    public void updateUserAccount(String userNick, String userId) {
        this.userNick = userNick;
        this.userId = userId;
    }

    public void userRegister(String userNick) {
        this.userNick = userNick;
    }

    public Tracker getDefaultTracker() {
        return tracker;
    }

    public static class Tracker {
        private final List<Map<String, String>> sent = new ArrayList<>();

        public void send(Map<String, String> hit) {
            sent.add(hit);
        }
    }
}
