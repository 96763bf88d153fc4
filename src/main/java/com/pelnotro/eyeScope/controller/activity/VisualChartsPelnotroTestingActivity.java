/*
 * Shows a patient card with three actions: deleting the record identified by encryptId, opening
 * the patient's details, or, once runtime permissions are granted, moving to a Bluetooth screen.
 * The customer comes from the extras or is rebuilt from a passed VisualChartDetail, which also
 * supplies encryptId. fillCustomerInfo reads that customer, so initListeners, initData and
 * setupViews must run in that order. The button layout and the underlined hint text both call
 * requestPermissions, whose grant opens one of two Bluetooth activities. A confirmed delete, back,
 * or the header's left area finishes with 10001, and results 10001 and 100013 are passed upward.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.VisualChartDetail;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import app.text.SpanClickMovement;
import app.text.StyledText;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.CenterTextView;
import com.pelnotro.telecontroller.controller.activity.BluetoothListBlueActivity;
import com.pelnotro.telecontroller.controller.activity.OpenBluetoothBlueActivity;

import app.ble.BleManager;

import java.util.HashMap;
import java.util.Map;

public class VisualChartsPelnotroTestingActivity extends BaseActivity implements View.OnClickListener {

    /*标题栏*/
    private LinearLayout mHeaderLeft;
    private LinearLayout mHeaderRight;
    private TextView mHeaderTitle;
    private ImageView mHeaderShare;
    /*加载提示框*/
    private AnimatedProgressDialog loadingDialog;
    /*主界面内容*/
    private ImageView mStudentHeadImage;
    private ImageView mStudentTypeImage;
    private ImageView mNoStudentHeadImage;
    private ImageView mUserSexImage;
    private ImageView mNoStudentSexImage;
    private TextView mUserName;
    private TextView mUserAge;
    private TextView mSchoolName;
    private TextView mGradeValue;
    private TextView mClassValue;
    private ConstraintLayout mStudentLayout;
    private ConstraintLayout mNoStudentLayout;
    private TextView mNoStudentName;
    private TextView mNoStudentAge;
    private TextView mNoStudentPhone;
    private CenterTextView mHitText;
    private TextView mDeleteButton;
    private LinearLayout mButtonLayout;
    /**
     * Read once in initData; when the intent has no extras it is null and customer is never set.
     */
    private Bundle intentExtras;
    /*判断界面来源*/
    private boolean fromPatientChooseList;
    /**
     * Not used for any choice on this screen; both flags are only forwarded unchanged in the
     * bundle built by openBluetoothPage.
     */
    private boolean fromMwScanActivity;
    /*接受界面传过来的用户信息*/
    private Customer customer;
    /*接收用户ID*/
    private String encryptId;
    /*是否佩戴眼镜*/
    private String lIsGlasses;
    /**
     * Raw glasses-worn ids, forwarded under the same "lIsGlassesId" and "rIsGlassesId" keys that
     * VisualChartsPelnotroTestedActivity reads.
     */
    private String rIsGlasses;
    /*视检信息*/
    private VisualChartDetail visualChartDetail;
    /*需要申请的权限*/
    static final String[] requiredPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};


    /*删除视检结果*/
    private void deleteVisualChart(String encryptId) {
        // The request body is empty; the record is named only by encryptId, appended directly to
        // the configured "deleteVisualCharts" value with no separator added.
        HashMap<String, Object> map = new HashMap<>(0);
        String url = AppConfig.getConfigItem("deleteVisualCharts") + encryptId;
        NovateHelper novateHelper = new NovateHelper(this);
        // The loading dialog, made non-cancelable in initListeners, is handed to NovateHelper
        // together with the request.
        novateHelper.request("delete", url, map, loadingDialog, new NovateHelper.NovateCallback() {
            // Errors and messages are ignored: the screen stays open and these callbacks show
            // nothing.
            @Override
            public void onError(com.tamic.novate.Throwable e) {
            }

            @Override
            public void onMessage(String message) {
            }

            // A successful delete leaves with the same 10001 used by back.
            @Override
            public void onSuccess(Map<String, String> element) {
                finishWithResult(10001);
            }

            // An empty response sends the same request again with the same id, and each further
            // empty response repeats it.
            @Override
            public void onEmpty() {
                deleteVisualChart(encryptId);
            }
        });
    }

    private void goBack() {
        finishWithResult(10001);
    }

    //  设置状态栏下的标题栏
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    /**
     * Registers this activity for the header areas, the delete button, the button layout and both
     * patient cards; onClick below routes them.
     */
    @Override
    protected void initViews() {
        mHeaderLeft.setOnClickListener(this);
        mHeaderRight.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mButtonLayout.setOnClickListener(this);
        mStudentLayout.setOnClickListener(this);
        mNoStudentLayout.setOnClickListener(this);
    }

    /**
     * Sets the header, reads the extras and then builds the hint text; permissionLinkSpan is a
     * field initialiser, so it already exists when this runs.
     */
    @Override
    protected void initData() {
        mHeaderTitle.setText(getString(R.string.visual_pelnotro_terydr_testing_title));
        mHeaderShare.setImageResource(R.mipmap.mw_setting);
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            customer = intentExtras.getParcelable("customer");
            visualChartDetail = intentExtras.getParcelable("visualChartDetail");
            encryptId = intentExtras.getString("encryptId");
            lIsGlasses = intentExtras.getString("lIsGlassesId");
            rIsGlasses = intentExtras.getString("rIsGlassesId");
            fromPatientChooseList = intentExtras.getBoolean("fromPatientChooseList");
            fromMwScanActivity = intentExtras.getBoolean("fromMwScanAcivity");
            /*有视检详情时使用其中的用户信息*/
            if (visualChartDetail != null) {
                // A passed VisualChartDetail overrides both the "encryptId" and "customer" extras:
                // encryptId becomes the detail's own id, and a fresh Customer is copied from the
                // detail's customer.
                encryptId = visualChartDetail.getEncryptId();
                // The copied customer carries its own encryptId, which openPatientDetail uses;
                // deletion uses the record id held in the encryptId field instead.
                customer = new Customer();
                customer.setClasses(visualChartDetail.getCustomer().getClasses());
                customer.setGrade(visualChartDetail.getCustomer().getGrade());
                customer.setGrade(visualChartDetail.getCustomer().getGrade());
                customer.setEncryptId(visualChartDetail.getCustomer().getEncryptId());
                customer.setEncryptId(visualChartDetail.getCustomer().getEncryptId());
                customer.setSchoolId(visualChartDetail.getCustomer().getSchoolId());
                customer.setStudentNo(visualChartDetail.getCustomer().getStudentNo());
                customer.setSchoolName(visualChartDetail.getCustomer().getSchoolName());
                customer.setTeleno(visualChartDetail.getCustomer().getTeleno());
                customer.setSex(visualChartDetail.getCustomer().getSex());
                customer.setName(visualChartDetail.getCustomer().getName());
                customer.setIsStudent(visualChartDetail.getCustomer().getIsStudent());
                customer.setAge(visualChartDetail.getCustomer().getAge());
            }
        }
        // The hint is built from three strings, with the underline and permissionLinkSpan set in
        // the chain right after the second one.
        mHitText.setText(StyledText.newBuilder(getString(R.string.pelnotro_testing_hit_tvw1))
                .append(getString(R.string.pelnotro_testing_hit_tvw2))
                .underline(true)
                .clickSpan(permissionLinkSpan)
                .append(getString(R.string.pelnotro_testing_hit_tvw3))
                .build());
        // TextView注册点击事件要写这个
        mHitText.setMovementMethod(SpanClickMovement.getInstance());
        // setMovementMethod turns on focus and click handling for a TextView, so these three calls
        // must come after it to switch them off again.
        mHitText.setFocusable(false);
        mHitText.setClickable(false);
        mHitText.setLongClickable(false);
    }

    /**
     * Binds every view field and creates a loading dialog that back and outside touches cannot
     * dismiss; initData and setupViews dereference these fields.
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
        /*患者信息布局*/
        mStudentLayout = (ConstraintLayout) findViewById(R.id.mw_student_clt);
        mNoStudentLayout = (ConstraintLayout) findViewById(R.id.mw_no_student_clt);
        //患者信息头像
        mStudentHeadImage = (ImageView) findViewById(R.id.mw_student_head_ivw);
        mStudentTypeImage = (ImageView) findViewById(R.id.mw_student_type_ivw);
        mNoStudentName = (TextView) findViewById(R.id.mw_no_student_user_name_tvw);
        mNoStudentAge = (TextView) findViewById(R.id.mw_no_student_user_age_tvw);
        mNoStudentPhone = (TextView) findViewById(R.id.mw_no_student_user_phone_number_tvw);
        /*提示文字与按钮*/
        mHitText = (CenterTextView) findViewById(R.id.pelnotro_testing_hit_tvw);
        mDeleteButton = (TextView) findViewById(R.id.pelnotro_testing_delete_btn);
        mButtonLayout = (LinearLayout) findViewById(R.id.visual_pelnotro_btn);
    }

    @Override
    protected void setupViews() {
        fillCustomerInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visual_charts_pelnotro_testing;
    }

    /**
     * Left empty; every click on this screen is routed in onClick.
     */
    @Override
    public void widgetClick(View v) {
    }

    /*填充用户信息*/
    private void fillCustomerInfo() {
        /*修改头像等信息*/
        if (customer.getSex().equals("0")) {
            // Reads customer with no null check, so initData must have set it from the extras or
            // the detail. A sex value of "0" picks the male images and background, and any other
            // value picks the female ones.
            mStudentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            mStudentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            mUserSexImage.setImageResource(R.mipmap.sex_male_student);
            mNoStudentSexImage.setImageResource(R.mipmap.sex_male);
            mNoStudentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            mStudentTypeImage.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            mStudentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            mStudentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            mUserSexImage.setImageResource(R.mipmap.sex_female_student);
            mNoStudentSexImage.setImageResource(R.mipmap.sex_female);
            mNoStudentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            mStudentTypeImage.setImageResource(R.mipmap.mw_student_head_woman);
        }
        /*修改用户基本信息*/
        String isStudent = customer.getIsStudent();
        // An empty isStudent shows the non-student card; a non-empty one fills the student fields
        // first, whatever its value.
        if (!TextUtils.isEmpty(isStudent)) {
            mUserName.setText(customer.getName());
            mUserAge.setText(customer.getAge());
            mSchoolName.setText(customer.getSchoolName());
            String str = EyeApplication.dictHelper.getDictByDictId(customer.getGrade(), "education_level");
            // The "education_level" lookup of the grade id and the raw id both go to
            // defaultIfEmpty to choose the grade text.
            mGradeValue.setText(defaultIfEmpty(customer.getGrade(), str));
            mClassValue.setText(customer.getClasses());
            // 是否是学生(1:是学生)
            if (isStudent.equals("1")) {
                // Only "1" shows the student card; any other non-empty value shows the non-student
                // card.
                mStudentLayout.setVisibility(View.VISIBLE);
                mNoStudentLayout.setVisibility(View.GONE);
            } else {
                mNoStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                mNoStudentName.setText(customer.getName());
                mNoStudentAge.setText(customer.getAge());
                // An empty or missing phone number is shown as "无".
                mNoStudentPhone.setText(TextUtils.isEmpty(customer.getTeleno()) ? "无" : customer.getTeleno());
                mStudentLayout.setVisibility(View.GONE);
                mNoStudentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mNoStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            mNoStudentName.setText(customer.getName());
            mNoStudentAge.setText(customer.getAge());
            mNoStudentPhone.setText(TextUtils.isEmpty(customer.getTeleno()) ? "无" : customer.getTeleno());
            mStudentLayout.setVisibility(View.GONE);
            mNoStudentLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the result code matters: 10001 and 100013 are passed to finishWithResult unchanged, and
     * any other result leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 10001: {
                finishWithResult(10001);
                break;
            }
            case 100013: {
                finishWithResult(100013);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
     * The button layout posts requestPermissions with zero delay, so it runs on a later pass of
     * the main looper after this click returns.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_settings_header_left: {
                goBack();
                break;
            }
            case R.id.pelnotro_testing_delete_btn: {
                confirmDelete();
                break;
            }
            case R.id.visual_pelnotro_btn: {
                new Handler().postDelayed(() -> {
                    requestPermissions();
                }, 0);
                break;
            }
            /*进入下一层级*/
            case R.id.mw_student_clt: {
                // Both patient cards open the details for the customer's own id, not the record id
                // used by delete.
                openPatientDetail(customer.getEncryptId());
                break;
            }
            case R.id.mw_no_student_clt: {
                openPatientDetail(customer.getEncryptId());
                break;
            }
        }
    }

    /**
     * Handles taps on the clickable part of the hint; updateDrawState sets only the colour and
     * does not call super, so the span adds no underline of its own.
     */
    private ClickableSpan permissionLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View view) {
            requestPermissions();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(VisualChartsPelnotroTestingActivity.this, R.color.color_0487EF));
        }
    };

    //  显示确认删除选项
    private void confirmDelete() {
        // The dialog can be cancelled, but not by touching outside it; only the positive button
        // deletes, using whatever the encryptId field holds at that moment.
        new AlertDialogBuilder(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setMsg("确定删除吗")
                .setPositiveButton("确定", v -> deleteVisualChart(encryptId))
                .setNegativeButton("取消", v -> {
                }).show();
    }

    //  开启蓝牙页面
    private void openBluetoothPage() {
        // Runs after a zero-delay post. A null adapter ends with a toast and opens nothing;
        // otherwise both branches send the same bundle and differ only in the target activity,
        // chosen by whether Bluetooth is on.
        new Handler().postDelayed(() -> {
            if (BleManager.getInstance().getBluetoothAdapter() == null) {
                Toast.makeText(this, "当前设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
                return;
            }
            if (BleManager.getInstance().isBluetoothOn()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromPatientChooseList", fromPatientChooseList);
                bundle.putBoolean("fromMwScanAcivity", fromMwScanActivity);
                // isFromOpenBluetoothActivity is set true on both paths, whichever activity is
                // opened.
                bundle.putBoolean("isFromOpenBluetoothActivity", true);
                bundle.putParcelable("customer", customer);
                bundle.putString("lIsGlassesId", lIsGlasses);
                bundle.putString("rIsGlassesId", rIsGlasses);
                startActivityForResultWithBundle(BluetoothListBlueActivity.class, bundle, 0);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromPatientChooseList", fromPatientChooseList);
                bundle.putBoolean("fromMwScanAcivity", fromMwScanActivity);
                bundle.putBoolean("isFromOpenBluetoothActivity", true);
                bundle.putParcelable("customer", customer);
                bundle.putString("lIsGlassesId", lIsGlasses);
                bundle.putString("rIsGlassesId", rIsGlasses);
                startActivityForResultWithBundle(OpenBluetoothBlueActivity.class, bundle,0);
            }
        }, 0);
    }

    //  申请权限后开启蓝牙页面
    private void requestPermissions() {
        // Requests the five permissions in requiredPermissions through the application context;
        // permissionDenied shows a toast and stops, and permissionGranted continues to
        // openBluetoothPage.
        PermissionsUtil.requestPermission(getApplication(), new PermissionListener() {
            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                Toast.makeText(VisualChartsPelnotroTestingActivity.this, "用户请求权限失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                openBluetoothPage();
            }
        }, requiredPermissions);
    }


    //  打开患者详情
    private void openPatientDetail(String encryptId) {
        // Opens PatientDetailActivity under request code 0; a 10001 or 100013 result from it also
        // closes this screen through onActivityResult.
        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }
}
