/*
 * Sends HTTP requests through OkHttpUtil and turns each reply into one call on a ResponseCallback,
 * showing progress and alert dialogs along the way. Each public request method first builds an
 * HttpInfo with one of the synchronized build methods, which replace the shared headers map and
 * pick a base URL, then runs it and parses the reply by one of two envelope shapes:
 * message/obj/error, or responseCode/returnObject/returnMsg. Only the second shape can start an
 * automatic login through retryLogin, which reuses requestMwAsync and saves the new token in
 * PrefsManager. The login attempt counter is static, so all instances share it.
 */
package com.pelnotro.eyeScope.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.UserDTO;
import com.pelnotro.eyeScope.controller.activity.mw.MwIpActivity;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.HttpCode;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.Md5Util;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.okhttplib.callback.Callback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MwRequestHelper {

    /**
     * Value of the reply's message field that marks success in the message/obj/error envelope; any
     * other value sends the error field to the user instead.
     */
    private static final String MESSAGE_OK = "OK";
    /**
     * responseCode value that requestSync answers with an automatic login; it is the only code
     * held to the three-attempt cap in retryLogin.
     */
    private static final String CODE_RELOGIN = "10014";
    /**
     * Also answered with an automatic login by requestSync, but retryLogin skips the attempt cap
     * for it.
     */
    private static final String CODE_KICKED_OFF = "10009";
    /**
     * Login attempts counted by retryLogin; being static, the count is shared by every instance
     * and carries over from one request to the next.
     */
    private static int retryCount = 0;
    public Context context;
    /**
     * Headers for the request being built; each build method assigns a new map here rather than
     * clearing the old one, so headers of one kind of request never carry into the next, and a map
     * already handed to an earlier HttpInfo is not changed later.
     */
    private Map<String,String> headers = new HashMap<>();
    /**
     * Credentials are read in retryLogin and kept in fields so that the login callback writes the
     * same values back to preferences.
     */
    private String loginPhone = null;
    private String loginPassword = null;

    public MwRequestHelper(Context context){
        this.context = context;
    }

    /**
     * Opened when the automatic login ends in a server message and the user taps OK on that
     * message.
     */
    private void openMwIpActivity(){
        Intent intent = new Intent(context, MwIpActivity.class);
        context.startActivity(intent);
    }

    private void setFormHeader(){
        // Only buildBaiduRequest uses this; its parameters go out form-encoded.
        headers.put("Content-Type","application/x-www-form-urlencoded");
    }

    private void setTokenHeader(){
        // Only the JSON requests to the MW address carry this header, taken from the mw_token
        // preference.
        String token =  PrefsManager.getInstance(context).getStringByKey("mw_token");
        headers.put("x-access-token",token);
    }

    /**
     * Headers for buildMwRequest; userId is added only when a doctor is stored, so it is absent
     * before the first login.
     */
    private void setCommonHeaders(){
        PrefsManager prefs = PrefsManager.getInstance(context);
        headers.put("UserAgent",EyeApplication.getUserAgent());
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
     * MW直接返回数据，不是 responseCode 开头
     */
    public void requestMwAsync(int method, final String url, Map<String, String> params, final AnimatedProgressDialog dialog, final ResponseCallback callback) {
        // Null is allowed for dialog and is skipped; every path below dismisses the dialog, either
        // directly or through showErrorDialog.
        showDialog(dialog);
        final HttpInfo info = buildMwRequest(method, url, params);
        OkHttpUtil.getDefault(context).doAsync(info, new Callback() {
            //请求失败
            @Override
            public void onFailure(HttpInfo result) {
                // A transport failure: the net code goes to showErrorDialog, which passes it to
                // onError only after the user taps OK.
                Logger.getInstance().error(MwIpActivity.class, "onFailure info.getRetDetail():" + result.getRetDetail());
                int responseCode = result.getNetCode();
                showErrorDialog(dialog, responseCode, callback);
            }

            //请求完成
            @Override
            public void onSuccess(HttpInfo result) {
                int code = result.getNetCode();
                if (result.isSuccessful()) {
                    // The dialog is closed before parsing, so an empty body or a JSONException
                    // ends the request with no callback at all.
                    dismissDialog(dialog);
                    String body = result.getRetDetail();
                    try {
                        //返回数据为空
                        if (TextUtils.isEmpty(body)) {
                            return;
                        }
                        JSONObject json = new JSONObject(body);
                        // getString throws JSONException when the key is missing, so a reply
                        // without message, obj or error lands in the catch. For example
                        // {"message":"OK","obj":"..."} passes the obj text to onSuccess, while
                        // {"message":"FAIL","error":"x"} shows x in a dialog.
                        String responseMessage = json.getString("message");
                        if (responseMessage.equals(MESSAGE_OK)) {
                            String returnObject = json.getString("obj");
                            callback.onSuccess(returnObject);
                        } else {
                            String returnMsg = json.getString("error");
                            showMessageDialog(returnMsg, callback);
                        }
                    } catch (JSONException exception){
                        exception.printStackTrace();
                    }
                } else {
                    showErrorDialog(dialog, code, callback);
                }
            }
        });
    }

    /**
     * SyncJSON请求
     */
    public void requestSync(int method,String url,Map<String,String> params,AnimatedProgressDialog dialog,ResponseCallback callback){
        // Runs on the calling thread: the reads below happen only after doSync returns with the
        // status and body filled in on info.
        showDialog(dialog);
        HttpInfo info = buildMwRequest(method,url,params);
        //同步执行
        OkHttpUtil.getDefault(context).doSync(info);
        int rspCode = info.getNetCode();
        if(info.isSuccessful()){
            dismissDialog(dialog);
            String responseString = info.getRetDetail();
            try{
                if(TextUtils.isEmpty(responseString)){
                    return;
                }
                JSONObject re1 = new JSONObject(responseString);
                // Expects the responseCode/returnObject/returnMsg envelope; all three keys must be
                // present, because a missing one throws before any branch runs.
                String returnObject = re1.getString("returnObject");
                String code = re1.getString("responseCode");
                String returnMsg = re1.getString("returnMsg");

                if(TextUtils.isEmpty(code)){
                    return;
                }
                // HTTP_OK passes returnObject on; both login codes go to retryLogin, which ends
                // with onEmpty once a new token is saved and does not send this request again.
                if(code.equals(HttpCode.HTTP_OK.getValue())) {//操作成功，传值给onSuccess，放到下一步逻辑处理
                    callback.onSuccess(returnObject);
                }else if(code.equals(CODE_RELOGIN)){
                    retryLogin(code,returnMsg,callback);
                }else if(code.equals(CODE_KICKED_OFF)) {
                    retryLogin(code,returnMsg,callback);
                }else{ //其他错误情况
                    showMessageDialog(returnMsg,callback);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else{
            showErrorDialog(dialog, rspCode, callback);
        }
    }

    /**
     * 异步JSON请求
     */
    public void requestMwBodyAsync(int method, final String url, Map<String, String> params,String body, final AnimatedProgressDialog dialog, final ResponseCallback callback) {
        // Same reply handling as requestMwAsync, but the request goes to the MW address kept in
        // preferences, with only the token header and a JSON body.
        showDialog(dialog);
        final HttpInfo info = buildMwRequestOrBody(method, url, params,body);
        OkHttpUtil.getDefault(context).doAsync(info, new Callback() {
            //请求失败
            @Override
            public void onFailure(HttpInfo result) {
                Logger.getInstance().error(MwIpActivity.class, "onFailure info.getRetDetail():" + result.getRetDetail());
                int rspCode = result.getNetCode();
                showErrorDialog(dialog, rspCode, callback);
            }

            //请求完成
            @Override
            public void onSuccess(HttpInfo result) {
                int rspCode = result.getNetCode();
                if (result.isSuccessful()) {
                    dismissDialog(dialog);
                    String responseString = result.getRetDetail();
                    try{
                        //返回数据为空
                        if (TextUtils.isEmpty(responseString)) {
                            return;
                        }
                        JSONObject re1 = new JSONObject(responseString);
                        String responseMessage = re1.getString("message");
                        if(responseMessage.equals(MESSAGE_OK)){
                            String returnObject = re1.getString("obj");
                            callback.onSuccess(returnObject);
                        }else{
                            String returnMsg = re1.getString("error");
                            showMessageDialog(returnMsg,callback);
                        }
                    }catch (JSONException exception){
                        exception.printStackTrace();
                    }
                } else {
                    showErrorDialog(dialog, rspCode, callback);
                }
            }
        });
    }

    /**
     * 异步JSON请求，失败时不弹框，直接回调
     */
    public void requestMwBodyAsyncNoAlert(int method, final String url, Map<String, String> params,String body, final AnimatedProgressDialog dialog, final ResponseCallback callback) {
        // Unlike requestMwBodyAsync, no alert is shown: a server error text goes to onMessage and
        // an HTTP failure code straight to onError, and the progress dialog is closed on every
        // path.
        showDialog(dialog);
        final HttpInfo info = buildMwRequestOrBody(method, url, params,body);
        OkHttpUtil.getDefault(context).doAsync(info, new Callback() {
            //请求完成
            @Override
            public void onSuccess(HttpInfo result) {
                int rspCode = result.getNetCode();
                if (result.isSuccessful()) {
                    dismissDialog(dialog);
                    String responseString = result.getRetDetail();
                    try{
                        //返回数据为空
                        if (TextUtils.isEmpty(responseString)) {
                            return;
                        }
                        JSONObject re1 = new JSONObject(responseString);
                        String responseMessage = re1.getString("message");
                        if(responseMessage.equals(MESSAGE_OK)){
                            String returnObject = re1.getString("obj");
                            callback.onSuccess(returnObject);
                        }else{
                            String returnMsg = re1.getString("error");
                            // Reported directly, leaving the calling code to decide how to show
                            // it.
                            callback.onMessage(returnMsg);
                        }
                    }catch (JSONException exception){
                        exception.printStackTrace();
                    }
                } else {
                    dismissDialog(dialog);
                    // The net code is reported at once, with no dialog to confirm first.
                    callback.onError(rspCode);
                }
            }

            //请求失败
            @Override
            public void onFailure(HttpInfo result) {
                Logger.getInstance().error(MwIpActivity.class, "onFailure info.getRetDetail():" + result.getRetDetail());
                int rspCode = result.getNetCode();
                dismissDialog(dialog);
                callback.onError(rspCode);
            }
        });
    }

    /**
     * 异步百度返回数据格式，直接解析返回整个返回的数据,如果失败回调失败
     */
    public void requestBaiduAsync(int method, final String url, Map<String, String> params, final AnimatedProgressDialog dialog, final ResponseCallback callback) {

        showDialog(dialog);
        // Form-encoded request whose whole body goes to onSuccess unparsed, so no envelope fields
        // are needed and the login codes are never checked.
        final HttpInfo info = buildBaiduRequest(method, url, params);
        OkHttpUtil.getDefault(context).doAsync(info, new Callback() {
            //请求失败
            @Override
            public void onFailure(HttpInfo result) {
                Logger.getInstance().error(MwIpActivity.class, "onFailure info.getRetDetail():" + result.getRetDetail());
                int responseCode = result.getNetCode();
                showErrorDialog(dialog, responseCode, callback); //失败则执行回调失败
            }

            //请求完成
            @Override
            public void onSuccess(HttpInfo result) {
                int code = result.getNetCode();
                if (result.isSuccessful()) {
                    dismissDialog(dialog);
                    String responseString = result.getRetDetail();
                    // An empty body ends the request with no callback.
                    if (TextUtils.isEmpty(responseString)) {
                        return;
                    }
                    callback.onSuccess(responseString);
                } else {
                    showErrorDialog(dialog, code,callback);
                }
            }
        });
    }

    /**
     * 构建请求
     */
    public synchronized HttpInfo buildMwRequest(int method, String url, Map<String, String> params) {
        // synchronized because all three build methods replace and fill the same headers field;
        // without it two threads could mix their headers into one request.
        headers = new HashMap<>();
        setCommonHeaders();
        // The eyeScope.server system property overrides the built-in host; url is joined by plain
        // concatenation, so it must carry its own leading separator.
        String baseUrl = System.getProperty("eyeScope.server", "https://api.eyecare.example");
        String tmp = baseUrl + url;
        return HttpInfo.Builder().setUrl(tmp).setRequestType(method)
                .addHeads(headers).addParams(params).build();
    }

    /**
     * Builds a JSON request to the MW server: the base is the mw_http config item, then the mw_ip
     * preference, then the port from the eyeScope.mwServerPort property or else the mw_server_port
     * config item. params must not be null; a non-empty params wins and body is ignored, otherwise
     * a non-empty body is sent, and with both empty the method returns null. For example params
     * {a=1} sends {"a":"1"} whatever body holds.
     */
    public synchronized HttpInfo buildMwRequestOrBody(int method, String url, Map<String, String> params,String body) {
        headers = new HashMap<>();
        setTokenHeader();
        String currentIp= PrefsManager.getInstance(context).getStringByKey("mw_ip");
        String baseUrl = AppConfig.getConfigItem("mw_http")+currentIp+System.getProperty("eyeScope.mwServerPort", AppConfig.getConfigItem("mw_server_port"));
        String tmp = baseUrl + url;
        if(!params.isEmpty()) {
            return HttpInfo.Builder().setUrl(tmp).setRequestType(method)
                    .addHeads(headers).addParamJson(toJsonString(params)).build();
        }else if(!TextUtils.isEmpty(body)){
            return HttpInfo.Builder().setUrl(tmp).setRequestType(method)
                    .addHeads(headers).addParamJson(body).build();
        }else{
            return null;
        }
    }

    /**
     * Form-encoded request whose host comes from the eyeScope.server property, else the
     * baidu_hostname config item; neither the token nor the common headers are sent.
     */
    public synchronized HttpInfo buildBaiduRequest(int method, String url, Map<String, String> params) {
        headers = new HashMap<>();
        setFormHeader();
        String baseUrl = System.getProperty("eyeScope.server", AppConfig.getConfigItem("baidu_hostname"));
        String tmp = baseUrl + url;
        return HttpInfo.Builder().setUrl(tmp).setRequestType(method)
                .addHeads(headers).addParams(params).build();
    }

    /*使用{}组装号po对象传入*/
    private String toJsonString(Map<String, String> params){
        // Turns params into a flat JSON object of string values, e.g. {phone=1, code=2} becomes
        // {"phone":"1","code":"2"}; an empty map gives null, which buildMwRequestOrBody never
        // reaches because it checks for emptiness first.
        if(params.isEmpty()){
            return null;
        }
        JSONObject object = new JSONObject();
        Iterator it = params.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry) it.next();
            try{
                // A failing put is logged and that entry left out; the rest are still written.
                object.put((String)entry.getKey(),(String)entry.getValue());
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return object.toString();
    }

    /**
     * 只计数重试次数，达到3次后提示
     */
    private void countRetry(String code,String returnMsg,ResponseCallback callback) {
        if(code.equals(CODE_RELOGIN) && retryCount >= 3){
            retryCount = 0;
            showMessageDialog(returnMsg,callback);
            return;
        }
        retryCount++;
    }

    /**
     * 自动登录，并保存token
     */
    private void retryLogin(String code,String returnMsg,ResponseCallback callback) {
        // With three attempts counted, a CODE_RELOGIN reply resets the counter and shows the
        // server message instead of logging in; CODE_KICKED_OFF skips this check and always logs
        // in again, though it still raises the count. For example, from zero the first three
        // CODE_RELOGIN replies each start a login and the fourth finds 3, resets to 0 and shows
        // the message.
        if(code.equals(CODE_RELOGIN) && this.retryCount >= 3){ //只尝试3次
            retryCount = 0;
            showMessageDialog(returnMsg,callback);
            return;
        }
        // Nothing in this class sets the counter back after a successful login; it only returns to
        // zero when the cap is reached.
        retryCount++;
        Map<String, String> params = new HashMap<>();
        loginPhone = PrefsManager.getInstance(context).getPhone();
        loginPassword = PrefsManager.getInstance(context).getPassword();
        params.put("doctorTeleno",loginPhone);
        // The password goes out as the Md5Util hash of the stored value.
        params.put("doctorPassword", Md5Util.md5(loginPassword));
        String url = AppConfig.getConfigItem("sessions");
        // Sent through requestMwAsync with no progress dialog, so the login reply must use the
        // message/obj envelope; a transport failure still shows showErrorDialog and then reaches
        // the empty onError below.
        requestMwAsync(1,url,params,null,new ResponseCallback(){
            @Override
            public void onSuccess(String returnObject) {
                // Saves the credentials again, then parses obj into a UserDTO; a null result stops
                // here, keeping the old token and sending nothing to the caller.
                PrefsManager.getInstance(context).setLoginSuccess(true);
                PrefsManager.getInstance(context).setPhone(loginPhone);
                PrefsManager.getInstance(context).setPassword(loginPassword);
                UserDTO userDTO = new ResponseParser().parseUserDTO(returnObject); //解析Token
                if(userDTO == null){
                    return;
                }
                PrefsManager.getInstance(context).setDoctorDto(userDTO);
                PrefsManager.getInstance(context).setToken(userDTO.getAccessToken());
                // onEmpty, not onSuccess, tells the calling code that the session was renewed; the
                // request that got the login code is not sent again here.
                callback.onEmpty();
            }

            @Override
            public void onError(int returnObject) {

            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onMessage(String Msg) {
                // Reached when the login reply carries an error message and the user taps OK on
                // it.
                openMwIpActivity();
            }
        });
    }

    private void showDialog(AnimatedProgressDialog dialog) {
        // Tolerates null and a dialog already showing, so callers may pass null when no progress
        // dialog is wanted.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void dismissDialog(AnimatedProgressDialog dialog) {
        // Same guards as showDialog, so a second call has no further effect.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showMessageDialog(String returnMsg,ResponseCallback callback){
        // onMessage gets the same text, and only from the OK button's click handler.
        new AlertDialogBuilder(context).builder().setMsg(returnMsg).setCancelable(true).setCanceledOnTouchOutside(false).setPositiveButton(context.getString(R.string.ios_httpinfohelper_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onMessage(returnMsg);
            }
        }).show();
    }

    private void showErrorDialog(AnimatedProgressDialog dialog, int httpCode,ResponseCallback callback) {
        // Closes progress, then picks a text by status: 400 and 401 have fixed messages and any
        // other code keeps the request_failed string. The dialog can't be cancelled, so the user
        // must tap OK, which passes the same code to onError; for example a 500 shows the generic
        // text and then calls onError(500).
        dismissDialog(dialog);
        String requestError = context.getString(R.string.ios_httpinfohelper_request_failed);
        int code = httpCode;
        switch (code) {
            case 400:
                requestError = "请求参数格式错误";
                break;
            case 401:
                requestError = "登录用户名或密码错误";
                break;
            default:
                break;
        }
        new AlertDialogBuilder(context).builder().setMsg(requestError).setCanceledOnTouchOutside(false).setCancelable(false).setPositiveButton(context.getString(R.string.ios_httpinfohelper_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onError(code);
            }
        }).show();
    }

    /**
     * onSuccess gets the obj or returnObject text, or the raw body for requestBaiduAsync;
     * onMessage a server message, onError a net code, and onEmpty the news that retryLogin saved a
     * new token.
     */
    public interface ResponseCallback{
        void onSuccess(String returnObject);
        void onMessage(String returnMessage);
        void onError(int code);
        void onEmpty();
    }
}
