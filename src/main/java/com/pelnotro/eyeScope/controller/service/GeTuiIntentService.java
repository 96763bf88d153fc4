package com.pelnotro.eyeScope.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.pelnotro.eyeScope.controller.activity.FundiDetailActivity;
import com.pelnotro.eyeScope.controller.activity.StrabismusWaitActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The service the app registers with GeTui's PushManager.registerPushIntentService to receive push
 * messages in. A message's payload (JSON) is forwarded as what 0 to the screen that waits for it:
 * an AI detection result ({task_id, result}) to FundiDetailActivity, a strabismus analysis
 * ({exam_id, type, result}) to StrabismusWaitActivity.
 */
public class GeTuiIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing payload skips straight to stopSelf.
        byte[] payload = intent == null ? null : intent.getByteArrayExtra("payload");
        if (payload != null) {
            String data = new String(payload, StandardCharsets.UTF_8);
            try {
                JSONObject object = new JSONObject(data);
                Message message = Message.obtain();
                message.what = 0;
                // obj carries the raw JSON text, not the parsed object, so receivers parse it
                // again.
                message.obj = data;
                // task_id is tested first, so a payload with both keys goes only to
                // FundiDetailActivity. If the target's handler is null, the message is dropped.
                if (object.has("task_id") && FundiDetailActivity.sTaskHandler != null) {
                    FundiDetailActivity.sendTaskMessage(message);
                } else if (object.has("exam_id") && StrabismusWaitActivity.resultHandler != null) {
                    StrabismusWaitActivity.dispatchMessage(message);
                }
            } catch (JSONException e) {
                // not a message of the app's
            }
        }
        // stopSelf(startId) stops only if no newer start arrived, so overlapping pushes are each
        // handled. START_NOT_STICKY keeps a killed service from being recreated.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
