/*
 * Collects the details of a strabismus visit for one customer and hands them to the strabismus
 * camera screen. The customer and the screening job arrive as intent extras, and the customer card
 * is drawn from them. The encounter for the chosen visit date is then fetched from the server. If
 * one exists, its eye type, symptom and duration are shown read-only and its id is kept; otherwise
 * preset defaults are filled in and the rows become editable through dictionary pickers. The
 * finish button validates the fields and starts the camera screen, and result codes 10001 and
 * 10004 coming back close this screen with that same code.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.Encounter;
import com.pelnotro.eyeScope.camera.CameraStrabismusActivity;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StrabismusActivity extends BaseActivity implements View.OnClickListener {

    private com.bigkoo.pickerview.TimePickerView datePicker;
    private TextView eyeTypeLabel;
    private TextView symptomLabel;
    private TextView durationLabel;
    private LinearLayout headerLeft;
    private LinearLayout headerRight;
    private TextView headerTitle;
    private Button finishButton;
    private TextView visitTimeText;
    private TextView userNameText;
    private TextView ageText;
    private TextView schoolText;
    private TextView gradeText;
    private TextView classText;
    private TextView noStudentName;
    private TextView noStudentAge;
    private TextView noStudentPhone;
    private ImageView studentHead;
    private ImageView userSexIcon;
    private ImageView noStudentSexIcon;
    private ImageView studentTypeIcon;
    private ImageView noStudentHead;
    private OptionInputDialog dictPicker;         // 字典表选择框
    private RelativeLayout timeRow;
    private RelativeLayout symptomRow;
    private RelativeLayout eyeTypeRow;
    private RelativeLayout durationRow;
    private TextView symptomValue;
    private TextView eyeTypeValue;
    private TextView durationUnit;
    private EditText durationInput;
    private ImageView eyeTypeMoreIcon;
    private ImageView durationMoreIcon;
    private LinearLayout pullLayout;
    private ConstraintLayout studentLayout;
    private ConstraintLayout noStudentLayout;
    private AppBarLayout appBar;

    private AnimatedProgressDialog loadingDialog;

    private Customer customer;

    /**
     * Comes unchanged from the launching intent and is only passed on to the camera screen.
     */
    private String screenJobId;
    /**
     * These values are what the camera screen receives. eyeTypeId, symptom and durationWithUnit
     * are filled by loadEncounter or the pickers. encounterId is the loaded encounter's id, or
     * empty when none exists. userId is the logged-in doctor's id, read in loadEncounter.
     */
    private String eyeTypeId;
    private String symptom;
    private String durationWithUnit;
    private String userId;
    private String encounterId;
    private Bundle extras;

    /**
     * Visit dates are shown, sent to the server and passed on in this pattern: a four-digit year,
     * then a two-digit month and day.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Both the header back control and the system back key close the screen with result code
     * 10009.
     */
    private void goBack() {
        this.finishWithResult(10009);
    }

    private void bindCustomerInfo() {
        // Only "0" selects the male images; any other value falls through to the female set.
        if (customer.getSex().equals("0")) { // 男
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHead.setImageResource(R.mipmap.mw_user_head_male);
            userSexIcon.setImageResource(R.mipmap.sex_male_student);
            noStudentSexIcon.setImageResource(R.mipmap.sex_male);
            noStudentHead.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeIcon.setImageResource(R.mipmap.mw_student_head_male);
        } else {         // 女
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHead.setImageResource(R.mipmap.mw_user_head_woman);
            userSexIcon.setImageResource(R.mipmap.sex_female_student);
            noStudentSexIcon.setImageResource(R.mipmap.sex_female);
            noStudentHead.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeIcon.setImageResource(R.mipmap.mw_student_head_woman);
        }

        String isStudent = customer.getIsStudent();
        // The student fields are filled whenever isStudent is non-empty, even when the non-student
        // card ends up shown. Only "1" shows the student card and collapses the app bar. An empty
        // value, or any other value, shows the non-student card with name, age and phone and
        // expands the bar.
        if (!TextUtils.isEmpty(isStudent)) {
            userNameText.setText(customer.getName());
            ageText.setText(customer.getAge());
            schoolText.setText(customer.getSchoolName());
            // Grade is stored as a dictionary id, and its display text is looked up under the
            // "education_level" key.
            String gradeDict = EyeApplication.dbAdapter.getDictByDictId(customer.getGrade(), "education_level");
            gradeText.setText(defaultIfEmpty(customer.getGrade(), gradeDict));
            classText.setText(customer.getClasses());

            if (isStudent.equals("1")) {        // 在校学生
                // Collapsing the bar drives the offset listener set in initViews, which shows
                // pullLayout once the bar is fully collapsed.
                appBar.setExpanded(false);
                studentLayout.setVisibility(View.VISIBLE);
                noStudentLayout.setVisibility(View.GONE);
            } else {
                appBar.setExpanded(true);
                noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                noStudentName.setText(customer.getName());
                noStudentAge.setText(customer.getAge());
                noStudentPhone.setText(customer.getTeleno());
                studentLayout.setVisibility(View.GONE);
                noStudentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            appBar.setExpanded(true);
            noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentName.setText(customer.getName());
            noStudentAge.setText(customer.getAge());
            noStudentPhone.setText(customer.getTeleno());
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        headerRight.setVisibility(View.INVISIBLE);
        headerTitle.setText(getString(R.string.strabismus_title_tvw));

        // The customer must be present in the extras, because bindCustomerInfo, loadEncounter,
        // startCameraCapture and the card clicks all dereference it without checks.
        extras = getIntent().getExtras();
        if (extras != null) {
            customer = extras.getParcelable("customer");
            screenJobId = extras.getString("screenJobId");
        }

        Date now = new Date();
        // Setting up the picker also writes today's date into the visit-time row, which
        // startCameraCapture later reads.
        initDatePicker(now);

        // The required-field labels are HTML strings, so they are rendered with Html.fromHtml
        // rather than set as plain text.
        eyeTypeLabel.setText(Html.fromHtml(getString(R.string.encounters_eye_type_required_tvw)));
        symptomLabel.setText(Html.fromHtml(getString(R.string.encounters_symptom_required_tvw)));
        durationLabel.setText(Html.fromHtml(getString(R.string.encounters_duration_required_tvw)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the result code is checked, not the request code. The camera screen and the patient
        // detail screen are both started with request 0, so 10001 or 10004 from either one closes
        // this screen with that same code; any other code leaves it open.
        switch (resultCode) {
            case 10001: {
                finishWithResult(10001);
            }
            break;
            case 10004: {
                finishWithResult(10004);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        this.goBack();
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first for every click. The finish button and the two customer cards
        // have no case here; they are matched in widgetClick.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.include_header_left_llt:
                this.goBack();
                break;
            case R.id.encounters_eye_type_rlt:
                // Each picker call builds a new dialog and stores it in dictPicker, so the
                // listener must be attached right after the call to reach that dialog. The eye
                // type picker has no text input; choosing an entry shows its value and stores its
                // dictionary id in eyeTypeId.
                showDictPicker("eye_type", "眼别", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        eyeTypeValue.setText(dict.getDictValue());
                        eyeTypeId = dict.getDictId();
                    }
                });
                break;
            case R.id.encounters_symptom_rlt:
                // The symptom picker shows a text input prefilled with the current symptom text.
                // The confirmed string becomes both the label and the symptom field.
                showDictPickerWithValue("symptom", "症状", symptomValue.getText().toString().trim(), true);
                dictPicker.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String s) {
                        symptomValue.setText(s);
                        symptom = s;
                    }
                });
                break;
            case R.id.encounters_duration_rlt:
                // Picking a unit only changes the unit label. durationWithUnit is rebuilt from
                // this label and the typed number when startCameraCapture runs.
                showDictPicker("date_unite", "持续时间", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        durationUnit.setText(dict.getDictValue());
                    }
                });
                break;
            case R.id.include_new_time_rlt:
                // The keyboard is hidden first so it does not stay over the wheel picker.
                this.hideKeyboard();
                datePicker.show();
                break;
            case R.id.encounters_symptom_value_tvw:
                showDictPickerWithValue("symptom", "症状", symptomValue.getText().toString().trim(), true);
                dictPicker.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String s) {
                        symptomValue.setText(s);
                        symptom = s;
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.general_inspection_finish_btn:
                this.startCameraCapture(encounterId);
                break;
            case R.id.mw_student_clt:
                // Both cards open the same patient detail screen for this customer's encrypted id;
                // bindCustomerInfo makes only one of them visible.
                openPatientDetail(customer.getEncryptId());
                break;
            case R.id.mw_no_student_clt:
                openPatientDetail(customer.getEncryptId());
                break;
        }
    }

    /**
     * Fetches the customer's encounter for visitDate. userId is refreshed from the stored doctor
     * on every call. The loading dialog is shown unless it is already up, and is handed to
     * NovateHelper along with the request.
     */
    private void loadEncounter(final String visitDate) {
        // 显示等待框
        showLoading(loadingDialog);
        PrefsManager manager = PrefsManager.getInstance(StrabismusActivity.this);
        userId = manager.getDoctor().getId();

        Map<String, Object> data = new HashMap<>();
        data.put("customerEncryptId", customer.getEncryptId());
        data.put("visitDate", visitDate);
        String loadServer = AppConfig.getConfigItem("getEncountersByDate");
        Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:" + data);
        new NovateHelper(this).request("get", loadServer, data, loadingDialog,
                new NovateHelper.NovateCallback() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        String resultObject = map.get("returnObject");
                        ResponseParser parser = new ResponseParser();
                        Encounter encounter = parser.parseEncounter(resultObject);

                        // A found encounter is locked: row listeners are removed so no picker
                        // opens, the arrows and unit label are hidden, and the duration box is
                        // disabled.
                        if (null != encounter) {
                            symptomRow.setOnClickListener(null);
                            eyeTypeRow.setOnClickListener(null);
                            durationRow.setOnClickListener(null);
                            symptomValue.setOnClickListener(null);

                            String eyeTypeDict = EyeApplication.dbAdapter.getDictByDictId(encounter.getEyeType(), "eye_type");
                            eyeTypeValue.setText(eyeTypeDict);
                            symptomValue.setText(encounter.getSymptom());
                            String durationValue = encounter.getDuration();
                            durationInput.setText(durationValue);

                            eyeTypeId = encounter.getEyeType();
                            symptom = encounter.getSymptom();
                            durationWithUnit = encounter.getDuration();
                            // With this id the camera screen receives the existing encounter; in
                            // the other branch encounterId becomes "" instead.
                            encounterId = encounter.getEncryptId();

                            eyeTypeMoreIcon.setVisibility(View.INVISIBLE);
                            durationMoreIcon.setVisibility(View.INVISIBLE);
                            durationUnit.setVisibility(View.INVISIBLE);
                            durationInput.setEnabled(false);
                        } else {
                            // With no encounter for that date, editing is re-enabled. This
                            // restores row listeners that an earlier load for another date may
                            // have removed, and resets the fields to their defaults.
                            eyeTypeMoreIcon.setVisibility(View.VISIBLE);
                            durationMoreIcon.setVisibility(View.VISIBLE);
                            durationUnit.setVisibility(View.VISIBLE);
                            durationInput.setEnabled(true);

                            symptomValue.setOnClickListener(StrabismusActivity.this);
                            symptomRow.setOnClickListener(StrabismusActivity.this);
                            eyeTypeRow.setOnClickListener(StrabismusActivity.this);
                            durationRow.setOnClickListener(StrabismusActivity.this);

                            // Dictionary id "3" is the preset eye type, and its display text comes
                            // from the local dictionary.
                            String eyeTypeDict = EyeApplication.dbAdapter.getDictByDictId("3", "eye_type");
                            eyeTypeValue.setText(eyeTypeDict);
                            symptomValue.setText("斜视检查");
                            durationInput.setText("0");

                            eyeTypeId = "3";
                            symptom = "斜视检查";
                            // The stored duration starts as "0" followed by whatever the unit
                            // label currently reads; for example, unit text U gives "0U".
                            String duration = durationUnit.getText().toString().trim();
                            String value = "0";
                            durationWithUnit = value + duration;
                            encounterId = "";
                        }
                        Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:" + resultObject);
                    }

                    @Override
                    public void onEmpty() {
                        // An empty response triggers the same request again for the same date,
                        // with no count or delay, so it repeats until a non-empty answer or an
                        // error arrives.
                        loadEncounter(visitDate);
                    }

                    @Override
                    public void onMessage(String msg) {

                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        // Clearing the visit date means startCameraCapture stops at the
                        // empty-visit-time alert until a date is picked again.
                        visitTimeText.setText("");
                    }
                });
    }

    @Override
    protected void setupViews() {
        // Both steps use views and the customer set in initListeners and initData, so those must
        // already have run.
        bindCustomerInfo();

        Date now = new Date();
        // The first load always uses today's date.
        String visitDate = formatDate(now);
        loadEncounter(visitDate);
    }

    @Override
    protected void initViews() {
        headerLeft.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        noStudentLayout.setOnClickListener(this);
        // The rows start out clickable; loadEncounter later removes or restores these listeners
        // depending on whether an encounter exists.
        timeRow.setOnClickListener(this);
        symptomRow.setOnClickListener(this);
        eyeTypeRow.setOnClickListener(this);
        durationRow.setOnClickListener(this);
        symptomValue.setOnClickListener(this);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fully collapsed means the offset has reached the whole scroll range. For
                // example, with a range of 300, an offset of -300 shows pullLayout and -120 hides
                // it.
                if (Math.abs(verticalOffset) >= appBar.getTotalScrollRange()) {
                    //折叠
                    pullLayout.setVisibility(View.VISIBLE);
                } else {
                    //展开
                    pullLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // 针对标题栏布局的沉浸式设置
        immersionBar.titleBar(R.id.include_header_bar)
                .init();
    }

    @Override
    protected void initListeners() {
        eyeTypeLabel = (TextView) findViewById(R.id.encounters_eye_type_tvw);
        symptomLabel = (TextView) findViewById(R.id.encounters_symptom_tvw);
        durationLabel = (TextView) findViewById(R.id.encounters_duration_tvw);
        headerLeft = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRight = (LinearLayout) findViewById(R.id.include_header_right_llt);
        headerTitle = (TextView) findViewById(R.id.header_middle_tvw);
        timeRow = (RelativeLayout) findViewById(R.id.include_new_time_rlt);
        visitTimeText = (TextView) findViewById(R.id.include_new_time_vaule_tv);
        symptomRow = (RelativeLayout) findViewById(R.id.encounters_symptom_rlt);
        eyeTypeRow = (RelativeLayout) findViewById(R.id.encounters_eye_type_rlt);
        durationRow = (RelativeLayout) findViewById(R.id.encounters_duration_rlt);
        symptomValue = (TextView) findViewById(R.id.encounters_symptom_value_tvw);
        eyeTypeValue = (TextView) findViewById(R.id.encounters_eye_type_value_tvw);
        durationInput = (EditText) findViewById(R.id.encounters_duration_value_tvw);
        durationUnit = (TextView) findViewById(R.id.encounters_duration_unit_tvw);
        eyeTypeMoreIcon = (ImageView) findViewById(R.id.encounters_eye_type_more_ivw);
        durationMoreIcon = (ImageView) findViewById(R.id.encounters_duration_more_ivw);
        finishButton = (Button) findViewById(R.id.general_inspection_finish_btn);

        userNameText = (TextView) findViewById(R.id.mw_user_name_tvw);
        ageText = (TextView) findViewById(R.id.mw_user_age_tvw);
        schoolText = (TextView) findViewById(R.id.mw_user_school_value_tvw);
        gradeText = (TextView) findViewById(R.id.mw_user_grade_value_tvw);
        classText = (TextView) findViewById(R.id.mw_user_class_value_tvw);
        noStudentHead = findViewById(R.id.mw_no_student_head_ivw);
        userSexIcon = (ImageView) findViewById(R.id.mw_user_sex_ivw);
        noStudentSexIcon = (ImageView) findViewById(R.id.mw_no_student_user_sex_ivw);
        studentLayout = (ConstraintLayout) findViewById(R.id.mw_student_clt);
        noStudentLayout = (ConstraintLayout) findViewById(R.id.mw_no_student_clt);
        studentHead = (ImageView) findViewById(R.id.mw_student_head_ivw);
        studentTypeIcon = (ImageView) findViewById(R.id.mw_student_type_ivw);
        noStudentName = (TextView) findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAge = (TextView) findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhone = (TextView) findViewById(R.id.mw_no_student_user_phone_number_tvw);
        appBar = (AppBarLayout) findViewById(R.id.mw_validation_abt);
        pullLayout = (LinearLayout) findViewById(R.id.mw_validation_pull_llt);

        // Neither the back key nor outside taps cancel it, so it stays up until code closes it.
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_strabismus;
    }

    private void initDatePicker(Date visitTime) {
        datePicker = new com.bigkoo.pickerview.TimePickerView(this, com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar now = Calendar.getInstance();
        // Years run from 200 before the current year up to the current one, and the cyclic wheels
        // wrap around at their ends.
        datePicker.setRange(now.get(Calendar.YEAR) - 200, now.get(Calendar.YEAR));
        datePicker.setTime(visitTime);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);

        showVisitTime(visitTime);

        datePicker.setOnTimeSelectListener(new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Date current = new Date();
                // A date after now is replaced by now, so picking a future day shows and loads
                // today's date; any other date is used as chosen.
                if (date.after(current)) {
                    showVisitTime(current);
                    loadEncounter(formatDate(current));
                } else {
                    showVisitTime(date);
                    loadEncounter(formatDate(date));
                }
            }
        });
    }

    private void showVisitTime(Date visitTime) {
        String visitTimeValue = formatDate(visitTime);
        visitTimeText.setText(visitTimeValue);
    }

    private void showDictPicker(String dictKey, String title, boolean showInput) {
        ArrayList<Dicts> dictsList = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);

        //创建弹窗对象
        dictPicker =
                new OptionInputDialog(this)
                        .builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(showInput);
        dictPicker.setItems(dictsList);
        dictPicker.show();
    }

    private void showDictPickerWithValue(String dictKey, String title,
                                         String value, boolean showInput) {
        ArrayList<Dicts> dictsList = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);

        //创建弹窗对象
        dictPicker =
                new OptionInputDialog(this)
                        .builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(showInput);
        dictPicker.setInputText(value);
        dictPicker.setItems(dictsList);
        dictPicker.show();
    }

    private void openPatientDetail(String encryptId) {
        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putString("encryptId", encryptId);
        intent.putExtras(extras);
        startActivityForResult(intent, 0);
    }

    /**
     * Checks visit time, eye type, symptom and duration, in that order. The first empty one shows
     * a non-cancelable alert, whose OK button only dismisses it, and returns without starting the
     * camera.
     */
    private void startCameraCapture(String encounterId) {
        // The visit time is taken from the label, so it is the displayed date string, and it is
        // empty after a failed load.
        String visitTime = visitTimeText.getText().toString().trim();
        if (TextUtils.isEmpty(visitTime)) {
            new AlertDialogBuilder(this)
                    .builder()
                    .setMessage("就诊时间不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }

        if (TextUtils.isEmpty(eyeTypeId)) {
            new AlertDialogBuilder(this)
                    .builder()
                    .setMessage("眼别不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }

        if (TextUtils.isEmpty(symptom)) {
            new AlertDialogBuilder(this)
                    .builder()
                    .setMessage("症状不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        } else {
            // Duration is read from the input box. A value loaded from an existing encounter
            // already includes its unit, so the unit label is appended only when the input is
            // editable.
            String duration = durationInput.getText().toString().trim();
            if (TextUtils.isEmpty(duration)) {
                new AlertDialogBuilder(this)
                        .builder()
                        .setMessage("持续时间不能为空")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                return;
            } else if (durationInput.isEnabled()) {
                String durationUnitValue = durationUnit.getText().toString().trim();
                // For example, input "3" with unit label U gives "3U".
                durationWithUnit = duration + durationUnitValue;
            }
        }
        // All values travel as string extras under "encounter."-prefixed keys plus screenJobId.
        // Request code 0 sends the result back through onActivityResult above.
        Intent intent = new Intent(this, CameraStrabismusActivity.class);
        Bundle extras = new Bundle();
        extras.putString("encounter.encryptId", encounterId);
        extras.putString("encounter.customerEncryptId", customer.getEncryptId());
        extras.putString("encounter.eyeType", eyeTypeId);
        extras.putString("encounter.symptom", symptom);
        extras.putString("encounter.duration", durationWithUnit);
        extras.putString("encounter.userId", userId);
        extras.putString("encounter.visitDate", visitTime);
        extras.putString("screenJobId", screenJobId);
        intent.putExtras(extras);
        startActivityForResult(intent, 0);
    }

    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * 显示加载框
     */
    private void showLoading(AnimatedProgressDialog pg) {
        // Skips both a null dialog and one that is already showing, so repeated loads, including
        // the retries from onEmpty, never show it twice.
        if (pg != null && !pg.isShowing()) {
            pg.show();
        }
    }

}
