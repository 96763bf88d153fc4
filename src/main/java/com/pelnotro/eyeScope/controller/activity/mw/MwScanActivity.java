/*
 * Scans QR codes for a vision-screening flow: a 32-hex-digit code is looked up as a customer under
 * the current screen job, and the first match is handed to the examination screen that the
 * examineType extra selects. The scanEnabled flag gates onResult so that only one code is handled
 * at a time. The screen job id and name are kept in PrefsManager and reset when the stored day
 * changes. With no job set, the job list opens first. Result codes from child screens are passed
 * back to the caller through finishWithResult.
 */
package com.pelnotro.eyeScope.controller.activity.mw;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.google.zxing.Result;
import com.king.zxing.CaptureActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.camera.CameraActivity;
import com.pelnotro.eyeScope.controller.activity.ComputerOptometryActivity;
import com.pelnotro.eyeScope.controller.activity.GeneralInspectionActivity;
import com.pelnotro.eyeScope.controller.activity.ScreenJobListViewActivity;
import com.pelnotro.eyeScope.controller.activity.StrabismusActivity;
import com.pelnotro.eyeScope.controller.activity.VisualChartsMainActivity;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.DateUtils;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.RegexUtils;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 检查视觉二维码扫描
 */
public class MwScanActivity extends CaptureActivity implements View.OnClickListener {
    /**
     * Holds the most recent completion-sound player; each scan that plays the sound replaces it,
     * and onDestroy releases whichever player it holds then.
     */
    private MediaPlayer mediaPlayer;
    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private TextView headerTitleView;
    /**
     * Non-cancellable dialog built in initViews and passed to each customer lookup request.
     */
    private AnimatedProgressDialog progressDialog;
    private String userId;
    /**
     * Gate for scan results. It is cleared when a code is accepted and set again on an invalid
     * code, on an unknown customer, on a server message, on a network error, or when a child
     * screen returns 100013.
     */
    private boolean scanEnabled = true;

    protected ImmersionBar immersionBar;

    /**
     * Selects the examination in dispatchExamineType (1 to 6); it is set only from the launching
     * intent's extras, so it stays 0 when there are none.
     */
    private int examineType;

    /**
     * Empty or null means no screen job is chosen; the id is sent with every lookup and every
     * launched examination, and it is saved under scanScreenJobId when picked from the job list.
     */
    private String screenJobId;
    private String screenJobName;
    private LinearLayout screenJobLayout;
    private TextView screenJobNameView;

