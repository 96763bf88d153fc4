/*
 * Stand-in for FastBle 2.3.x (com.clj.fastble.callback.BleNotifyCallback), which Maven Central does
 * not serve: whether notifications were switched on, then each value the device sends (main thread).
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
