/*
 * Shows one patient record fetched by its encrypted id, switches it into an editable form on
 * request, saves it back with a PUT request, or deletes it when it has no visits. Setup builds the
 * date pickers and the refresh listener and then calls reload(). The loadCustomer callback runs
 * fillForm, which fills a read-only display, and showEncounters, which fills the visit list. The
 * edit button calls enterEditMode, which re-attaches the row click listeners and re-enables the
 * inputs that fillForm detached or disabled. Each picker row writes both its visible text and a
 * backing id field, and saveCustomer validates and sends those fields.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Citys;
import com.pelnotro.eyeScope.bean.CustomerDetail;
import com.pelnotro.eyeScope.bean.CustomerEncounterInfo;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.School;
import com.pelnotro.eyeScope.bean.ScreenJobBase;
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
 * Implements View.OnClickListener so one onClick switch serves every row. fillForm and
 * enterEditMode attach and detach this same listener on the rows to move between read-only and
 * edit modes.
 */
public class PatientDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String DEFAULT_VALUE = "1";

    private TextView nameRequiredView;
    private TextView sexRequiredView;
    private TextView birthdayRequiredView;
    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private TextView headerTitleView;
    private Button finishButton;
    private Button deleteButton;
    private Button editButton;
    /**
     * Read from the stored doctor in initData and read again just before each save, so a saved
     * record carries the doctor id stored at save time.
     */
    private String doctorId;
    private Bundle extras;
    /**
     * Key of the patient shown. It is appended to the load and delete addresses and sent as a body
     * field on save. It comes from the launching intent, including the bundle that restartActivity
     * builds.
     */
    private String encryptId;
    /**
     * True only when this instance was started by restartActivity after a successful save.
     * finishWithResult turns it into result code 10002 instead of 10009.
     */
    private boolean isReFresh;
    private boolean isDataLoaded;
    private AnimatedProgressDialog progressDialog;
    /**
     * Formats picked dates as a four-digit year, two-digit month and two-digit day joined by
     * hyphens. saveCustomer reads the view text back, so this is also the format sent for the
     * birthday and the diagnosis dates.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat yearFormat = new SimpleDateFormat("yyyy");
    private TimePickerView birthdayPicker;
    /**
     * Selects which date field the shared birthdayPicker writes into: 1 is birthday, 2 is the
     * diabetes diagnosis date and 3 is the hypertension diagnosis date. Its default of 0 matches
     * no case in showDateOnField, so nothing is written until a row sets it.
     */
    private int pickerTarget;
    private TimePickerView enrollmentYearPicker;
    private EditText nameEdit;
    private RelativeLayout sexLayout;
    private TextView sexView;
    private RelativeLayout birthdayLayout;
    private TextView birthdayView;
    private TextView identityView;
    private TextView mobilephoneEdit;
    private RelativeLayout censusRegisterLayout;
    private RelativeLayout currentAddressLayout;
    private TextView censusRegisterView;
    private TextView currentAddressView;
    private RelativeLayout detailAddressLayout;
    private EditText detailAddressEdit;
    private RelativeLayout medicalCardTypeLayout;
    private TextView medicalCardTypeView;
    private EditText medicalCardNumEdit;
    private RelativeLayout nationLayout;
    private TextView nationView;
    private RelativeLayout marriageLayout;
    private TextView marriageView;
    private EditText professionEdit;
    private EditText jobEdit;
    private RelativeLayout cultureLayout;
    private TextView cultureView;
    private RelativeLayout diabetesLayout;
    private TextView diabetesView;
    private RelativeLayout diabetesTimeLayout;
    private TextView diabetesTimeView;
    private RelativeLayout bloodGlucoseLayout;
    private TextView bloodGlucoseView;
    private RelativeLayout hypertensiveLayout;
    private TextView hypertensiveView;
    private RelativeLayout hypertensiveTimeLayout;
    private TextView hypertensiveTimeView;
    private RelativeLayout hypertensionStatusLayout;
    private TextView hypertensionStatusView;
    private EditText diseasesOtherEdit;
    private RelativeLayout glaucomaLayout;
    private TextView glaucomaView;
    private RelativeLayout retinaLayout;
    private TextView retinaView;
    private EditText oculoOtherEdit;
    private RelativeLayout familyGlaucomaLayout;
    private TextView familyGlaucomaView;
    private RelativeLayout familyHypertensiveLayout;
    private TextView familyHypertensiveView;
    private EditText familyOtherEdit;
    private RelativeLayout medicalCardNumLayout;
    private RelativeLayout smokingLayout;
    private TextView smokingView;
    private RelativeLayout drinkLayout;
    private TextView drinkView;
    private RelativeLayout exerciseLayout;
    private TextView exerciseView;
    private RelativeLayout electronicsLayout;
    private TextView electronicsView;
    private ImageView sexMoreIcon;
    private ImageView birthdayMoreIcon;
    private ImageView censusMoreIcon;
    private ImageView addressMoreIcon;
    private ImageView medicalCardMoreIcon;
    private ImageView nationMoreIcon;
    private ImageView marriageMoreIcon;
    private ImageView cultureMoreIcon;
    private ImageView diabetesMoreIcon;
    private ImageView diabetesTimeMoreIcon;
    private ImageView bloodGlucoseMoreIcon;
    private ImageView hypertensiveMoreIcon;
    private ImageView hypertensiveTimeMoreIcon;
    private ImageView hypertensionStatusMoreIcon;
    private ImageView glaucomaMoreIcon;
    private ImageView retinaMoreIcon;
    private ImageView familyGlaucomaMoreIcon;
    private ImageView familyHypertensiveMoreIcon;
    private ImageView smokingMoreIcon;
    private ImageView drinkMoreIcon;
    private ImageView exerciseMoreIcon;
    private ImageView electronicsMoreIcon;
    private RelativeLayout studentLayout;
    private TextView studentView;
    private ImageView studentMoreIcon;
    private RelativeLayout schoolLayout;
    private TextView schoolView;
    private ImageView schoolMoreIcon;
    private EditText studentNumEdit;
    private RelativeLayout enrollmentYearLayout;
    private TextView enrollmentYearView;
    private ImageView enrollmentYearMoreIcon;
    private RelativeLayout gradeLayout;
    private TextView gradeView;
    private ImageView gradeMoreIcon;
    private EditText classEdit;
    private LinearLayout studentInfoLayout;
    private OptionInputDialog dictPicker;
    private SchoolSelectDialog schoolPicker;
    private RelativeLayout screenJobLayout;
    private TextView screenJobView;
    private ImageView screenJobMoreIcon;
    /**
     * Chosen screening job. It is an empty string when the first ("无") entry is picked and null
     * until any job is picked. It is also passed to showSchoolPicker as the job filter.
     */
    private String screenJobId;
    private String sexId;
    /**
     * A value of 1 routes a city pick into the hr* household-register fields and 2 routes it into
     * the lp* current-address fields. The row click sets it just before showCityPicker, and the
     * picker listener reads it at selection time.
     */
    private int cityPickerTarget;
    /**
     * Household-register region codes. fillForm loads them from the server and a city pick with
     * target 1 replaces them. saveCustomer sends them as they stand.
     */
    private String hrProvId;
    private String hrCityId;
    private String hrAreaId;
    private String censusAddressText;
    /**
     * Current-address region codes, kept the same way as the hr* codes but written by a city pick
     * with target 2.
     */
    private String lpProvId;
    private String lpCityId;
    private String lpAreaId;
    private String livePlaceText;
    private String medicalCardTypeId;
    private String nationId;
    private String maritalStatusId;
    private String educationLevelsId;
    /**
     * Yes/no flags held as the strings "1" and "0", the ids that showYesNoPicker assigns. They
     * arrive from the server in fillForm and are sent unchanged unless the user picks again.
     */
    private String isDiabetes;
    private String diabetesStatus;
    private String isHypertension;
    private String hypertensionStatus;
    private String oculoIsGlaucoma;
    private String oculoIsDr;
    private String familyIsGlaucoma;
    private String familyIsHypertension;
    /**
     * Habit values hold display text, not dictionary ids. fillForm shows them as they are, and
     * saveCustomer reads them back from the views before sending.
     */
    private String smoke;
    private String drink;
    private String sport;
    private String electrTime;
    /**
     * Holds the server value after a load. saveCustomer overwrites it with "1" or "0", derived
     * from the student row's text.
     */
    private String isStudentId;
    /**
     * Set to the school's id on a list pick. When free text is confirmed it becomes an empty
     * string, with schoolName set to the typed keyword.
     */
    private String schoolId;
    private String schoolName;
    private String classes;
    private String grade;
    private String studentNo;
    private String enrollmentYear;
    private OptionsPickerView cityPicker;
    /**
     * Filled lazily the first time showCityPicker runs. The name lists feed the picker wheels and
     * the parallel Citys lists supply the codes. Both share indices, so provinceNames.get(i) and
     * provinceList.get(i) describe the same region.
     */
    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areaNames = new ArrayList<>();
    private ArrayList<Citys> provinceList = new ArrayList<>();
    private ArrayList<ArrayList<Citys>> cityList = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<Citys>>> areaList = new ArrayList<>();
    private RelativeLayout finishRtt;
    private RelativeLayout editRtt;
    private RelativeLayout bottomRtt;
    private RecyclerView encounterRecycler;
    private EncountersListAdapter encounterAdapter;
    /**
     * showEncounters replaces this with the server's visit list. The delete button refuses to
     * delete while it is non-empty.
     */
    private List<CustomerEncounterInfo> encounterList = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private RelativeLayout diabetesFoldLayout;
    private RelativeLayout diabetesShrinkLayout;
    private FrameLayout foldView;
    private FrameLayout shrinkView;
    private TextView doctorNameView;
    private TextView doctorNameView1;
    /**
     * Current-address region names from the last load. fillForm and enterEditMode join the
     * non-empty ones into the shown address.
     */
    String lpProvName;
    String lpCityName;
    String lpAreaName;
    /**
     * Street-level detail of the current address from the server. fillForm appends it to the
     * region names, while enterEditMode moves it into detailAddressEdit.
     */
    String livePlace;
    /**
     * Rebuilt on every successful screening-job load. It is cleared, a "无" entry with an empty id
     * goes first, and then the server's jobs follow.
     */
    private List<ScreenJobBase> screenJobList = new ArrayList<>();

    /**
     * Reads the launch extras and the current doctor. If the extras are missing, encryptId stays
     * null and isReFresh stays false.
     */
    @Override
    protected void initData() {
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitleView.setText(getString(R.string.patient_detail_title));
        // Nested scrolling is turned off so the list moves with the surrounding page rather than
        // scrolling on its own.
        encounterRecycler.setHasFixedSize(true);
        encounterRecycler.setNestedScrollingEnabled(false);
        // 设置布局管理器
        encounterRecycler.setLayoutManager(new LinearLayoutManager(this));
        extras = getIntent().getExtras();
        if (extras != null) {
            encryptId = extras.getString("encryptId");
            isReFresh = extras.getBoolean("isReFresh");
        }
        doctorId = PrefsManager.getInstance(this).getDoctor().getId();
    }

    /**
     * Only the result code matters, and the request code is ignored. When a child screen, such as
     * the visit detail opened by openEncounterDetail, ends with 10002 or 10009, this screen
     * finishes with the same code, which passes it further up. Any other code leaves this screen
     * open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 10002:
                finishWithStatus(10002);
                break;
            case 10009:
                finishWithStatus(10009);
                break;
        }
    }

    /**
     * finishWithResult runs first so that its choice of code is made before the default back
     * handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * One switch handles every clickable row. initViews, enterEditMode and fillForm add and remove
     * listeners, so the cases that can fire depend on the current mode.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                finishWithResult();
                break;
            case R.id.patient_edit_btn:
                // Pull-to-refresh is turned off while editing, because a reload runs fillForm,
                // which would overwrite the unsaved input and lock the form again.
                refreshLayout.setEnableRefresh(false);
                finishRtt.setVisibility(View.VISIBLE);
                editRtt.setVisibility(View.GONE);

                enterEditMode();
                // Edit mode leaves shrinkView showing and removes both fold toggle rows, so the
                // section keeps that one state until the screen is rebuilt after saving.
                foldView.setVisibility(View.GONE);
                shrinkView.setVisibility(View.VISIBLE);
                diabetesFoldLayout.setVisibility(View.GONE);
                diabetesShrinkLayout.setVisibility(View.GONE);
                // The screening job row is shown only for a student. isStudentId here is the value
                // from the last load, not the row text. In edit mode the student row's own
                // listener shows and hides the job row as the choice changes.
                if (parseBoolean(isStudentId)) {
                    screenJobLayout.setVisibility(View.VISIBLE);
                } else {
                    screenJobLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.patient_delete_btn:
                // Deletion is refused while the loaded visit list has entries. Otherwise
                // deleteCustomer is called only from the confirmation dialog's OK button, and
                // Cancel does nothing.
                if (!encounterList.isEmpty()) {
                    new AlertDialogBuilder(this)
                            .builder()
                            .setMessage("有就诊记录不能删除")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                } else {
                    new AlertDialogBuilder(this)
                            .builder()
                            .setMessage("确定删除吗")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteCustomer(encryptId);
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
                break;
            case R.id.patient_basic_sex_rlt:
                // showGenderPicker replaces dictPicker with a new dialog, so the listener has to
                // be attached after that call, on the new instance. Every dictPicker row below
                // follows the same order.
                showGenderPicker("sex", "性别", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        sexView.setText(selected.getDictValue());
                        sexId = selected.getDictId();
                    }
                });
                break;
            case R.id.patient_basic_birthday_rlt:
                hideKeyboard();
                // pickerTarget must be set before show(), because the shared picker's listener
                // reads it when a date is chosen. For example, this row sets 1, so the chosen date
                // lands in birthdayView.
                pickerTarget = 1;
                birthdayPicker.show();
                break;
            case R.id.patient_basic_census_register_rlt:
                hideKeyboard();
                // The city picker is rebuilt on every click, but the region tree is read from the
                // database only once. cityPickerTarget tells the listener which set of fields to
                // fill.
                cityPickerTarget = 1;
                showCityPicker();
                cityPicker.show();
                break;
            case R.id.patient_basic_current_address_rlt:
                hideKeyboard();
                cityPickerTarget = 2;
                showCityPicker();
                cityPicker.show();
                break;
            case R.id.patient_basic_medical_card_type_rlt:
                showDictPicker("medical_card", "就医卡类型", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        medicalCardTypeView.setText(selected.getDictValue());
                        medicalCardTypeId = selected.getDictId();
                        // Choosing any card type reveals the card number row. Apart from this,
                        // only enterEditMode and fillForm change that row's visibility.
                        medicalCardNumLayout.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case R.id.patient_basic_nation_rlt:
                showDictPicker("nation", "民族", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        nationView.setText(selected.getDictValue());
                        nationId = selected.getDictId();
                    }
                });
                break;
            case R.id.patient_basic_marriage_rlt:
                showDictPicker("marital_status", "婚姻状况", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        marriageView.setText(selected.getDictValue());
                        maritalStatusId = selected.getDictId();
                    }
                });
                break;
            case R.id.patient_basic_culture_rlt:
                showDictPicker("education_levels", "文化程度", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        cultureView.setText(selected.getDictValue());
                        educationLevelsId = selected.getDictId();
                    }
                });
                break;
            case R.id.patient_diseases_diabetes_rlt:
                showYesNoPicker("isDiabetes", "是否有糖尿病", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        diabetesView.setText(selected.getDictValue());
                        isDiabetes = selected.getDictId();
                        // showYesNoPicker offers only "1" and "0". "1" reveals the diagnosis date
                        // and glucose-control rows, and "0" hides them.
                        switch (isDiabetes) {
                            case "1":
                                diabetesTimeLayout.setVisibility(View.VISIBLE);
                                bloodGlucoseLayout.setVisibility(View.VISIBLE);
                                break;
                            case "0":
                                diabetesTimeLayout.setVisibility(View.GONE);
                                bloodGlucoseLayout.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
                break;
            case R.id.patient_diseases_diabetes_time_rlt:
                hideKeyboard();
                // The diabetes date row reuses the birthday picker and selects field 2.
                pickerTarget = 2;
                birthdayPicker.show();
                break;
            case R.id.patient_diseases_blood_glucose_rlt:
                showDictPicker("diease_control", "血糖控制情况", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        bloodGlucoseView.setText(selected.getDictValue());
                        diabetesStatus = selected.getDictId();
                    }
                });
                break;
            case R.id.patient_diseases_hypertensive_rlt:
                showYesNoPicker("isDiabetes", "是否有高血压", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        hypertensiveView.setText(selected.getDictValue());
                        isHypertension = selected.getDictId();
                        switch (isHypertension) {
                            case "1":
                                hypertensiveTimeLayout.setVisibility(View.VISIBLE);
                                hypertensionStatusLayout.setVisibility(View.VISIBLE);
                                break;
                            case "0":
                                hypertensiveTimeLayout.setVisibility(View.GONE);
                                hypertensionStatusLayout.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
                break;
            case R.id.patient_diseases_hypertensive_time_rlt:
                hideKeyboard();
                // The hypertension date row reuses the same picker and selects field 3.
                pickerTarget = 3;
                birthdayPicker.show();
                break;
            case R.id.patient_diseases_hypertensionStatus_rlt:
                // Uses the same diease_control dictionary as the blood glucose row, but stores the
                // id in hypertensionStatus.
                showDictPicker("diease_control", "血糖控制情况", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        hypertensionStatusView.setText(selected.getDictValue());
                        hypertensionStatus = selected.getDictId();
                    }
                });
                break;
            case R.id.patient_eye_glaucoma_rlt:
                // The eye-history and family-history rows below are plain yes/no picks. Each
                // writes its display text and stores the "0" or "1" id in its own flag field.
                showYesNoPicker("isDiabetes", "眼病史是否有青光眼", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        glaucomaView.setText(selected.getDictValue());
                        oculoIsGlaucoma = selected.getDictId();
                    }
                });
                break;
            case R.id.patient_eye_retina_rlt:
                showYesNoPicker("isDiabetes", "眼病史是否有糖尿病视网膜病变", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        retinaView.setText(selected.getDictValue());
                        oculoIsDr = selected.getDictId();
                    }
                });
                break;
            case R.id.patient_family_glaucoma_rlt:
                showYesNoPicker("isDiabetes", "家族史是否有青光眼", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        familyGlaucomaView.setText(selected.getDictValue());
                        familyIsGlaucoma = selected.getDictId();
                    }
                });
                break;
            case R.id.patient_family_hypertensive_rlt:
                showYesNoPicker("isDiabetes", "家族史是否有高血压", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        familyHypertensiveView.setText(selected.getDictValue());
                        familyIsHypertension = selected.getDictId();
                    }
                });
                break;
            case R.id.patient_living_habit_smoking_rlt:
                // Only the display text is kept. saveCustomer reads smokingView back into smoke,
                // so the picked text is what gets sent. The drink, exercise and electronics rows
                // work the same way.
                showDictPicker("FPH", "抽烟", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        smokingView.setText(selected.getDictValue());
                    }
                });
                break;
            case R.id.patient_living_habit_drink_rlt:
                showDictPicker("FPH", "喝酒", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        drinkView.setText(selected.getDictValue());
                    }
                });
                break;
            case R.id.patient_living_habit_exercise_rlt:
                showDictPicker("FPH", "运动", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        exerciseView.setText(selected.getDictValue());
                    }
                });
                break;
            case R.id.patient_living_habit_electronics_rlt:
                showDictPicker("TUEP", "电子产品使用时间", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        electronicsView.setText(selected.getDictValue());
                    }
                });
                break;
            case R.id.patient_basic_student_rlt:
                // Uses an empty dict key. The listener tests the display text rather than the id,
                // and saveCustomer later converts the same text back into "1" or "0".
                showYesNoPicker("", "是否是学生", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {

                        String dictValue = selected.getDictValue();
                        studentView.setText(dictValue);
                        if (dictValue.equals("是")) {
                            studentInfoLayout.setVisibility(View.VISIBLE);
                            screenJobLayout.setVisibility(View.VISIBLE);
                        } else if (dictValue.equals("否")) {
                            studentInfoLayout.setVisibility(View.GONE);
                            screenJobLayout.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            case R.id.patient_basic_school_rlt:
                // Passes the current screenJobId to the dialog as its job filter.
                showSchoolPicker(screenJobId, "学校", true);
                schoolPicker.setOnSchoolSelectListener(new SchoolSelectDialog.OnSchoolSelectListener() {
                    @Override
                    public void onSchoolSelected(School school) {
                        schoolId = school.getId();
                        schoolName = school.getName();
                        schoolView.setText(schoolName);
                    }

                    @Override
                    public void onKeywordConfirmed(String keyword) {
                        // A confirmed keyword that is not in the list clears schoolId, so only the
                        // typed name identifies the school when saving.
                        schoolId = "";
                        schoolName = keyword;
                        schoolView.setText(schoolName);
                    }
                });
                break;
            case R.id.patient_basic_enrollmentYear_rlt:
                hideKeyboard();
                enrollmentYearPicker.show();
                break;
            case R.id.patient_basic_grade_rlt:
                // Grade uses the education_level dictionary, which is the same key fillForm uses
                // to turn a grade id back into a name. education_levels, the plural key, is the
                // separate dictionary for the culture row.
                showDictPicker("education_level", "年级", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts selected) {
                        gradeView.setText(selected.getDictValue());
                        grade = selected.getDictId();
                    }
                });
                break;
            case R.id.patient_basic_screenjob_rlt:
                // Fetches up to 1000 unfinished screening jobs from page 0 in one request. The
                // picker opens only from the success callback.
                loadScreenJobs(0, 1000, progressDialog, "筛查计划", false);
                break;
            // The fold and shrink rows swap the two frames and the two toggle rows, so exactly one
            // of each pair is showing after either click.
            case R.id.patient_diabetes_fold_rlt:
                foldView.setVisibility(View.GONE);
                shrinkView.setVisibility(View.VISIBLE);
                diabetesFoldLayout.setVisibility(View.GONE);
                diabetesShrinkLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.patient_diabetes_shrink_rlt:
                foldView.setVisibility(View.VISIBLE);
                shrinkView.setVisibility(View.GONE);
                diabetesShrinkLayout.setVisibility(View.GONE);
                diabetesFoldLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the one date picker shared by the birthday row and both diagnosis-date rows. The
     * wheels span the current year minus 200 up to the current year; if the current year is N, the
     * range is N-200 to N. The showDateOnField call here writes nothing at setup, because
     * pickerTarget is still 0. A chosen date later than now is replaced by now, so this picker
     * never writes a future date.
     */
    private void setupBirthdayPicker(Date currentBirthDate) {
        birthdayPicker = new TimePickerView(PatientDetailActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
        final Calendar calendarLimit = Calendar.getInstance();
        int currentYear = calendarLimit.get(Calendar.YEAR);
        birthdayPicker.setRange(currentYear - 200, currentYear);
        birthdayPicker.setTime(currentBirthDate);
        birthdayPicker.setCyclic(true);
        birthdayPicker.setCancelable(true);
        showDateOnField(currentBirthDate);
        birthdayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Date currentTime = new Date();
                if (date.after(currentTime)) {
                    showDateOnField(currentTime);
                } else {
                    showDateOnField(date);
                }
            }
        });
    }

    /**
     * A year-only wheel over the same 200-year span. The argument only sets the initial wheel
     * position. The listener writes formatYear's text straight into enrollmentYearView, and
     * saveCustomer reads that text back.
     */
    private void setupEnrollmentYearPicker(Date currentBirthDate) {
        enrollmentYearPicker = new TimePickerView(PatientDetailActivity.this, TimePickerView.Type.YEAR);
        final Calendar calendarLimit = Calendar.getInstance();
        int currentYear = calendarLimit.get(Calendar.YEAR);
        enrollmentYearPicker.setRange(currentYear - 200, currentYear);
        enrollmentYearPicker.setTime(currentBirthDate);
        enrollmentYearPicker.setCyclic(true);
        enrollmentYearPicker.setCancelable(true);
        enrollmentYearPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                enrollmentYearView.setText(formatYear(date));
            }
        });
    }

    /**
     * Routes a formatted date to the field chosen by pickerTarget. Any value other than 1, 2 or 3
     * is ignored.
     */
    private void showDateOnField(Date date) {
        switch (pickerTarget) {
            case 1:
                birthdayView.setText(formatDate(date));
                break;
            case 2:
                diabetesTimeView.setText(formatDate(date));
                break;
            case 3:
                hypertensiveTimeView.setText(formatDate(date));
                break;
        }
    }

    /**
     * Shows or hides the arrow icons of the always-present picker rows together. The four
     * conditional rows (diabetes date, glucose control, hypertension date and hypertension status)
     * and the student, school and enrollment-year icons are not in this set. fillForm and
     * enterEditMode set those one by one.
     */
    private void setDetailVisibility(int visiable) {
        sexMoreIcon.setVisibility(visiable);
        birthdayMoreIcon.setVisibility(visiable);
        censusMoreIcon.setVisibility(visiable);
        addressMoreIcon.setVisibility(visiable);
        medicalCardMoreIcon.setVisibility(visiable);
        nationMoreIcon.setVisibility(visiable);
        marriageMoreIcon.setVisibility(visiable);
        cultureMoreIcon.setVisibility(visiable);
        diabetesMoreIcon.setVisibility(visiable);
        hypertensiveMoreIcon.setVisibility(visiable);
        glaucomaMoreIcon.setVisibility(visiable);
        retinaMoreIcon.setVisibility(visiable);
        familyGlaucomaMoreIcon.setVisibility(visiable);
        familyHypertensiveMoreIcon.setVisibility(visiable);
        smokingMoreIcon.setVisibility(visiable);
        drinkMoreIcon.setVisibility(visiable);
        exerciseMoreIcon.setVisibility(visiable);
        electronicsMoreIcon.setVisibility(visiable);
        gradeMoreIcon.setVisibility(visiable);
    }

    /**
     * Handles the finish button. It is disabled first so a second save cannot start while one is
     * running. Each validation dialog and each failed request turns it back on, and a successful
     * save restarts the screen.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.patient_finish_btn:
                finishButton.setEnabled(false);
                saveCustomer(encryptId);
                break;
        }
    }

    /**
     * Used for the first load in setupViews and again for pull-to-refresh. Both paths pass the
     * shared progress dialog.
     */
    private void reload() {
        loadCustomer(encryptId, progressDialog);
    }

    /**
     * Chooses the code by how the screen was opened. An instance started by restartActivity after
     * a save returns 10002, and one opened any other way returns 10009.
     */
    private void finishWithResult() {
        if (isReFresh) {
            finishWithStatus(10002);
        } else {
            finishWithStatus(10009);
        }
    }


    /**
     * Builds a fresh three-wheel picker on each call from the cached region tree. The tree is
     * loaded once. Top-level regions come from getCitysByDictKey("0"), and each region's children
     * are fetched by the parent's city code, so a full load makes one query for the top level, one
     * per province and one per city. Name lists and Citys lists are filled in the same loop, which
     * keeps their indices aligned.
     */
    private void showCityPicker() {
        cityPicker = new OptionsPickerView<>(this);
        if (provinceNames.isEmpty()) {
            ArrayList<Citys> provice = EyeApplication.dbAdapter.getCitysByDictKey("0");
            for (Citys pro : provice) {
                provinceNames.add(pro.getCityName());
                provinceList.add(pro);

                ArrayList<Citys> citysArrayList = EyeApplication.dbAdapter.getCitysByDictKey(pro.getCityCode());
                ArrayList<String> cityName = new ArrayList<>();
                ArrayList<ArrayList<String>> areaName = new ArrayList<>();
                ArrayList<ArrayList<Citys>> areas = new ArrayList<>();
                for (Citys citys : citysArrayList) {
                    cityName.add(citys.getCityName());
                    ArrayList<Citys> citysAreas = EyeApplication.dbAdapter.getCitysByDictKey(citys.getCityCode());
                    ArrayList<String> areaNameString = new ArrayList<>();
                    for (Citys c : citysAreas) {
                        areaNameString.add(c.getCityName());
                    }
                    areaName.add(areaNameString);
                    areas.add(citysAreas);
                }
                cityNames.add(cityName);
                areaNames.add(areaName);
                cityList.add(citysArrayList);
                areaList.add(areas);
            }
        }
        cityPicker.setPicker(provinceNames, cityNames, areaNames, true);
        cityPicker.setCancelable(true);
        cityPicker.setTitle("选择城市");
        cityPicker.setCyclic(false, false, false);
        // The wheels reset to the first entry each time the picker opens, not to the region
        // currently stored.
        cityPicker.setSelectOptions(0, 0, 0);

        // 设置选择监听
        cityPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int i, int i1, int i2) {
                // Codes are looked up by wheel index in the cached lists. For example, with target
                // 2 and indices (3, 0, 1), lpProvId is the code of provinceList[3], lpCityId is
                // the code of that province's first city, and lpAreaId is the code of that city's
                // second area. The shown text is the three names joined with no separator.
                switch (cityPickerTarget) {
                    case 1:
                        hrProvId = provinceList.get(i).getCityCode();
                        hrCityId = cityList.get(i).get(i1).getCityCode();
                        // A city with an empty area list leaves the area id and name empty.
                        List<Citys> areas1 = areaList.get(i).get(i1);
                        hrAreaId = areas1.isEmpty() ? "" : areas1.get(i2).getCityCode();
                        String cityProvince1 = provinceList.get(i).getCityName();
                        String cityCity1 = cityList.get(i).get(i1).getCityName();
                        String cityArea1 = areas1.isEmpty() ? "" : areas1.get(i2).getCityName();
                        censusAddressText = cityProvince1 + cityCity1 + cityArea1;
                        censusRegisterView.setText(censusAddressText);
                        break;
                    // Unlike fillForm, the text shown here holds only region names. The detail
                    // address stays in its own field.
                    case 2:
                        lpProvId = provinceList.get(i).getCityCode();
                        lpCityId = cityList.get(i).get(i1).getCityCode();
                        List<Citys> areas2 = areaList.get(i).get(i1);
                        lpAreaId = areas2.isEmpty() ? "" : areas2.get(i2).getCityCode();
                        String cityProvince2 = provinceList.get(i).getCityName();
                        String cityCity2 = cityList.get(i).get(i1).getCityName();
                        String cityArea2 = areas2.isEmpty() ? "" : areas2.get(i2).getCityName();
                        livePlaceText = cityProvince2 + cityCity2 + cityArea2;
                        currentAddressView.setText(livePlaceText);
                        break;
                }
            }
        });
    }

    /**
     * Replaces this screen with a fresh instance for the same patient, so the saved data is loaded
     * again in read-only mode. Setting isReFresh to true makes the new instance's finishWithResult
     * report 10002.
     */
    private void restartActivity() {
        finish();
        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        bundle.putBoolean("isReFresh", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Called from every load outcome except an empty response, which retries instead.
     */
    private void hideRefreshing() {
        refreshLayout.finishRefresh();
    }

    /**
     * Reverses fillForm's read-only state. It re-attaches this activity as the click listener on
     * every row fillForm detached, enables the text inputs, restores hints and arrows, hides the
     * visit list and shows the detail-address row. It reads the loaded lp*Name fields and
     * livePlace, so before any load those are null and the address is shown empty.
     */
    private void enterEditMode() {
        studentLayout.setVisibility(View.VISIBLE);
        studentMoreIcon.setVisibility(View.VISIBLE);
        schoolView.setHint(R.string.activity_option_hit);
        schoolMoreIcon.setVisibility(View.VISIBLE);
        studentNumEdit.setHint(R.string.activity_input_hit);
        studentNumEdit.setEnabled(true);
        enrollmentYearView.setHint(R.string.activity_option_hit);
        enrollmentYearMoreIcon.setVisibility(View.VISIBLE);
        gradeView.setHint(R.string.activity_option_hit);
        classEdit.setHint(R.string.activity_input_hit);
        classEdit.setEnabled(true);
        // fillForm's student branch removed the listeners on the student, school and
        // enrollment-year rows, and fillForm removes the grade row's listener for every patient.
        // All four are restored here.
        studentLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        enrollmentYearLayout.setOnClickListener(this);
        gradeLayout.setOnClickListener(this);
        // The required-field labels are built from markup held in the string resources.
        nameRequiredView.setText(Html.fromHtml(getString(R.string.patient_basic_name_required_tvw)));
        sexRequiredView.setText(Html.fromHtml(getString(R.string.patient_basic_sex_required_tvw)));
        birthdayRequiredView.setText(Html.fromHtml(getString(R.string.patient_basic_birthday_required_tvw)));
        headerTitleView.setText(getString(R.string.patient_edit_title));
        encounterRecycler.setVisibility(View.GONE);
        detailAddressLayout.setVisibility(View.VISIBLE);
        detailAddressEdit.setText(livePlace);
        // Rebuilds the address from the region names only. livePlace is left out because it has
        // just been moved into detailAddressEdit. For example, names A and B with an empty area
        // give "AB".
        String lpProvName1 = lpProvName;
        String lpCityName1 = lpCityName;
        String lpAreaName1 = lpAreaName;
        String addressText = "";
        if (!TextUtils.isEmpty(lpProvName1)) {
            addressText = addressText + lpProvName1;
        }
        if (!TextUtils.isEmpty(lpCityName1)) {
            addressText = addressText + lpCityName1;
        }
        if (!TextUtils.isEmpty(lpAreaName1)) {
            addressText = addressText + lpAreaName1;
        }
        // The card number row is shown only when a card type id is held, whether it was loaded or
        // picked.
        if (!TextUtils.isEmpty(medicalCardTypeId)) {
            medicalCardNumLayout.setVisibility(View.VISIBLE);
        } else {
            medicalCardNumLayout.setVisibility(View.GONE);
        }
        currentAddressView.setText(addressText);
        isDataLoaded = true;
        // Re-enables the inputs that fillForm disabled. The student number and class inputs are
        // enabled separately above.
        nameEdit.setEnabled(true);
        identityView.setEnabled(true);
        mobilephoneEdit.setEnabled(true);
        medicalCardNumEdit.setEnabled(true);
        professionEdit.setEnabled(true);
        jobEdit.setEnabled(true);
        diseasesOtherEdit.setEnabled(true);
        oculoOtherEdit.setEnabled(true);
        familyOtherEdit.setEnabled(true);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        censusRegisterLayout.setOnClickListener(this);
        currentAddressLayout.setOnClickListener(this);
        medicalCardTypeLayout.setOnClickListener(this);
        nationLayout.setOnClickListener(this);
        marriageLayout.setOnClickListener(this);
        cultureLayout.setOnClickListener(this);
        diabetesLayout.setOnClickListener(this);
        hypertensiveLayout.setOnClickListener(this);
        glaucomaLayout.setOnClickListener(this);
        retinaLayout.setOnClickListener(this);
        familyGlaucomaLayout.setOnClickListener(this);
        familyHypertensiveLayout.setOnClickListener(this);
        smokingLayout.setOnClickListener(this);
        drinkLayout.setOnClickListener(this);
        exerciseLayout.setOnClickListener(this);
        electronicsLayout.setOnClickListener(this);
        screenJobLayout.setOnClickListener(this);
        // The four conditional rows get their listeners and arrows back here. fillForm cleared
        // them only for a patient whose condition was set to "1".
        diabetesTimeLayout.setOnClickListener(this);
        diabetesTimeMoreIcon.setVisibility(View.VISIBLE);
        bloodGlucoseLayout.setOnClickListener(this);
        bloodGlucoseMoreIcon.setVisibility(View.VISIBLE);
        hypertensiveTimeLayout.setOnClickListener(this);
        hypertensiveTimeMoreIcon.setVisibility(View.VISIBLE);
        hypertensionStatusLayout.setOnClickListener(this);
        hypertensionStatusMoreIcon.setVisibility(View.VISIBLE);
        setDetailVisibility(View.VISIBLE);
        nameEdit.setHint(R.string.activity_input_hit);
        sexView.setHint(R.string.activity_option_hit);
        birthdayView.setHint(R.string.activity_option_hit);
        identityView.setHint(R.string.activity_input_hit);
        mobilephoneEdit.setHint(R.string.activity_input_hit);
        censusRegisterView.setHint(R.string.activity_option_hit);
        currentAddressView.setHint(R.string.activity_option_hit);
        detailAddressEdit.setHint(R.string.activity_input_hit);
        medicalCardTypeView.setHint(R.string.activity_option_hit);
        medicalCardNumEdit.setHint(R.string.activity_input_hit);
        nationView.setHint(R.string.activity_option_hit);
        marriageView.setHint(R.string.activity_option_hit);
        professionEdit.setHint(R.string.activity_input_hit);
        jobEdit.setHint(R.string.activity_input_hit);
        cultureView.setHint(R.string.activity_option_hit);
        diabetesView.setHint(R.string.activity_option_hit);
        diabetesTimeView.setHint(R.string.activity_option_hit);
        bloodGlucoseView.setHint(R.string.activity_option_hit);
        hypertensiveView.setHint(R.string.activity_option_hit);
        hypertensiveTimeView.setHint(R.string.activity_option_hit);
        hypertensionStatusView.setHint(R.string.activity_option_hit);
        diseasesOtherEdit.setHint(R.string.activity_input_hit);
        glaucomaView.setHint(R.string.activity_option_hit);
        retinaView.setHint(R.string.activity_option_hit);
        oculoOtherEdit.setHint(R.string.activity_input_hit);
        familyGlaucomaView.setHint(R.string.activity_option_hit);
        familyHypertensiveView.setHint(R.string.activity_option_hit);
        familyOtherEdit.setHint(R.string.activity_input_hit);
        smokingView.setHint(R.string.activity_option_hit);
        drinkView.setHint(R.string.activity_option_hit);
        exerciseView.setHint(R.string.activity_option_hit);
        electronicsView.setHint(R.string.activity_option_hit);
        screenJobView.setHint(R.string.activity_option_hit);
    }

    /**
     * A pull gesture runs reload, which goes through loadCustomer and ends in hideRefreshing
     * unless the response is empty.
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload();
            }
        });
    }

    @Override
    protected void setupViews() {
        // Both pickers open at today's date. Their wheels are not moved to the loaded values.
        setupBirthdayPicker(new Date());
        setupEnrollmentYearPicker(new Date());
        setupRefresh();
        // The first load happens during setup. A pull to refresh runs the same load through
        // reload().
        reload();
    }

    /**
     * Attaches click and focus listeners to the views bound in initListeners, so those views must
     * already be bound. The row listeners set here stay in place until fillForm detaches them for
     * the read-only display.
     */
    @Override
    protected void initViews() {
        diabetesFoldLayout.setOnClickListener(this);
        diabetesShrinkLayout.setOnClickListener(this);
        headerLeftLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        censusRegisterLayout.setOnClickListener(this);
        currentAddressLayout.setOnClickListener(this);
        medicalCardTypeLayout.setOnClickListener(this);
        nationLayout.setOnClickListener(this);
        marriageLayout.setOnClickListener(this);
        cultureLayout.setOnClickListener(this);
        diabetesLayout.setOnClickListener(this);
        diabetesTimeLayout.setOnClickListener(this);
        bloodGlucoseLayout.setOnClickListener(this);
        hypertensiveLayout.setOnClickListener(this);
        hypertensiveTimeLayout.setOnClickListener(this);
        hypertensionStatusLayout.setOnClickListener(this);
        glaucomaLayout.setOnClickListener(this);
        retinaLayout.setOnClickListener(this);
        familyGlaucomaLayout.setOnClickListener(this);
        familyHypertensiveLayout.setOnClickListener(this);
        smokingLayout.setOnClickListener(this);
        drinkLayout.setOnClickListener(this);
        exerciseLayout.setOnClickListener(this);
        electronicsLayout.setOnClickListener(this);
        gradeLayout.setOnClickListener(this);
        // When the identity field loses focus with non-empty trimmed text, checkDuplicate asks the
        // server using type 2. The mobile field uses type 1 and the medical card field uses type
        // 3. Empty text returns before the focus test, so leaving a blank field never triggers a
        // check.
        identityView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String identity = identityView.getText().toString().trim();
                if (TextUtils.isEmpty(identity)) {
                    return;
                }
                if (!hasFocus) {
                    checkDuplicate(2, identity);
                }
            }
        });
        // Same focus rule as the identity field, using duplicate-check type 1.
        mobilephoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String mobile = mobilephoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    return;
                }
                if (!hasFocus) {
                    checkDuplicate(1, mobile);
                }
            }
        });
        // Same focus rule as the identity field, using duplicate-check type 3.
        medicalCardNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String medicalCard = medicalCardNumEdit.getText().toString().trim();
                if (TextUtils.isEmpty(medicalCard)) {
                    return;
                }
                if (!hasFocus) {
                    checkDuplicate(3, medicalCard);
                }
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    /**
     * Binds every view field by id and creates the progress dialog that all requests share. Each
     * cast must match the widget type in the layout, or the cast throws at startup.
     */
    @Override
    protected void initListeners() {
        nameRequiredView = (TextView) findViewById(R.id.patient_basic_name_tvw);
        sexRequiredView = (TextView) findViewById(R.id.patient_basic_sex_tvw);
        birthdayRequiredView = (TextView) findViewById(R.id.patient_basic_birthday_tvw);
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        headerTitleView = (TextView) findViewById(R.id.header_middle_tvw);
        finishButton = (Button) findViewById(R.id.patient_finish_btn);
        deleteButton = (Button) findViewById(R.id.patient_delete_btn);
        editButton = (Button) findViewById(R.id.patient_edit_btn);

        nameEdit = (EditText) findViewById(R.id.patient_basic_name_value_ett);
        sexLayout = (RelativeLayout) findViewById(R.id.patient_basic_sex_rlt);
        sexView = (TextView) findViewById(R.id.patient_basic_sex_value_ett);
        birthdayLayout = (RelativeLayout) findViewById(R.id.patient_basic_birthday_rlt);
        birthdayView = (TextView) findViewById(R.id.patient_basic_birthday_value_ett);
        identityView = (TextView) findViewById(R.id.patient_basic_identity_value_ett);
        mobilephoneEdit = (TextView) findViewById(R.id.patient_basic_phone_value_ett);
        censusRegisterLayout = (RelativeLayout) findViewById(R.id.patient_basic_census_register_rlt);
        currentAddressLayout = (RelativeLayout) findViewById(R.id.patient_basic_current_address_rlt);
        censusRegisterView = (TextView) findViewById(R.id.patient_basic_census_register_value_ett);
        currentAddressView = (TextView) findViewById(R.id.patient_basic_current_address_value_ett);
        detailAddressEdit = (EditText) findViewById(R.id.patient_basic_detail_address_value_ett);
        medicalCardTypeLayout = (RelativeLayout) findViewById(R.id.patient_basic_medical_card_type_rlt);
        medicalCardTypeView = (TextView) findViewById(R.id.patient_basic_medical_card_type_value_ett);
        medicalCardNumEdit = (EditText) findViewById(R.id.patient_basic_medical_card_num_value_ett);
        nationLayout = (RelativeLayout) findViewById(R.id.patient_basic_nation_rlt);
        nationView = (TextView) findViewById(R.id.patient_basic_nation_value_ett);
        marriageLayout = (RelativeLayout) findViewById(R.id.patient_basic_marriage_rlt);
        marriageView = (TextView) findViewById(R.id.patient_basic_marriage_value_ett);
        professionEdit = (EditText) findViewById(R.id.patient_basic_profession_value_ett);
        jobEdit = (EditText) findViewById(R.id.patient_basic_job_value_ett);
        cultureLayout = (RelativeLayout) findViewById(R.id.patient_basic_culture_rlt);
        cultureView = (TextView) findViewById(R.id.patient_basic_culture_value_ett);
        diabetesLayout = (RelativeLayout) findViewById(R.id.patient_diseases_diabetes_rlt);
        diabetesView = (TextView) findViewById(R.id.patient_diseases_diabetes_value_ett);
        diabetesTimeLayout = (RelativeLayout) findViewById(R.id.patient_diseases_diabetes_time_rlt);
        diabetesTimeView = (TextView) findViewById(R.id.patient_diseases_diabetes_time_value_ett);
        bloodGlucoseLayout = (RelativeLayout) findViewById(R.id.patient_diseases_blood_glucose_rlt);
        bloodGlucoseView = (TextView) findViewById(R.id.patient_diseases_blood_glucose_value_ett);
        hypertensiveLayout = (RelativeLayout) findViewById(R.id.patient_diseases_hypertensive_rlt);
        hypertensiveView = (TextView) findViewById(R.id.patient_diseases_hypertensive_value_ett);
        hypertensiveTimeLayout = (RelativeLayout) findViewById(R.id.patient_diseases_hypertensive_time_rlt);
        hypertensiveTimeView = (TextView) findViewById(R.id.patient_diseases_hypertensive_time_value_ett);
        hypertensionStatusLayout = (RelativeLayout) findViewById(R.id.patient_diseases_hypertensionStatus_rlt);
        hypertensionStatusView = (TextView) findViewById(R.id.patient_diseases_hypertensionStatus_value_ett);
        diseasesOtherEdit = (EditText) findViewById(R.id.patient_diseases_value_ett);
        glaucomaLayout = (RelativeLayout) findViewById(R.id.patient_eye_glaucoma_rlt);
        glaucomaView = (TextView) findViewById(R.id.patient_eye_glaucoma_value_ett);
        retinaLayout = (RelativeLayout) findViewById(R.id.patient_eye_retina_rlt);
        retinaView = (TextView) findViewById(R.id.patient_eye_retina_value_ett);
        oculoOtherEdit = (EditText) findViewById(R.id.patient_eye_other_value_ett);
        familyGlaucomaLayout = (RelativeLayout) findViewById(R.id.patient_family_glaucoma_rlt);
        familyGlaucomaView = (TextView) findViewById(R.id.patient_family_glaucoma_value_ett);
        familyHypertensiveLayout = (RelativeLayout) findViewById(R.id.patient_family_hypertensive_rlt);
        familyHypertensiveView = (TextView) findViewById(R.id.patient_family_hypertensive_value_ett);
        familyOtherEdit = (EditText) findViewById(R.id.patient_family_other_value_ett);
        smokingLayout = (RelativeLayout) findViewById(R.id.patient_living_habit_smoking_rlt);
        smokingView = (TextView) findViewById(R.id.patient_living_habit_smoking_value_ett);
        drinkLayout = (RelativeLayout) findViewById(R.id.patient_living_habit_drink_rlt);
        drinkView = (TextView) findViewById(R.id.patient_living_habit_drink_value_ett);
        exerciseLayout = (RelativeLayout) findViewById(R.id.patient_living_habit_exercise_rlt);
        exerciseView = (TextView) findViewById(R.id.patient_living_habit_exercise_value_ett);
        electronicsLayout = (RelativeLayout) findViewById(R.id.patient_living_habit_electronics_rlt);
        electronicsView = (TextView) findViewById(R.id.patient_living_habit_electronics_value_ett);

        detailAddressLayout = (RelativeLayout) findViewById(R.id.patient_basic_detail_address_rlt);

        finishRtt = (RelativeLayout) findViewById(R.id.patient_finish_rtt);
        editRtt = (RelativeLayout) findViewById(R.id.patient_edit_rtt);
        bottomRtt = (RelativeLayout) findViewById(R.id.patient_bottom_rtt);


        sexMoreIcon = (ImageView) findViewById(R.id.patient_basic_sex_more_ivw);
        birthdayMoreIcon = (ImageView) findViewById(R.id.patient_basic_birthday_more_ivw);
        censusMoreIcon = (ImageView) findViewById(R.id.patient_basic_census_register_more_ivw);
        addressMoreIcon = (ImageView) findViewById(R.id.patient_basic_current_address_more_ivw);
        medicalCardMoreIcon = (ImageView) findViewById(R.id.patient_basic_medical_card_type_more_ivw);
        nationMoreIcon = (ImageView) findViewById(R.id.patient_basic_nation_more_ivw);
        marriageMoreIcon = (ImageView) findViewById(R.id.patient_basic_marriage_more_ivw);
        cultureMoreIcon = (ImageView) findViewById(R.id.patient_basic_culture_more_ivw);
        diabetesMoreIcon = (ImageView) findViewById(R.id.patient_diseases_diabetes_more_ivw);
        diabetesTimeMoreIcon = (ImageView) findViewById(R.id.patient_diseases_diabetes_time_more_ivw);
        bloodGlucoseMoreIcon = (ImageView) findViewById(R.id.patient_diseases_blood_glucose_more_ivw);
        hypertensiveMoreIcon = (ImageView) findViewById(R.id.patient_diseases_hypertensive_more_ivw);
        hypertensiveTimeMoreIcon = (ImageView) findViewById(R.id.patient_diseases_hypertensive_time_more_ivw);
        hypertensionStatusMoreIcon = (ImageView) findViewById(R.id.patient_diseases_hypertensionStatus_more_ivw);
        glaucomaMoreIcon = (ImageView) findViewById(R.id.patient_eye_glaucoma_more_ivw);
        retinaMoreIcon = (ImageView) findViewById(R.id.patient_eye_retina_more_ivw);
        familyGlaucomaMoreIcon = (ImageView) findViewById(R.id.patient_family_glaucoma_more_ivw);
        familyHypertensiveMoreIcon = (ImageView) findViewById(R.id.patient_family_hypertensive_more_ivw);
        smokingMoreIcon = (ImageView) findViewById(R.id.patient_living_habit_smoking_more_ivw);
        drinkMoreIcon = (ImageView) findViewById(R.id.patient_living_habit_drink_more_ivw);
        exerciseMoreIcon = (ImageView) findViewById(R.id.patient_living_habit_exercise_more_ivw);
        electronicsMoreIcon = (ImageView) findViewById(R.id.patient_living_habit_electronics_more_ivw);
        medicalCardNumLayout = (RelativeLayout) findViewById(R.id.patient_basic_medical_card_num_rlt);

        // The dialog cannot be cancelled by touch or by back, so it stays up until code dismisses
        // it.
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        encounterRecycler = (RecyclerView) findViewById(R.id.encounter_list_rvw);

        diabetesFoldLayout = (RelativeLayout) findViewById(R.id.patient_diabetes_fold_rlt);
        diabetesShrinkLayout = (RelativeLayout) findViewById(R.id.patient_diabetes_shrink_rlt);
        foldView = (FrameLayout) findViewById(R.id.cell_fold_view_flt);
        shrinkView = (FrameLayout) findViewById(R.id.cell_shrink_view_flt);

        //学生
        studentLayout = (RelativeLayout) findViewById(R.id.patient_basic_student_rlt);
        studentView = (TextView) findViewById(R.id.patient_basic_student_value_ett);
        studentMoreIcon = (ImageView) findViewById(R.id.patient_basic_student_more_ivw);
        //学校
        schoolLayout = (RelativeLayout) findViewById(R.id.patient_basic_school_rlt);
        schoolView = (TextView) findViewById(R.id.patient_basic_school_value_ett);
        schoolMoreIcon = (ImageView) findViewById(R.id.patient_basic_school_more_ivw);
        //在校学号
        studentNumEdit = (EditText) findViewById(R.id.patient_basic_studentNum_value_ett);
        //入学年份
        enrollmentYearLayout = (RelativeLayout) findViewById(R.id.patient_basic_enrollmentYear_rlt);
        enrollmentYearView = (TextView) findViewById(R.id.patient_basic_enrollmentYear_value_ett);
        enrollmentYearMoreIcon = (ImageView) findViewById(R.id.patient_basic_enrollmentYear_more_ivw);
        //年级
        gradeLayout = (RelativeLayout) findViewById(R.id.patient_basic_grade_rlt);
        gradeView = (TextView) findViewById(R.id.patient_basic_grade_value_ett);
        gradeMoreIcon = (ImageView) findViewById(R.id.patient_basic_grade_more_ivw);
        //班级
        classEdit = (EditText) findViewById(R.id.patient_basic_class_value_ett);

        studentInfoLayout = (LinearLayout) findViewById(R.id.patient_basic_student_llt);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        doctorNameView = (TextView) findViewById(R.id.patient_detail_create_doctor_name_tvw);
        doctorNameView1 = (TextView) findViewById(R.id.patient_detail_create_doctor_name1_tvw);
        //筛查计划
        screenJobLayout = (RelativeLayout) findViewById(R.id.patient_basic_screenjob_rlt);
        screenJobView = (TextView) findViewById(R.id.patient_basic_screenjob_value_ett);
        screenJobMoreIcon = (ImageView) findViewById(R.id.patient_basic_screenjob_more_ivw);
    }

    /**
     * Takes the visit list from the loaded detail and keeps it in encounterList for the delete
     * check. A new adapter is built on each load. An item click reads that entry's encryptId from
     * the adapter's data and opens its detail.
     */
    private void showEncounters(final CustomerDetail customerDetail) {
        encounterList = customerDetail.getEncounterList();
        encounterAdapter = new EncountersListAdapter(encounterList);
        encounterRecycler.setAdapter(encounterAdapter);
        encounterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String encryptId = ((CustomerEncounterInfo) adapter.getData().get(position)).getEncryptId();
                openEncounterDetail(encryptId);
            }
        });
    }

    /**
     * The request code 0 is not checked. onActivityResult reacts only to the result code the
     * detail screen returns.
     */
    private void openEncounterDetail(String encounterId) {
        Intent intent = new Intent(this, EncountersDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putString("encryptId", encounterId);
        intent.putExtras(extras);
        startActivityForResult(intent, 0);
    }

    /**
     * Produces the four-digit year text shown and sent as the enrollment year.
     */
    public String formatYear(Date date) {
        return yearFormat.format(date);
    }

    /**
     * Builds a two-item list locally instead of reading it from the database: id "0" is shown as 男
     * and id "1" as 女. fillForm uses the same mapping in reverse and treats any non-empty id other
     * than "0" as 女.
     */
    private void showGenderPicker(String dictKey, String titleText, boolean inputVisible) {
        ArrayList<Dicts> dictses = new ArrayList<Dicts>();
        Dicts dictsMan = new Dicts();
        dictsMan.setDictId("0");
        dictsMan.setDictKey(dictKey);
        dictsMan.setDictValue("男");
        dictses.add(dictsMan);
        Dicts dictsWoman = new Dicts();
        dictsWoman.setDictId("1");
        dictsWoman.setDictKey(dictKey);
        dictsWoman.setDictValue("女");
        dictses.add(dictsWoman);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(titleText);
        dictPicker.setInputVisible(inputVisible);
        dictPicker.setItems(dictses);
        dictPicker.show();
    }

    /**
     * Creates a new dialog each time, so callers attach the selection listener after this call.
     * The dialog starts with an empty school list and receives the job id and whether its search
     * box shows.
     */
    private void showSchoolPicker(String jobId, String titleText, boolean inputVisible) {
        ArrayList<School> schools = new ArrayList<School>();
        schoolPicker = new SchoolSelectDialog(this).build();
        schoolPicker.setTitle(titleText);
        schoolPicker.setJobId(jobId);
        schoolPicker.setSearchVisible(inputVisible);
        schoolPicker.setSchools(schools);
        schoolPicker.show();
    }

    /**
     * Sends a GET with no parameters to the configured getCustomers address with encryptId
     * appended. On success, a parsed detail fills the form and the visit list, and a null parse
     * leaves the screen as it was. Every outcome except onEmpty stops the refresh indicator.
     * onEmpty issues the same request again, and each further empty response triggers another one.
     */
    private void loadCustomer(final String encryptId, final AnimatedProgressDialog dialog) {
        HashMap<String, Object> arrParam = new HashMap<>();
        String requestUrl = AppConfig.getConfigItem("getCustomers") + encryptId;
        Logger.getInstance().error(PatientAddActivity.class, "getCustomers data:" + arrParam);
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("get", requestUrl, arrParam, dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> mapResult) {
                String resultBody = mapResult.get("returnObject");
                ResponseParser parser = new ResponseParser();
                CustomerDetail customerDetail = parser.parseCustomerDetail(resultBody);
                if (customerDetail != null) {
                    fillForm(customerDetail);
                    showEncounters(customerDetail);

                }
                hideRefreshing();
                Logger.getInstance().error(PatientAddActivity.class, "getCustomers data:" + resultBody);
            }

            @Override
            public void onMessage(String msg) {
                hideRefreshing();
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                hideRefreshing();
            }

            @Override
            public void onEmpty() {
                loadCustomer(encryptId, dialog);
            }
        });
    }

    /**
     * Two fixed items: id "0" is shown as 否 and id "1" as 是. The yes/no flag fields and the switch
     * statements that read them expect exactly these ids.
     */
    private void showYesNoPicker(String dictKey, String titleText, boolean inputVisible) {
        ArrayList<Dicts> dictses = new ArrayList<Dicts>();
        Dicts dictsNo = new Dicts();
        dictsNo.setDictId("0");
        dictsNo.setDictKey(dictKey);
        dictsNo.setDictValue("否");
        dictses.add(dictsNo);
        Dicts dictsYes = new Dicts();
        dictsYes.setDictId("1");
        dictsYes.setDictKey(dictKey);
        dictsYes.setDictValue("是");
        dictses.add(dictsYes);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(titleText);
        dictPicker.setInputVisible(inputVisible);
        dictPicker.setItems(dictses);
        dictPicker.show();
    }

    /**
     * Puts the loaded record on screen in read-only mode. It copies ids into the fields
     * saveCustomer sends, sets the display text (turning dictionary ids into names through the
     * local database), then disables the inputs and detaches the row listeners. It runs on every
     * load, including pull-to-refresh.
     */
    private void fillForm(CustomerDetail customerDetail) {
        nameEdit.setText(customerDetail.getName());

        // Student data is copied into the fields only when the flag parses as true. Otherwise the
        // earlier field values stay and the student detail block is hidden.
        isStudentId = customerDetail.getIsStudent();
        if (parseBoolean(isStudentId)) {
            schoolId = customerDetail.getSchoolId();
            schoolName = customerDetail.getSchoolName();
            classes = customerDetail.getClasses();
            grade = customerDetail.getGrade();
            studentNo = customerDetail.getStudentNo();
            enrollmentYear = customerDetail.getEnrollmentYear();

            studentLayout.setVisibility(View.VISIBLE);
            studentInfoLayout.setVisibility(View.VISIBLE);
            studentView.setText("是");
            studentMoreIcon.setVisibility(View.INVISIBLE);
            schoolView.setText(schoolName);
            schoolMoreIcon.setVisibility(View.INVISIBLE);
            studentNumEdit.setText(studentNo);
            studentNumEdit.setEnabled(false);
            enrollmentYearView.setText(enrollmentYear);
            enrollmentYearMoreIcon.setVisibility(View.INVISIBLE);
            //年级
            String gradeName = EyeApplication.dbAdapter.getDictByDictId(grade, "education_level");
            gradeView.setText(defaultIfEmpty(grade, gradeName));
            gradeView.setEnabled(false);
            //班级
            classEdit.setText(classes);
            classEdit.setEnabled(false);

            // Student rows are locked for the read-only display, and enterEditMode re-attaches
            // them.
            studentLayout.setOnClickListener(null);
            schoolLayout.setOnClickListener(null);
            enrollmentYearLayout.setOnClickListener(null);

        } else {
            studentLayout.setVisibility(View.VISIBLE);
            studentInfoLayout.setVisibility(View.GONE);
            studentView.setText("否");
            studentMoreIcon.setVisibility(View.INVISIBLE);
            studentLayout.setOnClickListener(null);
        }

        sexId = customerDetail.getSex();
        if (!TextUtils.isEmpty(sexId)) {
            // Any non-empty id other than "0" is shown as 女.
            sexView.setText(sexId.equals("0") ? "男" : "女");
        }
        doctorNameView.setText(customerDetail.getDoctorName());
        doctorNameView1.setText(customerDetail.getDoctorName());
        birthdayView.setText(customerDetail.getBirthday());
        identityView.setText(customerDetail.getIdCard());
        mobilephoneEdit.setText(customerDetail.getTeleno());
        hrProvId = customerDetail.getHrProvId();
        hrCityId = customerDetail.getHrCityId();
        hrAreaId = customerDetail.getHrAreaId();
        // This text is overwritten below by the joined hr* region names, so only that joined text
        // stays visible.
        censusRegisterView.setText(customerDetail.getHouseholdRegister());
        lpProvId = customerDetail.getLpProvId();
        lpCityId = customerDetail.getLpCityId();
        lpAreaId = customerDetail.getLpAreaId();
        lpProvName = customerDetail.getLpProvName();
        lpCityName = customerDetail.getLpCityName();
        lpAreaName = customerDetail.getLpAreaName();
        // livePlaceText and livePlace both start as the detail address. A later current-address
        // pick overwrites livePlaceText with region names only.
        livePlaceText = customerDetail.getLivePlace();
        livePlace = customerDetail.getLivePlace();
        String lpProvName1 = lpProvName;
        String lpCityName1 = lpCityName;
        String lpAreaName1 = lpAreaName;
        String addressText = "";
        if (!TextUtils.isEmpty(lpProvName1)) {
            addressText = addressText + lpProvName1;
        }
        if (!TextUtils.isEmpty(lpCityName1)) {
            addressText = addressText + lpCityName1;
        }
        if (!TextUtils.isEmpty(lpAreaName1)) {
            addressText = addressText + lpAreaName1;
        }
        // Unlike enterEditMode, the read-only view appends the detail address to the region names.
        // For example, names A, B and C with detail D show as "ABCD".
        if (!TextUtils.isEmpty(livePlaceText)) {
            addressText = addressText + livePlaceText;
        }
        currentAddressView.setText(addressText);
        String provName = customerDetail.getHrProvName();
        String cityName = customerDetail.getHrCityName();
        String areaName = customerDetail.getHrAreaName();
        String addressText2 = "";
        if (!TextUtils.isEmpty(provName)) {
            addressText2 = addressText2 + provName;
        }
        if (!TextUtils.isEmpty(cityName)) {
            addressText2 = addressText2 + cityName;
        }
        if (!TextUtils.isEmpty(areaName)) {
            addressText2 = addressText2 + areaName;
        }
        censusRegisterView.setText(addressText2);
        // The detail row is hidden in read mode because its text is already part of the address
        // line above.
        detailAddressLayout.setVisibility(View.GONE);
        medicalCardTypeId = customerDetail.getMedicalCardType();
        // The card type is stored as an id and shown by its medical_card dictionary name.
        // marital_status and education_levels below are handled the same way.
        String cardType = EyeApplication.dbAdapter.getDictByDictId(medicalCardTypeId, "medical_card");
        medicalCardTypeView.setText(cardType);
        String cardNumber = customerDetail.getMedicalCardId();
        // The number row is only ever made visible here, never hidden, so an empty number leaves
        // its visibility as it was.
        if (!TextUtils.isEmpty(cardNumber)) {
            medicalCardNumEdit.setText(cardNumber);
            medicalCardNumLayout.setVisibility(View.VISIBLE);
        }
        nationId = customerDetail.getNationId();
        nationView.setText(customerDetail.getNationName());
        maritalStatusId = customerDetail.getMaritalStatus();
        String maritalStatus = EyeApplication.dbAdapter.getDictByDictId(maritalStatusId, "marital_status");
        marriageView.setText(maritalStatus);
        professionEdit.setText(customerDetail.getOccupation());
        jobEdit.setText(customerDetail.getEmploymentSituation());
        educationLevelsId = customerDetail.getEducationLevels();
        String educationLevels = EyeApplication.dbAdapter.getDictByDictId(educationLevelsId, "education_levels");
        cultureView.setText(educationLevels);
        isDiabetes = customerDetail.getIsDiabetes();
        if (!TextUtils.isEmpty(isDiabetes)) {
            // Any non-empty value other than "0" reads as 是, but the switch below only acts on "1"
            // and "0".
            diabetesView.setText(isDiabetes.equals("0") ? "否" : "是");
            switch (isDiabetes) {
                case "1":
                    diabetesTimeLayout.setVisibility(View.VISIBLE);
                    bloodGlucoseLayout.setVisibility(View.VISIBLE);
                    diabetesTimeView.setText(customerDetail.getDiabetesDiagnosisDate());
                    // For a patient with diabetes the date and status rows are filled and locked.
                    // enterEditMode unlocks them.
                    diabetesTimeLayout.setOnClickListener(null);
                    diabetesTimeMoreIcon.setVisibility(View.INVISIBLE);
                    diabetesStatus = customerDetail.getDiabetesStatus();
                    String diabetesStatusName = EyeApplication.dbAdapter.getDictByDictId(diabetesStatus, "diease_control");
                    bloodGlucoseView.setText(diabetesStatusName);
                    bloodGlucoseLayout.setOnClickListener(null);
                    bloodGlucoseMoreIcon.setVisibility(View.INVISIBLE);
                    break;
                case "0":
                    diabetesTimeLayout.setVisibility(View.GONE);
                    bloodGlucoseLayout.setVisibility(View.GONE);
                    break;
            }
        }
        isHypertension = customerDetail.getIsHypertension();
        if (!TextUtils.isEmpty(isHypertension)) {
            // Hypertension follows the same pattern as diabetes: "1" fills and locks the date and
            // status rows, and "0" hides them.
            hypertensiveView.setText(isHypertension.equals("0") ? "否" : "是");
            switch (isHypertension) {
                case "1":
                    hypertensiveTimeLayout.setVisibility(View.VISIBLE);
                    hypertensionStatusLayout.setVisibility(View.VISIBLE);
                    hypertensiveTimeView.setText(customerDetail.getHypertensionDiagnosisDate());
                    hypertensiveTimeLayout.setOnClickListener(null);
                    hypertensiveTimeMoreIcon.setVisibility(View.INVISIBLE);
                    hypertensionStatus = customerDetail.getHypertensionStatus();
                    String hypertensionStatusName = EyeApplication.dbAdapter.getDictByDictId(hypertensionStatus, "diease_control");
                    hypertensionStatusView.setText(hypertensionStatusName);
                    hypertensionStatusLayout.setOnClickListener(null);
                    hypertensionStatusMoreIcon.setVisibility(View.INVISIBLE);
                    break;
                case "0":
                    hypertensiveTimeLayout.setVisibility(View.GONE);
                    hypertensionStatusLayout.setVisibility(View.GONE);
                    break;
            }
        }
        diseasesOtherEdit.setText(customerDetail.getDiseasesOther());
        oculoIsGlaucoma = customerDetail.getOculoIsGlaucoma();
        // Each history flag is shown only when non-empty, with "0" as 否 and anything else as 是.
        if (!TextUtils.isEmpty(oculoIsGlaucoma)) {
            glaucomaView.setText(oculoIsGlaucoma.equals("0") ? "否" : "是");
        }
        oculoIsDr = customerDetail.getOculoIsDr();
        if (!TextUtils.isEmpty(oculoIsDr)) {
            retinaView.setText(oculoIsDr.equals("0") ? "否" : "是");
        }
        oculoOtherEdit.setText(customerDetail.getOculoOther());
        familyIsGlaucoma = customerDetail.getFamilyIsGlaucoma();
        if (!TextUtils.isEmpty(familyIsGlaucoma)) {
            familyGlaucomaView.setText(familyIsGlaucoma.equals("0") ? "否" : "是");
        }
        familyIsHypertension = customerDetail.getFamilyIsHypertension();
        if (!TextUtils.isEmpty(familyIsHypertension)) {
            familyHypertensiveView.setText(familyIsHypertension.equals("0") ? "否" : "是");
        }
        familyOtherEdit.setText(customerDetail.getFamilyOther());
        smoke = customerDetail.getSmoke();
        // Habit values are shown exactly as the server sent them, with no dictionary lookup.
        smokingView.setText(smoke);
        drink = customerDetail.getDrink();
        drinkView.setText(drink);
        sport = customerDetail.getSport();
        exerciseView.setText(sport);
        electrTime = customerDetail.getElectrTime();
        electronicsView.setText(electrTime);

        // Locks the form: inputs are disabled, every picker row loses this listener and the arrows
        // are hidden. enterEditMode undoes each of these steps.
        nameEdit.setEnabled(false);
        identityView.setEnabled(false);
        mobilephoneEdit.setEnabled(false);
        medicalCardNumEdit.setEnabled(false);
        professionEdit.setEnabled(false);
        jobEdit.setEnabled(false);
        diseasesOtherEdit.setEnabled(false);
        oculoOtherEdit.setEnabled(false);
        familyOtherEdit.setEnabled(false);
        sexLayout.setOnClickListener(null);
        birthdayLayout.setOnClickListener(null);
        censusRegisterLayout.setOnClickListener(null);
        currentAddressLayout.setOnClickListener(null);
        medicalCardTypeLayout.setOnClickListener(null);
        nationLayout.setOnClickListener(null);
        marriageLayout.setOnClickListener(null);
        cultureLayout.setOnClickListener(null);
        diabetesLayout.setOnClickListener(null);
        hypertensiveLayout.setOnClickListener(null);
        glaucomaLayout.setOnClickListener(null);
        retinaLayout.setOnClickListener(null);
        familyGlaucomaLayout.setOnClickListener(null);
        familyHypertensiveLayout.setOnClickListener(null);
        smokingLayout.setOnClickListener(null);
        drinkLayout.setOnClickListener(null);
        exerciseLayout.setOnClickListener(null);
        electronicsLayout.setOnClickListener(null);
        gradeLayout.setOnClickListener(null);
        setDetailVisibility(View.INVISIBLE);
    }

    /**
     * Sends a DELETE to the configured deleteCustomers address with encryptId appended. Success
     * finishes the screen with result 10002. Message and error responses do nothing further, and
     * an empty response sends the request again.
     */
    private void deleteCustomer(final String encryptId) {
        showDialog(progressDialog);
        HashMap<String, Object> arrParam = new HashMap<>();
        String requestUrl = AppConfig.getConfigItem("deleteCustomers") + encryptId;
        Logger.getInstance().error(PatientDetailActivity.class, "deleteCustomers data:" + arrParam);
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("delete", requestUrl, arrParam, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> mapResult) {
                finishWithResultCode(10002);
            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onEmpty() {
                deleteCustomer(encryptId);
            }
        });
    }

    /**
     * Validates in a fixed order: name, sex and birthday, then the format of the identity number
     * and the phone number when present. It stops at the first failure with a dialog whose OK
     * re-enables the finish button. It then gathers values from view text and id fields into a PUT
     * body for the configured putCustomers address. An empty response calls saveCustomer again,
     * which repeats the validation and re-reads the form.
     */
    private void saveCustomer(final String encryptId) {
        String nameText = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nameText)) {
            new AlertDialogBuilder(this)
                    .builder()
                    .setMessage("姓名不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    }).show();
            return;
        }

        // Sex is checked through sexId, which only the sex picker or fillForm sets.
        if (TextUtils.isEmpty(sexId)) {
            new AlertDialogBuilder(this)
                    .builder()
                    .setMessage("性别不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    }).show();
            return;
        }

        // The birthday is checked through its view text, which the date picker or fillForm fills.
        String birthdayText = birthdayView.getText().toString().trim();
        if (TextUtils.isEmpty(birthdayText)) {
            new AlertDialogBuilder(this)
                    .builder()
                    .setMessage("出生日期不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    }).show();
            return;
        }

        String identity = identityView.getText().toString().trim();
        // Only a non-empty identity number is checked. The pattern accepts 15 characters (a
        // nonzero digit, seven digits, month, day, three digits) or 18 characters (a nonzero
        // digit, five digits, a year not starting with 0, month, day, then four digits or three
        // digits followed by X or x).
        if (!TextUtils.isEmpty(identity)) {
            // 15 或 18 位身份证号
            if (!Pattern.matches("^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$", identity)) {
                new AlertDialogBuilder(this)
                        .builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setMessage("身份证号格式不对")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishButton.setEnabled(true);
                            }
                        }).show();
                return;
            }
        }
        String teleno = mobilephoneEdit.getText().toString().trim();
        // The phone number is checked only when non-empty, using RegexUtils.isPhoneNumber.
        if (!TextUtils.isEmpty(teleno)) {
            if (!RegexUtils.isPhoneNumber(teleno)) {
                new AlertDialogBuilder(this)
                        .builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setMessage("手机号格式不对")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishButton.setEnabled(true);
                            }
                        }).show();
                return;
            }
        }

        censusRegisterView.getText().toString().trim();
        // 详细地址
        String livePlace = detailAddressEdit.getText().toString().trim();
        // 就医卡编号
        String medicalCardId = medicalCardNumEdit.getText().toString().trim();
        String occupation = professionEdit.getText().toString().trim();
        String employmentSituation = jobEdit.getText().toString().trim();
        String diabetesDiagnosisDate = diabetesTimeView.getText().toString().trim();
        String hypertensionDiagnosisDate = hypertensiveTimeView.getText().toString().trim();
        String diseasesOther = diseasesOtherEdit.getText().toString().trim();
        String oculoOther = oculoOtherEdit.getText().toString().trim();
        String familyOther = familyOtherEdit.getText().toString().trim();
        showDialog(progressDialog);
        // The doctor id is read again so the body carries the id stored at save time.
        doctorId = PrefsManager.getInstance(this).getDoctor().getId();

        // Each entry goes through putIfNotEmpty. The PUT address carries no id, so the encryptId
        // entry is what identifies the record being updated.
        HashMap<String, Object> arrParam = new HashMap<>();
        putIfNotEmpty(arrParam, "encryptId", encryptId);
        putIfNotEmpty(arrParam, "name", nameText);
        putIfNotEmpty(arrParam, "sex", sexId);
        putIfNotEmpty(arrParam, "birthday", birthdayText);
        putIfNotEmpty(arrParam, "teleno", teleno);
        putIfNotEmpty(arrParam, "idCard", identity);
        // Region codes come from fillForm or from the latest city pick for each target. The text
        // of the address views is not sent.
        putIfNotEmpty(arrParam, "lpProvId", lpProvId);
        putIfNotEmpty(arrParam, "lpCityId", lpCityId);
        putIfNotEmpty(arrParam, "lpAreaId", lpAreaId);
        putIfNotEmpty(arrParam, "livePlace", livePlace);
        putIfNotEmpty(arrParam, "hrProvId", hrProvId);
        putIfNotEmpty(arrParam, "hrCityId", hrCityId);
        putIfNotEmpty(arrParam, "hrAreaId", hrAreaId);
        putIfNotEmpty(arrParam, "medicalCardType", medicalCardTypeId);
        putIfNotEmpty(arrParam, "medicalCardId", medicalCardId);
        putIfNotEmpty(arrParam, "nationId", nationId);
        putIfNotEmpty(arrParam, "maritalStatus", maritalStatusId);
        putIfNotEmpty(arrParam, "occupation", occupation);
        putIfNotEmpty(arrParam, "employmentSituation", employmentSituation);
        putIfNotEmpty(arrParam, "educationLevels", educationLevelsId);
        putIfNotEmpty(arrParam, "doctorId", doctorId);
        putIfNotEmpty(arrParam, "isDiabetes", isDiabetes);
        putIfNotEmpty(arrParam, "diabetesDiagnosisDate", diabetesDiagnosisDate);
        putIfNotEmpty(arrParam, "diabetesStatus", diabetesStatus);
        putIfNotEmpty(arrParam, "isHypertension", isHypertension);
        putIfNotEmpty(arrParam, "hypertensionDiagnosisDate", hypertensionDiagnosisDate);
        putIfNotEmpty(arrParam, "hypertensionStatus", hypertensionStatus);
        putIfNotEmpty(arrParam, "diseasesOther", diseasesOther);
        putIfNotEmpty(arrParam, "oculoIsGlaucoma", oculoIsGlaucoma);
        putIfNotEmpty(arrParam, "oculoIsDr", oculoIsDr);
        putIfNotEmpty(arrParam, "oculoOther", oculoOther);
        putIfNotEmpty(arrParam, "familyIsGlaucoma", familyIsGlaucoma);
        putIfNotEmpty(arrParam, "familyIsHypertension", familyIsHypertension);
        putIfNotEmpty(arrParam, "familyOther", familyOther);
        // Habit values are re-read from the view text just before sending, so the picked display
        // text is what the server receives.
        smoke = smokingView.getText().toString().trim();
        drink = drinkView.getText().toString().trim();
        sport = exerciseView.getText().toString().trim();
        electrTime = electronicsView.getText().toString().trim();
        putIfNotEmpty(arrParam, "smoke", smoke);
        putIfNotEmpty(arrParam, "drink", drink);
        putIfNotEmpty(arrParam, "sport", sport);
        putIfNotEmpty(arrParam, "electrTime", electrTime);
        //是否是学生
        isStudentId = studentView.getText().toString().trim();
        if (TextUtils.isEmpty(isStudentId)) {
            isStudentId = "0";
        } else {
            isStudentId = isStudentId.equals("是") ? "1" : "0";
        }
        classes = classEdit.getText().toString().trim();
        studentNo = studentNumEdit.getText().toString().trim();
        enrollmentYear = enrollmentYearView.getText().toString().trim();
        putIfNotEmpty(arrParam, "isStudent", isStudentId);
        // The school id and name are not re-read from the views. They hold the loaded values or
        // the last school pick.
        putIfNotEmpty(arrParam, "schoolId", schoolId);
        putIfNotEmpty(arrParam, "schoolName", schoolName);
        putIfNotEmpty(arrParam, "classes", classes);
        putIfNotEmpty(arrParam, "grade", grade);
        putIfNotEmpty(arrParam, "studentNo", studentNo);
        putIfNotEmpty(arrParam, "enrollmentYear", enrollmentYear);
        putIfNotEmpty(arrParam, "screenJobId", screenJobId);

        String requestUrl = AppConfig.getConfigItem("putCustomers");
        Logger.getInstance().error(PatientDetailActivity.class, "putCustomers data:" + arrParam);
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("put", requestUrl, arrParam, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> mapResult) {
                // Success replaces this screen with a fresh read-only instance rather than
                // switching the form back in place.
                restartActivity();
            }

            @Override
            public void onMessage(String msg) {
                finishButton.setEnabled(true);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishButton.setEnabled(true);
            }

            @Override
            public void onEmpty() {
                saveCustomer(encryptId);
            }
        });
    }

    /**
     * Asks the server whether another record already uses a value. The type is appended to the
     * configured check address (1 for mobile, 2 for identity number, 3 for medical card number),
     * and the value is sent as keyword. A non-null first result counts as a match. The dialog
     * names that record's patient, OK keeps the entered value and Cancel clears the field.
     * Message, error and no-match outcomes show nothing, and an empty response repeats the check.
     */
    private void checkDuplicate(final int type, final String keyword) {
        showDialog(progressDialog);
        Map<String, Object> arrParam = new HashMap<>();
        arrParam.put("keyword", keyword);
        String requestUrl = AppConfig.getConfigItem("check") + type;
        Logger.getInstance().error(PatientAddActivity.class, "check data:" + arrParam);
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("get", requestUrl, arrParam, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> mapResult) {
                String resultBody = mapResult.get("returnObject");
                ResponseParser parser = new ResponseParser();
                CustomerDetail customerDetail = parser.parseFirstCustomerDetail(resultBody);
                if (customerDetail != null) {
                    switch (type) {
                        case 1:
                            String mobileText = "此手机号码（" + customerDetail.getName() + "）已存在，是否继续创建？";
                            new AlertDialogBuilder(PatientDetailActivity.this)
                                    .builder()
                                    .setMessage(mobileText)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mobilephoneEdit.setText("");
                                }
                            }).show();
                            break;
                        case 2:
                            String identityText = "此身份证号（" + customerDetail.getName() + "）已存在，是否继续创建？";
                            new AlertDialogBuilder(PatientDetailActivity.this)
                                    .builder()
                                    .setMessage(identityText)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    identityView.setText("");
                                }
                            }).show();
                            break;
                        case 3:
                            String medicalCardText = "此就医卡号（" + customerDetail.getName() + "）已存在，是否继续创建？";
                            new AlertDialogBuilder(PatientDetailActivity.this)
                                    .builder()
                                    .setMessage(medicalCardText)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    medicalCardNumEdit.setText("");
                                }
                            }).show();
                            break;
                    }
                }
                Logger.getInstance().error(PatientDetailActivity.class, "getCustomers data:" + resultBody);
            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onEmpty() {
                checkDuplicate(type, keyword);
            }
        });
    }

    /**
     * Produces the year-month-day text written into the birthday and diagnosis-date views.
     */
    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Sends the page index and page size as strings. titleText and inputVisible are only passed
     * through to the picker shown on success. An empty response repeats the request with the same
     * arguments.
     */
    private void loadScreenJobs(int pgIndex, int pgCnt, final AnimatedProgressDialog dialog, String titleText, boolean inputVisible) {
        Map<String, Object> arrParam = new HashMap<>();
        arrParam.put("pgIndex", String.valueOf(pgIndex));
        arrParam.put("pgCnt", String.valueOf(pgCnt));
        String requestUrl = AppConfig.getConfigItem("getScreenJobsNoFinished");
        Logger.getInstance().error(PatientDetailActivity.class, "getScreenJobsNoFinished data:" + arrParam);
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("get", requestUrl, arrParam, dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> mapResult) {
                screenJobList.clear();

                // The "无" entry with an empty id comes first and is marked checked, which gives a
                // way to clear the job. Picking it sets screenJobId to "" and skips the school
                // picker.
                ScreenJobBase screenJob = new ScreenJobBase();
                screenJob.setId("");
                screenJob.setName("无");
                screenJob.setCheck(true);
                screenJobList.add(screenJob);
                String resultBody = mapResult.get("returnObject");
                ResponseParser parser = new ResponseParser();
                ArrayList<ScreenJobBase> screenJobs = parser.parseScreenJobBases(resultBody);
                screenJobList.addAll(screenJobs);
                showScreenJobPicker(screenJobList, titleText, inputVisible);
            }

            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
            }

            @Override
            public void onEmpty() {
                loadScreenJobs(pgIndex, pgCnt, dialog, titleText, inputVisible);
            }
        });
    }

    /**
     * Maps each job to a Dicts that carries only an id and a value, so the generic option dialog
     * can list it. The listener is attached after show(), on the dialog just created.
     */
    private void showScreenJobPicker(List<ScreenJobBase> screenJobList, String titleText, boolean inputVisible) {
        ArrayList<Dicts> dicts = new ArrayList<Dicts>();
        for (ScreenJobBase screenJob : screenJobList) {
            Dicts dictsMan = new Dicts();
            dictsMan.setDictId(screenJob.getId());
            dictsMan.setDictValue(screenJob.getName());
            dicts.add(dictsMan);
        }
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(titleText);
        dictPicker.setInputVisible(inputVisible);
        dictPicker.setItems(dicts);
        dictPicker.show();
        dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
            @Override
            public void onSelect(Dicts selected) {
                screenJobView.setText(selected.getDictValue());
                screenJobId = selected.getDictId();
                // Picking a job with a non-empty id leads straight into the school picker,
                // filtered by that job, with the same list-pick and keyword handling as the school
                // row.
                if (!TextUtils.isEmpty(screenJobId)) {
                    showSchoolPicker(screenJobId, "学校", true);
                    schoolPicker.setOnSchoolSelectListener(new SchoolSelectDialog.OnSchoolSelectListener() {
                        @Override
                        public void onSchoolSelected(School school) {
                            schoolId = school.getId();
                            schoolName = school.getName();
                            schoolView.setText(schoolName);
                        }

                        @Override
                        public void onKeywordConfirmed(String keyword) {
                            schoolId = "";
                            schoolName = keyword;
                            schoolView.setText(schoolName);
                        }
                    });
                }
            }
        });
    }

    /**
     * Items come from the local dictionary table for dictKey. The caller attaches the listener
     * after this returns, on the new dialog.
     */
    private void showDictPicker(String dictKey, String titleText, boolean inputVisible) {
        ArrayList<Dicts> dictses = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(titleText);
        dictPicker.setInputVisible(inputVisible);
        dictPicker.setItems(dictses);
        dictPicker.show();
    }

    /**
     * Shows the dialog only when it exists and is not already up, so calls from overlapping
     * requests do not stack show calls.
     */
    private void showDialog(AnimatedProgressDialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_detail;
    }

    /**
     * Binds one visit row per entry. The item layout must contain the four ids looked up in
     * convert.
     */
    private class EncountersListAdapter extends BaseQuickAdapter<CustomerEncounterInfo, BaseViewHolder> {

        private EncountersListAdapter(List<CustomerEncounterInfo> data) {
            super(R.layout.activity_patient_detail_encounters_item, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, CustomerEncounterInfo encounters) {
            TextView eyeTypeValueView = (TextView) baseViewHolder.getView(R.id.patient_detail_encounters_eyetype_value_tvw);
            TextView symptomValueView = (TextView) baseViewHolder.getView(R.id.patient_detail_encounters_symptom_value_tvw);
            TextView durationValueView = (TextView) baseViewHolder.getView(R.id.patient_detail_encounters_duration_value_tvw);
            TextView visitDateValueView = (TextView) baseViewHolder.getView(R.id.patient_detail_encounters_visitdate_value_tvw);

            // 显示基础字段
            String eyeType = encounters.getEyeType();
            // The eye type arrives as a dictionary id and is shown by its eye_type name. An empty
            // id leaves the view as it is.
            if (!TextUtils.isEmpty(eyeType)) {
                String eyeTypeName = EyeApplication.dbAdapter.getDictByDictId(eyeType, "eye_type");
                eyeTypeValueView.setText(eyeTypeName);
            }
            // Duration, symptom and visit date are shown exactly as the server sent them.
            durationValueView.setText(encounters.getDuration());
            symptomValueView.setText(encounters.getSymptom());
            visitDateValueView.setText(encounters.getVisitDate());

        }
    }
}
