/*
 * Uploads a local file with the imported OSS client's asynchronous put. The storage service is
 * asked to call the app server's medicalUpload URL once the object is stored, and that server's
 * reply is read from the put result. doUpload builds the request with an MD5 header and callback
 * parameters, fetching temporary tokens first when none are stored. putObject's callback then
 * turns the server's responseCode into Handler messages. Most failure paths send MSG_FAILED
 * followed by MSG_FILE_TYPE, and an InvalidAccessKeyId error clears the stored tokens and retries.
 */
package com.pelnotro.eyeScope.upload;

import android.content.Context;
import android.text.TextUtils;

import cn.trinea.android.common.util.JSONUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.bean.SecurityTokens;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.Md5Util;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 阿里云oss上传功能
 *
 */
public class OssUploader extends BaseUploader {
    /**
     * Kept so that onSuccess can cancel the task when the server rejects the upload. Each
     * putObject call reassigns it.
     */
    private OSSAsyncTask uploadTask;
    /**
     * Produces the single day folder in the object key, formatted in the device's default time
     * zone.
     */
    protected DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    OssUploader(Context context, AnimatedProgressDialog listener) {
        super(context, listener);
    }

    @Override
    public void doUpload(String folder, String bucket, String localPath,
                         String fileType, String id) {
        // The file's MD5 is hashed with the current milliseconds, so each upload gets a distinct
        // object name even for the same file.
        String fileMd5 = Md5Util
                .md5(Md5Util.fileMd5(new File(localPath))
                        + System.currentTimeMillis());
        String date = dateFormat.format(new Date());
        String resourceName = "";
        // "4" maps to .jpg and "5" to .mp4. Other types get no extension.
        if (fileType.equals("4")) {
            resourceName = ".jpg";
        } else if (fileType.equals("5")) {
            resourceName = ".mp4";
        }
        //格式：folder/yyyy-MM-dd/文件名
        final String ossObjectKey = folder + File.separator + date
                + File.separator + fileMd5 + resourceName;
        // Targets the given bucket and key and reads the file from localPath. This same request
        // object is reused on every retry below.
        PutObjectRequest build = new PutObjectRequest(bucket, ossObjectKey, localPath);
        ObjectMetadata meta = new ObjectMetadata();
        // 指定MD5算法
        try {
            // If hashing the file throws, the exception is printed and the metadata is still
            // attached, just without an MD5.
            meta.setContentMD5(BinaryUtil.calculateBase64Md5(
                    localPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        build.setMetadata(meta);
        //设置请求回调地址
        build.setCallbackParam(new HashMap<String, String>() {
            {
                // The query carries fileType, userId, userType, clientType=2 and the object key,
                // so the server callback can tie the object to this user.
                put("callbackUrl", AppConfig.getUrl("medicalUpload") + "?fileType=" + fileType
                        + "&userId=" + userId + "&userType=" + userType + "&clientType=2&filePath=" + ossObjectKey);
                put("callbackBodyType", "application/x-www-form-urlencoded");
                put("callbackBody", "bucket=${bucket}");
            }
        });

        String accessKeyID = PrefsManager.getInstance(context).getStringByKey("accessKeyID");
        String accessKeySecret = PrefsManager.getInstance(context).getStringByKey("accessKeySecret");
        String securityToken = PrefsManager.getInstance(context).getStringByKey("securityToken");
        // Tokens are fetched first only when all three stored values are empty. Otherwise the put
        // goes ahead, and an InvalidAccessKeyId failure leads back to fetchTokenThenPut.
        if (TextUtils.isEmpty(accessKeyID) && TextUtils.isEmpty(accessKeySecret) && TextUtils.isEmpty(securityToken)) {
            fetchTokenThenPut(build, ossObjectKey, localPath, fileType, id);
        } else {
            putObject(build, ossObjectKey, localPath, fileType, id);
        }
    }

    /**
     * Fetches temporary credentials, stores them, and resubmits the same prepared request.
     */
    private void fetchTokenThenPut(final PutObjectRequest build, final String ossObjectKey, final String localPath,
                                   final String fileType, final String id) {
        HashMap<String, Object> paramsZero = new HashMap<>();
        String securitytokensUrl = AppConfig.getConfigItem("securitytokens");
        new NovateHelper(context).request("get", securitytokensUrl,
                paramsZero, null, new NovateHelper.NovateCallback() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        // A failed fetch sends MSG_FAILED and then MSG_FILE_TYPE with the file's
                        // path and type. A null token parse below does the same.
                        notifyState(MSG_FAILED, null);
                        sendFileMessage(localPath, fileType);
                    }

                    @Override
                    public void onSuccess(Map<String, String> resultData) {
                        ResponseParser resultJson = new ResponseParser();
                        SecurityTokens dataBean = resultJson.parseSecurityTokens(resultData.get("returnObject"));
                        if (dataBean == null) {
                            notifyState(MSG_FAILED, null);
                            sendFileMessage(localPath, fileType);
                            return;
                        }
                        PrefsManager.getInstance(context).putString("accessKeyID", dataBean.getAccessKeyId());
                        PrefsManager.getInstance(context).putString("accessKeySecret", dataBean.getAccessKeySecret());
                        PrefsManager.getInstance(context).putString("securityToken", dataBean.getSecurityToken());
                        //重置OssClient，使之重新初始化
                        EyeApplication.ossClient = null;
                        // Runs after the application's cached client field was cleared above, so
                        // putObject asks EyeApplication for its client again.
                        putObject(build, ossObjectKey, localPath, fileType, id);

                    }

                    @Override
                    public void onEmpty() {
                        // An empty reply repeats the same token request, with no retry limit.
                        fetchTokenThenPut(build, ossObjectKey, localPath, fileType, id);
                    }

                    @Override
                    public void onMessage(String msg) {

                    }
                });
    }

    private void putObject(final PutObjectRequest build, final String ossObjectKey, final String localPath, final String fileType, final String id) {
        // The put runs asynchronously and the callbacks below carry the outcome. The returned task
        // is stored so that onSuccess can cancel it.
        uploadTask = EyeApplication.getInstance().getOssClient().asyncPutObject(build, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Only status 200 is handled here. The JSON body the server returned to the
                // storage callback holds responseCode and returnObject. With "0", the caller gets
                // MSG_UPLOADED with the key, MSG_SAVE_PATH with id and path, and MSG_FINISHED with
                // the local path.
                if (result.getStatusCode() == Integer.parseInt(SUCCESS_CODE)) {
                    String responseBody = result.getServerCallbackReturnBody();
                    Logger.getInstance().debug(OssUploader.class, "上传图片成功--->" + responseBody);
                    Map<String, String> map = JSONUtils.parseKeyAndValueToMap(responseBody);
                    if (map.get("responseCode").equals(ZERO_CODE)) {
                        String medicalUploadFilePath = map.get("returnObject");
                        notifyState(MSG_UPLOADED, ossObjectKey);
                        sendPathMessage(id, medicalUploadFilePath);
                        notifyState(MSG_FINISHED, localPath);
                    } else {
                        // A non-zero responseCode cancels the stored task before MSG_FAILED and
                        // MSG_FILE_TYPE are sent.
                        uploadTask.cancel();
                        notifyState(MSG_FAILED, null);
                        sendFileMessage(localPath, fileType);
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request,
                                  ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    Logger.getInstance().error(OssUploader.class, "ErrorCode:" + serviceException.getErrorCode());
                    Logger.getInstance().error(OssUploader.class, "RequestId:" + serviceException.getRequestId());
                    Logger.getInstance().error(OssUploader.class, "HostId:" + serviceException.getHostId());
                    Logger.getInstance().error(OssUploader.class, "RawMessage:" + serviceException.getRawMessage());
                    // Only InvalidAccessKeyId clears the stored credentials and retries with fresh
                    // tokens. Other service errors report MSG_FAILED and hand the file back.
                    if (serviceException.getErrorCode().equals("InvalidAccessKeyId")) {
                        // Blanking all three values also makes any later doUpload fetch tokens
                        // first, since that check requires all three to be empty.
                        PrefsManager.getInstance(context).putString("accessKeyID", "");
                        PrefsManager.getInstance(context).putString("accessKeySecret", "");
                        PrefsManager.getInstance(context).putString("securityToken", "");
                        //重置OssClient，使之重新初始化
                        EyeApplication.ossClient = null;
                        // Retries with the same request object, so the object key and callback
                        // parameters stay unchanged.
                        fetchTokenThenPut(build, ossObjectKey, localPath, fileType, id);
                    } else {
                        notifyState(MSG_FAILED, null);
                        sendFileMessage(localPath, fileType);
                    }
                } else {
                    // A client-side failure (no service exception) reports MSG_FAILED and
                    // hands the file back.
                    notifyState(MSG_FAILED, null);
                    sendFileMessage(localPath, fileType);
                }
            }
        });
    }
}
