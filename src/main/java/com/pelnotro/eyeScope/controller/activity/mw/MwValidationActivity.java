/*
 * Prepares a vision check for the customer passed in the intent extras. It shows the customer
 * card, loads or defaults the encounter for the chosen visit date, and collects each eye's glasses
 * answer and the examine order. While the screen is started, a timer logs in to the remote service
 * every five seconds with the saved credentials, and the outcome enables or disables the validate
 * button through a main-thread handler. Pressing validate runs a chain of requests: look up remote
 * patients by the customer id, create one if none exists, add a record for each patient, post the
 * encounter together with the record ids, then open the validating screen with the returned id. A
 * 10008 result from any child screen is passed back up, and leaving returns 10009.
 */
package com.pelnotro.eyeScope.controller.activity.mw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.Encounter;
import com.pelnotro.eyeScope.bean.mw.MwLogin;
import com.pelnotro.eyeScope.bean.mw.MwPatient;
import com.pelnotro.eyeScope.bean.mw.MwRecord;
import com.pelnotro.eyeScope.controller.activity.PatientAddActivity;
import com.pelnotro.eyeScope.network.MwRequestHelper;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;
import widget.picker.date.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MwValidationActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout headerLeft;
    private LinearLayout headerRight;
    private TextView headerTitle;
    private ImageView headerShare;

    /**
     * The pattern gives a four-digit year and a two-digit month and day, joined by hyphens. The
     * same text is shown in tvNewTime and is read back from it as visitDate at submit.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DatePicker dateDialog;
    private TextView tvNewTime;
    private RelativeLayout layoutNewTime;

    private RelativeLayout layoutEyeType;
    private TextView tvEyeTypeLabel;
    private TextView tvEyeTypeValue;
    private ImageView ivEyeTypeMore;

    private RelativeLayout layoutSymptom;
    private TextView tvSymptomLabel;
    private TextView tvSymptomValue;

    private RelativeLayout layoutDuration;
    private TextView tvDurationLabel;
    private EditText etDurationValue;
    private TextView tvDurationUnit;
    private ImageView ivDurationMore;

    private AppBarLayout appBar;
    private LinearLayout pullLayout;

    private Button btnManual;
    private Button btnValidate;
    private TextView tvValidationHint;

    private TextView tvStudentName;
    private TextView tvStudentAge;
    private TextView tvStudentPhone;
    private TextView tvSchoolValue;
    private TextView tvStudentNoValue;
    private TextView tvGradeValue;
    private TextView tvClassValue;
    private ConstraintLayout layoutStudent;
    private ConstraintLayout layoutNoStudent;
    private ImageView ivStudentHead;
    private ImageView ivStudentType;
    private ImageView ivNoStudentHead;
    private TextView tvNoStudentName;
    private TextView tvNoStudentAge;
    private TextView tvNoStudentPhone;

    private TextView tvRightValue;
    private TextView tvLeftValue;

    private LinearLayout orderLayout;

    private RadioGroup examineOrderGroup;
    private RadioButton rbRightExamine;
    private RadioButton rbLeftExamine;

    private AnimatedProgressDialog loadingDialog;

    private static final int MSG_CONNECTED = 1;
    private static final int MSG_BREAK = 2;

    private Timer timer;
    /**
     * A new task is created on every startTimer, because a cancelled TimerTask cannot be scheduled
     * again.
     */
    private CredentialLoginTask loginTask;

    private OptionInputDialog dictDialog;

    /**
     * Holds the id of the encounter loaded for the visit date. It is set to an empty string when
     * there is no encounter or the lookup fails, and it is sent with the submit.
     */
    private String encounterEncryptId;
    private String visitDate;
    /**
     * Holds either the loaded encounter's eye type id, the default "3", or the id picked in the
     * eye type dialog.
     */
    private String eyeTypeId;
    private String symptomText;
    /**
     * Comes from the loaded encounter as it was stored. While the duration field is editable,
     * submitValidation rebuilds it from the field and the unit.
     */
    private String durationText;
    private String checkNote;
    private String glassesNote;
    private String doctorId;
    private String examineNote;
    private String statusNote;
    private String remarkNote;
    private String extraNote;
    /**
     * The dictionary ids are what get submitted. The matching display texts drive the validate
     * check and the order row, and they are passed to the validating screen.
     */
    private String rightGlassesId;
    private String leftGlassesId;
    private String rightGlassesText;
    private String leftGlassesText;

    private Bundle extras;

    /**
     * 默认每页总数
     */
    private String pageSize = "20";
    /**
     * 默认页码
     */
    private String pageIndex = "1";

    private Customer customer;

    /**
     * Set to "2" when the right-eye radio is checked and "1" for the left. It starts as "2" and is
     * both submitted and passed on to the next screen.
     */
    private String examineOrder = "2";

    /**
     * The timer thread reads this flag. It is cleared while a login is pending and set again by
     * the handler on either outcome.
     */
    private boolean canLogin = true;

    /**
     * The handler is built without an explicit looper, so it uses the looper of the thread that
     * constructs the activity, which is the main thread. CONNECTED enables validate and BREAK
     * disables it. Both re-arm canLogin, so logging in repeats on every later tick.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTED:
                    tvValidationHint.setText(R.string.mw_validaion_connect_tvw);
                    btnValidate.setEnabled(true);
                    canLogin = true;
                    break;
                case MSG_BREAK:
                    tvValidationHint.setText(R.string.mw_validaion_break_tvw);
                    btnValidate.setEnabled(false);
                    canLogin = true;
                    break;
            }
            return true;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mw_validation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calling stopTimer again after onStop has already stopped everything does nothing,
        // because both references are null by then.
        stopTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The login timer runs only while the screen is started. It is paired with stopTimer in
        // onStop.
        startTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();
    }

    @Override
    protected void initData() {
        headerTitle.setText(getString(R.string.mw_validaion_title));
        headerShare.setImageResource(R.mipmap.mw_setting);

        // customer stays null when the intent has no extras. bindCustomerInfo, loadEncounters and
        // the whole submit chain read it without a check, so callers must pass a "customer"
        // parcel.
        Bundle mwValidationExtras = getIntent().getExtras();
        extras = mwValidationExtras;
        if (mwValidationExtras != null) {
            customer = (Customer) mwValidationExtras.getParcelable("customer");
        }

        String strEyeType = getString(R.string.encounters_eye_type_required_tvw);
        // Html.fromHtml lets these required-field labels carry markup from their string resources.
        tvEyeTypeLabel.setText(Html.fromHtml(strEyeType));
        String strSymptom = getString(R.string.encounters_symptom_required_tvw);
        tvSymptomLabel.setText(Html.fromHtml(strSymptom));
        String strDuration = getString(R.string.encounters_duration_required_tvw);
        tvDurationLabel.setText(Html.fromHtml(strDuration));
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 10008 is acted on: this screen closes and forwards the same code to its
        // caller. Any other result, including one from the settings screen, leaves it open.
        if (resultCode == 10008) {
            finishWithResult(10008);
        }
    }

    @Override
    public void onBackPressed() {
        // The back press finishes with result 10009 instead of the default back behaviour, the
        // same as the header's left button.
        goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_settings_header_left:
                goBack();
                break;
            case R.id.include_settings_header_right:
                openSettings();
                break;
            case R.id.include_new_time_rlt:
                hideKeyboard();
                dateDialog.show();
                break;
            case R.id.encounters_eye_type_rlt:
                // Each show builds a new dictDialog, so the listener has to be attached after
                // showDictDialog returns in order to reach the dialog on screen.
                showDictDialog("eye_type", "眼别", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        tvEyeTypeValue.setText(dict.getDictValue());
                        eyeTypeId = dict.getDictId();
                    }
                });
                break;
            // These rows get this listener only from unlockEncounterFields. They therefore respond
            // only when no encounter was found for the date or the lookup failed.
            case R.id.encounters_symptom_rlt:
            case R.id.encounters_symptom_value_tvw:
                String patientSymptomNow = tvSymptomValue.getText().toString().trim();
                // The dialog opens with free input visible and prefilled with the current symptom.
                // The confirmed text replaces both the label and symptomText.
                showDictDialogWithValue("symptom", "症状", patientSymptomNow, true);
                dictDialog.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputValue) {
                        tvSymptomValue.setText(inputValue);
                        symptomText = inputValue;
                    }
                });
                break;
            case R.id.encounters_duration_rlt:
                // Only the unit label changes here. submitValidation later appends it to the typed
                // number.
                showDictDialog("date_unite", "持续时间", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        tvDurationUnit.setText(dict.getDictValue());
                    }
                });
                break;
            case R.id.mw_validaion_right_value_tvw:
                // The right and left branches differ only in which eye they update. Each stores
                // the id and text and then rechecks whether the examine-order row applies.
                showDictDialog("glasses_weared", "是否戴镜", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        tvRightValue.setText(dict.getDictValue());
                        rightGlassesId = dict.getDictId();
                        rightGlassesText = dict.getDictValue();
                        updateGlassesVisibility();
                    }
                });
                break;
            case R.id.mw_validaion_left_value_tvw:
                showDictDialog("glasses_weared", "是否戴镜", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        tvLeftValue.setText(dict.getDictValue());
                        leftGlassesId = dict.getDictId();
                        leftGlassesText = dict.getDictValue();
                        updateGlassesVisibility();
                    }
                });
                break;
            case R.id.mw_validaion_btn:
                // Both eyes need a glasses answer before any request is made, and the alert's
                // button only closes it. When both are set, the request chain starts at
                // loadPatients with the default page fields.
                if (TextUtils.isEmpty(rightGlassesText) || TextUtils.isEmpty(leftGlassesText)) {
                    new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false)
                            .setMessage("请选择左右眼是否戴镜")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                } else {
                    loadPatients(pageIndex, pageSize);
                }
                break;
        }
    }

    private void goBack() {
        finishWithResult(10009);
    }

    private void bindCustomerInfo() {
        // A sex of "0" picks the male backgrounds and heads for both cards, and any other value
        // picks the woman variants. Both cards are styled because either one may end up visible.
        if (customer.getSex().equals("0")) {
            layoutNoStudent.setBackgroundResource(R.mipmap.mw_user_bg_male);
            layoutStudent.setBackgroundResource(R.mipmap.mw_user_bg_male);
            ivStudentHead.setImageResource(R.mipmap.mw_user_head_male);
            ivNoStudentHead.setImageResource(R.mipmap.mw_user_head_male);
            ivStudentType.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            layoutNoStudent.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            layoutStudent.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            ivStudentHead.setImageResource(R.mipmap.mw_user_head_woman);
            ivNoStudentHead.setImageResource(R.mipmap.mw_user_head_woman);
            ivStudentType.setImageResource(R.mipmap.mw_student_head_woman);
        }
        String mIsStudent = customer.getIsStudent();
        // An empty isStudent shows the non-student card without filling in its name, age and
        // phone. A value of "1" shows the student card, and any other value fills and shows the
        // non-student card.
        if (!TextUtils.isEmpty(mIsStudent)) {
            tvStudentName.setText(customer.getName());
            tvStudentAge.setText(customer.getAge());
            tvStudentPhone.setText(customer.getTeleno());
            tvSchoolValue.setText(customer.getSchoolName());
            tvStudentNoValue.setText(customer.getStudentNo());
            tvGradeValue.setText(customer.getGrade());
            tvClassValue.setText(customer.getClasses());
            if (mIsStudent.equals("1")) {
                layoutStudent.setVisibility(View.VISIBLE);
                layoutNoStudent.setVisibility(View.GONE);
            } else {
                tvNoStudentName.setText(customer.getName());
                tvNoStudentAge.setText(customer.getAge());
                tvNoStudentPhone.setText(customer.getTeleno());
                layoutStudent.setVisibility(View.GONE);
                layoutNoStudent.setVisibility(View.VISIBLE);
            }
        } else {
            layoutStudent.setVisibility(View.GONE);
            layoutNoStudent.setVisibility(View.VISIBLE);
        }
    }

    private void updateGlassesVisibility() {
        // The order row is hidden only when neither eye has glasses on. A side counts as without
        // glasses if its text is empty or is one of the two dictionary labels for not worn and
        // unknown. For example, right not worn with left empty hides the row, while any other
        // label on either side shows it.
        if (("未佩戴".equals(rightGlassesText) || "未知".equals(rightGlassesText) || TextUtils.isEmpty(rightGlassesText)) &&
                ("未佩戴".equals(leftGlassesText) || "未知".equals(leftGlassesText) || TextUtils.isEmpty(leftGlassesText))) {
            orderLayout.setVisibility(View.GONE);
        } else {
            orderLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openSettings() {
        // Opens the settings screen with an empty bundle and request code 0. Its result matters
        // only through the 10008 rule in onActivityResult.
        Intent mwSettingIntent = new Intent(this, MwIpActivity.class);
        Bundle bundle = new Bundle();
        mwSettingIntent.putExtras(bundle);
        startActivityForResult(mwSettingIntent, 0);
    }

    /**
     * 开启定时
     */
    private void startTimer() {
        timer = new Timer();
        loginTask = new CredentialLoginTask();
        // The first tick comes after one second and then every five seconds, on the Timer's own
        // background thread.
        timer.schedule(loginTask, 1000, 5000);
    }

    /**
     * 停止定时
     */
    private void stopTimer() {
        if (timer != null) {
            // Both references are nulled so that a later startTimer builds fresh objects and a
            // repeated call here is a no-op.
            timer.cancel();
            timer = null;
        }

        if (loginTask != null) {
            loginTask.cancel();
            loginTask = null;
        }
    }

    /**
     * Runs on the Timer thread. It only checks canLogin and posts the real login to
     * messageHandler, so the login, preference reads and helper calls happen on the main thread.
     */
    public class CredentialLoginTask extends TimerTask {
        @Override
        public void run() {
            if (canLogin) {
                Logger.getInstance().error(MwValidationActivity.class, "开始执行执行timer定时任务...");
                messageHandler.post(new Runnable() {
                    public void run() {
                        // Cleared before the request so later ticks skip logging in. Only the
                        // handler's CONNECTED or BREAK sets it back.
                        canLogin = false;
                        // The credentials are read from preferences on each tick, so newly saved
                        // values are used on the next attempt.
                        String username = PrefsManager.getInstance(MwValidationActivity.this).getStringByKey("mw_user_name");
                        String password = PrefsManager.getInstance(MwValidationActivity.this).getStringByKey("mw_password");
                        login(username, password);
                    }
                });
            }
        }
    }

    @Override
    protected void initListeners() {
        // Only looks up views and builds the loading dialog. The other lifecycle hooks use these
        // fields, so this must run before them.
        layoutNewTime = (RelativeLayout) findViewById(R.id.include_new_time_rlt);
        tvNewTime = (TextView) findViewById(R.id.include_new_time_vaule_tv);

        tvEyeTypeLabel = (TextView) findViewById(R.id.encounters_eye_type_tvw);
        tvSymptomLabel = (TextView) findViewById(R.id.encounters_symptom_tvw);
        tvDurationLabel = (TextView) findViewById(R.id.encounters_duration_tvw);

        layoutSymptom = (RelativeLayout) findViewById(R.id.encounters_symptom_rlt);
        layoutEyeType = (RelativeLayout) findViewById(R.id.encounters_eye_type_rlt);
        layoutDuration = (RelativeLayout) findViewById(R.id.encounters_duration_rlt);

        tvSymptomValue = (TextView) findViewById(R.id.encounters_symptom_value_tvw);
        tvEyeTypeValue = (TextView) findViewById(R.id.encounters_eye_type_value_tvw);
        etDurationValue = (EditText) findViewById(R.id.encounters_duration_value_tvw);
        tvDurationUnit = (TextView) findViewById(R.id.encounters_duration_unit_tvw);

        ivEyeTypeMore = (ImageView) findViewById(R.id.encounters_eye_type_more_ivw);
        ivDurationMore = (ImageView) findViewById(R.id.encounters_duration_more_ivw);

        headerLeft = (LinearLayout) findViewById(R.id.include_settings_header_left);
        headerRight = (LinearLayout) findViewById(R.id.include_settings_header_right);
        headerTitle = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        headerShare = (ImageView) findViewById(R.id.include_settings_header_share);

        appBar = (AppBarLayout) findViewById(R.id.mw_validation_abt);
        pullLayout = (LinearLayout) findViewById(R.id.mw_validation_pull_llt);

        btnManual = (Button) findViewById(R.id.mw_validaion_manually_btn);

        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        // The loading dialog can't be dismissed by the user, so it stays up until the request
        // helpers close it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        tvStudentName = (TextView) findViewById(R.id.mw_user_name_tvw);
        tvStudentAge = (TextView) findViewById(R.id.mw_user_age_tvw);
        tvSchoolValue = (TextView) findViewById(R.id.mw_user_school_value_tvw);
        tvStudentPhone = (TextView) findViewById(R.id.mw_user_phone_value_tvw);
        tvStudentNoValue = (TextView) findViewById(R.id.mw_user_student_no_value_tvw);
        tvGradeValue = (TextView) findViewById(R.id.mw_user_grade_value_tvw);
        tvClassValue = (TextView) findViewById(R.id.mw_user_class_value_tvw);

        ivNoStudentHead = (ImageView) findViewById(R.id.mw_no_student_head_ivw);

        layoutStudent = (ConstraintLayout) findViewById(R.id.mw_student_clt);
        layoutNoStudent = (ConstraintLayout) findViewById(R.id.mw_no_student_clt);

        ivStudentHead = (ImageView) findViewById(R.id.mw_student_head_ivw);
        ivStudentType = (ImageView) findViewById(R.id.mw_student_type_ivw);

        tvNoStudentName = (TextView) findViewById(R.id.mw_no_student_user_name_tvw);
        tvNoStudentAge = (TextView) findViewById(R.id.mw_no_student_user_age_tvw);
        tvNoStudentPhone = (TextView) findViewById(R.id.mw_no_student_user_phone_number_tvw);

        tvValidationHint = (TextView) findViewById(R.id.mw_validaion_hit_tvw);
        btnValidate = (Button) findViewById(R.id.mw_validaion_btn);

        tvRightValue = (TextView) findViewById(R.id.mw_validaion_right_value_tvw);
        tvLeftValue = (TextView) findViewById(R.id.mw_validaion_left_value_tvw);

        orderLayout = (LinearLayout) findViewById(R.id.mw_validaion_order_llt);

        examineOrderGroup = (RadioGroup) findViewById(R.id.mw_validaion_rgp);
        rbRightExamine = (RadioButton) findViewById(R.id.mw_validaion_rExamineOrder_rbn);
        rbLeftExamine = (RadioButton) findViewById(R.id.mw_validaion_lExamineOrder_rbn);
    }

    private void initDatePicker(Date minDate) {
        // The year wheel covers the current year back to two hundred years before it. minDate is
        // preselected and shown at once in tvNewTime.
        dateDialog = new DatePicker(this, DatePicker.PickerType.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        dateDialog.setYearRange(calendar.get(Calendar.YEAR) - 200,
                calendar.get(Calendar.YEAR));

        dateDialog.setSelectedDate(minDate);
        dateDialog.setCyclic(true);
        dateDialog.setCancelable(true);

        updateNewTimeText(minDate);
        dateDialog.setOnDateSelectListener(new DatePicker.OnDateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                Date nowDate = new Date();
                // Dates in the future are clamped to now. For example, picking the day after today
                // shows and loads today instead. Each selection reloads the encounter for the
                // shown date.
                if (date.after(nowDate)) {
                    updateNewTimeText(nowDate);
                    loadEncounters(formatDate(nowDate));
                } else {
                    updateNewTimeText(date);
                    loadEncounters(formatDate(date));
                }
            }
        });
    }

    private void updateNewTimeText(Date nowDate) {
        tvNewTime.setText(formatDate(nowDate));
    }

    private void loadEncounters(String visitDate) {
        // doctorId is refreshed from the stored doctor here and again at submit.
        doctorId = PrefsManager.getInstance(this).getDoctor().getId();
        final Map<String, Object> params = new HashMap<>();

        params.put("customerEncryptId", customer.getEncryptId());
        params.put("visitDate", visitDate);

        String url = AppConfig.getConfigItem("getEncountersByDate");
        Logger.getInstance().error(MwValidationActivity.class, "getEncountersByDate data:" + String.valueOf(params));

        new NovateHelper(this).request("get", url, params, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> dataMap) {
                String returnObject = dataMap.get("returnObject");

                Encounter encounter = new ResponseParser().parseEncounter(returnObject);
                // An existing encounter locks the rows. Their click listeners are removed, the
                // arrows and unit are hidden and the duration field is disabled, so the stored
                // values are submitted unchanged.
                if (encounter != null) {
                    layoutSymptom.setOnClickListener(null);
                    layoutEyeType.setOnClickListener(null);
                    layoutDuration.setOnClickListener(null);
                    tvSymptomValue.setOnClickListener(null);

                    // The stored eye type id is turned into its display text through the local
                    // dictionary table.
                    String rightEyeType = EyeApplication.dbAdapter.getDictByDictId(encounter.getEyeType(), "eye_type");
                    tvEyeTypeValue.setText(rightEyeType);
                    tvSymptomValue.setText(encounter.getSymptom());
                    String duration = encounter.getDuration();
                    etDurationValue.setText(duration);

                    eyeTypeId = encounter.getEyeType();
                    symptomText = encounter.getSymptom();
                    durationText = encounter.getDuration();
                    encounterEncryptId = encounter.getEncryptId();

                    ivEyeTypeMore.setVisibility(View.INVISIBLE);
                    ivDurationMore.setVisibility(View.INVISIBLE);
                    tvDurationUnit.setVisibility(View.INVISIBLE);
                    etDurationValue.setEnabled(false);
                } else {
                    unlockEncounterFields();

                    String rightEyeType = EyeApplication.dbAdapter.getDictByDictId("3", "eye_type");
                    tvEyeTypeValue.setText(rightEyeType);
                    tvSymptomValue.setText("儿童青少年近视力筛查");
                    etDurationValue.setText("0");

                    eyeTypeId = "3";
                    symptomText = "儿童青少年近视力筛查";
                    String strDurationUnit = tvDurationUnit.getText().toString().trim();
                    durationText = "0" + strDurationUnit;
                    encounterEncryptId = "";
                }

                Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:" + returnObject);

            }

            @Override
            public void onError(com.tamic.novate.Throwable error) {
                // A failed lookup unlocks the rows but keeps whatever field values were already
                // shown. Only the encounter id is cleared.
                unlockEncounterFields();
                encounterEncryptId = "";
            }

            @Override
            public void onEmpty() {
                // An empty reply reissues the same request for the same date, and there is no
                // limit on attempts.
                loadEncounters(visitDate);
            }

            @Override
            public void onMessage(String message) {
            }
        });
    }

    /** Makes the eye type, symptom and duration rows editable, as for a date with no encounter. */
    private void unlockEncounterFields() {
        ivEyeTypeMore.setVisibility(View.VISIBLE);
        ivDurationMore.setVisibility(View.VISIBLE);
        tvDurationUnit.setVisibility(View.VISIBLE);
        etDurationValue.setEnabled(true);

        tvSymptomValue.setOnClickListener(this);
        layoutSymptom.setOnClickListener(this);
        layoutEyeType.setOnClickListener(this);
        layoutDuration.setOnClickListener(this);
    }

    @Override
    protected void setupViews() {
        // bindCustomerInfo needs customer. initDatePicker creates the dateDialog that onClick
        // shows and fills tvNewTime with today's date, which submitValidation later reads as
        // visitDate.
        bindCustomerInfo();
        initDatePicker(new Date());
        loadEncounters(formatDate(new Date()));
    }

    @Override
    protected void initViews() {
        // The encounter rows are left out on purpose. loadEncounters decides whether they get a
        // listener.
        headerLeft.setOnClickListener(this);
        headerRight.setOnClickListener(this);
        btnManual.setOnClickListener(this);
        layoutNewTime.setOnClickListener(this);
        btnValidate.setOnClickListener(this);

        tvRightValue.setOnClickListener(this);
        tvLeftValue.setOnClickListener(this);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The pull bar shows only when the app bar is fully collapsed. For example, with a
                // total scroll range of 300, an offset of -300 shows it and -299 hides it.
                if (Math.abs(verticalOffset) >= appBar.getTotalScrollRange()) {
                    pullLayout.setVisibility(View.VISIBLE);
                } else {
                    pullLayout.setVisibility(View.GONE);
                }
            }
        });

        examineOrderGroup.setOnClickListener(this);
        examineOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id, such as a cleared group, leaves examineOrder unchanged.
                if (checkedId == rbRightExamine.getId()) {
                    examineOrder = "2";
                } else if (checkedId == rbLeftExamine.getId()) {
                    examineOrder = "1";
                }
            }
        });
    }


    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();

        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    private void loadPatients(String pageIndex, String pageSize) {
        // The query goes in the JSON body as page, pagelength and search.pid set to the customer
        // id. The params map stays empty.
        Map<String, String> params = new HashMap<>();
        JSONObject patientJson = new JSONObject();

        try {
            patientJson.put("page", pageIndex);
            patientJson.put("pagelength", pageSize);
            JSONObject searchJson = new JSONObject();
            searchJson.put("pid", customer.getId());
            patientJson.putOpt("search", searchJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = AppConfig.getConfigItem("mw_getPatients");
        Logger.getInstance().debug(MwIpActivity.class, "mw_getPatients data:" + String.valueOf(params));

        new MwRequestHelper(this).requestMwBodyAsync(1, url, params, patientJson.toString(), loadingDialog, new MwRequestHelper.ResponseCallback() {
            @Override
            public void onSuccess(String returnObject) {
                Logger.getInstance().debug(MwIpActivity.class, "mw_getPatients returnObject:" + returnObject);
                ArrayList<MwPatient> mwPatientList = new ResponseParser().parseMwPatients(returnObject);
                Logger.getInstance().debug(MwIpActivity.class, "mwPatientList.size():" + mwPatientList.size());
                // No match creates the patient first. Otherwise every returned patient gets its
                // own record, so each one leads to its own submit and its own validating screen.
                if (mwPatientList.isEmpty()) {
                    addPatient(customer);
                } else {
                    for (MwPatient patient : mwPatientList) {
                        addMwRecord(patient);
                    }
                }
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onError(int httpCode) {
                Logger.getInstance().error(MwIpActivity.class, "mw_getPatients netCode:" + httpCode);
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    /**
     * Success stores the token and re-saves the credentials that worked, then posts CONNECTED.
     * Every other callback posts BREAK. Because both outcomes re-arm canLogin, a fresh login runs
     * on each tick while the screen is visible.
     */
    private void login(final String username, final String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        String url = AppConfig.getConfigItem("mw_login");
        // the password is kept out of the log
        Logger.getInstance().debug(MwIpActivity.class, "mwLogin username:" + username);

        // No loading dialog is passed, so these background logins never block the screen.
        new MwRequestHelper(this).requestMwBodyAsync(1, url, params, null, null, new MwRequestHelper.ResponseCallback() {
            @Override
            public void onSuccess(String returnObject) {
                // the response carries the access token, so it is not logged
                Logger.getInstance().debug(MwIpActivity.class, "mwLogin returnObject received");
                MwLogin mwLogin = new ResponseParser().parseMwLogin(returnObject);
                PrefsManager.getInstance(MwValidationActivity.this).putString("mw_token", mwLogin.getToken());
                PrefsManager.getInstance(MwValidationActivity.this).putString("mw_user_name", username);
                PrefsManager.getInstance(MwValidationActivity.this).putString("mw_password", password);

                postState(MSG_CONNECTED);
            }

            @Override
            public void onMessage(String message) {
                postState(MSG_BREAK);
            }

            @Override
            public void onError(int httpCode) {
                Logger.getInstance().error(MwIpActivity.class, "mwLogin netCode:" + httpCode);
                // Any reply other than success reports the link as broken.
                postState(MSG_BREAK);
            }

            @Override
            public void onEmpty() {
                postState(MSG_BREAK);
            }
        });
    }

    private void postState(int state) {
        // The state change is routed through messageHandler, so the view updates and the canLogin
        // reset run on its thread whichever thread the helper calls back on.
        messageHandler.sendEmptyMessage(state);
    }

    public String formatDate(Date visitDate) {
        return dateFormat.format(visitDate);
    }

    private void showDictDialog(String type, String title, boolean showInput) {
        // Replaces dictDialog with a new dialog filled from the local dictionary rows for the key.
        // Callers attach their listener after this returns.
        ArrayList<Dicts> dictList = EyeApplication.dbAdapter.getDictsByDictKey(type);
        dictDialog = new OptionInputDialog(this).builder();
        dictDialog.setTitle(title);
        dictDialog.setInputVisible(showInput);
        dictDialog.setItems(dictList);
        dictDialog.show();
    }

    private void showDictDialogWithValue(String type, String title, String checkNowValue, boolean showInput) {
        ArrayList<Dicts> dictList = EyeApplication.dbAdapter.getDictsByDictKey(type);
        dictDialog = new OptionInputDialog(this).builder();
        dictDialog.setTitle(title);
        dictDialog.setInputVisible(showInput);
        // Same as showDictDialog, except that the input box is prefilled with the current value.
        dictDialog.setInputText(checkNowValue);
        dictDialog.setItems(dictList);
        dictDialog.show();
    }

    /**
     * 打开视力验证页面
     */
    private void openValidatingPage(Customer mCustomer, MwRecord mwRecord, String encounterEncryptId, String leftCorrectedVisionText
            , String rigthCorrectedVisionText, String examineOrder) {
        // Passes the glasses display texts rather than their ids, along with the id returned by
        // the submit. Request code 0 routes a 10008 result back through onActivityResult.
        Intent intent = new Intent(this, MwValidatingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", mCustomer);
        bundle.putParcelable("mwRecord", mwRecord);
        bundle.putString("encryptId", encounterEncryptId);
        bundle.putString("lIsGlasses", leftCorrectedVisionText);
        bundle.putString("rIsGlasses", rigthCorrectedVisionText);
        bundle.putString("examineOrder", examineOrder);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void addPatient(Customer customer) {
        Map<String, String> params = new HashMap<>();
        params.put("firstname", customer.getName());

        // A sex of "0" maps to "Male" and anything else to "Female". The customer id is sent as
        // both pid, which loadPatients searches on, and patientid.
        String sex = customer.getSex().equals("0") ? "Male" : "Female";
        params.put("sex", sex);
        params.put("birthday", customer.getBirthday());
        params.put("address", "");
        params.put("pid", customer.getId());
        params.put("phone", customer.getTeleno());
        params.put("patientid", customer.getId());

        String url = AppConfig.getConfigItem("mw_addPatient");
        Logger.getInstance().debug(MwIpActivity.class, "mw_addPatient data:" + String.valueOf(params));
        new MwRequestHelper(this).requestMwBodyAsync(1, url, params, null, loadingDialog, new MwRequestHelper.ResponseCallback() {
            @Override
            public void onSuccess(String returnObject) {
                Logger.getInstance().debug(MwIpActivity.class, "mw_addPatient returnObject:" + returnObject);
                MwPatient patient = new ResponseParser().parseMwPatient(returnObject);
                // A null parse result, or any error or empty reply, ends the chain with at most a
                // log line.
                if (patient != null) {
                    Logger.getInstance().debug(MwIpActivity.class, "-------------------:true");
                    addMwRecord(patient);
                }
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(int httpCode) {
                Logger.getInstance().error(MwIpActivity.class, "mw_addPatient netCode:" + httpCode);
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    private void addMwRecord(MwPatient patient) {
        Map<String, String> params = new HashMap<>();
        JSONObject recordJson = new JSONObject();
        try {
            // The record ties to the remote patient id. Every result field in content starts as
            // "untest" and diagnosed as "0". Everything travels in the JSON body, and the params
            // map stays empty.
            recordJson.put("patientid", patient.get_id());
            recordJson.put("checktype", "C901");
            JSONObject contentJson = new JSONObject();
            contentJson.put("OS", "untest");
            contentJson.put("OD", "untest");
            contentJson.put("BINO", "untest");
            contentJson.put("opt_unit", "untest");
            contentJson.put("ishiara", "untest");
            recordJson.putOpt("content", contentJson);
            recordJson.put("diagnosed", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = AppConfig.getConfigItem("mw_addMwRecord");
        Logger.getInstance().debug(MwIpActivity.class, "addMwRecord data:" + recordJson);
        new MwRequestHelper(this).requestMwBodyAsync(1, url, params, recordJson.toString(), loadingDialog, new MwRequestHelper.ResponseCallback() {
            @Override
            public void onSuccess(String returnObject) {
                Logger.getInstance().debug(MwIpActivity.class, "addMwRecord returnObject:" + returnObject);
                MwRecord mwRecord = new ResponseParser().parseAddedMwRecord(returnObject);
                // Only a parsed record moves on to the submit. Otherwise the chain stops here.
                if (mwRecord != null) {
                    Logger.getInstance().debug(MwIpActivity.class, "-------------------:true");
                    submitValidation(mwRecord);
                }
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(int httpCode) {
                Logger.getInstance().error(MwIpActivity.class, "addMwRecord netCode:" + httpCode);
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    private void submitValidation(MwRecord mwRecord) {
        // visitDate is read from the shown text, so it reflects the picker's clamping.
        visitDate = tvNewTime.getText().toString().trim();
        doctorId = PrefsManager.getInstance(this).getDoctor().getId();

        Map<String, Object> params = new HashMap<>();
        // While the field is editable, the duration is rebuilt from the field and unit at submit
        // time, e.g. "3" and a unit "X" give "3X". A loaded encounter's duration keeps its unit.
        if (etDurationValue.isEnabled()) {
            durationText = etDurationValue.getText().toString().trim() + tvDurationUnit.getText().toString().trim();
        }

        putIfNotEmpty(params, "encounter.encryptId", encounterEncryptId);
        putIfNotEmpty(params, "encounter.customerEncryptId", customer.getEncryptId());
        putIfNotEmpty(params, "encounter.eyeType", eyeTypeId);
        putIfNotEmpty(params, "encounter.symptom", symptomText);
        putIfNotEmpty(params, "encounter.duration", durationText);
        putIfNotEmpty(params, "encounter.doctorId", doctorId);
        putIfNotEmpty(params, "encounter.visitDate", visitDate);

        putIfNotEmpty(params, "lIsGlasses", leftGlassesId);
        putIfNotEmpty(params, "rIsGlasses", rightGlassesId);

        // These link the remote record and patient to the encounter being saved.
        putIfNotEmpty(params, "mediworksExamineId", mwRecord.get_id());
        putIfNotEmpty(params, "mediworksPatientId", mwRecord.getPatientid());
        putIfNotEmpty(params, "examineOrder", examineOrder);

        String url = AppConfig.getConfigItem("addVisualChartsByChecker");
        Logger.getInstance().error(PatientAddActivity.class, "addVisualChartsByChecker data:" + String.valueOf(params));

        new NovateHelper(this).request("post", url, params, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> dataMap) {
                String returnObject = dataMap.get("returnObject");
                // The returned object is passed on as the next screen's encryptId.
                openValidatingPage(customer, mwRecord, returnObject, leftGlassesText, rightGlassesText, examineOrder);
            }

            @Override
            public void onError(com.tamic.novate.Throwable error) {
            }

            @Override
            public void onEmpty() {
                // An empty reply posts the same record again, with no limit on attempts.
                submitValidation(mwRecord);
            }

            @Override
            public void onMessage(String message) {
            }
        });
    }
}
