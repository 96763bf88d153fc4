package com.pelnotro.eyeScope.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the app gives GeTui's PushManager.initialize to run its push connection in. The push
 * connection itself belongs to the GeTui SDK and is not rebuilt here: this service does no work.
 */
public class GeTuiPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate this service after it is killed. The restart
        // intent may be null, which is ignored here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
