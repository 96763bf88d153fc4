/*
 * Turns connectivity-change broadcasts into one int and passes it to whatever listener
 * BaseActivity.netStateListener holds at that moment. The int is the active network's
 * ConnectivityManager type, or -1 when nothing is connected. Broadcasts with another action are
 * ignored, as are changes that arrive while no listener is set.
 */
package com.pelnotro.eyeScope.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnotro.eyeScope.BaseActivity;

/**
 * 网络状态变化广播, 通知当前页面网络类型 (-1 无网络)
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {

    public interface NetStateListener {
        void onNetworkChanged(int type);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // -1 covers both cases: no active network, and an active network that is not connected.
        int type = info != null && info.isConnected() ? info.getType() : -1;
        if (BaseActivity.netStateListener != null) {
            BaseActivity.netStateListener.onNetworkChanged(type);
        }
    }
}
