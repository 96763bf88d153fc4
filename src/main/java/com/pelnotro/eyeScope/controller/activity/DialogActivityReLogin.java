/*
 * Shows a fixed "account logged in elsewhere" dialog as its own activity and lets the user either
 * log in again with the stored phone and password or drop back to the login screen. The static
 * start method must run first: it stores the context and callback that onCreate's button listeners
 * and the login request read. onCreate binds the views into static fields, hides them all, fills
 * in the message and both buttons through the static setters, and then calls updateDialogViews to
 * show only what was set. The confirm path posts to the configured sessions endpoint and stores
 * the returned user and token. Any failure of that request, or pressing cancel, clears the login
 * state and opens LoginActivity.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.UserDTO;
import com.pelnotro.eyeScope.network.ApiClient;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Md5Util;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 重新登录对话框：1.logout <br>
 * <p>
 * 2.retry
 */
public class DialogActivityReLogin extends Activity {

    /**
     * Views and "set" flags are static so the static setters can reach them; nothing in this class
     * resets the flags to false, so once set they stay true for later instances.
     */
    public static EditText inputView;
    private static Context appContext;
    public static boolean titleSet = false;
    public static boolean messageSet = false;
    public static boolean inputSet = false;
    public static boolean positiveSet = false;
    public static boolean negativeSet = false;

    public static LinearLayout backgroundLayout;
    public static Button positiveButton;
    public static Button negativeButton;
    public static TextView titleView;
    public static TextView messageView;
    public static ImageView dividerView;
    /**
     * Caller-supplied callback saved by start; the button listeners call onFailure or onStart on
     * it, and a successful re-login calls onFinish on it.
     */
    static ApiClient.ResponseCallback loginCallback;

    /**
     * Left empty so the back key cannot dismiss the dialog; the user must choose one of the two
     * buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        backgroundLayout = (LinearLayout) findViewById(R.id.lLayout_bg);

        titleView = (TextView) findViewById(R.id.txt_title);
        // Every part starts hidden; updateDialogViews later makes visible only the parts whose
        // flag is set.
        titleView.setVisibility(View.GONE);
        messageView = (TextView) findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);
        inputView = (EditText) findViewById(R.id.edittext_msg);
        inputView.setVisibility(View.GONE);
        negativeButton = (Button) findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);

        dividerView = (ImageView) findViewById(R.id.img_line);
        dividerView.setVisibility(View.GONE);

        // The setters below write to the static views, so they must run after the findViewById
        // calls above or they hit null fields.
        setMessage("您的账号已在其它设备登录，请重新登录");
        setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsManager.getInstance(appContext).putBoolean("againLoginDialogShowOnService", true);
                // onFailure(null) is reported to the caller before the re-login request is sent,
                // and finish runs right after the request is queued, so the response is handled
                // through appContext rather than through this activity.
                loginCallback.onFailure(null);
                retryLogin(null, loginCallback);
                finish();
            }
        });
        setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsManager.getInstance(appContext).putBoolean("againLoginDialogShowOnService", true);
                // Cancel reports onStart to the caller and then goes straight to the login screen
                // without any network call.
                loginCallback.onStart();
                logoutToLogin();
            }
        });

        updateDialogViews();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // The dialog card takes 85% of the screen width, for example 918 px on a 1080 px display,
        // and wraps its height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
        backgroundLayout.setLayoutParams(layoutParams);
    }

    /**
     * 登陆
     */
    private void retryLogin(Map<String, String> params, ApiClient.ResponseCallback callback) {
        reLogin(params, callback);
    }

    /**
     * Builds the login body from the phone and plain password kept in PrefsManager, sending the
     * MD5 hash of the password. The stored credentials are written back unchanged on success.
     */
    private void reLogin(Map<String, String> params, final ApiClient.ResponseCallback callback) {
        Map<String, Object> dto = new HashMap<>();

        final String phone = PrefsManager.getInstance(appContext).getPhone();
        final String password = PrefsManager.getInstance(appContext).getPassword();

        dto.put("teleno", phone);
        dto.put("password", Md5Util.md5(password));

        final String urlSessions = AppConfig.getConfigItem("sessions");
        ApiClient client = new ApiClient(appContext);
        client.request("post", urlSessions, dto, null, new ApiClient.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Map<String, String> result) {
                PrefsManager.getInstance(appContext).setLoginSuccess(true);
                PrefsManager.getInstance(appContext).setPhone(phone);
                PrefsManager.getInstance(appContext).setPassword(password);

                ResponseParser parser = new ResponseParser();
                UserDTO doctorDTO = parser.parseUserDTO(result.get("returnObject"));

                // If returnObject cannot be parsed into a UserDTO, the method returns before
                // storing a user or token and callback.onFinish is never called.
                if (doctorDTO == null) {
                    return;
                }

                PrefsManager.getInstance(appContext).setDoctorDto(doctorDTO);
                PrefsManager.getInstance(appContext).setToken(doctorDTO.getAccessToken());

                // The caller hears about success only here, after the user DTO and its access
                // token have been saved.
                callback.onFinish();

            }

            @Override
            public void onFailure(String msg) {
                // A failed login clears the session and sends the user to LoginActivity, the same
                // as pressing cancel.
                logoutToLogin();
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 显示重新登录对话框
     */
    public static void start(Context context, ApiClient.ResponseCallback callback) {
        loginCallback = callback;
        appContext = context;
        Intent intent = new Intent(appContext, DialogActivityReLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Clears the login-success flag and the stored doctor id before opening LoginActivity in a new
     * task, then closes this dialog.
     */
    private void logoutToLogin() {
        PrefsManager.getInstance(appContext).clearLoginSuccess();
        PrefsManager.getInstance(appContext).clearDoctorId();
        Intent intent = new Intent(appContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        finish();
    }

    /**
     * An empty string is replaced with the placeholder "内容" so the message line is never blank.
     */
    public static void setMessage(String msg) {
        messageSet = true;
        if ("".equals(msg)) {
            messageView.setText("内容");
        } else {
            messageView.setText(msg);
        }
    }

    public static void setNegativeButton(String txt, final View.OnClickListener l) {
        negativeSet = true;
        if ("".equals(txt)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(txt);
        }
        // The caller's listener is wrapped and called on click; it must not be null or the click
        // throws a NullPointerException.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
            }
        });
    }


    public static void setPositiveButton(String txt, final View.OnClickListener l) {
        positiveSet = true;
        if ("".equals(txt)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(txt);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
            }
        });
    }

    /**
     * With no title and no message, the title "提示" is shown as a fallback. For the buttons: both
     * set gives left and right backgrounds plus the divider; only one set gives that button the
     * single-button background; none set gives a default "确定" button whose click does nothing.
     */
    private static void updateDialogViews() {

        if (titleSet == false && messageSet == false) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }

        if (titleSet)
            titleView.setVisibility(View.VISIBLE);
        if (messageSet)
            messageView.setVisibility(View.VISIBLE);
        if (inputSet)
            inputView.setVisibility(View.VISIBLE);

        if (positiveSet == false && negativeSet == false) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.ios_alertdialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        if (positiveSet && negativeSet) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.ios_alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton
                    .setBackgroundResource(R.drawable.ios_alertdialog_left_selector);
            dividerView.setVisibility(View.VISIBLE);
        }

        if (positiveSet && !negativeSet) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.ios_alertdialog_single_selector);
        }

        if (!positiveSet && negativeSet) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton
                    .setBackgroundResource(R.drawable.ios_alertdialog_single_selector);
        }
    }
}
