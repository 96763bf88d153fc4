/*
 * Wraps a Novate client so that GET, POST, PUT and DELETE calls end in one NovateCallback method,
 * with progress and alert dialogs shown along the way. Each instance builds its own client in the
 * constructor, with the common headers read from PrefsManager at that moment. Replies are read as
 * the responseCode/returnObject/returnMsg envelope: success reaches onSuccess as a map, one login
 * code asks the user before logging in again, the other logs in at once through retryLogin, and
 * anything else is shown as a message. The headers map and the login attempt counter are static
 * and shared by all instances.
 */
package com.pelnotro.eyeScope.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.trinea.android.common.util.JSONUtils;

import com.tamic.novate.BaseSubscriber;
import com.tamic.novate.Novate;
import com.tamic.novate.Throwable;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.UserDTO;
import com.pelnotro.eyeScope.controller.activity.LoginActivity;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.HttpCode;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.Md5Util;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ResponseBody;

public class NovateHelper {

    /**
     * Client built once per instance by the constructor; every request goes through it.
     */
    public Novate novate;
    public Context context;
    /**
     * Static and never cleared, so each instance overwrites the same keys, and a userId put by an
     * earlier instance stays when no doctor is stored now.
     */
    private static Map<String,String> headers = new HashMap<>();
    /**
     * Login attempts counted by retryLogin, shared across instances; any HTTP_OK reply handled in
     * request sets it back to zero, the login reply included.
     */
    private static int retryCount = 0;
    private String loginPhone = null;
    private String loginPassword = null;
    /**
     * responseCode values with their own branch in request: CODE_RELOGIN asks the user first,
     * CODE_KICKED_OFF logs in again without asking.
     */
    private static final String CODE_RELOGIN = "10014";
    private static final String CODE_KICKED_OFF = "10009";


    public NovateHelper(Context context){
        this.context = context;
        initNovate();
    }

    /**
     * 本地清空所有登陆信息，并且跳转至登陆内
     */
    private void logoutAndOpenLogin(){
        // Clears the login flag and doctor id in preferences and starts LoginActivity; both a
        // declined conflict dialog and a login that ends in a message come here.
        PrefsManager.getInstance(context).clearLoginSuccess();
        PrefsManager.getInstance(context).clearDoctorId();
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    private void deleteSession(){
        final AnimatedProgressDialog progressDialog = new AnimatedProgressDialog(context, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
        final Map<String,Object> param = new HashMap<>();
        String deleteSessions = AppConfig.getConfigItem("deleteSessions");
        NovateHelper helper = new NovateHelper(context);
        helper.request(HttpMethod.DELETE,deleteSessions,param,progressDialog,new NovateCallback(){
            @Override
            public void onSuccess(Map<String, String> body) {
                logoutAndOpenLogin();
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * 公用Headers
     */
    private void setCommonHeaders(){
        // Called from initNovate when an instance is built; userId is added only when a doctor is
        // stored.
        PrefsManager prefs = PrefsManager.getInstance(context);
        headers.put("UserAgent", EyeApplication.getUserAgent());
        if(prefs.getDoctor()!=null){
            headers.put("userId",prefs.getDoctor().getId());
        }
        headers.put("phoneNum",prefs.getPhone());
        headers.put("deviceOS","1");
        headers.put("deviceOSVersion",prefs.getHandleVersion());
        headers.put("clientVersion",prefs.getVersion());
        headers.put("clientType","2");
        headers.put("token",prefs.getToken());
    }

    /**
     * Builds the client used by request and stores it in novate; the constructor calls it, and the
     * returned object is that same client.
     */
    public Novate initNovate(){
        TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                                   String authType) throws java.security.cert.CertificateException {
                    }

                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        java.security.cert.X509Certificate[] x509Certificates = new java.security.cert.X509Certificate[0];
                        return x509Certificates;
                    }
                }
        };

        // Headers are filled before the builder runs so the client gets the current preference
        // values; the base URL comes from the eyeScope.server system property or a built-in
        // default, with logging on and caching off.
        setCommonHeaders();
        novate = new Novate.Builder(context)
                .connectTimeout(10)
                .baseUrl(System.getProperty("eyeScope.server", "https://api.eyecare.example"))
                .addHeader(headers)
                .addLog(true)
                .addCache(false)
                .build();

        return novate;

    }

    private void showLoginConflictDialog(final Map<String,String> param,final NovateCallback callback){

        // The shared AlertDialogBuilder instance is checked first, so several requests that get
        // CODE_RELOGIN together raise one dialog, and only the first of them has its reply and
        // callback used.
        if(AlertDialogBuilder.getInstance(context).isShowing()){//实现异步dialog作用到同一个页面,防止dialog弹出多层
            return;
        }
        AlertDialogBuilder.getInstance(context).setMsg("您的账号已在其它设备登录，请重新登录").setCanceledOnTouchOutside(false).setCancelable(false).
                setPositiveButton("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // onMessage(null) reaches the caller before the login starts; a successful
                        // login is reported later through onEmpty.
                        callback.onMessage(null);
                        retryLogin(param,callback);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining logs out locally and opens the login screen; the caller's callback
                // gets nothing.
                logoutAndOpenLogin();
            }
        }).show();
    }

