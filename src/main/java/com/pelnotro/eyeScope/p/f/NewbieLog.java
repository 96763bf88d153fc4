/*
 * Static logging helpers for the guide code, tagged "NewbieGuide". Every level method, with or
 * without a Throwable, has an empty body, so calling them has no effect. getCallerInfo can build a
 * tag that names the calling class, method and line.
 */
package com.pelnotro.eyeScope.p.f;

import android.text.TextUtils;

import java.util.Locale;

@SuppressWarnings({"unused", "SameParameterValue"})
public class NewbieLog {
    public static final int DEFAULT_DEPTH = 8;
    private static final String TAG = "NewbieGuide";
    private static final int STACK_DEPTH = 8;

    private static String getCallerInfo() {
        // Reads frame index 4 (STACK_DEPTH / 2) of the current thread's stack trace as the caller.
        // Adding or removing a wrapper call between the caller and this method changes which frame
        // is read.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[STACK_DEPTH / 2];
        String className = caller.getClassName();
        // Keeps only the simple name, so "com.x.Foo" becomes "Foo". An inner class keeps its "$"
        // part, as in "Outer$Inner".
        className = className.substring(className.lastIndexOf(".") + 1);
        // ClassName.MethodName(L:LineNumber)
        String tagFormat = "%s.%s(L:%d)";
        String callerTag = String.format(Locale.CHINA, tagFormat, className, caller.getMethodName(), caller.getLineNumber());
        // adapt TAG
        if (!TextUtils.isEmpty(TAG)) {
            return TAG + ":" + callerTag;
        }
        return callerTag;
    }

    public static void info(String msg) {

    }

    public static void info(String msg, Throwable tr) {

    }

    public static void debug(String msg) {

    }

    public static void debug(String msg, Throwable tr) {

    }

    public static void verbose(String msg) {

    }

    public static void verbose(String msg, Throwable tr) {

    }

    public static void warning(String msg) {

    }

    public static void warning(String msg, Throwable tr) {

    }

    public static void error(String msg) {

    }

    public static void error(String msg, Throwable tr) {

    }
}
