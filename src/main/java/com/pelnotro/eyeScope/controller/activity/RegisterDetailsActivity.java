/*
 * Collects the remaining sign-up details (a name, a sex and a birthday) and adds them to the
 * organisation, phone number, verification code and password carried in the launching intent's
 * extras, then posts everything as one registration request. The date picker, text watcher, radio
 * group listener and click handler share one row-focus look: the touched row gets the focused icon
 * and highlight underline, and the other two rows are dimmed. Typing in either text field toggles
 * the clear button and the confirm button's background. Pressing confirm runs checkInput, which
 * either shows a dialog for the first failed check or calls submitRegistration. After a confirmed
 * success the activity finishes with result code 1000.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.HttpUtil;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Md5Util;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RegisterDetailsActivity extends BaseActivity
        implements View.OnClickListener, TextWatcher {

    /**
     * Shared by initDatePicker, the birthday row click and onBackPressed. onBackPressed
     * dereferences it, so it has to exist before back can be pressed.
     */
    private com.bigkoo.pickerview.TimePickerView datePicker;

    private Button confirmButton;

    private LinearLayout leftHeaderLayout;
    private LinearLayout rightHeaderLayout;
    private LinearLayout clearPhoneLayout;

    private EditText phoneEditText;

    private TextView birthdayTextView;

    /**
     * Kept so setupViews can read the four values carried over from the previous step.
     */
    private Bundle extras;

    private RadioGroup sexRadioGroup;
    private RadioButton maleRadioButton;
    private RadioButton femaleRadioButton;

    private View phoneLine;
    private View sexLine;
    private View birthdayLine;

    private ImageView userNameIcon;
    private ImageView sexIcon;
    private ImageView birthdayIcon;

    /**
     * Copied from the launch extras in setupViews. A key missing from the extras leaves its field
     * null, and that null goes into the request map unchanged.
     */
    private String orgName;
    private String phoneNumber;
    private String verificationCode;
    private String password;
    /**
     * Both are refreshed from the screen by checkInput just before submission.
     */
    private String birthday;
    /**
     * Sex code sent to the server: "0" while male is checked, which is also the default set in
     * setupViews, and "1" while female is checked.
     */
    private String sex;
    private String userName;
    /**
     * Handed back to the caller as the activity result once the success dialog's button is
     * pressed.
     */
    private final int resultCode = 1000;

    /**
     * Produces a four-digit year, month and day joined by dashes. The same string is shown in the
     * birthday field and sent as the birthday.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    private void goBack() {
        finish();
    }

    /**
     * Builds a year-month-day picker preset to now and writes today's date into the birthday field
     * straight away. The field therefore starts non-empty, so checkInput's birthday check passes
     * unless that text is cleared.
     */
    private void initDatePicker() {
        Date nowDate = new Date();
        datePicker = new com.bigkoo.pickerview.TimePickerView(this, com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar startDate = Calendar.getInstance();
        // For a current year Y, the selectable years run from Y-200 through Y.
        datePicker.setRange(
                startDate.get(Calendar.YEAR) - 200,
                startDate.get(Calendar.YEAR));
        datePicker.setTime(nowDate);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);
        showBirthday(nowDate);

        // Each confirmed selection rewrites the birthday text. That fires onTextChanged, which may
        // light up the confirm button.
        datePicker.setOnTimeSelectListener(new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                showBirthday(date);
            }
        });
    }

    /**
     * Runs three checks in a fixed order and stops at the first failure: network, then a non-empty
     * trimmed name, then a non-empty birthday. Only when all three pass is submitRegistration
     * called. Each failure shows a dialog whose button handler is empty.
     */
    private void checkInput() {
        // The name is read from phoneEditText, and its trimmed text is what goes out as the "name"
        // field.
        userName = phoneEditText.getText().toString().trim();
        birthday = birthdayTextView.getText().toString().trim();
        if (!HttpUtil.isNetworkConnected(RegisterDetailsActivity.this)) {
            //当前网络不可用，请查看网络连接
            new AlertDialogBuilder(RegisterDetailsActivity.this).builder().
                    setCancelable(true).setCanceledOnTouchOutside(false).setMessage("当前网络不可用，请查看网络连接")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        } else if (userName.length() <= 0) {
            new AlertDialogBuilder(RegisterDetailsActivity.this).builder().
                    setCancelable(true).setCanceledOnTouchOutside(false).setMessage("请输入您的姓名")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        } else if (birthday.length() < 1) {
            new AlertDialogBuilder(RegisterDetailsActivity.this).builder().
                    setMessage("请输入您的生日").setCancelable(true).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        } else {
            submitRegistration();
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_register_header_bar).init();
    }

    /**
     * Binds every view field. The click, text and lifecycle methods all dereference these fields,
     * so they assume this has already run.
     */
    @Override
    protected void initListeners() {
        leftHeaderLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        rightHeaderLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        // INVISIBLE keeps the right header area's space in the layout, which GONE would remove.
        rightHeaderLayout.setVisibility(View.INVISIBLE);
        TextView titleTextView = (TextView) findViewById(R.id.header_middle_tvw);
        titleTextView.setText(getString(R.string.register_details_title));
        phoneEditText = (EditText) findViewById(R.id.activity_register_details_info_phoneNumber_et);
        birthdayTextView = (TextView) findViewById(R.id.activity_register_details_info_birthday_et);
        confirmButton = (Button) findViewById(R.id.activity_register_details_info_confirm_bt);
        sexRadioGroup = (RadioGroup) findViewById(R.id.activity_register_details_info_sex_male_rgp);
        maleRadioButton = (RadioButton) findViewById(R.id.activity_register_details_info_sex_male_rb);
        femaleRadioButton =
                (RadioButton) findViewById(R.id.activity_register_details_info_sex_woman_rb);

        userNameIcon = (ImageView) findViewById(R.id.activity_register_details_info_userName_ivw);
        sexIcon = (ImageView) findViewById(R.id.activity_register_details_info_sex_ivw);
        birthdayIcon = (ImageView) findViewById(R.id.activity_register_details_info_birthday_ivw);


        phoneLine = findViewById(R.id.activity_register_details_info_line2);
        sexLine = findViewById(R.id.activity_register_details_info_line3);
        birthdayLine = findViewById(R.id.activity_register_details_info_line4);
        clearPhoneLayout =
                (LinearLayout) findViewById(R.id.activity_register_details_info_userName_cancel_llt);

        // The clear button starts hidden. onTextChanged and the name row's click show it only when
        // the trimmed name is non-empty.
        clearPhoneLayout.setVisibility(View.GONE);
    }

    /**
     * Back first closes an open date picker. Only a back press made while the picker is closed
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if(datePicker.isShowing()) {
            datePicker.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each row click gives that row the focused icon and highlight underline and returns the other
     * two rows to the unfocused icon and grey line. The confirm button is not handled in this
     * switch; widgetClick handles it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.include_header_left_llt:
                goBack();
                break;
            case R.id.activity_register_details_info_birthday_et:
                birthdayIcon.setImageResource(R.mipmap.login_date_onfoucs);
                sexIcon.setImageResource(R.mipmap.login_sex_notfoucs);
                userNameIcon.setImageResource(R.mipmap.login_doctor_notfoucs);
                clearPhoneLayout.setVisibility(View.GONE);
                birthdayLine.setBackgroundColor(ContextCompat.getColor(RegisterDetailsActivity.this, R.color.color_0487EF));
                phoneLine.setBackgroundColor(ContextCompat.getColor(RegisterDetailsActivity.this, R.color.color_dbdbdb));
                sexLine.setBackgroundColor(ContextCompat.getColor(RegisterDetailsActivity.this, R.color.color_dbdbdb));
                // The birthday is chosen on the wheel rather than typed, so the keyboard is
                // dismissed before the picker opens.
                hideKeyboard();
                datePicker.show();
                break;
            case R.id.activity_register_details_info_phoneNumber_et:
                // Clicking the name field shows the clear button only when there is already text
                // to clear.
                if (phoneEditText.getText().toString().trim().length() > 0) {
                    clearPhoneLayout.setVisibility(View.VISIBLE);
                }
                userNameIcon.setImageResource(R.mipmap.login_doctor_onfoucs);
                sexIcon.setImageResource(R.mipmap.login_sex_notfoucs);
                birthdayIcon.setImageResource(R.mipmap.login_date_notfoucs);
                phoneLine.setBackgroundColor(ContextCompat.getColor(RegisterDetailsActivity.this, R.color.color_0487EF));
                sexLine.setBackgroundColor(ContextCompat.getColor(RegisterDetailsActivity.this, R.color.color_dbdbdb));
                birthdayLine.setBackgroundColor(ContextCompat.getColor(RegisterDetailsActivity.this, R.color.color_dbdbdb));
                break;
            // Clearing the text fires onTextChanged, which hides this button again and resets the
            // confirm button's background.
            case R.id.activity_register_details_info_userName_cancel_llt:
                phoneEditText.setText("");
                break;
            // Gives the same focus look as onCheckedChanged below and also hides the clear button.
            // This case covers clicks on the group itself, which need not change the checked
            // option.
            case R.id.activity_register_details_info_sex_male_rgp:
                sexIcon.setImageResource(R.mipmap.login_sex_onfoucs);
                userNameIcon.setImageResource(R.mipmap.login_doctor_notfoucs);
                birthdayIcon.setImageResource(R.mipmap.login_date_notfoucs);
                clearPhoneLayout.setVisibility(View.GONE);
                sexLine.setBackgroundColor(ContextCompat.getColor(RegisterDetailsActivity.this, R.color.color_0487EF));
                phoneLine.setBackgroundColor(ContextCompat.getColor(RegisterDetailsActivity.this, R.color.color_dbdbdb));
                birthdayLine.setBackgroundColor(ContextCompat.getColor(RegisterDetailsActivity.this, R.color.color_dbdbdb));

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

    /**
     * Serves both text fields, so it reads both views directly and ignores s. The clear button
     * follows the trimmed name. The confirm button uses untrimmed lengths, so a name made only of
     * spaces still lights it up, and checkInput then rejects that name.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (phoneEditText.getText().toString().trim().length() > 0) {
            clearPhoneLayout.setVisibility(View.VISIBLE);
        } else {
            clearPhoneLayout.setVisibility(View.GONE);
        }
        if (phoneEditText.length() > 0 && birthdayTextView.length() > 0) {
            confirmButton.setBackgroundResource(R.drawable.login_corners_onfoucs_bg);
            confirmButton.setEnabled(true);
        } else {
            resetConfirmButton(confirmButton);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Only the confirm button's id leads anywhere here, to checkInput. Every other id is ignored.
     */
    @Override
    public void widgetClick(View view) {

        switch (view.getId()) {
            case R.id.activity_register_details_info_confirm_bt:
                checkInput();
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_details_info;
    }


    /**
     * Sends one POST to the "register" endpoint from AppConfig with every field gathered so far.
     * The password goes through Md5Util.md5 rather than being sent as typed, clientType is always
     * "2", and null is passed where a loading dialog could go. A success only opens a dialog.
     * Pressing that dialog's button records the registration with analytics using the phone
     * number, sets result code 1000 and closes the screen.
     */
    public void submitRegistration() {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("orgName", orgName);
        requestMap.put("teleno", phoneNumber);
        requestMap.put("password", Md5Util.md5(password));
        requestMap.put("code", verificationCode);
        requestMap.put("sex", sex);
        requestMap.put("birthday", birthday);
        requestMap.put("name", userName);
        requestMap.put("clientType", "2");
        String requestUrl = AppConfig.getConfigItem("register");
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("post", requestUrl, requestMap, null, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> responseMap) {

                new AlertDialogBuilder(RegisterDetailsActivity.this).builder()
                        .setMessage("注册成功").setCancelable(true).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MANServiceProvider.getService().getMANAnalytics().userRegister(phoneNumber);
                                setResult(resultCode);
                                finish();
                            }
                        }).show();
            }

            // An empty response sends the whole request again by calling this method once more.
            @Override
            public void onEmpty() {
                submitRegistration();
            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {

            }

            @Override
            public void onMessage(String message) {

            }
        });
    }

    /**
     * Used both for the initial value of today and for every picker selection.
     */
    private void showBirthday(Date date) {
        birthdayTextView.setText(formatDate(date));
    }

    /**
     * Builds the picker first, which fills the birthday field. Then it copies the carried-over
     * values, gives the confirm button its unfocused background and defaults sex to "0" to match
     * the male option.
     */
    @Override
    protected void setupViews() {
        initDatePicker();
        extras = getIntent().getExtras();
        if (extras != null) {
            orgName = extras.getString("orgName");
            phoneNumber = extras.getString("phoneNumber");
            verificationCode = extras.getString("verification");
            password = extras.getString("password");
        }
        resetConfirmButton(confirmButton);
        sex = "0";
    }

    /**
     * Both text fields share this activity as their watcher.
     */
    @Override
    protected void initViews() {
        leftHeaderLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        birthdayTextView.setOnClickListener(this);
        phoneEditText.setOnClickListener(this);
        clearPhoneLayout.setOnClickListener(this);
        phoneEditText.addTextChangedListener(this);
        birthdayTextView.addTextChangedListener(this);
        sexRadioGroup.setOnClickListener(this);
        // A checked change gives the sex row its focus look and maps the checked button's id to a
        // sex code. An id that matches neither button leaves sex unchanged.
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                sexIcon.setImageResource(R.mipmap.login_sex_onfoucs);
                userNameIcon.setImageResource(R.mipmap.login_doctor_notfoucs);
                birthdayIcon.setImageResource(R.mipmap.login_date_notfoucs);
                sexLine.setBackgroundColor(ContextCompat.getColor(RegisterDetailsActivity.this, R.color.color_0487EF));
                phoneLine.setBackgroundColor(ContextCompat.getColor(RegisterDetailsActivity.this, R.color.color_dbdbdb));
                birthdayLine.setBackgroundColor(ContextCompat.getColor(RegisterDetailsActivity.this, R.color.color_dbdbdb));

                if (i == maleRadioButton.getId()) {
                    sex = "0";
                } else if (i == femaleRadioButton.getId()) {
                    sex = "1";
                }
            }
        });
    }

    /**
     * Shared by display and submission. For example, the ninth day of the third month of year Y
     * becomes "Y-03-09".
     */
    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Applies the unfocused background. It is called during setup and whenever either text field
     * becomes empty.
     */
    private void resetConfirmButton(Button button) {
        button.setBackgroundResource(R.drawable.login_corners_notfoucs_bg);
    }

}
