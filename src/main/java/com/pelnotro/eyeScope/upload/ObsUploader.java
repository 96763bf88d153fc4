/*
 * Uploads a local file through a shared ObsClient, registers the stored object with the app
 * server, and reports each step to the caller's Handler. doUpload builds a date-based object key
 * and, when no credentials are stored, fetches temporary tokens first. ObsPutTask puts the file
 * off the main thread. Its onPostExecute then registers the object on status 200, refetches tokens
 * and retries on 403, or reports MSG_FAILED. Tokens live in PrefsManager under accessKeyID,
 * accessKeySecret and securityToken, the same keys OssUploader uses.
 */
package com.pelnotro.eyeScope.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.HeaderResponse;
import com.obs.services.model.ObjectMetadata;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.bean.SecurityTokens;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.DateUtils;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.Md5Util;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 华为云obs上传功能
 *
 */
public class ObsUploader extends BaseUploader {
    /**
     * Static, so all instances share it. Each uploadWithObs call reassigns it from EyeApplication,
     * and ObsPutTask reads it on its worker thread.
     */
    private static ObsClient obsClient;

    ObsUploader(Context context,
                AnimatedProgressDialog listener) {
        super(context, listener);
    }

    @Override
    public void doUpload(String folder, String bucket, String localPath,
                         String fileType, String id) {
        // The file's MD5 is hashed together with the current time in milliseconds. The resulting
        // name differs on every call, so uploading the same file twice gives two distinct objects.
        String fileMd5 = Md5Util
                .md5(Md5Util.fileMd5(new File(localPath))
                        + System.currentTimeMillis());
        String resourceName = "";
        // fileType "4" gets .jpg and "5" gets .mp4. Any other type leaves the object name with no
        // extension.
        if (fileType.equals("4")) {
            resourceName = ".jpg";
        } else if (fileType.equals("5")) {
            resourceName = ".mp4";
        }
        //格式：folder/yyyy/mm/dd/文件名
        String ossObjectKey = folder + File.separator + DateUtils.getInstance().getYear()
                + File.separator + DateUtils.getInstance().getMonthPadded()
                + File.separator + DateUtils.getInstance().getDayPadded()
                + File.separator + fileMd5 + resourceName;

        // Example: folder "img" with fileType "4" gives "img", then the year, month and day, then
        // the hash plus ".jpg", all joined by File.separator.
        Logger.getInstance().debug(ObsUploader.class, "ossObjectKey=" + ossObjectKey);
        String accessKeyID = PrefsManager.getInstance(context).getStringByKey("accessKeyID");
        String accessKeySecret = PrefsManager.getInstance(context).getStringByKey("accessKeySecret");
        String securityToken = PrefsManager.getInstance(context).getStringByKey("securityToken");
        // Tokens are fetched only when all three stored values are empty. If any one is set, the
        // upload goes ahead directly, and a later 403 from the put leads back to
        // fetchTokenThenUpload.
        if (TextUtils.isEmpty(accessKeyID) && TextUtils.isEmpty(accessKeySecret) && TextUtils.isEmpty(securityToken)) {
            fetchTokenThenUpload(bucket, ossObjectKey, localPath, fileType, id);
        } else {
            uploadWithObs(bucket, ossObjectKey, localPath, fileType, id);
        }
    }

