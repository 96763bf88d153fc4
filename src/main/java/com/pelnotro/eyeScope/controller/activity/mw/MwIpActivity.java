/*
 * Collects an IP address, username and password, checks them, and logs in through MwRequestHelper.
 * On a successful login it stores the token and credentials in PrefsManager and opens
 * MwIpSucceedActivity for a result. setupViews prefills the fields from those same preference keys
 * on later visits. When the success screen returns status 10007, this screen finishes with the
 * same status, so both close together.
 */
package com.pelnotro.eyeScope.controller.activity.mw;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.HttpUtil;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.mw.MwLogin;
import com.pelnotro.eyeScope.network.MwRequestHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.RegexUtils;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 名称: iP地址录入
 */
public class MwIpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matches four dot-separated octets. Each octet is either 200–255 through the
     * 2(5[0-5]|[0-4]\d) branch or 0–199 through an optional leading 0 or 1 plus one or two digits.
     */
    private static final String REGEX_IP = "(2(5[0-5]{1}|[0-4]\\d{1})|[0-1]?\\d{1,2})(\\.(2(5[0-5]{1}|[0-4]\\d{1})|[0-1]?\\d{1,2})){3}";

    private LinearLayout backBtn;
    private LinearLayout headerRight;
    private TextView titleTv;
    private TextView ipLabel;
    private TextView usernameLabel;
    private Button loginBtn;
    private EditText ipInput;
    private EditText usernameInput;
    private EditText passwordInput;
    private AnimatedProgressDialog loadingDialog;

    /**
     * 执行登录接口，获取token值
     * @param mwUserName 用户名
     * @param mwPassword 密码
     */
    private void login(final String mwUserName, final String mwPassword) {
        // The endpoint comes from the mw_login config item rather than from the IP the user typed;
        // the IP is only saved to preferences.
        String url = AppConfig.getConfigItem("mw_login");

        Map<String, String> params = new HashMap<>();
        params.put("username", mwUserName);
        params.put("password", mwPassword);
        // Only the username goes to the debug log; the password stays out of it.
        Logger.getInstance().debug(MwIpActivity.class, "mwLogin data:{username=" + mwUserName + "}");
        MwRequestHelper mwRequestHelper = new MwRequestHelper(this);
        mwRequestHelper.requestMwBodyAsync(1, url, params, null, loadingDialog, new MwRequestHelper.ResponseCallback() {
            @Override
            public void onSuccess(String returnObject) {
                Logger.getInstance().debug(MwIpActivity.class, "mwLogin returnObject received");
                // The token, username and password are all written to preferences; setupViews
                // reads mw_user_name and mw_password back to prefill the form next time.
                MwLogin mwLogin = new ResponseParser().parseMwLogin(returnObject);
                PrefsManager.getInstance(MwIpActivity.this).putString("mw_token", mwLogin.getToken());
                PrefsManager.getInstance(MwIpActivity.this).putString("mw_user_name", mwUserName);
                PrefsManager.getInstance(MwIpActivity.this).putString("mw_password", mwPassword);
                navigateToSucceed(1);
            }

            @Override
            public void onEmpty() {
                // An empty response sends the same request again with the same credentials, with
                // no retry counter.
                login(mwUserName, mwPassword);
            }

            @Override
            public void onError(int netCode) {
                // Network failures are only logged; no dialog is shown from this callback.
                Logger.getInstance().error(MwIpActivity.class, "mwLogin netCode:" + netCode);
            }

            @Override
            public void onMessage(String message) {
            }
        });
    }

    /**
     * 跳转到登录成功界面
     */
    private void navigateToSucceed(int netCode) {
        // Request code 0 with an empty Bundle; the reply is handled in onActivityResult by result
        // code alone.
        final Intent intent = new Intent(MwIpActivity.this, MwIpSucceedActivity.class);
        final Bundle b = new Bundle();
        intent.putExtras(b);
        startActivityForResult(intent, 0);
    }

    /**
     * 去登录
     */
    private void checkAndLogin(){
        final String mwUserName = usernameInput.getText().toString().trim();
        final String mwPassword = passwordInput.getText().toString().trim();
        final String mwIp = ipInput.getText().toString().trim();

        // The checks run in a fixed order: connectivity, then username, then IP format. Each
        // failure shows a one-button alert and returns before anything is saved or sent.
        if (!HttpUtil.isNetworkConnected(MwIpActivity.this)) {
            new AlertDialogBuilder(MwIpActivity.this)
                    .builder()
                    .setCancelable(true).setCanceledOnTouchOutside(false)
                    .setMsg("当前网络不可用，请查看网络连接")
                    .setPositiveButton("确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                    .show();
            return;
        }

        if (TextUtils.isEmpty(mwUserName)) {
            new AlertDialogBuilder(MwIpActivity.this)
                    .builder()
                    .setCancelable(true).setCanceledOnTouchOutside(false)
                    .setMsg("请输入账号")
                    .setPositiveButton("确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                    .show();
            return;
        }
        // The password is not checked here, so an empty password still reaches login.
        if (!RegexUtils.matchesRegex(REGEX_IP, mwIp)) {
            new AlertDialogBuilder(MwIpActivity.this)
                    .builder()
                    .setCancelable(true).setCanceledOnTouchOutside(false)
                    .setMsg("请输入正确的IP地址")
                    .setPositiveButton("确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                    .show();
            return;
        }
        // The IP is saved before the request, so it persists even if the login later fails.
        saveIp(mwIp);
        login(mwUserName, mwPassword);
    }

    @Override
    protected void setupViews() {
        // Fills the form with the last saved IP and credentials.
        String ip = PrefsManager.getInstance(this).getStringByKey("mw_ip");
        String username = PrefsManager.getInstance(this).getStringByKey("mw_user_name");
        String password = PrefsManager.getInstance(this).getStringByKey("mw_password");
        ipInput.setText(ip);
        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    @Override
    protected void initViews() {
        // enable header buttons
        backBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // hide header right button
        headerRight.setVisibility(View.INVISIBLE);
        // set title strings to header
        titleTv.setText(getString(R.string.mw_login_title));
        // Label strings are parsed as HTML, so markup in those resources is rendered as styled
        // text.
        ipLabel.setText(Html.fromHtml(getString(R.string.mw_ip1_tvw)));
        usernameLabel.setText(Html.fromHtml(getString(R.string.mw_user_name1_tvw)));
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initListeners() {
        backBtn = (LinearLayout) findViewById(R.id.include_settings_header_left);
        headerRight = (LinearLayout) findViewById(R.id.include_settings_header_right);
        titleTv = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        ipLabel = (TextView) findViewById(R.id.mw_ip_tvw);
        usernameLabel = (TextView) findViewById(R.id.mw_user_name_tvw);
        loginBtn = (Button) findViewById(R.id.mw_login_btn);
        usernameInput = (EditText) findViewById(R.id.mw_user_name_value_ett);
        passwordInput = (EditText) findViewById(R.id.mw_password_value_ett);
        ipInput = (EditText) findViewById(R.id.mw_ip_value_ett);
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Status 10007 is what MwIpSucceedActivity finishes with on every exit path; passing it on
        // lets the caller of this screen see the same code.
        if (resultCode == 10007) {
            finishWithStatus(10007);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mw_ip;
    }

    @Override
    public void onClick(View v) {
        final int i = v.getId();
        if (i == R.id.include_settings_header_left) {
            finish();

        } else if (i == R.id.mw_login_btn) {
            // The keyboard is hidden first so any alert dialog from checkAndLogin is not covered.
            hideKeyboard();
            checkAndLogin();
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * 保存ip地址
     * @param ip ip地址
     */
    private void saveIp(final String ip) {
        PrefsManager.getInstance(MwIpActivity.this).putString("mw_ip", ip);
    }
}
