/*
 * Stand-in for FastBle 2.3.x (com.clj.fastble.callback.BleMtuChangedCallback), which Maven Central
 * does not serve: the result of asking the device for a larger MTU (main thread).
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
