/*
 * Shows one patient's card together with the nv, glasses-worn and glasses-vision values for each
 * eye taken from the launching intent, with buttons leading to PatientChooseListActivity or
 * MwScanActivity. initListeners binds the views, initData reads the customer and two origin flags,
 * and setupViews fills the card and the table, so binding must run first and the extras must be
 * read before filling. A button whose target is the screen this one came from finishes with 100013
 * instead of opening it. Back and the header's left area finish with 10001, and results 1002 and
 * 10001 from launched screens are passed upward by finishing here.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.controller.activity.mw.MwScanActivity;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

public class VisualChartsPelnotroTestedActivity extends BaseActivity implements View.OnClickListener {

    /*患者信息头像*/
    private ImageView mStudentHeadImage;
    private ImageView mStudentTypeImage;
    private ImageView mNoStudentHeadImage;
    private ImageView mUserSexImage;
    private ImageView mNoStudentSexImage;
    /*用户姓名*/
    private TextView mUserName;
    /*用户年龄、学校、年级、班级*/
    private TextView mUserAge;
    private TextView mSchoolName;
    private TextView mGradeValue;
    private TextView mClassValue;
    /*学生与非学生布局*/
    private ConstraintLayout mStudentLayout;
    private ConstraintLayout mNoStudentLayout;
    private TextView mNoStudentName;
    private TextView mNoStudentAge;
    private TextView mNoStudentPhone;
    /*下一步和扫码按钮*/
    private Button mNextButton;
    private Button mScanButton;
    /*标题栏*/
    private LinearLayout mHeaderLeft;
    private LinearLayout mHeaderRight;
    private TextView mHeaderTitle;
    private ImageView mHeaderShare;
    /*加载提示框*/
    private AnimatedProgressDialog loadingDialog;
    /*表格行*/
    private TableRow mNvRow;
    private TableRow mIsGlassesRow;
    private TableRow mGlassesVisionRow;
    /*视检相关信息*/
    private TextView mLNvView;
    private TextView mRNvView;
    private TextView mLIsGlassesView;
    private TextView mRIsGlassesView;
    private TextView mLGlassesVisionView;
    private TextView mRGlassesVisionView;
    /**
     * Kept after initData because fillGlassesInfo reads the eye values from it later; when the
     * intent has no extras it stays null and fillGlassesInfo returns without touching the table.
     */
    private Bundle mIntentExtras;
    /*判断界面来源*/
    private boolean fromPatientChooseList;
    /**
     * Both flags stay false when their key is absent; widgetClick uses them to choose between
     * opening a screen and finishing with 100013.
     */
    private boolean fromMwScanActivity;
    /*接受界面传过来的用户信息*/
    private Customer customer;
    /*是否戴眼镜*/
    private String lIsGlassesId;
    /**
     * Raw ids, not display text; fillGlassesInfo turns them into text through the "glasses_weared"
     * dictionary.
     */
    private String rIsGlassesId;
    /*裸眼视力*/
    private String lNv;
    private String rNv;
    /*眼镜视力*/
    private String lGlassesVision;
    /**
     * Unlike the glasses-worn ids, these values are shown exactly as received, with no lookup.
     */
    private String rGlassesVision;

    /**
     * Opens MwScanActivity with the given examineType under request code 0; the answer returns
     * through onActivityResult, which looks only at the result code.
     */
    private void startMwScan(int examineType) {
        Intent intent = new Intent(this, MwScanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("examineType", examineType);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Binds every view field and creates the loading dialog; initData and setupViews dereference
     * these fields, so this must run before them.
     */
    @Override
    protected void initListeners() {
        mHeaderLeft = (LinearLayout) findViewById(R.id.include_settings_header_left);
        mHeaderRight = (LinearLayout) findViewById(R.id.include_settings_header_right);
        mHeaderRight.setVisibility(View.INVISIBLE);
        mHeaderTitle = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        mHeaderShare = (ImageView) findViewById(R.id.include_settings_header_share);
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        mUserName = (TextView) findViewById(R.id.mw_user_name_tvw);
        mUserAge = (TextView) findViewById(R.id.mw_user_age_tvw);
        mSchoolName = (TextView) findViewById(R.id.mw_user_school_value_tvw);
        mGradeValue = (TextView) findViewById(R.id.mw_user_grade_value_tvw);
        mClassValue = (TextView) findViewById(R.id.mw_user_class_value_tvw);
        mNoStudentHeadImage = (ImageView) findViewById(R.id.mw_no_student_head_ivw);
        mUserSexImage = (ImageView) findViewById(R.id.mw_user_sex_ivw);
        mNoStudentSexImage = (ImageView) findViewById(R.id.mw_no_student_user_sex_ivw);
        //患者信息布局
        mStudentLayout = (ConstraintLayout) findViewById(R.id.mw_student_clt);
        mNoStudentLayout = (ConstraintLayout) findViewById(R.id.mw_no_student_clt);
        //患者信息头像
        mStudentHeadImage = (ImageView) findViewById(R.id.mw_student_head_ivw);
        mStudentTypeImage = (ImageView) findViewById(R.id.mw_student_type_ivw);
        mNoStudentName = (TextView) findViewById(R.id.mw_no_student_user_name_tvw);
        mNoStudentAge = (TextView) findViewById(R.id.mw_no_student_user_age_tvw);
        mNoStudentPhone = (TextView) findViewById(R.id.mw_no_student_user_phone_number_tvw);
        mNextButton = (Button) findViewById(R.id.mw_validated_next_btn);
        mScanButton =(Button) findViewById(R.id.mw_validated_scan_btn);
        //表格行
        mNvRow = (TableRow) findViewById(R.id.nv_trw);
        mIsGlassesRow = (TableRow) findViewById(R.id.isGlasses_trw);
        mGlassesVisionRow = (TableRow) findViewById(R.id.glassesVision_trw);
        //视检信息
        mRNvView = (TextView) findViewById(R.id.general_inspection_rnv);
        mLNvView = (TextView) findViewById(R.id.general_inspection_lnv);
        mRIsGlassesView = (TextView) findViewById(R.id.general_inspection_rIsGlasses);
        mLIsGlassesView = (TextView) findViewById(R.id.general_inspection_lIsGlasses);
        mRGlassesVisionView = (TextView) findViewById(R.id.general_inspection_rGlassesVision);
        mLGlassesVisionView = (TextView) findViewById(R.id.general_inspection_lGlassesVision);
    }

    /**
     * With no extras the customer stays null and both flags stay false, so fillCustomerInfo later
     * returns early and both buttons open their screens.
     */
    @Override
    protected void initData() {
        mHeaderTitle.setText(getString(R.string.visual_pelnotro_terydr_tested_title));
        mHeaderShare.setImageResource(R.mipmap.mw_setting);
        mIntentExtras = getIntent().getExtras();
        if (mIntentExtras != null) {
            customer = mIntentExtras.getParcelable("customer");
            fromPatientChooseList = mIntentExtras.getBoolean("fromPatientChooseList");
            // Keys are matched exactly, including this spelling; a key the sender did not put
            // reads as false.
            fromMwScanActivity = mIntentExtras.getBoolean("fromMwScanAcivity");
        }
    }

    //  设置状态栏下的标题栏
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    /**
     * Registers this activity for the header areas, both buttons and both patient cards; onClick
     * here handles only the header's left area.
     */
    @Override
    protected void initViews() {
        mHeaderLeft.setOnClickListener(this);
        mHeaderRight.setOnClickListener(this);
        //下一步和扫码按钮
        mNextButton.setOnClickListener(this);
        mScanButton.setOnClickListener(this);
        mStudentLayout.setOnClickListener(this);
        mNoStudentLayout.setOnClickListener(this);
    }

    /**
     * Fills the card first and then the eye table; both depend on state that initData must already
     * have set.
     */
    @Override
    protected void setupViews() {
        fillCustomerInfo();
        fillGlassesInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visual_charts_pelnotro_tested;
    }

    /**
     * Both buttons follow one rule with examineType 1: for example, with fromPatientChooseList
     * true, pressing next opens nothing and finishes with 100013, while with it false the patient
     * list is opened.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.mw_validated_next_btn: {
                if (!fromPatientChooseList) {
                    startPatientChooseList(1);
                }else{
                    finishWithResult(100013);
                }
                break;
            }
            case R.id.mw_validated_scan_btn:{
                if (!fromMwScanActivity) {
                    startMwScan(1);
                }else{
                    finishWithResult(100013);
                }
                break;
            }
        }
    }

    /*填充用户信息*/
    private void fillCustomerInfo(){
        /*没有用户信息时直接返回*/
        if (customer == null){
            // With no customer the card keeps whatever the layout defines; the eye table is still
            // filled afterwards by fillGlassesInfo.
            return;
        }
        /*填充头像信息*/
        if (customer.getSex().equals("0")){
            // A sex value of "0" selects the male background, head, sex and type images; any other
            // value selects the female set.
            mStudentLayout.setBackgroundResource(R.mipmap.mw_validated_user_male_bg);
            mStudentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            mUserSexImage.setImageResource(R.mipmap.sex_male_student);
            mNoStudentSexImage.setImageResource(R.mipmap.sex_male);
            mNoStudentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            mStudentTypeImage.setImageResource(R.mipmap.mw_student_head_male);
        }else{
            mStudentLayout.setBackgroundResource(R.mipmap.mw_validated_user_woman_bg);
            mStudentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            mUserSexImage.setImageResource(R.mipmap.sex_female_student);
            mNoStudentSexImage.setImageResource(R.mipmap.sex_female);
            mNoStudentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            mStudentTypeImage.setImageResource(R.mipmap.mw_student_head_woman);
        }
        /*填充用户信息*/
        String isStudent = customer.getIsStudent();
        // An empty isStudent falls through to the non-student card; any non-empty value fills the
        // student fields first, even when it is not "1".
        if (!TextUtils.isEmpty(isStudent)){
            mUserName.setText(customer.getName());
            mUserAge.setText(customer.getAge());
            mSchoolName.setText(customer.getSchoolName());
            // Grade is stored as a dictionary id; the "education_level" lookup and the raw id are
            // both passed to defaultIfEmpty, which picks the text shown.
            String str = EyeApplication.dictHelper.getDictByDictId(customer.getGrade(), "education_level");
            mGradeValue.setText(defaultIfEmpty(customer.getGrade(), str));
            mClassValue.setText(customer.getClasses());
            // 是否是学生(1:是学生)
            if (isStudent.equals("1")){
                // Only "1" shows the student card; for example "0" or "2" show the non-student
                // card instead.
                mStudentLayout.setVisibility(View.VISIBLE);
                mNoStudentLayout.setVisibility(View.GONE);
            }else {
                mNoStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5_left_right);
                mNoStudentName.setText(customer.getName());
                mNoStudentAge.setText(customer.getAge());
                // An empty or missing phone number is shown as "无".
                mNoStudentPhone.setText(TextUtils.isEmpty(customer.getTeleno()) ? "无" : customer.getTeleno());
                mStudentLayout.setVisibility(View.GONE);
                mNoStudentLayout.setVisibility(View.VISIBLE);
            }
        }else {
            mNoStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5_left_right);
            mNoStudentName.setText(customer.getName());
            mNoStudentAge.setText(customer.getAge());
            mNoStudentPhone.setText(TextUtils.isEmpty(customer.getTeleno()) ? "无" : customer.getTeleno());
            mStudentLayout.setVisibility(View.GONE);
            mNoStudentLayout.setVisibility(View.VISIBLE);
        }
    }

    /*填充视检信息*/
    private void fillGlassesInfo() {
        /*没有接收到信息就直接返回*/
        if (mIntentExtras == null) {
            return;
        }
        /*接受到视检信息*/
        lIsGlassesId = mIntentExtras.getString("lIsGlassesId");
        // A missing key reads as null, and TextUtils.isEmpty treats that like an empty string.
        rIsGlassesId = mIntentExtras.getString("rIsGlassesId");
        rNv = mIntentExtras.getString("rNv");
        lNv = mIntentExtras.getString("lNv");
        rGlassesVision = mIntentExtras.getString("rGlassesVision");
        lGlassesVision = mIntentExtras.getString("lGlassesVision");
        /*过滤裸眼视力*/
        if (TextUtils.isEmpty(rNv) && TextUtils.isEmpty(lNv)) {
            // A row is hidden only when both eyes are empty; for example rNv "4.8" with lNv
            // missing keeps the row and leaves the left cell blank.
            mNvRow.setVisibility(View.GONE);
        } else {
            mRNvView.setText(rNv);
            mLNvView.setText(lNv);
        }
        /*过滤眼镜视力*/
        if (TextUtils.isEmpty(rGlassesVision) && TextUtils.isEmpty(lGlassesVision)){
            // Same both-empty rule as the nv row, applied to glasses vision.
            mGlassesVisionRow.setVisibility(View.GONE);
        }else {
            mRGlassesVisionView.setText(rGlassesVision);
            mLGlassesVisionView.setText(lGlassesVision);
        }
        /*是否配镜过滤*/
        String lIsGlassesString = EyeApplication.dictHelper.getDictByDictId(lIsGlassesId, "glasses_weared");
        // Visibility here depends on what the lookup returns for each id, not on whether the ids
        // themselves are present.
        String rIsGlassesString = EyeApplication.dictHelper.getDictByDictId(rIsGlassesId, "glasses_weared");
        if (TextUtils.isEmpty(lIsGlassesString) && TextUtils.isEmpty(rIsGlassesString)){
            mIsGlassesRow.setVisibility(View.GONE);
        }else {
            mLIsGlassesView.setText(lIsGlassesString);
            mRIsGlassesView.setText(rIsGlassesString);
        }

    }

    /**
     * Back and the header's left area both leave through here with result 10001.
     */
    private void goBack() {
        finishWithResult(10001);
    }

    /**
     * Only the result code is inspected; the request code, which is 0 for both launches here, and
     * the data are ignored. 1002 goes to finishWithStatus and 10001 to finishWithResult, so the
     * code is passed on unchanged, while any other result leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1002: {
                finishWithStatus(1002);
                break;
            }
            case 10001:{
                finishWithResult(10001);
                break;
            }
        }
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

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * super.onClick runs first; the other registered views match no case in this switch.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.include_settings_header_left: {
                goBack();
                break;
            }
        }
    }
    //  跳转选择患者界面
    private void startPatientChooseList(int examineType) {
        // Same pattern as startMwScan: examineType in the bundle, request code 0, result handled
        // by onActivityResult.
        Intent intent = new Intent(this, PatientChooseListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("examineType", examineType);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

}
