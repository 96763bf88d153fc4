/*
 * Shows a screened customer's details and the glasses and near-vision values handed over in the
 * intent, and from here the user moves to patient selection, a scan, or the IP settings screen.
 * While the screen is started, a Timer task fires after 1 s and then every 5 s, and each tick
 * posts to the main-thread Handler, which reads the saved credentials and sends a login request.
 * The login outcome becomes a Handler message that sets the hint text to connected or broken. A
 * 10008 result from any child closes this screen with the same code.
 */
package com.pelnotro.eyeScope.controller.activity.mw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.mw.MwLogin;
import com.pelnotro.eyeScope.controller.activity.PatientChooseListActivity;
import com.pelnotro.eyeScope.network.MwRequestHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MwValidatedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Copied from the intent extras; bindGlassesInfo reads them again and puts them on screen.
     */
    private String rightGlassesState;
    private String leftGlassesState;
    private String rightNv;
    private String leftNv;
    private String rightGlassesVision;
    private String leftGlassesVision;
    private Bundle intentExtras;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parcelable read from the customer extra; bindCustomerInfo dereferences it, so the screen
     * requires that extra.
     */
    private Customer customer;

    //头部
    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private TextView headerTitleView;
    private ImageView headerShareView;
    //其它
    private AnimatedProgressDialog progressDialog;
    private TableRow nvRow;
    private TableRow glassesRow;
    private TableRow visionRow;
    private TextView rightNvView;
    private TextView leftNvView;
    private TextView rightGlassesView;
    private TextView leftGlassesView;
    private TextView rightVisionView;
    private TextView leftVisionView;
    private String mwUserName;
    private String mwPassword;

    // 学生
    private ConstraintLayout studentLayout;
    private TextView studentNameView;
    private TextView studentAgeView;
    private TextView studentPhoneView;
    private TextView studentSchoolView;
    private TextView studentStudentNoView;
    private TextView studentGradeView;
    private TextView studentClassView;
    private ImageView studentHeadView;
    private ImageView studentTypeView;
    // 非学生
    private ConstraintLayout noStudentLayout;
    private TextView noStudentNameView;
    private TextView noStudentAgeView;
    private TextView noStudentPhoneView;
    private ImageView noStudentHeadView;

    //按钮
    private Button nextButton;
    private Button scanButton;
    private TextView hintView;


    /**
     * What-codes handled by messageHandler; each one only changes hintView's text.
     */
    private static final int MSG_CONNECTED = 1;
    private static final int MSG_BROKEN = 2;


    /**
     * Built in a field initializer, so it is bound to the looper of the thread constructing the
     * activity, which is the main thread. Posted Runnables run directly and skip this callback;
     * only these two what-codes change anything, and any other message is consumed with no effect.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_CONNECTED: {
                    hintView.setText(R.string.mw_validaion_connect_tvw);
                    break;
                }
                case MSG_BROKEN: {
                    hintView.setText(R.string.mw_validaion_break_tvw);
                    break;
                }
            }

            return true;
        }
    });

    /**
     * Lets the login callbacks update the hint by queueing a message rather than touching the view
     * from whatever thread they run on.
     */
    private void sendHandlerMessage(int msgWhat) {
        messageHandler.sendEmptyMessage(msgWhat);
    }

    /**
     * 以结果码10008结束当前界面
     */
    private void goBack() {
        finishWithResult(10008);
    }

    /**
     * 绑定客户信息
     */
    private void bindCustomerInfo() {
        // Sex "0" picks the male backgrounds and heads; any other value picks the woman images.
        if (customer.getSex().equals("0")) {
            studentLayout.setBackgroundResource(R.mipmap.mw_validated_user_male_bg);
            noStudentLayout.setBackgroundResource(R.mipmap.mw_validated_user_male_bg);
            studentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            noStudentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeView.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            studentLayout.setBackgroundResource(R.mipmap.mw_validated_user_woman_bg);
            noStudentLayout.setBackgroundResource(R.mipmap.mw_validated_user_woman_bg);
            studentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            noStudentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeView.setImageResource(R.mipmap.mw_student_head_woman);
        }

        // An empty or null isStudent shows the non-student card without filling its fields; "1"
        // shows the student card, and any other non-empty value fills and shows the non-student
        // card.
        String isStudent = customer.getIsStudent();
        if (!TextUtils.isEmpty(isStudent)) {
            // Student fields are filled for every non-empty isStudent, even when the student card
            // is then hidden.
            studentNameView.setText(customer.getName());
            studentAgeView.setText(customer.getAge());
            studentPhoneView.setText(customer.getTeleno());
            studentSchoolView.setText(customer.getSchoolName());
            studentStudentNoView.setText(customer.getStudentNo());
            studentGradeView.setText(customer.getGrade());
            studentClassView.setText(customer.getClasses());

            if (isStudent.equals("1")) {
                // 学生
                studentLayout.setVisibility(View.VISIBLE);
                noStudentLayout.setVisibility(View.GONE);
            } else {
                // 非学生
                noStudentNameView.setText(customer.getName());
                noStudentAgeView.setText(customer.getAge());
                noStudentPhoneView.setText(customer.getTeleno());

                studentLayout.setVisibility(View.GONE);
                noStudentLayout.setVisibility(View.VISIBLE);
            }

        } else {
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 绑定眼镜数据
     */
    private void bindGlassesInfo() {
        // Re-reads the same extras that initData already copied. A row is hidden only when both
        // eyes are empty; for example, rNv "0.8" with an empty lNv keeps the row, showing 0.8 and
        // a blank left cell. The glasses-state values are always set.
        leftGlassesState = intentExtras.getString("lIsGlasses");
        rightGlassesState = intentExtras.getString("rIsGlasses");
        rightNv = intentExtras.getString("rNv");
        leftNv = intentExtras.getString("lNv");
        rightGlassesVision = intentExtras.getString("rGlassesVision");
        leftGlassesVision = intentExtras.getString("lGlassesVision");
        if (TextUtils.isEmpty(rightNv) && TextUtils.isEmpty(leftNv)) {
            nvRow.setVisibility(View.GONE);
        } else {
            rightNvView.setText(rightNv);
            leftNvView.setText(leftNv);
        }
        if (TextUtils.isEmpty(rightGlassesVision) && TextUtils.isEmpty(leftGlassesVision)) {
            visionRow.setVisibility(View.GONE);
        } else {
            rightVisionView.setText(rightGlassesVision);
            leftVisionView.setText(leftGlassesVision);
        }
        leftGlassesView.setText(leftGlassesState);
        rightGlassesView.setText(rightGlassesState);
    }

    /**
     * Opens the IP settings with an empty bundle; its result matters only if it is 10008.
     */
    private void openIpSettings() {
        Intent intent = new Intent(this, MwIpActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Starts the scanner without examineType or screen job extras, so the scanner falls back to
     * its saved job.
     */
    private void openScanActivity() {
        Intent intent = new Intent(this, MwScanActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private Timer timer;
    private PollingTask timerTask;

    /**
     * Creates a fresh Timer on each call; because onStop's stopPolling runs before the next
     * onStart, only one Timer is alive at a time. The first run comes after 1000 ms and then every
     * 5000 ms, so ticks fall at 1 s, 6 s and 11 s after onStart.
     */
    private void startPolling() {
        timer = new Timer();
        timerTask = new PollingTask();

        timer.schedule(timerTask, 1000, 5000);
    }

    /**
     * Both onStop and onDestroy call this, so it has to be safe to run twice. onStart calls
     * startPolling.
     */
    private void stopPolling() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Both binders read state set in initData: bindCustomerInfo needs the customer, and
     * bindGlassesInfo needs intentExtras.
     */
    @Override
    protected void setupViews() {
        bindCustomerInfo();
        bindGlassesInfo();
    }

    /**
     * Only attaches click listeners; the views are looked up in initListeners, which must run
     * first or these fields are null.
     */
    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
        headerRightLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        headerTitleView.setText(getString(R.string.mw_validated_tvw));
        // The header's right view shows a settings icon, and tapping it opens MwIpActivity.
        headerShareView.setImageResource(R.mipmap.mw_setting);
        //intent 数据_数据获取
        Bundle bundle = getIntent().getExtras();
        // Kept for bindGlassesInfo; when the intent has no extras it stays null and none of the
        // fields below are set.
        intentExtras = bundle;
        if (intentExtras != null) {
            customer = intentExtras.getParcelable("customer");
            leftGlassesState = intentExtras.getString("lIsGlasses");
            rightGlassesState = intentExtras.getString("rIsGlasses");
            rightNv = intentExtras.getString("rNv");
            leftNv = intentExtras.getString("lNv");
            rightGlassesVision = intentExtras.getString("rGlassesVision");
            leftGlassesVision = intentExtras.getString("lGlassesVision");
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    /**
     * Despite its name, this only looks up views and builds the dialog; initViews then attaches
     * the listeners to them.
     */
    @Override
    protected void initListeners() {
        headerLeftLayout = findViewById(R.id.include_settings_header_left);
        headerRightLayout = findViewById(R.id.include_settings_header_right);
        headerTitleView = findViewById(R.id.include_settings_header_middle_tv);
        headerShareView = findViewById(R.id.include_settings_header_share);

        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        studentNameView = findViewById(R.id.mw_user_name_tvw);
        studentAgeView = findViewById(R.id.mw_user_age_tvw);
        studentSchoolView = findViewById(R.id.mw_user_school_value_tvw);
        studentPhoneView = findViewById(R.id.mw_user_phone_value_tvw);
        studentStudentNoView = findViewById(R.id.mw_user_student_no_value_tvw);
        studentGradeView = findViewById(R.id.mw_user_grade_value_tvw);
        studentClassView = findViewById(R.id.mw_user_class_value_tvw);
        noStudentHeadView = findViewById(R.id.mw_no_student_head_ivw);

        studentLayout = findViewById(R.id.mw_student_clt);
        noStudentLayout = findViewById(R.id.mw_no_student_clt);
        studentHeadView = findViewById(R.id.mw_student_head_ivw);
        studentTypeView = findViewById(R.id.mw_student_type_ivw);
        noStudentNameView = findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeView = findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneView = findViewById(R.id.mw_no_student_user_phone_number_tvw);

        hintView = findViewById(R.id.mw_validated_hit_tvw);
        nextButton = findViewById(R.id.mw_validated_next_btn);
        scanButton = findViewById(R.id.mw_validated_scan_btn);

        //数据定义
        nvRow = findViewById(R.id.nv_trw);
        glassesRow = findViewById(R.id.isGlasses_trw);
        visionRow = findViewById(R.id.glassesVision_trw);
        rightNvView = findViewById(R.id.general_inspection_rnv);
        leftNvView = findViewById(R.id.general_inspection_lnv);
        rightGlassesView = findViewById(R.id.general_inspection_rIsGlasses);
        leftGlassesView = findViewById(R.id.general_inspection_lIsGlasses);
        rightVisionView = findViewById(R.id.general_inspection_rGlassesVision);
        leftVisionView = findViewById(R.id.general_inspection_lGlassesVision);
    }

    /**
     * Only 10008 closes this screen, passing the code upward; every other code leaves it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 10008: {
                finishWithResult(10008);
                break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        goBack();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.mw_validated_next_btn: {
                // The Next button opens patient selection with examineType 1.
                openPatientChoose(1);
                break;
            }
            case R.id.mw_validated_scan_btn: {
                openScanActivity();
                break;
            }
            case R.id.include_settings_header_left: {
                goBack();
                break;
            }
            case R.id.include_settings_header_right:{
                openIpSettings();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When stopPolling runs here after onStop's call, both fields are already null and it does
        // nothing.
        stopPolling();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling runs only between onStart and onStop, so a stopped screen sends no login
        // requests.
        startPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPolling();
    }

    /**
     * Runs on the Timer's background thread; it only logs and posts, so the prefs read and the
     * request start happen on the Handler's main thread.
     */
    public class PollingTask extends TimerTask {
        @Override
        public void run() {
            Logger.getInstance().error(MwValidatedActivity.class, "开始执行执行timer定时任务...");
            messageHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Credentials are read fresh on each tick, so values saved elsewhere are used
                    // on the next one.
                    String mwUserName = PrefsManager.getInstance(MwValidatedActivity.this).getStringByKey("mw_user_name");
                    String mwPassword = PrefsManager.getInstance(MwValidatedActivity.this).getStringByKey("mw_password");

                    MwValidatedActivity.this.loginMw(mwUserName, mwPassword);

                }
            });

        }
    }

    /**
     * Sends the username and password to the mw_login URL; the outcome only updates the saved
     * token and the hint.
     */
    private void loginMw(final String mwUserName, final String mwPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("username", mwUserName);
        params.put("password", mwPassword);

        String url = AppConfig.getConfigItem("mw_login");

        Logger.getInstance().debug(MwIpActivity.class, "mwLogin username:" + mwUserName);
        MwRequestHelper mwRequestHelper = new MwRequestHelper(this);
        mwRequestHelper.requestMwBodyAsync(1, url, params, null, null, new MwRequestHelper.ResponseCallback() {

            @Override
            public void onSuccess(String returnObject) {
                Logger.getInstance().debug(MwIpActivity.class, "mwLogin returnObject received");
                ResponseParser responseParser = new ResponseParser();
                // Saves the parsed token, writes the same credentials back, then marks the hint as
                // connected.
                MwLogin mwLogin = responseParser.parseMwLogin(returnObject);
                // 保存登录凭据
                PrefsManager.getInstance(MwValidatedActivity.this).putString("mw_token", mwLogin.getToken());
                PrefsManager.getInstance(MwValidatedActivity.this).putString("mw_user_name", mwUserName);
                PrefsManager.getInstance(MwValidatedActivity.this).putString("mw_password", mwPassword);
                sendHandlerMessage(MSG_CONNECTED);
            }

            @Override
            public void onError(int netCode) {
                Logger.getInstance().error(MwIpActivity.class, "mwLogin netCode:" + netCode);
                // Any network error marks the hint as broken; the next tick tries again.
                sendHandlerMessage(MSG_BROKEN);
            }

            // Empty and message outcomes change nothing, so the hint keeps its last state.
            @Override
            public void onEmpty() {

            }

            @Override
            public void onMessage(String msg) {

            }
        });


    }


    /**
     * Patient selection receives the examineType; its result code comes back through
     * onActivityResult, where only 10008 acts.
     */
    private void openPatientChoose(int type) {
        Intent intent = new Intent(this, PatientChooseListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("examineType", type);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mw_validated;
    }

    @Override
    public void widgetClick(View v) {

    }

}
