/*
 * Wraps device identity and system queries. The IMEI and IMSI readers turn a SecurityException or
 * a null result into an empty string. The user agent, release string and API level check come
 * straight from the platform.
 */
package com.pelnotro.eyeScope.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

/**
 * 设备与系统信息
 */
public class SystemUtils {

    /**
     * IMEI, 无权限或无法读取时为空字符串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId2(Context context) {
        try {
            // A SecurityException is caught when the phone-state permission has not been granted.
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * IMSI, 无权限或无法读取时为空字符串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSubscriberId2(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            // Same pattern as getDeviceId2, applied to the subscriber id.
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getUserAgent(Context context) {
        // Returns the default user agent that a WebView would send.
        return WebSettings.getDefaultUserAgent(context);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * True below API 23, where permissions are granted at install time rather than requested at
     * runtime.
     */
    public static boolean isPreMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
