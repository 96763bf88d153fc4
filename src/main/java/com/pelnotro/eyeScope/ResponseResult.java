/*
 * Wraps a request outcome as one of four Status values; status stays null until setStatus is
 * called.
 */
package com.pelnotro.eyeScope;

/**
 *  网络请求状态
 */
public class ResponseResult {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    static public enum Status {
        OK,
        BAD,
        NORESPOND,
        NOTFOUND
    }

}
