/*
 * Stand-in for FastBle 2.3.x (com.clj.fastble.exception.OtherException), which Maven Central does not
 * serve: a failure that is neither a timeout nor a GATT status.
 */
package com.clj.fastble.exception;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(ERROR_CODE_OTHER, description);
    }
}
