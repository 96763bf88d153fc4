/*
 * Collects a new patient's details on one form and registers the patient with the server. The user
 * types some fields and picks others from dialogs: dictionary lists, yes/no lists, a shared date
 * picker, a year picker, a province/city/district picker, a screening-job list and a school
 * dialog. Each pick shows its text in a TextView and, for most fields, stores an id in a field.
 * checkAndSubmit validates the required and formatted fields, builds one parameter map and posts
 * it to the URL configured under addCustomers. On success the screen either finishes with 10002
 * or, when chooseFlag is set, opens the examination screen chosen by examineType, and
 * onActivityResult passes that screen's result code on. Losing focus on the phone, identity or
 * medical-card field asks the server whether an existing customer already has that value.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Citys;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.CustomerDetail;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.School;
import com.pelnotro.eyeScope.bean.ScreenJobBase;
import com.pelnotro.eyeScope.camera.CameraActivity;
import com.pelnotro.eyeScope.controller.activity.mw.MwValidationActivity;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.RegexUtils;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;
import com.pelnotro.eyeScope.view.SchoolSelectDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 添加患者
 */
public class PatientAddActivity extends BaseActivity implements View.OnClickListener {

    String reservedText1;
    String reservedText2;
    String reservedText3;
    String reservedText4;
    String reservedText5;
    /**
     * Turns a picked date into year-month-day text. For example, the 5th of March of year Y
     * becomes "Y-03-05". That text is shown in the date rows and is what checkAndSubmit later
     * sends as the birthday and diagnosis dates.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Keeps only the four-digit year. It produces the text of the enrollment-year row, which is
     * sent unchanged as enrollmentYear.
     */
    private DateFormat yearFormat = new SimpleDateFormat("yyyy");

    /**
     * Read from the launching intent's extras. When true, a successful add parses the new customer
     * and opens an examination screen instead of finishing with 10002.
     */
    private boolean chooseFlag;

    /**
     * Built once in setupViews with today preselected. Every tap on the enrollment-year row reuses
     * this same picker.
     */
    private TimePickerView enrollmentYearPicker;

    /**
     * Read from the launching intent. openByExamineType maps it to the screen opened after a
     * successful add. It stays 0 when the intent has no extras.
     */
    private int examineType;

    /**
     * Rebuilt by initCityPicker on every tap of either address row. The region lists it displays
     * are built only once.
     */
    private OptionsPickerView cityPicker;
    /**
     * Holds the option dialog opened most recently. Each show method replaces it with a new
     * dialog, and the caller then attaches its select listener to that new instance.
     */
    private OptionInputDialog dictPicker;
    /**
     * Replaced on each showSchoolPicker call, like dictPicker. The listener set right after the
     * call applies only to the dialog just opened.
     */
    private SchoolSelectDialog schoolPicker;
    /**
     * Display names for the three-level region picker. provinceNames[i], cityNames[i][j] and
     * districtNames[i][j][k] sit at the same indexes as the Citys entries in the three lists
     * below. That alignment lets the picked indexes be turned back into region codes.
     */
    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> districtNames = new ArrayList<>();
    /**
     * Citys counterparts of the name lists. onOptionsSelect reads region codes and names from
     * these lists through the same three indexes.
     */
    private ArrayList<Citys> provinceCities = new ArrayList<>();
    private ArrayList<ArrayList<Citys>> cityCities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<Citys>>> districtCities = new ArrayList<>();

    /**
     * 选择控件类型,1:出生日期，2:糖尿病确诊时间，3:高血压确诊时间
     */
    private int pickerType;
    /**
     * 选择地址类型,1:户籍，2:现住址
     */
    private int addressLevel;
    /**
     * 重复性检查结果：手机号、身份证号、就医卡号是否已存在
     */
    private boolean phoneExists = false;
    /**
     * Like phoneExists, this flag is set to true when the server reports a match, in
     * checkDuplicate or checkDuplicateAndProceed. Nothing in this class sets it back to false.
     */
    private boolean identityExists = false;
    private boolean cardExists = false;

    /**
     * Read from the launching intent. When a child screen returns 10009, this flag decides whether
     * the screen finishes with status 10002 or 10009.
     */
    private boolean isReFresh;

    private LinearLayout headerLeftLlt;
    private LinearLayout headerRightLlt;
    private TextView headerTitleTvw;

    /**
     * Filled at each submit from the doctor stored in preferences, then sent as userId.
     */
    private String userId;
    /**
     * Stays null until a screening job is picked, and becomes "" when the "无" placeholder is
     * picked. It goes to the school dialog, the submit map and most child screens.
     */
    private String screenJobId;
    /**
     * Set to "" when the user confirms a typed school name instead of picking a listed school. In
     * that case only schoolName carries the school.
     */
    private String schoolId;
    private String schoolName;
    private String gradeId;
    /**
     * Reused by every loadScreenJobs call. A successful response clears it and refills it with the
     * placeholder first, then the server's jobs.
     */
    private List<ScreenJobBase> screenJobs = new ArrayList<>();
    /**
     * 性别
     */
    private String sexId;
    /**
     * 户籍
     */
    private String censusProvinceId;
    /**
     * Filled by the region picker when addressLevel is 1. The area id is "" when the picked city
     * has no districts.
     */
    private String censusCityId;
    private String censusAreaId;
    private String censusRegisterName;
    /**
     * 现住址
     */
    private String liveProvinceId;
    /**
     * Filled by the region picker when addressLevel is 2, with the same rule for an empty district
     * list.
     */
    private String liveCityId;
    private String liveAreaId;
    private String currentAddressName;

    /**
     * 就医卡类型
     */
    private String medicalCardTypeId;
    /**
     * 民族
     */
    private String nationId;
    /**
     * 婚姻状况
     */
    private String maritalStatusId;
    /**
     * 文化程度
     */
    private String educationLevelId;
    /**
     * 是否糖尿病
     */
    private String isDiabetesId;
    /**
     * 糖尿病控制状况
     */
    private String diabetesStatusId;
    /**
     * 是否高血压
     */
    private String isHypertensionId;
    /**
     * 高血压控制状况
     */
    private String hypertensionStatusId;
    /**
     * 眼科病史-青光眼
     */
    private String oculoIsGlaucomaId;
    /**
     * 眼科病史-糖尿病视网膜病变
     */
    private String oculoIsDrId;
    /**
     * 家族病史-青光眼
     */
    private String familyIsGlaucomaId;
    /**
     * 家族病史-高血压
     */
    private String familyIsHypertensionId;

    /**
     * One date picker serves three rows: birthday and the two diagnosis dates. pickerType must be
     * set before show() so that setDateText writes the picked date to the right row.
     */
    private TimePickerView birthdayPicker;

    /**
     * Copied from the habit TextViews at submit time. They hold the displayed dictionary text, not
     * a dictionary id, because the habit pickers store no id.
     */
    private String smokeValue;
    private String drinkValue;
    private String sportValue;
    private String electrTimeValue;

    /**
     * Also copied from the student views at submit time, just before the parameter map is built.
     */
    private String classesValue;
    private String studentNo;
    private String enrollmentYearValue;

    /**
     * These labels for the required fields get HTML-formatted text in initData.
     */
    private TextView nameLabelTvw;
    private TextView sexLabelTvw;
    private TextView birthdayLabelTvw;

    /**
     * Disabled as soon as submit is pressed. It is enabled again by the OK button of a validation
     * dialog and by the submit request's onError and onMessage callbacks.
     */
    private Button finishBtn;
    private EditText nameEtt;
    private RelativeLayout sexRlt;
    private TextView sexValue;
    private RelativeLayout birthdayRlt;
    private TextView birthdayValue;
    /**
     * Typed as TextView and only read through getText. The duplicate check runs when it loses
     * focus.
     */
    private TextView identityEtt;
    private TextView phoneEtt;
    private RelativeLayout censusRegisterRlt;
    private RelativeLayout currentAddressRlt;
    private TextView censusRegisterValue;
    private TextView currentAddressValue;
    private EditText detailAddressEtt;
    private RelativeLayout medicalCardTypeRlt;
    private TextView medicalCardTypeValue;
    private EditText medicalCardNumEtt;
    private RelativeLayout nationRlt;
    private TextView nationValue;
    private RelativeLayout marriageRlt;
    private TextView marriageValue;
    private EditText professionEtt;
    private EditText jobEtt;
    private RelativeLayout cultureRlt;
    private TextView cultureValue;
    private RelativeLayout diabetesRlt;
    private TextView diabetesValue;
    private RelativeLayout diabetesTimeRlt;
    private TextView diabetesTimeValue;
    private RelativeLayout bloodGlucoseRlt;
    private TextView bloodGlucoseValue;
    private RelativeLayout hypertensiveRlt;
    private TextView hypertensiveValue;
    private RelativeLayout hypertensiveTimeRlt;
    private TextView hypertensiveTimeValue;
    private RelativeLayout hypertensionStatusRlt;
    private TextView hypertensionStatusValue;
    private EditText diseasesEtt;
    private RelativeLayout eyeGlaucomaRlt;
    private TextView eyeGlaucomaValue;
    private RelativeLayout eyeRetinaRlt;
    private TextView eyeRetinaValue;
    private EditText eyeOtherEtt;
    private RelativeLayout familyGlaucomaRlt;
    private TextView familyGlaucomaValue;
    private RelativeLayout familyHypertensiveRlt;
    private TextView familyHypertensiveValue;
    private EditText familyOtherEtt;
    /**
     * 吸烟
     */
    private RelativeLayout smokingRlt;
    private TextView smokingValue;
    /**
     * 喝酒
     */
    private RelativeLayout drinkRlt;
    private TextView drinkValueTvw;
    /**
     * 锻炼
     */
    private RelativeLayout exerciseRlt;
    private TextView exerciseValue;
    /**
     * 使用电子产品
     */
    private RelativeLayout electronicsRlt;
    private TextView electronicsValue;

