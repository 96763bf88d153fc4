/*
 * Loads one shared report by the share id from the launching intent, then fills the title, report
 * fields, patient card and exam date from it, and builds an image and video grid for each eye.
 * setupViews reads the extras and hooks up pull-to-refresh, and it calls requestData unless the
 * network state is -1. The success callback runs showReportInfo, showCustomerInfo and showExamDate
 * in that order, then reveals the scroll view. showReportInfo turns the eye images and videos into
 * MedicalValue1 entries, and createItemView gives each image entry a grid row whose first cell is
 * the matching video. Taps on grid cells open a video player or an album, and the bottom button
 * and the patient cards open further detail screens.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.CustomerBase;
import com.pelnotro.eyeScope.bean.MedicalValue1;
import com.pelnotro.eyeScope.bean.ReportDetail;
import com.pelnotro.eyeScope.camera.AlbumItemAtyForJs;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.NetworkUtils;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * createItemView and the grid adapter both inflate layouts with a null parent and set the layout
 * params themselves, which is what this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class ReportDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to a fixed title in initListeners, then replaced in showReportInfo once the report type
     * is known.
     */
    private TextView titleText;
    private LinearLayout leftLayout;
    private TextView leftText;

    /**
     * Null when the intent carries no extras, and then shareId and reportText stay null.
     */
    private Bundle intentExtras;

    /**
     * Read from the "reportShareId" extra and appended as-is to the configured "reportsDetail" URL
     * in requestData.
     */
    private String shareId;
    //传递进来的报告类别
    private String reportText;

    private TextView admissionNoText;
    private TextView bedNoText;
    private TextView departmentText;
    private TextView doctorNameText;
    private TextView eyeRightVisionText;
    private TextView eyeLeftVisionText;
    private TextView clinicalSymptomsText;
    private TextView clinicalDiagnosisText;
    private TextView doctorText;
    private Button finishButton;
    /**
     * Cleared and refilled on a load that yields at least one image or video entry, with one row
     * per eye image entry.
     */
    private LinearLayout otherInfoLayout;

    /**
     * Hidden until a report has been shown, and hidden again by updateNoNetworkView when a refresh
     * finds network state -1.
     */
    private ScrollView scrollView;
    private LinearLayout noNetworkLayout;
    /**
     * A single dialog that requestData hands to every request, including the repeat request made
     * from onEmpty.
     */
    private AnimatedProgressDialog loadingDialog;

    private RelativeLayout timeLayout;
    private TextView timeValueText;
    private ImageView timeArrowImage;
    private TextView timeLabelText;

    /**
     * examineType is set by showReportInfo and decides which detail screen openExamineDetail
     * opens.
     */
    private String examDate;
    private String examineType;
    //检查加密Id
    private String examineEncryptId;

    //自定义刷新Layout
    private RefreshLayout refreshLayout;

    /**
     * Rebuilt on every load: image entries use attrType 4 and video entries use 5, with the right
     * eye added before the left.
     */
    private ArrayList<MedicalValue1> medicalValues;
    private String eyeLeftImg;
    private String eyeRightImg;
    /**
     * showReportInfo adds a video entry for an eye only when that eye's field is non-empty.
     */
    private String eyeLeftVideo;
    private String eyeRightVideo;

    /**
     * Two alternative patient cards, and showCustomerInfo makes exactly one of them visible.
     */
    private ConstraintLayout studentLayout;
    private ConstraintLayout noStudentLayout;

    private TextView userNameText;
    private TextView userAgeText;
    private TextView schoolText;
    private TextView gradeText;
    private TextView classText;
    private ImageView studentHeadImage;
    private ImageView userSexImage;
    private ImageView studentTypeImage;

    private TextView noStudentNameText;
    private TextView noStudentAgeText;
    private TextView noStudentPhoneText;
    private ImageView noStudentHeadImage;
    private ImageView noStudentSexImage;

    private String examDateValue;
    /**
     * Taken from the report's customer and passed to PatientDetailActivity when either card is
     * tapped; it is null until the first successful load.
     */
    private String customerEncryptId;

    private TextView diagnosisLabelText;

    private ImageView shareImage;

    @Override
    protected void setupViews() {
        // Uses refreshLayout and noNetworkLayout, which initListeners looks up, so that lookup
        // must have run before this method.
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            shareId = intentExtras.getString("reportShareId");
            reportText = intentExtras.getString("reportText");
        }
        initRefreshListener();
        // The first load is sent only when the current state is not -1.
        updateNetworkState(NetworkUtils.getNetworkState(this.getApplicationContext()));
    }

    /**
     * A state of -1 shows the no-network view and sends no request, 0 and 1 both load, and any
     * other value does nothing; unlike updateNoNetworkView it leaves the scroll view alone.
     */
    private void updateNetworkState(int networkState) {
        switch (networkState) {
            case -1:
                noNetworkLayout.setVisibility(View.VISIBLE);
                break;
            case 0:
                reload();
                noNetworkLayout.setVisibility(View.GONE);
                break;
            case 1:
                reload();
                noNetworkLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    /**
     * Every load goes through requestData with the same non-cancelable dialog.
     */
    private void reload() {
        requestData(loadingDialog);
    }


    private void closeActivity() {
            finish();
    }

    /**
     * Ends the pull-to-refresh animation; the onError, onMessage and successful onSuccess paths
     * call it, while a null parse result and onEmpty do not.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * On each pull it first updates the no-network view and then reloads whatever the state, so a
     * request is sent even when the state is -1.
     */
    private void initRefreshListener() {
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                int networkState = NetworkUtils.getNetworkState(getApplicationContext());
                updateNoNetworkView(networkState);
                reload();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_detail;
    }

    @Override
    protected void initData() {
    }

    /**
     * Registers this activity as click listener; the header back layout is handled in onClick and
     * the other three ids in widgetClick.
     */
    @Override
    protected void initViews() {
        leftLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        noStudentLayout.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Connects the immersive status-bar setup to the header bar include before initializing
        // it.
        immersionBar.titleBar(R.id.include_register_header_bar)
                .init();
    }

    @Override
    protected void initListeners() {
        // Despite its name, this method only looks up views and builds the dialog; click listeners
        // are attached in initViews.
        titleText = findViewById(R.id.include_settings_header_middle_tv);
        titleText.setText("报告详情");

        leftLayout = findViewById(R.id.include_settings_header_left);
        shareImage = findViewById(R.id.include_settings_header_share);
        // The header keeps only the back control, with the share icon and the left text both
        // hidden.
        shareImage.setVisibility(View.GONE);
        leftText = findViewById(R.id.include_settings_header_left_tv);
        leftText.setVisibility(View.GONE);
        admissionNoText = (TextView) findViewById(R.id.activity_report_admissionNo_ett);
        bedNoText = (TextView) findViewById(R.id.activity_report_bedNo_ett);
        departmentText = (TextView) findViewById(R.id.activity_report_departmentName_ett);
        doctorNameText = (TextView) findViewById(R.id.activity_report_doctorName_ett);
        eyeRightVisionText = (TextView) findViewById(R.id.activity_report_eyeRightVision_ett);
        eyeLeftVisionText = (TextView) findViewById(R.id.activity_report_eyeLeftVision_ett);
        clinicalSymptomsText = (TextView) findViewById(R.id.activity_report_clinical_symptoms_ett);
        clinicalDiagnosisText = (TextView) findViewById(R.id.activity_report_clinical_diagnosis_ett);
        doctorText = (TextView) findViewById(R.id.activity_report_doctor_ett);
        finishButton = (Button) findViewById(R.id.activity_report_finish_bt);
        otherInfoLayout = (LinearLayout) findViewById(R.id.activity_report_otherinfo);
        diagnosisLabelText = findViewById(R.id.activity_report_clinical_diagnosis_tvw);

//   加载进度对话框
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        // The dialog can't be dismissed by touching outside it or by pressing back.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        noNetworkLayout = (LinearLayout) findViewById(R.id.activity_report_details_not_network_llt);
        scrollView = (ScrollView) findViewById(R.id.activity_report_details_sl);

        timeLayout = findViewById(R.id.include_new_time_rlt);
        timeValueText = findViewById(R.id.include_new_time_vaule_tv);
        timeArrowImage = findViewById(R.id.include_new_arrow);
        timeLabelText = findViewById(R.id.include_new_time_tv);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back just finishes the activity through closeActivity.
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the header back layout closes the screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.include_settings_header_left:
                closeActivity();
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void widgetClick(View v) {
        // The bottom button opens the exam detail for the loaded examine id, and either patient
        // card opens the patient detail.
        switch (v.getId()) {
            case R.id.activity_report_finish_bt:
                openExamineDetail(examineEncryptId);
                break;
            case R.id.mw_student_clt:
                openPatientDetail(customerEncryptId);
                break;
            case R.id.mw_no_student_clt:
                openPatientDetail(customerEncryptId);
                break;
        }
    }

    /**
     * Turns the time row into a display-only field: it is relabelled, its click listener is
     * removed and its arrow is hidden.
     */
    private void showExamDate(ReportDetail reportDetail) {
        examDate = reportDetail.getExamDate();
        timeLabelText.setText("检查日期");
        timeValueText.setText(examDate);
        timeLayout.setOnClickListener(null);
        timeArrowImage.setVisibility(View.GONE);
    }

    //开始赋值
    private void showReportInfo(ReportDetail reportDetail) {
        // Both values are kept in fields so that openExamineDetail can use them after loading.
        examineEncryptId = reportDetail.getExamineEncryptId();
        examineType = reportDetail.getExamineType();
        String type = reportDetail.getExamineTypeName();

        // A reportText from the intent takes priority, and only when it is empty does the report's
        // type code choose the title. Example: no reportText, reportType "2" and type name T give
        // the title "T会诊报告" and the label "会诊意见". A reportText outside the three known values, or
        // a type code other than "1" to "3", leaves the title and label unchanged.
        if (TextUtils.isEmpty(reportText)) {
            if (reportDetail.getReportType() != null) {
                if (reportDetail.getReportType().equals("1")) {
                    titleText.setText(type + "咨询报告");
                    diagnosisLabelText.setText("咨询意见");
                } else if (reportDetail.getReportType().equals("2")) {
                    titleText.setText(type + "会诊报告");
                    diagnosisLabelText.setText("会诊意见");
                } else if (reportDetail.getReportType().equals("3")) {
                    titleText.setText(type + "诊断报告");
                    diagnosisLabelText.setText("临床诊断");
                }
            }
        } else if (reportText.equals("咨询报告")) {
            titleText.setText(type + reportText);
            diagnosisLabelText.setText("咨询意见");
        } else if (reportText.equals("会诊报告")) {
            titleText.setText(type + reportText);
            diagnosisLabelText.setText("会诊意见");
        } else if (reportText.equals("诊断报告")) {
            titleText.setText(type + reportText);
            diagnosisLabelText.setText("临床诊断");
        }

        examDateValue = reportDetail.getExamDate();
        admissionNoText.setText(reportDetail.getAdmissionNo());
        bedNoText.setText(reportDetail.getBedNo());
        departmentText.setText(reportDetail.getSubmitDepartment());
        doctorNameText.setText(reportDetail.getSubmitDoctor());
        eyeRightVisionText.setText(reportDetail.getEyeRightVision());
        eyeLeftVisionText.setText(reportDetail.getEyeLeftVision());
        clinicalSymptomsText.setText(reportDetail.getClinicalSymptom());
        clinicalDiagnosisText.setText(reportDetail.getClinicalDiagnosis());
        doctorText.setText(reportDetail.getDoctorName());
        eyeLeftImg = reportDetail.getEyeLeftImg();
        eyeRightImg = reportDetail.getEyeRightImg();

        // A fresh list on every load keeps repeated refreshes from stacking duplicate entries.
        medicalValues = new ArrayList<>();
        // Image entries carry the raw comma-separated path string, which createItemView splits
        // into cells.
        if (!TextUtils.isEmpty(eyeRightImg)) {
            MedicalValue1 medicalValue = new MedicalValue1();
            medicalValue.setAttrType(4);
            medicalValue.setAttrNameE("eye_right");
            medicalValue.setAttrNameC("右眼图片");
            medicalValue.setAttrValue(eyeRightImg);
            medicalValues.add(medicalValue);
        }
        if (!TextUtils.isEmpty(eyeLeftImg)) {
            MedicalValue1 medicalValue = new MedicalValue1();
            medicalValue.setAttrType(4);
            medicalValue.setAttrNameE("eye_left");
            medicalValue.setAttrNameC("左眼图片");
            medicalValue.setAttrValue(eyeLeftImg);
            medicalValues.add(medicalValue);
        }

        // The note gets "&isCover=1" appended to the video path, and the adapter later builds the
        // cover-thumbnail URL from this note.
        if (!TextUtils.isEmpty(eyeRightVideo)) {
            MedicalValue1 medicalValue = new MedicalValue1();
            medicalValue.setAttrType(5);
            medicalValue.setAttrNameE("eye_right_video");
            medicalValue.setAttrNameC("右眼视频");
            medicalValue.setAttrValue(eyeRightVideo);
            medicalValue.setNote(eyeRightVideo + "&isCover=1");
            medicalValues.add(medicalValue);
        }
        if (!TextUtils.isEmpty(eyeLeftVideo)) {
            MedicalValue1 medicalValue = new MedicalValue1();
            medicalValue.setAttrType(5);
            medicalValue.setAttrNameE("eye_left_video");
            medicalValue.setAttrNameC("左眼视频");
            medicalValue.setAttrValue(eyeLeftVideo);
            medicalValue.setNote(eyeLeftVideo + "&isCover=1");
            medicalValues.add(medicalValue);
        }

        // Only type-4 entries get a row. Videos are found by findVideoValue and shown inside the
        // row for the same eye, so a video without an image of that eye gets no row.
        if (!medicalValues.isEmpty()) {
            otherInfoLayout.removeAllViews();
            for (MedicalValue1 medicalValue : medicalValues) {
                if (medicalValue.getAttrType() != 4) {
                    continue;
                }
                otherInfoLayout.addView(createItemView(medicalValue, medicalValues));
            }
        }
    }

    /**
     * 更新无网络样式
     */
    private void updateNoNetworkView(int networkState) {
        // State -1 also hides scrollView, so content comes back only when a later load succeeds.
        // States 0 and 1 only hide the no-network layout.
        switch (networkState) {
            case -1:
                noNetworkLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                break;
            case 0:
                noNetworkLayout.setVisibility(View.GONE);
                break;
            case 1:
                noNetworkLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 描述：获取报告详细信息
     */
    private void requestData(final AnimatedProgressDialog dialog) {
        // The params map stays empty because the share id goes in the URL: config value U and
        // shareId "abc" give U + "abc".
        Map<String, Object> params = new HashMap<String, Object>();
        Logger.getInstance().debug(ReportDetailActivity.class, "shareId:" + shareId);
        String url = AppConfig.getConfigItem("reportsDetail") + shareId;

        final NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("get", url, params, dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> headers) {
                ResponseParser responseParser = new ResponseParser();
                /**
                 * 解析返回数据
                 */
                ReportDetail reportDetail = responseParser.parseReportDetail(headers.get("returnObject"));
                // The report is parsed from the "returnObject" entry. On a null result the method
                // logs and returns without ending the refresh or showing the scroll view.
                if (reportDetail == null) {
                    Logger.getInstance().info(ReportDetailActivity.class, "getReportDetailHttpHandler request get response is null");
                    return;
                }
                // The fields are filled before scrollView is made visible, so the content never
                // appears half-filled.
                showReportInfo(reportDetail);
                showCustomerInfo(reportDetail);
                showExamDate(reportDetail);
                //刷新结束
                finishRefresh();
                //赋值成功后设置允许滑动
                scrollView.setVisibility(View.VISIBLE);
                scrollView.smoothScrollTo(0, 20);
            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {
                finishRefresh();
            }

            @Override
            public void onMessage(String message) {
                //直接关闭刷新，不弹Toast提示。
                finishRefresh();
            }

            @Override
            public void onEmpty() {
                // An empty response sends the same request again with the same dialog and leaves
                // the refresh running.
                requestData(dialog);
            }
        });
    }

    private void openExamineDetail(String encryptId) {
        // examineType comes from the last loaded report: "2" opens the anterior segment detail and
        // any other value opens the fundus detail. Both pass the examine id as "encryptId" and
        // finish this screen right after starting the next one.
        if (examineType.equals("2")) {
            Intent intent = new Intent(this, AnteriorSegmentsDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("encryptId", encryptId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1115);
            finish();
        } else {
            Intent intent = new Intent(this, FundiDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("encryptId", encryptId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1115);
            finish();
        }
    }

    private void openPatientDetail(String encryptId) {
        // Unlike openExamineDetail, this keeps the report screen open underneath.
        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void showCustomerInfo(ReportDetail reportDetail) {
        // A sex code of "0" picks the male artwork for both cards, and any other value picks the
        // female artwork.
        CustomerBase customerBase = reportDetail.getCustomer();
        customerEncryptId = customerBase.getEncryptId();
        if (customerBase.getSex().equals("0")) {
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
        //判断是否是学员
        String isStudent = customerBase.getIsStudent();
        // An empty isStudent shows the plain card. "1" shows the student card. Any other non-empty
        // value also shows the plain card, although the student fields are still filled.
        if (!TextUtils.isEmpty(isStudent)) {
            userNameText.setText(customerBase.getName());
            userAgeText.setText(customerBase.getAge());
            schoolText.setText(customerBase.getSchoolName());
            // Looks up the grade id in the local dictionary under "education_level", and
            // defaultIfEmpty then chooses between the raw grade and this lookup.
            String levelValue = EyeApplication.dbAdapter.getDictByDictId(customerBase.getGrade(), "education_level");
            gradeText.setText(defaultIfEmpty(customerBase.getGrade(), levelValue));
            classText.setText(customerBase.getClasses());

            if (isStudent.equals("1")) {
                studentLayout.setVisibility(View.VISIBLE);
                noStudentLayout.setVisibility(View.GONE);
            } else {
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

    /**
     * Builds one titled row for an image entry. Its comma-separated paths become download-URL
     * cells, and the same eye's video is placed first. Example: right-eye value "r1.jpg,r2.jpg"
     * with a right video gives the cells [video, download?path=r1.jpg, download?path=r2.jpg].
     */
    private View createItemView(MedicalValue1 medicalValue, List<MedicalValue1> medicalValues) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View itemView = LayoutInflater.from(this).inflate(R.layout.activity_medical_details_chilren_image, null);
        itemView.setLayoutParams(layoutParams);
        TextView nameTextView = (TextView) itemView.findViewById(R.id.activity_medical_details_chilren_image_tv);
        ImageView noDataImageView = (ImageView) itemView.findViewById(R.id.activity_medical_details_chilren_image_no_Data);
        GridView gridView = (GridView) itemView.findViewById(R.id.activity_medical_details_chilren_image_gridview);
        nameTextView.setText(medicalValue.getAttrNameC());
        ArrayList<MedicalValue1> items = new ArrayList<MedicalValue1>();
        String imageStr = medicalValue.getAttrValue();
        if (!TextUtils.isEmpty(imageStr)) {
            noDataImageView.setVisibility(View.GONE);
            // String.split drops trailing empty pieces, so "a.jpg,b.jpg," yields two cells.
            String[] images = imageStr.split("\\,");
            for (String item : images) {
                if (medicalValue.getAttrNameE().equals("eye_left")) {
                    String itemWithComma = item + ",";
                } else if (medicalValue.getAttrNameE().equals("eye_right")) {
                    String itemWithComma = item + ",";
                }
                // Each cell copies the parent entry's metadata and changes only attrValue, which
                // becomes a full download URL.
                MedicalValue1 itemMedicalValue = new MedicalValue1();
                itemMedicalValue.setAttrNameC(medicalValue.getAttrNameC());
                itemMedicalValue.setAttrNameE(medicalValue.getAttrNameE());
                itemMedicalValue.setValueId(medicalValue.getValueId());
                itemMedicalValue.setAttrSort(medicalValue.getAttrSort());
                itemMedicalValue.setAttrType(medicalValue.getAttrType());
                itemMedicalValue.setAttrUnit(medicalValue.getAttrUnit());
                itemMedicalValue.setNote(medicalValue.getNote());
                itemMedicalValue.setAttrValue(AppConfig.getUrl("download") + "?path=" + item);
                items.add(itemMedicalValue);
            }
            // The video lookup runs after the images are added, so add(0) puts it first; the album
            // index shift in the click handler depends on this.
            MedicalValue1 medicalVideoValue = findVideoValue(medicalValues, medicalValue.getAttrNameE());
            if (medicalVideoValue != null) {
                items.add(0, medicalVideoValue);
            }
        } else {
            MedicalValue1 medicalVideoValue = findVideoValue(medicalValues, medicalValue.getAttrNameE());
            if (medicalVideoValue != null) {
                items.add(0, medicalVideoValue);
            }
            // With no image paths the no-data icon shows, though a video cell can still fill the
            // grid.
            noDataImageView.setVisibility(View.VISIBLE);
        }
        // Mode is the entry's attrNameE, such as "eye_left" or "eye_right", and inspectionPath is
        // null for these rows.
        ImageGridAdapter adapter = new ImageGridAdapter(this, items, medicalValue.getAttrNameE(), null);
        gridView.setAdapter(adapter);
        // The height must be set after setAdapter, because setGridViewHeight measures through the
        // adapter and skips a grid that has none.
        setGridViewHeight(gridView);
        adapter.notifyDataSetChanged();
        return itemView;
    }

    /**
     * Returns the first type-5 entry whose attrNameE contains nameE and whose value is non-empty.
     * "eye_right_video" contains "eye_right" but "eye_left_video" does not, so each eye gets its
     * own video; otherwise it returns null.
     */
    private MedicalValue1 findVideoValue(List<MedicalValue1> medicalValues, String nameE) {
        for (MedicalValue1 medicalValue : medicalValues) {
            if (medicalValue.getAttrType() != 5) {
                continue;
            }
            if (!medicalValue.getAttrNameE().contains(nameE)) {
                continue;
            }
            if (!TextUtils.isEmpty(medicalValue.getAttrValue())) {
                return medicalValue;
            }
        }
        return null;
    }

    /**
     * Stored as the cell's tag, so recycled cells skip repeated findViewById calls.
     */
    private static final class ViewHolder {
        private ImageView imageView;
        private ImageView playButton;
        private RelativeLayout itemLayout;
    }

    /**
     * Grid adapter over one eye's cells, where each cell's attrType decides how it is drawn and
     * what a tap opens.
     */
    private class ImageGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<MedicalValue1> values;
        /**
         * currentUrl and mediaType are shared across getView calls and rewritten for each
         * position, so the tap handler reads the type again from its own position.
         */
        private String currentUrl;
        private int mediaType;
        private String mode;
        private String inspectionPath;

        private ImageGridAdapter(Context context, ArrayList<MedicalValue1> arrayList, String mode, String inspectionPath) {
            this.values = arrayList;
            inflater = LayoutInflater.from(context);
            this.mode = mode;
            this.inspectionPath = inspectionPath;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_medical_details_gridview_item, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.activity_medical_details_gridview_item_imageview);
                viewHolder.playButton = (ImageView) convertView.findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            mediaType = values.get(position).getAttrType();
            // For images, and for any type other than 5, attrValue is already a full URL; only the
            // style suffix is appended.
            if (mediaType == 4) {
                currentUrl = values.get(position).getAttrValue();
                currentUrl += getImageStyleSuffix();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(currentUrl, viewHolder.imageView, EyeApplication.imageOptionsMedical);
            } else if (mediaType == 5) {
                // A value of "-1" marks a video still uploading: it gets a placeholder image and
                // no play button, and taps on it are ignored.
                if (values.get(position).getAttrValue().equals("-1")) {
                    viewHolder.imageView.setImageResource(R.mipmap.video_uploading);
                } else if (!TextUtils.isEmpty(values.get(position).getNote())) {
                    // The cover URL comes from the note. Example: note "v.mp4&isCover=1" gives
                    // download?path=v.mp4&isCover=1 plus the style suffix.
                    currentUrl = AppConfig.getUrl("download") + "?path=" + values.get(position).getNote();
                    currentUrl += getImageStyleSuffix();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(currentUrl, viewHolder.imageView, EyeApplication.imageOptionsMedical);
                } else {
                    // A video with no note gets a plain black cell.
                    viewHolder.imageView.setBackgroundColor(getResources().getColor(R.color.black));
                }
            } else {
                currentUrl = values.get(position).getAttrValue();
                currentUrl += getImageStyleSuffix();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(currentUrl, viewHolder.imageView, EyeApplication.imageOptionsMedical);
            }
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // createItemView passes attrNameE as mode, so taps on its rows go to the else
                    // branch.
                    if (mode.equals("path_combine")) {
                        if (inspectionPath != null) {
                            String resultURL = "https://app.example/inspection/shareseadragon" + inspectionPath;

                        }
                    } else {
                        // The type is read again here because the shared mediaType field may hold
                        // the value of a cell drawn later.
                        mediaType = values.get(position).getAttrType();
                        if (mediaType == 5) {
                            if (values.get(position).getAttrValue().equals("-1")) {
                                return;
                            }
                            // The player URL uses the raw video path from attrValue, not the cover
                            // note, so the player gets the video itself.
                            String videoURL = AppConfig.getUrl("download") + "?path=" + values.get(position).getAttrValue();
                            Intent intent = new Intent(ReportDetailActivity.this, VideoViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("videoURL", videoURL);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        } else {
                            // The album gets every non-video cell URL in grid order.
                            ArrayList<String> pathList = new ArrayList<String>();
                            boolean hasVideo = false;
                            for (MedicalValue1 item : values) {
                                if (item.getAttrType() == 5) {
                                    hasVideo = true;
                                    continue;
                                }
                                pathList.add(item.getAttrValue());
                            }
                            // 视频项位于首位时，图片下标需减一
                            if (hasVideo) {
                                // Example: cells [video, img1, img2]; tapping position 2 gives
                                // pathList [img1, img2], and index 1 selects img2.
                                openAlbum(pathList, pathList.get(position - 1));
                            } else {
                                openAlbum(pathList, pathList.get(position));
                            }
                        }
                    }
                }
            });
            // Visibility is set on every bind because recycled cells keep their previous state;
            // only ready videos show the play button.
            if (mediaType == 5) {
                if (values.get(position).getAttrValue().equals("-1")) {
                    viewHolder.playButton.setVisibility(View.GONE);
                } else {
                    viewHolder.playButton.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.playButton.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Passes the full list along with the tapped URL, so the album has both the set and the image
     * to select.
     */
    private void openAlbum(ArrayList<String> pathList, String imageRemoteUrl) {
        Intent intent = new Intent(ReportDetailActivity.this, AlbumItemAtyForJs.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pathList", pathList);
        bundle.putString("selectPath", imageRemoteUrl);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Measures the first cell of each group of three and adds up their heights, then fixes the
     * grid to that total so every row shows without the grid scrolling on its own. Example: 5
     * cells measures cells 0 and 3 and sums two heights.
     */
    private void setGridViewHeight(GridView gridView) {
        ListAdapter gridAdapter = gridView.getAdapter();
        if (gridAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = gridAdapter.getCount(); i < len; i += 3) {  //getCount()返回数据项的数目
            View listItem = gridAdapter.getView(i, null, gridView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, which gives the cell's natural
            // size.
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //计算multiple列子项的高度
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }
}
