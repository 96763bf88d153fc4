/*
 * Collects one customer's computer optometry values for a visit date and saves them with that
 * date's encounter. initListeners binds every view and the loading dialog, and initViews then
 * attaches listeners to those views, so the two hooks must run in that order. initData reads the
 * extras and builds the date picker, and setupViews shows the customer and loads today's
 * encounter. loadEncounter, the dict pickers and validateAndSubmit share eyeTypeId, symptom,
 * durationWithUnit and encounterId, which every date change resets. The four sph and cyl fields
 * drive fillSe, which keeps both SE fields up to date.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.Encounter;
import com.pelnotro.eyeScope.bean.OptometryRecognise;
import com.pelnotro.eyeScope.bean.OptometryRecogniseRet;
import com.pelnotro.eyeScope.camera.optometry.CameraOptometryActivity;
import com.pelnotro.eyeScope.camera.optometry.CameraUtils;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.RegexUtils;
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

/**
 * 电脑验光：为一位患者新建电脑验光记录。
 * Started with the Parcelable "customer" and the "screenJobId" extra. The encounter of the chosen
 * visit date is loaded and locks the encounter fields; without one the fields are editable. The
 * values are typed, or read from a photo of the refractometer's printout (CameraOptometryActivity,
 * result 10006). On save the record is POSTed to addOptometrys and its detail screen opens.
 */
