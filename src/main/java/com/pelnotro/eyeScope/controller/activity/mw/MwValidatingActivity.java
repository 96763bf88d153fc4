/*
 * Runs a screen that waits for an external vision test to finish, polls for its result and writes
 * the measured values into a visual chart record. Once started, two timers fire every five
 * seconds. One logs in with stored credentials and, on success, turns polling on. The other
 * fetches the test record, and the outcome goes through handler messages that update the hint text
 * and reopen the polling gate. Depending on the glasses states and examineOrder, results are
 * uploaded as naked-eye vision, glasses vision or both, sometimes after a continue-testing dialog
 * that creates a follow-up record. A successful upload can open MwValidatedActivity, and the
 * delete button removes the chart and its test records before leaving.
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
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.VisualChartDetail;
import com.pelnotro.eyeScope.bean.mw.MwContent;
import com.pelnotro.eyeScope.bean.mw.MwLogin;
import com.pelnotro.eyeScope.bean.mw.MwRecord;
import com.pelnotro.eyeScope.network.MwRequestHelper;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.MwValidatingDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the two header buttons and the delete button share one
 * onClick switch.
 */
public class MwValidatingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftHeaderButton;
    private LinearLayout rightHeaderButton;
    private TextView headerTitleView;
    private ImageView headerShareView;
    /**
     * Passed to the add, delete and upload requests; the query and login requests pass null
     * instead.
     */
    private AnimatedProgressDialog progressDialog;

    private TextView nameView;
    private TextView ageView;
    private TextView phoneView;
    private TextView schoolView;
    private TextView studentNoView;
    private TextView gradeView;
    private TextView classView;
    private ImageView noStudentHeadView;

    /**
     * After refreshUserViews, one of these two cards is visible and the other is gone, chosen by
     * the customer's isStudent value.
     */
    private ConstraintLayout studentLayout;
    private ConstraintLayout noStudentLayout;

    private ImageView studentHeadView;
    private ImageView studentTypeView;

    private TextView noStudentNameView;
    private TextView noStudentAgeView;
    private TextView noStudentPhoneView;

    /**
     * Its text changes on every handler message, showing the naked-eye testing, connecting or
     * broken-connection string.
     */
    private TextView hintView;

    /**
     * Compared against "2" and "1" when a glasses-mode result arrives: it decides whether the
     * first measurement counts as glasses or naked-eye vision, and which dialog is shown.
     */
    private String examineOrder;

    /**
     * Key of the visual chart record; it is sent with every upload and appended to the delete URL.
     */
    private String encryptId;
    /**
     * When both glasses states are empty, the screen runs in naked-eye-only mode; any non-empty
     * value sends queries, hints and uploads into the glasses-mode branches.
     */
    private String leftGlassesState;
    private String rightGlassesState;

    /**
     * Must be non-null with a non-null sex before refreshUserViews runs, since those values are
     * read without checks; it is also forwarded to MwValidatedActivity.
     */
    private Customer customer;
    private Bundle intentExtras;

    private VisualChartDetail visualChartDetail;

    private Button deleteButton;

    /**
     * Record created remotely by addMwRecord. While it is null, queries use mwRecord's _id; once
     * it is set, queries follow it and the delete flow removes it too.
     */
    MwRecord createdRecord;
    /**
     * Comes from the starting intent or is rebuilt from visualChartDetail; its _id is polled until
     * createdRecord exists, and the delete flow always removes it.
     */
    private MwRecord mwRecord;
    private String pageNo = "1";
    private String pageSize = "20";
    /**
     * Both timers are created in onStart and cancelled and cleared in onStop and onDestroy, so a
     * stopped screen neither logs in nor polls.
     */
    private Timer loginTimer;
    private Timer queryTimer;

    private LoginTask loginTask;
    private QueryTask queryTask;

    /**
     * "untest" marks a value not yet measured. The both-pairs check in queryMwRecordContent needs
     * at least one measured value in each pair before it uploads all four.
     */
    private String rNv = "untest";
    private String lNv = "untest";
    private String rGlassesVision = "untest";
    private String lGlassesVision = "untest";

    private String pendingTag;
    private String pendingSubject;
    private String pendingNote;
    /**
     * Set when the user answers yes in the continue dialog; after that, the next result fills
     * whichever pair the first result did not.
     */
    private boolean userKeptGlasses = false;
    /**
     * Remembers that the first result was stored as glasses vision (examineOrder "2"), so that
     * once userKeptGlasses is set the next result is stored as naked-eye vision.
     */
    private boolean examineOrderIsTwo = false;

    /**
     * Codes posted through sendStateMessage. Each one is handled on the handler's thread, where
     * the hint text and the gate flags change.
     */
    private static final int MSG_LOGIN_SUCCESS = 1;
    private static final int MSG_LOGIN_BROKEN = 2;
    private static final int MSG_NO_RECORD = 3;
    private static final int MSG_NV_TESTING = 4;
    private static final int MSG_CONNECTING = 5;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 定时器默认启动状态
     */
    private boolean loginAllowed = true;

    /**
     * 是否查询的标志
     */
    private boolean queryActive = false;

    /**
     * 是否查询的标志
     */
    private boolean queryAllowed = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mw_validating;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    /**
     * Only looks up views and builds the progress dialog; listeners are attached later, in
     * initViews.
     */
    @Override
    protected void initListeners() {
        leftHeaderButton = (LinearLayout) findViewById(R.id.include_settings_header_left);
        rightHeaderButton = (LinearLayout) findViewById(R.id.include_settings_header_right);

        headerTitleView = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        headerShareView = (ImageView) findViewById(R.id.include_settings_header_share);

        // Both touch-outside and back-key cancelling are disabled, so only code can close this
        // dialog.
        progressDialog = new AnimatedProgressDialog(MwValidatingActivity.this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        nameView = (TextView) findViewById(R.id.mw_user_name_tvw);
        ageView = (TextView) findViewById(R.id.mw_user_age_tvw);
        schoolView = (TextView) findViewById(R.id.mw_user_school_value_tvw);
        phoneView = (TextView) findViewById(R.id.mw_user_phone_value_tvw);
        studentNoView = (TextView) findViewById(R.id.mw_user_student_no_value_tvw);
        gradeView = (TextView) findViewById(R.id.mw_user_grade_value_tvw);
        classView = (TextView) findViewById(R.id.mw_user_class_value_tvw);
        noStudentHeadView = (ImageView) findViewById(R.id.mw_no_student_head_ivw);
        studentLayout = (ConstraintLayout) findViewById(R.id.mw_student_clt);
        noStudentLayout = (ConstraintLayout) findViewById(R.id.mw_no_student_clt);
        studentHeadView = (ImageView) findViewById(R.id.mw_student_head_ivw);
        studentTypeView = (ImageView) findViewById(R.id.mw_student_type_ivw);
        noStudentNameView = (TextView) findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeView = (TextView) findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneView = (TextView) findViewById(R.id.mw_no_student_user_phone_number_tvw);
        hintView = (TextView) findViewById(R.id.mw_validating_hit_tvw);
        deleteButton = (Button) findViewById(R.id.mw_validating_delete_btn);
    }

    /**
     * Fills the user card from customer, which initData sets, so initData must already have run.
     */
    @Override
    protected void setupViews() {
        refreshUserViews();
    }

    @Override
    protected void initViews() {
        leftHeaderButton.setOnClickListener(this);
        rightHeaderButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Reads the starting extras. When a visualChartDetail is present, its ids, glasses states,
     * examineOrder and customer replace the plain extras. Without any extras customer stays null,
     * and refreshUserViews cannot run.
     */
    @Override
    protected void initData() {
        headerTitleView.setText(getString(R.string.mw_validating_tvw));
        headerShareView.setImageResource(R.mipmap.mw_setting);
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            customer = intentExtras.getParcelable("customer");
            encryptId = intentExtras.getString("encryptId");
            leftGlassesState = intentExtras.getString("lIsGlasses");
            rightGlassesState = intentExtras.getString("rIsGlasses");
            examineOrder = intentExtras.getString("examineOrder");

            mwRecord = intentExtras.getParcelable("mwRecord");

            visualChartDetail = intentExtras.getParcelable("visualChartDetail");
            if (visualChartDetail != null) {
                encryptId = visualChartDetail.getEncryptId();

                rightGlassesState = visualChartDetail.getrIsGlasses();
                // The chart holds a dictionary id; getDictByDictId under "glasses_weared" maps it,
                // and whether the mapped value is empty decides the screen's mode.
                rightGlassesState = EyeApplication.dbAdapter.getDictByDictId(rightGlassesState, "glasses_weared");

                leftGlassesState = visualChartDetail.getlIsGlasses();
                leftGlassesState = EyeApplication.dbAdapter.getDictByDictId(leftGlassesState, "glasses_weared");

                examineOrder = visualChartDetail.getExamineOrder();

                // Copies the chart's customer field by field into a new Customer object.
                customer = new Customer();
                if (customer != null) {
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
                // Rebuilds only the two ids this screen uses: patientid for creating follow-up
                // records, and _id for queries and deletion.
                mwRecord = new MwRecord();
                mwRecord.setPatientid(visualChartDetail.getMediworksPatientId());
                mwRecord.set_id(visualChartDetail.getMediworksExamineId());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. When any activity started from here returns 10008, this
        // screen finishes with the same code.
        switch (resultCode) {
            case 10008:
                finishWithResult(10008);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the header's left button and finishes with result
        // 10008.
        goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_settings_header_left:
                goBack();
                break;
            case R.id.include_settings_header_right:
                openIpSettings();
                break;
            case R.id.mw_validating_delete_btn:
                showDeleteConfirm();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelTimers checks each field for null, so running it after onStop has already run does
        // nothing more.
        cancelTimers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start builds new Timer objects, because a cancelled java.util.Timer cannot be
        // scheduled again.
        startLoginTimer();
        startQueryTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelTimers();

    }

    private void goBack() {
        finishWithResult(10008);
    }

    /**
     * Sends the values that were just uploaded to the result screen, together with the current
     * glasses states. Request code 0 is never inspected; only the result code matters.
     */
    private void openValidatedActivity(Customer customer, String rNv, String lNv, String rGlassesVision, String lGlassesVision) {
        Intent intent = new Intent(this, MwValidatedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("rNv", rNv);
        bundle.putString("lNv", lNv);
        bundle.putString("rGlassesVision", rGlassesVision);
        bundle.putString("lGlassesVision", lGlassesVision);
        bundle.putString("rIsGlasses", rightGlassesState);
        bundle.putString("lIsGlasses", leftGlassesState);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void refreshUserViews() {

        // Sex "0" picks the male artwork and any other value the woman artwork, on both cards at
        // once.
        if (customer.getSex().equals("0")) {
            noStudentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            noStudentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeView.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            noStudentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            noStudentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeView.setImageResource(R.mipmap.mw_student_head_woman);
        }

        String isStudent = customer.getIsStudent();

        // With no isStudent value, the no-student card is shown, but its name, age and phone texts
        // are left unfilled.
        if (TextUtils.isEmpty(isStudent)) {
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
            return;
        }

        nameView.setText(customer.getName());
        ageView.setText(customer.getAge());
        phoneView.setText(customer.getTeleno());
        schoolView.setText(customer.getSchoolName());
        studentNoView.setText(customer.getStudentNo());
        gradeView.setText(customer.getGrade());
        classView.setText(customer.getClasses());

        // "1" shows the student card. Any other non-empty value fills and shows the no-student
        // card, and the student-card texts above are set either way.
        if (isStudent.equals("1")) {
            studentLayout.setVisibility(View.VISIBLE);
            noStudentLayout.setVisibility(View.GONE);
        } else {
            noStudentNameView.setText(customer.getName());
            noStudentAgeView.setText(customer.getAge());
            noStudentPhoneView.setText(customer.getTeleno());
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletion starts only from the positive button; the negative button's listener does nothing.
     */
    private void showDeleteConfirm() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this).builder();
        builder.setCancelable(true).setCanceledOnTouchOutside(false)
                .setTitle("确定删除吗").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the field's current encryptId, which initData may have taken from
                // visualChartDetail.
                deleteVisualCharts(encryptId);
            }
        })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * Runs on the Timer's background thread, so it only checks the gate and posts the real work to
     * the handler. loginAllowed becomes true again only when MSG_LOGIN_SUCCESS or MSG_LOGIN_BROKEN
     * is handled.
     */
    public class LoginTask extends TimerTask {
        @Override
        public void run() {

            if (!loginAllowed) {
                return;
            }

            Logger.getInstance().error(MwValidatingActivity.class, "开始执行执行timer定时任务...");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Closes the gate before the request, so later ticks skip while this login is
                    // still in flight.
                    loginAllowed = false;
                    // Credentials come from preferences; loginMw writes them back, together with
                    // the token, after each successful login.
                    String mwUserName = PrefsManager.getInstance(MwValidatingActivity.this).getStringByKey("mw_user_name");
                    String mwPassword = PrefsManager.getInstance(MwValidatingActivity.this).getStringByKey("mw_password");
                    loginMw(mwUserName, mwPassword);
                }
            });
        }
    }

    /**
     * Polls only after a successful login (queryActive) and only when the previous query has
     * settled (queryAllowed). Each tick that passes both checks posts one query to the handler.
     */
    public class QueryTask extends TimerTask {
        @Override
        public void run() {

            if (!queryActive) {
                return;
            }

            if (!queryAllowed) {
                return;
            }

            Logger.getInstance().error(MwValidationActivity.class, "开始执行执行QueryTask定时任务...");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The gate reopens only when MSG_NO_RECORD, MSG_NV_TESTING or MSG_CONNECTING
                    // is handled. Outcomes that send none of these, and do not end in a failed
                    // upload, leave polling paused.
                    queryAllowed = false;
                    queryMwRecordContent();
                }
            });
        }
    }

    /**
     * Fetches the current test record and classifies it. Each outcome either posts a state
     * message, uploads values or asks the user how to continue.
     */
    private void queryMwRecordContent() {
        Map<String, String> dataMap = new HashMap<>();
        // Once a follow-up record exists, polling follows it instead of the original record.
        if (createdRecord != null) {
            dataMap.put("_id", createdRecord.get_id());
        } else {
            dataMap.put("_id", mwRecord.get_id());
        }

        String url = AppConfig.getConfigItem("mw_getMwRecordContent");

        Logger.getInstance().debug(MwValidatingActivity.class, "mw_getMwRecordContent data:" + dataMap);
        new MwRequestHelper(this).requestMwBodyAsync(1, url, dataMap, null, null, new MwRequestHelper.ResponseCallback() {
            @Override
            public void onError(int code) {
                Logger.getInstance().error(MwValidatingActivity.class, "mw_getMwRecordContent netCode:" + code);

                sendStateMessage(MSG_NO_RECORD);

            }

            @Override
            public void onSuccess(String result) {

                Logger.getInstance().debug(MwValidatingActivity.class, "mw_getMwRecordContent returnObject:" + result);

                final MwRecord mwRecord = new ResponseParser().parseMwRecord(result);

                // A failed parse is treated the same as a network error: the mode's hint is kept
                // and the poll gate reopens.
                if (mwRecord == null) {
                    Logger.getInstance().debug(MwValidatingActivity.class, "没有查询到数据,数据为空");
                    sendStateMessage(MSG_NO_RECORD);
                } else if (mwRecord.getDiagnosed().equals("0")) {
                    if (TextUtils.isEmpty(MwValidatingActivity.this.rightGlassesState) && TextUtils.isEmpty(MwValidatingActivity.this.leftGlassesState)) {
                        Logger.getInstance().debug(MwValidatingActivity.class, "没有查询到数据,数据为空，NV_TESTING，Diagnosed==0");
                        sendStateMessage(MSG_NV_TESTING);
                    } else {
                        Logger.getInstance().debug(MwValidatingActivity.class, "没有查询到数据,数据为空，NOT_EXIST_RECORD，Diagnosed==0");
                        sendStateMessage(MSG_NO_RECORD);
                    }
                } else {
                    Logger.getInstance().debug(MwValidatingActivity.class, "查询到数据,数据不为空");
                    // 查询到数据有值
                    if (TextUtils.isEmpty(MwValidatingActivity.this.rightGlassesState) && TextUtils.isEmpty(MwValidatingActivity.this.leftGlassesState)) {
                        Logger.getInstance().debug(MwValidatingActivity.class, "裸眼测试，开始.........");
                        // 裸眼测试

                        final MwContent mwContent = mwRecord.getContent();

                        if (mwContent == null) {
                            Logger.getInstance().debug(MwValidatingActivity.class, "裸眼测试,数据为空");
                            sendStateMessage(MSG_NV_TESTING);
                        } else {
                            Logger.getInstance().debug(MwValidatingActivity.class, "裸眼测试,更新裸眼视力:" + "rNv：" + MwValidatingActivity.this.rNv + "lNv：" + MwValidatingActivity.this.lNv);
                            uploadVisualCharts(mwContent.getOD(), mwContent.getOS(), null, null, null, true);
                        }
                    } else {
                        Logger.getInstance().debug(MwValidatingActivity.class, "带镜测试，开始.........");

                        final MwContent mwContent = mwRecord.getContent();

                        // A diagnosed record without content gets a blank follow-up record.
                        // isUploadVisualCharts is false, so nothing is uploaded, but later polls
                        // switch to the new record.
                        if (mwContent == null) {
                            Logger.getInstance().debug(MwValidatingActivity.class, "带镜测试,数据为空，新增测试任务到美沃");
                            addMwRecord(mwRecord, null, null, null, null, false, true);
                            sendStateMessage(MSG_NO_RECORD);
                        } else {
                            Logger.getInstance().debug(MwValidatingActivity.class, "带镜测试00000000");
                            Logger.getInstance().debug(MwValidatingActivity.class, "examineOrder:" + MwValidatingActivity.this.examineOrder);
                            // The first glasses-mode result is filed by examineOrder: "2" stores
                            // it as glasses vision, anything else as naked-eye vision. After the
                            // user chooses to continue, the next result goes into the other pair,
                            // and examineOrderIsTwo remembers which pair that is.
                            if (!MwValidatingActivity.this.userKeptGlasses) {
                                if (MwValidatingActivity.this.examineOrder.equals("2")) {
                                    MwValidatingActivity.this.examineOrderIsTwo = true;
                                    MwValidatingActivity.this.rGlassesVision = mwContent.getOD();
                                    MwValidatingActivity.this.lGlassesVision = mwContent.getOS();
                                } else {
                                    MwValidatingActivity.this.examineOrderIsTwo = false;
                                    MwValidatingActivity.this.rNv = mwContent.getOD();
                                    MwValidatingActivity.this.lNv = mwContent.getOS();
                                }
                            } else {
                                if (MwValidatingActivity.this.examineOrderIsTwo) {
                                    MwValidatingActivity.this.rNv = mwContent.getOD();
                                    MwValidatingActivity.this.lNv = mwContent.getOS();
                                } else {
                                    MwValidatingActivity.this.rGlassesVision = mwContent.getOD();
                                    MwValidatingActivity.this.lGlassesVision = mwContent.getOS();
                                }
                            }

                            Logger.getInstance().debug(MwValidatingActivity.class, "================");
                            Logger.getInstance().debug(MwValidatingActivity.class, "rGlassesVision" + MwValidatingActivity.this.rGlassesVision);
                            Logger.getInstance().debug(MwValidatingActivity.class, "lGlassesVision" + MwValidatingActivity.this.lGlassesVision);
                            Logger.getInstance().debug(MwValidatingActivity.class, "rNv" + MwValidatingActivity.this.rNv);
                            Logger.getInstance().debug(MwValidatingActivity.class, "lNv" + MwValidatingActivity.this.lNv);

                            // Each pair needs at least one measured eye. Example with examineOrder
                            // "2": a first result of OD "4.8", OS "4.9" fills the glasses pair
                            // while rNv and lNv stay "untest", so the check fails and the dialog
                            // appears. After yes, a later result of OD "5.0", OS "5.0" fills the
                            // naked pair, this check passes, and all four values are uploaded with
                            // a move to the next page.
                            if ((!MwValidatingActivity.this.rGlassesVision.equals("untest") || !MwValidatingActivity.this.lGlassesVision.equals("untest")) &&
                                    (!MwValidatingActivity.this.rNv.equals("untest") || !MwValidatingActivity.this.lNv.equals("untest"))) {
                                Logger.getInstance().debug(MwValidatingActivity.class, "带镜测试,两眼都测试完成，更新裸眼视力:" + "rNv：" + MwValidatingActivity.this.rNv + "lNv：" + MwValidatingActivity.this.lNv + "rGlassesVision:" + MwValidatingActivity.this.rGlassesVision + "lGlassesVision:" + MwValidatingActivity.this.lGlassesVision);
                                uploadVisualCharts(MwValidatingActivity.this.rNv, MwValidatingActivity.this.lNv, MwValidatingActivity.this.rGlassesVision, MwValidatingActivity.this.lGlassesVision, null, true);
                                return;
                            } else {
                                Logger.getInstance().debug(MwValidatingActivity.class, "-------------");

                                // Only "2" and "1" show a dialog. For any other examineOrder
                                // nothing is sent here, and the poll gate stays closed.
                                if (examineOrder.equals("2")) {
                                    Logger.getInstance().debug(MwValidatingActivity.class, "222222222222");
                                    MwValidatingDialog mwValidatingDialog = new MwValidatingDialog(MwValidatingActivity.this).builder();
                                    mwValidatingDialog.setTitle("是否继续测试");
                                    mwValidatingDialog.setValues("戴镜视力", "裸眼视力");
                                    mwValidatingDialog.setCancelable(false);
                                    mwValidatingDialog.setCanceledOnTouchOutside(false);
                                    mwValidatingDialog.setOnNoClickListener(new MwValidatingDialog.OnNoClickListener() {
                                        @Override
                                        public void onNoClick() {
                                            Logger.getInstance().debug(MwValidatingActivity.class, "带镜测试,戴镜视力测试，点击“否”:" + "rGlassesVision:" + MwValidatingActivity.this.rGlassesVision + "lGlassesVision:" + MwValidatingActivity.this.lGlassesVision);
                                            // No uploads only the glasses values just read, taken
                                            // from mwContent rather than from the fields, and then
                                            // moves to the next page.
                                            uploadVisualCharts(null, null, mwContent.getOD(), mwContent.getOS(), null, true);
                                        }
                                    });
                                    mwValidatingDialog.setOnYesClickListener(new MwValidatingDialog.OnYesClickListener() {
                                        @Override
                                        public void onYesClick() {
                                            // Yes keeps the first pair, shows the naked-eye hint,
                                            // creates a follow-up record, and uploads the glasses
                                            // values under its _id without leaving this screen.
                                            userKeptGlasses = true;
                                            Logger.getInstance().debug(MwValidatingActivity.class, "带镜测试,戴镜视力测试，点击“是”，保留戴镜视力:" + "rGlassesVision:" + MwValidatingActivity.this.rGlassesVision + "lGlassesVision:" + MwValidatingActivity.this.lGlassesVision);
                                            Logger.getInstance().debug(MwValidatingActivity.class, "保存完成，继续等待裸眼视力测试");
                                            sendStateMessage(MSG_NV_TESTING);
                                            addMwRecord(mwRecord, null, null, mwContent.getOD(), mwContent.getOS(), true, false);
                                        }
                                    });
                                    mwValidatingDialog.show();
                                } else if (examineOrder.equals("1")) {
                                    Logger.getInstance().debug(MwValidatingActivity.class, "1111111111111111");
                                    MwValidatingDialog mwValidatingDialog = new MwValidatingDialog(MwValidatingActivity.this).builder();
                                    mwValidatingDialog.setTitle("是否继续测试");
                                    mwValidatingDialog.setValues("裸眼视力", "戴镜视力");
                                    mwValidatingDialog.setCancelable(false);
                                    mwValidatingDialog.setCanceledOnTouchOutside(false);
                                    mwValidatingDialog.setOnNoClickListener(new MwValidatingDialog.OnNoClickListener() {
                                        @Override
                                        public void onNoClick() {
                                            Logger.getInstance().debug(MwValidatingActivity.class, "带镜测试,裸眼视力测试，点击“否”:" + "rNv：" + MwValidatingActivity.this.rNv + "lNv：" + MwValidatingActivity.this.lNv);
                                            // No in order "1" uploads the naked-eye values with
                                            // isUploadToNextPage false, so the chart is updated
                                            // but this screen stays open.
                                            uploadVisualCharts(mwContent.getOD(), mwContent.getOS(), null, null, null, false);
                                        }
                                    });
                                    mwValidatingDialog.setOnYesClickListener(new MwValidatingDialog.OnYesClickListener() {
                                        @Override
                                        public void onYesClick() {
                                            userKeptGlasses = true;
                                            Logger.getInstance().debug(MwValidatingActivity.class, "带镜测试,裸眼视力测试，点击“是”，保留裸眼视力:" + "rNv：" + MwValidatingActivity.this.rNv + "lNv：" + MwValidatingActivity.this.lNv);
                                            Logger.getInstance().debug(MwValidatingActivity.class, "保存完成，继续等待带镜测试测试");
                                            // Yes stores the naked-eye values against a new
                                            // follow-up record and shows the connecting hint while
                                            // it waits for the glasses measurement.
                                            sendStateMessage(MSG_CONNECTING);
                                            addMwRecord(mwRecord, mwContent.getOD(), mwContent.getOS(), null, null, true, false);
                                        }
                                    });
                                    mwValidatingDialog.show();
                                }
                            }
                        }
                    }
                }
            }

            // An empty or message-only response posts nothing, so queryAllowed stays false after
            // it.
            @Override
            public void onEmpty() {

            }

            @Override
            public void onMessage(String result) {

            }
        });
    }

    /**
     * Every state change goes through the handler, so view updates and gate-flag writes all happen
     * on the handler's thread.
     */
    private void sendStateMessage(int messageCode) {
        handler.sendEmptyMessage(messageCode);
    }

    /**
     * Built in a field initializer, so the Handler(Callback) constructor binds it to the looper of
     * the thread that creates the activity, which is the main thread. The timers post here instead
     * of touching views themselves.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    // Reopens login for the next tick, turns polling on and enables deleting; the
                    // hint depends on the mode.
                    if (TextUtils.isEmpty(rightGlassesState) && TextUtils.isEmpty(leftGlassesState)) {
                        hintView.setText(R.string.mw_validaing_nv_testing_tvw);
                    } else {
                        hintView.setText(R.string.mw_validaing_connect_tvw);
                    }
                    loginAllowed = true;
                    queryActive = true;
                    deleteButton.setEnabled(true);
                    break;
                // Stops polling and disables deleting until a later login succeeds; loginAllowed
                // is reopened so the next tick tries again.
                case MSG_LOGIN_BROKEN:
                    hintView.setText(R.string.mw_validaion_break_tvw);
                    deleteButton.setEnabled(false);
                    loginAllowed = true;
                    queryActive = false;
                    break;
                // These three codes only change the hint and reopen the poll gate; NO_RECORD
                // chooses its hint by mode, just as login success does.
                case MSG_NO_RECORD:
                    if (TextUtils.isEmpty(rightGlassesState) && TextUtils.isEmpty(leftGlassesState)) {
                        hintView.setText(R.string.mw_validaing_nv_testing_tvw);
                    } else {
                        hintView.setText(R.string.mw_validaing_connect_tvw);
                    }
                    queryAllowed = true;
                    break;
                case MSG_NV_TESTING:
                    hintView.setText(R.string.mw_validaing_nv_testing_tvw);
                    queryAllowed = true;
                    break;
                case MSG_CONNECTING:
                    hintView.setText(R.string.mw_validaing_connect_tvw);
                    queryAllowed = true;
                    break;
            }
            // Returning true marks the message as handled, so the Handler's own handleMessage is
            // not called as well.
            return true;
        }
    });

    /**
     * Logs in with the given credentials; the outcome reaches the handler as MSG_LOGIN_SUCCESS or
     * MSG_LOGIN_BROKEN.
     */
    private void loginMw(String userName, String password) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("username", userName);
        dataMap.put("password", password);

        String url = AppConfig.getConfigItem("mw_login");

        Logger.getInstance().debug(MwIpActivity.class, "mwLogin username:" + userName);
        new MwRequestHelper(this).requestMwBodyAsync(1, url, dataMap, null, null, new MwRequestHelper.ResponseCallback() {
            @Override
            public void onError(int code) {
                Logger.getInstance().error(MwIpActivity.class, "mwLogin netCode:" + code);
                sendStateMessage(MSG_LOGIN_BROKEN);
            }

            @Override
            public void onSuccess(String result) {

                Logger.getInstance().debug(MwIpActivity.class, "mwLogin returnObject received");

                MwLogin mwLogin = new ResponseParser().parseMwLogin(result);

                // The token, user name and password are stored before the success message, so the
                // next LoginTask tick reads the same credentials.
                PrefsManager.getInstance(MwValidatingActivity.this).putString("mw_token", mwLogin.getToken());
                PrefsManager.getInstance(MwValidatingActivity.this).putString("mw_user_name", userName);
                PrefsManager.getInstance(MwValidatingActivity.this).putString("mw_password", password);
                sendStateMessage(MSG_LOGIN_SUCCESS);
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onMessage(String result) {

            }
        });
    }

    /**
     * Deletes a test record without a progress dialog. It finishes the screen itself only when no
     * follow-up record exists; otherwise deleteMwRecordAndExit does that.
     */
    private void deleteMwRecordQuietly(String _id) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("_id", _id);

        String url = AppConfig.getConfigItem("mw_delRecord");

        Logger.getInstance().debug(MwIpActivity.class, "mw_delRecord data:" + dataMap);
        new MwRequestHelper(this).requestMwBodyAsync(1, url, dataMap, null, null, new MwRequestHelper.ResponseCallback() {
            @Override
            public void onError(int code) {
                Logger.getInstance().error(MwIpActivity.class, "mw_delRecord netCode:" + code);
            }

            @Override
            public void onSuccess(String result) {

                Logger.getInstance().debug(MwIpActivity.class, "mw_delRecord returnObject:" + result);

                if (createdRecord == null) {
                    goBack();
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onMessage(String result) {

            }
        });
    }

    /**
     * Deletes the follow-up record and finishes the screen once the server answers with success;
     * errors are only logged and the screen stays open.
     */
    private void deleteMwRecordAndExit(String _id) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("_id", _id);

        String url = AppConfig.getConfigItem("mw_delRecord");

        Logger.getInstance().debug(MwIpActivity.class, "mw_delRecord data:" + dataMap);
        new MwRequestHelper(this).requestMwBodyAsync(1, url, dataMap, null, null, new MwRequestHelper.ResponseCallback() {
            @Override
            public void onError(int code) {
                Logger.getInstance().error(MwIpActivity.class, "mw_delRecord netCode:" + code);
            }

            @Override
            public void onSuccess(String result) {
                Logger.getInstance().debug(MwIpActivity.class, "mw_delRecord returnObject:" + result);
                goBack();
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onMessage(String result) {

            }
        });
    }

    /**
     * Creates a blank record for the same patient, with every content field "untest" and diagnosed
     * "0". On success it becomes createdRecord, and if isUploadVisualCharts is true the given
     * values are uploaded with the new _id as mediworksExamineId.
     */
    private void addMwRecord(final MwRecord record, final String rNv, final String lNv, final String rGlassesVision, final String lGlassesVision, final boolean isUploadVisualCharts, final boolean isUploadToNextPage) {

        // No form fields are sent; the request body is the JSON string built below.
        Map<String, String> mapType = new HashMap<>();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("patientid", record.getPatientid());
            jsonObject.put("checktype", "C901");

            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("OS", "untest");
            jsonObjectData.put("OD", "untest");
            jsonObjectData.put("BINO", "untest");
            jsonObjectData.put("opt_unit", "untest");
            jsonObjectData.put("ishiara", "untest");

            jsonObject.putOpt("content", jsonObjectData);
            jsonObject.put("diagnosed", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = AppConfig.getConfigItem("mw_addMwRecord");

        Logger.getInstance().debug(MwIpActivity.class, "addMwRecord data:" + jsonObject);
        new MwRequestHelper(this).requestMwBodyAsync(1, url, mapType, jsonObject.toString(), progressDialog, new MwRequestHelper.ResponseCallback() {
            @Override
            public void onError(int code) {
                Logger.getInstance().error(MwIpActivity.class, "addMwRecord netCode:" + code);
            }

            @Override
            public void onSuccess(String result) {

                Logger.getInstance().debug(MwIpActivity.class, "addMwRecord returnObject:" + result);

                MwRecord mwRecord = new ResponseParser().parseAddedMwRecord(result);

                if (mwRecord != null) {
                    createdRecord = mwRecord;
                    Logger.getInstance().debug(MwIpActivity.class, "-------------------:" + true);

                    if (isUploadVisualCharts) {
                        // Uploads the values passed into this call, not the current fields, so
                        // what is stored matches the result the dialog acted on.
                        uploadVisualCharts(rNv, lNv, rGlassesVision, lGlassesVision, createdRecord.get_id(), isUploadToNextPage);
                    }
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onMessage(String result) {
            }
        });
    }

    /**
     * Deletes the visual chart by encryptId. Only after that succeeds are the remote test records
     * removed, and that removal finishes the screen.
     */
    private void deleteVisualCharts(final String encryptId) {

        HashMap<String, Object> map = new HashMap<>();

        String url = AppConfig.getConfigItem("deleteVisualCharts") + encryptId;

        Logger.getInstance().error(MwValidatingActivity.class, "deleteVisualCharts data:" + map);
        new NovateHelper(this).request("delete", url, map, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> returnMap) {

                // The original record is always deleted, and the follow-up one too if it exists.
                // On success exactly one of the two callbacks calls goBack: the quiet one when
                // createdRecord is null, the exiting one otherwise.
                deleteMwRecordQuietly(mwRecord.get_id());

                if (createdRecord != null) {
                    deleteMwRecordAndExit(createdRecord.get_id());
                }
            }

            @Override
            public void onEmpty() {
                // An empty response repeats the same delete, with no limit on attempts.
                deleteVisualCharts(encryptId);
            }

            @Override
            public void onMessage(String result) {

            }

            // A failed delete is ignored: the screen stays open, and no test record is deleted.
            @Override
            public void onError(com.tamic.novate.Throwable e) {
            }
        });
    }

    /**
     * Sends a PUT with the chart key and the given values. Callers pass null for a pair they are
     * not updating; for example, the naked-eye path passes only rNv and lNv.
     */
    private void uploadVisualCharts(final String rNv, final String lNv, final String rGlassesVision, final String lGlassesVision, final String mediworksExamineId, final boolean isUploadToNextPage) {

        HashMap<String, Object> map = new HashMap<>();

        putIfNotEmpty(map, "encryptId", encryptId);
        putIfNotEmpty(map, "lNv", lNv);
        putIfNotEmpty(map, "rNv", rNv);
        putIfNotEmpty(map, "lGlassesVision", lGlassesVision);
        putIfNotEmpty(map, "rGlassesVision", rGlassesVision);
        putIfNotEmpty(map, "mediworksExamineId", mediworksExamineId);

        String url = AppConfig.getConfigItem("putVisualCharts");

        Logger.getInstance().error(MwValidatingActivity.class, "putVisualCharts data:" + map);
        new NovateHelper(this).request("put", url, map, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> returnMap) {

                // 更新人体视觉图表
                String responseCode = returnMap.get("responseCode");

                // Only responseCode "0" counts as success, and the result screen then opens only
                // when isUploadToNextPage is true.
                if (!TextUtils.isEmpty(responseCode) && responseCode.equals("0")) {
                    if (isUploadToNextPage) {
                        openValidatedActivity(customer, rNv, lNv, rGlassesVision, lGlassesVision);
                    }
                }
            }

            @Override
            public void onEmpty() {
                // An empty response resends the same upload with the same arguments.
                uploadVisualCharts(rNv, lNv, rGlassesVision, lGlassesVision, mediworksExamineId, isUploadToNextPage);
            }

            @Override
            public void onMessage(String result) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                Logger.getInstance().error(MwValidatingActivity.class, "putVisualCharts error:" + e.getMessage());
                // A failed upload posts MSG_NO_RECORD, which restores the mode's hint and lets the
                // next poll fetch the result again.
                sendStateMessage(MSG_NO_RECORD);
            }
        });
    }

    private void startLoginTimer() {
        loginTimer = new Timer();
        loginTask = new LoginTask();
        // First run after 1000 ms, then every 5000 ms. Timer.schedule uses fixed-delay timing, so
        // a late run pushes back the runs after it.
        loginTimer.schedule(loginTask, 1000L, 5000L);
    }

    private void startQueryTimer() {
        queryTimer = new Timer();
        queryTask = new QueryTask();
        queryTimer.schedule(queryTask, 1000L, 5000L);
    }

    /**
     * Cancels both timers and tasks and clears the fields, so onStart can build new ones; a second
     * call finds only nulls and does nothing.
     */
    private void cancelTimers() {

        if (loginTimer != null) {
            loginTimer.cancel();
            loginTimer = null;
        }

        if (loginTask != null) {
            loginTask.cancel();
            loginTask = null;
        }

        if (queryTimer != null) {
            queryTimer.cancel();
            queryTimer = null;
        }

        if (queryTask != null) {
            queryTask.cancel();
            queryTask = null;
        }
    }

    /**
     * Opens MwIpActivity with an empty bundle. Its result comes back through onActivityResult,
     * where only 10008 is acted on.
     */
    private void openIpSettings() {
        Intent intent = new Intent(this, MwIpActivity.class);
        Bundle intentExtras = new Bundle();
        intent.putExtras(intentExtras);
        startActivityForResult(intent, 0);
    }

    /**
     * Base-class click hook left empty; this screen's clicks are handled in onClick.
     */
    @Override
    public void widgetClick(View v) {

    }
}
