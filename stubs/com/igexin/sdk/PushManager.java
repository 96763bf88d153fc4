/*
 * Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk), which Maven Central does not
 * serve. The push service is not rebuilt: the stand-in keeps the services it was given and the bound
 * alias; a payload handed to deliver() (as the push channel would bring it) goes to the registered
 * intent service, started with the payload bytes under the extra "payload".
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends Service> pushServiceClass;
    private Class<? extends Service> intentServiceClass;
    private String alias;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * This stub only keeps the class; the GeTui SDK starts the push service and connects here.
     */
    public synchronized void initialize(Context context, Class<? extends Service> pushServiceClass) {
        this.pushServiceClass = pushServiceClass;
    }

    public synchronized void registerPushIntentService(Context context,
                                                       Class<? extends Service> intentServiceClass) {
        this.intentServiceClass = intentServiceClass;
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    /** Unbinds the alias if it is the bound one; true when it was. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias == null || !alias.equals(this.alias)) {
            return false;
        }
        this.alias = null;
        return true;
    }

    /** A push message arrives: the registered intent service gets it; false when none is registered. */
    public synchronized boolean deliver(Context context, byte[] payload) {
        if (intentServiceClass == null) {
            return false;
        }
        context.startService(new Intent(context, intentServiceClass).putExtra("payload", payload));
        return true;
    }

    public synchronized void stopService(Context context) {
        pushServiceClass = null;
        intentServiceClass = null;
    }
}
