/*
 * Stand-in for FastBle 2.3.x (com.clj.fastble.exception.TimeoutException), which Maven Central does
 * not serve: the device did not answer in time.
 */
package com.clj.fastble.exception;

public class TimeoutException extends BleException {

    public TimeoutException() {
        super(ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!");
    }
}
