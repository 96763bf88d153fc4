/*
 * Stand-in for Aliyun Mobile Analytics (MAN), an analytics service that is not rebuilt here: the
 * service the app reports to. It keeps what it is given on this device and sends nothing.
 */
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
