/*
 * Stand-in for Novate (com.tamic.novate), which Maven Central does not serve: the reply callback,
 * always called on the main thread.
 */
package com.tamic.novate;

import android.content.Context;

public abstract class BaseSubscriber<T> {
    protected Context context;

    public BaseSubscriber(Context context) {
        this.context = context;
    }

    public abstract void onError(Throwable e);

    public abstract void onNext(T t);
}
