/*
 * Starts each upload through a new ObsUploader with a fixed bucket, using the Handler and dialog
 * given at construction.
 */
package com.pelnotro.eyeScope.upload;

import android.content.Context;
import android.os.Handler;

import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

/**
 * 启动上传，使用obs上传
 */
public class UploadManager {
    protected Handler handler;
    protected Context context;
    public AnimatedProgressDialog listener;

    public UploadManager(Handler handler, Context context,
                         AnimatedProgressDialog listener) {
        this.handler = handler;
        this.listener = listener;
        this.context = context;
    }

    public void upload(String folder, String filePath,
                       String fileType, String userType) {
        // The fourth parameter fills the id slot, so the caller receives it back as id in
        // MSG_SAVE_PATH.
        new ObsUploader(context, listener).startUpload(folder,
                "example-prod", filePath, fileType, userType,
                handler);
    }
}
