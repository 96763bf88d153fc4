/*
 * Stand-in for the MrZhousf OkHttp3 wrapper (com.okhttplib.callback.Callback), which Maven Central
 * does not serve: the outcome of an asynchronous request, delivered on the main thread.
 */
package com.okhttplib.callback;

import com.okhttplib.HttpInfo;

import java.io.IOException;

public interface Callback {

    /** The server answered with a 2xx code; the body is in info.getRetDetail(). */
    void onSuccess(HttpInfo info) throws IOException;

    /** The request could not be sent or the server answered with an error code. */
    void onFailure(HttpInfo info) throws IOException;
}
