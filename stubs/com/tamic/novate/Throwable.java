/*
 * Stand-in for Novate (com.tamic.novate), which Maven Central does not serve: the error passed to
 * BaseSubscriber.onError, carrying the HTTP status (or -1 when no answer came).
 */
package com.tamic.novate;

public class Throwable extends Exception {
    private final int code;

    public Throwable(java.lang.Throwable cause, int code) {
        super(cause == null ? "HTTP " + code : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