    private void fetchTokenThenUpload(final String bucket, final String ossObjectKey, final String localPath, final String fileType,
                                      final String id) {
        HashMap<String, Object> paramsZero = new HashMap<>();
        String securitytokensUrl = AppConfig.getConfigItem("securitytokens");
        new NovateHelper(context).request("get", securitytokensUrl,
                paramsZero, null, new NovateHelper.NovateCallback() {
                    // A failed token fetch reports MSG_FAILED to the caller's handler. Messages are
                    // dropped here.
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        notifyState(MSG_FAILED, null);
                    }

                    @Override
                    public void onSuccess(Map<String, String> resultData) {
                        // The three parsed token values overwrite the stored ones. If parsing
                        // yields null, the callback returns without sending any Handler message.
                        ResponseParser resultJson = new ResponseParser();
                        SecurityTokens dataBean = resultJson.parseSecurityTokens(resultData.get("returnObject"));
                        if (dataBean == null) {
                            return;
                        }
                        PrefsManager.getInstance(context).putString("accessKeyID", dataBean.getAccessKeyId());
                        PrefsManager.getInstance(context).putString("accessKeySecret", dataBean.getAccessKeySecret());
                        PrefsManager.getInstance(context).putString("securityToken", dataBean.getSecurityToken());
                        //重置ObsClient，使之重新初始化
                        EyeApplication.obsClient = null;
                        // Runs after the application's cached client field was cleared above, so
                        // uploadWithObs asks EyeApplication for its client afresh.
                        uploadWithObs(bucket, ossObjectKey, localPath, fileType, id);

                    }

                    @Override
                    public void onEmpty() {
                        // An empty reply repeats the same token request with the same arguments,
                        // and there is no retry count.
                        fetchTokenThenUpload(bucket, ossObjectKey, localPath, fileType, id);
                    }

                    @Override
                    public void onMessage(String msg) {

                    }
                });
    }

    private void uploadWithObs(String bucket, String ossObjectKey, String localPath, String fileType,
                               String id) {
        // The shared client is read here on the calling thread, before the task starts, so
        // ObsPutTask uses whichever client is current at this point.
        obsClient = EyeApplication.getInstance().getObsClient();
        // Arguments go in the order bucket, key, local path, fileType, id, and doInBackground
        // reads them by these indexes.
        new ObsPutTask().execute(bucket, ossObjectKey, localPath, fileType, id);
    }

    protected void putIfNotEmpty(Map<String, Object> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    private void uploadFileAndNotify(final String ossObjectKey, final String localPath, final String fileType,
                                     final String id) {
        // Registers the stored object with the app server. The body holds the object key as
        // filePath plus fileType and userType, and any empty value is left out.
        HashMap<String, Object> params = new HashMap<>();
        putIfNotEmpty(params, "filePath", ossObjectKey);
        putIfNotEmpty(params, "fileType", fileType);
        putIfNotEmpty(params, "userType", userType);
        String uploadBackIdUrl = AppConfig.getUrl("uploadBackId");
        new NovateHelper(context).request("post", uploadBackIdUrl,
                params, null, new NovateHelper.NovateCallback() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        notifyState(MSG_FAILED, null);
                    }

                    @Override
                    public void onSuccess(Map<String, String> resultData) {
                        // A responseCode of "0" means the server accepted the upload. The caller
                        // then gets MSG_UPLOADED with the object key, MSG_SAVE_PATH with id and
                        // the server's path, and MSG_FINISHED with the local path, in that order.
                        // Any other code sends MSG_FAILED and then MSG_FILE_TYPE.
                        if (resultData.get("responseCode").equals(ZERO_CODE)) {
                            String medicalUploadFilePath = resultData.get("returnObject");
                            notifyState(MSG_UPLOADED, ossObjectKey);
                            sendPathMessage(id, medicalUploadFilePath);
                            notifyState(MSG_FINISHED, localPath);
                        } else {
                            notifyState(MSG_FAILED, null);
                            sendFileMessage(localPath, fileType);
                        }
                    }

                    @Override
                    public void onEmpty() {
                        uploadFileAndNotify(ossObjectKey, localPath, fileType, id);
                    }

                    @Override
                    public void onMessage(String msg) {

                    }

                });
    }

    /**
     * Runs the blocking putObject on a background thread. The outcome arrives in onPostExecute on
     * the main thread, which sends the Handler messages and starts any follow-up request.
     */
    class ObsPutTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            try {
                ObjectMetadata meta = new ObjectMetadata();
                meta.setContentMd5(BinaryUtil.calculateBase64Md5(
                        params[2]));
                HeaderResponse response = obsClient.putObject(params[0],
                        params[1], new File(params[2]));
                Logger.getInstance().debug(ObsUploader.class, "response.getStatusCode()=" + response.getStatusCode());
                // The result array is {status, bucket, key, localPath, fileType, id}. Passing the
                // inputs through lets onPostExecute continue without any other state.
                return new String[]{response.getStatusCode() + "", params[0], params[1], params[2], params[3], params[4]};
            } catch (ObsException e) {
                // 输出请求失败信息
                Logger.getInstance().error(ObsUploader.class, "Response Code: " + e.getResponseCode());
                Logger.getInstance().error(ObsUploader.class, "Error Message: " + e.getErrorMessage());
                Logger.getInstance().error(ObsUploader.class, "Error Code:" + e.getErrorCode());
                Logger.getInstance().error(ObsUploader.class, "Request ID:" + e.getErrorRequestId());
                Logger.getInstance().error(ObsUploader.class, "Host ID:" + e.getErrorHostId());
                Logger.getInstance().error(ObsUploader.class, "ResponseHeaders:" + e.getResponseHeaders());
                // A service error still returns the full array, with the error's response code in
                // slot 0. A 403 here therefore leads to a token refetch.
                return new String[]{e.getResponseCode() + "", params[0], params[1], params[2], params[3], params[4]};
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only on IOException. onPostExecute then reports MSG_FAILED to the
            // handler.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result == null) {
                notifyState(MSG_FAILED, null);
                return;
            }
            // Example: status "200" registers result[2] as the object key. "403" refetches tokens
            // and puts the file again to bucket result[1]. Any other code, such as "500", sends
            // only MSG_FAILED.
            if (result[0].equals(SUCCESS_CODE)) {
                uploadFileAndNotify(result[2], result[3], result[4], result[5]);
            } else if (result[0].equals(FORBIDDEN_CODE)) {
                fetchTokenThenUpload(result[1], result[2], result[3], result[4], result[5]);
            } else {
                notifyState(MSG_FAILED, null);
            }
        }
    }
}
