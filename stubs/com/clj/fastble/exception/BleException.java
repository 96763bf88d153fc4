/*
 * Stand-in for FastBle 2.3.x (com.clj.fastble.exception.BleException), which Maven Central does not
 * serve: why a Bluetooth LE operation failed, as a code and a description.
 */
package com.clj.fastble.exception;

import java.io.Serializable;

public abstract class BleException implements Serializable {

    private static final long serialVersionUID = 8004414918500865564L;

    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private int code;
    private String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
