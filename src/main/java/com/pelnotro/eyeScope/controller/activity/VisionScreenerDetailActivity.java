/*
 * Shows one vision screening record, read-only. The record id arrives as the intent extra
 * encryptId. loadVisionScreeners fetches the record with a GET to the configured
 * getVisionScreeners prefix plus that id. On success it hands the parsed detail in turn to
 * showCustomer, showVisitDate, showSymptoms, showExamResults and updateDeleteVisibility. The first
 * load in setupViews and every pull-to-refresh both go through reload, so they use the same id and
 * the same progress dialog. The view fields are looked up in initListeners, which must therefore
 * run before initData, initViews and setupViews touch them. Deleting asks for confirmation, sends
 * a DELETE request and, on success, finishes the activity with a result code.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.CustomerBase;
import com.pelnotro.eyeScope.bean.VisionScreenerDetail;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VisionScreenerDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id of the screening record, taken from the intent extra. It is appended to both the load URL
     * and the delete URL, and stays null if the extra is missing.
     */
    private String encryptId;
    private Bundle extras;

    private ImageView timeArrow;
    private ImageView eyeTypeMoreIcon;
    private ImageView durationMoreIcon;

    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private TextView headerTitleText;
    private RelativeLayout timeLayout;
    private TextView timeText;

    private RelativeLayout symptomLayout;
    private RelativeLayout eyeTypeLayout;
    private RelativeLayout durationLayout;

    private TextView symptomValueText;
    private TextView eyeTypeValueText;
    private EditText durationEdit;
    private TextView durationUnitText;
    private Button deleteButton;

    private RelativeLayout bottomLayout;
    /**
     * Formats picker dates as a four-digit year, two-digit month and two-digit day joined by
     * hyphens.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Visit date string exactly as the server sent it; it is shown as-is and not parsed with
     * dateFormat.
     */
    private String visitDate;

    private TextView userNameText;
    private TextView userAgeText;
    private TextView schoolText;
    private TextView gradeText;
    private TextView classText;

    private ConstraintLayout studentLayout;
    private ConstraintLayout noStudentLayout;

    private ImageView studentHeadIcon;
    private ImageView studentTypeIcon;

    private ImageView noStudentHeadIcon;
    private ImageView studentSexIcon;
    private ImageView noStudentSexIcon;

    private TextView noStudentNameText;
    private TextView noStudentAgeText;
    private TextView noStudentPhoneText;

    /**
     * Created in initDatePicker; its selections only rewrite timeText.
     */
    private com.bigkoo.pickerview.TimePickerView datePicker;
    private AnimatedProgressDialog progressDialog;
    /**
     * Set by showCustomer from the loaded record and passed to PatientDetailActivity by both
     * customer cards. It is null until the first successful load.
     */
    private String customerEncryptId;
    /**
     * Id of the logged-in doctor, read in initData. It is compared with the record's creator to
     * decide whether delete is offered.
     */
    private String currentDoctorId;
    /**
     * Raw values from the last loaded record. eyeType keeps the dictionary code, not the
     * translated label shown on screen.
     */
    private String eyeType;
    private String symptom;
    private String duration;

    private TextView pupilDistanceText;
    private TextView odSeText;
    private TextView osSeText;
    private TextView odDsText;
    private TextView osDsText;
    private TextView odDcText;
    private TextView osDcText;
    private TextView odAxisText;
    private TextView osAxisText;
    private TextView odPupilSizeText;
    private TextView osPupilSizeText;

    private TextView odGazeXText;
    private TextView osGazeXText;
    private TextView odGazeYText;
    private TextView osGazeYText;
    private TextView referenceText;
    private TextView doctorNameText;

    private RefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vision_screener_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar)
                .init();
    }

    @Override
    protected void setupViews() {

        setupRefresh();

        reload();
    }

    @Override
    protected void initData() {
        // The header's right side is hidden but keeps its space, because INVISIBLE, unlike GONE,
        // still takes part in layout.
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitleText.setText(getString(R.string.vision_exam_detail_title));

        extras = getIntent().getExtras();
        if (null != extras) {
            encryptId = extras.getString("encryptId");
        }

        // Needs a doctor stored in PrefsManager at this point; its id is kept for the creator
        // check in updateDeleteVisibility.
        currentDoctorId = PrefsManager.getInstance(this).getDoctor().getId();
        // The picker starts at today and writes today into timeText; a later showVisitDate
        // overwrites that text with the record's date.
        initDatePicker(new Date());
    }

    @Override
    protected void initListeners() {
        headerLeftLayout = findViewById(R.id.include_header_left_llt);
        headerRightLayout = findViewById(R.id.include_header_right_llt);
        headerTitleText = findViewById(R.id.header_middle_tvw);

        timeLayout = findViewById(R.id.include_new_time_rlt);
        timeText = findViewById(R.id.include_new_time_vaule_tv);
        timeArrow = findViewById(R.id.include_new_arrow);

        eyeTypeMoreIcon = findViewById(R.id.encounters_eye_type_more_ivw);
        durationMoreIcon = findViewById(R.id.encounters_duration_more_ivw);

        symptomLayout = findViewById(R.id.encounters_symptom_rlt);
        eyeTypeLayout = findViewById(R.id.encounters_eye_type_rlt);
        durationLayout = findViewById(R.id.encounters_duration_rlt);

        symptomValueText = findViewById(R.id.encounters_symptom_value_tvw);
        eyeTypeValueText = findViewById(R.id.encounters_eye_type_value_tvw);
        durationEdit = findViewById(R.id.encounters_duration_value_tvw);
        durationUnitText = findViewById(R.id.encounters_duration_unit_tvw);

        // bottomLayout holds the delete button and is shown or hidden as a whole by
        // updateDeleteVisibility.
        bottomLayout = findViewById(R.id.vision_screener_bottom_rtt);
        deleteButton = findViewById(R.id.vision_screener_delete_btn);

        userNameText = findViewById(R.id.mw_user_name_tvw);
        userAgeText = findViewById(R.id.mw_user_age_tvw);
        schoolText = findViewById(R.id.mw_user_school_value_tvw);
        gradeText = findViewById(R.id.mw_user_grade_value_tvw);
        classText = findViewById(R.id.mw_user_class_value_tvw);

        noStudentHeadIcon = findViewById(R.id.mw_no_student_head_ivw);
        studentSexIcon = findViewById(R.id.mw_user_sex_ivw);
        noStudentSexIcon = findViewById(R.id.mw_no_student_user_sex_ivw);

        studentLayout = findViewById(R.id.mw_student_clt);
        noStudentLayout = findViewById(R.id.mw_no_student_clt);

        studentHeadIcon = findViewById(R.id.mw_student_head_ivw);
        studentTypeIcon = findViewById(R.id.mw_student_type_ivw);

        noStudentNameText = findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeText = findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneText = findViewById(R.id.mw_no_student_user_phone_number_tvw);

        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        // The progress dialog ignores both outside taps and the back key, so the user cannot
        // dismiss it while a request is showing it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        pupilDistanceText = findViewById(R.id.vision_screener_pupilDistance);
        odSeText = findViewById(R.id.vision_screener_odSe);
        osSeText = findViewById(R.id.vision_screener_osSe);
        odDsText = findViewById(R.id.vision_screener_odDs);
        osDsText = findViewById(R.id.vision_screener_osDs);
        odDcText = findViewById(R.id.vision_screener_odDc);
        osDcText = findViewById(R.id.vision_screener_osDc);
        odAxisText = findViewById(R.id.vision_screener_odAxis);
        osAxisText = findViewById(R.id.vision_screener_osAxis);
        odPupilSizeText = findViewById(R.id.vision_screener_odPupilSize);
        osPupilSizeText = findViewById(R.id.vision_screener_osPupilSize);
        odGazeXText = findViewById(R.id.vision_screener_odGazeX);
        osGazeXText = findViewById(R.id.vision_screener_osGazeX);
        odGazeYText = findViewById(R.id.vision_screener_odGazeY);
        osGazeYText = findViewById(R.id.vision_screener_osGazeY);
        referenceText = findViewById(R.id.vision_screener_reference_tvw);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        doctorNameText = findViewById(R.id.create_doctor_name_tvw);
    }

    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        noStudentLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onClick(View v) {
        // Both customer cards open the same patient screen. Whichever card is visible, the id
        // passed is the one showCustomer stored.
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                finish();
                break;
            case R.id.include_new_time_rlt:
                // Reachable only before the first load completes, because showVisitDate removes
                // this row's click listener.
                datePicker.show();
                break;
            case R.id.mw_no_student_clt:
                openPatientDetail(customerEncryptId);
                break;
            case R.id.mw_student_clt:
                openPatientDetail(customerEncryptId);
                break;
            case R.id.vision_screener_delete_btn:
                // Asks for confirmation first, and the dialog is made non-cancelable. Only the
                // positive button calls deleteVisionScreener; the negative button does nothing
                // beyond closing the prompt.
                new AlertDialogBuilder(this)
                        .builder()
                        .setMessage("确定删除吗")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteVisionScreener(encryptId);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
        }
    }

    private void initDatePicker(final Date dateStart) {
        // Year-month-day wheels covering the current year and the 200 years before it; for current
        // year Y the range is Y-200 to Y. setCyclic lets the wheels wrap around.
        datePicker = new com.bigkoo.pickerview.TimePickerView(this, com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        datePicker.setRange(calendar.get(Calendar.YEAR) - 200, calendar.get(Calendar.YEAR));
        datePicker.setTime(dateStart);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);

        showTime(dateStart);

        datePicker.setOnTimeSelectListener(new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // A pick in the future is clamped to now, so choosing tomorrow shows today's date
                // instead. Past and current picks are shown as chosen.
                Date now = new Date();
                if (date.after(now)) {
                    showTime(now);
                } else {
                    showTime(date);
                }
            }
        });
    }

    /**
     * Passes the customer id under the same encryptId key this activity reads, so the patient
     * screen gets it the same way. Request code 0 is used.
     */
    private void openPatientDetail(String customerId) {
        Intent intent = new Intent(VisionScreenerDetailActivity.this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", customerId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Sends a GET to the configured getVisionScreeners prefix with the record id appended. The
     * parameter map stays empty, so the id travels only in the URL.
     */
    private void loadVisionScreeners(final String encryptId, final AnimatedProgressDialog progressDialog) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        String requestUrl = AppConfig.getConfigItem("getVisionScreeners") + encryptId;
        Logger.getInstance().error(PatientAddActivity.class, "getVisionScreeners data:" + data);
        new NovateHelper(VisionScreenerDetailActivity.this).request("get", requestUrl, data, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> response) {
                String resultStr = response.get("returnObject");
                // A null parse result skips all rendering but still ends the refresh animation
                // below.
                VisionScreenerDetail visionScreenerDetail = new ResponseParser().parseVisionScreenerDetail(resultStr);
                if (null != visionScreenerDetail) {
                    showCustomer(visionScreenerDetail);
                    showVisitDate(visionScreenerDetail);
                    showSymptoms(visionScreenerDetail);
                    showExamResults(visionScreenerDetail);
                    updateDeleteVisibility(visionScreenerDetail);
                }
                // Every outcome except an empty reply ends the pull-to-refresh animation, so the
                // spinner stops after success, a server message or an error.
                finishRefresh();
            }

            @Override
            public void onEmpty() {
                // An empty reply sends the same request again with the same id and dialog, and
                // keeps repeating until a non-empty answer arrives.
                loadVisionScreeners(encryptId, progressDialog);
            }

            @Override
            public void onMessage(String msg) {
                finishRefresh();
            }

            @Override
            public void onError(com.tamic.novate.Throwable error) {
                finishRefresh();
            }
        });
    }

    private void showCustomer(VisionScreenerDetail visionScreenerDetail) {
        CustomerBase customerBase = visionScreenerDetail.getCustomer();
        // Stored for the card click handlers before any of the rendering choices below.
        customerEncryptId = customerBase.getEncryptId();

        // Sex code "0" selects the male artwork and any other value selects the female set. The
        // icons on both cards are set whichever card is shown later.
        if (customerBase.getSex().equals("0")) {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadIcon.setImageResource(R.mipmap.mw_user_head_male);

            studentSexIcon.setImageResource(R.mipmap.sex_male_student);
            noStudentSexIcon.setImageResource(R.mipmap.sex_male);

            noStudentHeadIcon.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeIcon.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadIcon.setImageResource(R.mipmap.mw_user_head_woman);

            studentSexIcon.setImageResource(R.mipmap.sex_female_student);
            noStudentSexIcon.setImageResource(R.mipmap.sex_female);

            noStudentHeadIcon.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeIcon.setImageResource(R.mipmap.mw_student_head_woman);
        }

        // A null or empty isStudent shows the plain card and "1" shows the student card. Any other
        // non-empty value also shows the plain card, but still fills the student fields first.
        String isStudent = customerBase.getIsStudent();
        if (!TextUtils.isEmpty(isStudent)) {
            userNameText.setText(customerBase.getName());
            userAgeText.setText(customerBase.getAge());
            schoolText.setText(customerBase.getSchoolName());

            String gradeCodeResource = customerBase.getGrade();
            // The grade code is looked up in the education_level dictionary, and the raw grade and
            // that label both go through defaultIfEmpty to pick the shown text.
            String gradeDictValue = EyeApplication.dbAdapter.getDictByDictId(gradeCodeResource, "education_level");
            String gradeValue = defaultIfEmpty(customerBase.getGrade(), gradeDictValue);
            gradeText.setText(gradeValue);

            classText.setText(customerBase.getClasses());

            if (isStudent.equals("1")) {
                studentLayout.setVisibility(View.VISIBLE);
                noStudentLayout.setVisibility(View.GONE);
            } else {
                // The plain card shows name, age and phone number in place of the school details.
                noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                noStudentNameText.setText(customerBase.getName());
                noStudentAgeText.setText(customerBase.getAge());
                noStudentPhoneText.setText(customerBase.getTeleno());

                studentLayout.setVisibility(View.GONE);
                noStudentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentNameText.setText(customerBase.getName());
            noStudentAgeText.setText(customerBase.getAge());
            noStudentPhoneText.setText(customerBase.getTeleno());
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showVisitDate(VisionScreenerDetail item) {
        // The date is shown verbatim and the row becomes read-only: it loses its click listener
        // and its arrow, so the date picker cannot be opened again.
        String visitDateResource = item.getVisitDate();
        visitDate = visitDateResource;
        timeText.setText(visitDate);
        timeLayout.setOnClickListener(null);
        timeArrow.setVisibility(View.GONE);
    }

    /**
     * Shows the dialog only if it exists and is not already on screen, so show is not called again
     * on a visible dialog.
     */
    private void showDialog(AnimatedProgressDialog progressDialog) {
        if (null != progressDialog && progressDialog.isShowing() == false) {
            progressDialog.show();
        }
    }

    private void showSymptoms(VisionScreenerDetail visionScreenerDetail) {
        // Puts the symptom block into read-only mode. Row listeners are cleared, the duration
        // input is disabled, and the more-icons, unit and hints are hidden.
        symptomLayout.setOnClickListener(null);
        eyeTypeLayout.setOnClickListener(null);
        durationLayout.setOnClickListener(null);

        symptomValueText.setOnClickListener(null);
        String eyeTypeCodeResource = visionScreenerDetail.getEyeType();
        // The eye type arrives as a code and is shown as its label from the eye_type dictionary.
        String eyeTypeDictValue = EyeApplication.dbAdapter.getDictByDictId(eyeTypeCodeResource, "eye_type");
        eyeTypeValueText.setText(eyeTypeDictValue);
        symptomValueText.setText(visionScreenerDetail.getSymptom());
        String durationResource = visionScreenerDetail.getDuration();
        durationEdit.setText(durationResource);

        eyeType = visionScreenerDetail.getEyeType();
        symptom = visionScreenerDetail.getSymptom();
        duration = visionScreenerDetail.getDuration();

        eyeTypeMoreIcon.setVisibility(View.INVISIBLE);
        durationMoreIcon.setVisibility(View.INVISIBLE);
        durationUnitText.setVisibility(View.INVISIBLE);
        durationEdit.setEnabled(false);

        eyeTypeValueText.setHint("");
        symptomValueText.setHint("");
        durationEdit.setHint("");
    }

    private void showTime(Date date) {
        timeText.setText(formatDate(date));
    }

    /**
     * Formats with the shared dateFormat, giving a hyphenated year-month-day string for timeText.
     */
    public String formatDate(Date mDate) {
        return dateFormat.format(mDate);
    }

    private void updateDeleteVisibility(VisionScreenerDetail item) {
        String createDoctorId = item.getDoctorId();
        // The delete bar appears only when the logged-in doctor created the record. A null creator
        // id compares unequal and hides the bar.
        if (currentDoctorId.equals(createDoctorId)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void showExamResults(VisionScreenerDetail item) {
        // Units are added only to non-empty values. A pupil distance of 62 becomes 62mm, an axis
        // of 90 becomes @90°, and an empty or null value becomes an empty string, so no bare unit
        // appears.
        String pupilDistanceResult = item.getPupilDistance();
        if (TextUtils.isEmpty(pupilDistanceResult))
            pupilDistanceResult = "";
        else
            pupilDistanceResult += "mm";
        pupilDistanceText.setText(pupilDistanceResult);
        // These six values are shown as received, with no unit or sign added.
        odSeText.setText(item.getOdSe());
        osSeText.setText(item.getOsSe());
        odDsText.setText(item.getOdDs());
        osDsText.setText(item.getOsDs());
        odDcText.setText(item.getOdDc());
        osDcText.setText(item.getOsDc());
        String odAxisResult = item.getOdAxis();
        if (TextUtils.isEmpty(odAxisResult))
            odAxisResult = "";
        else
            odAxisResult = "@" + odAxisResult + "\u00B0";
        String osAxisResult = item.getOsAxis();
        if (TextUtils.isEmpty(osAxisResult))
            osAxisResult = "";
        else
            osAxisResult = "@" + osAxisResult + "\u00B0";
        odAxisText.setText(odAxisResult);
        osAxisText.setText(osAxisResult);

        String odPupilSizeResult = item.getOdPupilSize();
        if (TextUtils.isEmpty(odPupilSizeResult))
            odPupilSizeResult = "";
        else
            odPupilSizeResult += "mm";
        String osPupilSizeResult = item.getOsPupilSize();
        if (TextUtils.isEmpty(osPupilSizeResult))
            osPupilSizeResult = "";
        else
            osPupilSizeResult += "mm";
        odPupilSizeText.setText(odPupilSizeResult);
        osPupilSizeText.setText(osPupilSizeResult);
        // Gaze angles go through formatGazeX and formatGazeY, which turn the number's sign into a
        // direction arrow.
        String odGazeXResult = item.getOdGazeX();
        odGazeXResult = formatGazeX(odGazeXResult);
        odGazeXText.setText(odGazeXResult);
        String osGazeXResult = item.getOsGazeX();
        osGazeXResult = formatGazeX(osGazeXResult);
        osGazeXText.setText(osGazeXResult);
        String odGazeYResult = item.getOdGazeY();
        odGazeYResult = formatGazeY(odGazeYResult);
        odGazeYText.setText(odGazeYResult);
        String osGazeYResult = item.getOsGazeY();
        osGazeYResult = formatGazeY(osGazeYResult);
        osGazeYText.setText(osGazeYResult);
        // The note and the creating doctor's name are shown as received.
        String referenceResult = item.getNote();
        referenceText.setText(referenceResult);
        String doctorName = item.getDoctorName();
        doctorNameText.setText(doctorName);
    }

    // Vertical gaze in degrees, prefixed with an up/down arrow by sign
    private String formatGazeY(String odGazeYResult) {
        // Expects a whole-number string. 5 becomes ↑5°, -3 becomes ↓3° and 0 becomes 0° with no
        // arrow. Empty or null input is returned unchanged. Text that is not a whole number makes
        // Integer.parseInt throw NumberFormatException.
        if(!TextUtils.isEmpty(odGazeYResult)) {
            if(Integer.parseInt(odGazeYResult)>0) {
                odGazeYResult = "↑"+Math.abs(Integer.parseInt(odGazeYResult))+"°";
            } else if(Integer.parseInt(odGazeYResult)<0) {
                odGazeYResult = "↓"+Math.abs(Integer.parseInt(odGazeYResult))+"°";
            } else {
                odGazeYResult = Math.abs(Integer.parseInt(odGazeYResult))+"°";
            }
        }
        return odGazeYResult;
    }

    // Horizontal gaze in degrees, prefixed with a left/right arrow by sign
    private String formatGazeX(String odGazeXResult) {
        // Positive values point left and negative values point right: 5 becomes ←5°, -3 becomes
        // →3° and 0 becomes 0°. Empty or null input is returned unchanged.
        if(!TextUtils.isEmpty(odGazeXResult)) {
            if(Integer.parseInt(odGazeXResult)>0) {
                odGazeXResult = "←"+Math.abs(Integer.parseInt(odGazeXResult))+"°";
            } else if(Integer.parseInt(odGazeXResult)<0) {
                odGazeXResult = "→"+Math.abs(Integer.parseInt(odGazeXResult))+"°";
            } else {
                odGazeXResult = Math.abs(Integer.parseInt(odGazeXResult))+"°";
            }
        }
        return odGazeXResult;
    }

    private void deleteVisionScreener(final String id) {
        // The progress dialog is shown before the delete request starts, if it is not already
        // visible. It cannot be cancelled by the user, because initListeners made it non-cancelable.
        showDialog(progressDialog);

        HashMap<String, Object> data = new HashMap<String, Object>();
        // DELETE request to the deleteVisionScreeners prefix with the id appended. As with
        // loading, the parameter map is empty.
        String requestUrl = AppConfig.getConfigItem("deleteVisionScreeners") + id;
        Logger.getInstance().error(PatientAddActivity.class, "deleteVisionScreeners data:" + data);
        new NovateHelper(VisionScreenerDetailActivity.this).request("delete", requestUrl, data, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> response) {
                // On success the activity closes and returns result code 10002 to its caller
                // through finishWithResultCode.
                VisionScreenerDetailActivity.this.finishWithResultCode(10002);
            }

            @Override
            public void onEmpty() {
                // An empty reply repeats the delete with the same id.
                deleteVisionScreener(id);
            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable error) {

            }
        });
    }

    /**
     * Stops the pull-to-refresh animation; load callbacks call it on every outcome except an empty
     * reply.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    private void setupRefresh() {
        // Each pull re-runs the full load, so every section is rendered again from fresh data.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload();
            }
        });
    }

    private void reload() {
        // Passes the shared progress dialog, so loading and deleting use the same dialog instance.
        loadVisionScreeners(encryptId, progressDialog);
    }
}