    /**
     * 显示不重新登录的AlertDialog
     */
    private void showMessageDialog(String mesg,NovateCallback callback){
        // onMessage gets the same text, and only from the OK button's click handler.
        new AlertDialogBuilder(context).builder().setMsg(mesg).setCancelable(true).setCanceledOnTouchOutside(false).
                setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onMessage(mesg);
                    }
                }).show();
    }

    /**
     * 显示请求失败的Dialog
     */
    private void showRequestError(String url, AnimatedProgressDialog dialog, final NovateCallback callback, final Throwable e){
        // Closes progress first, then shows a dialog that can't be cancelled; tapping OK passes
        // the Novate Throwable to onError. The failure is logged with the url at once, without
        // waiting for the tap.
        dismissDialog(dialog);
        new AlertDialogBuilder(context).builder().setMsg("请求失败").setCanceledOnTouchOutside(false).setCancelable(false).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onError(e);
            }
        }).show();
        Logger.getInstance().error(context.getClass(),url+"请求失败",e);
    }

    /**
     * method is compared with equals against the four HttpMethod values, so it must not be null,
     * and any other value sends nothing. The four branches share the same reply handling and
     * differ only in the Novate call, so a change to one has to be made in all four.
     */
    public void request(String method, final String url, Map<String,Object> params, AnimatedProgressDialog dialog, final NovateCallback callback){
        showDialog(dialog);
        if(method.equals(HttpMethod.GET)) {
            // Novate calls onError for transport failures and onNext with the raw body; both paths
            // close the progress dialog.
            novate.get(url, params, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onError(final Throwable e) {
                    showRequestError(url,dialog,callback,e);
                }
                @Override
                public void onNext(ResponseBody responseBody) {
                    dismissDialog(dialog);
                    try {
                        // The body bytes become a string in the platform default charset and are
                        // logged in full before parsing.
                        String responseStr = new String(responseBody.bytes());
                        Logger.getInstance().info(context.getClass(), url + " request get response = " + responseStr);
                        if (TextUtils.isEmpty(responseStr)){
                            return;
                        }
                        // Flattens the top-level JSON into string pairs; a null result ends the
                        // request with no callback. The reply must hold responseCode, because each
                        // branch calls equals on it.
                        Map<String,String> param = JSONUtils.parseKeyAndValueToMap(responseStr);
                        if(param != null){
                            // HTTP_OK resets the shared counter and hands over the whole map;
                            // CODE_RELOGIN asks the user; CODE_KICKED_OFF logs in without asking;
                            // anything else shows returnMsg. For example a CODE_KICKED_OFF reply
                            // with message m, met with three attempts already counted, shows m
                            // instead of logging in.
                            if(param.get("responseCode").equals(HttpCode.HTTP_OK.getValue())){
                                retryCount = 0;
                                callback.onSuccess(param);
                            }else if(param.get("responseCode").equals(CODE_RELOGIN)){ //提示登陆设备不一致
                                showLoginConflictDialog(param,callback);
                            }else if(param.get("responseCode").equals(CODE_KICKED_OFF)) { //自动登录重试
                                retryLogin(param,callback);
                            }else{
                                String returnMsg = param.get("returnMsg");
                                showMessageDialog(returnMsg,callback);
                            }
                        }
                    } catch (IOException e){
                        Logger.getInstance().error(context.getClass(), "IOException", e);
                    }
                }
            });
        }else if(method.equals(HttpMethod.POST)){
            // Same handling as the GET branch; retryLogin sends its login through POST, so this
            // HTTP_OK branch is what resets the counter after a good login.
            novate.post(url, params, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onError(final Throwable e) {
                    showRequestError(url,dialog,callback,e);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    dismissDialog(dialog);
                    try {
                        String responseStr = new String(responseBody.bytes());
                        Logger.getInstance().info(context.getClass(), url + " request get response = " + responseStr);
                        if (TextUtils.isEmpty(responseStr)){
                            return;
                        }
                        Map<String,String> param = JSONUtils.parseKeyAndValueToMap(responseStr);
                        if(param != null){
                            if(param.get("responseCode").equals(HttpCode.HTTP_OK.getValue())){
                                retryCount = 0;
                                callback.onSuccess(param);
                            }else if(param.get("responseCode").equals(CODE_RELOGIN)){
                                showLoginConflictDialog(param,callback);
                            }else if(param.get("responseCode").equals(CODE_KICKED_OFF)) {
                                retryLogin(param,callback);
                            }else{
                                String returnMsg = param.get("returnMsg");
                                showMessageDialog(returnMsg,callback);
                            }
                        }
                    } catch (IOException e){
                        Logger.getInstance().error(context.getClass(), "IOException", e);
                    }
                }
            });
        }else if(method.equals(HttpMethod.PUT)){
            // Same reply handling as the GET branch.
            novate.put(url, params, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onError(final Throwable e) {
                    showRequestError(url,dialog,callback,e);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    dismissDialog(dialog);
                    try {
                        String responseStr = new String(responseBody.bytes());
                        Logger.getInstance().info(context.getClass(), url + " request get response = " + responseStr);
                        if (TextUtils.isEmpty(responseStr)){
                            return;
                        }
                        Map<String,String> param = JSONUtils.parseKeyAndValueToMap(responseStr);
                        if(param != null){
                            if(param.get("responseCode").equals(HttpCode.HTTP_OK.getValue())){
                                retryCount = 0;
                                callback.onSuccess(param);
                            }else if(param.get("responseCode").equals(CODE_RELOGIN)){
                                showLoginConflictDialog(param,callback);
                            }else if(param.get("responseCode").equals(CODE_KICKED_OFF)) {
                                retryLogin(param,callback);
                            }else{
                                String returnMsg = param.get("returnMsg");
                                showMessageDialog(returnMsg,callback);
                            }
                        }
                    } catch (IOException e){
                        Logger.getInstance().error(context.getClass(), "IOException", e);
                    }
                }
            });
        }else if(method.equals(HttpMethod.DELETE)){
            // Same reply handling as the GET branch.
            novate.delete(url, params, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onError(final Throwable e) {
                    showRequestError(url,dialog,callback,e);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    dismissDialog(dialog);
                    try {
                        String responseStr = new String(responseBody.bytes());
                        Logger.getInstance().info(context.getClass(), url + " request get response = " + responseStr);
                        if (TextUtils.isEmpty(responseStr)){
                            return;
                        }
                        Map<String,String> param = JSONUtils.parseKeyAndValueToMap(responseStr);
                        if(param != null){
                            if(param.get("responseCode").equals(HttpCode.HTTP_OK.getValue())){
                                retryCount = 0;
                                callback.onSuccess(param);
                            }else if(param.get("responseCode").equals(CODE_RELOGIN)){
                                showLoginConflictDialog(param,callback);
                            }else if(param.get("responseCode").equals(CODE_KICKED_OFF)) {
                                retryLogin(param,callback);
                            }else{
                                String returnMsg = param.get("returnMsg");
                                showMessageDialog(returnMsg,callback);
                            }
                        }
                    } catch (IOException e){
                        Logger.getInstance().error(context.getClass(), "IOException", e);
                    }
                }
            });
        }
    }

    /**
     * 自动登录重试，已重试3次时只提示消息
     */
    private void retryLogin(final Map<String,String> param,final NovateCallback callback){
        // The cap holds for both login codes: calls made with the counter at 0, 1 and 2 each start
        // a login, and the fourth finds 3, resets it to 0 and shows returnMsg. A login reply that
        // is itself CODE_KICKED_OFF comes back here, so the cap also ends that loop.
        final String returnMsg = param.get("returnMsg");
        if(this.retryCount >= 3){ //只尝试3次
            retryCount = 0;
            showMessageDialog(returnMsg,callback);
            return;
        }
        retryCount++;
        // The login gets its own progress dialog, since the caller's was already closed in onNext.
        AnimatedProgressDialog loginDialog = new AnimatedProgressDialog(context, R.style.CustomProgressDialogTheme);
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setCancelable(true);
        loginDialog.show();
        Map<String,Object> params = new HashMap<>();
        loginPhone = PrefsManager.getInstance(context).getPhone();
        loginPassword = PrefsManager.getInstance(context).getPassword();
        params.put("teleno",loginPhone);
        // The password goes out as the Md5Util hash of the stored value.
        params.put("password", Md5Util.md5(loginPassword));
        String url = AppConfig.getConfigItem("sessions");
        // A new helper builds a new client, with its headers read from preferences at this moment.
        NovateHelper helper = new NovateHelper(context);
        helper.request(HttpMethod.POST,url,params,loginDialog,new NovateCallback(){
            @Override
            public void onSuccess(Map<String, String> body) {
                // Saves the credentials again and parses returnObject into a UserDTO; a null
                // result stops here with the old token kept and no callback.
                PrefsManager.getInstance(context).setLoginSuccess(true);
                PrefsManager.getInstance(context).setPhone(loginPhone);
                PrefsManager.getInstance(context).setPassword(loginPassword);
                UserDTO userDTO = new ResponseParser().parseUserDTO(body.get("returnObject")); //解析Token
                if(userDTO == null){
                    return;
                }
                PrefsManager.getInstance(context).setDoctorDto(userDTO);
                PrefsManager.getInstance(context).setToken(userDTO.getAccessToken());
                // onEmpty tells the calling code that a new token is saved; the request that got
                // the login code is not sent again here.
                callback.onEmpty();
            }

            @Override
            public void onMessage(String message) {
                // Reached when the login reply ends in a message dialog the user confirms; it logs
                // out and opens the login screen.
                logoutAndOpenLogin();
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void dismissDialog(AnimatedProgressDialog dialog) {
        // Tolerates null and an already closed dialog; showDialog below likewise does nothing on a
        // second call.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showDialog(AnimatedProgressDialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * onSuccess gets the whole parsed reply, onMessage a server message or null from the conflict
     * dialog, onError the Novate Throwable, and onEmpty the news that retryLogin saved a new
     * token.
     */
    public interface NovateCallback{
        void onSuccess(Map<String,String> body);
        void onMessage(String message);
        void onError(Throwable e);
        void onEmpty();
    }

}
