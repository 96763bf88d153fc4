/*
 * Records a new visit (encounter) for one customer passed in through the launch intent. It shows
 * the customer card in a student or non-student layout and lets the user pick a visit date, an eye
 * type, a symptom and a duration unit from local dictionary pickers, and type the duration number.
 * Whenever the date changes, the server is asked whether a visit already exists for that date; if
 * one does, an alert clears the date field, and submitEncounter then refuses to send until a new
 * date is picked. The picker callbacks fill the eyeType and symptom fields, which submitEncounter
 * checks and sends. A successful submit closes with status 10000; the header back button closes
 * with 10001.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.Dicts;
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

/**
 * 接诊/新增
 */

public class EncountersActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private TextView headerTitleView;

    private EditText durationEditText;
    private Button finishButton;

    //就诊时间
    private TextView visitTimeView;

    /**
     * Gives a four-digit year, two-digit month and two-digit day joined by "-".
     * loadEncountersByDate splits the date on "-" and relies on this exact pattern giving three
     * parts.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 日期选择器
     */
    private TimePickerView datePicker;
    /**
     * 字典中选择器
     */
    private OptionInputDialog dictPicker;

    /**
     * 学生类型图标
     */
    private ImageView studentTypeView;


    /**
     * 无在校生
     */
    private ConstraintLayout nonStudentLayout;
    /**
     * 在校生
     */
    private ConstraintLayout studentLayout;

    /**
     * 选择时间条
     */
    private RelativeLayout visitTimeLayout;

    /**
     * 病人详情
     */
    private Customer customer;

    /**
     * 病人详情
     */
    private TextView studentNameView;
    private TextView studentAgeView;
    private TextView studentSchoolView;
    private TextView studentGradeView;
    private TextView studentClassView;
    private ImageView nonStudentHeadView;
    private ImageView studentHeadView;

    private TextView nonStudentNameView;
    private TextView nonStudentAgeView;
    private TextView nonStudentPhoneView;
    /**
     * 性别
     * 在校生
     * 无在校生
     */
    private ImageView studentSexView;
    private ImageView nonStudentSexView;

    private RelativeLayout eyeTypeLayout;
    private RelativeLayout symptomLayout;
    private RelativeLayout durationLayout;


    private TextView eyeTypeValueView;
    private TextView symptomValueView;
    private TextView durationUnitView;

    //网络请求
    private AnimatedProgressDialog loadingDialog;

    /**
     * eyeType holds the dictionary id, not the text shown, and symptom holds free text or the
     * chosen item. Both stay null until a picker confirms, which submitEncounter treats as
     * missing.
     */
    private String eyeType;
    private String symptom;
    private String duration;
    private String userId;

    private TextView eyeTypeRequiredView;
    private TextView symptomRequiredView;
    private TextView durationRequiredView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_encounters;
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Needs customer to have been read in initData and the views to have been bound in
     * initListeners, because both calls below use them. It runs the duplicate-visit check once for
     * today's date on entry.
     */
    @Override
    protected void setupViews() {
        //病人详情
        bindCustomerInfo();
        loadEncountersByDate(formatDate(new Date()));
    }

    @Override
    protected void initViews() {

        // Both the symptom row and its value text open the same symptom picker, so tapping either
        // works.
        headerLeftLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        visitTimeLayout.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        nonStudentLayout.setOnClickListener(this);
        symptomLayout.setOnClickListener(this);
        eyeTypeLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        symptomValueView.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitleView.setText(getString(R.string.encounters_title));

        // The launch intent must carry a "customer" parcelable. Otherwise customer stays null and
        // setupViews, the duplicate check and the card clicks throw a NullPointerException.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            customer = (Customer) bundle.getParcelable("customer");
        }

        setupDatePicker(new Date());

        // Html.fromHtml makes the markup in these label strings render instead of appearing as
        // literal tags.
        eyeTypeRequiredView.setText(Html.fromHtml(getString(R.string.encounters_eye_type_required_tvw)));
        symptomRequiredView.setText(Html.fromHtml(getString(R.string.encounters_symptom_required_tvw)));
        durationRequiredView.setText(Html.fromHtml(getString(R.string.encounters_duration_required_tvw)));

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    /**
     * Despite the method's role, this is where all the views are looked up. initViews and initData
     * use these fields, so this method must run before them.
     */
    @Override
    protected void initListeners() {

        eyeTypeRequiredView = (TextView) findViewById(R.id.encounters_eye_type_tvw);
        symptomRequiredView = (TextView) findViewById(R.id.encounters_symptom_tvw);
        durationRequiredView = (TextView) findViewById(R.id.encounters_duration_tvw);

        headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        headerTitleView = (TextView) findViewById(R.id.header_middle_tvw);

        visitTimeLayout = (RelativeLayout) findViewById(R.id.include_new_time_rlt);
        visitTimeView = (TextView) findViewById(R.id.include_new_time_vaule_tv);

        symptomValueView = (TextView) findViewById(R.id.encounters_symptom_value_tvw);
        eyeTypeValueView = (TextView) findViewById(R.id.encounters_eye_type_value_tvw);
        durationEditText = (EditText) findViewById(R.id.encounters_duration_value_tvw);
        durationUnitView = (TextView) findViewById(R.id.encounters_duration_unit_tvw);
        finishButton = (Button) findViewById(R.id.encounters_finish_btn);

        studentNameView = (TextView) findViewById(R.id.mw_user_name_tvw);
        studentAgeView = (TextView) findViewById(R.id.mw_user_age_tvw);
        studentSchoolView = (TextView) findViewById(R.id.mw_user_school_value_tvw);
        studentGradeView = (TextView) findViewById(R.id.mw_user_grade_value_tvw);
        studentClassView = (TextView) findViewById(R.id.mw_user_class_value_tvw);

        nonStudentHeadView = (ImageView) findViewById(R.id.mw_no_student_head_ivw);

        studentSexView = (ImageView) findViewById(R.id.mw_user_sex_ivw);
        nonStudentSexView = (ImageView) findViewById(R.id.mw_no_student_user_sex_ivw);

        studentLayout = (ConstraintLayout) findViewById(R.id.mw_student_clt);
        nonStudentLayout = (ConstraintLayout) findViewById(R.id.mw_no_student_clt);

        studentHeadView = (ImageView) findViewById(R.id.mw_student_head_ivw);
        studentTypeView = (ImageView) findViewById(R.id.mw_student_type_ivw);
        nonStudentNameView = (TextView) findViewById(R.id.mw_no_student_user_name_tvw);
        nonStudentAgeView = (TextView) findViewById(R.id.mw_no_student_user_age_tvw);
        nonStudentPhoneView = (TextView) findViewById(R.id.mw_no_student_user_phone_number_tvw);

        symptomLayout = (RelativeLayout) findViewById(R.id.encounters_symptom_rlt);
        eyeTypeLayout = (RelativeLayout) findViewById(R.id.encounters_eye_type_rlt);
        durationLayout = (RelativeLayout) findViewById(R.id.encounters_duration_rlt);

        //初始化请求框
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                finishWithStatus(10001);
                break;
            case R.id.include_new_time_rlt:
                hideKeyboard();
                datePicker.show();
                break;

            case R.id.encounters_symptom_rlt:

                // The picker opens with the current symptom text pre-filled and the input box
                // shown, so the user can type a symptom that is not in the dictionary. The
                // listener is attached to the newly built dialog after show().
                showDictPickerWithValue("symptom", "症状", symptomValueView.getText().toString().trim(), true);
                dictPicker.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        symptomValueView.setText(value);
                        symptom = value;
                    }
                });
                break;
            case R.id.encounters_symptom_value_tvw:

                showDictPickerWithValue("symptom", "症状", symptomValueView.getText().toString().trim(), true);
                dictPicker.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        symptomValueView.setText(value);
                        symptom = value;
                    }
                });
                break;

            case R.id.encounters_eye_type_rlt:

                showDictPicker("eye_type", "眼别", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        // The label shows the dictionary value while eyeType keeps the dictionary
                        // id; the id is what gets submitted.
                        eyeTypeValueView.setText(item.getDictValue());

                        eyeType = item.getDictId();
                    }
                });

                break;
            case R.id.encounters_duration_rlt:

                showDictPicker("date_unite", "持续时间", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        // Only the unit label changes here. submitEncounter later joins this label
                        // text to the typed number to form the duration.
                        durationUnitView.setText(item.getDictValue());
                    }
                });

                break;

            case R.id.encounters_finish_btn:
                submitEncounter();
                break;

            case R.id.mw_student_clt:
                openPatientDetail(customer.getEncryptId());
                break;

            case R.id.mw_no_student_clt:
                openPatientDetail(customer.getEncryptId());
                break;

            default:
                break;
        }
    }

    /**
     * 设置日期选择对话框
     */
    private void setupDatePicker(Date date) {
        datePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);

        Calendar calendar = Calendar.getInstance();
        // The allowed years run from 200 years before the current year up to the current year.
        // Cyclic wheels wrap around, so scrolling past the last year returns to the first.
        datePicker.setRange(calendar.get(Calendar.YEAR) - 200, calendar.get(Calendar.YEAR));
        datePicker.setTime(date);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);

        updateVisitTimeView(date);
        datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {

                Date fDate = new Date();
                // A date later than now is clamped to the current moment, so neither the label nor
                // the duplicate check ever sees a future visit date.
                if (date.after(fDate)) {
                    updateVisitTimeView(fDate);
                    loadEncountersByDate(formatDate(fDate));
                } else {
                    updateVisitTimeView(date);
                    loadEncountersByDate(formatDate(date));
                }

            }
        });
    }

    /**
     * 更新时间
     */
    private void updateVisitTimeView(Date date) {
        visitTimeView.setText(formatDate(date));
    }

    /**
     * format date
     */
    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * 眼别、症状、持续时间控件显示
     */
    private void showDictPicker(String dictType, String title, boolean addable) {
        // Builds a new OptionInputDialog on every call and replaces the dictPicker field, so a
        // listener set by onClick applies only to the dialog that was just shown. When addable is
        // false the input box is hidden and only the list can be used.
        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(dictType);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(addable);
        dictPicker.setItems(dicts);
        dictPicker.show();
    }

    /**
     * 打开病人详情界面
     */
    private void openPatientDetail(String encryptId) {

        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        // Request code 0 is used for the patient detail screen.
        startActivityForResult(intent, 0);
    }

    /**
     * 显示对话框
     */
    private void showDictPickerWithValue(String dictType, String title, String inputValue, boolean addable) {
        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(dictType);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(addable);
        dictPicker.setInputText(inputValue);
        dictPicker.setItems(dicts);
        dictPicker.show();
    }

    /**
     * 显示正在加载框
     */
    private void showLoading(AnimatedProgressDialog dialog) {
        // Skips show() when the dialog is already visible, so calling this twice does not stack
        // two dialogs.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 检查接诊
     */
    private void loadEncountersByDate(final String visitDate) {

        showLoading(loadingDialog);

        userId = PrefsManager.getInstance(this).getDoctor().getId();

        Map<String, Object> data = new HashMap<>();
        // The lookup is per customer and per day: the customer's encrypted id plus the same
        // "yyyy-MM-dd" string that is shown in the date label.
        data.put("customerEncryptId", customer.getEncryptId());
        data.put("visitDate", visitDate);

        String url = AppConfig.getConfigItem("getEncountersByDate");
        Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:" + data);
        new NovateHelper(this).request("get", url, data, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> result) {

                ResponseParser parser = new ResponseParser();
                String resultStr = result.get("returnObject");

                // A non-null parse of returnObject means a visit already exists for that day. The
                // date string is split into year, month and day so the message can be written with
                // 年, 月 and 日.
                if (parser.parseEncounter(resultStr) != null) {
                    String[] dateStr = visitDate.split("-");
                    String msg = "此客户已创建" + dateStr[0] + "年" + dateStr[1] + "月" + dateStr[2] + "日的就诊记录";
                    new AlertDialogBuilder(EncountersActivity.this)
                            .builder()
                            .setMessage(msg)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clearing the date label makes submitEncounter stop at its
                                    // empty-date check until the user picks another date.
                                    visitTimeView.setText("");
                                }
                            }).show();
                }

                Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:" + resultStr);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onEmpty() {
                // When the helper reports onEmpty, the same check is sent again with the same
                // date.
                loadEncountersByDate(visitDate);
            }
        });
    }

    /**
     * 接诊接口
     */
    private void submitEncounter() {

        // The checks run in order: date, eye type, symptom, duration number. The first one that is
        // missing shows a non-cancellable alert and returns before any request is sent. The
        // duration unit is not checked.
        String visitDate = visitTimeView.getText().toString().trim();
        if (TextUtils.isEmpty(visitDate)) {
            new AlertDialogBuilder(EncountersActivity.this)
                    .builder()
                    .setMessage("就诊时间不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }
        if (TextUtils.isEmpty(eyeType)) {
            new AlertDialogBuilder(EncountersActivity.this)
                    .builder()
                    .setMessage("眼别不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }
        if (TextUtils.isEmpty(symptom)) {
            new AlertDialogBuilder(EncountersActivity.this)
                    .builder()
                    .setMessage("症状不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }
        String durationValue = durationEditText.getText().toString().trim();
        if (TextUtils.isEmpty(durationValue)) {
            new AlertDialogBuilder(EncountersActivity.this)
                    .builder()
                    .setMessage("持续时间不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }

        showLoading(loadingDialog);

        userId = PrefsManager.getInstance(this).getDoctor().getId();

        HashMap<String, Object> params = new HashMap<>();
        // The number and the unit label are joined with nothing between them. For example, "3"
        // plus the label "天" gives "3天"; if the unit label is empty, only the number is sent.
        duration = durationValue + durationUnitView.getText().toString().trim();

        putIfNotEmpty(params, "customerEncryptId", customer.getEncryptId()); // 客户加密ID
        putIfNotEmpty(params, "eyeType", eyeType); // 就诊眼别
        putIfNotEmpty(params, "symptom", symptom); // 主要症状
        putIfNotEmpty(params, "duration", duration); // 症状持续时间
        putIfNotEmpty(params, "userId", userId); // 用户id
        putIfNotEmpty(params, "visitDate", visitDate); // 就诊时间


        String url = AppConfig.getConfigItem("addEncounters");
        Logger.getInstance().error(PatientAddActivity.class, "addEncounters data:" + params);
        // Only onSuccess closes the screen, with status 10000. onMessage and onError leave the
        // form as it is so the user can try again.
        new NovateHelper(this).request("post", url, params, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> result) {
                finishWithStatus(10000);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onEmpty() {
                // When the helper reports onEmpty, the whole submit runs again, so the form is
                // checked and read again before it is resent.
                submitEncounter();
            }
        });
    }

    /**
     * 绑定客户信息
     */
    private void bindCustomerInfo() {

        //【男】
        if (customer.getSex().equals("0")) {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            studentSexView.setImageResource(R.mipmap.sex_male_student);

            nonStudentSexView.setImageResource(R.mipmap.sex_male);
            nonStudentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeView.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            studentSexView.setImageResource(R.mipmap.sex_female_student);

            nonStudentSexView.setImageResource(R.mipmap.sex_female);
            nonStudentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeView.setImageResource(R.mipmap.mw_student_head_woman);
        }

        String isStudent = customer.getIsStudent();

        // For any non-empty isStudent value the student card's text is filled, but that card is
        // shown only when the value is "1". Every other non-empty value fills and shows the
        // non-student card instead.
        if (!TextUtils.isEmpty(isStudent)) {
            studentNameView.setText(customer.getName());
            studentAgeView.setText(customer.getAge());
            studentSchoolView.setText(customer.getSchoolName());

            // Looks up the grade's display name in the "education_level" dictionary using the
            // customer's grade id.
            String gradeName = EyeApplication.dbAdapter.getDictByDictId(customer.getGrade(), "education_level");
            studentGradeView.setText(defaultIfEmpty(customer.getGrade(), gradeName));
            studentClassView.setText(customer.getClasses());

            if (isStudent.equals("1")) {
                studentLayout.setVisibility(View.VISIBLE);
                nonStudentLayout.setVisibility(View.GONE);
            } else {

                nonStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                nonStudentNameView.setText(customer.getName());
                nonStudentAgeView.setText(customer.getAge());
                nonStudentPhoneView.setText(customer.getTeleno());

                studentLayout.setVisibility(View.GONE);
                nonStudentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // With no isStudent value, the non-student card is shown but its name, age and phone
            // fields are left as they were in the layout.
            studentLayout.setVisibility(View.GONE);
            nonStudentLayout.setVisibility(View.VISIBLE);
        }

    }
}
