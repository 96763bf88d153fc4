/*
 * Lets a doctor fill in and submit a report for one anterior-segment or fundus examination
 * received through the launching Intent. setupViews reads the extras, then the bindReportHeader,
 * bindCustomerInfo and showExamDate overloads fill the form, the patient card and the read-only
 * exam date, and seed one candidate image list per eye. createImageSection builds a grid per eye
 * whose first cell opens the shared photo picker; confirming a pick rebuilds that grid and its
 * comma-joined path string. submitReport validates the form by report type, requires at least one
 * picked image, posts a map of the fields and ends the screen with result code 10002 on success.
 * State such as reportType, examineId, examDate and the per-eye path strings is written during
 * setup and picking and read only at submission.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.AnteriorSegmentDetail;
import com.pelnotro.eyeScope.bean.CustomerBase;
import com.pelnotro.eyeScope.bean.FundiDetail;
import com.pelnotro.eyeScope.bean.MedicalDetailNew;
import com.pelnotro.eyeScope.bean.MedicalPicturesList;
import com.pelnotro.eyeScope.bean.ReportImage;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.PhotoPickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 诊断报告界面
 *
 */
@SuppressLint("InflateParams")
public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private TextView headerTitleText;
    private TextView headerLeftText;
    private ImageView headerShareImage;
    private LinearLayout headerBackLayout;
    private EditText admissionNoEdit;
    private EditText bedNoEdit;
    private EditText departmentEdit;
    private EditText doctorEdit;
    private TextView departmentNameText;
    private TextView doctorNameText;
    private EditText rightVisionEdit;
    private EditText leftVisionEdit;
    private EditText symptomsEdit;
    private EditText diagnosisEdit;
    private LinearLayout otherInfoLayout;
    private LinearLayout baseInfoLayout;
    private Button finishButton;
    private TextView diagnosisLabel;
    //采集时间模块
    private RelativeLayout examDateLayout;
    private TextView examDateValueText;
    private ImageView examDateArrow;
    private TextView examDateLabelText;
    /**
     * Used by both showExamDate overloads to turn the record's millisecond creation time into the
     * yyyy-MM-dd string kept in examDate and posted with the report.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    // 上传数据到服务器加载dialog
    private AnimatedProgressDialog loadingDialog;

    //------------------个人信息-----------------
    private TextView studentNameText;
    private TextView studentAgeText;
    private TextView schoolText;
    private TextView gradeText;
    private TextView classText;
    private ConstraintLayout studentCard;
    private ConstraintLayout noStudentCard;
    private TextView noStudentPhoneText;
    private TextView noStudentAgeText;
    private TextView noStudentNameText;
    private ImageView studentTypeImage;
    private ImageView noStudentHeadImage;
    private ImageView studentHeadImage;
    private ImageView noStudentSexImage;
    private ImageView userSexImage;

    /**
     * Encrypted id of the examination, set by bindCustomerInfo and sent as examineEncryptId; it
     * stays null if no detail object was passed in.
     */
    private String examineId;
    private String visitDate;
    private Bundle extras;
    private MedicalDetailNew medicalDetail;
    /**
     * Taken from the "reportText1" extra and compared against three fixed literals; the match
     * chooses the labels and hints in bindReportHeader and the required fields in submitReport. A
     * value matching none of them skips every type-specific check but still needs at least one
     * image.
     */
    private String reportType;
    private AnteriorSegmentDetail anteriorSegmentDetail;
    /**
     * Encrypted id of the customer, set by bindCustomerInfo and handed to PatientDetailActivity
     * when either patient card is tapped.
     */
    private String patientEncryptId;
    private FundiDetail fundiDetail;
    //获取图片
    private PhotoPickerDialog photoPicker;
    //左眼图片
    private List<ReportImage> leftImages = new ArrayList<>();
    private ImageGridAdapter leftImageAdapter;
    private GridView leftGridView;
    private String leftImgPath;
    /**
     * File paths of the checked left images, each followed by a comma, for example "a.jpg,b.jpg,";
     * an empty string means none is picked, and submitReport strips the last comma before sending.
     */
    private String leftImgIds = "";
    //右眼图片
    private List<ReportImage> rightImages = new ArrayList<>();
    private ImageGridAdapter rightImageAdapter;
    private GridView rightGridView;
    private String rightImgPath;
    /**
     * Right-eye counterpart of leftImgIds, rebuilt from the checked right images on each picker
     * confirm.
     */
    private String rightImgIds = "";
    /**
     * Formatted exam date set by showExamDate and always put in the request map, so it is posted
     * as null when no detail object was bound.
     */
    private String examDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Marks the header bar include as the immersion title bar so it is laid out below the
        // status bar area.
        immersionBar.titleBar(R.id.include_register_header_bar).init();
    }

    /**
     * Binds every view field and builds both dialogs; later methods dereference these fields
     * without null checks, so this lookup has to have happened before initViews, setupViews or any
     * click.
     */
    @Override
    protected void initListeners() {
        /**
         * 标题
         */
        departmentNameText = findViewById(R.id.activity_report_departmentName_tvw);
        doctorNameText = findViewById(R.id.activity_report_doctorName_tvw);

        headerTitleText = findViewById(R.id.include_settings_header_middle_tv);
        headerBackLayout = findViewById(R.id.include_settings_header_left);
        headerShareImage = findViewById(R.id.include_settings_header_share);
        // The shared header include carries a share icon and a left text; this screen hides both
        // and keeps only the back layout and the title.
        headerShareImage.setVisibility(View.GONE);
        headerLeftText = findViewById(R.id.include_settings_header_left_tv);
        headerLeftText.setVisibility(View.GONE);

        /**
         * 基本信息模块
         */
        admissionNoEdit = findViewById(R.id.activity_report_admissionNo_ett);
        admissionNoEdit.setHint("\u8bf7\u8f93\u5165\u4f4f\u9662\u53f7");
        bedNoEdit = findViewById(R.id.activity_report_bedNo_ett);
        bedNoEdit.setHint("\u8bf7\u8f93\u5165\u5e8a\u53f7");
        departmentEdit = findViewById(R.id.activity_report_departmentName_ett);
        doctorEdit = findViewById(R.id.activity_report_doctorName_ett);
        rightVisionEdit = findViewById(R.id.activity_report_eyeRightVision_ett);
        rightVisionEdit.setHint("\u8bf7\u8f93\u5165\u53f3\u773c\u89c6\u529b");
        leftVisionEdit = findViewById(R.id.activity_report_eyeLeftVision_ett);
        leftVisionEdit.setHint("\u8bf7\u8f93\u5165\u5de6\u773c\u89c6\u529b");

        //症状 初诊诊断 会诊意见
        symptomsEdit = findViewById(R.id.activity_report_clinical_symptoms_ett);
        symptomsEdit.setHint("\u8bf7\u8f93\u5165\u4e34\u5e8a\u75c7\u72b6");
        diagnosisEdit = findViewById(R.id.activity_report_clinical_diagnosis_ett);

        //图片显示模块
        otherInfoLayout = findViewById(R.id.activity_report_otherinfo);
        baseInfoLayout = findViewById(R.id.activity_report_base_llt);

        //提交按钮
        finishButton = findViewById(R.id.activity_report_finish_bt);

        // 初诊诊断：临床诊断
        diagnosisLabel = findViewById(R.id.activity_report_clinical_diagnosis_tvw);

        //加载进度
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        // The loading dialog cannot be dismissed by a touch or back press, so the user stays on
        // the screen while the request that receives it is running.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        //添加图片的dialog
        photoPicker = new PhotoPickerDialog(this, null);

        //检查日期
        examDateLayout = findViewById(R.id.include_new_time_rlt);
        examDateValueText = findViewById(R.id.include_new_time_vaule_tv);
        examDateArrow = findViewById(R.id.include_new_arrow);
        examDateLabelText = findViewById(R.id.include_new_time_tv);

        //患者信息
        studentNameText = findViewById(R.id.mw_user_name_tvw);
        studentAgeText = findViewById(R.id.mw_user_age_tvw);
        schoolText = findViewById(R.id.mw_user_school_value_tvw);
        gradeText = findViewById(R.id.mw_user_grade_value_tvw);
        classText = findViewById(R.id.mw_user_class_value_tvw);

        noStudentHeadImage = findViewById(R.id.mw_no_student_head_ivw);
        userSexImage = findViewById(R.id.mw_user_sex_ivw);
        noStudentSexImage = findViewById(R.id.mw_no_student_user_sex_ivw);
        studentCard = findViewById(R.id.mw_student_clt);
        noStudentCard = findViewById(R.id.mw_no_student_clt);
        studentHeadImage = findViewById(R.id.mw_student_head_ivw);
        studentTypeImage = findViewById(R.id.mw_student_type_ivw);
        noStudentNameText = findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeText = findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneText = findViewById(R.id.mw_no_student_user_phone_number_tvw);
    }

    @Override
    protected void initViews() {
        // The activity is the listener for all four views; onClick handles the back layout itself
        // after calling super.onClick, while the finish button and the two patient cards are
        // handled in widgetClick.
        studentCard.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        noStudentCard.setOnClickListener(this);
        headerBackLayout.setOnClickListener(this);
    }

    /**
     * Reads and trims every input, checks the fields the report type requires, then demands a
     * picked image on at least one side before posting. widgetClick disables the finish button
     * before calling this, so every early return re-enables it; a new return path without that
     * call would leave the button dead.
     */
    private void submitReport() {
        String admissionNo = admissionNoEdit.getText().toString().trim();
        String bedNo = bedNoEdit.getText().toString().trim();
        String departmentName = departmentEdit.getText().toString().trim();
        String doctorName = doctorEdit.getText().toString().trim();
        String rightVision = rightVisionEdit.getText().toString().trim();
        String leftVision = leftVisionEdit.getText().toString().trim();
        String symptoms = symptomsEdit.getText().toString().trim();
        String diagnosis = diagnosisEdit.getText().toString().trim();

        // The first report type needs department, doctor and diagnosis in that order, stopping at
        // the first blank one; the other two types need only the diagnosis text, each with its own
        // message.
        if (reportType.equals("\u8bca\u65ad\u62a5\u544a")) {
            if (TextUtils.isEmpty(departmentName)) {
                new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false)
                        .setMessage("\u8bf7\u8f93\u5165\u9001\u68c0\u79d1\u5ba4").setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                // Re-enables the button that widgetClick disabled, so the user can correct the
                // field and submit again.
                finishButton.setEnabled(true);
                return;
            }
            if (TextUtils.isEmpty(doctorName)) {
                new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false)
                        .setMessage("\u8bf7\u8f93\u5165\u9001\u68c0\u533b\u751f").setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                finishButton.setEnabled(true);
                return;
            }
            if (TextUtils.isEmpty(diagnosis)) {
                new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false)
                        .setMessage("\u8bf7\u8f93\u5165\u4e34\u5e8a\u8bca\u65ad").setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                finishButton.setEnabled(true);
                return;
            }
        } else if (reportType.equals("\u54a8\u8be2\u62a5\u544a")) {
            if (TextUtils.isEmpty(diagnosis)) {
                new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false)
                        .setMessage("\u8bf7\u8f93\u5165\u54a8\u8be2\u610f\u89c1").setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                finishButton.setEnabled(true);
                return;
            }
        } else if (reportType.equals("\u4f1a\u8bca\u62a5\u544a")) {
            if (TextUtils.isEmpty(diagnosis)) {
                new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false)
                        .setMessage("\u8bf7\u8f93\u5165\u4f1a\u8bca\u610f\u89c1").setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                finishButton.setEnabled(true);
                return;
            }
        }
        // The empty if-branch is the passing case; only when both path strings are empty is the
        // alert shown and the submission stopped.
        if ((!TextUtils.isEmpty(rightImgIds)) || (!TextUtils.isEmpty(leftImgIds))) {
        } else {
            new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false)
                    .setMessage("\u5de6\u53f3\u773c\u81f3\u5c11\u9009\u62e9\u4e00\u5f20\u56fe\u7247").setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            }).show();
            finishButton.setEnabled(true);
            return;
        }
        //设置添加dialog显示
        showLoadingDialog(loadingDialog);
        Map<String, Object> dataMap = new HashMap<>();
        //医生ID
        dataMap.put("doctorId", PrefsManager.getInstance(this)
                .getDoctor().getId());
        //床号
        if (!TextUtils.isEmpty(bedNo) && !bedNo.equals("\u672a\u586b\u5199")) {
            dataMap.put("bedNo", bedNo);
        }
        //送检医生
        dataMap.put("submitDoctor", doctorName);
        //送检科室
        if (!TextUtils.isEmpty(departmentName) && !departmentName.equals("\u65e0\u5185\u5bb9")) {
            dataMap.put("submitDepartment", departmentName);
        }
        //临床症状
        if ((!TextUtils.isEmpty(symptoms)) && !symptoms.equals("\u65e0\u5185\u5bb9")) {
            dataMap.put("clinicalSymptom", symptoms);
        }
        //临床诊断
        dataMap.put("clinicalDiagnosis", diagnosis);
        //住院号
        if (!TextUtils.isEmpty(admissionNo) && !admissionNo.equals("\u672a\u586b\u5199")) {
            dataMap.put("admissionNo", admissionNo);
        }
        //检查日期
        dataMap.put("examDate", examDate);
        //检查Id
        dataMap.put("examineEncryptId", examineId);
        //左眼视力
        if ((!TextUtils.isEmpty(leftVision)) && !leftVision.equals("\u672a\u586b\u5199")) {
            dataMap.put("eyeLeftVision", leftVision);
        }
        //右眼视力
        if (!TextUtils.isEmpty(rightVision) && !rightVision.equals("\u672a\u586b\u5199")) {
            dataMap.put("eyeRightVision", rightVision);
        }
        //右眼照片
        if (!TextUtils.isEmpty(rightImgIds)) {
            // Drops the trailing comma, e.g. "a.jpg,b.jpg," becomes "a.jpg,b.jpg"; the isEmpty
            // guard keeps substring away from an empty string, where length()-1 would be -1.
            dataMap.put("eyeRightImg", rightImgIds.substring(0, rightImgIds.length() - 1));
        }
        //左眼照片
        if (!TextUtils.isEmpty(leftImgIds)) {
            dataMap.put("eyeLeftImg", leftImgIds.substring(0, leftImgIds.length() - 1));
        }
        // Logs the whole request map at error level, including the free-text fields.
        Logger.getInstance().error(ReportActivity.class, "addByDoctor data:" + dataMap);
        // The endpoint URL comes from the "reports" entry of AppConfig.
        String url = AppConfig.getConfigItem("reports");
        new NovateHelper(this).request("post", url, dataMap, loadingDialog, new NovateHelper.NovateCallback() {

            @Override
            public void onSuccess(Map<String, String> envelope) {
                // On success the screen closes with result code 10002 for the activity that
                // started it.
                finishWithResultCode(10002);
            }

            @Override
            public void onError(com.tamic.novate.Throwable error) {
                // Failure and server-message outcomes only re-enable the button, leaving the form
                // as typed so the user can retry.
                finishButton.setEnabled(true);
            }

            @Override
            public void onMessage(String message) {
                finishButton.setEnabled(true);
            }

            @Override
            public void onEmpty() {
                // An empty response starts submitReport again, which re-reads the form, validates
                // it and sends a new request.
                submitReport();
            }

        });
    }


    /**
     * Grid adapter for one eye: item 0 is always the add tile that opens the photo picker, and
     * every later item is a picked image or video path.
     */
    private class ImageGridAdapter extends BaseAdapter {

        private ArrayList<MedicalPicturesList> items;
        private boolean showCheckbox;
        private LayoutInflater inflater;
        /**
         * Eye label passed from createImageSection; the click handler compares it with the same
         * two literals to pick which list, path string, grid and adapter to rebuild.
         */
        private String side;

        private ImageGridAdapter(Context context, ArrayList<MedicalPicturesList> items,
                                 boolean showCheckbox, String side) {
            this.items = items;
            this.showCheckbox = showCheckbox;
            this.inflater = LayoutInflater.from(context);
            this.side = side;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because items are rebuilt in place and carry no ids of their
            // own.
            return position;
        }

        /**
         * Builds or recycles one cell: loads its picture, shows a play button for videos and sets
         * the tap handler that opens the picker for cell 0.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // A fresh cell is inflated and its child views cached in a ViewHolder on the tag; a
            // recycled cell reuses the holder, so every field below has to be set again for the
            // new position.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.activity_medical_gridview_item, null);
                holder.imageView = view
                        .findViewById(R.id.activity_medical_gridview_item_imageview);
                holder.playButton = view
                        .findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
                holder.deleteLayout = view
                        .findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            //图片url
            String url = items.get(position).getImagePath();
            // A path containing ".mp4" counts as a video: its bitmap comes from the item itself
            // instead of a download, and the play button is shown.
            if (url.contains(".mp4")) {
                holder.imageView.setImageBitmap(items.get(position).getVideoImageBitmap());
                holder.playButton.setVisibility(View.VISIBLE);
            } else {
                // 第一项是添加按钮，其余项从服务器下载
                if (position != 0) {
                    url = AppConfig.getUrl("download") + "?path=" + url;
                    url += getImageStyleSuffix();
                }
                //加载图片
                ImageLoader.getInstance().displayImage(url, holder.imageView, EyeApplication.imageOptions);
                // Hidden here because a recycled cell may have come from a video position where it
                // was shown.
                holder.playButton.setVisibility(View.GONE);
            }
            //图片(视频)删除
            if (position == 0) {
                holder.deleteLayout.setVisibility(View.GONE);
            } else {
                holder.deleteLayout.setVisibility(View.GONE);
            }
            // A listener is set on every cell, but only cell 0 acts, so taps on picked images do
            // nothing.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        if (side.equals("\u5de6\u773c")) {
                            //图片选择器
                            photoPicker.setImages(leftImages).setCancelable(false).setCanceledOnTouchOutside(false).setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    leftImages = photoPicker.getImages();
                                    // Rebuilds from scratch: clears the path string and the grid
                                    // items, re-adds the add tile so it stays at position 0, then
                                    // appends each checked image in picker order and adds its path
                                    // plus a comma.
                                    leftImgIds = "";
                                    leftImageAdapter.items.clear();
                                    MedicalPicturesList lp = new MedicalPicturesList();
                                    lp.setImagePath("drawable://2131558491");
                                    leftImageAdapter.items.add(lp);
                                    for (ReportImage reportImage : leftImages) {
                                        if (reportImage.isCheck()) {
                                            MedicalPicturesList rList = new MedicalPicturesList();
                                            rList.setImagePath(reportImage.getFilePath());
                                            leftImageAdapter.items.add(rList);
                                            leftImgIds += reportImage.getFilePath() + ",";
                                        }
                                    }
                                    //设置gridview高度
                                    setGridViewHeight(leftGridView);
                                    leftImageAdapter.notifyDataSetChanged();
                                }
                            }).show();
                        } else if (side.equals("\u53f3\u773c")) {
                            //图片选择器
                            photoPicker.setImages(rightImages).setCancelable(false).setCanceledOnTouchOutside(false).setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    rightImages = photoPicker.getImages();
                                    rightImgIds = "";
                                    rightImageAdapter.items.clear();
                                    MedicalPicturesList lp = new MedicalPicturesList();
                                    lp.setImagePath("drawable://2131558491");
                                    rightImageAdapter.items.add(lp);
                                    for (ReportImage reportImage : rightImages) {
                                        if (reportImage.isCheck()) {
                                            MedicalPicturesList rList = new MedicalPicturesList();
                                            rList.setImagePath(reportImage.getFilePath());
                                            rightImageAdapter.items.add(rList);
                                            rightImgIds += reportImage.getFilePath() + ",";
                                        }
                                    }
                                    //设置gridview高度
                                    setGridViewHeight(rightGridView);
                                    rightImageAdapter.notifyDataSetChanged();
                                }
                            }).show();
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Caches the three child views of one grid cell so recycled cells skip the findViewById calls.
     */
    private static final class ViewHolder {
        private ImageView imageView;
        private ImageView playButton;
        private RelativeLayout deleteLayout;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setupViews() {
        // The two required-field labels are rendered from HTML so the markup in those string
        // resources is applied to the text.
        departmentNameText.setText(Html.fromHtml(getString(R.string.activity_report_departmentName_required_tvw)));
        doctorNameText.setText(Html.fromHtml(getString(R.string.activity_report_doctorName_required_tvw)));
        extras = getIntent().getExtras();
        // Without extras every detail stays null and nothing below is bound, leaving reportType
        // null as well.
        if (extras != null) {
            reportType = extras.getString("reportText1");
            medicalDetail = extras.getParcelable("medicalDetailNew");
            anteriorSegmentDetail = extras.getParcelable("anteriorSegmentDetail1");
            fundiDetail = extras.getParcelable("fundiDetail1");
        }
        // If both details were passed, both blocks run; the fundus block runs second, so its
        // title, ids and exam date replace the anterior ones and image sections are appended for
        // each.
        if (anteriorSegmentDetail != null) {
            bindReportHeader(anteriorSegmentDetail);
            bindCustomerInfo(anteriorSegmentDetail);
            showExamDate(anteriorSegmentDetail);
        }
        if (fundiDetail != null) {
            bindReportHeader(fundiDetail);
            bindCustomerInfo(fundiDetail);
            showExamDate(fundiDetail);
        }
    }

    @Override
    public void widgetClick(View v) {
        // The finish button is disabled before submitReport so a second tap cannot send a second
        // request; every outcome of submitReport either re-enables it or closes the screen.
        switch (v.getId()) {
            case R.id.activity_report_finish_bt:
                //提交报告
                finishButton.setEnabled(false);
                submitReport();
                break;
            case R.id.mw_student_clt:
            case R.id.mw_no_student_clt:
                // Opens the patient's detail screen; the result comes back to onActivityResult,
                // which only passes it on to the base class.
                openPatientDetail(patientEncryptId);
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.include_settings_header_left:
                goBack();
                break;
            default:
                break;
        }
    }

    private void goBack() {
        // Closes without setting a result, so the caller receives RESULT_CANCELED instead of
        // 10002.
        ReportActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the header back layout.
        goBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Formats the anterior record's creation time into examDate, shows it and makes the date row
     * read-only.
     */
    private void showExamDate(AnteriorSegmentDetail anteriorSegmentDetail) {
        // The creation time must be a decimal millisecond count; a null or non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        long createTimeLong = Long.parseLong(anteriorSegmentDetail.getCreateTime());
        final Date date = new Date(createTimeLong);
        examDate = dateFormat.format(date);
        examDateLabelText.setText("\u68c0\u67e5\u65e5\u671f");
        examDateValueText.setText(examDate);
        // Clearing the listener and hiding the arrow keep the date fixed to the record's creation
        // time.
        examDateLayout.setOnClickListener(null);
        examDateArrow.setVisibility(View.GONE);
    }


    /**
     * 绑定客户的信息
     *
     * @param anteriorSegmentDetail 数据源
     */
    private void bindCustomerInfo(AnteriorSegmentDetail anteriorSegmentDetail) {
        examineId = anteriorSegmentDetail.getEncryptId();
        CustomerBase customer = anteriorSegmentDetail.getCustomer();
        patientEncryptId = customer.getEncryptId();
        if (customer.getSex().equals("0")) {
            studentCard.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            userSexImage.setImageResource(R.mipmap.sex_male_student);
            noStudentSexImage.setImageResource(R.mipmap.sex_male);
            noStudentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            studentCard.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            userSexImage.setImageResource(R.mipmap.sex_female_student);
            noStudentSexImage.setImageResource(R.mipmap.sex_female);
            noStudentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_woman);
        }
        String isStudent = customer.getIsStudent();
        // An empty isStudent shows only the non-student card; "1" shows the student card; any
        // other non-empty value fills the student fields but still shows the non-student card.
        if (!TextUtils.isEmpty(isStudent)) {
            studentNameText.setText(customer.getName());
            String age = customer.getAge();
            studentAgeText.setText(age);
            String school = customer.getSchoolName();
            schoolText.setText(school);
            String customerGrade = customer.getGrade();
            String gradeDisplayName = EyeApplication.dictManager
                    .getDictByDictId(customerGrade, "education_level");
            gradeText.setText(defaultIfEmpty(customer.getGrade(), gradeDisplayName));
            String classes = customer.getClasses();
            classText.setText(classes);
            if (isStudent.equals("1")) {
                studentCard.setVisibility(View.VISIBLE);
                noStudentCard.setVisibility(View.GONE);
            } else {
                noStudentCard.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                noStudentNameText.setText(customer.getName());
                noStudentAgeText.setText(customer.getAge());
                noStudentPhoneText.setText(customer.getTeleno());
                studentCard.setVisibility(View.GONE);
                noStudentCard.setVisibility(View.VISIBLE);
            }
        } else {
            noStudentCard.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentNameText.setText(customer.getName());
            noStudentAgeText.setText(customer.getAge());
            noStudentPhoneText.setText(customer.getTeleno());
            studentCard.setVisibility(View.GONE);
            noStudentCard.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 根据报告类型初始化标题、诊断栏和眼部图片。
     */
    private void bindReportHeader(AnteriorSegmentDetail anteriorSegmentDetail) {
        if (reportType.equals("\u8bca\u65ad\u62a5\u544a")) {
            baseInfoLayout.setVisibility(View.VISIBLE);
            diagnosisLabel.setText(Html.fromHtml(getString(R.string.activity_report_clinical_diagnosis_required_tvw)));
            diagnosisEdit.setHint("\u8bf7\u8f93\u5165\u4e34\u5e8a\u8bca\u65ad");
        } else if (reportType.equals("\u54a8\u8be2\u62a5\u544a")) {
            baseInfoLayout.setVisibility(View.GONE);
            diagnosisLabel.setText(Html.fromHtml(getString(R.string.activity_report_clinical_diagnosis_required1_tvw)));
            diagnosisEdit.setHint("\u8bf7\u8f93\u5165\u54a8\u8be2\u610f\u89c1");
        } else if (reportType.equals("\u4f1a\u8bca\u62a5\u544a")) {
            baseInfoLayout.setVisibility(View.GONE);
            diagnosisLabel.setText(Html.fromHtml(getString(R.string.activity_report_clinical_diagnosis_required2_tvw)));
            diagnosisEdit.setHint("\u8bf7\u8f93\u5165\u4f1a\u8bca\u610f\u89c1");
        }
        // The title is the fixed prefix literal followed directly by the report type text.
        headerTitleText.setText("\u773c\u524d\u8282" + reportType);
        visitDate = anteriorSegmentDetail.getVisitDate();
        departmentEdit.setText("\u773c\u79d1");
        String doctorName = anteriorSegmentDetail.getDoctorName();
        doctorEdit.setText(doctorName);
        String note = anteriorSegmentDetail.getNote();
        // The record's note is copied into the symptoms field unless it is blank or equals the
        // placeholder literal.
        if (!TextUtils.isEmpty(note) && !note.equals("\u65e0\u5185\u5bb9")) {
            symptomsEdit.setText(note);
        }
        // The right section is added before the left one, so it appears first in the container.
        if ((!TextUtils.isEmpty(anteriorSegmentDetail.getRightImg()))) {
            //查询图片
            otherInfoLayout.addView(createImageSection("\u53f3\u773c", null));
            rightImgPath = anteriorSegmentDetail.getRightImg();
            // Each comma-separated path becomes one unchecked candidate; "a.jpg,b.jpg," gives two
            // entries because String.split drops trailing empty strings.
            String[] strings = rightImgPath.split(",");
            for (String string : strings) {
                ReportImage rImages = new ReportImage();
                rImages.setFilePath(string);
                rImages.setCheck(false);
                rightImages.add(rImages);
            }
        }
        if ((!TextUtils.isEmpty(anteriorSegmentDetail.getLeftImg()))) {
            //查询图片
            otherInfoLayout.addView(createImageSection("\u5de6\u773c", null));
            leftImgPath = anteriorSegmentDetail.getLeftImg();
            String[] strings = leftImgPath.split(",");
            for (String string : strings) {
                ReportImage lImages = new ReportImage();
                lImages.setFilePath(string);
                lImages.setCheck(false);
                leftImages.add(lImages);
            }
        }
    }

    private void openPatientDetail(String encryptId) {
        // The patient's encrypted id travels in the "encryptId" extra; request code 0 is not
        // checked in onActivityResult.
        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Fundus version of showExamDate, with the same parse rule for the creation time and the same
     * read-only date row.
     */
    private void showExamDate(FundiDetail fundiDetail) {
        long createTimeLong = Long.parseLong(fundiDetail.getCreateTime());
        final Date date = new Date(createTimeLong);
        examDate = dateFormat.format(date);
        examDateLabelText.setText("\u68c0\u67e5\u65e5\u671f");
        examDateValueText.setText(examDate);
        examDateLayout.setOnClickListener(null);
        examDateArrow.setVisibility(View.GONE);
    }

    /***
     * 根据报告类型初始化标题、诊断栏和眼部图片。
     */
    private void bindReportHeader(FundiDetail fundiDetail) {
        if (reportType.equals("\u8bca\u65ad\u62a5\u544a")) {
            baseInfoLayout.setVisibility(View.VISIBLE);
            diagnosisLabel.setText(Html.fromHtml(getString(R.string.activity_report_clinical_diagnosis_required_tvw)));
            diagnosisEdit.setHint("\u8bf7\u8f93\u5165\u4e34\u5e8a\u8bca\u65ad");
        } else if (reportType.equals("\u54a8\u8be2\u62a5\u544a")) {
            baseInfoLayout.setVisibility(View.GONE);
            diagnosisLabel.setText(Html.fromHtml(getString(R.string.activity_report_clinical_diagnosis_required1_tvw)));
            diagnosisEdit.setHint("\u8bf7\u8f93\u5165\u54a8\u8be2\u610f\u89c1");
        } else if (reportType.equals("\u4f1a\u8bca\u62a5\u544a")) {
            baseInfoLayout.setVisibility(View.GONE);
            diagnosisLabel.setText(Html.fromHtml(getString(R.string.activity_report_clinical_diagnosis_required2_tvw)));
            diagnosisEdit.setHint("\u8bf7\u8f93\u5165\u4f1a\u8bca\u610f\u89c1");
        }
        headerTitleText.setText("\u773c\u5e95" + reportType);
        visitDate = fundiDetail.getVisitDate();
        departmentEdit.setText("\u773c\u79d1");
        String doctorName = fundiDetail.getDoctorName();
        doctorEdit.setText(doctorName);
        String note = fundiDetail.getNote();
        if (!TextUtils.isEmpty(note) && !note.equals("\u65e0\u5185\u5bb9")) {
            symptomsEdit.setText(note);
        }

        if ((!TextUtils.isEmpty(fundiDetail.getRightImg()))) {
            //查询图片
            otherInfoLayout.addView(createImageSection("\u53f3\u773c", null));
            rightImgPath = fundiDetail.getRightImg();
            String[] strings = rightImgPath.split(",");
            for (String string : strings) {
                ReportImage rImages = new ReportImage();
                rImages.setFilePath(string);
                rImages.setCheck(false);
                rightImages.add(rImages);
            }
        }
        if ((!TextUtils.isEmpty(fundiDetail.getLeftImg()))) {
            //查询图片
            otherInfoLayout.addView(createImageSection("\u5de6\u773c", null));
            leftImgPath = fundiDetail.getLeftImg();
            String[] strings = leftImgPath.split(",");
            for (String string : strings) {
                ReportImage lImages = new ReportImage();
                lImages.setFilePath(string);
                lImages.setCheck(false);
                leftImages.add(lImages);
            }
        }
    }

    /**
     * Fundus version of bindCustomerInfo, with the same sex and isStudent rules for choosing and
     * filling the patient cards.
     */
    private void bindCustomerInfo(FundiDetail fundiDetail) {
        examineId = fundiDetail.getEncryptId();
        CustomerBase customer = fundiDetail.getCustomer();
        patientEncryptId = customer.getEncryptId();
        if (customer.getSex().equals("0")) {
            studentCard.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            userSexImage.setImageResource(R.mipmap.sex_male_student);
            noStudentSexImage.setImageResource(R.mipmap.sex_male);
            noStudentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            studentCard.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            userSexImage.setImageResource(R.mipmap.sex_female_student);
            noStudentSexImage.setImageResource(R.mipmap.sex_female);
            noStudentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_woman);
        }
        String isStudent = customer.getIsStudent();
        if (!TextUtils.isEmpty(isStudent)) {
            studentNameText.setText(customer.getName());
            String age = customer.getAge();
            studentAgeText.setText(age);
            String school = customer.getSchoolName();
            schoolText.setText(school);
            String customerGrade = customer.getGrade();
            String gradeDisplayName = EyeApplication.dictManager
                    .getDictByDictId(customerGrade, "education_level");
            gradeText.setText(defaultIfEmpty(customer.getGrade(), gradeDisplayName));
            String classes = customer.getClasses();
            classText.setText(classes);
            if (isStudent.equals("1")) {
                studentCard.setVisibility(View.VISIBLE);
                noStudentCard.setVisibility(View.GONE);
            } else {
                noStudentCard.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                noStudentNameText.setText(customer.getName());
                noStudentAgeText.setText(customer.getAge());
                noStudentPhoneText.setText(customer.getTeleno());
                studentCard.setVisibility(View.GONE);
                noStudentCard.setVisibility(View.VISIBLE);
            }
        } else {
            noStudentCard.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentNameText.setText(customer.getName());
            noStudentAgeText.setText(customer.getAge());
            noStudentPhoneText.setText(customer.getTeleno());
            studentCard.setVisibility(View.GONE);
            noStudentCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one eye's section with its label and a grid holding only the add tile, and keeps
     * that grid and its adapter in the left or right fields depending on the label.
     */
    private View createImageSection(String labelText, ArrayList<String> imgPaths) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_medical_new_chilren_image, null);
        view.setLayoutParams(params);
        TextView textView = view.findViewById(R.id.activity_medical_new_chilren_image_tv);
        TextView noDataView = view.findViewById(R.id.activity_medical_new_chilren_image_no_Data);
        // The no-data text stays hidden because the grid always has at least the add tile.
        noDataView.setVisibility(View.GONE);
        textView.setText(labelText);
        ArrayList<MedicalPicturesList> showImagesList = new ArrayList<>();
        MedicalPicturesList lList = new MedicalPicturesList();
        lList.setImagePath("drawable://2131558491");
        showImagesList.add(lList);
        // Only the exact left-eye literal takes this branch; any other label fills the right-eye
        // fields.
        if (labelText.equals("\u5de6\u773c")) {
            leftGridView = view.findViewById(R.id.activity_medical_new_chilren_image_gridview);
            // Padding is in pixels, 20 on the left and right edges only.
            leftGridView.setPadding(20, 0, 20, 0);
            leftImageAdapter = new ImageGridAdapter(this, showImagesList, true, labelText);
            leftGridView.setAdapter(leftImageAdapter);
            // Called after setAdapter because setGridViewHeight reads the adapter from the grid
            // and returns early when there is none.
            setGridViewHeight(leftGridView);
            leftImageAdapter.notifyDataSetChanged();
        } else {
            rightGridView = view.findViewById(R.id.activity_medical_new_chilren_image_gridview);
            rightGridView.setPadding(20, 0, 20, 0);
            rightImageAdapter = new ImageGridAdapter(this, showImagesList, true, labelText);
            rightGridView.setAdapter(rightImageAdapter);
            setGridViewHeight(rightGridView);
            rightImageAdapter.notifyDataSetChanged();
        }
        return view;
    }

    private void showLoadingDialog(AnimatedProgressDialog loadingDialog) {
        // Null-safe, and it skips show() when the dialog is already visible, so a repeated
        // submission after an empty response does not show it twice.
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    // 每行4列，按行累加高度
    private void setGridViewHeight(GridView gridView) {
        // Without an adapter there is nothing to measure, so the height is left unchanged.
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // Steps by 4 and measures only the first cell of each row; e.g. 6 items give i = 0 and 4,
        // two rows, height = h(0) + h(4). measure(0, 0) asks each cell for its unconstrained size,
        // and every getView call here inflates a new, unattached cell.
        for (int i = 0, len = adapter.getCount(); i < len; i += 4) {
            View listItem = adapter.getView(i, null, gridView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Fixes the grid height to the summed row heights, so the grid is sized to all of its
        // rows.
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }
}
