/*
 * Runs the phone-and-password sign-in screen: it binds the header, input fields, clear buttons and
 * dialogs, then keeps the clear buttons, field icons, underline colours and login button style in
 * step with focus and typing. A login request goes through checkAndLogin, which checks network,
 * phone format and password format in that order, and then through submitLogin, which posts the
 * phone and an MD5 hash of the password. On success the user record, token, phone and typed
 * password are stored in PrefsManager and MainTabbarActivity is opened. The stored phone and
 * password are read back into the fields when the screen is next set up. A first-launch agreement
 * dialog and a double-press back exit complete the screen.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.UserDTO;
import com.pelnotro.eyeScope.network.NovateHelper;
import app.text.StyledText;
import com.pelnotro.eyeScope.util.Md5Util;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.RegexUtils;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.HttpUtil;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One listener object serves every clickable view and both EditTexts, so the handlers below tell
 * sources apart by view id or by the usernameFocused flag.
 */
public class LoginActivity extends com.pelnotro.eyeScope.BaseActivity implements View.OnClickListener, TextWatcher {
    private EditText usernameField;//用户名
    private EditText passwordField;//密码
    private TextView registerText;//注册
    private TextView forgetPasswordText;//忘记密码
    private Button loginButton;//登录按钮
    private Button demoButton; //体验按钮
    private LinearLayout usernameClearLayout;//清空用户名布局
    private LinearLayout passwordClearLayout;//清空密码布局
    /**
     * Trimmed field text, copied in by checkAndLogin or the demo button; submitLogin and its
     * success callback read these copies, not the fields.
     */
    private String password;
    private String username;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always count as "more than 2000 ms ago".
     */
    private long lastBackPressTime = 0;
    /**
     * Made once in the constructor so the agreement dialog in initData can attach it to the middle
     * part of its message.
     */
    private ClickableSpan agreementSpan;

    private ImageView usernameIcon; // 用户操作Icon
    private ImageView passwordIcon; // 密码操作Icon
    private View usernameLine;   // 用户名下划线
    private View passwordLine;   // 密码下划线
    /**
     * Records which field last gained focus, because the shared onTextChanged gets no reference to
     * the EditText that changed; starts true to match the username field.
     */
    private boolean usernameFocused = true;

    private AnimatedProgressDialog loadingDialog;//加载进度
    private AlertDialogBuilder tipDialog;//提示对话框

