/*
 * Runs uploads and reports on them only through Handler messages. The caller passes its Handler to
 * startUpload, and the subclass's doUpload then performs the transfer. Progress and outcome reach
 * the caller as Message objects whose what is one of the MSG_ constants. The user id is read once
 * from the stored doctor record at construction, and userType is fixed at "0".
 */
package com.pelnotro.eyeScope.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

/**
 * 上传处理基类
 */
public abstract class BaseUploader {
    public static final int MSG_PREPARE = 0x01;
    public static final int MSG_UPLOADED = 0x02;
    public static final int MSG_FAILED = 0x03;
    public static final int MSG_SAVE_PATH = 0x04;
    public static final int MSG_FINISHED = 0x05;
    public static final int MSG_FILE_TYPE = 0x06;
    /**
     * Set by each startUpload before doUpload runs. The notify and send helpers dereference it, so
     * none of them may run before the first startUpload.
     */
    protected Handler handler;
    protected Context context;
    protected String userId;
    protected String userType;
    public AnimatedProgressDialog listener;
    /**
     * Storage HTTP statuses are compared with "200" and "403", and the app server's responseCode
     * is compared with "0".
     */
    protected static final String SUCCESS_CODE = "200";
    protected static final String ZERO_CODE = "0";
    protected static final String FORBIDDEN_CODE = "403";

    public BaseUploader(Context context, AnimatedProgressDialog listener) {
        this.context = context;
        this.listener = listener;
        userId = PrefsManager.getInstance(context).getDoctor()
                .getId();
        userType = "0";
    }

    public void startUpload(String folder, String bucket, String localPath,
                            String fileType, String id, Handler handler) {
        this.handler = handler;
        doUpload(folder, bucket, localPath, fileType, id);
    }

    protected abstract void doUpload(String folder, String bucket,
                                     String localPath, String fileType, String id);

    protected void notifyState(int what, String obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Puts the path and type in a Bundle under filePath and fileType, not in obj, and tags the
     * message MSG_FILE_TYPE. Subclasses send it after a failure so the caller gets the file back.
     */
    protected void sendFileMessage(String obj, String fileType) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("filePath", obj);
        bundle.putString("fileType", fileType);
        message.setData(bundle);
        message.what = MSG_FILE_TYPE;
        handler.sendMessage(message);
    }

    /**
     * Sends MSG_SAVE_PATH with the caller's id and the server-side path under the keys id and
     * medicalUploadFilePath.
     */
    protected void sendPathMessage(String id, String medicalUploadFilePath) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("medicalUploadFilePath", medicalUploadFilePath);
        message.setData(bundle);
        message.what = MSG_SAVE_PATH;
        handler.sendMessage(message);
    }

}
