/*
 * Keeps a process-wide singleton list of live activities so that all registered screens can be
 * finished together.
 */
package com.pelnotro.eyeScope;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollector {

    private static ActivityCollector instance = new ActivityCollector();

    private static List<Activity> activities = new ArrayList<>();

    private ActivityCollector() {
    }

    public static ActivityCollector getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        // The size is read once, so the list must not change during the loop; null entries are
        // skipped, and clear() empties the list afterwards.
        for (int i = 0, size = activities.size(); i < size; i++) {
            if (null != activities.get(i)) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }
}
