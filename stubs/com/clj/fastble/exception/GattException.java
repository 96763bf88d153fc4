/*
 * Stand-in for FastBle 2.3.x (com.clj.fastble.exception.GattException), which Maven Central does not
 * serve: the GATT layer reported a failure status.
 */
package com.clj.fastble.exception;

public class GattException extends BleException {

    private final int gattStatus;

    public GattException(int gattStatus) {
        super(ERROR_CODE_GATT, "Gatt Exception Occurred! status " + gattStatus);
        this.gattStatus = gattStatus;
    }

    public int getGattStatus() {
        return gattStatus;
    }
}
