/*
 * Sends HTTP requests through a Novate client and turns each JSON reply into a call on a
 * ResponseCallback or into a dialog screen. The constructor builds the client with a header map
 * filled from PrefsManager. request() picks the HTTP verb from a string, reads the reply body and
 * flattens it into a string map. It then branches on the "responseCode" value: a success goes to
 * the caller, one code opens a re-login screen, one code triggers an automatic re-login, and any
 * other code opens a message screen. Automatic re-login posts the stored credentials through a
 * fresh ApiClient and is capped by a static retry counter.
 */
package com.pelnotro.eyeScope.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.trinea.android.common.util.JSONUtils;

import com.tamic.novate.BaseSubscriber;
import com.tamic.novate.Novate;
import com.tamic.novate.Throwable;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.UserDTO;
import com.pelnotro.eyeScope.controller.activity.DialogActivityError;
import com.pelnotro.eyeScope.controller.activity.DialogActivityMsg;
import com.pelnotro.eyeScope.controller.activity.DialogActivityReLogin;
import com.pelnotro.eyeScope.controller.activity.LoginActivity;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.HttpCode;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.Md5Util;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 网络请求工具类
 */
public class ApiClient {
    /**
     * Client replaced by every buildNovate() call; its headers are copied from the static map when
     * it is built.
     */
    public Novate novate;
    /**
     * "10014"  -- 再次登录界面提示
     */
    private static final String CODE_AGAIN_LOGIN = "10014";
    /**
     * Response code that sends request() into reLogin() for an automatic login instead of showing
     * a dialog.
     */
    private static final String CODE_MSG = "10009";
    public Context context;
    /**
     * Static, so every ApiClient writes into the same map; initHeaders overwrites each key, but
     * userId is only written when a doctor is stored, so an older userId stays in the map
     * otherwise.
     */
    private static Map<String, String> headers = new HashMap<>();

    /**
     * Captured in reLogin() so its success callback can write the same values back to
     * PrefsManager.
     */
    private String phoneNum = null;
    private String password = null;
    /**
     * Static count of reLogin() attempts in a row, shared by all instances; any success reply
     * resets it to 0. Example: three CODE_MSG replies raise it to 1, 2, 3; the fourth finds 3,
     * resets it to 0 and shows the message dialog instead.
     */
    private static int loginRetryCount = 0;


    /**
     * The client is built right away, so headers reflect the preferences at construction time;
     * later token changes need a new ApiClient, which is what reLogin() creates.
     */
    public ApiClient(Context context) {
        this.context = context;
        buildNovate();
    }


    /**
     * Fills the shared header map from stored preferences; must run before the Novate builder
     * reads the map.
     */
    private void initHeaders() {
        PrefsManager prefsManager = PrefsManager.getInstance(context);
        headers.put("UserAgent", EyeApplication.getUserAgent());
        if (prefsManager.getDoctor() != null) {
            headers.put("userId", prefsManager.getDoctor().getId());
        }
        headers.put("phoneNum", prefsManager.getPhone());
        headers.put("deviceOS", "1");// 1代表Android
        headers.put("deviceOSVersion", prefsManager.getHandleVersion());
        headers.put("clientVersion", prefsManager.getVersion());
        headers.put("clientType", "2");
        headers.put("token", prefsManager.getToken());
    }

