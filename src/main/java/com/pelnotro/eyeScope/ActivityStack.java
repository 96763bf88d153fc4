/*
 * Holds a lazily created singleton stack of activities. pushActivity adds an activity on top,
 * finishActivity finishes one and removes it, and finishAll keeps finishing the top entry until
 * the stack is empty.
 */
package com.pelnotro.eyeScope;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private Stack<Activity> activityStack; // 存放activity的堆栈
    private static ActivityStack instance;

    public static ActivityStack getInstance() {
        if (instance == null)
            instance = new ActivityStack();

        return instance;
    }

    /**
     * 关闭activity
     *
     * @param activity
     */
    public void finishActivity(Activity activity) {
        if (activityStack != null)
            if (activityStack.size() > 0)
                if (activity != null) {
                    activity.finish();
                    activityStack.remove(activity);
                }
    }

    /**
     * 向堆栈添加activity
     *
     * @param activity
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null)
            activityStack = new Stack<Activity>();
        activityStack.add(activity);
    }

    public void finishAll() {
        if (activityStack != null)
            while (activityStack.size() > 0) {
                Activity activity = currentActivity();
                // A null on top stops the loop, because finishActivity ignores null and the stack
                // would never shrink.
                if (activity == null) {
                    break;
                }
                finishActivity(activity);
            }
    }

    /**
     * Throws when the stack is empty or before the first pushActivity, since activityStack starts
     * out null.
     */
    public Activity currentActivity() {
        return activityStack.lastElement();
    }

}
