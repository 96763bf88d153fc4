package com.pelnotro.eyeScope.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the app registers with GeTui's PushManager.registerPushIntentService to receive push
 * messages in. The push service is not rebuilt, so no message reaches it: it stops when started.
 */
public class GeTuiIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
