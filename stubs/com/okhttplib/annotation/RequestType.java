/*
 * Stand-in for the MrZhousf OkHttp3 wrapper (com.okhttplib.annotation.RequestType), which Maven
 * Central does not serve: the HTTP method of a request.
 */
package com.okhttplib.annotation;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({RequestType.POST, RequestType.GET, RequestType.PUT, RequestType.DELETE})
@Retention(RetentionPolicy.SOURCE)
public @interface RequestType {
    int POST = 1;
    int GET = 2;
    int PUT = 3;
    int DELETE = 4;
}