    public LoginActivity() {
        agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openUserAgreement();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so only the colour is set and the default link underline is
                // not applied.
                ds.setColor(android.support.v4.content.ContextCompat.getColor(LoginActivity.this, R.color.color_0487EF));
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void setupViews() {
        // Uses loginButton, so it has to run after initListeners has bound that field.
        resetLoginButton(loginButton);
        restoreSavedAccount();
    }

    @Override
    protected void initViews() {
        // Every field used here is assigned in initListeners, so this method must run after it or
        // it throws a NullPointerException.
        usernameField.setOnClickListener(this);
        passwordField.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        demoButton.setOnClickListener(this);
        usernameClearLayout.setOnClickListener(this);
        passwordClearLayout.setOnClickListener(this);
        usernameField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the clear button appears only for non-blank text; on losing focus it is
                // always hidden, so at most the focused field shows one.
                if (hasFocus) {
                    usernameFocused = true;
                    if (usernameField.getText().toString().trim().length() > 0) {
                        usernameClearLayout.setVisibility(View.VISIBLE);
                    }
                    usernameIcon.setImageResource(R.mipmap.login_user_onfoucs);
                    usernameLine.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(LoginActivity.this, R.color.color_0487EF));
                } else {
                    usernameIcon.setImageResource(R.mipmap.login_user_notfoucs);
                    usernameClearLayout.setVisibility(View.GONE);
                    usernameLine.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(LoginActivity.this, R.color.color_dbdbdb));
                }
            }
        });
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Switches onTextChanged over to updating the password clear button.
                    usernameFocused = false;
                    if (passwordField.getText().toString().trim().length() > 0) {
                        passwordClearLayout.setVisibility(View.VISIBLE);
                    }
                    passwordIcon.setImageResource(R.mipmap.login_pass_onfoucs);
                    passwordLine.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(LoginActivity.this, R.color.color_0487EF));
                } else {
                    passwordIcon.setImageResource(R.mipmap.login_pass_notfoucs);
                    passwordClearLayout.setVisibility(View.GONE);
                    passwordLine.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(LoginActivity.this, R.color.color_dbdbdb));
                }
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Tells the immersion bar that the included header is the title bar, so status bar padding
        // is applied to it.
        immersionBar.titleBar(R.id.include_header_bar)
                .init();
    }

    @Override
    protected void initListeners() {
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        // INVISIBLE keeps the space of the header side areas while hiding them, so the title stays
        // centred.
        leftLayout.setVisibility(View.INVISIBLE);
        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        rightLayout.setVisibility(View.INVISIBLE);
        TextView middleText = (TextView) findViewById(R.id.header_middle_tvw);
        middleText.setText(getString(R.string.login_title));
        usernameField = (EditText) findViewById(R.id.activity_login_username_et);
        passwordField = (EditText) findViewById(R.id.activity_login_password_et);
        registerText = (TextView) findViewById(R.id.activity_login_register_tv);
        forgetPasswordText = (TextView) findViewById(R.id.activity_login_forgetPassword_tv);
        loginButton = (Button) findViewById(R.id.activity_login_bt);
        demoButton = (Button) findViewById(R.id.activity_login_demo_bt);
        usernameClearLayout = (LinearLayout) findViewById(R.id.activity_login_username_cancel_llt);
        passwordClearLayout = (LinearLayout) findViewById(R.id.activity_login_password_cancel_llt);
        // Both clear buttons start hidden; the focus listeners and onTextChanged show them later.
        usernameClearLayout.setVisibility(View.GONE);
        passwordClearLayout.setVisibility(View.GONE);
        usernameIcon = (ImageView) findViewById(R.id.activity_login_username_ivw);
        usernameLine = findViewById(R.id.activity_login_line2);
        passwordIcon = (ImageView) findViewById(R.id.activity_login_password_ivw);
        passwordLine = findViewById(R.id.activity_login_line3);

        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        // Keeps the loading dialog from closing on an outside tap while a request is running.
        loadingDialog.setCanceledOnTouchOutside(false);
        tipDialog = new AlertDialogBuilder(this);
    }

    @Override
    protected void initData() {
        // The flag defaults to false, so on a fresh install the dialog appears. Only the positive
        // button writes true. Closing the dialog any other way leaves it false, and it appears
        // again the next time this runs.
        boolean pffsFirstIn = PrefsManager.getInstance(this).getBooleanWithDefault("userAgreementPrivacyPpolicy", false);
        if (!pffsFirstIn) {//未同意协议，弹出第一次登陆提示协议
            tipDialog.builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setTitle(getString(R.string.userAgreement_privacyPpolicy))
                    .setMsg(StyledText
                            .newBuilder(getString(R.string.u_p_content))
                            .append(getString(R.string.u_p))
                            .underline(false)
                            .clickSpan(agreementSpan)
                            .append(getString(R.string.u_p_content1))
                            .build())
                    .setPositiveButton(getString(R.string.u_p_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrefsManager.getInstance(LoginActivity.this).putBoolean("userAgreementPrivacyPpolicy", true);
                        }
                    })
                    .setNegativeButton(getString(R.string.u_p_no), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining the agreement hands control to the application's
                            // releaseResources rather than saving anything.
                            EyeApplication.getInstance().releaseResources();
                        }
                    }).show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            // Clearing a field fires onTextChanged, which then hides the clear button for the
            // focused field and resets the login button style.
            case R.id.activity_login_username_cancel_llt:
                usernameField.setText("");
                break;
            case R.id.activity_login_password_cancel_llt:
                passwordField.setText("");
                break;
        }
    }

    @Override
    public void widgetClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.activity_login_forgetPassword_tv:
                openForgetPassword();
                break;
            case R.id.activity_login_register_tv:
                openRegister();
                break;
            case R.id.activity_login_bt:
                checkAndLogin();
                break;
            case R.id.activity_login_demo_bt:
                // Demo login: the fields are filled with fixed demo account values before calling
                // checkAndLogin, which reads them back from the fields. The reported duration is
                // the time until checkAndLogin returns.
                final String eventId = AppConfig.getConfigItem("alicloud_analytics_experience");
                final long startTime = System.currentTimeMillis();
                username = "13800000000";
                password = "000000";
                // Each setText also fires onTextChanged, updating the button style before the
                // login check runs.
                usernameField.setText(username);
                passwordField.setText(password);
                checkAndLogin();
                sendCustomEvent(eventId, "Login", null, System.currentTimeMillis() - startTime); // Login页面体验按钮点击量(直接设置成账号)
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 账号
        if (usernameFocused) {
            // Only the clear button of the focused field is updated, so text set in the other
            // field does not show its clear button.
            if (usernameField.getText().toString().trim().length() > 0) {
                usernameClearLayout.setVisibility(View.VISIBLE);
            } else {
                usernameClearLayout.setVisibility(View.GONE);
            }
        }
        // 密码
        if (!usernameFocused) {
            if (passwordField.getText().toString().trim().length() > 0) {
                passwordClearLayout.setVisibility(View.VISIBLE);
            } else {
                passwordClearLayout.setVisibility(View.GONE);
            }
        }
        // Styles the login button as active only when RegexUtils accepts the phone and the trimmed
        // password is 6 to 16 ASCII letters or digits. For example "abc123" passes, "abc12" (5
        // chars) fails and "abc 123" fails because the inner space is kept by trim.
        if (RegexUtils.isPhoneNumber(usernameField.getText().toString().trim())
                && Pattern.matches("[0-9A-Za-z]{6,16}", passwordField.getText().toString().trim())) {
            loginButton.setBackgroundResource(R.drawable.login_corners_onfoucs_bg);
            loginButton.setEnabled(true);
        } else {//恢复登录按钮默认背景
            // Any other combination restores the inactive background.
            resetLoginButton(loginButton);
        }
    }

    /**
     * 校验网络、账号和密码后登录
     */
    private void checkAndLogin() {
        // Fields are read again here, so edits made after the last onTextChanged still count.
        username = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
        // Checks stop at the first failure: no network, then bad phone format, then bad password
        // format. Each shows a dialog with an empty OK handler and returns before any request is
        // made.
        if (!HttpUtil.isNetworkConnected(this)) {
            tipDialog.builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setMsg("当前网络不可用，请查看网络连接")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }
        if (!RegexUtils.isPhoneNumber(username)) {
            tipDialog.builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setMsg("手机号格式不对")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }
        // Same rule as the button style in onTextChanged, so a 17-character password is rejected
        // here even if it reaches this point.
        if (!Pattern.matches("[0-9A-Za-z]{6,16}", password)) {
            tipDialog.builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setMsg("请输入正确的密码(6至16位字母或数字)")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }
        submitLogin();
    }

    /**
     * 向服务器提交登录信息
     */
    private void submitLogin() {
        // The dialog is also passed to the request helper below; this method only shows it, and
        // the success path dismisses it.
        loadingDialog.show();//显示Loading
        Map<String, Object> params = new HashMap<>();
        params.put("teleno", username);
        // The server receives the MD5 hash of the trimmed password, never the typed text.
        params.put("password", Md5Util.md5(password));
        // The phone is saved before the request, so it is kept even if the login does not succeed.
        PrefsManager.getInstance(this).setPhone(username);
        String url = AppConfig.getConfigItem("sessions");
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("post", url, params, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // These three values are written before the response is parsed, so they are stored
                // even when parsing yields null below. The password stored is the typed text,
                // which restoreSavedAccount later puts back into the field.
                PrefsManager.getInstance(LoginActivity.this).setLoginSuccess(true);
                PrefsManager.getInstance(LoginActivity.this).setPhone(username);
                PrefsManager.getInstance(LoginActivity.this).setPassword(password);
                ResponseParser responseParser = new ResponseParser();
                UserDTO userDTO = responseParser.parseUserDTO(map.get("returnObject"));
                // A null user record shows "login failed" and stops here, so no token is saved and
                // no navigation happens.
                if (userDTO == null) {
                    tipDialog.builder()
                            .setMsg("登录失败")
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                    return;
                }
                // The user record and its access token are saved before the next screen is
                // started, so that screen can read them.
                PrefsManager.getInstance(LoginActivity.this).setDoctorDto(userDTO);
                PrefsManager.getInstance(LoginActivity.this).setToken(userDTO.getAccessToken());
                loadingDialog.dismiss();
                onLoginSuccess(username, userDTO.getId());
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onEmpty() {
                // An empty response sends the same request again with the same username and
                // password, showing the loading dialog again.
                submitLogin();
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onBackPressed() {
        // Double-press exit. For example, a press at 5000 ms shows the toast; a second press at
        // 6500 (1500 ms later) calls releaseResources; one at 7500 (2500 ms later) shows the toast
        // again. super is never called, so back does not close this activity by itself.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            EyeApplication.getInstance().releaseResources();
        }
    }

    private void onLoginSuccess(String account, String accountId) {
        // The analytics account is updated with the phone and user id before leaving. finish()
        // removes the login screen, so back from the main screen does not return here.
        MANServiceProvider.getService().getMANAnalytics().updateUserAccount(account, accountId);
        Intent intent = new Intent(LoginActivity.this, MainTabbarActivity.class);
        Bundle bundle = new Bundle();
        // Tells MainTabbarActivity through the "openAd" extra that it was opened right after a
        // login.
        bundle.putBoolean("openAd", true);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void restoreSavedAccount() {
        String oldAccount = PrefsManager.getInstance(this).getPhone();
        String oldPassword = PrefsManager.getInstance(this).getPassword();
        // Nothing is filled when no phone is stored or when the stored phone is the demo number,
        // so the demo account is never prefilled.
        if (oldAccount.equals("")) {
            return;
        }
        if (oldAccount.equals("13800000000")) {
            return;
        }
        // setText fires onTextChanged, so valid saved credentials also give the login button its
        // active style.
        usernameField.setText(oldAccount);
        passwordField.setText(oldPassword);
        // Places the cursor at the end of each restored value.
        usernameField.setSelection(oldAccount.length());
        passwordField.setSelection(oldPassword.length());
    }

    private void openForgetPassword() {
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        // The forgot-password, register and agreement screens are all started with request code 0.
        startActivityForResult(intent, 0);
    }

    private void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, 0);
    }

    private void openUserAgreement() {
        Intent intent = new Intent().setClass(this, RegisterUserAgreementActivity.class);
        startActivityForResult(intent, 0);
    }

    private void resetLoginButton(Button btn) {
        // Only the background changes; the button's enabled state is left as it was.
        btn.setBackgroundResource(R.drawable.login_corners_notfoucs_bg);
    }
}
