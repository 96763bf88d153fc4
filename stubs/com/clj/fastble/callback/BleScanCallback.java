/*
 * Stand-in for FastBle 2.3.x (com.clj.fastble.callback.BleScanCallback), which Maven Central does not
 * serve: told when a scan starts, for each new device found, and with all devices when it ends.
 * All calls come on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);

    /** Every advertisement seen, repeats included. */
    public void onLeScan(BleDevice bleDevice) {
    }
}
