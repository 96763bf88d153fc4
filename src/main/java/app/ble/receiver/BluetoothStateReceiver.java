/*
 * Turns Bluetooth adapter state broadcasts into EventBus events: a MessageEvent with action 1 is
 * posted when the adapter reaches STATE_ON and one with action 2 when it reaches STATE_OFF.
 * Transitional states are only logged, and broadcasts with other actions are ignored.
 */
package app.ble.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.telecontroller.entity.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class BluetoothStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are dropped before logging or the switch, which would throw on
        // a null string.
        if (TextUtils.isEmpty(action)){
            return;
        }
        Logger.getInstance().debug(BluetoothStateReceiver.class,"蓝牙onReceive action="+action);
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED://蓝牙状态改变
                // ERROR is the default, so an intent lacking the extra matches no case and posts
                // nothing.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.getInstance().debug(BluetoothStateReceiver.class,"手机蓝牙正在开启........");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.getInstance().debug(BluetoothStateReceiver.class,"手机蓝牙开启........");
                        // A new event is posted per broadcast; subscribers tell on from off by its
                        // action value.
                        MessageEvent messageEvent = new MessageEvent();
                        messageEvent.setAction(1);
                        EventBus.getDefault().post(messageEvent);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.getInstance().debug(BluetoothStateReceiver.class,"手机蓝牙正在关闭........");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Logger.getInstance().debug(BluetoothStateReceiver.class,"手机蓝牙关闭........");
                        MessageEvent event = new MessageEvent();
                        event.setAction(2);
                        EventBus.getDefault().post(event);
                        break;
                }
                break;
        }
    }
}
