/*
 * Waits on screen for a strabismus exam result and opens the detail page once the result is ready.
 * The result can arrive two ways. A static Timer polls the server every 2 s while the page is
 * resumed, and a push message can be handed to the static dispatchMessage, which forwards it to a
 * ResultHandler. Both paths end in openDetail, and the detailOpened flag lets it launch the detail
 * page at most once per instance. The push SDK is initialised in every onStart, after asking for
 * permissions when needed, and the detail page's result code decides how this page finishes.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.StrabismusDetail;
import com.pelnotro.eyeScope.controller.service.GeTuiIntentService;
import com.pelnotro.eyeScope.controller.service.GeTuiPushService;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 等待斜视检查结果
 */

public class StrabismusWaitActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Used both for the permission request and for starting the detail page; onActivityResult
     * switches on resultCode, not requestCode, so that sharing does not mix the two up.
     */
    private static final int REQUEST_CODE = 0;//申请权限
    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private TextView headerTitle;
    private Button backButton;

    /**
     * Passed to PushManager.initialize both in initPush and in the permission callback.
     */
    private Class pushServiceClass = GeTuiPushService.class;//服务
    /**
     * Static so the static dispatchMessage can reach it; it stays null until initData runs and is
     * replaced again in each initPush, so it points at the handler created most recently.
     */
    public static ResultHandler resultHandler;//推送消息处理类
    /**
     * True while the detail page may still be opened; openDetail flips it to false so repeated
     * poll hits or pushes launch the page only once, and nothing here sets it back.
     */
    boolean detailOpened = true;

    /**
     * Static, so the timer and task are shared by every instance and stopPolling cancels whatever
     * is stored here.
     */
    private static Timer pollTimer;
    private static PollTask pollTask;
    /**
     * Read by PollTask before each request; onPause clears it so a tick that has already fired
     * skips its request.
     */
    private boolean polling = true;
    /**
     * Exam id from the "encryptId" extra; it is appended to the status URL and compared with the
     * exam_id of push messages.
     */
    private String encryptId;


    /**
     * Sends a GET with no parameters to the configured "getStrabismuss" address plus the id and
     * parses "returnObject" into a StrabismusDetail; statuses other than "2" or "3" wait for the
     * next tick, and errors are ignored.
     */
    private void fetchStatus(String encryptId){
        HashMap<String, Object> params = new HashMap<>();

        // 1.拼接请求参数
        String examId = encryptId;
        StringBuffer requestUrl = new StringBuffer();
        // No separator is added, so a config value "X/" with id "abc" gives "X/abc".
        requestUrl.append(AppConfig.getConfigItem("getStrabismuss") + examId);
        Logger.getInstance().error(PatientAddActivity.class, "getStrabismuss data:" + examId);
        NovateHelper novate = new NovateHelper(StrabismusWaitActivity.this);
        novate.request("get", requestUrl.toString(), params, null, new NovateHelper.NovateCallback() {
            @Override
            public void onMessage(String jsonStr) {

            }

            @Override
            public void onSuccess(Map<String, String> data) {
                StrabismusWaitActivity.this.polling = true;
                String result = data.get("returnObject");
                ResponseParser responseParser = new ResponseParser();
                StrabismusDetail detail = responseParser.parseStrabismusDetail(result);
                // An unparseable body is dropped and the next tick tries again.
                if (detail == null){
                    return;
                }
                // Only status "2" or "3" ends the wait; for example "1" or an empty status leaves
                // the page polling.
                if(!TextUtils.isEmpty(detail.getStatus())&&(detail.getStatus().equals("2")||detail.getStatus().equals("3"))) {
                 openDetail(encryptId);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable Throwable) {
            }

            @Override
            public void onEmpty() {
                // An empty response is retried at once, outside the timer and without checking
                // polling.
                fetchStatus(encryptId);
            }
        });
    }



    private void openDetail(String encryptId){
        if(!detailOpened) return;
        detailOpened = false;
        Intent intent = new Intent(StrabismusWaitActivity.this, StrabismusDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        bundle.putInt("type",2);
        intent.putExtras(bundle);
        // Started for a result so the detail page's result code reaches onActivityResult.
        startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_strabismus_waiting;
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Cleared before the timer is cancelled, so a task already running on the timer thread
        // does not send another request.
        polling = false;

        stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a fresh timer, so polling restarts after returning from the detail
        // page or the background.
        startPolling();
    }


    /**
     * 轮询任务
     */
    public class PollTask extends TimerTask {
        /**
         * Runs on the Timer's own background thread, not the UI thread.
         */
        @Override
        public void run() {
            if(polling)
                fetchStatus(encryptId);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that created it. Only what 0 is handled, with a JSON string in obj, e.g.
     * {"exam_id":"abc","type":"3","result":"..."} while encryptId is "abc" opens the detail page;
     * a missing key throws and the exception is logged.
     */
    public class ResultHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                String str = (String)msg.obj;
                if (!TextUtils.isEmpty(str)){
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        String msgExamId = jsonObject.getString("exam_id");
                        String msgType = jsonObject.getString("type");
                        String msgResult = jsonObject.getString("result");

                        if (!TextUtils.isEmpty(msgExamId)){
                            if (msgType.equals("3")){
                                if (encryptId.equals(msgExamId)){
                                    openDetail(msgExamId);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.getInstance().error(StrabismusWaitActivity.class, "Error parsing results(result)."
                                + e);
                    }
                }
            }
        }
    }
    /**
     * Static entry point that queues a message onto resultHandler's thread.
     */
    public static void dispatchMessage(Message msg) {
          resultHandler.sendMessage(msg);
      }
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so both references are nulled and
     * startPolling creates new ones.
     */
    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }
   private void  startPolling(){
       // Stops any earlier timer first so repeated resumes never leave two timers polling.
       stopPolling();
       polling = true;

           pollTimer = new Timer();
           pollTask = new PollTask();
           // First check after 1000 ms, then every 2000 ms.
           pollTimer.schedule(pollTask, 1000, 2000);


   }
    @Override
    public void widgetClick(View v) {

    }
    /**
     * 初始化个推推送, 缺少权限时先申请权限
     */
    private void initPush() {
          // Sets the application-wide launchCount to 2 on every start of this page.
          EyeApplication.launchCount = 2;

          PackageManager pkgManager = getPackageManager();

          boolean sdCardWritePermission =
                pkgManager.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager
                     .PERMISSION_GRANTED;

          boolean phoneSatePermission =
                pkgManager.checkPermission(android.Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager
                  .PERMISSION_GRANTED;

          // When this check asks for permissions, initialisation waits for
          // onRequestPermissionsResult; otherwise the SDK starts right away.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission || !phoneSatePermission) {
             requestPermissions();
          } else {
             PushManager.getInstance().initialize(this.getApplicationContext(), pushServiceClass);
          }

          // Registered on every start, whether or not permissions were requested.
          PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);

           // Replaces the handler created in initData, so dispatchMessage targets this one from
           // here on.
           resultHandler = new ResultHandler();

      }

    /**
     * 申请权限
     */
    private void requestPermissions() {
              ActivityCompat.requestPermissions(this,
                  new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE},
                    REQUEST_CODE);
     }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
     switch (requestCode) {
         case REQUEST_CODE:

            // Both branches initialise the SDK, so push starts whether the two requested
            // permissions were granted or not.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager
                .PERMISSION_GRANTED) {
               PushManager.getInstance().initialize(this.getApplicationContext(), pushServiceClass);
            } else {
               PushManager.getInstance().initialize(this.getApplicationContext(), pushServiceClass);
            }
            break;
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

         break;
         }
      }

    @Override
    protected void onStart() {
        super.onStart();
        // 个推SDK初始化
        initPush();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps the detail page's result code onto this page's exit: 10001 and 10005 finish with
        // 10001, 10004 passes through, and 10003 goes through finishWithStatus. Any other code
        // keeps this page open, but detailOpened stays false, so later polls or pushes do not
        // reopen the detail page.
        switch (resultCode) {
            case 10001:
                finishWithResult(10001);
                break;
            case 10003:
                finishWithStatus(10003);
                break;
            case 10004:
                finishWithResult(10004);
                break;
            case 10005:
                finishWithResult(10001);
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the push service whenever this page is destroyed.
        PushManager.getInstance().stopService(getApplicationContext());
    }
    @Override
    public void onBackPressed() {
        // Sends back presses through goBack so the page finishes with result 10001 rather than the
        // default.
        goBack();
    }
    @Override
    protected void initViews() {
        // Uses views looked up in initListeners, which must have run first.
        headerLeftLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
    @Override
    protected void initData() {
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitle.setText(getString(R.string.strabismus_wait_title_title));
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            encryptId = bundle.getString("encryptId");
        }
        // Creates the handler before onStart's initPush replaces it.
        resultHandler =new ResultHandler();
    }
    /**
     * 初始化自定义状态栏
     */
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }
    @Override
    protected void initListeners() {
        // These lookups fill the fields that initViews and initData rely on.
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        headerTitle = (TextView) findViewById(R.id.header_middle_tvw);
        backButton = (Button) findViewById(R.id.strabismus_waiting_back_btn);
    }

    @Override
    public void onClick(View v) {
        // The header's left area and the back button both leave through goBack.
        switch (v.getId()){
            case R.id.include_header_left_llt:
                goBack();
                break;
            case R.id.strabismus_waiting_back_btn:
                goBack();
                break;
            default:
                break;
        }
    }
    /**
     * Finishes the page straight away with result 10001.
     */
    private void goBack() {
        finishWithResult(10001);
    }
}
