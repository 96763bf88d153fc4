/*
 * Stand-in for FastBle 2.3.x (com.clj.fastble.callback.BleWriteCallback), which Maven Central does not
 * serve: told after each packet of a write (current of total, 1-based) or of its failure (main thread).
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
