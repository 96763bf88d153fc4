/*
 * Runs the first registration screen, which collects an organisation name, phone number, SMS code
 * and password and then passes them to RegisterDetailsActivity. initListeners looks up the views
 * and attaches focus listeners, initViews registers this class as the click and text listener, and
 * setupViews sets the confirm button's background and page properties. Text changes and focus
 * changes share the three focus flags, which decide which clear button is shown and whether the
 * confirm button is enabled. Requesting a code starts a background countdown thread. That thread
 * reads the shared countdownRunning flag and sends its ticks through uiHandler, so view updates
 * happen on the thread that created the handler.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.HttpUtil;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.RegexUtils;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private final int requestCodeDetails = 1;
    private final int requestCodeAgreement = 2;

    /**
     * Result code a child screen returns to make this screen close as well. onActivityResult
     * compares against this value only and ignores the request code.
     */
    private final int resultCodeFinish = 1000;

    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private TextView getVerificationText;
    private EditText phoneNumberEdit;
    private EditText verificationEdit;
    private EditText passwordEdit;
    private TextView userAgreementText;
    private Button confirmButton;
    private ImageView phoneIcon, verificationIcon, passwordIcon, orgIcon;
    private View orgLine, phoneLine, verificationLine, passwordLine;
    private LinearLayout orgClearLayout, phoneClearLayout, passwordClearLayout;

    /**
     * Set by the focus listeners and read in onTextChanged, so that a text change only shows or
     * hides the clear button of the field that has focus.
     */
    private boolean orgFocused, phoneFocused, passwordFocused;

    private EditText orgNameEdit;

    /**
     * Filled from the trimmed inputs by checkInputAndProceed and sent on as intent extras.
     * phoneNumber is also written by the verification click and read by requestSmsCode when it
     * builds the request.
     */
    private String orgName, phoneNumber, verificationCode, password;

    /**
     * Shared between the UI thread, which sets it to true before each countdown and to false from
     * the SMS request callbacks, and the countdown thread, which reads it on every tick.
     */
    private boolean countdownRunning = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {

    }

    /**
     * 页面返回
     */
    private void finishActivity() {
        finish();
    }

    /**
     * 检查输入信息，进入下一步
     */
    private void checkInputAndProceed() {
        // Trimming means input made only of spaces counts as empty, and a phone number with spaces
        // around it still matches.
        orgName = orgNameEdit.getText().toString().trim();
        phoneNumber = phoneNumberEdit.getText().toString().trim();
        verificationCode = verificationEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        // Checks run in a fixed order: network, organisation name, phone format, SMS code, then
        // password. The first failure shows a one-button dialog and returns, so only one message
        // appears per tap.
        if (!HttpUtil.isNetworkConnected(RegisterActivity.this)) {
            new AlertDialogBuilder(RegisterActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(false).setMessage("当前网络不可用，请查看网络连接").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).show();
            return;
        }

        if (TextUtils.isEmpty(orgName)) {
            new AlertDialogBuilder(RegisterActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(false).setMessage("请输入机构名称").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).show();
            return;
        }

        if (!RegexUtils.isPhoneNumber(phoneNumber)) {
            new AlertDialogBuilder(RegisterActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(false).setMessage("手机号格式不对").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).show();
            return;
        }

        // The code is only checked for being non-empty here. Its value is not compared against
        // anything on this screen.
        if (verificationCode.length() < 1) {
            new AlertDialogBuilder(RegisterActivity.this).builder().setMessage("请输入短信验证码").setCancelable(true).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).show();
            return;
        }

        // Pattern.matches needs the whole string to match. For example, "abc123" passes, "abc12"
        // fails because it has only 5 characters, and "abc 123" fails because of the inner space,
        // which trim does not remove.
        String passWordRegex = "[0-9A-Za-z]{6,16}";

        if (!Pattern.matches(passWordRegex, password)) {
            new AlertDialogBuilder(RegisterActivity.this).builder().setMessage("请输入正确的密码(6至16位字母或数字)").setCancelable(true).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).show();
            return;
        }

        // This step is reached only when every check above has passed.
        openRegisterDetails();
    }

    /**
     * 打开详细信息界面
     */
    private void openRegisterDetails() {
        Intent intent = new Intent().setClass(RegisterActivity.this, RegisterDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The extras are set directly on the intent under these keys, and RegisterDetailsActivity
        // reads them by the same names.
        intent.putExtra("orgName", orgName);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("verification", verificationCode);
        intent.putExtra("password", password);
        // The bundle is new and empty, so adding it puts no extra values on the intent.
        intent.putExtras(bundle);
        // Both child screens are started with request code 0, so their results cannot be told
        // apart by request code. Only the result code matters.
        startActivityForResult(intent, 0);
    }

    /**
     * 打开用户协议
     */
    private void openUserAgreement() {
        Intent intent = new Intent().setClass(RegisterActivity.this, RegisterUserAgreementActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including a plain back press from the child, leaves this screen
        // open.
        if (resultCode == resultCodeFinish) {
            finishActivity();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The confirm, verification and agreement ids are handled in widgetClick. This switch
        // handles the back arrow and the clear buttons, and clearing a field also runs
        // onTextChanged, which then re-evaluates the confirm button.
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                finishActivity();
                break;
            case R.id.activity_register_phoneNumber_cancel_llt:
                phoneNumberEdit.setText("");
                break;
            case R.id.activity_register_password_cancel_llt:
                passwordEdit.setText("");
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This listener is registered on the phone, code and password fields only, so the
        // organisation clear button here updates only when one of those fields changes while
        // orgFocused is set.
        if (orgFocused) {
            if (orgNameEdit.getText().toString().trim().length() > 0) {
                orgClearLayout.setVisibility(View.VISIBLE);
            } else {
                orgClearLayout.setVisibility(View.GONE);
            }
        }

        if (phoneFocused) {
            if (phoneNumberEdit.getText().toString().trim().length() > 0) {
                phoneClearLayout.setVisibility(View.VISIBLE);
            } else {
                phoneClearLayout.setVisibility(View.GONE);
            }
        }

        if (passwordFocused) {
            if (passwordEdit.getText().toString().trim().length() > 0) {
                passwordClearLayout.setVisibility(View.VISIBLE);
            } else {
                passwordClearLayout.setVisibility(View.GONE);
            }
        }

        String passWordRegex = "[0-9A-Za-z]{6,16}";
        // Enabling needs a valid phone number, a non-empty code and a password matching the same
        // pattern as in checkInputAndProceed. The organisation name is not part of this test.
        if (RegexUtils.isPhoneNumber(phoneNumberEdit.getText().toString().trim()) && verificationEdit.length() > 0 && Pattern.matches(passWordRegex, passwordEdit.getText().toString().trim())) {
            confirmButton.setBackgroundResource(R.drawable.login_corners_onfoucs_bg);
            confirmButton.setEnabled(true);
        } else {
            // resetConfirmButton only changes the background and does not call setEnabled, so an
            // earlier setEnabled(true) stays in effect.
            resetConfirmButton(confirmButton);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.activity_register_confirm_bt:
                checkInputAndProceed();
                break;
            case R.id.activity_register_getVerification_tv:
                // The phone number is read again here because a code can be requested before the
                // confirm step has stored it.
                phoneNumber = phoneNumberEdit.getText().toString().trim();
                if (!RegexUtils.isPhoneNumber(phoneNumber)) {
                    new AlertDialogBuilder(RegisterActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(false).setMessage("手机号格式不对").setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                    return;
                }
                // The countdown starts as soon as the request is sent, not when it succeeds. The
                // flag is set back to true first, because an earlier failed request may have left
                // it false.
                requestSmsCode();
                countdownRunning = true;
                new Thread(new CountdownRunnable()).start();
                break;
            case R.id.activity_register_userAgreement_commit_tv:
                openUserAgreement();
                break;
        }
    }

    @Override
    protected void setupViews() {
        // confirmButton must already be found by initListeners before this runs.
        resetConfirmButton(confirmButton);

        // The map is passed to updatePageProperties with a single entry.
        Map<String, String> properties = new HashMap<String, String>();

        // The "Register" key identifies this page to updatePageProperties.
        properties.put("pageKey", "Register");
        updatePageProperties(properties);
    }

    @Override
    protected void initViews() {
        // These registrations use fields assigned in initListeners, so initListeners has to run
        // before this method.
        confirmButton.setOnClickListener(this);
        getVerificationText.setOnClickListener(this);
        phoneNumberEdit.addTextChangedListener(this);
        verificationEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        userAgreementText.setOnClickListener(this);
        headerLeftLayout.setOnClickListener(this);
        phoneClearLayout.setOnClickListener(this);
        passwordClearLayout.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_register_header_bar).init();
    }

    @Override
    protected void initListeners() {
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        // INVISIBLE keeps the right header slot's space in the layout while hiding it.
        headerRightLayout.setVisibility(View.INVISIBLE);
        TextView middle = (TextView) findViewById(R.id.header_middle_tvw);
        middle.setText(getString(R.string.register_title));

        getVerificationText = (TextView) findViewById(R.id.activity_register_getVerification_tv);
        phoneNumberEdit = (EditText) findViewById(R.id.activity_register_phoneNumber_et);
        verificationEdit = (EditText) findViewById(R.id.activity_register_verification_et);
        passwordEdit = (EditText) findViewById(R.id.activity_register_password_et);
        confirmButton = (Button) findViewById(R.id.activity_register_confirm_bt);
        userAgreementText = (TextView) findViewById(R.id.activity_register_userAgreement_commit_tv);

        phoneIcon = (ImageView) findViewById(R.id.activity_register_phoneNumber_ivw);
        verificationIcon = (ImageView) findViewById(R.id.activity_register_verification_ivw);
        passwordIcon = (ImageView) findViewById(R.id.activity_register_password_ivw);
        phoneLine = findViewById(R.id.activity_register_line2);
        verificationLine = findViewById(R.id.activity_register_line4);
        passwordLine = findViewById(R.id.activity_register_line6);

        phoneClearLayout = (LinearLayout) findViewById(R.id.activity_register_phoneNumber_cancel_llt);
        passwordClearLayout = (LinearLayout) findViewById(R.id.activity_register_password_cancel_llt);

        orgNameEdit = (EditText) findViewById(R.id.activity_register_org_et);
        orgIcon = (ImageView) findViewById(R.id.activity_register_org_ivw);
        orgLine = findViewById(R.id.activity_register_line1);
        orgClearLayout = (LinearLayout) findViewById(R.id.activity_register_org_cancel_llt);

        // All clear buttons start hidden and appear only when a field gains focus with text in it,
        // or when text is typed while it is focused.
        orgClearLayout.setVisibility(View.GONE);
        phoneClearLayout.setVisibility(View.GONE);
        passwordClearLayout.setVisibility(View.GONE);

        orgNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    orgFocused = true;

                    // On focus the clear button appears only if the field already has non-blank
                    // text. On blur it is always hidden, and the icon and underline switch between
                    // the focused and unfocused resources.
                    if (orgNameEdit.getText().toString().trim().length() > 0) {
                        orgClearLayout.setVisibility(View.VISIBLE);
                    }

                    orgIcon.setImageResource(R.mipmap.login_org_onfoucs);
                    orgLine.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.color_0487EF));
                } else {
                    orgFocused = false;

                    orgIcon.setImageResource(R.mipmap.login_org_notfoucs);
                    orgClearLayout.setVisibility(View.GONE);
                    orgLine.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.color_dbdbdb));
                }
            }
        });

        phoneNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    phoneFocused = true;

                    if (phoneNumberEdit.getText().toString().trim().length() > 0) {
                        phoneClearLayout.setVisibility(View.VISIBLE);
                    }

                    phoneIcon.setImageResource(R.mipmap.login_user_onfoucs);
                    phoneLine.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.color_0487EF));
                } else {
                    phoneFocused = false;

                    phoneIcon.setImageResource(R.mipmap.login_user_notfoucs);
                    phoneClearLayout.setVisibility(View.GONE);
                    phoneLine.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.color_dbdbdb));
                }
            }
        });

        // The code field has no clear button or focus flag, so only its icon and underline change.
        verificationEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    verificationIcon.setImageResource(R.mipmap.login_verification_onfoucs);
                    verificationLine.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.color_0487EF));
                } else {
                    verificationIcon.setImageResource(R.mipmap.login_verification_notfoucs);
                    verificationLine.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.color_dbdbdb));
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    passwordFocused = true;

                    if (passwordEdit.getText().toString().trim().length() > 0) {
                        passwordClearLayout.setVisibility(View.VISIBLE);
                    }

                    passwordIcon.setImageResource(R.mipmap.login_pass_onfoucs);
                    passwordLine.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.color_0487EF));
                } else {
                    passwordFocused = false;

                    passwordIcon.setImageResource(R.mipmap.login_pass_notfoucs);
                    passwordClearLayout.setVisibility(View.GONE);
                    passwordLine.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.color_dbdbdb));
                }
            }
        });

    }

    /**
     * 请求发送短信验证码，返回为空时重新请求
     */
    public void requestSmsCode() {
        Map<String, Object> map = new HashMap<>();
        // The phone number is sent twice: once in the body under teleNo and once appended to the
        // configured URL. For example, a config value ending in a slash followed by the number
        // gives the full path.
        map.put("teleNo", phoneNumber);

        String url = AppConfig.getConfigItem("register_sendCode") + phoneNumber;

        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("post", url, map, null, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> resultMap) {
                Logger.getInstance().info(RegisterActivity.class, "获取验证码成功");
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // Clearing the flag makes the countdown thread stop ticking at its next loop pass,
                // so the button returns to its normal state early.
                countdownRunning = false;
            }

            @Override
            public void onMessage(String message) {
                countdownRunning = false;
            }

            @Override
            public void onEmpty() {
                // An empty response sends the same request again, built from the phoneNumber field
                // as it is at that moment.
                requestSmsCode();
            }
        });
    }

    private void resetConfirmButton(Button button) {
        button.setBackgroundResource(R.drawable.login_corners_notfoucs_bg);
    }

    /**
     * 倒计时线程
     */
    class CountdownRunnable implements Runnable {

        /**
         * The loop runs i = 60 down to 0. Values 60 to 1 each send a tick and sleep about one
         * second, which gives a countdown of roughly 60 seconds.
         */
        private int countdownSeconds = 60;

        @Override
        public void run() {

            for (int i = countdownSeconds; i >= 0; i--) {
                // Once countdownRunning is false, or when i reaches 0, each remaining pass sends a
                // what = 2 message without sleeping. For example, if the request fails after the
                // tick for 58, then i = 57 to 0 sends 58 reset messages in quick succession.
                if (i != 0 && countdownRunning) {
                    Message countdownMessage = new Message();
                    Bundle countdownBundle = new Bundle();
                    countdownBundle.putInt("time", i);
                    countdownMessage.setData(countdownBundle);
                    countdownMessage.what = 1;
                    uiHandler.sendMessage(countdownMessage);
                    try {
                        // An interrupt only prints the stack trace, after which the loop continues
                        // with the next second.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Message completeCountdownMessage = new Message();
                    completeCountdownMessage.what = 2;
                    uiHandler.sendMessage(completeCountdownMessage);
                }
            }
        }
    }

    /**
     * Handle all ui message from other thread.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            // what = 1 carries the seconds left under the "time" key and disables the verification
            // text. what = 2 enables it again and restores the original hint string.
            switch (msg.what) {
                case 1:
                    // Show countdown time
                    int time = msg.getData().getInt("time");
                    getVerificationText.setEnabled(false);
                    // The label shows the seconds first, followed by the re-request text. For
                    // example, the first tick shows 60 before the text.
                    getVerificationText.setText(time + "重新获取");
                    break;
                case 2:
                    getVerificationText.setEnabled(true);
                    getVerificationText.setText(getString(R.string.activity_register_getVerification_hint));
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback. The
            // plain Handler created here does nothing in that method.
            return false;
        }
    });
}
