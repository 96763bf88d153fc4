/*
 * Stand-in for FastBle 2.3.x (com.clj.fastble.callback.BleGattCallback), which Maven Central does not
 * serve: told about one connection, from the attempt to the disconnection. All calls come on the
 * main thread; onConnectSuccess comes once the services are discovered.
 */
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device,
            BluetoothGatt gatt, int status);
}
