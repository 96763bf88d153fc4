/*
 * Reads the active network from ConnectivityManager and reports it in two forms: the raw platform
 * type, or a reduced code of -1, 0 or 1. A missing ConnectivityManager, no active network and an
 * active network that is not connected all give -1.
 */
package com.pelnotro.eyeScope.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 功能<br/>
 *      网络状态
 */
public class NetworkUtils {

    /**
     * These codes are what getNetworkState returns. Only NETWORK_NONE is also used by
     * getNetworkType.
     */
    private static final int NETWORK_NONE = -1;
    private static final int NETWORK_MOBILE = 0;
    private static final int NETWORK_WIFI = 1;

    /**
     * 当前连接的网络类型（ConnectivityManager.TYPE_*，如 TYPE_WIFI = 1），无网络时为 -1
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Returns the platform's type value as it is, so callers compare it against
        // ConnectivityManager.TYPE_* constants.
        return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
    }

    /**
     * 网络状态：-1 无网络，0 移动网络（及其他连接），1 WIFI
     */
    public static int getNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as mobile (0).
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