    /**
     * Shown once a medical card type is picked. The card number is read and sent at submit whether
     * or not this row is visible.
     */
    private RelativeLayout medicalCardNumRlt;

    /**
     * Groups the school, grade, class, student-number and enrollment-year rows. It is shown when
     * "是" is picked for the student question and hidden for "否".
     */
    private LinearLayout studentLlt;
    private RelativeLayout studentRlt;
    private TextView studentValue;
    private RelativeLayout enrollmentYearRlt;
    private TextView enrollmentYearTvw;
    private EditText classEtt;
    private RelativeLayout gradeRlt;
    private TextView gradeValue;
    private EditText studentNumEtt;
    private RelativeLayout schoolRlt;
    private TextView schoolValue;
    private RelativeLayout screenJobRlt;
    private TextView screenJobValue;

    /**
     * Created once in initListeners. It is shared by the submit request, the duplicate checks and
     * showDialog, and the user cannot cancel it.
     */
    private AnimatedProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_add;
    }

    @Override
    protected void initData() {
        // INVISIBLE rather than GONE, so the right header area keeps its space while showing
        // nothing.
        headerRightLlt.setVisibility(View.INVISIBLE);
        headerTitleTvw.setText(getString(R.string.patient_add_title));
        // Without extras, chooseFlag and isReFresh stay false and examineType stays 0, so a
        // successful add simply finishes with 10002.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            chooseFlag = bundle.getBoolean("chooseFlag");
            examineType = bundle.getInt("examineType");

            isReFresh = bundle.getBoolean("isReFresh");
        }
        // Html.fromHtml renders any markup in the three label strings instead of showing the tags
        // as text.
        nameLabelTvw.setText(Html.fromHtml(getString(R.string.patient_basic_name_required_tvw)));
        sexLabelTvw.setText(Html.fromHtml(getString(R.string.patient_basic_sex_required_tvw)));
        birthdayLabelTvw.setText(Html.fromHtml(getString(R.string.patient_basic_birthday_required_tvw)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode alone. Every child screen in this class is started with request
        // code 0, so the returned code is the only signal of what happened there.
        switch (resultCode) {
            // 10000 is passed on through finishWithResult. 10001 and 10008 go through
            // finishWithStatus. Any code not listed leaves the form open.
            case 10000:
                finishWithResult(10000);
                break;
            case 10001:
                finishWithStatus(10001);
                break;
            case 10008:
                finishWithStatus(10008);
                break;
            // 10009 is not passed on directly; handleRefreshResult turns it into 10002 or 10009
            // depending on isReFresh.
            case 10009:
                handleRefreshResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, and then the id switch below runs.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.include_header_left_llt:
                finish();
                break;
            case R.id.patient_basic_sex_rlt:
                // The listener is attached after show(). That works because a selection only
                // happens on a later tap, and showGenderPicker builds a fresh dialog each time.
                showGenderPicker("sex", "性别", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        sexValue.setText(dicts.getDictValue());
                        // sexId becomes "0" for male or "1" for female. checkAndSubmit rejects the
                        // form while sexId is still empty.
                        sexId = dicts.getDictId();
                    }
                });
                break;
            case R.id.patient_basic_birthday_rlt:
                hideKeyboard();
                // pickerType is set before show(), so the shared picker's listener writes the
                // chosen date to the birthday row.
                pickerType = 1;
                birthdayPicker.show();

                break;
            case R.id.patient_basic_census_register_rlt:
                hideKeyboard();
                // addressLevel 1 makes onOptionsSelect fill the census-register fields.
                // initCityPicker also resets the wheels to the first province, city and district.
                addressLevel = 1;
                initCityPicker();
                cityPicker.show();
                break;
            case R.id.patient_basic_current_address_rlt:
                hideKeyboard();
                // addressLevel 2 sends the same picker's selection to the current-address fields
                // instead.
                addressLevel = 2;
                initCityPicker();
                cityPicker.show();
                break;
            case R.id.patient_basic_enrollmentYear_rlt:
                hideKeyboard();
                // Reuses the year picker from setupViews. Its listener writes the formatted year
                // into enrollmentYearTvw.
                enrollmentYearPicker.show();
                break;
            case R.id.patient_basic_grade_rlt:
                // Options come from the local dictionary under this key. The picked id is later
                // sent as grade.
                showDictPicker("education_level", "年级", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        gradeValue.setText(dicts.getDictValue());
                        gradeId = dicts.getDictId();
                    }
                });
                break;
            case R.id.patient_basic_marriage_rlt:
                // Options come from the local dictionary. The id goes to maritalStatusId and is
                // sent as maritalStatus.
                showDictPicker("marital_status", "婚姻状况", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        marriageValue.setText(dicts.getDictValue());
                        maritalStatusId = dicts.getDictId();
                    }
                });
                break;
            case R.id.patient_basic_medical_card_type_rlt:
                // The chosen card type id is sent as medicalCardType.
                showDictPicker("medical_card", "就医卡类型", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        medicalCardTypeValue.setText(dicts.getDictValue());
                        medicalCardTypeId = dicts.getDictId();
                        // Any card type reveals the card-number row. Nothing in this class hides
                        // it again.
                        medicalCardNumRlt.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case R.id.patient_basic_nation_rlt:
                // The picked nation id is sent as nationId.
                showDictPicker("nation", "民族", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        nationValue.setText(dicts.getDictValue());
                        nationId = dicts.getDictId();
                    }
                });
                break;
            case R.id.patient_basic_culture_rlt:
                // The chosen dictionary id is sent as educationLevels.
                showDictPicker("education_levels", "文化程度", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        cultureValue.setText(dicts.getDictValue());
                        educationLevelId = dicts.getDictId();
                    }
                });
                break;
            case R.id.patient_diseases_diabetes_rlt:
                // showYesNoPicker offers ids "0" (否) and "1" (是), which match the two cases in the
                // switch below.
                showYesNoPicker("isDiabetes", "是否有糖尿病", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        diabetesValue.setText(dicts.getDictValue());
                        isDiabetesId = dicts.getDictId();

                        // Only "0" and "1" change visibility; any other id leaves the rows as they
                        // are.
                        switch (isDiabetesId) {
                            case "0": //否
                                // Hiding the rows does not clear what was already chosen in them.
                                // checkAndSubmit reads diabetesTimeValue and diabetesStatusId
                                // whatever their visibility.
                                diabetesTimeRlt.setVisibility(View.GONE);
                                bloodGlucoseRlt.setVisibility(View.GONE);
                                break;
                            case "1": //是
                                diabetesTimeRlt.setVisibility(View.VISIBLE);
                                bloodGlucoseRlt.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.patient_diseases_diabetes_time_rlt:
                hideKeyboard();
                // pickerType 2 sends the shared date picker's result to the diabetes diagnosis
                // row.
                pickerType = 2;
                birthdayPicker.show();
                break;
            case R.id.patient_diseases_blood_glucose_rlt:
                // The picked control-status id becomes diabetesStatusId.
                showDictPicker("diease_control", "血糖控制情况", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        bloodGlucoseValue.setText(dicts.getDictValue());
                        diabetesStatusId = dicts.getDictId();
                    }
                });
                break;
            case R.id.patient_diseases_hypertensive_rlt:
                // The key argument is only stored on the two generated items. The options and
                // their ids "0"/"1" come from showYesNoPicker.
                showYesNoPicker("isDiabetes", "是否有高血压", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        hypertensiveValue.setText(dicts.getDictValue());
                        isHypertensionId = dicts.getDictId();

                        // Same pattern as diabetes: "1" reveals the hypertension date and status
                        // rows, "0" hides them without clearing their values.
                        switch (isHypertensionId) {
                            case "0": //否
                                hypertensiveTimeRlt.setVisibility(View.GONE);
                                hypertensionStatusRlt.setVisibility(View.GONE);
                                break;
                            case "1": //是
                                hypertensiveTimeRlt.setVisibility(View.VISIBLE);
                                hypertensionStatusRlt.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.patient_diseases_hypertensive_time_rlt:
                hideKeyboard();
                // pickerType 3 sends the shared date picker's result to the hypertension diagnosis
                // row.
                pickerType = 3;
                birthdayPicker.show();
                break;
            case R.id.patient_diseases_hypertensionStatus_rlt:
                // Uses the same dictionary key as the blood glucose row. The id becomes
                // hypertensionStatusId.
                showDictPicker("diease_control", "血压控制情况", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        hypertensionStatusValue.setText(dicts.getDictValue());
                        hypertensionStatusId = dicts.getDictId();
                    }
                });
                break;
            case R.id.patient_eye_glaucoma_rlt:
                // Stores "0" or "1" in oculoIsGlaucomaId, which is sent as oculoIsGlaucoma.
                showYesNoPicker("isDiabetes", "眼病史是否有青光眼", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        eyeGlaucomaValue.setText(dicts.getDictValue());
                        oculoIsGlaucomaId = dicts.getDictId();
                    }
                });
                break;
            case R.id.patient_eye_retina_rlt:
                // Stores "0" or "1" in oculoIsDrId, which is sent as oculoIsDr.
                showYesNoPicker("isDiabetes", "眼病史是否有糖尿病视网膜病变", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        eyeRetinaValue.setText(dicts.getDictValue());
                        oculoIsDrId = dicts.getDictId();
                    }
                });
                break;
            case R.id.patient_family_glaucoma_rlt:
                // Stores "0" or "1" in familyIsGlaucomaId.
                showYesNoPicker("isDiabetes", "家族史是否有青光眼", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        familyGlaucomaValue.setText(dicts.getDictValue());
                        familyIsGlaucomaId = dicts.getDictId();
                    }
                });
                break;
            case R.id.patient_family_hypertensive_rlt:
                // Stores "0" or "1" in familyIsHypertensionId.
                showYesNoPicker("isDiabetes", "家族史是否有高血压", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        familyHypertensiveValue.setText(dicts.getDictValue());
                        familyIsHypertensionId = dicts.getDictId();
                    }
                });
                break;
            case R.id.patient_living_habit_smoking_rlt: //抽烟
                // Only the displayed text is kept. checkAndSubmit later sends that visible text as
                // smoke, not a dictionary id.
                showDictPicker("FPH", "抽烟", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        smokingValue.setText(dicts.getDictValue());
                    }
                });
                break;
            case R.id.patient_living_habit_drink_rlt: //喝酒
                // Like smoking: the text in drinkValueTvw is what gets sent as drink.
                showDictPicker("FPH", "喝酒", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        drinkValueTvw.setText(dicts.getDictValue());
                    }
                });
                break;
            case R.id.patient_living_habit_exercise_rlt: //运动
                // The text shown in exerciseValue is sent as sport.
                showDictPicker("FPH", "运动", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        exerciseValue.setText(dicts.getDictValue());
                    }
                });
                break;
            case R.id.patient_living_habit_electronics_rlt: //使用电子产品
                // Uses its own dictionary key. The displayed text is sent as electrTime.
                showDictPicker("TUEP", "电子产品使用时间", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        electronicsValue.setText(dicts.getDictValue());
                    }
                });
                break;
            case R.id.patient_basic_student_rlt: //是否是学生
                // The branch below tests the displayed text, not the id, so the key is irrelevant
                // here.
                showYesNoPicker("", "是否是学生", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        String dictValue = dicts.getDictValue();
                        studentValue.setText(dictValue);

                        // The two yes/no items are the only possible values, so one of these
                        // branches always runs.
                        if (dictValue.equals("是")) {
                            studentLlt.setVisibility(View.VISIBLE);
                        } else if (dictValue.equals("否")) {
                            // Hiding the student group keeps any values typed or picked inside it,
                            // and checkAndSubmit still sends them.
                            studentLlt.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            case R.id.patient_basic_school_rlt: //学校
                // Passes the current screenJobId, which is null until a job has been picked. The
                // listener below is attached to the dialog just shown.
                showSchoolPicker(screenJobId, "学校", true);
                schoolPicker.setOnSchoolSelectListener(new SchoolSelectDialog.OnSchoolSelectListener() {
                    @Override
                    public void onSchoolSelected(School school) {
                        // A listed school gives both its id and its name.
                        schoolId = school.getId();
                        schoolName = school.getName();
                        schoolValue.setText(schoolName);
                    }

                    @Override
                    public void onKeywordConfirmed(String keyword) {
                        // A typed keyword clears the id and uses the text itself as the school
                        // name.
                        schoolId = "";
                        schoolName = keyword;
                        schoolValue.setText(schoolName);
                    }
                });
                break;
            case R.id.patient_basic_screenjob_rlt: //所属筛查计划
                // Asks for page 0 with up to 1000 jobs. The job picker opens only after this
                // request succeeds.
                loadScreenJobs(0, 1000, progressDialog, "筛查计划", false);
                break;
            default:
                break;
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // The button is disabled first, so repeated taps during validation or the request
            // cannot submit twice.
            case R.id.patient_finish_btn:
                //点击添加按钮后，禁止连续点击
                finishBtn.setEnabled(false);

                //表单校验
                checkAndSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * 入学年份
     *
     * @param enrollmentYear 默认选中的年份
     */
    private void showEnrollmentYearPicker(Date enrollmentYear) {
        // Each call creates a new picker. setupViews calls this once, so one instance serves every
        // tap of the row.
        enrollmentYearPicker = new TimePickerView(this, TimePickerView.Type.YEAR);
        // 设置年份上下限，当前年份到前200年
        Calendar c = Calendar.getInstance();
        // With current year Y, the wheel offers years Y-200 through Y.
        enrollmentYearPicker.setRange(c.get(Calendar.YEAR) - 200,
                c.get(Calendar.YEAR));
        // 设置选中的年份
        enrollmentYearPicker.setTime(enrollmentYear);
        // Cyclic wheels wrap around, so scrolling past the earliest year continues from the
        // latest.
        enrollmentYearPicker.setCyclic(true);
        enrollmentYearPicker.setCancelable(true);
        enrollmentYearPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The year text shown here is what checkAndSubmit copies into enrollmentYearValue.
                enrollmentYearTvw.setText(formatYear(date));
            }
        });
    }

    /**
     * Writes a date to one of the three date rows, chosen by pickerType as set by the last tapped
     * row. While pickerType is still 0, as before any date row has been tapped, the default branch
     * writes nothing.
     */
    private void setDateText(Date date) {
        switch (pickerType) {
            case 1: //出生日期
                birthdayValue.setText(formatDate(date));
                break;
            case 2: //糖尿病确诊时间
                diabetesTimeValue.setText(formatDate(date));
                break;
            case 3: //高血压确诊时间
                hypertensiveTimeValue.setText(formatDate(date));
                break;
            default:
                break;
        }
    }

    /**
     * Passes the new customer and the current screening job. Request code 0 makes the result come
     * back through onActivityResult's resultCode switch.
     */
    private void openVisualChartsActivity(Customer customer) {
        Intent openVisualCharts = new Intent(this, VisualChartsMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", screenJobId);
        openVisualCharts.putExtras(bundle);
        startActivityForResult(openVisualCharts, 0);
    }

    /**
     * Checks the fields in a fixed order: name, sex and birthday are required, while identity and
     * phone are only checked when filled in. The first failure shows a non-cancelable dialog whose
     * OK re-enables the submit button, and the method returns. When every check passes, it shows
     * the progress dialog, puts each value through putIfNotEmpty and posts the map.
     */
    private void checkAndSubmit() {
        //验证姓名、性别、出生日期是否为空，身份证号、手机号格式是否正确
        String name = nameEtt.getText().toString().trim();
        // The text is trimmed first, so a name made only of spaces counts as empty.
        if (TextUtils.isEmpty(name)) {
            new AlertDialogBuilder(PatientAddActivity.this)
                    .builder()
                    .setMsg("姓名不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finishBtn.setEnabled(true);
                        }
                    })
                    .show();
            return;
        }
        // sexId can only come from the gender picker, so this fails until one of its two options
        // has been chosen.
        if (TextUtils.isEmpty(sexId)) {
            new AlertDialogBuilder(PatientAddActivity.this)
                    .builder()
                    .setMsg("性别不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finishBtn.setEnabled(true);
                        }
                    })
                    .show();
            return;
        }

        //出生日期
        String birthday = birthdayValue.getText().toString().trim();
        // The birthday is read from the row's text, which only the date picker writes.
        if (TextUtils.isEmpty(birthday)) {
            new AlertDialogBuilder(PatientAddActivity.this)
                    .builder()
                    .setMsg("出生日期不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finishBtn.setEnabled(true);
                        }
                    })
                    .show();
            return;
        }

        //身份证
        String identity = identityEtt.getText().toString().trim();
        // An empty identity skips the format check and is still passed to putIfNotEmpty.
        if (!TextUtils.isEmpty(identity)) {
            // The first alternative takes 15 digits: 8 digits starting with 1-9, a month group (0x
            // or 10-12), a day group (starting 0-2, or 30-31) and 3 digits. The second takes 18
            // characters: 6 digits starting with 1-9, a 4-digit year starting with 1-9, the same
            // month and day groups, then 4 digits or 3 digits followed by X or x. A 17-character
            // value fails both.
            String regExp = "^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$";
            // Pattern.matches compiles the expression on every call and must match the whole
            // string, not just a part of it.
            boolean match = Pattern.matches(regExp, identity);
            if (!match) {
                // Like the other validation dialogs, this one is not cancellable, so only OK
                // closes it and re-enables the submit button.
                new AlertDialogBuilder(PatientAddActivity.this)
                        .builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setMsg("身份证号格式不对")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finishBtn.setEnabled(true);
                            }
                        })
                        .show();
                return;
            }
        }

        //手机号
        String phone = phoneEtt.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            // A phone number is optional, but when present it must pass RegexUtils.isPhoneNumber.
            if (!RegexUtils.isPhoneNumber(phone)) {
                new AlertDialogBuilder(PatientAddActivity.this)
                        .builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setMsg("手机号格式不对")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finishBtn.setEnabled(true);
                            }
                        })
                        .show();
                return;
            }
        }

        //现住址
        String livePlace = detailAddressEtt.getText().toString().trim();
        //职业
        String profession = professionEtt.getText().toString().trim();
        //工作情况
        String job = jobEtt.getText().toString().trim();
        //糖尿病确诊时间
        String diabetesDate = diabetesTimeValue.getText().toString().trim();
        //高血压确诊时间
        String hypertensionDate = hypertensiveTimeValue.getText().toString().trim();
        //其他疾病
        String diseasesOther = diseasesEtt.getText().toString().trim();
        //眼病史
        String oculoOther = eyeOtherEtt.getText().toString().trim();
        //家族史
        String familyOther = familyOtherEtt.getText().toString().trim();

        //生活习惯
        smokeValue = smokingValue.getText().toString().trim();
        // These copy the displayed texts into fields. A habit that was never picked sends whatever
        // text the TextView holds, possibly empty.
        drinkValue = drinkValueTvw.getText().toString().trim();
        sportValue = exerciseValue.getText().toString().trim();
        electrTimeValue = electronicsValue.getText().toString().trim();

        //学生
        String isStudent = studentValue.getText().toString().trim();
        //入学年份
        enrollmentYearValue = enrollmentYearTvw.getText().toString().trim();
        //班级
        classesValue = classEtt.getText().toString().trim();
        //学号
        studentNo = studentNumEtt.getText().toString().trim();


        //显示加载框
        showDialog(progressDialog);

        // The doctor id is read at submit time, so it belongs to whoever is stored as the current
        // doctor.
        userId = PrefsManager.getInstance(PatientAddActivity.this).getDoctor().getId();
        // Every entry goes through putIfNotEmpty, with the server-side key on the left and the
        // local value on the right.
        HashMap<String, Object> params = new HashMap<>();
        putIfNotEmpty(params, "name", name);                                      //患者名字
        putIfNotEmpty(params, "sex", sexId);                                      //患者性别
        putIfNotEmpty(params, "birthday", birthday);                              //出生日期
        putIfNotEmpty(params, "teleno", phone);                                   //手机号码
        putIfNotEmpty(params, "idCard", identity);                                //身份证
        putIfNotEmpty(params, "lpProvId", liveProvinceId);                               //现住址-省
        putIfNotEmpty(params, "lpCityId", liveCityId);                               //现住址-市
        putIfNotEmpty(params, "lpAreaId", liveAreaId);                            //现住址-区
        putIfNotEmpty(params, "livePlace", livePlace);                            //具体地址
        putIfNotEmpty(params, "hrProvId", censusProvinceId);                               //户籍-省
        putIfNotEmpty(params, "hrCityId", censusCityId);                               //户籍-市
        putIfNotEmpty(params, "hrAreaId", censusAreaId);                            //户籍-区
        putIfNotEmpty(params, "medicalCardType", medicalCardTypeId);                      //就医卡类型
        // The card number is read straight from its EditText, even while its row is hidden.
        putIfNotEmpty(params, "medicalCardId", medicalCardNumEtt.getText().toString().trim());                          //就医卡号
        putIfNotEmpty(params, "nationId", nationId);                              //民族id
        putIfNotEmpty(params, "maritalStatus", maritalStatusId);                        //婚姻状况
        putIfNotEmpty(params, "occupation", profession);                          //职业
        putIfNotEmpty(params, "employmentSituation", job);                     //工作情况
        putIfNotEmpty(params, "educationLevels", educationLevelId);                      //文化程度
        putIfNotEmpty(params, "userId", userId);                                  //用户id
        putIfNotEmpty(params, "isDiabetes", isDiabetesId);                            //是否糖尿病（数字）1是0否
        putIfNotEmpty(params, "diabetesDiagnosisDate", diabetesDate);             //糖尿病确诊日期
        putIfNotEmpty(params, "diabetesStatus", diabetesStatusId);                        //糖尿病控制状况（血糖）
        putIfNotEmpty(params, "isHypertension", isHypertensionId);                          //是否高血压（数字）1是0否
        putIfNotEmpty(params, "hypertensionDiagnosisDate", hypertensionDate);      //高血压确诊日期
        putIfNotEmpty(params, "hypertensionStatus", hypertensionStatusId);                    //高血压控制状况（血压）
        putIfNotEmpty(params, "diseasesOther", diseasesOther);                        //其他疾病
        putIfNotEmpty(params, "oculoIsGlaucoma", oculoIsGlaucomaId);                     //眼病史（青光眼）
        putIfNotEmpty(params, "oculoIsDr", oculoIsDrId);                               //眼病史（糖尿病视网膜病变）
        putIfNotEmpty(params, "oculoOther", oculoOther);                          //眼病史其他
        putIfNotEmpty(params, "familyIsGlaucoma", familyIsGlaucomaId);              //家族史（青光眼）
        putIfNotEmpty(params, "familyIsHypertension", familyIsHypertensionId);          //家族史（高血压）
        putIfNotEmpty(params, "familyOther", familyOther);                        //家族史其他
        // "是" maps to "1" and anything else maps to "0", including an unanswered question. So this
        // key always receives a non-empty value.
        putIfNotEmpty(params, "isStudent", isStudent.equals("是") ? "1" : "0");         //是否是学生，1是，0否
        // After a typed school name this is "", and the name alone travels as schoolName.
        putIfNotEmpty(params, "schoolId", schoolId);                                     //学校id

        putIfNotEmpty(params, "schoolName", schoolName);                                 //学校名称
        putIfNotEmpty(params, "classes", classesValue);                              //班级
        putIfNotEmpty(params, "grade", gradeId);                             //年级枚举值
        putIfNotEmpty(params, "studentNo", studentNo);                               //学号

        putIfNotEmpty(params, "enrollmentYear", enrollmentYearValue);                           //入学年份

        putIfNotEmpty(params, "screenJobId", screenJobId);                                        //所属筛查计划
        putIfNotEmpty(params, "smoke", smokeValue);                               //抽烟
        putIfNotEmpty(params, "drink", drinkValue);                               //喝酒
        putIfNotEmpty(params, "sport", sportValue);                               //锻炼
        putIfNotEmpty(params, "electrTime", electrTimeValue);                        //使用电子产品时间

        // The endpoint comes from app configuration, and the request uses the post method.
        String url = AppConfig.getConfigItem("addCustomers");
        Logger.getInstance().debug(PatientAddActivity.class, "addCustomers data:" + params);
        NovateHelper novateHelper = new NovateHelper(this);
        // The progress dialog shown above is handed to the helper along with the callback.
        novateHelper.request("post", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> resultMap) {
                // chooseFlag picks between continuing to an examination screen and simply
                // finishing.
                if (chooseFlag) {
                    //根据returnObject生成一个Customer
                    String returnObject = resultMap.get("returnObject");
                    ResponseParser responseParser = new ResponseParser();
                    // returnObject is parsed into a Customer. When parsing yields null, nothing
                    // else happens in this callback.
                    Customer customer = responseParser.parseCustomer(returnObject);
                    if (customer != null) {
                        //跳转到对应的检查项
                        openByExamineType(customer, examineType);
                    }
                } else {
                    // Without chooseFlag, the screen reports 10002 through finishWithResultCode.
                    finishWithResultCode(10002);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // A failed request lets the user press submit again.
                finishBtn.setEnabled(true);
            }

            @Override
            public void onMessage(String message) {
                // A server message also re-enables the button so the form can be resubmitted.
                finishBtn.setEnabled(true);
            }

            @Override
            public void onEmpty() {
                // An empty response reruns the whole validation and post with the form's current
                // contents, with no limit on repeats.
                checkAndSubmit();
            }
        });
    }

    /**
     * 根据是否需要刷新返回对应的结果码
     */
    private void handleRefreshResult() {
        // Called when a child screen returns 10009. With isReFresh set, this screen reports 10002
        // instead of passing 10009 on.
        if (isReFresh) {
            finishWithStatus(10002);
        } else {
            finishWithStatus(10009);
        }
    }

    /**
     * 省市区三级联动
     */
    private void initCityPicker() {
        // A fresh picker is created on each call, while the region lists below are kept across
        // calls.
        cityPicker = new OptionsPickerView<>(this);
        // The lists are built only on the first call. If the database returns no provinces, they
        // stay empty and the query runs again on the next call.
        if (provinceNames.isEmpty()) {
            // Provinces are the entries stored under key "0". Each lower level is looked up with
            // its parent's cityCode as the key.
            List<Citys> provinces = EyeApplication.dbAdapter.getCitysByDictKey("0");
            for (Citys province : provinces) {
                provinceNames.add(province.getCityName());
                provinceCities.add(province);
                // The province's cityCode gives its cities. For each city, its own cityCode then
                // gives its districts.
                ArrayList<Citys> citys = EyeApplication.dbAdapter.getCitysByDictKey(province.getCityCode());

                ArrayList<String> cityNameList = new ArrayList<>();
                ArrayList<ArrayList<String>> districtNameList = new ArrayList<>();
                ArrayList<ArrayList<Citys>> districtCityList = new ArrayList<>();
                //该省包含的市
                for (Citys city : citys) {
                    cityNameList.add(city.getCityName());
                    //获取当前市包含的全部区
                    ArrayList<Citys> districts = EyeApplication.dbAdapter.getCitysByDictKey(city.getCityCode());
                    ArrayList<String> currentDistrictNameList = new ArrayList<>();
                    for (Citys district : districts) {
                        currentDistrictNameList.add(district.getCityName());
                    }
                    // Names and Citys entries are appended in the same loop, so cityNameList[j]
                    // and districtCityList[j] belong to the same city.
                    districtNameList.add(currentDistrictNameList);
                    districtCityList.add(districts);
                }
                // All four lists grow by one entry per province in the same pass, which keeps
                // index1 valid across them.
                cityNames.add(cityNameList);
                districtNames.add(districtNameList);
                cityCities.add(citys);
                districtCities.add(districtCityList);
            }
        }
        // 设置三级联动数据
        cityPicker.setPicker(provinceNames, cityNames, districtNames, true);
        cityPicker.setCancelable(true);
        //设置标题
        cityPicker.setTitle("选择城市");
        // None of the three wheels wraps around.
        cityPicker.setCyclic(false, false, false);
        // Every opening starts on the first province, city and district, not on the last
        // selection.
        cityPicker.setSelectOptions(0, 0, 0);
        cityPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int index1, int index2, int index3) {
                // addressLevel, set by the row that was tapped, decides which set of address
                // fields this selection fills.
                switch (addressLevel) {
                    case 1:
                        // Trace for indexes (2, 0, 3): the province is provinceCities[2], the city
                        // is cityCities[2][0] and the district is districtCities[2][0][3]. Each
                        // supplies its cityCode as an id.
                        censusProvinceId = provinceCities.get(index1).getCityCode();
                        censusCityId = cityCities.get(index1).get(index2).getCityCode();
                        // A city with an empty district list leaves the area id and the district
                        // name empty.
                        List<Citys> districts1 = districtCities.get(index1).get(index2);
                        censusAreaId = districts1.isEmpty() ? "" : districts1.get(index3).getCityCode();
                        String el1 = provinceCities.get(index1).getCityName();
                        String el2 = cityCities.get(index1).get(index2).getCityName();
                        String el3 = districts1.isEmpty() ? "" : districts1.get(index3).getCityName();
                        // The names are joined without separators. Province "A", city "B" and
                        // district "C" give "ABC", and a city without districts gives "AB".
                        String s = el1 + el2 + el3;
                        censusRegisterName = s;
                        censusRegisterValue.setText(censusRegisterName);
                        break;
                    case 2:
                        // Same lookups as case 1, but written to the current-address fields and
                        // row.
                        liveProvinceId = provinceCities.get(index1).getCityCode();
                        liveCityId = cityCities.get(index1).get(index2).getCityCode();
                        List<Citys> districts2 = districtCities.get(index1).get(index2);
                        liveAreaId = districts2.isEmpty() ? "" : districts2.get(index3).getCityCode();
                        String e21 = provinceCities.get(index1).getCityName();
                        String e22 = cityCities.get(index1).get(index2).getCityName();
                        String e23 = districts2.isEmpty() ? "" : districts2.get(index3).getCityName();
                        String s2 = e21 + e22 + e23;
                        currentAddressName = s2;
                        currentAddressValue.setText(currentAddressName);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void setupViews() {
        // Both pickers start at today. At this point pickerType is still 0, so
        // initBirthdayPicker's call to setDateText writes nothing.
        initBirthdayPicker(new Date()); //出生日期
        showEnrollmentYearPicker(new Date()); //入学年份
    }

    @Override
    protected void initViews() {
        // Every row routes to onClick, which tells them apart by view id.
        headerLeftLlt.setOnClickListener(this);
        sexRlt.setOnClickListener(this);
        // The submit button also uses this listener. Its id is not in onClick's switch; the submit
        // is handled in widgetClick.
        finishBtn.setOnClickListener(this);
        birthdayRlt.setOnClickListener(this);//出生日期
        censusRegisterRlt.setOnClickListener(this);//户籍
        currentAddressRlt.setOnClickListener(this);//现住址
        medicalCardTypeRlt.setOnClickListener(this);//就医卡类型
        nationRlt.setOnClickListener(this);//民族
        marriageRlt.setOnClickListener(this);//婚姻
        cultureRlt.setOnClickListener(this);//文化程度
        diabetesRlt.setOnClickListener(this);//是否糖尿病
        diabetesTimeRlt.setOnClickListener(this);//糖尿病确诊时间
        hypertensionStatusRlt.setOnClickListener(this);//高血压控制情况
        hypertensiveRlt.setOnClickListener(this);//是否高血压
        hypertensiveTimeRlt.setOnClickListener(this);//高血压确诊时间
        bloodGlucoseRlt.setOnClickListener(this);// 血糖控制情况
        eyeGlaucomaRlt.setOnClickListener(this);
        eyeRetinaRlt.setOnClickListener(this);
        familyGlaucomaRlt.setOnClickListener(this);
        familyHypertensiveRlt.setOnClickListener(this);
        smokingRlt.setOnClickListener(this);// 抽烟
        drinkRlt.setOnClickListener(this);//喝酒
        exerciseRlt.setOnClickListener(this);//锻炼
        electronicsRlt.setOnClickListener(this);//使用电子产品
        gradeRlt.setOnClickListener(this);//年级
        enrollmentYearRlt.setOnClickListener(this);//入学年份
        studentRlt.setOnClickListener(this);//是否是学生
        schoolRlt.setOnClickListener(this);//学校
        screenJobRlt.setOnClickListener(this);//筛查计划

        //获取身份证焦点，失去焦点检查是否重复
        identityEtt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The trimmed text is read on both focus gain and focus loss. Empty text skips the
                // check entirely.
                String identity = identityEtt.getText().toString().trim();
                if (TextUtils.isEmpty(identity)) {
                    return;
                }
                // Only losing focus triggers the server lookup, so the check runs once the user
                // leaves the field. Type 2 means identity.
                if (!hasFocus) {
                    checkDuplicate(2, identity);
                }
            }
        });

        phoneEtt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rule as the identity field. Type 1 means phone.
                String phone = phoneEtt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    return;
                }
                if (!hasFocus) {
                    checkDuplicate(1, phone);
                }
            }
        });

        medicalCardNumEtt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rule again. Type 3 means medical card number.
                String cardNum = medicalCardNumEtt.getText().toString().trim();
                if (TextUtils.isEmpty(cardNum)) {
                    return;
                }
                if (!hasFocus) {
                    checkDuplicate(3, cardNum);
                }
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Applies the immersion bar to the header, after the base class has set it up.
        immersionBar.titleBar(R.id.include_header_bar)
                .init();
    }

    @Override
    protected void initListeners() {
        // Binds every view field to the layout. initData, initViews and onClick dereference these
        // fields, so this binding has to happen before them.
        nameLabelTvw = (TextView) findViewById(R.id.patient_basic_name_tvw);
        sexLabelTvw = (TextView) findViewById(R.id.patient_basic_sex_tvw);
        birthdayLabelTvw = (TextView) findViewById(R.id.patient_basic_birthday_tvw);

        headerLeftLlt = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLlt = (LinearLayout) findViewById(R.id.include_header_right_llt);
        headerTitleTvw = (TextView) findViewById(R.id.header_middle_tvw);


        finishBtn = (Button) findViewById(R.id.patient_finish_btn);
        nameEtt = (EditText) findViewById(R.id.patient_basic_name_value_ett);
        sexRlt = (RelativeLayout) findViewById(R.id.patient_basic_sex_rlt);
        sexValue = (TextView) findViewById(R.id.patient_basic_sex_value_ett);
        birthdayRlt = (RelativeLayout) findViewById(R.id.patient_basic_birthday_rlt);
        birthdayValue = (TextView) findViewById(R.id.patient_basic_birthday_value_ett);
        // Both fields are bound as TextView, which is enough for getText, setText and focus
        // listeners.
        identityEtt = (TextView) findViewById(R.id.patient_basic_identity_value_ett);
        phoneEtt = (TextView) findViewById(R.id.patient_basic_phone_value_ett);
        censusRegisterRlt = (RelativeLayout) findViewById(R.id.patient_basic_census_register_rlt);
        currentAddressRlt = (RelativeLayout) findViewById(R.id.patient_basic_current_address_rlt);
        censusRegisterValue = (TextView) findViewById(R.id.patient_basic_census_register_value_ett);
        currentAddressValue = (TextView) findViewById(R.id.patient_basic_current_address_value_ett);
        detailAddressEtt = (EditText) findViewById(R.id.patient_basic_detail_address_value_ett);
        medicalCardTypeRlt = (RelativeLayout) findViewById(R.id.patient_basic_medical_card_type_rlt);
        medicalCardTypeValue = (TextView) findViewById(R.id.patient_basic_medical_card_type_value_ett);
        medicalCardNumEtt = (EditText) findViewById(R.id.patient_basic_medical_card_num_value_ett);
        nationRlt = (RelativeLayout) findViewById(R.id.patient_basic_nation_rlt);
        nationValue = (TextView) findViewById(R.id.patient_basic_nation_value_ett);
        marriageRlt = (RelativeLayout) findViewById(R.id.patient_basic_marriage_rlt);
        marriageValue = (TextView) findViewById(R.id.patient_basic_marriage_value_ett);
        professionEtt = (EditText) findViewById(R.id.patient_basic_profession_value_ett);
        jobEtt = (EditText) findViewById(R.id.patient_basic_job_value_ett);
        cultureRlt = (RelativeLayout) findViewById(R.id.patient_basic_culture_rlt);
        cultureValue = (TextView) findViewById(R.id.patient_basic_culture_value_ett);
        diabetesRlt = (RelativeLayout) findViewById(R.id.patient_diseases_diabetes_rlt);
        diabetesValue = (TextView) findViewById(R.id.patient_diseases_diabetes_value_ett);
        diabetesTimeRlt = (RelativeLayout) findViewById(R.id.patient_diseases_diabetes_time_rlt);
        diabetesTimeValue = (TextView) findViewById(R.id.patient_diseases_diabetes_time_value_ett);
        bloodGlucoseRlt = (RelativeLayout) findViewById(R.id.patient_diseases_blood_glucose_rlt);
        bloodGlucoseValue = (TextView) findViewById(R.id.patient_diseases_blood_glucose_value_ett);
        hypertensiveRlt = (RelativeLayout) findViewById(R.id.patient_diseases_hypertensive_rlt);
        hypertensiveValue = (TextView) findViewById(R.id.patient_diseases_hypertensive_value_ett);
        hypertensiveTimeRlt = (RelativeLayout) findViewById(R.id.patient_diseases_hypertensive_time_rlt);
        hypertensiveTimeValue = (TextView) findViewById(R.id.patient_diseases_hypertensive_time_value_ett);
        hypertensionStatusRlt = (RelativeLayout) findViewById(R.id.patient_diseases_hypertensionStatus_rlt);
        hypertensionStatusValue = (TextView) findViewById(R.id.patient_diseases_hypertensionStatus_value_ett);
        diseasesEtt = (EditText) findViewById(R.id.patient_diseases_value_ett);
        eyeGlaucomaRlt = (RelativeLayout) findViewById(R.id.patient_eye_glaucoma_rlt);
        eyeGlaucomaValue = (TextView) findViewById(R.id.patient_eye_glaucoma_value_ett);
        eyeRetinaRlt = (RelativeLayout) findViewById(R.id.patient_eye_retina_rlt);
        eyeRetinaValue = (TextView) findViewById(R.id.patient_eye_retina_value_ett);
        eyeOtherEtt = (EditText) findViewById(R.id.patient_eye_other_value_ett);
        familyGlaucomaRlt = (RelativeLayout) findViewById(R.id.patient_family_glaucoma_rlt);
        familyGlaucomaValue = (TextView) findViewById(R.id.patient_family_glaucoma_value_ett);
        familyHypertensiveRlt = (RelativeLayout) findViewById(R.id.patient_family_hypertensive_rlt);
        familyHypertensiveValue = (TextView) findViewById(R.id.patient_family_hypertensive_value_ett);
        familyOtherEtt = (EditText) findViewById(R.id.patient_family_other_value_ett);
        smokingRlt = (RelativeLayout) findViewById(R.id.patient_living_habit_smoking_rlt);
        smokingValue = (TextView) findViewById(R.id.patient_living_habit_smoking_value_ett);
        drinkRlt = (RelativeLayout) findViewById(R.id.patient_living_habit_drink_rlt);
        drinkValueTvw = (TextView) findViewById(R.id.patient_living_habit_drink_value_ett);
        exerciseRlt = (RelativeLayout) findViewById(R.id.patient_living_habit_exercise_rlt);
        exerciseValue = (TextView) findViewById(R.id.patient_living_habit_exercise_value_ett);
        electronicsRlt = (RelativeLayout) findViewById(R.id.patient_living_habit_electronics_rlt);
        electronicsValue = (TextView) findViewById(R.id.patient_living_habit_electronics_value_ett);
        medicalCardNumRlt = (RelativeLayout) findViewById(R.id.patient_basic_medical_card_num_rlt);
        studentLlt = (LinearLayout) findViewById(R.id.patient_basic_student_llt);
        studentRlt = (RelativeLayout) findViewById(R.id.patient_basic_student_rlt);
        studentValue = (TextView) findViewById(R.id.patient_basic_student_value_ett);
        enrollmentYearRlt = (RelativeLayout) findViewById(R.id.patient_basic_enrollmentYear_rlt);
        enrollmentYearTvw = (TextView) findViewById(R.id.patient_basic_enrollmentYear_value_ett);
        classEtt = (EditText) findViewById(R.id.patient_basic_class_value_ett);
        gradeRlt = (RelativeLayout) findViewById(R.id.patient_basic_grade_rlt);
        gradeValue = (TextView) findViewById(R.id.patient_basic_grade_value_ett);
        studentNumEtt = (EditText) findViewById(R.id.patient_basic_studentNum_value_ett);
        schoolRlt = (RelativeLayout) findViewById(R.id.patient_basic_school_rlt);
        schoolValue = (TextView) findViewById(R.id.patient_basic_school_value_ett);
        screenJobRlt = (RelativeLayout) findViewById(R.id.patient_basic_screenjob_rlt);
        screenJobValue = (TextView) findViewById(R.id.patient_basic_screenjob_value_ett);

        // One shared dialog that neither a tap outside nor the back key can dismiss. Only code
        // closes it.
        progressDialog = new AnimatedProgressDialog(PatientAddActivity.this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * 初始化日期选择器
     */
    private void initBirthdayPicker(Date selectedDate) {
        // Year, month and day wheels are used because the same picker serves birthdays and
        // diagnosis dates.
        birthdayPicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar c = Calendar.getInstance();
        // 设置年份上下限，当前年份到前200年
        birthdayPicker.setRange(c.get(Calendar.YEAR) - 200,
                c.get(Calendar.YEAR));
        // 设置选中的日期
        birthdayPicker.setTime(selectedDate);
        birthdayPicker.setCyclic(true);
        birthdayPicker.setCancelable(true);
        // Writes the initial date to the row chosen by pickerType. That means no row when called
        // from setupViews, since pickerType is still 0 then.
        setDateText(selectedDate);
        birthdayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // 不允许选择今天之后的日期
                Date today = new Date();
                // A date later than now is clamped. Picking the day after today writes today's
                // date, so no future date reaches the rows.
                if (date.after(today)) {
                    setDateText(today);
                } else {
                    setDateText(date);
                }
            }
        });
    }

    /**
     * Used by the enrollment-year listener. The result is four digits.
     */
    public String formatYear(Date date) {
        return yearFormat.format(date);
    }

    /**
     * Builds the two gender items in code rather than from the dictionary: id "0" is 男 and id "1"
     * is 女. The key is only stored on the items.
     */
    private void showGenderPicker(String key, String title, boolean isInputVisible) {
        ArrayList<Dicts> items = new ArrayList<>();
        Dicts male = new Dicts();
        male.setDictId("0");
        male.setDictKey(key);
        male.setDictValue("男");
        items.add(male);
        Dicts female = new Dicts();
        female.setDictId("1");
        female.setDictKey(key);
        female.setDictValue("女");
        items.add(female);
        // A new dialog is built on each call. The caller's listener, set after this method
        // returns, attaches to this instance.
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(isInputVisible);
        dictPicker.setItems(items);
        dictPicker.show();
    }

    /**
     * Passes the customer and the screening job. The result comes back through onActivityResult.
     */
    private void openStrabismus(Customer customer) {
        Intent strabismus = new Intent(this, StrabismusActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", screenJobId);
        strabismus.putExtras(bundle);
        startActivityForResult(strabismus, 0);
    }

    private void showSchoolPicker(String screenJobId, String title, boolean isSearchVisible) {
        // The list handed over is empty. Only the title, job id and search flag carry information
        // into the dialog.
        ArrayList<School> schools = new ArrayList<>();

        schoolPicker = new SchoolSelectDialog(this).build();
        schoolPicker.setTitle(title); //标题
        schoolPicker.setJobId(screenJobId); //所属筛查计划
        schoolPicker.setSearchVisible(isSearchVisible);
        schoolPicker.setSchools(schools);
        schoolPicker.show();
    }

    /**
     * 重复性检查
     *
     * @param checkType 1检查手机,2检查身份证，3检查就医卡号
     */
    private void checkDuplicate(final int checkType, String keyWord) {
        // The progress dialog is shown before the request starts and is handed to the helper with
        // it.
        showDialog(progressDialog);
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyWord);
        // The check type is appended to the configured base. For example, type 2 turns the "check"
        // URL into that URL followed by "2".
        String url = AppConfig.getConfigItem("check") + checkType;
        Logger.getInstance().error(PatientAddActivity.class, "check data:" + params);
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("get", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> resultMap) {
                String returnObject = resultMap.get("returnObject");
                ResponseParser responseParser = new ResponseParser();
                // Only the first matching customer is used. Its name goes into the warning
                // message.
                CustomerDetail customerDetail = responseParser.parseFirstCustomerDetail(returnObject);
                if (customerDetail != null) {
                    switch (checkType) {
                        case 1: //手机号
                            // The flag is set as soon as a match is found, before the user answers
                            // the dialog.
                            phoneExists = true;
                            String message1 = "此手机号码（" + customerDetail.getName() + "）已存在，是否继续创建？";
                            new AlertDialogBuilder(PatientAddActivity.this)
                                    .builder()
                                    .setMsg(message1)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        // Confirming keeps the entered value and does nothing
                                        // more.
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        // Cancel clears the field, but phoneExists stays true.
                                        @Override
                                        public void onClick(View view) {
                                            phoneEtt.setText("");
                                        }
                                    })
                                    .show();
                            break;
                        case 2: //身份证
                            identityExists = true;
                            String message2 = "此身份证号（" + customerDetail.getName() + "）已存在，是否继续创建？";
                            new AlertDialogBuilder(PatientAddActivity.this)
                                    .builder()
                                    .setMsg(message2)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            identityEtt.setText("");
                                        }
                                    })
                                    .show();
                            break;
                        case 3: //就医卡号
                            cardExists = true;
                            String message3 = "此就医卡号（" + customerDetail.getName() + "）已存在，是否继续创建？";
                            new AlertDialogBuilder(PatientAddActivity.this)
                                    .builder()
                                    .setMsg(message3)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            medicalCardNumEtt.setText("");
                                        }
                                    })
                                    .show();
                            break;
                        default:
                            break;
                    }
                }
            }

            // Errors and server messages are ignored here, so a failed check shows no warning.
            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onEmpty() {
                // An empty response repeats the same check, with no limit on repeats.
                checkDuplicate(checkType, keyWord);
            }
        });
    }

    /**
     * The yes/no items are built in code: id "0" is 否 and id "1" is 是. The onClick visibility
     * switches and the 是/否 text test rely on these values.
     */
    private void showYesNoPicker(String key, String title, boolean isInputVisible) {
        ArrayList<Dicts> items = new ArrayList<>();
        Dicts no = new Dicts();
        no.setDictId("0");
        no.setDictKey(key);
        no.setDictValue("否");
        items.add(no);
        Dicts yes = new Dicts();
        yes.setDictId("1");
        yes.setDictKey(key);
        yes.setDictValue("是");
        items.add(yes);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(isInputVisible);
        dictPicker.setItems(items);
        dictPicker.show();
    }

    /**
     * Unlike the other child screens, only the customer is passed here, without screenJobId.
     */
    private void openMwValidation(Customer customer) {
        Intent openMwValidation = new Intent(this, MwValidationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        openMwValidation.putExtras(bundle);
        startActivityForResult(openMwValidation, 0);
    }

    /**
     * Used for every value written by the shared date picker.
     */
    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * 获取未完成的筛查计划
     *
     * @param pageNum  本次加载的页码
     * @param pageSize 每页加载条数
     */
    private void loadScreenJobs(final int pageNum, final int pageSize, final AnimatedProgressDialog progress, final String title, final boolean isInputVisible) {
        // Paging values are sent as strings under pgIndex and pgCnt.
        Map<String, Object> params = new HashMap<>();
        params.put("pgIndex", String.valueOf(pageNum));
        params.put("pgCnt", String.valueOf(pageSize));
        String url = AppConfig.getConfigItem("getScreenJobsNoFinished");
        Logger.getInstance().error(PatientAddActivity.class, "getScreenJobsNoFinished data:" + params);
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("get", url, params, progress, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> resultMap) {
                // The list is cleared and the placeholder is added first. So "无" is always the
                // first option, even when the server returns no jobs.
                screenJobs.clear();

                ScreenJobBase screenJobBase = new ScreenJobBase();
                // An empty id marks "no job". Picking it stores "" in screenJobId and skips the
                // school dialog.
                screenJobBase.setId("");
                screenJobBase.setName("无");
                screenJobBase.setCheck(true);
                screenJobs.add(screenJobBase);

                String returnObject = resultMap.get("returnObject");
                ResponseParser responseParser = new ResponseParser();
                ArrayList<ScreenJobBase> resultList = responseParser.parseScreenJobBases(returnObject);
                // Assumes parseScreenJobBases returns a list and never null.
                screenJobs.addAll(resultList);
                // The picker opens only from here, after the list has been rebuilt.
                showScreenJobPicker(screenJobs, title, isInputVisible);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onEmpty() {
                // An empty response repeats the load with the same arguments, with no limit on
                // repeats.
                loadScreenJobs(pageNum, pageSize, progress, title, isInputVisible);
            }
        });
    }

    /**
     * Passes only the customer. The result comes back through onActivityResult.
     */
    private void openEncounters(Customer customer) {
        Intent openEncounters = new Intent(this, EncountersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        openEncounters.putExtras(bundle);
        startActivityForResult(openEncounters, 0);
    }

    private void showScreenJobPicker(List<ScreenJobBase> screenJobs, String title, boolean isInputVisible) {
        ArrayList<Dicts> items = new ArrayList<>();
        // Each job becomes a Dicts entry: the job id becomes dictId and the job name becomes
        // dictValue. No dictKey is set.
        for (ScreenJobBase screenJobBase : screenJobs) {
            Dicts dict = new Dicts();
            dict.setDictId(screenJobBase.getId());
            dict.setDictValue(screenJobBase.getName());
            items.add(dict);
        }
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(isInputVisible);
        dictPicker.setItems(items);
        dictPicker.show();
        dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
            @Override
            public void onSelect(Dicts dicts) {
                screenJobValue.setText(dicts.getDictValue());
                // The picked job replaces screenJobId. The school chosen before stays as it is
                // unless a new school is picked.
                screenJobId = dicts.getDictId();

                //每次改变筛查计划时都选取该计划下的学校
                if (!TextUtils.isEmpty(screenJobId)) {
                    showSchoolPicker(screenJobId, "学校", true);
                    schoolPicker.setOnSchoolSelectListener(new SchoolSelectDialog.OnSchoolSelectListener() {
                        @Override
                        public void onSchoolSelected(School school) {
                            schoolId = school.getId();
                            schoolName = school.getName();
                            schoolValue.setText(schoolName);
                        }

                        @Override
                        public void onKeywordConfirmed(String keyword) {
                            schoolId = "";
                            schoolName = keyword;
                            schoolValue.setText(schoolName);
                        }
                    });
                }
            }
        });
    }

    /**
     * Passes the customer, the camera type (1 or 2 from openByExamineType), deleteFile set to true
     * and the screening job.
     */
    private void openCamera(Customer customer, int type) {
        Intent openCamera = new Intent(this, CameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putInt("eyeScopeType", type);
        bundle.putBoolean("deleteFile", true);
        bundle.putString("screenJobId", screenJobId);
        openCamera.putExtras(bundle);
        startActivityForResult(openCamera, 0);
    }

    private void openGeneralInspection(Customer customer) {
        Intent openGeneralInspection = new Intent(this, GeneralInspectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", screenJobId);
        openGeneralInspection.putExtras(bundle);
        startActivityForResult(openGeneralInspection, 0);
    }

    /**
     * Variant of checkDuplicate that chains the three duplicate checks. Confirming a duplicate
     * moves on to the next check whose flag is still false and whose field is not empty. If no
     * check is left, it calls checkAndSubmit, which submits the form. The flags are only ever
     * set to true here and in checkDuplicate, so a number the user already accepted is not checked
     * again in later chains.
     */
    private void checkDuplicateAndProceed(final int checkType, String keyWord) {
        // Like checkDuplicate, this shows the shared progress dialog before the request and
        // appends checkType to the configured check URL.
        showDialog(progressDialog);
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyWord);
        String url = AppConfig.getConfigItem("check") + checkType;
        Logger.getInstance().error(PatientAddActivity.class, "check data:" + params);

        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("get", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> resultMap) {
                String returnObject = resultMap.get("returnObject");
                ResponseParser responseParser = new ResponseParser();
                CustomerDetail customerDetail = responseParser.parseFirstCustomerDetail(returnObject);
                if (customerDetail != null) {
                    switch (checkType) {
                        case 1: //手机号
                            phoneExists = true;
                            String message1 = "此手机号码（" + customerDetail.getName() + "）已存在，是否继续创建？";
                            new AlertDialogBuilder(PatientAddActivity.this)
                                    .builder()
                                    .setMsg(message1)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            //重复性检查
                                            String identity = identityEtt.getText().toString().trim();
                                            String cardNum = medicalCardNumEtt.getText().toString().trim();
                                            // After a confirmed phone match, identity comes next
                                            // if it is not yet flagged. A non-empty identity
                                            // chains to check 2, and an empty identity submits
                                            // right away.
                                            if (!identityExists) {
                                                if (!TextUtils.isEmpty(identity)) {
                                                    checkDuplicateAndProceed(2, identity);
                                                } else {
                                                    checkAndSubmit();
                                                }
                                            } else {
                                                // With identity already flagged, the card number
                                                // decides: a non-empty, unflagged card chains to
                                                // check 3, and otherwise the form is submitted.
                                                if (!cardExists) {
                                                    if (!TextUtils.isEmpty(cardNum)) {
                                                        checkDuplicateAndProceed(3, cardNum);
                                                    } else {
                                                        //发送请求
                                                        checkAndSubmit();
                                                    }
                                                } else {
                                                    checkAndSubmit();
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            phoneEtt.setText("");
                                        }
                                    })
                                    .show();
                            break;
                        case 2: //身份证
                            identityExists = true;
                            String message2 = "此身份证号（" + customerDetail.getName() + "）已存在，是否继续创建？";
                            new AlertDialogBuilder(PatientAddActivity.this)
                                    .builder()
                                    .setMsg(message2)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            //重复性检查
                                            String phone = phoneEtt.getText().toString().trim();
                                            String cardNum = medicalCardNumEtt.getText().toString().trim();
                                            // After a confirmed identity match, the phone comes
                                            // next if it is not yet flagged. A non-empty phone
                                            // chains to check 1, and an empty phone submits.
                                            if (!phoneExists) {
                                                if (!TextUtils.isEmpty(phone)) {
                                                    checkDuplicateAndProceed(1, phone);
                                                } else {
                                                    checkAndSubmit();
                                                }
                                            } else {
                                                if (!cardExists) {
                                                    if (!TextUtils.isEmpty(cardNum)) {
                                                        checkDuplicateAndProceed(3, cardNum);
                                                    } else {
                                                        //发送请求
                                                        checkAndSubmit();
                                                    }
                                                } else {
                                                    checkAndSubmit();
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            identityEtt.setText("");
                                        }
                                    })
                                    .show();
                            break;
                        case 3: //就医卡号
                            cardExists = true;
                            String message3 = "此就医卡号（" + customerDetail.getName() + "）已存在，是否继续创建？";
                            new AlertDialogBuilder(PatientAddActivity.this)
                                    .builder()
                                    .setMsg(message3)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            //重复性检查
                                            String phone = phoneEtt.getText().toString().trim();
                                            String identity = identityEtt.getText().toString().trim();
                                            // After a confirmed card match, the phone is tried
                                            // first and then identity, using the same flag and
                                            // empty-field tests.
                                            if (!phoneExists) {
                                                if (!TextUtils.isEmpty(phone)) {
                                                    checkDuplicateAndProceed(1, phone);
                                                } else {
                                                    checkAndSubmit();
                                                }
                                            } else {
                                                if (!identityExists) {
                                                    if (!TextUtils.isEmpty(identity)) {
                                                        checkDuplicateAndProceed(2, identity);
                                                    } else {
                                                        //发送请求
                                                        checkAndSubmit();
                                                    }
                                                } else {
                                                    checkAndSubmit();
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            medicalCardNumEtt.setText("");
                                        }
                                    })
                                    .show();
                            break;
                        default:
                            break;
                    }
                }
            }

            // As in checkDuplicate, errors and server messages end the chain without a dialog.
            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onEmpty() {
                checkDuplicate(checkType, keyWord);
            }
        });
    }

    /**
     * 显示数据字典中内容
     */
    private void showDictPicker(String key, String title, boolean isInputVisible) {
        // Reads the options for this key from the local database, so the list does not depend on a
        // network call.
        ArrayList<Dicts> items = EyeApplication.dbAdapter.getDictsByDictKey(key);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(isInputVisible);
        dictPicker.setItems(items);
        dictPicker.show();
    }

    /**
     * Does nothing for a null dialog and never shows a dialog that is already showing, so nested
     * requests share one visible dialog.
     */
    private void showDialog(AnimatedProgressDialog progressDialog) {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * 跳转到对应的检查项
     *
     * @param customer     对应某位患者
     * @param examineType  转向检查项类型
     */
    private void openByExamineType(Customer customer, int examineType) {
        // Maps examineType from the launching intent to the next screen. 4 and 5 both open the
        // camera, with eyeScopeType 1 and 2. Any value other than 1–6 opens a new encounter
        // (visit) for the patient, which reports 10000 back through onActivityResult.
        switch (examineType) {
            case 1:
                openVisualChartsActivity(customer);
                break;
            case 2:
                openGeneralInspection(customer);
                break;
            case 3:
                openComputerOptometry(customer);
                break;
            case 4:
                openCamera(customer, 1);
                break;
            case 5:
                openCamera(customer, 2);
                break;
            case 6: //斜视
                openStrabismus(customer);
                break;
            default:
                openEncounters(customer);
                break;
        }
    }

    /**
     * Passes the customer and the screening job. The result comes back through onActivityResult
     * with request code 0.
     */
    private void openComputerOptometry(Customer customer) {
        Intent computerOptOmetry = new Intent(this, ComputerOptometryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", screenJobId);
        computerOptOmetry.putExtras(bundle);
        startActivityForResult(computerOptOmetry, 0);
    }
}