    /**
     * Clears the stored login flag and doctor id before opening LoginActivity, so the login screen
     * starts without the old session.
     */
    private void redirectToLogin() {
        PrefsManager.getInstance(context).clearLoginSuccess();
        PrefsManager.getInstance(context).clearDoctorId();
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Connect timeout is 10, with logging and caching off; the base URL comes from the
     * "eyeScope.server" system property and falls back to a built-in default when the property is
     * unset.
     */
    public Novate buildNovate() {
        this.initHeaders();
        novate = new Novate.Builder(context)
                .connectTimeout(10)
                .baseUrl(System.getProperty("eyeScope.server", "https://api.vendor.example"))
                .addHeader(headers)
                .addLog(false)
                .addCache(false)
                .build();
        return novate;
    }

    /**
     * 显示登录提示弹框展示
     */
    private void showReLoginDialog(Map<String, String> responseMap, ResponseCallback responseCallback) {
        // The flag defaults to true, so the first matching reply opens the screen; it is then set
        // false and later replies with this code do nothing while it stays false.
        if (!PrefsManager.getInstance(context).getBooleanDefaultTrue("againLoginDialogShowOnService")) {
            return;
        }
        PrefsManager.getInstance(context).putBoolean("againLoginDialogShowOnService", false);
        // Written together with the one-shot flag before the screen is started.
        PrefsManager.getInstance(context).putBoolean("isServiceShow", true);
        DialogActivityReLogin.start(context, responseCallback);

    }


    /**
     * Method must be exactly "get", "post", "put" or "delete"; any other string sends nothing and
     * never calls the callback. The dialog may be null, and each branch closes it when the request
     * ends.
     */
    public void request(String method, String url, Map<String, Object> map, final AnimatedProgressDialog dialog, final ResponseCallback callback) {
        if (method.equals("get")) {
            // Transport errors go to handleError; replies go to onNext, which uses the same
            // dispatch in every branch below.
            novate.get(url, map, new BaseSubscriber<ResponseBody>(context) {

                @Override
                public void onError(Throwable e) {
                    handleError(url, dialog, callback, e);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // Closed before the body is read, so the dialog also goes away for empty or
                    // unreadable replies.
                    dismissDialog(dialog);
                    try {
                        // The bytes are decoded with the platform default charset.
                        String responseStr = new String(responseBody.bytes());
                        Logger.getInstance().info(context.getClass(), url + " request get response = " + responseStr);
                        // An empty body ends here without calling any method of the callback.
                        if (TextUtils.isEmpty(responseStr)) {
                            return;
                        }
                        // Flattens the top-level JSON keys into string values; a null map also
                        // ends without any callback.
                        Map<String, String> responseMap = JSONUtils.parseKeyAndValueToMap(responseStr);
                        if (responseMap != null) {
                            // Only a success reply reaches callback.onSuccess and resets the retry
                            // counter; the other codes are handled by the screens or by reLogin.
                            if (responseMap.get("responseCode").equals(HttpCode.HTTP_OK.getValue())) {
                                loginRetryCount = 0;
                                callback.onSuccess(responseMap);
                            } else if (responseMap.get("responseCode").equals(CODE_AGAIN_LOGIN)) {
                                showReLoginDialog(responseMap, callback);
                            } else if (responseMap.get("responseCode").equals(CODE_MSG)) {
                                reLogin(responseMap, callback);
                            } else {
                                String errMsg = responseMap.get("returnMsg");
                                showMsgDialog(errMsg, callback);
                            }
                        }
                    } catch (IOException e) {
                        // A failed body read is only logged; the caller is not notified.
                        Logger.getInstance().error(context.getClass(), "IOException", e);
                    }
                }
            });
        } else if (method.equals("post")) {
            // Same reply handling as the GET branch, sent as POST.
            novate.post(url, map, new BaseSubscriber<ResponseBody>(context) {

                @Override
                public void onError(Throwable e) {
                    handleError(url, dialog, callback, e);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    dismissDialog(dialog);
                    try {
                        String responseStr = new String(responseBody.bytes());
                        Logger.getInstance().info(context.getClass(), url + " request get response = " + responseStr);
                        if (TextUtils.isEmpty(responseStr)) {
                            return;
                        }
                        Map<String, String> responseMap = JSONUtils.parseKeyAndValueToMap(responseStr);
                        if (responseMap != null) {
                            if (responseMap.get("responseCode").equals(HttpCode.HTTP_OK.getValue())) {
                                loginRetryCount = 0;
                                callback.onSuccess(responseMap);
                            } else if (responseMap.get("responseCode").equals(CODE_AGAIN_LOGIN)) {
                                showReLoginDialog(responseMap, callback);
                            } else if (responseMap.get("responseCode").equals(CODE_MSG)) {
                                reLogin(responseMap, callback);
                            } else {
                                String errMsg = responseMap.get("returnMsg");
                                showMsgDialog(errMsg, callback);
                            }
                        }
                    } catch (IOException e) {
                        Logger.getInstance().error(context.getClass(), "IOException", e);
                    }
                }
            });
        } else if (method.equals("put")) {
            // Same reply handling as the GET branch, sent as PUT.
            novate.put(url, map, new BaseSubscriber<ResponseBody>(context) {

                @Override
                public void onError(Throwable e) {
                    handleError(url, dialog, callback, e);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    dismissDialog(dialog);
                    try {
                        String responseStr = new String(responseBody.bytes());
                        Logger.getInstance().info(context.getClass(), url + " request get response = " + responseStr);
                        if (TextUtils.isEmpty(responseStr)) {
                            return;
                        }
                        Map<String, String> responseMap = JSONUtils.parseKeyAndValueToMap(responseStr);
                        if (responseMap != null) {
                            if (responseMap.get("responseCode").equals(HttpCode.HTTP_OK.getValue())) {
                                loginRetryCount = 0;
                                callback.onSuccess(responseMap);
                            } else if (responseMap.get("responseCode").equals(CODE_AGAIN_LOGIN)) {
                                showReLoginDialog(responseMap, callback);
                            } else if (responseMap.get("responseCode").equals(CODE_MSG)) {
                                reLogin(responseMap, callback);
                            } else {
                                String errMsg = responseMap.get("returnMsg");
                                showMsgDialog(errMsg, callback);
                            }
                        }
                    } catch (IOException e) {
                        Logger.getInstance().error(context.getClass(), "IOException", e);
                    }
                }
            });
        } else if (method.equals("delete")) {
            // Same reply handling as the GET branch, sent as DELETE.
            novate.delete(url, map, new BaseSubscriber<ResponseBody>(context) {

                @Override
                public void onError(Throwable e) {
                    handleError(url, dialog, callback, e);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    dismissDialog(dialog);
                    try {
                        String responseStr = new String(responseBody.bytes());
                        Logger.getInstance().info(context.getClass(), url + " request get response = " + responseStr);
                        if (TextUtils.isEmpty(responseStr)) {
                            return;
                        }
                        Map<String, String> responseMap = JSONUtils.parseKeyAndValueToMap(responseStr);
                        if (responseMap != null) {
                            if (responseMap.get("responseCode").equals(HttpCode.HTTP_OK.getValue())) {
                                loginRetryCount = 0;
                                callback.onSuccess(responseMap);
                            } else if (responseMap.get("responseCode").equals(CODE_AGAIN_LOGIN)) {
                                showReLoginDialog(responseMap, callback);
                            } else if (responseMap.get("responseCode").equals(CODE_MSG)) {
                                reLogin(responseMap, callback);
                            } else {
                                String errMsg = responseMap.get("returnMsg");
                                showMsgDialog(errMsg, callback);
                            }
                        }
                    } catch (IOException e) {
                        Logger.getInstance().error(context.getClass(), "IOException", e);
                    }
                }
            });
        }
    }

    /**
     * 显示错误的弹框提示
     */
    private void showMsgDialog(String errMsg, ResponseCallback callback) {
        // One-shot gate like the re-login screen, using the "msgDialogShow" preference: once it is
        // false, further error replies show nothing.
        if (!PrefsManager.getInstance(context).getBooleanDefaultTrue("msgDialogShow")) {
            return;
        }
        PrefsManager.getInstance(context).putBoolean("msgDialogShow", false);
        DialogActivityMsg.show(context, callback);

    }


    /**
     * Closes the progress dialog, logs the failure with the URL, then hands the callback to the
     * error screen instead of calling it here.
     */
    private void handleError(String url, AnimatedProgressDialog dialog, ResponseCallback callback, Throwable e) {
        dismissDialog(dialog);
        Logger.getInstance().error(context.getClass(), url + "请求失败", e);
        DialogActivityError.show(context, callback);
    }

    /**
     * Logs in again with the stored phone and password, then tells the original callback onFinish
     * so the caller can retry. After three attempts in a row it shows the message dialog instead.
     */
    public void reLogin(Map<String, String> responseMap, ResponseCallback callback) {
        String errMsg = responseMap.get("returnMsg");
        if (loginRetryCount >= 3) {
            loginRetryCount = 0;
            showMsgDialog(errMsg, callback);
            return;
        }
        loginRetryCount++;
        // Can be closed with back but not by touching outside; it is passed to request(), which
        // closes it when the login reply or error arrives.
        final AnimatedProgressDialog m_progressDlg = new AnimatedProgressDialog(context, R.style.CustomProgressDialogTheme);
        m_progressDlg.setCanceledOnTouchOutside(false);
        m_progressDlg.setCancelable(true);
        m_progressDlg.show();
        Map<String, Object> map = new HashMap<>();
        // The stored password is hashed with Md5Util before it is sent; the plain value is kept
        // for the success path.
        phoneNum = PrefsManager.getInstance(context).getPhone();
        password = PrefsManager.getInstance(context).getPassword();
        map.put("teleno", phoneNum);
        map.put("password", Md5Util.md5(password));
        String url = AppConfig.getUrl("sessions");
        // A new instance rebuilds headers from current preferences. Its reply goes through the
        // same dispatch, so a CODE_MSG reply to this login enters reLogin again, and the retry cap
        // ends that loop.
        ApiClient apiClient = new ApiClient(context);
        apiClient.request("post", url, map, m_progressDlg, new ResponseCallback() {
            @Override
            public void onFailure(String errMsg) {

                // Clears the session and opens the login screen.
                redirectToLogin();

            }

            @Override
            public void onSuccess(Map<String, String> responseMap) {
                // Login state and credentials are stored before returnObject is parsed; if parsing
                // gives no UserDTO, the method returns and the original callback never gets
                // onFinish.
                PrefsManager.getInstance(context).setLoginSuccess(true);
                PrefsManager.getInstance(context).setPhone(phoneNum);
                PrefsManager.getInstance(context).setPassword(password);
                String returnObject = responseMap.get("returnObject");
                ResponseParser responseParser = new ResponseParser();
                UserDTO userDto = responseParser.parseUserDTO(returnObject);
                if (userDto == null) {
                    return;
                }
                PrefsManager.getInstance(context).setDoctorDto(userDto);
                // The new token is only in preferences here; ApiClient instances built earlier
                // keep the headers they were built with.
                PrefsManager.getInstance(context).setToken(userDto.getAccessToken());
                callback.onFinish();
            }



            // The login request has no work for these events.
            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Caller hooks; request() itself only calls onSuccess, while the other methods are reached
     * through the dialog screens or reLogin.
     */
    public interface ResponseCallback {
        void onStart();

        void onError(Throwable error);

        void onFinish();

        void onFailure(String msg);

        void onSuccess(Map<String, String> result);
    }

    /**
     * Null-safe and skips dialogs that are already closed, so the several paths that close one
     * dialog cannot fail on it.
     */
    private void dismissDialog(AnimatedProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