public class ComputerOptometryActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Built in initDatePicker; choosing a date reloads the encounter for that day.
     */
    private com.bigkoo.pickerview.TimePickerView datePicker;
    private TextView eyeTypeLabel, symptomLabel, durationLabel;
    private LinearLayout headerLeft, headerRight;
    private TextView headerTitle;
    private Button finishButton, recogniseButton;
    private TextView visitTimeText;
    private TextView userNameText, ageText, schoolText, gradeText, classText;
    private TextView noStudentName, noStudentAge, noStudentPhone;
    private ImageView studentHead, userSexIcon, noStudentSexIcon, studentTypeIcon, noStudentHead;
    private OptionInputDialog dictPicker;         // 字典表选择框
    private RelativeLayout timeRow, symptomRow, eyeTypeRow, durationRow;
    private TextView symptomValue, eyeTypeValue, durationUnit;
    private EditText durationInput;
    private ImageView eyeTypeMoreIcon, durationMoreIcon;
    private LinearLayout pullLayout;
    private ConstraintLayout studentLayout, noStudentLayout;
    private AppBarLayout appBar;

    private RadioGroup lMydriasisGroup, rMydriasisGroup;
    private EditText lArSphEdit, rArSphEdit, lArCylEdit, rArCylEdit, lArAxialEdit, rArAxialEdit;
    private EditText lArCcvHorizontalEdit, rArCcvHorizontalEdit, lArCcvVerticalityEdit, rArCcvVerticalityEdit;
    private EditText lIoSphEdit, rIoSphEdit, lIoCylEdit, rIoCylEdit, pupilDistanceEdit;
    private EditText odSeEdit, osSeEdit, rAxisOcuilEdit, lAxisOcuilEdit, remarkEdit;

    private AnimatedProgressDialog loadingDialog;

    private Customer customer;
    private String screenJobId;
    /**
     * Dict id from the eye_type table, set by the picker, by a loaded encounter or by the student
     * default.
     */
    private String eyeTypeId;
    private String symptom;
    /**
     * Number plus unit as sent on save: either a loaded encounter's saved text, or durationInput
     * joined with durationUnit in validateAndSubmit when there is no encounter.
     */
    private String durationWithUnit;
    /**
     * The logged-in doctor's id, refreshed on every loadEncounter.
     */
    private String userId;
    /**
     * Empty when the chosen date has no encounter; that empty value is what makes
     * validateAndSubmit require and build the duration.
     */
    private String encounterId;
    /** "1" or "0", set by the radio groups. */
    private String lMydriasis = "0";
    private String rMydriasis = "0";

    /**
     * Set while afterTextChanged writes the SE fields, so any watcher call arriving during that
     * write returns at once.
     */
    private boolean textUpdating = false;
    private final String DECIMAL_FORMAT = "%.2f";

    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected int getLayoutId() {
        return R.layout.activity_computer_optometry;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initListeners() {
        // Only views are bound here; initViews relies on them being set.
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
        finishButton = (Button) findViewById(R.id.computer_optometry_finish_btn);
        recogniseButton = (Button) findViewById(R.id.computer_optometry_recognise_btn);

        userNameText = (TextView) findViewById(R.id.mw_user_name_tvw);
        ageText = (TextView) findViewById(R.id.mw_user_age_tvw);
        schoolText = (TextView) findViewById(R.id.mw_user_school_value_tvw);
        gradeText = (TextView) findViewById(R.id.mw_user_grade_value_tvw);
        classText = (TextView) findViewById(R.id.mw_user_class_value_tvw);
        noStudentHead = (ImageView) findViewById(R.id.mw_no_student_head_ivw);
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

        // 电脑验光
        lMydriasisGroup = (RadioGroup) findViewById(R.id.optometry_lMydriasis);
        rMydriasisGroup = (RadioGroup) findViewById(R.id.optometry_rMydriasis);
        lArSphEdit = (EditText) findViewById(R.id.optometry_lArSph);
        rArSphEdit = (EditText) findViewById(R.id.optometry_rArSph);
        lArCylEdit = (EditText) findViewById(R.id.optometry_lArCyl);
        rArCylEdit = (EditText) findViewById(R.id.optometry_rArCyl);
        lArAxialEdit = (EditText) findViewById(R.id.optometry_lArAxial);
        rArAxialEdit = (EditText) findViewById(R.id.optometry_rArAxial);
        lArCcvHorizontalEdit = (EditText) findViewById(R.id.optometry_lArCcvHorizontal);
        rArCcvHorizontalEdit = (EditText) findViewById(R.id.optometry_rArCcvHorizontal);
        lArCcvVerticalityEdit = (EditText) findViewById(R.id.optometry_lArCcvVerticality);
        rArCcvVerticalityEdit = (EditText) findViewById(R.id.optometry_rArCcvVerticality);
        lIoSphEdit = (EditText) findViewById(R.id.optometry_lIoSph);
        rIoSphEdit = (EditText) findViewById(R.id.optometry_rIoSph);
        lIoCylEdit = (EditText) findViewById(R.id.optometry_lIoCyl);
        rIoCylEdit = (EditText) findViewById(R.id.optometry_rIoCyl);
        pupilDistanceEdit = (EditText) findViewById(R.id.optometry_pupilDistance);
        odSeEdit = (EditText) findViewById(R.id.optometry_odSe);
        osSeEdit = (EditText) findViewById(R.id.optometry_osSe);
        rAxisOcuilEdit = (EditText) findViewById(R.id.optometry_r_axis_ocuil);
        lAxisOcuilEdit = (EditText) findViewById(R.id.optometry_l_axis_ocuil);
        remarkEdit = (EditText) findViewById(R.id.computer_optometry_remark_ett);

        // The user cannot dismiss the loading dialog by touch or back.
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    @Override
    protected void initViews() {
        headerLeft.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        recogniseButton.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        noStudentLayout.setOnClickListener(this);
        timeRow.setOnClickListener(this);
        symptomRow.setOnClickListener(this);
        eyeTypeRow.setOnClickListener(this);
        durationRow.setOnClickListener(this);
        // The symptom text opens the same picker as its row. loadEncounter later removes or
        // restores these row listeners.
        symptomValue.setOnClickListener(this);

        lMydriasisGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, including -1 when the group is cleared, gives "0".
                lMydriasis = checkedId == R.id.optometry_lMydriasis_yes ? "1" : "0";
            }
        });
        rMydriasisGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rMydriasis = checkedId == R.id.optometry_rMydriasis_yes ? "1" : "0";
            }
        });

        // 等效球镜根据球镜和柱镜自动计算
        rArSphEdit.addTextChangedListener(this);
        rArCylEdit.addTextChangedListener(this);
        lArSphEdit.addTextChangedListener(this);
        lArCylEdit.addTextChangedListener(this);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The bar counts as fully collapsed when the offset reaches the total scroll
                // range, and only then is the pull bar shown.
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
    protected void initData() {
        headerRight.setVisibility(View.INVISIBLE);
        headerTitle.setText(getString(R.string.computer_optometry_title));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // customer must be present, because bindCustomerInfo and loadEncounter read it without
            // a null check.
            customer = extras.getParcelable("customer");
            screenJobId = extras.getString("screenJobId");
        }

        // Starts on today and also writes today into visitTimeText.
        initDatePicker(new Date());

        // The required-field labels are HTML strings, rendered through Html.fromHtml.
        eyeTypeLabel.setText(Html.fromHtml(getString(R.string.encounters_eye_type_required_tvw)));
        symptomLabel.setText(Html.fromHtml(getString(R.string.encounters_symptom_required_tvw)));
        durationLabel.setText(Html.fromHtml(getString(R.string.encounters_duration_required_tvw)));
    }

    @Override
    protected void setupViews() {
        bindCustomerInfo();
        // The first load always uses today; other dates come only from the date picker.
        loadEncounter(formatDate(new Date()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Back from the new record's detail screen closes this screen too.
        switch (resultCode) {
            // Dispatch is on resultCode alone, since every request here uses code 0. intent is
            // read only for 10006, the camera's recognition result.
            case 10006:
                fillRecognised((OptometryRecognise) intent.getParcelableExtra("optometryRecognise"));
                break;
            // 10001 and 10002 both close this screen with 10001; 10010 closes it with 10009, the
            // same code as back.
            case 10001:
            case 10002:
                finishWithResult(10001);
                break;
            case 10010:
                finishWithResult(10009);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(10009);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.include_header_left_llt:
                finishWithResult(10009);
                break;
            case R.id.encounters_eye_type_rlt:
                // The eye-type choice stores the dict id for the request and shows its value.
                showDictPicker("eye_type", "眼别", false, null);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        eyeTypeValue.setText(dict.getDictValue());
                        eyeTypeId = dict.getDictId();
                    }
                });
                break;
            case R.id.encounters_symptom_rlt:
            case R.id.encounters_symptom_value_tvw:
                // This dialog has a text input prefilled with the current symptom; confirming sets
                // both the shown text and the value sent on save.
                showDictPicker("symptom", "症状", true, symptomValue.getText().toString().trim());
                dictPicker.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String s) {
                        symptomValue.setText(s);
                        symptom = s;
                    }
                });
                break;
            case R.id.encounters_duration_rlt:
                // Only the unit label changes here; the number is typed into durationInput, and
                // the two are joined on save.
                showDictPicker("date_unite", "持续时间", false, null);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        durationUnit.setText(dict.getDictValue());
                    }
                });
                break;
            case R.id.include_new_time_rlt:
                // The keyboard is hidden first so it does not cover the picker.
                this.hideKeyboard();
                datePicker.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.computer_optometry_finish_btn:
                // The button stays disabled until a message dialog is confirmed or the request
                // answers, so a second tap cannot post twice.
                finishButton.setEnabled(false);
                validateAndSubmit();
                break;
            case R.id.computer_optometry_recognise_btn:
                Intent camera = new Intent(this, CameraOptometryActivity.class);
                // The camera screen gets a new image path and answers with result 10006 and the
                // recognised values.
                camera.putExtra("recogniseImgPath", CameraUtils.newImagePath(this));
                startActivityForResult(camera, 0);
                break;
            case R.id.mw_student_clt:
            case R.id.mw_no_student_clt:
                openPatientDetail(customer.getEncryptId());
                break;
        }
    }

    private void bindCustomerInfo() {
        // Sex "0" is male; any other value, null included, gets the female images.
        if ("0".equals(customer.getSex())) { // 男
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

        if ("1".equals(customer.getIsStudent())) {        // 在校学生
            userNameText.setText(customer.getName());
            ageText.setText(customer.getAge());
            schoolText.setText(customer.getSchoolName());
            // The grade is looked up in the education_level dict table.
            String gradeDict = EyeApplication.dbAdapter.getDictByDictId(customer.getGrade(), "education_level");
            gradeText.setText(defaultIfEmpty(customer.getGrade(), gradeDict));
            classText.setText(customer.getClasses());
            // Students start with the app bar collapsed, which brings up the pull bar; others
            // start expanded.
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
    }

    /**
     * Fetches the customer's encounter on visitDate ("yyyy-MM-dd"). An existing encounter fills
     * and locks the encounter fields; otherwise they are editable, with the screening defaults for
     * students.
     */
    private void loadEncounter(final String visitDate) {
        // userId is read from the logged-in doctor on every call, so a doctor must be signed in.
        showLoading(loadingDialog);
        userId = PrefsManager.getInstance(ComputerOptometryActivity.this).getDoctor().getId();

        Map<String, Object> data = new HashMap<>();
        data.put("customerEncryptId", customer.getEncryptId());
        data.put("visitDate", visitDate);
        String loadServer = AppConfig.getConfigItem("getEncountersByDate");
        Logger.getInstance().error(ComputerOptometryActivity.class, "getEncountersByDate data:" + data);
        // A GET with the customer's id and the visit date; the loading dialog is handed to the
        // helper.
        new NovateHelper(this).request("get", loadServer, data, loadingDialog,
                new NovateHelper.NovateCallback() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        Encounter encounter = new ResponseParser().parseEncounter(map.get("returnObject"));
                        if (null != encounter) {
                            // An encounter already exists for this date, so its fields become
                            // read-only: the row listeners are removed, the picker arrows hidden
                            // and the duration input disabled.
                            symptomRow.setOnClickListener(null);
                            eyeTypeRow.setOnClickListener(null);
                            durationRow.setOnClickListener(null);
                            symptomValue.setOnClickListener(null);

                            eyeTypeValue.setText(EyeApplication.dbAdapter.getDictByDictId(encounter.getEyeType(), "eye_type"));
                            symptomValue.setText(encounter.getSymptom());
                            durationInput.setText(encounter.getDuration());

                            eyeTypeId = encounter.getEyeType();
                            symptom = encounter.getSymptom();
                            // The saved duration already carries its unit.
                            durationWithUnit = encounter.getDuration();
                            // A non-empty encounterId makes validateAndSubmit skip the duration
                            // check and reuse the saved duration.
                            encounterId = encounter.getEncryptId();

                            eyeTypeMoreIcon.setVisibility(View.INVISIBLE);
                            durationMoreIcon.setVisibility(View.INVISIBLE);
                            durationUnit.setVisibility(View.INVISIBLE);
                            durationInput.setEnabled(false);
                        } else {
                            eyeTypeMoreIcon.setVisibility(View.VISIBLE);
                            durationMoreIcon.setVisibility(View.VISIBLE);
                            durationUnit.setVisibility(View.VISIBLE);
                            durationInput.setEnabled(true);

                            symptomValue.setOnClickListener(ComputerOptometryActivity.this);
                            symptomRow.setOnClickListener(ComputerOptometryActivity.this);
                            eyeTypeRow.setOnClickListener(ComputerOptometryActivity.this);
                            durationRow.setOnClickListener(ComputerOptometryActivity.this);

                            // Cleared so an encounter loaded for an earlier date is not sent with
                            // this one.
                            encounterId = "";
                            durationWithUnit = "";
                            if ("1".equals(customer.getIsStudent())) {
                                // Students get dict id "3" for eye type, the screening symptom and
                                // a duration of "0".
                                eyeTypeId = "3";
                                symptom = "儿童青少年近视力筛查";
                                durationInput.setText("0");
                            } else {
                                eyeTypeId = "";
                                symptom = "";
                                durationInput.setText("");
                            }
                            eyeTypeValue.setText(TextUtils.isEmpty(eyeTypeId) ? "" : EyeApplication.dbAdapter.getDictByDictId(eyeTypeId, "eye_type"));
                            symptomValue.setText(symptom);
                        }
                    }

                    @Override
                    public void onEmpty() {
                        // An empty answer requests the same date again.
                        loadEncounter(visitDate);
                    }

                    @Override
                    public void onMessage(String msg) {
                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        // With the date cleared, validateAndSubmit refuses to save until another
                        // date is picked.
                        visitTimeText.setText("");
                    }
                });
    }

    private void initDatePicker(Date visitTime) {
        datePicker = new com.bigkoo.pickerview.TimePickerView(this, com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar now = Calendar.getInstance();
        // Years run from 200 back up to the current year, and the wheels wrap around.
        datePicker.setRange(now.get(Calendar.YEAR) - 200, now.get(Calendar.YEAR));
        datePicker.setTime(visitTime);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);
        visitTimeText.setText(formatDate(visitTime));
        datePicker.setOnTimeSelectListener(new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Dates in the future are replaced by today.
                Date current = new Date();
                Date chosen = date.after(current) ? current : date;
                visitTimeText.setText(formatDate(chosen));
                // Reloading resets or locks the encounter fields for the new date.
                loadEncounter(formatDate(chosen));
            }
        });
    }

    /**
     * A new dialog is made on each call, so listeners are set on dictPicker after this returns.
     */
    private void showDictPicker(String dictKey, String title, boolean showInput, String value) {
        // The options come from the local dict table for dictKey.
        ArrayList<Dicts> dictsList = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(showInput);
        dictPicker.setInputText(value);
        // value only prefills the input and is null for the plain pickers.
        dictPicker.setItems(dictsList);
        dictPicker.show();
    }

    /**
     * The printout's values, each under the record field its template names it by; the SE follows
     * from sph and cyl as when typed.
     */
    private void fillRecognised(OptometryRecognise recognise) {
        if (recognise == null || recognise.getRet() == null) {
            return;
        }
        // Recognised items are matched by word_name. Other names and empty words are skipped, and
        // a later item with the same name overwrites an earlier one.
        Map<String, EditText> fields = new HashMap<>();
        fields.put("rArSph", rArSphEdit);
        fields.put("lArSph", lArSphEdit);
        fields.put("rArCyl", rArCylEdit);
        fields.put("lArCyl", lArCylEdit);
        fields.put("rArAxial", rArAxialEdit);
        fields.put("lArAxial", lArAxialEdit);
        fields.put("pupilDistance", pupilDistanceEdit);
        for (OptometryRecogniseRet item : recognise.getRet()) {
            EditText field = fields.get(item.getWord_name());
            if (field != null && !TextUtils.isEmpty(item.getWord())) {
                field.setText(item.getWord().trim());
            }
        }
    }

    /**
     * Both customer cards open the patient's detail screen with request code 0.
     */
    private void openPatientDetail(String encryptId) {
        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putString("encryptId", encryptId);
        intent.putExtras(extras);
        startActivityForResult(intent, 0);
    }

    private void openDetail(String encryptId) {
        Intent intent = new Intent(this, ComputerOptometryDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        // The new record's detail screen opens read-only.
        bundle.putBoolean("isEdit", false);
        bundle.putBoolean("backReeviouEdit", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Shows message and re-enables the save button when a non-empty value fails the regex.
     */
    private boolean isInvalid(String value, String regex, String message) {
        // An empty value counts as valid, since every checked value is optional.
        if (TextUtils.isEmpty(value) || RegexUtils.matchesRegex(regex, value)) {
            return false;
        }
        showMessage(message);
        return true;
    }

    private void showMessage(String message) {
        // The dialog can only be closed with its button, and that button is what re-enables saving
        // after a failed check.
        new AlertDialogBuilder(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                .setMessage(message).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishButton.setEnabled(true);
            }
        }).show();
    }

    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Checks the encounter fields and the values with the same ranges as the detail screen, then
     * POSTs the record.
     */
    private void validateAndSubmit() {
        // Checks run in order and stop at the first failure, showing one message.
        String visitDate = visitTimeText.getText().toString().trim();
        if (TextUtils.isEmpty(visitDate)) {
            showMessage("就诊时间不能为空");
            return;
        }
        if (TextUtils.isEmpty(eyeTypeId)) {
            showMessage("眼别不能为空");
            return;
        }
        if (TextUtils.isEmpty(symptom)) {
            showMessage("症状不能为空");
            return;
        }
        if (TextUtils.isEmpty(encounterId)) {
            String duration = text(durationInput);
            if (TextUtils.isEmpty(duration)) {
                showMessage("持续时间不能为空");
                return;
            }
            // Number and unit are joined as typed: a duration of "2" with the unit label showing
            // "weeks" gives "2weeks".
            durationWithUnit = duration + durationUnit.getText().toString().trim();
        }

        String pupilDistance = text(pupilDistanceEdit);
        String rArSph = text(rArSphEdit), lArSph = text(lArSphEdit);
        String rArCyl = text(rArCylEdit), lArCyl = text(lArCylEdit);
        String rArAxial = text(rArAxialEdit), lArAxial = text(lArAxialEdit);
        String odSe = text(odSeEdit), osSe = text(osSeEdit);
        String rAxisOcuil = text(rAxisOcuilEdit), lAxisOcuil = text(lAxisOcuilEdit);
        // The || chain stops at the first invalid value, so only that value's message is shown.
        // The CCV, IO and remark fields are sent without a range check.
        if (isInvalid(pupilDistance, RegexUtils.ANGLE_20_85_REGEX, "瞳孔间距必须是20至85的数字，最多两位小数")
                || isInvalid(rArSph, RegexUtils.SIGNED_ANGLE_22_REGEX, "电脑验光--球镜必须是-22至22的数字，最多两位小数")
                || isInvalid(lArSph, RegexUtils.SIGNED_ANGLE_22_REGEX, "电脑验光--球镜必须是-22至22的数字，最多两位小数")
                || isInvalid(rArCyl, RegexUtils.SIGNED_ANGLE_10_REGEX, "电脑验光--柱镜必须是-10至10的数字，最多两位小数")
                || isInvalid(lArCyl, RegexUtils.SIGNED_ANGLE_10_REGEX, "电脑验光--柱镜必须是-10至10的数字，最多两位小数")
                || isInvalid(rArAxial, RegexUtils.ANGLE_0_180_REGEX, "电脑验光--轴位必须是0至180的数字，最多两位小数")
                || isInvalid(lArAxial, RegexUtils.ANGLE_0_180_REGEX, "电脑验光--轴位必须是0至180的数字，最多两位小数")
                || isInvalid(rAxisOcuil, RegexUtils.ANGLE_10_99_REGEX, "眼轴必须是10到100，最多两位小数")
                || isInvalid(lAxisOcuil, RegexUtils.ANGLE_10_99_REGEX, "眼轴必须是10到100，最多两位小数")) {
            return;
        }
        // && binds tighter than ||, so each eye's clause stands alone. A non-empty SE passes when
        // it matches either regex, and the message states the combined range.
        if (!TextUtils.isEmpty(odSe) && !RegexUtils.matchesRegex(RegexUtils.SIGNED_ANGLE_21_REGEX, odSe) && !RegexUtils.matchesRegex(RegexUtils.NEGATIVE_ANGLE_22_30_REGEX, odSe)
                || !TextUtils.isEmpty(osSe) && !RegexUtils.matchesRegex(RegexUtils.SIGNED_ANGLE_21_REGEX, osSe) && !RegexUtils.matchesRegex(RegexUtils.NEGATIVE_ANGLE_22_30_REGEX, osSe)) {
            showMessage("电脑验光--等效球镜必须是-30至22的数字，最多两位小数");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // encounterId is empty for a new encounter; the encounter.duration value comes from
        // loadEncounter or from the join above.
        putIfNotEmpty(params, "encounter.encryptId", encounterId);
        putIfNotEmpty(params, "encounter.customerEncryptId", customer.getEncryptId());
        putIfNotEmpty(params, "encounter.eyeType", eyeTypeId);
        putIfNotEmpty(params, "encounter.symptom", symptom);
        putIfNotEmpty(params, "encounter.duration", durationWithUnit);
        putIfNotEmpty(params, "encounter.userId", userId);
        putIfNotEmpty(params, "encounter.visitDate", visitDate);
        putIfNotEmpty(params, "lMydriasis", lMydriasis);
        putIfNotEmpty(params, "rMydriasis", rMydriasis);
        putIfNotEmpty(params, "lArSph", lArSph);
        putIfNotEmpty(params, "rArSph", rArSph);
        putIfNotEmpty(params, "lArCyl", lArCyl);
        putIfNotEmpty(params, "rArCyl", rArCyl);
        putIfNotEmpty(params, "lArAxial", lArAxial);
        putIfNotEmpty(params, "rArAxial", rArAxial);
        putIfNotEmpty(params, "lArCcvHorizontal", text(lArCcvHorizontalEdit));
        putIfNotEmpty(params, "rArCcvHorizontal", text(rArCcvHorizontalEdit));
        putIfNotEmpty(params, "lArCcvVerticality", text(lArCcvVerticalityEdit));
        putIfNotEmpty(params, "rArCcvVerticality", text(rArCcvVerticalityEdit));
        putIfNotEmpty(params, "lIoSph", text(lIoSphEdit));
        putIfNotEmpty(params, "rIoSph", text(rIoSphEdit));
        putIfNotEmpty(params, "lIoCyl", text(lIoCylEdit));
        putIfNotEmpty(params, "rIoCyl", text(rIoCylEdit));
        putIfNotEmpty(params, "pupilDistance", pupilDistance);
        putIfNotEmpty(params, "odSe", odSe);
        putIfNotEmpty(params, "osSe", osSe);
        putIfNotEmpty(params, "rAxisOcuil", rAxisOcuil);
        putIfNotEmpty(params, "lAxisOcuil", lAxisOcuil);
        putIfNotEmpty(params, "screenJobId", screenJobId);
        putIfNotEmpty(params, "remark", text(remarkEdit));

        // The POST address is the addOptometrys item of AppConfig.
        String url = AppConfig.getConfigItem("addOptometrys");
        Logger.getInstance().error(ComputerOptometryActivity.class, "addOptometrys data:" + params);
        showLoading(loadingDialog);
        new NovateHelper(this).request("post", url, params, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> response) {
                // returnObject is the new record's encryptId.
                finishButton.setEnabled(true);
                // The detail screen opens with request code 0, and its result closes this screen
                // through onActivityResult.
                openDetail(response.get("returnObject"));
            }

            @Override
            public void onEmpty() {
                // An empty answer runs the checks and the POST again.
                validateAndSubmit();
            }

            @Override
            public void onMessage(String message) {
                // Any other answer only re-enables saving, and the form keeps its values.
                finishButton.setEnabled(true);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishButton.setEnabled(true);
            }
        });
    }

    ///---------------------------------- 等效球镜自动计算 ---------------------------------
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textUpdating) {
            return;
        }
        textUpdating = true;
        // Both eyes are recomputed whichever of the four fields changed.
        fillSe(rArSphEdit, rArCylEdit, odSeEdit);
        fillSe(lArSphEdit, lArCylEdit, osSeEdit);
        textUpdating = false;
    }

    /**
     * SE = sphere plus half the cylinder rounded up to a 0.25 step; cleared when either is empty.
     */
    private void fillSe(EditText sphEdit, EditText cylEdit, EditText seEdit) {
        String sph = text(sphEdit);
        String cyl = text(cylEdit);
        if (TextUtils.isEmpty(sph) || TextUtils.isEmpty(cyl)) {
            seEdit.setText("");
            return;
        }
        // Worked case: sph -2.00 and cyl -1.25 give 1.25 / 0.25 = 5 quarter steps. Half of that is
        // 2.5, rounded up to 3, and 3 times -0.25 is -0.75, so SE = -2.75. Cyl -1.00 gives exactly
        // -0.50, and cyl 0 leaves SE equal to sph.
        double step = RegexUtils.parseMatchedDouble(RegexUtils.SIGNED_NUMBER_REGEX, cyl);
        double stepSign = step > 0 ? 0.25 : (step < 0 ? -0.25 : 0.0);
        double se = RegexUtils.parseMatchedDouble(RegexUtils.SIGNED_NUMBER_REGEX, sph)
                + Math.ceil(Math.abs(step) / 0.25 / 2.0) * stepSign;
        // Written with two decimals, e.g. "-2.75".
        seEdit.setText(String.format(DECIMAL_FORMAT, se));
    }

    private String formatDate(Date date) {
        return dateFormat.format(date);
    }

    private void showLoading(AnimatedProgressDialog pg) {
        // The dialog is shown only if it is not already showing, so repeated loads reuse one
        // dialog.
        if (pg != null && !pg.isShowing()) {
            pg.show();
        }
    }
}
