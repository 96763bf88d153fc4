/*
 * Runs the camera screen for strabismus capture: it takes a photo, uploads the saved file, then
 * files an examination record on the server and opens a waiting screen for it. A saved photo
 * becomes a map in uploadItems whose "value" is "true" while the file is still to be sent.
 * startUpload wakes a background MessageThread, which posts one upload message per pending item.
 * When no image item is still pending, it signals the main-thread messageHandler. That handler
 * calls dispatchEncounter, which resolves the encounter id and posts the record with the collected
 * file paths. Touch input drives pinch zoom, tap focus and a drag-to-focus seek bar whose value is
 * stored for each doctor.
 */
package com.pelnotro.eyeScope.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelnotro.de.sots.core.ResultListener;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.StrabismusDetail;
import com.pelnotro.eyeScope.controller.activity.StrabismusWaitActivity;
import com.pelnotro.eyeScope.controller.activity.WebViewActivity;
import com.pelnotro.eyeScope.task.StrabismusCaptureTask;
import com.pelnotro.eyeScope.task.StrabismusImageSaveTask;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.DensityUtil;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.RegexUtils;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.CommonVideoView;
import com.pelnotro.eyeScope.view.RoundProgressBar;
import com.pelnotro.eyeScope.view.DownloadProgressDialog;
import com.pelnotro.eyeScope.view.VerticalSeekBar;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CameraStrabismusActivity extends BaseActivity implements View.OnClickListener
        ,CameraContainer.PhotoCallback, GestureDetector.OnGestureListener, View.OnTouchListener{
    /**
     * Camera preview and capture container. setupViews, onSingleTapUp, onTouch and the focus
     * listener all call into it, so it must be bound in initListeners before any of them run.
     */
    public CameraContainerStrabismus cameraContainer;
    private boolean deleteFiles = true;
//是否需要删除Files文件夹下的旧照片
    private ArrayList<String> selectedPaths;
//选取的图片路径

    private FilterImageView thumbnailView;
    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private LinearLayout leftLayout;
    private ImageView switchoverImageView;
    public FocusImageView focusIndicator;
    public View bottomBar;
    public View headerBar;
    private TextView whiteBalanceView;
    private String leftRootPath;
    private String rightRootPath;
    private Button skipButton;
    private FrameLayout fundusLayer;
    private FrameLayout videoLayer;
    private DownloadProgressDialog uploadDialog;
//上传进度条
    private AnimatedProgressDialog loadingDialog;
//小对话框

    public ImageView photosImageView;
    private static final int MODE_NONE = 0;
    private static final int MODE_FRONT = MODE_NONE + 1;
    /**
     * MODE_NONE means a plain touch; MODE_FRONT is set once a second finger lands and turns
     * ACTION_MOVE into pinch zoom.
     */
    private int touchMode = MODE_NONE;
    /**
     * Finger spacing at the last applied zoom step. Zoom changes are measured from here, not from
     * the first touch.
     */
    private float zoomStartDistance = 0;
    private GestureDetector gestureDetector;
    private boolean cameraReadyUnused = true;
    /**
     * Time of the last accepted key press, used by onKeyDown to drop presses that come less than a
     * second after it; zero means no press has been accepted yet.
     */
    private long lastKeyTime = 0;
    private int zoomLevel;
    private TextView leftEyeTextView;
    private TextView rightEyeTextView;
    private float lastTouchY = 0;
//上一触点Y坐标
    private int focusProgress = 50;
    private ImageView hitImageView;
    private boolean focusFlagFundusUnused = false;
    public boolean autoFocusEnabled = true;
    private RoundProgressBar roundProgressBar;
    private TextView countdownText;
    private LinearLayout cancelLayout;
    /**
     * Result code passed back to the caller for a retake; onActivityResult forwards it up when a
     * child screen returns it.
     */
    private final int RESULT_RETAKE = 10001;
    private final int RESULT_FINISH = 10000;
    private final int RESULT_CANCEL = 10002;

    private boolean isPaused = false;
    private final int CODE_LOCAL_FAILURE = 100005;
    private final int CODE_NETWORK_FAILURE = 100006;
    private RelativeLayout hitLayout;
    private int sourceType;
    private String doctorId;
//医生Id
    private Handler uiHandler;
    /**
     * One map per captured file with keys imagePath, value, type, id and filetype. A value of
     * "true" marks the file as still to upload and "false" as reported back. This list is read by
     * the MessageThread and changed on the main thread.
     */
    private ArrayList<Map<String, String>> uploadItems = new ArrayList<>();
//上传列表
    private String moduleName = "strabismus";
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private ArrayList<String> leftImagePaths = new ArrayList<>();
//左眼图片列表
    private ArrayList<String> rightImagePaths = new ArrayList<>();
//右眼图片列表
    private ArrayList<String> collectedFilePaths = new ArrayList<>();
//新增图片列表
    private ArrayList<String> videoPaths = new ArrayList<>();
    private ArrayList<String> pendingFilePaths = new ArrayList<>();
    private ArrayList<String> savedImagePaths = new ArrayList<>();
    private ArrayList<String> savedVideoPaths = new ArrayList<>();
    public FrameLayout photosFrame;
    public FrameLayout videoFrame;
    private Button startButton;
    private CommonVideoView videoView;
    private int eyeScopeType = 1;
//1前眼；2眼底
    private String leftEyeLabel;
    private String rightEyeLabel;
    private String anteriorLabel;
    private String fundusLabel;

    private String customerId;
//病患编码
    private TextView cameraLabel;

    private String eyeType;
    private String symptom;
//症状
    private String duration;
//持续时间
    private String visitDate;
//就诊时间
    private String screenJobId;
    /**
     * Background looper thread that decides whether uploads are still pending. It is created in
     * setupViews and quit in onDestroy.
     */
    private MessageThread messageThread;
// 消息处理线程
    private String createdEncounterId;
//上传成功后返回的检查Id
    private OSSAsyncTask ossUploadTask;
//oss上传线程
    private StrabismusCaptureTask imageUploadTask;
    private DisplayImageOptions imageOptions;
//图片cache配置
    private Handler handler2;
    public boolean uploading = false;
   /**
    * Set by startUpload. The MessageThread reads it to choose between the done and failed signals
    * when nothing is pending.
    */
   private boolean uploadRequested = false;
//是否向服务器提交上传任务
    private boolean uploadFinished = false;
    public boolean focusFlagEye = false;
    public boolean focusFlagAnterior = true;
//前眼聚焦
    public boolean focusFlagFundus = true;
//眼底聚焦

    private StrabismusImageSaveTask cacheManager;
    public int savedCount = 0;
    public int uploadedCount = 0;
    private int retryCount = 0;

    private AlertDialogBuilder errorDialog;
//任务失败对话框
    private static final long ONE_SECOND_MS = 1000L;
    private boolean captureReady;
    private boolean captureBusy = false;
    private long lastUploadTime;
    private long captureStartTime;
    private long captureEndTime;
    private long recordDuration = 30L;
    public boolean autoFocusOnStart = true;
    private boolean firstFocus = true;
    private MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    private TextView toastTextView;
    private VerticalSeekBar focusSeekBar;
    private String encounterId;
    private String rootPath;
    private Customer customer;
    private static String VIDEO_IMAGES_DIR = "videoPathImages";
    private int maxPhotos = 9;
    private int pendingUploads = 0;
    /**
     * Message codes shared by the MessageThread handler and messageHandler. 101 is also sent as a
     * literal from onRestoreData.
     */
    private final int MSG_START_UPLOAD = 100;
    private final int MSG_UPLOAD_DONE = 101;
    private final int MSG_UPLOAD_FAILED = 102;
    private final int MSG_RETRY = 103;
    private final int REQUEST_PICK_PHOTO = 1002;
    private final int REQUEST_PICK_VIDEO = 10003;


    /**
     * Closes the screen without setting a result.
     */
    private void exitPage() {
        finish();
    }

    /**
     * Marks the upload as finished on this screen, then starts the upload pass.
     */
    private void finishUpload() {
        uploadFinished = true;
        startUpload();
    }

    /**
     * Back navigation. For a retake (sourceType 1, sent by StrabismusDetailActivity) the caller
     * gets RESULT_RETAKE; for any other value the screen just closes with no result.
     */
    private void handleBack() {
        if (sourceType == 1) {
            finishWithResult(RESULT_RETAKE);
        } else {
            exitPage();
        }
    }

    /**
     * Opens a web page screen with url, title and type extras under request code 0; any result it
     * returns comes back through onActivityResult.
     */
    private void openWebView(String url, String title, String valueId) {
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("type", valueId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * The preference defaults to true, so the hint layer appears on the first visit only; writing
     * false afterwards keeps it hidden on later visits until the flag is reset.
     */
    private void showHitHintOnce() {
        if (PrefsManager.getInstance(this).getBooleanDefaultTrue("strabismusHit")) {
            showWithAnimation(hitLayout);
            PrefsManager.getInstance(this).putBoolean("strabismusHit", false);
        }
    }

    /**
     * Shows the upload progress dialog only if it is not already up, so repeated calls do not
     * stack dialogs.
     */
    private void startUpload() {
        if (uploadDialog != null && !uploadDialog.isShowing()) {
            uploadDialog.show();
        }
        // Must be set before the message is sent, because the thread reads this flag to pick
        // MSG_UPLOAD_DONE over MSG_UPLOAD_FAILED.
        uploadRequested = true;
        messageThread.sendWhat(MSG_START_UPLOAD);
    }

    /**
     * Starts a capture task. The shutter and both eye buttons stay disabled until onPhotoSaved
     * turns them back on, which blocks a second capture while one is running.
     */
    private void startImageUpload() {
        // The shutter is disabled only when no capture is busy; the eye buttons are disabled in
        // every case.
        if (!captureBusy) {
            photosImageView.setEnabled(false);
        }
        leftEyeTextView.setEnabled(false);
        rightEyeTextView.setEnabled(false);
        // A new task is created on each capture. The result comes back through onPhotoSaved, which
        // turns the buttons back on.
        imageUploadTask = new StrabismusCaptureTask(this, moduleName);
        imageUploadTask.execute(new byte[][]{});
    }

    @Override
    protected void onStringMessage(String message) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.es_activity_camera_strabismus;
    }

    @Override
    protected void initData() {
        // Keeps the display awake for as long as this window is shown, so the preview does not go
        // dark during a session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        selectedPaths = new ArrayList<>();
        handler2 = new Handler();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.camera_header_bar).init();
    }

    @Override
    protected void initListeners() {
        // Binds every view the later setup steps use. initViews and setupViews read these fields,
        // so they depend on this method having run first.
        cameraContainer = (CameraContainerStrabismus) findViewById(R.id.container);
        leftEyeTextView = (TextView) findViewById(R.id.eyeleft_tv);
        rightEyeTextView = (TextView) findViewById(R.id.eyeright_tv);
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        hitLayout = (RelativeLayout) findViewById(R.id.strabismus_hit_llt);
        cancelLayout = (LinearLayout) findViewById(R.id.strabismus_cancel_llt);
        leftLayout = (LinearLayout) findViewById(R.id.linearlayou_left);
        photosImageView = (ImageView) findViewById(R.id.photos_iv);
        // Hides the side panel, the camera switch icon and the thumbnail, and shows the fundus
        // layer over the video layer, so the screen opens in photo mode.
        leftLayout.setVisibility(View.GONE);
        cameraLabel = (TextView) findViewById(R.id.camera_camera_tv);
        cameraLabel.setText("拍摄");

        switchoverImageView = (ImageView) findViewById(R.id.switchover_iv);
        switchoverImageView.setVisibility(View.GONE);
        thumbnailView = (FilterImageView) findViewById(R.id.btn_thumbnail);
        thumbnailView.setVisibility(View.INVISIBLE);
        whiteBalanceView = (TextView) findViewById(R.id.wb_tv);
        uiHandler = new Handler();
        fundusLayer = (FrameLayout) findViewById(R.id.es_fundus_flt);
        videoLayer = (FrameLayout) findViewById(R.id.es_video_flt);
        fundusLayer.setVisibility(View.VISIBLE);
        videoLayer.setVisibility(View.GONE);
        roundProgressBar = (RoundProgressBar) findViewById(R.id.es_video_round_rpb);
        countdownText = (TextView) findViewById(R.id.es_video_countdown_bg_ivw);
        focusIndicator = (FocusImageView) findViewById(R.id.focusImageView);
        headerBar = findViewById(R.id.camera_header_bar);
        bottomBar = findViewById(R.id.camera_bottom_bar);
        toastTextView = (TextView) findViewById(R.id.es_video_toast_tvw);
        focusSeekBar = (VerticalSeekBar) findViewById(R.id.focusSeekBar_sb);
        photosFrame = (FrameLayout) findViewById(R.id.photos_flt);
        videoFrame = (FrameLayout) findViewById(R.id.video_flt);
        skipButton = (Button) findViewById(R.id.skip_btn);
        startButton = (Button) findViewById(R.id.start_btn);
        videoView = (CommonVideoView) findViewById(R.id.videoView_cvw);
        hitImageView= (ImageView) findViewById(R.id.strabismus_hit_img);
    }

    @Override
    protected void onTaskComplete() {
        // Marks every item as pending again and empties the path lists, so a later upload pass
        // starts over with all files.
        for (Map<String, String> item : uploadItems) {
            item.put("value", "true");
        }
        collectedFilePaths.clear();
        leftImagePaths.clear();
        rightImagePaths.clear();
        videoPaths.clear();
        pendingFilePaths.clear();
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        // The stored flag lets only one failure dialog show at a time; it is set here and cleared
        // by the dialog's button.
        if (PrefsManager.getInstance(this).isUpLoadFlag()) {
            return;
        }
        PrefsManager.getInstance(this).setUpLoadFlag(true);
        errorDialog = new AlertDialogBuilder(this).builder();
        errorDialog.setMsg("上传文件失败").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", v -> {
                    PrefsManager.getInstance(this).setUpLoadFlag(false);
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code, so the wait screen and the web page
        // screen are treated alike. Codes that are not listed leave this screen open.
        switch (resultCode) {
            case RESULT_RETAKE:
                finishWithResult(RESULT_RETAKE);
                break;
            // Passes this code on to the caller unchanged.
            case 10004:
                finishWithResult(10004);
                break;
        }
    }

    @Override
    protected void onUploadStart() {
    }

    @Override
    public void onBackPressed() {
        // Back first closes the hint layer if it is showing; only a second back leaves the screen.
        if (hitLayout.getVisibility() == View.VISIBLE) {
            hideWithAnimation(hitLayout);
        } else {
            handleBack();

        }
    }

    @Override
    public void onClick(View v) {
        float v1 = v.getX();
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                handleBack();
                break;
            case R.id.include_header_right_llt:
                showWithAnimation(hitLayout);
                break;
            case R.id.strabismus_cancel_llt:
                hideWithAnimation(hitLayout);
                break;
            case R.id.photos_iv:
                startImageUpload();
                break;
            case R.id.skip_btn:
                // Skipping stores a per-mode flag (front eye for 1, fundus for 2), then swaps the
                // video intro for the photo frame. It removes the video frame's children so they
                // are released.
                switch (eyeScopeType) {
                    case 1:
                        PrefsManager.getInstance(this).putBoolean("eye_front", false);
                        break;
                    case 2:
                        PrefsManager.getInstance(this).putBoolean("eye_ground", false);
                        break;
                }
                photosFrame.setVisibility(View.VISIBLE);
                videoFrame.removeAllViews();
                videoFrame.setVisibility(View.GONE);
                break;
            case R.id.start_btn:
                // Opens a different page and title for each mode; any other eyeScopeType does
                // nothing.
                switch (eyeScopeType) {
                    case 1:
                        openWebView("https://store.product-shop.example/", getString(R.string.start_btn), null);
                        break;
                    case 2:
                        openWebView("http://www.product-home.example/", getString(R.string.start_btn1), null);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the upload thread's looper and drops the reference. Any later use of messageThread
        // on this screen would meet null.
        messageThread.quitLooper();
        messageThread = null;

    }

    @Override
    public boolean onDown(MotionEvent e) {
        Logger.getInstance().debug(CameraStrabismusActivity.class, "onDown");
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press only records its time. Later presses under 1000 ms after the last
        // accepted one are consumed with no capture; for example, a press 600 ms later is
        // swallowed and lastKeyTime stays where it was.
        if (lastKeyTime == 0) {
            lastKeyTime = new Date().getTime();
        } else {
            long currentTime = new Date().getTime();
            Logger.getInstance().debug(CameraStrabismusActivity.class, "两次单击间隔时间：" + (currentTime - lastKeyTime));
            if (currentTime - lastKeyTime < 1000) {
                return true;
            } else {
                lastKeyTime = currentTime;
            }
        }
        Logger.getInstance().debug(CameraStrabismusActivity.class, "onKeyDown -> keyCode:" + keyCode + "event.getRepeatCount():" + event.getRepeatCount());
        // Hardware keys take a photo only when the shutter or countdown view is enabled and the
        // event is not an auto-repeat, so holding a key fires once.
        if ((photosImageView.isEnabled() && event.getRepeatCount() == 0)
                || (countdownText.isEnabled() && event.getRepeatCount() == 0)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    startImageUpload();
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    startImageUpload();
                    return true;
                // Each listed key starts a capture and consumes the event; other keys fall through
                // to the default handling.
                case 27:
                    startImageUpload();
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                    startImageUpload();
                    return true;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    startImageUpload();
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onLongPress(MotionEvent e) {
        Logger.getInstance().debug(CameraStrabismusActivity.class, "onLongPress");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.getInstance().debug(CameraStrabismusActivity.class, "onPause");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.getInstance().debug(CameraStrabismusActivity.class, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Logger.getInstance().debug(CameraStrabismusActivity.class, "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // In fundus mode a tap focuses only if it lands above the bottom bar and margin; in every
        // other mode any tap focuses.
        if (eyeScopeType == 2) {
            if (isTouchInCaptureArea(cameraContainer, e, 0, bottomBar.getHeight())) {
                //自动聚焦
                cameraContainer.focusAtTouch(e, null);
            }
        } else {
                cameraContainer.focusAtTouch(e,null);
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.getInstance().debug(CameraStrabismusActivity.class, "onStop");
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                Logger.getInstance()
                        .debug(CameraStrabismusActivity.class, "ACTION_DOWN...");
                // Each new gesture starts in plain mode, so zoom needs a fresh second finger.
                touchMode = MODE_NONE;
                if (v.getId() == R.id.photos_iv) {
                    return false;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Logger.getInstance().debug(CameraStrabismusActivity.class, "ACTION_POINTER_DOWN...");
                // A second finger switches to zoom mode and records the starting spacing between
                // the two pointers.
                cameraContainer.keepZoomBar();
                touchMode = MODE_FRONT;
                zoomStartDistance = pinchDistance(event);
                break;
            case MotionEvent.ACTION_UP:
                Logger.getInstance()
                        .debug(CameraStrabismusActivity.class, "ACTION_UP...");
                // Releasing after a pinch brings the zoom bar back into view.
                if (touchMode == MODE_FRONT) {
                    cameraContainer.showZoomBar();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_FRONT) {
                    Logger.getInstance()
                            .debug(CameraStrabismusActivity.class, "ACTION_MOVE... MODE_ZOOM");
                    // Once a finger has lifted the pointer count is under two, and getX(1) could
                    // not be read, so the move is consumed with no zoom.
                    if (event.getPointerCount() < 2) {
                        return true;
                    }
                    float endDistance = pinchDistance(event);// 结束距离
                    // Every 10 px of change in finger spacing is one zoom step, with the fraction
                    // truncated. For example, spreading from 200 px to 235 px gives 3 steps.
                    int distance = (int) ((endDistance - zoomStartDistance) / 10);
                    if (distance >= 1 || distance <= -1) {
                        zoomLevel = cameraContainer.getZoom() + distance;
                        // Keeps the zoom inside 0 to the camera's maximum. The base moves only
                        // when a step is applied, so small moves add up until they reach 10 px.
                        if (zoomLevel > cameraContainer.getMaxZoom()) {
                            zoomLevel = cameraContainer.getMaxZoom();
                        }
                        if (zoomLevel < 0) {
                            zoomLevel = 0;
                        }
                        cameraContainer.setZoom(zoomLevel);
                        zoomStartDistance = endDistance;
                    }
                } else if (focusSeekBar.getVisibility() == View.VISIBLE){
                    float eventY = event.getY();
                    int maxSeekBar = focusSeekBar.getMax();
                    int i = cameraContainer.cameraView.getHeight();

                    // Converts a vertical drag into focus progress, scaled by 0.4 × max / preview
                    // height. For example, a 500 px drag with max 100 on a 1000 px preview adds
                    // 20. lastTouchY moves on once a step is applied, so each change is measured
                    // from the last applied point.
                    int step = (int) ((eventY - lastTouchY)*0.4f*maxSeekBar / i);
                    if (step != 0) {
                        setFocusProgress(focusProgress + step);
                        lastTouchY = eventY;
                    }
                }
                break;
            default:
                break;
        }
        // Every event goes to the gesture detector as well, which is how taps reach onSingleTapUp.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time the window gets or loses focus in fundus mode with auto focus turned off, the
        // manual focus bar is shown and set to the stored value.
        if (eyeScopeType == 2 && !focusFlagFundus) {
            focusSeekBar.setVisibility(View.VISIBLE);
            focusSeekBar.setProgress(focusProgress);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onPictureTaken(Bitmap bitmap, boolean isVertical) {

    }

    @Override
    public void onPhotoSaved(Bitmap bitmap, String path, String value, boolean isVertical) {
        // Turns the buttons disabled in startImageUpload back on, which allows the next capture.
        photosImageView.setEnabled(true);
        leftEyeTextView.setEnabled(true);
        rightEyeTextView.setEnabled(true);
        // A 100 ms fade from 10 % to full opacity on the preview acts as the shutter feedback.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(100);//设置动画持续时间
        cameraContainer.startAnimation(animation);
        // Empties the list of returned paths before the new upload, so the next record carries
        // only files reported back after this capture.
        collectedFilePaths.clear();
        // onRestoreData matches a finished upload to its item by this random id.
        String id = UUID.randomUUID().toString();
        Map<String, String> map = new HashMap<>(5);
        map.put("imagePath", path);
        map.put("value", "true");
        map.put("type", "image");
        map.put("id", id);
        map.put("filetype", "4");
        // The new item is added with value "true", so the upload pass below sees it as pending.
        uploadItems.add(map);
        finishUpload();
    }

    /**
     * Chooses the encounter id for the record. An id passed in by the caller always wins. Without
     * one, a non-empty server id is first resolved through fetchStrabismusDetail, and an empty one
     * goes straight to addStrabismusRecord.
     */
    private void dispatchEncounter(String resultEncounterId) {
        if (TextUtils.isEmpty(encounterId)) {
            if (TextUtils.isEmpty(resultEncounterId)) {
                addStrabismusRecord(resultEncounterId);
            } else {
                fetchStrabismusDetail(resultEncounterId);
            }
        } else {
            addStrabismusRecord(encounterId);
        }
    }

    /**
     * Clamps to 0 through the bar's max before setting it. For example, with max 100, 130 becomes
     * 100 and -5 becomes 0. The bar's change listener then saves the value and moves the lens.
     */
    public void setFocusProgress(int progress) {

        if (progress > focusSeekBar.getMax()) {
            progress = focusSeekBar.getMax();
        }
        if (progress < 0) {
            progress = 0;
        }
        focusSeekBar.setProgress(progress);
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Closes the upload dialog before the record request, which shows its own loading
                // dialog.
                case MSG_UPLOAD_DONE:
                    if (uploadDialog != null && uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                    dispatchEncounter(createdEncounterId);
                    break;
            }
        }
    };

    @Override
    protected void setupViews() {
        // Relative folder names that applyRootPath and the deletion below build paths from. The
        // left folder is picked when focusFlagEye is true, otherwise the right one.
        leftRootPath = "left";
        rightRootPath = "right";
// 设置左右眼文件路径
        applyRootPath(focusFlagEye);
        // With no extras the field defaults stay, including deleteFiles = true.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getBoolean returns false for a missing key, so extras without "deleteFile"
            // keep old images.
            deleteFiles = bundle.getBoolean("deleteFile");
            selectedPaths = bundle.getStringArrayList("selectPaths");
            if (selectedPaths == null) {
                selectedPaths = new ArrayList<>();
            }
            // A missing key reads as 0, a mode that neither branch in onClick, onSingleTapUp or
            // onWindowFocusChanged treats as front eye or fundus.
            eyeScopeType = bundle.getInt("eyeScopeType");
            customer = bundle.getParcelable("customer");
            encounterId = bundle.getString("encounter.encryptId");
            customerId = bundle.getString("encounter.customerEncryptId");
            eyeType = bundle.getString("encounter.eyeType");
            symptom = bundle.getString("encounter.symptom");
            duration = bundle.getString("encounter.duration");
            visitDate = bundle.getString("encounter.visitDate");
            // sourceType 1 marks a retake and changes what back does in handleBack.
            sourceType = bundle.getInt("tautology");
            screenJobId = bundle.getString("screenJobId");
        }
        // Removes the Image subfolder under both eye folders so photos from an earlier session do
        // not mix in.
        if (deleteFiles) {
            FileUtil.deleteFolder(
                    buildStoragePath(this, leftRootPath) + File.separator
                            + "Image");
            FileUtil.deleteFolder(
                    buildStoragePath(this, rightRootPath) + File.separator
                            + "Image");
        }
//清除文件夹
        imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

        PrefsManager.getInstance(this).setIsCircle(true);

        // Focus settings are stored per doctor id, so each signed-in doctor keeps their own
        // auto-focus flags and seek bar value.
        doctorId = PrefsManager.getInstance(this).getDoctor().getId();
        focusFlagAnterior = PrefsManager.getInstance(this).getBooleanDefaultTrue("focusFlagAnterior_" + doctorId);
        focusFlagFundus = PrefsManager.getInstance(this).getBooleanDefaultTrue("focusFlagFundus_" + doctorId);
        focusProgress = PrefsManager.getInstance(this).getIntWithDefault("focusSeekBarValue_" + doctorId, focusProgress);
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        uploadDialog = new DownloadProgressDialog(this, R.style.CustomProgressDialogTheme, "正在上传图片...");
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setCancelable(false);
        // The thread starts itself when constructed, but its handler exists only after run() has
        // prepared the looper; sendWhat drops messages sent before then.
        messageThread = new MessageThread();
        PrefsManager.getInstance(this).putString("accessKeyID", "");
        PrefsManager.getInstance(this).putString("accessKeySecret", "");
        PrefsManager.getInstance(this).putString("securityToken", "");
        RegexUtils.adjustImageViewSize(this, hitImageView,0);
        // Runs last, after the hint image has been sized.
        showHitHintOnce();
    }

    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        leftEyeTextView.setOnClickListener(this);
        rightEyeTextView.setOnClickListener(this);
        headerRightLayout.setOnClickListener(this);
        photosImageView.setOnClickListener(this);
        cameraContainer.setOnTouchListener(this);
        // The gesture detector is made here, so onTouch needs initViews to have run before the
        // first touch.
        gestureDetector = new GestureDetector(this);
        countdownText.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        // Attaching the listener makes each setProgress call, including the one from
        // setFocusProgress, save the value and drive the lens.
        focusSeekBar.setOnSeekBarChangeListener(focusSeekBarListener);
    }

    /**
     * The parameter shadows the field of the same name, so any view passed in is hidden.
     */
    private void hideWithAnimation(View hitLayout) {
        Animation in = AnimationUtils.loadAnimation(this, R.anim.strabismus_out);
        hitLayout.startAnimation(in);
        hitLayout.setVisibility(View.GONE);
    }

    private void showWithAnimation(View view) {
        Animation in = AnimationUtils.loadAnimation(this, R.anim.strabismus_in);
        view.startAnimation(in);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * true picks the left folder and false the right; the container then saves captures under that
     * folder.
     */
    private void applyRootPath(boolean isFundus) {
        if (isFundus) {
            cameraContainer.setRootPath(leftRootPath);
        } else {
            cameraContainer.setRootPath(rightRootPath);
        }
    }

    private void fetchStrabismusDetail(String resultEncounterId) {
        showLoading(loadingDialog);
        HashMap<String, Object> data = new HashMap<>();
        // The encounter id is appended to the configured base address, and the map sent with it is
        // empty.
        String url = AppConfig.getConfigItem("getStrabismuss") + resultEncounterId;
        Logger.getInstance().error(CameraStrabismusActivity.class, "getStrabismuss data:" + data);
        new NovateHelper(this).request("get", url, data, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String returnObject = map.get("returnObject");
                StrabismusDetail strabismusDetail = new ResponseParser().parseStrabismusDetail(returnObject);
                // If the reply cannot be parsed into a detail, nothing more happens and no record
                // is posted.
                if (strabismusDetail != null) {
                    addStrabismusRecord(strabismusDetail.getEncounterEncryptId());
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onEmpty() {
                // An empty reply issues the same request again with the same id.
                fetchStrabismusDetail(resultEncounterId);
            }
        });
    }

    /**
     * Builds the absolute folder path: the app's external files directory, then the Files string
     * resource, then folderName, joined by the platform separator.
     */
    private static String buildStoragePath(Context context, String folderName) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getExternalFilesDir(null).getAbsolutePath());
        builder.append(File.separator);
        builder.append(context.getString(R.string.Files));
        builder.append(File.separator);
        builder.append(folderName);
        return builder.toString();
    }

    /**
     * Posts the examination record with the encounter fields, doctor, visit date, screening job
     * and collected files. The server's reply id then opens the waiting screen.
     */
    private void addStrabismusRecord(String resultEncounterId) {
        showLoading(loadingDialog);
        HashMap<String, Object> data = new HashMap<>();
        putIfNotEmpty(data, "encounter.encryptId", resultEncounterId);
        putIfNotEmpty(data, "encounter.customerEncryptId", customerId);
        putIfNotEmpty(data, "encounter.eyeType", eyeType);
        putIfNotEmpty(data, "encounter.symptom", symptom);
        putIfNotEmpty(data, "encounter.duration", duration);
        putIfNotEmpty(data, "encounter.doctorId", doctorId);
        putIfNotEmpty(data, "encounter.visitDate", visitDate);
        putIfNotEmpty(data, "screenJobId", screenJobId);
        // Joins the returned paths with commas and drops the trailing one; for example, [a.jpg,
        // b.jpg] gives "a.jpg,b.jpg," and then "a.jpg,b.jpg".
        if (!collectedFilePaths.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String path : collectedFilePaths) {
                builder.append(path).append(",");
            }
            String paths = builder.toString();
            putIfNotEmpty(data, "collectFile", paths.substring(0, paths.length() - 1));
        }
        String url = AppConfig.getConfigItem("addStrabismuss");
        Logger.getInstance().error(CameraStrabismusActivity.class, "addStrabismuss data:" + data);
        new NovateHelper(this).request("post", url, data, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> resultMap) {
                // Kept so a later MSG_UPLOAD_DONE can pass this id back into dispatchEncounter.
                createdEncounterId = resultMap.get("returnObject");
                openWaitPage(createdEncounterId);
            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {
                // On an error or a message reply every item is marked pending again, so the next
                // upload pass sends all files once more.
                for (Map<String, String> item : uploadItems) {
                    item.put("value", "true");
                }
            }

            @Override
            public void onMessage(String message) {
                for (Map<String, String> item : uploadItems) {
                    item.put("value", "true");
                }
            }

            @Override
            public void onEmpty() {
                // An empty reply restarts the upload pass through finishUpload.
                finishUpload();
            }
        });
    }

    /**
     * True while any photo item (left eye, right eye or plain image) is still pending. Video items
     * are not counted here.
     */
    private boolean hasSelectedEyeImages(ArrayList<Map<String, String>> uploadItems) {
        for (Map<String, String> item : uploadItems) {
            if ((item.get("type").equals("eye_left") || item.get("type").equals("eye_right") || item.get("type").equals("image")) && item.get("value").equals("true")) {
                return true;
            }
        }
        return false;
    }

    private void showLoading(AnimatedProgressDialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Like hasSelectedEyeImages but also counts the two video types, so it decides whether upload
     * messages are needed at all.
     */
    private boolean hasPendingUploads(ArrayList<Map<String, String>> uploadItems) {
        for (Map<String, String> item : uploadItems) {
            if ((item.get("type").equals("eye_left") || item.get("type").equals("eye_right") || item.get("type").equals("image") || item.get("type").equals("eye_left_video") || item.get("type").equals("eye_right_video")) && item.get("value").equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Packs the upload folder, file path, file type and item id into a bundle and posts it as what
     * 1. The id lets onRestoreData find the item later.
     */
    private synchronized void sendUploadMessage(String filePath, String fileType, String id) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("updloadFolder", "exam/strabismus");
        bundle.putString("filePath", filePath);
        bundle.putString("fileType", fileType);
        bundle.putString("id", id);
        message.setData(bundle);
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Opens the waiting screen for the new encounter under request code 0; its result is handled
     * in onActivityResult.
     */
    private void openWaitPage(String encounterId) {
        Intent intent = new Intent(this, StrabismusWaitActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encounterId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onRestoreData(Bundle data) {
        // The bundle carries the item id and the stored file path for one upload.
        String id = data.getString("id");
        String imagePath = data.getString("medicalUploadFilePath");
        // Each item with a matching id is marked "false", which means it is no longer pending.
        for (Map<String, String> item : uploadItems) {
            if (item.get("id").equals(id)) {
                // Items of filetype "5" are only marked. Other types also add their path to the
                // left, right or collected list by type, and addStrabismusRecord later sends the
                // collected list.
                if (item.get("filetype").equals("5")) {
                    item.put("value", "false");
                } else {
                    item.put("value", "false");
                    if (item.get("type").equals("eye_left")) {
                        leftImagePaths.add(imagePath);
                    } else if (item.get("type").equals("eye_right")) {
                        rightImagePaths.add(imagePath);
                    } else if (item.get("type").equals("image")) {
                        collectedFilePaths.add(imagePath);
                    }
                }
            }
        }
        // Sends MSG_UPLOAD_DONE to the background thread, which signals the main thread once no
        // photo item is still pending.
        messageThread.sendWhat(101);
    }

    @Override
    public void widgetClick(View v) {
    }

    /**
     * 触点是否落在控件区域内（区域顶部上移150）
     *
     * @param view
     * @param event
     * @return
     */
    private boolean isInsideView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        // Converts 150 dp to pixels and raises the top edge by that much; for example, at density
        // 2 a view at screen y 800 gets a top of 500.
        int top = location[1] - DensityUtil.dipToPx(this, 150);

        return !(event.getX() < left || event.getX() > (left + view.getWidth()) || event.getY() < top || event.getY() > (top + view.getHeight()));
    }

    private boolean isTouchInCaptureArea(View view, MotionEvent event, int px, int paddingBottom) {
        boolean isInside = false;
        // Starts from the screen's left edge and full screen height instead of the view's own
        // position.
        int[] location = {0, DensityUtil.getScreenHeight(this)};
        int left = location[0] - px;
        // The cut-off is measured up from the screen bottom. For example, with a 1920 px screen
        // and a 200 px bottom bar it sits at 1620, so a tap at y 1650 is outside.
        int bottom = location[1] - (paddingBottom + 100);

        // A touch counts as inside when x is at least the left edge and y is above the cut-off.
        if (event.getX() < left || event.getY() >= bottom) {
            isInside = false;
        } else {
            isInside = true;
        }
        return isInside;
    }

    /**
     * 两个手指之间的距离
     *
     * @param event
     * @return
     */
    private float pinchDistance(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1. Callers make sure two pointers are
        // down, since index 1 would not exist otherwise.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 上传消息处理线程
     */
    private class MessageThread extends Thread {
        /**
         * looper and handler are set inside run() on this thread and read from the main thread by
         * sendWhat and quitLooper.
         */
        private Looper looper;
        private Handler handler;

        {
            // The instance initializer starts the thread as soon as it is built, so creating the
            // object is enough to run it.
            start();
        }

        public void run() {
            Looper.prepare();
            looper = Looper.myLooper();
            // This handler runs on the background looper, so its message checks do not block the
            // interface.
            handler = new Handler(looper) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_START_UPLOAD:
                            // If any file is still pending, one upload message is sent per pending
                            // item; otherwise the main thread gets the done or failed signal right
                            // away.
                            if (hasPendingUploads(uploadItems)) {
                                // Inside this anonymous Handler, this refers to the handler, so
                                // the lock is taken on it and not on the activity.
                                synchronized (this) {
                                    for (Map<String, String> item : uploadItems) {
                                        // Items of filetype "5" are skipped even while pending.
                                        if (item.get("value").equals("true") && !item.get("filetype").equals("5")) {
                                            sendUploadMessage(item.get("imagePath"), item.get("filetype"), item.get("id"));
                                        }
                                    }
                                }
                            } else {
                                // The uploadRequested flag picks which code reaches
                                // messageHandler.
                                if (uploadRequested) {
                                    Message msg1 = new Message();
                                    msg1.what = MSG_UPLOAD_DONE;
                                    messageHandler.sendMessage(msg1);
                                } else {
                                    Message msg1 = new Message();
                                    msg1.what = MSG_UPLOAD_FAILED;
                                    messageHandler.sendMessage(msg1);
                                }
                            }
                            break;
                        case MSG_UPLOAD_DONE:
                            // Reached after each reported upload. Only when no photo item is still
                            // pending is the record step signalled; otherwise it waits for the
                            // next report.
                            if (!hasSelectedEyeImages(uploadItems)) {
                                if (uploadRequested) {
                                    Message msg1 = new Message();
                                    msg1.what = MSG_UPLOAD_DONE;
                                    messageHandler.sendMessage(msg1);
                                } else {
                                    Message msg1 = new Message();
                                    msg1.what = MSG_UPLOAD_FAILED;
                                    messageHandler.sendMessage(msg1);
                                }
                            }
                            break;
                    }
                }

            };
            // Blocks here, handling messages until quitLooper stops the loop.
            Looper.loop();
        }

        /**
         * Quits the loop and clears the field, so later sendWhat calls do nothing.
         */
        private void quitLooper() {
            if (looper != null) {
                looper.quit();
                looper = null;
            }
        }

        private void sendWhat(int what) {
            // Both must be set, which is true only after run() has prepared the looper; earlier
            // calls drop the message.
            if (looper != null && handler != null) {
                Message msg = new Message();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Handles every progress change, whether from the user or from setFocusProgress.
     */
    private final SeekBar.OnSeekBarChangeListener focusSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Saves the value under the doctor's key on each change, so the next session resumes
            // at the same focus.
            focusProgress = progress;
            PrefsManager.getInstance(CameraStrabismusActivity.this).putInt("focusSeekBarValue_" + doctorId, focusProgress);
            // Maps the bar value to a fraction by dividing by 100; for example, 35 becomes 0.35.
            float progVis = (float) progress / 100;
            Logger.getInstance().error(CameraStrabismusActivity.class, "progress=" + progVis);
            // A false return means the focus controller rejected the change, and the user gets a
            // toast.
            boolean sepRet = cameraContainer.cameraView.focusController.adjustFocus(progVis, sopsListener);
            if (!sepRet)
                ToastUtils.showToast(CameraStrabismusActivity.this, "该设备不支持变焦");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Gets the focus controller's feedback code and progress, and only logs them.
     */
    private ResultListener sopsListener = new ResultListener() {
        @Override
        public void onResult(int feedbackCodeSOPS, float progress, byte[][] data) {
            Logger.getInstance().error(CameraStrabismusActivity.class, "feedbackCodeSOPS = " + feedbackCodeSOPS + "-----progress = " + progress);
        }
    };
}