    /**
     * Each open method passes the customer and current screenJobId and uses request code 0, so
     * onActivityResult can tell children apart only by result code.
     */
    private void openGeneralInspection(Customer customer) {
        Intent intent = new Intent(this, GeneralInspectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", screenJobId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void openStrabismus(Customer customer) {
        Intent intent = new Intent(this, StrabismusActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", screenJobId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void openVisualCharts(Customer customer) {
        Intent intent = new Intent(this, VisualChartsMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", screenJobId);
        // Only the charts screen also gets a flag marking this scanner as its origin.
        bundle.putBoolean("fromMwScanAcivity", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Back and the header's left button both leave with 10008, the same code that children return
     * and that this screen passes on unchanged.
     */
    private void cancelScan() {
        finishWithResult(10008);
    }

    private void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    public boolean isContinuousScan() {
        // 当前是否处理扫码结果
        return scanEnabled;
    }

    /**
     * Must run after initViews, since it writes to the header and job-name views. It resolves the
     * screen job in three steps: saved prefs, then a day check, then intent extras with prefs as
     * the fallback.
     */
    protected void initData() {
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitleView.setText(getString(R.string.mw_scan_title));
        userId = PrefsManager.getInstance(this).getDoctor().getId();
        screenJobId = PrefsManager.getInstance(this).getStringByKey("scanScreenJobId");
        screenJobName = PrefsManager.getInstance(this).getStringByKey("scanScreenJobName");


        // Compares today's yyyyMMdd string with the stored one so that a job chosen on an earlier
        // day is dropped; for example, a value stored on the previous day differs from today's, so
        // id and name are cleared in memory and in prefs, and today's date is stored.
        String tmpCurrentDate = DateUtils.formatDateOrNull(new Date(), "yyyyMMdd");
        String currentDate = PrefsManager.getInstance(this).getStringByKey("scanScreenJobCurrentDate");
        // With no stored date, only the in-memory job is cleared; the saved id and name stay in
        // prefs, so the extras fallback below can still reload them.
        if (TextUtils.isEmpty(currentDate)) {
            screenJobId = "";
            screenJobName = "";
            PrefsManager.getInstance(this).putString("scanScreenJobCurrentDate", tmpCurrentDate);
        } else {
            if (!tmpCurrentDate.equals(currentDate)) {
                screenJobId = "";
                screenJobName = "";
                PrefsManager.getInstance(this).putString("scanScreenJobCurrentDate", tmpCurrentDate);
                PrefsManager.getInstance(this).putString("scanScreenJobId", "");
                PrefsManager.getInstance(this).putString("scanScreenJobName", "");
            }
        }


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            examineType = bundle.getInt("examineType");
            // Extras replace the job outright; an empty extra id falls back to prefs below, which
            // the day check may already have emptied.
            screenJobId = bundle.getString("screenJobId");
            screenJobName = bundle.getString("screenJobValue");

            if (TextUtils.isEmpty(screenJobId)) {
                screenJobId = PrefsManager.getInstance(this).getStringByKey("scanScreenJobId");
                screenJobName = PrefsManager.getInstance(this).getStringByKey("scanScreenJobName");

            }

        }
        screenJobNameView.setText(screenJobName);

        // With no job resolved, the job list opens at once, and the choice comes back through
        // onActivityResult.
        if (TextUtils.isEmpty(screenJobId)) {
            openScreenJobList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keys on resultCode only, since every child is started with request code 0. Codes 10001,
        // 10008 and 10009 close this screen with the same code, and 100013 reopens scanning after
        // an examination.
        switch (resultCode) {
            case 10001: {
                finishWithResult(10001);
                break;
            }
            case 100013: {
                scanEnabled = true;
                break;
            }
            case 10008: {
                finishWithResult(10008);
                break;
            }
            case 10009: {
                finishWithResult(10009);
                break;
            }
            case 10012: {
                // Code 10012 closes the scanner only when no job is set, so the scanner stays open
                // whenever a job is already chosen.
                if (TextUtils.isEmpty(screenJobId)) {
                    finishWithResult(10012);
                }
                break;
            }
            case 10011: {
                // Adopts the job chosen in the list, shows its name and saves it, so later
                // launches on the same day reuse it.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    screenJobId = bundle.getString("screenJobId");
                    screenJobName = bundle.getString("screenJobValue");
                    screenJobNameView.setText(screenJobName);
                    PrefsManager.getInstance(this).putString("scanScreenJobId", screenJobId);
                    PrefsManager.getInstance(this).putString("scanScreenJobName", screenJobName);
                }
                break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        cancelScan();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_settings_header_left: {
                cancelScan();
                break;
            }
            case R.id.screen_job_llt: {
                openScreenJobList();
                break;
            }
        }
    }

    /**
     * Order matters: views must exist before initData fills them, and listeners are bound after
     * the data is set. onReady is an empty protected hook that runs last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();
        initViews();
        initData();
        bindListeners();
        onReady();
    }

    @Override
    protected void onDestroy() {
        // Frees the last completion-sound player if one was created.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    protected void bindListeners() {
        headerLeftLayout.setOnClickListener(this);
        screenJobLayout.setOnClickListener(this);
    }

    protected void initViews() {
        headerLeftLayout = findViewById(R.id.include_settings_header_left);
        headerRightLayout = findViewById(R.id.include_settings_header_right);
        headerTitleView = findViewById(R.id.include_settings_header_middle_tv);
        screenJobLayout = findViewById(R.id.screen_job_llt);
        screenJobNameView = findViewById(R.id.screen_job_name_tvw);
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    protected void onReady() {
        // 默认不做处理
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mw_scan;
    }

    /**
     * Returns false, so the base's own beep and vibration stay off; this class plays its sound in
     * playSoundIfRingerNormal, and only in normal ringer mode.
     */
    @Override
    public boolean isBeepSoundAndVibrate() {
        return false;
    }

    /**
     * Calls super first, then handles the text only while scanEnabled is true; the flag is cleared
     * before any work, so a second decode that arrives during the lookup is ignored.
     */
    @Override
    public void onResult(Result rawResult) {
        super.onResult(rawResult);
        if (scanEnabled) {
            scanEnabled = false;
            playSoundIfRingerNormal(this);
            // Accepts exactly 32 hex digits of either case. For example, 32 characters drawn from
            // 0-9 and a-f pass, while 31 characters, or one 'g', show the invalid-code toast and
            // resume scanning.
            if (RegexUtils.matchesRegex("^([a-fA-F0-9]{32})$", rawResult.getText())) {
                fetchCustomerByKeyword(rawResult.getText(), progressDialog);
            } else {
                ToastUtils.showToast(this, "无效的二维码");
                scanEnabled = true;
                // restartPreviewAndDecode resumes decoding in the capture base after a rejected
                // or failed result.
                restartPreviewAndDecode();
            }
        }
    }

    /**
     * 响铃模式为正常时播放扫码完成提示音
     *
     * @param activity 用于获取系统音频服务
     */
    private void playSoundIfRingerNormal(Context activity) {
        // Plays only in RINGER_MODE_NORMAL, so silent and vibrate modes stay quiet.
        AudioManager audioService = (AudioManager) activity.getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            playCompletionSound();
        }
    }

    /**
     * 播放扫码完成提示音
     */
    private void playCompletionSound() {
        // MediaPlayer.create returns an already prepared player, so the start() below is what
        // begins playback; the completion listener releases each player once it finishes.
        mediaPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.qrcode_completed);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mediaPlayer.start();
    }

    /**
     * 进入相机检查
     *
     * @param customer
     */
    private void openCamera(Customer customer, int eyeScopeType) {
        // Both camera examinations share this screen; eyeScopeType 1 or 2 comes from examineType 4
        // or 5, and deleteFile is always true here.
        Intent intent = new Intent(this, CameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putInt("eyeScopeType", eyeScopeType);
        bundle.putBoolean("deleteFile", true);
        bundle.putString("screenJobId", screenJobId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 根据关键字查询客户的信息
     *
     * @param keyword :检索字段
     */
    private void fetchCustomerByKeyword(final String keyword, final AnimatedProgressDialog progressDialog) {
        // Asks for the first page with one record (pgIndex 0, pgCnt 1, sort 1), so only the first
        // match comes back; the job filter is added only when a job is set.
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("pgIndex", "0");
        params.put("pgCnt", "1");
        params.put("sort", "1");
        if (!TextUtils.isEmpty(screenJobId)) {
            params.put("screenJobId", screenJobId);
        }
        String url = AppConfig.getConfigItem("getCustomersByDoctor");
        Logger.getInstance().error(MwScanActivity.class, "getCustomersByDoctor data:" + params);
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("get", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> resultData) {
                ResponseParser responseParser = new ResponseParser();
                String customerResultObject = resultData.get("returnObject");
                // Only the first parsed customer is used; an empty list shows a not-found toast
                // and re-enables scanning.
                ArrayList<Customer> customers = responseParser.parseCustomers(customerResultObject);
                if (customers.isEmpty()) {
                    ToastUtils.showToast(MwScanActivity.this, "客户信息不存在");
                    scanEnabled = true;
                    restartPreviewAndDecode();
                } else {
                    Customer customer = customers.get(0);
                    // Leaves scanEnabled false, so scanning resumes only when a child returns
                    // 100013.
                    dispatchExamineType(customer, examineType);
                }
            }

            // After a network error, scanning resumes so the code can be scanned again.
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                scanEnabled = true;
                restartPreviewAndDecode();
            }

            // A server message reopens scanning the same way a network error does.
            @Override
            public void onMessage(String message) {
                scanEnabled = true;
                restartPreviewAndDecode();
            }

            // An empty response repeats the same request with the same keyword and dialog; each
            // repeat is a new request, and no count is kept.
            @Override
            public void onEmpty() {
                fetchCustomerByKeyword(keyword, progressDialog);
            }
        });
    }

    /**
     * 根据类型跳转页面
     *
     * @param customer
     * @param examineType
     */
    private void dispatchExamineType(Customer customer, int examineType) {
        // Maps examineType as follows: 1 opens charts, 2 general inspection, 3 computer optometry,
        // 4 and 5 the camera with eyeScopeType 1 and 2, and 6 strabismus. Any other value starts
        // no screen, and scanEnabled stays false.
        switch (examineType) {
            case 1: {
                openVisualCharts(customer);
                break;
            }
            case 2: {
                openGeneralInspection(customer);
                break;
            }
            case 3: {
                openComputerOptometry(customer);
                break;
            }
            case 4: {
                openCamera(customer, 1);
                break;
            }
            case 5: {
                openCamera(customer, 2);
                break;
            }
            case 6: {
                openStrabismus(customer);
                break;
            }
        }
    }

    /**
     * Passes the current id and name under the same keys that the 10011 branch of onActivityResult
     * reads back.
     */
    private void openScreenJobList() {
        Intent intent = new Intent(this, ScreenJobListViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("screenJobId", screenJobId);
        bundle.putString("screenJobValue", screenJobName);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 跳转设备验光界面
     *
     * @param customer
     */
    private void openComputerOptometry(Customer customer) {
        Intent intent = new Intent(this, ComputerOptometryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId", screenJobId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Sets the code before finish so the caller's onActivityResult receives it; every finish in
     * this class goes through here.
     */
    protected void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
