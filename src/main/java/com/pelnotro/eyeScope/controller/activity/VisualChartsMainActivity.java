/*
 * Shows one customer's profile card and an encounter form for a chosen day, and hosts a two-tab
 * pager of chart pages tied to that day's encounter. The customer comes from the intent extras;
 * setupViews then fills the card, sets the date picker to today and asks the server for that day's
 * encounter. If one exists, the form becomes read-only and a second request looks for a chart
 * already recorded under it, offering to open it; otherwise the form becomes editable and gets
 * default values. Each successful lookup rebuilds the pager with the encounter id (empty when
 * none), the customer id and the doctor id, and choosing another date repeats the lookup. Three
 * result codes from child screens close this screen with a matching result.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.adapter.ChartsPagerAdapter;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.Encounter;
import com.pelnotro.eyeScope.bean.VisualChartDetail;
import com.pelnotro.eyeScope.bean.mw.MwRecord;
import com.pelnotro.eyeScope.controller.activity.mw.MwIpActivity;
import com.pelnotro.eyeScope.controller.activity.mw.MwValidatingActivity;
import com.pelnotro.eyeScope.entity.TabEntity;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.ImageSizer;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ScreeningConstants;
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

public class VisualChartsMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built again by each showDictPicker or showDictPickerWithValue call, so this field always
     * holds the most recently opened picker, and listeners must be attached after the call that
     * builds it.
     */
    private OptionInputDialog dictPicker;
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private ChartsPagerAdapter pagerAdapter;
    public ImageView instructionsHitImage;
    public LinearLayout instructionsCancelLayout;
    private AppBarLayout appBarLayout;
    public View instructionsView;
    private LinearLayout pullLayout;
    /**
     * Raw intent extras; when they are null, customer, screenJobId and fromMwScanActivity keep
     * their defaults.
     */
    private Bundle extras;
    public Customer customer;
    public String screenJobId;
    public boolean fromMwScanActivity;
    private com.bigkoo.pickerview.TimePickerView datePicker;
    private RelativeLayout newTimeLayout;
    public TextView newTimeValueText;
    private RelativeLayout eyeTypeLayout;
    private RelativeLayout symptomLayout;
    private RelativeLayout durationLayout;
    private TextView eyeTypeValueText;
    private TextView symptomValueText;
    public TextView durationUnitText;
    public EditText durationValueEdit;
    private ImageView eyeTypeMoreImage;
    private ImageView durationMoreImage;
    /**
     * Current form values: loadEncounter fills these from the server's encounter or from the
     * defaults, and the eye-type and symptom pickers overwrite them when the form is editable.
     */
    public String eyeTypeId;
    public String symptomValue;
    public String durationValue;
    private TextView eyeTypeLabelText;
    private TextView symptomLabelText;
    private TextView durationLabelText;
    private AnimatedProgressDialog progressDialog;
    private LinearLayout headerLeftLayout;
    private String doctorId;
    private LinearLayout headerRightLayout;
    private TextView headerMiddleText;
    private ImageView headerShareImage;
    private TextView userNameText;
    private TextView userAgeText;
    private TextView schoolText;
    private TextView gradeText;
    private TextView classText;
    private ImageView userSexImage;
    private ImageView noStudentSexImage;
    private ConstraintLayout studentLayout;
    private ConstraintLayout noStudentLayout;
    private ImageView studentHeadImage;
    private ImageView studentTypeImage;
    private TextView noStudentNameText;
    private TextView noStudentAgeText;
    private TextView noStudentPhoneText;
    private ImageView noStudentHeadImage;
    /**
     * Encrypted id of the day's encounter, or an empty string when the server returned none;
     * initTabs passes it to the pager adapter.
     */
    private String encounterEncryptId;
    /**
     * Date string of the last lookup that succeeded, restored into the date field when a later
     * lookup fails; null until the first success.
     */
    private String loadedDate;
    /**
     * Formats dates as four-digit year, month and day joined by dashes; the same pattern is used
     * for the visitDate query value and for the date shown on screen.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Index-aligned with tabItems: entry 0 goes with the first exam source option and entry 1 with
     * the second.
     */
    private int[] unselectedIcons = {R.mipmap.main_tabbar_medical_unselect, R.mipmap.main_tabbar_report_unselect};
    private int[] selectedIcons = {R.mipmap.main_tabbar_medical_select, R.mipmap.main_tabbar_report_select};
    private ArrayList<CustomTabEntity> tabItems = new ArrayList<>();
    /**
     * Label of the positive button in the existing-chart dialog; checkVisualCharts switches it to
     * the alternate label when the chart belongs to another doctor, and the button handler
     * compares against this default to decide edit or view mode.
     */
    private String checkButtonText = "修改检查";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visual_charts_main;
    }

    @Override
    public void widgetClick(View view) {

    }

    /**
     * Closes with result code 10009; used for the back button, the header back action and child
     * result 10010.
     */
    private void finishWithResult() {
        finishWithResult(10009);
    }

    @Override
    protected void initImmersionBar() {
        // Registers the header bar as the immersion bar's title bar and then applies the settings
        // with init().
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initListeners() {
        // Despite its name, this only looks up views and creates the progress dialog; click
        // listeners are attached in initViews and loadEncounter.
        newTimeLayout = findViewById(R.id.include_new_time_rlt);
        newTimeValueText = findViewById(R.id.include_new_time_vaule_tv);
        eyeTypeLabelText = findViewById(R.id.encounters_eye_type_tvw);
        symptomLabelText = findViewById(R.id.encounters_symptom_tvw);
        durationLabelText = findViewById(R.id.encounters_duration_tvw);
        symptomLayout = findViewById(R.id.encounters_symptom_rlt);
        eyeTypeLayout = findViewById(R.id.encounters_eye_type_rlt);
        durationLayout = findViewById(R.id.encounters_duration_rlt);
        symptomValueText = findViewById(R.id.encounters_symptom_value_tvw);
        eyeTypeValueText = findViewById(R.id.encounters_eye_type_value_tvw);
        durationValueEdit = findViewById(R.id.encounters_duration_value_tvw);
        durationUnitText = findViewById(R.id.encounters_duration_unit_tvw);
        eyeTypeMoreImage = findViewById(R.id.encounters_eye_type_more_ivw);
        durationMoreImage = findViewById(R.id.encounters_duration_more_ivw);
        headerLeftLayout = findViewById(R.id.include_settings_header_left);
        headerRightLayout = findViewById(R.id.include_settings_header_right);
        // INVISIBLE rather than GONE keeps the header's right slot in the layout while hiding the
        // settings entry.
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerMiddleText = findViewById(R.id.include_settings_header_middle_tv);
        headerShareImage = findViewById(R.id.include_settings_header_share);
        appBarLayout = findViewById(R.id.mw_validation_abt);
        pullLayout = findViewById(R.id.mw_validation_pull_llt);
        // The progress dialog cannot be cancelled by touch or by back, so it stays up for the
        // whole of each request that NovateHelper shows it for.
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        userNameText = findViewById(R.id.mw_user_name_tvw);
        userAgeText = findViewById(R.id.mw_user_age_tvw);
        schoolText = findViewById(R.id.mw_user_school_value_tvw);
        gradeText = findViewById(R.id.mw_user_grade_value_tvw);
        classText = findViewById(R.id.mw_user_class_value_tvw);
        noStudentHeadImage = findViewById(R.id.mw_no_student_head_ivw);
        userSexImage = findViewById(R.id.mw_user_sex_ivw);
        noStudentSexImage = findViewById(R.id.mw_no_student_user_sex_ivw);
        studentLayout = findViewById(R.id.mw_student_clt);
        noStudentLayout = findViewById(R.id.mw_no_student_clt);
        studentHeadImage = findViewById(R.id.mw_student_head_ivw);
        studentTypeImage = findViewById(R.id.mw_student_type_ivw);
        noStudentNameText = findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeText = findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneText = findViewById(R.id.mw_no_student_user_phone_number_tvw);
        tabLayout = findViewById(R.id.visual_charts_main_tab);
        viewPager = findViewById(R.id.visual_charts_main_vp);
        instructionsHitImage = (ImageView) findViewById(R.id.instructions_hit_img);
        instructionsCancelLayout = (LinearLayout) findViewById(R.id.instructions_cancel_llt);
        instructionsView = findViewById(R.id.include_instructions);
    }

    @Override
    protected void setupViews() {
        // Reads customer, which initData sets from the intent, so this must run after initData;
        // then the first lookup uses today's date.
        bindCustomerInfo();
        initDatePicker(new Date());
        loadEncounter(formatDate(new Date()));
    }

    private void bindCustomerInfo() {
        // Sex "0" selects the male images; any other value selects the female set for both card
        // layouts.
        if (customer.getSex().equals("0")) {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            userSexImage.setImageResource(R.mipmap.sex_male_student);
            noStudentSexImage.setImageResource(R.mipmap.sex_male);
            noStudentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            userSexImage.setImageResource(R.mipmap.sex_female_student);
            noStudentSexImage.setImageResource(R.mipmap.sex_female);
            noStudentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_woman);
        }

        // An empty or null flag shows the non-student card; "1" shows the student card; any other
        // non-empty value also shows the non-student card, although the student fields are still
        // filled first.
        String isStudentStr = customer.getIsStudent();
        if (!TextUtils.isEmpty(isStudentStr)) {
            userNameText.setText(customer.getName());
            userAgeText.setText(customer.getAge());
            schoolText.setText(customer.getSchoolName());
            // Resolves the grade id through the local "education_level" dictionary before the
            // result is handed to defaultIfEmpty together with the raw grade.
            String grade = EyeApplication.dbAdapter.getDictByDictId(customer.getGrade(), "education_level");
            gradeText.setText(defaultIfEmpty(customer.getGrade(), grade));
            classText.setText(customer.getClasses());

            if (isStudentStr.equals("1")) {
                studentLayout.setVisibility(View.VISIBLE);
                noStudentLayout.setVisibility(View.GONE);
            } else {
                noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                noStudentNameText.setText(customer.getName());
                noStudentAgeText.setText(customer.getAge());
                // When the phone number is empty, a fixed placeholder text is shown instead.
                noStudentPhoneText.setText(!TextUtils.isEmpty(customer.getTeleno()) ? customer.getTeleno() : "无");
                studentLayout.setVisibility(View.GONE);
                noStudentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentNameText.setText(customer.getName());
            noStudentAgeText.setText(customer.getAge());
            noStudentPhoneText.setText(!TextUtils.isEmpty(customer.getTeleno()) ? customer.getTeleno() : "无");
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        // The eye-type, symptom and duration rows are not wired here; loadEncounter attaches or
        // removes their listeners depending on whether an encounter exists.
        headerLeftLayout.setOnClickListener(this);
        headerRightLayout.setOnClickListener(this);
        newTimeLayout.setOnClickListener(this);
        instructionsCancelLayout.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        noStudentLayout.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Show the pull bar once the app bar is fully collapsed
                if (Math.abs(verticalOffset) >= VisualChartsMainActivity.this.appBarLayout.getTotalScrollRange()) {
                    pullLayout.setVisibility(View.VISIBLE);
                } else {
                    pullLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        headerMiddleText.setText(getString(R.string.mw_validaion_title));
        headerShareImage.setImageResource(R.mipmap.mw_setting);
        extras = getIntent().getExtras();
        if (extras != null) {
            customer = extras.getParcelable("customer");
            screenJobId = extras.getString("screenJobId");
            // Intent keys are read exactly as written, including "fromMwScanAcivity".
            fromMwScanActivity = extras.getBoolean("fromMwScanAcivity");
        }

        // The three field labels come from string resources that are parsed as HTML, so markup
        // inside those strings is rendered rather than shown as text.
        eyeTypeLabelText.setText(Html.fromHtml(getString(R.string.encounters_eye_type_required_tvw)));
        symptomLabelText.setText(Html.fromHtml(getString(R.string.encounters_symptom_required_tvw)));
        durationLabelText.setText(Html.fromHtml(getString(R.string.encounters_duration_required_tvw)));
        // Tab titles are the first two entries of the exam source options, each paired with its
        // selected and unselected icon of the same index.
        tabItems.add(new TabEntity(ScreeningConstants.examSourceOptions.get(0), selectedIcons[0], unselectedIcons[0]));
        tabItems.add(new TabEntity(ScreeningConstants.examSourceOptions.get(1), selectedIcons[1], unselectedIcons[1]));
        tabLayout.setTabData(tabItems);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatches on the result code, not the request code, because every child here is started
        // with request code 0. Example: a child that returns 10010 makes this screen finish with
        // 10009; 10001 and 100013 are passed on unchanged, and any other code leaves this screen
        // open.
        switch (resultCode) {
            case 10001:
                finishWithResult(10001);
                break;
            case 10010:
                finishWithResult();
                break;
            case 100013:
                finishWithResult(100013);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the instructions overlay if it is showing; only a second back press
        // leaves the screen.
        if(instructionsView.getVisibility() == View.VISIBLE){
            hideInstructions();
        }else {
            finishWithResult();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.include_settings_header_left:
                finishWithResult();
                break;
            case R.id.instructions_cancel_llt:
                hideInstructions();
                break;
            case R.id.include_new_time_rlt:
                hideKeyboard();
                // Hides the soft keyboard first so the picker is not covered by it, for example
                // while the duration field has focus.
                datePicker.show();
                break;
            case R.id.encounters_eye_type_rlt:
                // The selection listener is attached after showDictPicker because that call
                // replaces dictPicker with a new dialog.
                showDictPicker("eye_type", "眼别", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        eyeTypeValueText.setText(dict.getDictValue());
                        eyeTypeId = dict.getDictId();
                    }
                });
                break;
            case R.id.encounters_duration_rlt:
                showDictPicker("date_unite", "持续时间", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        // Only the unit label changes here; durationValue is not recomputed, so it
                        // keeps whatever loadEncounter set.
                        durationUnitText.setText(dict.getDictValue());
                    }
                });
                break;
            case R.id.encounters_symptom_value_tvw:
                // Passes the current symptom text so the input box opens prefilled with it; the
                // typed result replaces both the label and symptomValue.
                showDictPickerWithValue("symptom", "症状", symptomValueText.getText().toString().trim(), true);
                dictPicker.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        symptomValueText.setText(value);
                        symptomValue = value;
                    }
                });
                break;
            // Same handling as tapping the symptom value itself, so the whole row and the value
            // text both open the symptom editor.
            case R.id.encounters_symptom_rlt:
                showDictPickerWithValue("symptom", "症状", symptomValueText.getText().toString().trim(), true);
                dictPicker.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        symptomValueText.setText(value);
                        symptomValue = value;
                    }
                });
                break;
            case R.id.mw_student_clt:
                // Both card layouts open the same patient detail screen for the customer's
                // encrypted id.
                openPatientDetail(customer.getEncryptId());
                break;
            case R.id.mw_no_student_clt:
                openPatientDetail(customer.getEncryptId());
                break;
            case R.id.include_settings_header_right:
                openMwSettings();
                break;
            default:
                break;
        }
    }

    private void openMwSettings() {
        // Starts the settings screen with an empty extras bundle and request code 0, so its result
        // goes through onActivityResult like the other children.
        Intent intent = new Intent(this, MwIpActivity.class);
        Bundle data = new Bundle();
        intent.putExtras(data);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void hideInstructions() {
        // Starts the slide animation and then sets GONE right away; the animation plays on the
        // view even though it is already marked gone.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.tele_view_top_to_down);
        instructionsView.startAnimation(animation);
        instructionsView.setVisibility(View.GONE);
    }

    public void showInstructions() {
        // Resizes the instruction image through ImageSizer before the overlay slides in and
        // becomes visible.
        ImageSizer.setImageWidth(this, instructionsHitImage, 0);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.tele_view_down_to_top);
        instructionsView.startAnimation(animation);
        instructionsView.setVisibility(View.VISIBLE);
    }

    private void loadEncounter(String visitDate) {
        // Reads the doctor id again on each lookup; checkVisualCharts later compares it with the
        // chart's owner, so it must be set before that request is sent.
        doctorId = PrefsManager.getInstance(this).getDoctor().getId();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("customerEncryptId", customer.getEncryptId());
        map.put("visitDate", visitDate);
        // The request URL is a configured endpoint, and the customer id and date go as query
        // parameters of a GET.
        String url = AppConfig.getConfigItem("getEncountersByDate");
        Logger.getInstance().error(VisualChartsMainActivity.class, "getEncountersByDate data:"
                + map);
        new NovateHelper(this).request("get", url, map,
                progressDialog, new NovateHelper.NovateCallback() {
                    @Override
                    public void onSuccess(Map<String, String> response) {
                        String responseText = response.get("returnObject");
                        Encounter encounter = new ResponseParser()
                                .parseEncounter(responseText);

                        // An existing encounter locks the form: row listeners are removed, the
                        // chooser arrows and duration unit are hidden, and the duration field is
                        // disabled, so the shown values cannot be changed. Its chart is then
                        // checked with a second request.
                        if (encounter != null) {
                            eyeTypeLayout.setOnClickListener(null);
                            symptomLayout.setOnClickListener(null);
                            durationLayout.setOnClickListener(null);
                            symptomValueText.setOnClickListener(null);
                            String name = EyeApplication.dbAdapter.getDictByDictId(encounter.getEyeType(), "eye_type");
                            eyeTypeValueText.setText(name);
                            symptomValueText.setText(encounter.getSymptom());
                            String duration = encounter.getDuration();
                            durationValueEdit.setText(duration);
                            eyeTypeId = encounter.getEyeType();
                            symptomValue = encounter.getSymptom();
                            durationValue = encounter.getDuration();
                            //获取到的encounterId
                            encounterEncryptId = encounter.getEncryptId();
                            eyeTypeMoreImage.setVisibility(View.INVISIBLE);
                            durationMoreImage.setVisibility(View.INVISIBLE);
                            durationUnitText.setVisibility(View.INVISIBLE);
                            durationValueEdit.setEnabled(false);
                            checkVisualCharts(customer.getEncryptId(), encounterEncryptId, progressDialog);
                        } else {
                            eyeTypeMoreImage.setVisibility(View.VISIBLE);
                            durationMoreImage.setVisibility(View.VISIBLE);
                            durationUnitText.setVisibility(View.VISIBLE);
                            durationValueEdit.setEnabled(true);
                            symptomValueText.setOnClickListener(VisualChartsMainActivity.this);
                            eyeTypeLayout.setOnClickListener(VisualChartsMainActivity.this);
                            symptomLayout.setOnClickListener(VisualChartsMainActivity.this);
                            durationLayout.setOnClickListener(VisualChartsMainActivity.this);
                            // Eye type defaults to dictionary id "3" in the "eye_type" dictionary;
                            // its display name comes from the local dictionary table.
                            String name = EyeApplication.dbAdapter.getDictByDictId("3", "eye_type");
                            eyeTypeValueText.setText(name);
                            symptomValueText.setText("儿童青少年近视力筛查");
                            durationValueEdit.setText("0");
                            eyeTypeId = "3";
                            symptomValue = "儿童青少年近视力筛查";
                            String durationText = durationUnitText.getText().toString().trim();
                            // The default duration value is "0" followed by the unit label's
                            // current text, for example "0" plus unit text "X" gives "0X".
                            durationValue = "0" + durationText;
                            encounterEncryptId = "";
                        }
                        // Recorded only on success, so onError can restore the last date whose
                        // data is actually on screen.
                        loadedDate = visitDate;
                        String time = newTimeValueText.getText().toString().trim();
                        // Rebuilds the pager on every successful lookup, so the chart tabs always
                        // refer to the encounter of the date just loaded (an empty id when none).
                        initTabs(encounterEncryptId, customer.getEncryptId(), doctorId);
                        Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:" + responseText);
                    }

                    @Override
                    public void onError(final com.tamic.novate.Throwable throwable) {
                        // The picker has already shown the new date before the request, so this
                        // puts back the last successfully loaded date; before any success nothing
                        // is restored.
                        if (loadedDate != null) {
                            newTimeValueText.setText(loadedDate);
                        }
                    }

                    @Override
                    public void onMessage(final String message) {

                    }

                    @Override
                    public void onEmpty() {
                        // onEmpty repeats the lookup for the same date with no limit or delay, so
                        // an endpoint that keeps answering empty loops indefinitely. Errors keep
                        // the form and tabs of the last loaded date and show that date again.
                        // Messages are dropped silently, which leaves the form and tabs in
                        // whatever state they had before.
                        loadEncounter(visitDate);
                    }
                });
    }

    private void initDatePicker(Date date) {
        // Year-month-day picker covering the 200 years up to the current year; for a current year
        // Y, the range is Y-200 to Y.
        datePicker = new com.bigkoo.pickerview.TimePickerView(this, com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        datePicker.setRange(calendar.get(Calendar.YEAR) - 200, calendar.get(Calendar.YEAR));
        datePicker.setTime(date);
        // Cyclic wheels wrap from the last value to the first, which lets a date past today be
        // chosen; the select handler then clamps it.
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);
        // Puts the initial date in the header field before any lookup.
        showDate(date);
        datePicker.setOnTimeSelectListener(new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Dates in the future are clamped to today
                Date current = new Date();
                if (date.after(current)) {
                    showDate(current);
                    loadEncounter(formatDate(current));
                } else {
                    showDate(date);
                    loadEncounter(formatDate(date));
                }
            }
        });
    }

    private void showDate(Date date) {
        newTimeValueText.setText(formatDate(date));
    }

    private void initTabs(String encounterId, String customerId, String doctorId) {
        // A new adapter is created with the encounter, customer and doctor ids, and it replaces
        // the pager's previous one.
        pagerAdapter = new ChartsPagerAdapter(getSupportFragmentManager(), encounterId, customerId, doctorId);
        viewPager.setAdapter(pagerAdapter);
        // Restores the last chosen tab from preferences, falling back to examSourceOptionIndex
        // when nothing is stored; the stored value must be a decimal integer string, as written by
        // the two listeners below.
        String tabIndexStr = PrefsManager.getInstance(this).getStringByKey("visual_charts_tab_index");
        int tabIndex = ScreeningConstants.examSourceOptionIndex;
        if (!TextUtils.isEmpty(tabIndexStr)) {
            tabIndex = Integer.valueOf(tabIndexStr);
        }
        // Tab bar and pager are both set to the restored index, so they start in step.
        tabLayout.setCurrentTab(tabIndex);
        viewPager.setCurrentItem(tabIndex);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Each side forwards the change to the other and saves the position, so both a tap
                // on a tab and a swipe of the pager are remembered for the next load.
                viewPager.setCurrentItem(position);
                PrefsManager.getInstance(VisualChartsMainActivity.this).putString("visual_charts_tab_index", String.valueOf(position));
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                PrefsManager.getInstance(VisualChartsMainActivity.this).putString("visual_charts_tab_index", String.valueOf(position));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    private void openPatientDetail(String customerId) {
        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle patientData = new Bundle();
        // The detail screen receives the customer id under the key "encryptId" and is started with
        // request code 0.
        patientData.putString("encryptId", customerId);
        intent.putExtras(patientData);
        startActivityForResult(intent, 0);
    }

    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    private void showDictPicker(String dictKey, String showTitle, final boolean input) {
        // Loads the choice list for dictKey from the local dictionary table and builds a fresh
        // dialog; input controls whether the free-text box is shown as well.
        final ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(showTitle);
        dictPicker.setInputVisible(input);
        dictPicker.setItems(dicts);
        dictPicker.show();
    }

    /**
     * Same as showDictPicker, but it also seeds the input box with inputValue before showing the
     * dialog.
     */
    private void showDictPickerWithValue(String dictKey, String showTitle, String inputValue, final boolean input) {
        final ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(showTitle);
        dictPicker.setInputVisible(input);
        dictPicker.setInputText(inputValue);
        dictPicker.setItems(dicts);
        dictPicker.show();
    }

    private void openValidating(Customer customer, MwRecord mwRecord, String checkMode, String lIsGlasses, String rIsGlasses, String functionType) {
        Intent intent = new Intent(this, MwValidatingActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("customer", customer);
        data.putParcelable("mwRecord", mwRecord);
        // The key names are kept as they stand: checkMode travels under "encryptId" and
        // functionType under "examineOrder", alongside the customer, the record and both glasses
        // flags.
        data.putString("encryptId", checkMode);
        data.putString("lIsGlasses", lIsGlasses);
        data.putString("rIsGlasses", rIsGlasses);
        data.putString("examineOrder", functionType);
        intent.putExtras(data);
        startActivityForResult(intent, 0);
    }

    private void checkVisualCharts(String customerId, String encounterId, AnimatedProgressDialog progressDialog) {
        Map<String, Object> map = new HashMap<>();
        // The customer and encounter ids are appended as path segments to the configured base, for
        // example base + "c1" + "/" + "e1"; the query map stays empty.
        String url = AppConfig.getConfigItem("getVisualCharts") + customerId + "/" + encounterId;
        Logger.getInstance().error(PatientAddActivity.class, "getVisualCharts data:"
                + map);
        new NovateHelper(this).request("get", url, map,
                progressDialog, new NovateHelper.NovateCallback() {
                    @Override
                    public void onSuccess(Map<String, String> response) {
                        String responseText = response.get("returnObject");
                        VisualChartDetail visualChartDetail = new ResponseParser()
                                .parseVisualChartDetail(responseText);
                        // A null parse result, meaning no chart for this encounter, leaves the
                        // screen as it is with no dialog.
                        if (visualChartDetail != null) {
                            String doctorId = visualChartDetail.getDoctorId();
                            // Records created by another doctor can only be viewed
                            if (!VisualChartsMainActivity.this.doctorId.equals(doctorId)) {
                                checkButtonText = "查看检查";
                            }
                            new AlertDialogBuilder(VisualChartsMainActivity.this)
                                    .builder()
                                    .setMessage("该人员当日已创建过检查")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setNegativeButton("继续添加", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    })
                                    .setPositiveButton(checkButtonText, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Edit mode is chosen by comparing the label with its
                                            // default value; both branches pass true as the third
                                            // flag.
                                            if (checkButtonText.equals("修改检查")) {
                                                openVisualChartDetail(visualChartDetail.getEncryptId(), true, true);
                                            } else {
                                                openVisualChartDetail(visualChartDetail.getEncryptId(), false, true);
                                            }
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void onError(final com.tamic.novate.Throwable throwable) {

                    }

                    @Override
                    public void onMessage(final String message) {

                    }

                    @Override
                    public void onEmpty() {
                        // An empty response repeats the same chart check with the same ids, with
                        // no limit and no delay.
                        checkVisualCharts(customerId, encounterId, progressDialog);
                    }
                });
    }

    private void openVisualChartDetail(String checkId, boolean isEdit, boolean backReviewEdit) {
        // The chart detail screen receives the chart id under "encryptId" together with the edit
        // flags, the second under the key "backReeviouEdit" as written, and its result returns
        // through onActivityResult.
        Intent intent = new Intent(this, VisualChartsDetailActivity.class);
        Bundle data = new Bundle();
        data.putString("encryptId", checkId);
        data.putBoolean("isEdit", isEdit);
        data.putBoolean("backReeviouEdit", backReviewEdit);
        intent.putExtras(data);
        startActivityForResult(intent, 0);
    }
}
