package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdadex.sops.core.ResultCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelnotro.de.sots.core.ResultListener;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.controller.activity.AnteriorSegmentsActivity;
import com.pelnotro.eyeScope.controller.activity.FundiActivity;
import com.pelnotro.eyeScope.controller.activity.WebViewActivity;
import com.pelnotro.eyeScope.task.CameraCaptureTask;
import com.pelnotro.eyeScope.task.ImageSaveTask;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.DensityUtil;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.OverlayManager;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.SystemUtils;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.CommonVideoView;
import com.pelnotro.eyeScope.view.RoundProgressBar;
import com.pelnotro.eyeScope.view.VerticalSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, touch, gesture and photo listener, so onClick, onTouch, the
 * GestureDetector hooks and onPhotoSaved all run on this one instance and read and write the same
 * capture state fields.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener, CameraContainer.PhotoCallback, GestureDetector.OnGestureListener, View.OnTouchListener{
    private WindowManager windowManager;  //窗口管理者
    private int screenWidth; //屏幕宽
    private TextView countDown;

    public FrameLayout videoGuideLayout;
    private TextView returnIndexBtn;
    /**
     * Current zoom step, clamped to 0..cameraContainer.getMaxZoom() by the pinch handler; it is
     * sent to the album and reapplied with setZoom when the album returns result code 0.
     */
    private int zoomLevel;
    /**
     * Static, and overwritten with the active eye's root folder each time startVideoRecord runs,
     * so its initial text is replaced before any recording path is built from it.
     */
    private static String videoPathDir="videoPathImages";
    private String leftRootPath;
    private String rightRootPath;
    // 完成拍照按钮
    private TextView completeBtn;
    private VerticalSeekBar focusSeekBar;
    /**
     * Manual fundus focus position on the seek bar; 50 applies until setupViews loads the value
     * saved under focusSeekBarValue_<doctorId>, and focusSeekBarListener rewrites it on every
     * change.
     */
    private int focusProgress = 50;
    private Button skipBtn;
    private Button startBtn;

    private static final long ONE_SECOND_MS = 1000L;
    private final static int DEFAULT_VIDEO_MODE_FLAG = 0;
    private final static int DEFAULT_PHOTO_MODE_FLAG = 1;
    
    /**
     * 0 while a single finger is down and 1 once a second finger has started a pinch zoom;
     * ACTION_DOWN resets it to 0.
     */
    private int touchMode = 0;
    /**
     * Finger spacing at which the last zoom step was applied; it only advances when a whole step
     * is applied, so small movements add up across move events.
     */
    private float lastPinchDistance;
    /**
     * Y position and focusProgress captured at ACTION_DOWN; each move event measures the drag from
     * these values rather than from the previous event.
     */
    private float touchStartY = 0.0f;
    private int touchStartProgress = 0;
    private GestureDetector gestureDetector;
    private TextView toastText;
    
    public FrameLayout photosLayout;
    private CommonVideoView guideVideoView;

    private ProgressBar extractProgressBar;
    private RelativeLayout extractLayout;
    private RelativeLayout whiteBalanceLayout;
    private LinearLayout leftEyeLayout;

    // 是否首次进入提示
    private boolean guideNeeded = true;
    public View headerBar;
    public View bottomBar;
    private RoundProgressBar countdownProgress;

    public CameraContainer cameraContainer;
    private FilterImageView thumbnailIv;
    private ImageView switchLeftIv;
    private ImageView switchRightIv;
    public FocusImageView focusImage;
    public ImageView shootBtn;
    private ImageView isoIv;
    private ImageView focusIv;
    
    private ImageView wbIv;
    private TextView wbTv;
    private ImageView whiteBalanceIv;
    private ArcSeekBarParent whiteBalanceSeekBar;
    /**
     * Index 0..4 understood by setWhiteBalance: 0 auto, 1 incandescent, 2 fluorescent, 3 daylight,
     * 4 cloudy-daylight.
     */
    private int whiteBalanceLevel;
    /**
     * Last x of the white balance ball, stored under currentX_<type>_<doctorId>; 0 means nothing
     * was saved, and the panel then leaves the ball where it is drawn.
     */
    private int savedCurrentX = 0;

    private FrameLayout videoLayout;
    private FrameLayout fundusLayout;
    private ImageView cameraTypeIv;
    private TextView eyeLeftTv;
    private TextView eyeRightTv;


    private ImageSaveTask imageWriteTask; // 处理照片保存的任务
    private CameraCaptureTask photoSaveTask; // 拍照任务
    /**
     * Photo limit per eye in type 1; takeShot compares leftCount or rightCount with it, and
     * deleteOldPhotos and trimOldPhotos use it to decide when and which files to remove.
     */
    private int maxPhotoCount = 9;
    /**
     * Active eye. It flips only at the end of slideAnimate, so during the 500 ms slide it still
     * names the eye being left.
     */
    public boolean isLeftEye = false;
    private int slideOffsetPx; // dp transfer to px
    /**
     * Items per eye: the .jpg files counted from disk in onResume plus one when that eye has a
     * video path; takeShot and finishVideoRecord add to them as captures happen.
     */
    public int leftCount = 0;
    public int rightCount = 0;
    private TextView countTv;
    private String doctorId;
    /**
     * Every path captured in this session, photos and video paths mixed; openCompleteStep checks
     * it to decide whether each eye's video is passed on.
     */
    private ArrayList<String> selectedPaths;
    private ArrayList<String> leftSelectPaths = new ArrayList<>();
    private ArrayList<String> rightSelectPaths = new ArrayList<>();
    /**
     * When true, which is the default, setupViews deletes both eyes' Image folders on entry; the
     * launching intent and a code 0 result from the album can set it.
     */
    private boolean deleteFileFlag = true;
    /**
     * Set from the position argument of onPhotoSaved or the path given to showThumbnail, and sent
     * to the album under "path".
     */
    private String lastCapturePath;
    private DisplayImageOptions displayOptions;
    /**
     * Exposure value given to cameraContainer.setExposure; the ISO toggle switches it between 0
     * (low) and 5 (high), setting isoFlag true with 0 and false with 5.
     */
    private int isoValue = 0;
    private boolean isoFlag = true;

    /**
     * Focus mode for the active scope type; anteriorAutoFocus and fundusAutoFocus hold each type's
     * own choice and are saved per doctor.
     */
    public boolean autoFocusOn = true;
    public boolean anteriorAutoFocus = true;
    public boolean fundusAutoFocus = true;

    /**
     * 1 for the photo/video flow that ends in AnteriorSegmentsActivity, 2 for the video-only flow
     * that ends in FundiActivity; setupViews replaces it with the eyeScopeType extra.
     */
    private int eyeScopeType = 1;

    /**
     * True while the preview is in its circle view; both switch buttons use it to choose between
     * asking the engine for the full view and resetting to the circle.
     */
    private boolean switchReady = true;

    // true 为拍照模式，false 为视频模式
    private boolean photoMode = true;

    // Video
    private long recordDurationSec = 30;
    /**
     * Set by a long press on the shoot button and cleared when that finger lifts; while set,
     * takeShot leaves the shoot button enabled and onPhotoSaved starts the next shot, giving a
     * burst.
     */
    private boolean longClickMode = false;
    /**
     * Toggle that tells takeShot whether a tap starts or stops a clip; isRecording separately
     * tells onPause whether a clip is running.
     */
    private boolean videoStarted = false;
    /**
     * Start of the current clip; stop requests put their time in lastActionTime and refuse
     * anything under 2000 ms from this value.
     */
    private long recordStartTime = 0;
    private long lastActionTime = 0;
    /**
     * Time of the last accepted key press, 0 until the first one; onKeyDown swallows keys that
     * arrive within 1000 ms of it.
     */
    private long lastKeyTime = 0;

    /**
     * Latest video path per eye; null or empty means that eye has no video, which onResume relies
     * on when counting and openAlbum forwards as is.
     */
    private String leftVideoPath;
    private String rightVideoPath;
    /**
     * Raw recording path and engine output path; both share one generated file name, inside the
     * eye's inputVideo and outputVideo folders.
     */
    private String inputVideoPath;
    private String outputVideoPath;
    /**
     * Shared by both extraction callbacks and set per frame, so saveJpeg marks only the final
     * frame of a batch as last.
     */
    private boolean isLastFrame;
    /**
     * One retriever reused for every type 1 video thumbnail; finishVideoRecord points it at the
     * new clip before reading a frame.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * delayHandler only hides the status text, while uiHandler schedules the white balance
     * auto-hide with whiteBalanceLayout as token, so each can be cancelled without touching the
     * other.
     */
    private Handler delayHandler;
    private Handler uiHandler;

    // 统计视图切换操作用
    private String visualSwitchTag;
    /**
     * Event id and start time of a visual switch; the switch callbacks report the time elapsed
     * since this value when the engine answers.
     */
    private long switchStartTime;

    private Customer customer;
    private String screenJobId;

    /**
     * Keeps the screen on while capturing and creates the selection list and the toast handler;
     * setupViews may later replace selectedPaths with the intent's list.
     */
    @Override
    protected void initData() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        selectedPaths = new ArrayList<>();
        delayHandler = new Handler();
    }

    /**
     * 处理相册及后续页面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code rather than the request code, so results from the album, the
        // finishing step and the web view all land in the same cases.
        switch (resultCode) {
            // Result 10001 from a child screen closes this one with the same status.
            case 10001:
                finishWithStatus(10001);
                break;
            // Codes 5 and 6 forward the child's extras unchanged to this screen's caller and
            // finish; here data must carry extras, because they are read without the null check
            // that case 0 has.
            case 5: {
                Intent intent = new Intent();
                intent.putExtras(data.getExtras());
                setResult(5, intent); //将bundle 返回 首页
                finish();
            }
            break;
            // Code 0 comes back from the album screens and from the web view, which also uses
            // request code 0; with no data nothing is restored.
            case 0: {
                if (data == null) {
                    return;
                }
                
                Bundle bundle=data.getExtras();
                if (bundle != null) {
                    // Reads back the keys that openAlbum and openAlbumVideo sent, so deletions and
                    // selections made in the album replace this screen's copies.
                    isoValue = bundle.getInt("mexposureNum");
                    deleteFileFlag = bundle.getBoolean("deleteFile");
                    whiteBalanceLevel = bundle.getInt("wb_level");
                    selectedPaths = bundle.getStringArrayList("selectPaths");
                    leftSelectPaths = bundle.getStringArrayList("selectPathsLeft");
                    rightSelectPaths = bundle.getStringArrayList("selectPathsRight");
                    boolean LeftVideoFlag=bundle.getBoolean("deleteLeftVideoFlag");
                    boolean RightVideoFlag=bundle.getBoolean("deleteRightVideoFlag");
                    // When the album reports an eye's video deleted, that eye's path is dropped
                    // and its pending flag re-armed, so the next video for that eye adds to the
                    // count again.
                    if(LeftVideoFlag) {
                        firstLeftPending=true;
                        leftVideoPath=null;
                    }
                    if(RightVideoFlag) {
                        firstRightPending=true;
                        rightVideoPath=null;
                    }
                    zoomLevel=bundle.getInt("zoom");
                    // For fundus the selection list starts empty for the next clip, and the active
                    // eye follows the eye the review screen was showing; the slide flips isLeftEye
                    // when its animation ends.
                    if(eyeScopeType==2){
                        selectedPaths.clear();
                        boolean leftOrRightFlag=bundle.getBoolean("leftOrRight");
                        if(leftOrRightFlag!=isLeftEye){
                            if(isLeftEye){
                                slideToRightEye();
                            }else{
                                slideToLeftEye();
                            }
                        }
                    }
                }

                // Pushes the restored exposure, white balance and zoom back into the camera and
                // re-enables shooting.
                cameraContainer.setExposure(isoValue, isoFlag);
                setWhiteBalance(whiteBalanceLevel);
                cameraContainer.setZoom(zoomLevel);
                shootBtn.setEnabled(true);
                // With nothing selected for either eye the finish button reads as skip; otherwise
                // it reads as complete.
                if (leftSelectPaths.size() == 0 && rightSelectPaths.size() == 0) {
                    showSkipText();
                    leftSelectPaths.clear();
                    rightSelectPaths.clear();
                } else {
                    showCompleteText();
                }
            }
            break;
            // Takes the selection list out of the extras before forwarding them to this screen's
            // caller.
            case 6: {
                Intent intent = new Intent();
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    selectedPaths = bundle.getStringArrayList("selectPaths");
                }
                intent.putExtras(bundle);
                setResult(6, intent); //将bundle 返回 首页
                finish();
            }
            break;
            default: {
            }
            break;
        }
    }

    /**
     * Back goes through the same exit path as the on-screen return button, including its
     * confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Single dispatcher for every control that registers this activity as its click listener; the
     * view id selects the action.
     */
    @Override
    public void onClick(final View view) {
        // X of the tapped view inside its parent; the white balance icons below use it as the new
        // position of the slider ball.
        int clickX = (int) view.getX();
        switch (view.getId()) {
            case R.id.return_index_bt: {
                handleExit();
            }

            break;
            case R.id.btn_thumbnail:
                openAlbum();
                break;
            case R.id.complete_bt: {
                openCompleteStep();
            }
            break;
            case R.id.eyeleft_tv: { // slide to left eye
                // The tapped label and the shoot button stay disabled while the slide runs;
                // slideAnimate re-enables them when the animation ends.
                eyeLeftTv.setEnabled(false);
                shootBtn.setImageResource(R.drawable.photos_iv);
                shootBtn.setEnabled(false);
                slideToLeftEye();
            }
            break;
            case R.id.eyeright_tv: {// slide to right eye
                eyeRightTv.setEnabled(false);
                shootBtn.setImageResource(R.drawable.photos_iv);
                shootBtn.setEnabled(false);
                slideToRightEye();
            }
            break;
            case R.id.iso_iv: {
                String ID_isoValue=AppConfig.getConfigItem("change_White_Balance");
                long begin_time_isoValue=System.currentTimeMillis();
                
                // Toggles between low (0) and high (5) exposure; the choice is saved per scope
                // type and doctor under iso_<type>_<doctorId> and applied at once.
                if(isoValue==0){
                    showToast("高ISO");
                    isoFlag = false;
                    isoValue = 5;
                    PrefsManager.getInstance(CameraActivity.this).putInt("iso_" + eyeScopeType + "_" + doctorId, isoValue);
                    isoIv.setImageResource(R.drawable.icon_iso_iv_dark);
                    cameraContainer.setExposure(isoValue, isoFlag);
                    
                    // Only switching high ISO on reports a timing event.
                    long end_time_isoValue=System.currentTimeMillis();
                    sendCustomEvent(ID_isoValue,"Camera",null,end_time_isoValue-begin_time_isoValue);
                    
                } else {
                    showToast("低ISO");
                    delayHandler.removeCallbacks(hideToastRunnable);
                    delayHandler.postDelayed(hideToastRunnable, 1000);
                    isoFlag = true;
                    isoValue = 0;
                    PrefsManager.getInstance(CameraActivity.this).putInt("iso_" + eyeScopeType + "_" + doctorId, isoValue);
                    isoIv.setImageResource(R.drawable.icon_iso_iv_bright);
                    cameraContainer.setExposure(isoValue, isoFlag);
                }

            }
            break;
            case R.id.focus_iv: {
                // Fundus on Marshmallow and later gets a manual mode driven by the vertical seek
                // bar; every other case, fundus on older systems included, toggles the anterior
                // lock/auto setting.
                if(eyeScopeType==2 && !SystemUtils.isPreMarshmallow()) {  // 眼底
                    if(fundusAutoFocus) {
                        showToast("上下滑动屏幕对焦");
                        fundusAutoFocus = false;
                        PrefsManager.getInstance(CameraActivity.this).putBoolean("focusFlagFundus_" + doctorId, fundusAutoFocus);
                        autoFocusOn = false;
                        focusIv.setImageResource(R.mipmap.focus_fundus_manual);
                        focusSeekBar.setVisibility(View.VISIBLE);
                        // Restores the last manual position when the bar appears; if the value
                        // changes, this also fires focusSeekBarListener, which sends it to the
                        // engine.
                        focusSeekBar.setProgress(focusProgress);
                    } else {
                        showToast("点击屏幕自动对焦");
                        fundusAutoFocus = true;
                        PrefsManager.getInstance(CameraActivity.this).putBoolean("focusFlagFundus_" + doctorId, fundusAutoFocus);
                        autoFocusOn = true;
                        focusIv.setImageResource(R.mipmap.focus_fundus_auto);
                        // Going back to auto focus refocuses at once at the centre of the preview,
                        // e.g. (540, 960) for a 1080 x 1920 view.
                        Point point = new Point(cameraContainer.cameraView.getWidth() / 2, cameraContainer.cameraView.getHeight() / 2);
                        cameraContainer.focusAt(point, cameraContainer.focusCallback);
                        focusSeekBar.setVisibility(View.INVISIBLE);
                    }
                } else { // 前段
                    // Anterior lock keeps the current focus; its preference key is separate from
                    // the fundus one, so each type remembers its own mode.
                    if(anteriorAutoFocus) {
                        showToast("锁定对焦");
                        anteriorAutoFocus = false;
                        autoFocusOn = false;
                        PrefsManager.getInstance(CameraActivity.this).putBoolean("focusFlagAnterior_" + doctorId, anteriorAutoFocus);
                        focusIv.setImageResource(R.mipmap.focus_lock);
                    } else {
                        showToast("点击屏幕自动对焦");
                        anteriorAutoFocus = true;
                        autoFocusOn = true;
                        PrefsManager.getInstance(CameraActivity.this).putBoolean("focusFlagAnterior_" + doctorId, anteriorAutoFocus);
                        focusIv.setImageResource(R.mipmap.focus_auto);
                        Point point = new Point(cameraContainer.cameraView.getWidth() / 2, cameraContainer.cameraView.getHeight() / 2);
                        cameraContainer.focusAt(point, cameraContainer.focusCallback);
                    }
                }

            }
            break;
            case R.id.whitebalance_iv: {
                String ID_changeWhiteBalance=AppConfig.getConfigItem("change_Light");
                long begin_time_changeWhiteBalance=System.currentTimeMillis();
                
                // Opening the panel calls resetWhiteBalance on the camera and schedules the panel
                // to close 3000 ms later.
                if (whiteBalanceLayout.getVisibility() == View.INVISIBLE) {
                    showToast("白平衡");
                    cameraContainer.resetWhiteBalance();
                    // The removal is tokened with whiteBalanceLayout, so it drops only earlier
                    // auto-hide runnables and restarts the 3 s countdown.
                    uiHandler.removeCallbacksAndMessages(whiteBalanceLayout);
                    uiHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            whiteBalanceLayout.setVisibility(View.INVISIBLE);
                            whiteBalanceIv.setImageResource(R.drawable.icon_whitebalance_iv_bright);
                        }
                    }, whiteBalanceLayout, SystemClock.uptimeMillis() + 3000); //这个时间控制白平衡消失
                    whiteBalanceLayout.setVisibility(View.VISIBLE);
                    whiteBalanceIv.setImageResource(R.drawable.icon_whitebalance_iv_dark);
                    // Puts the ball back at the saved x; with 0 nothing was saved and the ball
                    // stays where it is drawn.
                    int x= savedCurrentX;// 获取之前保存的白平衡x坐标
                    if (x!=0){
                        whiteBalanceSeekBar.moveBallTo(x);
                    }
                    
                    long end_time_changeWhiteBalance=System.currentTimeMillis();
                    sendCustomEvent(ID_changeWhiteBalance,"Camera",null,end_time_changeWhiteBalance-begin_time_changeWhiteBalance);
                } else {
                    whiteBalanceLayout.setVisibility(View.INVISIBLE);
                    whiteBalanceIv.setImageResource(R.drawable.icon_whitebalance_iv_bright);
                }

            }
            break;
            case R.id.es_video_countdown_bg_ivw: { //结束录像
                // The countdown text doubles as a stop button; a stop within 2 s of the start is
                // refused with a toast.
                stopVideoIfLongEnough(eyeScopeType);
            }
            break;
            // Each icon sets its level directly (auto 0, daylight 3, warm fluorescent 2,
            // incandescent 1, cloudy 4) and moves the ball under itself; these taps do not write
            // the level to preferences, only the slider listener does.
            case R.id.wb_auto_iv: {
                setWhiteBalance(0);
                int ballX=clickX;
                whiteBalanceSeekBar.moveBallTo(ballX);
            }
            break;
            case R.id.wb_daylight_iv: {
                setWhiteBalance(3);
                int ballX=clickX;
                whiteBalanceSeekBar.moveBallTo(ballX);
            }
            break;
            case R.id.wb_warm_fluorescent_iv: {
                setWhiteBalance(2);
                int ballX=clickX;
                whiteBalanceSeekBar.moveBallTo(ballX);
            }
            break;
            case R.id.wb_incandescent_iv: {
                setWhiteBalance(1);
                int ballX=clickX;
                whiteBalanceSeekBar.moveBallTo(ballX);
            }
            break;
            case R.id.wb_cloudy_daylight_iv: {
                setWhiteBalance(4);
                int ballX=clickX;
                whiteBalanceSeekBar.moveBallTo(ballX);
            }
            break;
            case R.id.camera_type_iv: {
                // Switches the type 1 shoot button between photos and video; takeShot reads
                // photoMode on every tap.
                if(photoMode) {
                    photoMode = false;
                    showToast("视频");
                    cameraTypeIv.setImageResource(R.mipmap.type_camera_ivw);
                } else {
                    photoMode = true;
                    showToast("拍照");
                    cameraTypeIv.setImageResource(R.mipmap.type_video_ivw);
                }
            }
            break;
            case R.id.photos_iv: { // camera photo button
                takeShot();
            }
            break;
            case R.id.switchover_iv: { //媒体——玻璃视图
                
                // The button and the shoot control stay disabled until the engine's callback
                // re-enables them, which keeps a second tap from arriving during a switch.
                switchLeftIv.setEnabled(false);
                shootBtn.setImageResource(R.drawable.photos_iv);
                shootBtn.setEnabled(false);
                //首先判断此前按钮是圆形还是矩形
                if(switchReady) {
                    visualSwitchTag = AppConfig.getConfigItem("photo_Visual_Switch");
                    switchStartTime = System.currentTimeMillis();
                    
                    switchReady = false;
                    switch (eyeScopeType) {
                        case 1: { //前段
                            // Anterior calls fillFullView on either engine; fundus calls
                            // fillFullOphscopeView on older systems and, on newer ones, passes the
                            // visible area between the header and bottom bars.
                            if(SystemUtils.isPreMarshmallow()) {
                                cameraContainer.cameraView.sopsEngine.fillFullView(cameraContainer.cameraView, fundusPhotoCallback);
                            } else {
                                cameraContainer.cameraView.sotsEngine.fillFullView(cameraContainer.cameraView, fundusPhotoCallbackSots);
                            }
                        }
                        break;
                        case 2: { // 眼底
                            if(SystemUtils.isPreMarshmallow()) {
                                cameraContainer.cameraView.sopsEngine.fillFullOphscopeView(cameraContainer.cameraView, fundusPhotoCallback);
                            } else {
                                // Stores that area as strings: header left, header bottom, header
                                // right under visibleWidth, and the gap between the bars, e.g.
                                // header bottom 150 and bottom-bar top 1700 give a height of 1550.
                                PrefsManager.getInstance(this).putString("visibleLeft", String.valueOf(headerBar.getLeft()));
                                PrefsManager.getInstance(this).putString("visibleTop", String.valueOf(headerBar.getBottom()));
                                PrefsManager.getInstance(this).putString("visibleWidth", String.valueOf(headerBar.getRight()));
                                PrefsManager.getInstance(this).putString("visibleHeight", String.valueOf(bottomBar.getTop() - headerBar.getBottom()));
                                cameraContainer.cameraView.sotsEngine.fillOphscopeView(cameraContainer.cameraView, headerBar.getLeft(), headerBar.getBottom(), headerBar.getRight(), bottomBar.getTop() - headerBar.getBottom(), fundusPhotoCallbackSots);
                            }
                        }
                        break;
                    }
                }else {
                    // Resetting is synchronous, so the icons, the circle flag and the shoot button
                    // are restored here rather than in a callback.
                    switchReady=true;
                    switchLeftIv.setImageResource(R.drawable.ms_switchover_circle_iv);
                    switchRightIv.setImageResource(R.drawable.ms_switchover_circle_iv);
                    if(SystemUtils.isPreMarshmallow()) {
                        cameraContainer.cameraView.sopsEngine.resetView(false);
                    } else {
                        cameraContainer.cameraView.sotsEngine.resetView(false);
                    }
    
                    PrefsManager.getInstance(this).setIsCircle(true);
    
                    switchLeftIv.setEnabled(true);
                    shootBtn.setImageResource(R.drawable.activity_take_shot_btn_selector);
                    shootBtn.setEnabled(true);
                    Logger.getInstance().debug(CameraActivity.class, "resetView......");
                }
    
            }
            break;
            case R.id.switchover_video_ivw: {
                // The video-side switch uses the same circle/full toggle with the video callbacks,
                // which re-enable only switchRightIv; neither branch here touches the shoot
                // button.
                switchRightIv.setEnabled(false);
                if(switchReady) {
                    switchReady = false;
                    if(SystemUtils.isPreMarshmallow()) {
                        cameraContainer.cameraView.sopsEngine.fillFullOphscopeView(cameraContainer.cameraView, fundusVideoCallback);
                    } else {
                        PrefsManager.getInstance(this).putString("visibleLeft", String.valueOf(headerBar.getLeft()));
                        PrefsManager.getInstance(this).putString("visibleTop", String.valueOf(headerBar.getBottom()));
                        PrefsManager.getInstance(this).putString("visibleWidth", String.valueOf(headerBar.getRight()));
                        PrefsManager.getInstance(this).putString("visibleHeight", String.valueOf(bottomBar.getTop() - headerBar.getBottom()));
                        cameraContainer.cameraView.sotsEngine.fillOphscopeView(cameraContainer.cameraView, headerBar.getLeft(), headerBar.getBottom(), headerBar.getRight(), bottomBar.getTop() - headerBar.getBottom(), fundusVideoCallbackSots);
                    }
                } else {
                    switchReady=true;
                    switchRightIv.setImageResource(R.drawable.ms_switchover_circle_iv);
                    switchLeftIv.setImageResource(R.drawable.ms_switchover_circle_iv);
                    if(SystemUtils.isPreMarshmallow()) {
                        cameraContainer.cameraView.sopsEngine.resetView(false);
                    } else {
                        cameraContainer.cameraView.sotsEngine.resetView(false);
                    }
                    PrefsManager.getInstance(this).setIsCircle(true);
                    switchRightIv.setEnabled(true);
                    Logger.getInstance().debug(CameraActivity.class, "resetView......");
                }
            }
            break;
            // Skipping the guide clears its first-run flag (eye_front or eye_ground), so
            // initGuideVideo goes straight to the camera next time; type 1 then shows the one-time
            // camera overlay.
            case R.id.skip_btn: {
                switch (eyeScopeType) {
                    case 1: {
                        PrefsManager.getInstance(this).putBoolean("eye_front", false);
                        showGuideIfNeeded();
                    }
                    break;
                    case 2: {
                        PrefsManager.getInstance(this).putBoolean("eye_ground", false);
                    }
                    break;
                }
                photosLayout.setVisibility(View.VISIBLE);
                // The guide views are removed, not only hidden, once the camera layout is shown.
                videoGuideLayout.removeAllViews();
                videoGuideLayout.setVisibility(View.GONE);
            }
            break;
            // Opens the scope's guide page in WebViewActivity with request code 0, so its return
            // also passes through case 0 of onActivityResult.
            case R.id.start_btn: {
                switch (eyeScopeType) {
                    case 1:
                        openWebView("https://store.example/", getString(R.string.start_btn), null);
                        break;
                    case 2:
                        openWebView("http://www.vendor.example/",getString(R.string.start_btn1),null);
                        break;
                }
            }
            break;
            default: {
            }
            break;
        }

    }

    // 退到后台时正在录制，回到前台后再处理录像
    private boolean stopAfterResume = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning true on down is what lets GestureDetector go on to deliver onSingleTapUp and
     * onFling for the same gesture.
     */
    @Override
    public boolean onDown(final MotionEvent event) {
        Logger.getInstance().debug(CameraActivity.class, "onDown");
        return true;
    }

    /**
     * Horizontal flings switch eyes while the white balance panel is closed; vertical flings are
     * only logged and end in return false.
     */
    @Override
    public boolean onFling(final MotionEvent startEvent, final MotionEvent endEvent, final float velocityX, final float velocityY) {
        Logger.getInstance().debug(CameraActivity.class, "onFling");
        if (null != startEvent && null != endEvent
                && whiteBalanceLayout.getVisibility() != View.VISIBLE) {
            float x1 = startEvent.getX();
            float x2 = endEvent.getX();
            float y1 = startEvent.getY();
            float y2 = endEvent.getY();
            // A left swipe needs more than 120 px of leftward travel and less than 50 px of upward
            // travel, e.g. (600, 800) to (420, 780) is 180 px left and 20 px up and selects the
            // left eye; downward travel is not limited by this test.
            if (x1 - x2 > 120 && y1 - y2 < 50 && Math.abs(velocityX) > 0) { //向左滑动
                Logger.getInstance().debug(CameraActivity.class, velocityX+"左滑");
                slideToLeftEye();

                return true;
            } else if (x2 - x1 > 120 && y1 - y2 < 50 && Math.abs(velocityX) > 0) { //向右滑动
                Logger.getInstance().debug(CameraActivity.class, velocityX+"右滑");
                slideToRightEye();

                return true;
            } else if (y1 - y2 > 120 && Math.abs(velocityY) > 0) {  //上滑
                Logger.getInstance().debug(CameraActivity.class, velocityX+"上滑");
            } else if (y2 - y1 > 120 && Math.abs(velocityY) > 0) {  //下滑
                Logger.getInstance().debug(CameraActivity.class, velocityX+"下滑");
            }
        }
        return false;
    }

    /**
     * Hardware shutter: volume up, volume down, camera, enter and headset-hook keys all call
     * takeShot when shooting or the stop control is enabled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Debounce covers every key, Back included: a key within 1000 ms of the last accepted one
        // is consumed. The very first press only records its time and is handled normally, e.g.
        // with presses at 0, 600 and 1300 ms the one at 600 is dropped and the one at 1300
        // accepted.
        if (lastKeyTime == 0) {
            lastKeyTime = new Date().getTime();
        } else {
            long currentTime = new Date().getTime();
            Logger.getInstance().debug(CameraActivity.class, "两次单击间隔时间："+ (currentTime - lastKeyTime));
            if (currentTime - lastKeyTime < 1000) {
                return true;
            } else {
                lastKeyTime = currentTime;
            }
        }
        Logger.getInstance().debug(CameraActivity.class, "onKeyDown -> keyCode:" + keyCode + "event.getRepeatCount():" + event.getRepeatCount());

        // countDown is enabled while a clip records, so these keys can still stop a recording
        // while the shoot button is disabled; held keys with a repeat count above 0 are skipped
        // here.
        if ((shootBtn.isEnabled() && event.getRepeatCount() == 0)
                || (countDown.isEnabled() && event.getRepeatCount() == 0)) {

            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // 音量加
                takeShot();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 音量减
                takeShot();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
                takeShot();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                takeShot();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                takeShot();
                return true;
            }
        }
        // Keys not handled above, and every key while both controls are disabled, get the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLongPress(final MotionEvent event) {
        Logger.getInstance().debug(CameraActivity.class, "onLongPress");
    }

    /**
     * Leaving the foreground ends any recording: fundus clips are stopped now and extracted in
     * onResume, type 1 clips are finished in place.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.getInstance().debug(CameraActivity.class, "onPause");

        // stopAfterResume is set before stopVideoRecord, which clears it again for a clip under 2
        // s, so onResume extracts only clips that lasted long enough.
        if (eyeScopeType == 2) { // 眼底视频
            if (isRecording) {
                Logger.getInstance().debug(CameraActivity.class, "退出前台，结束视频拍摄");
                stopAfterResume = true;
                stopVideoRecord();
            }
        } else if (eyeScopeType == 1) { // 前段视频
            // The timer is cancelled first so its onFinish cannot run finishVideoRecord a second
            // time.
            if(isRecording) {
                recordCountDown.cancel();
                finishVideoRecord(eyeScopeType);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.getInstance().debug(CameraActivity.class, "onRestart");
    }

    /**
     * Rebuilds the screen's state before super.onResume: fundus shows the video label and starts
     * any pending extraction, while type 1 recounts each eye's photos from disk instead of
     * trusting the in-memory counters.
     */
    @Override
    protected void onResume() {

        if (eyeScopeType == 2) {
            countTv.setText("视频");
            showSkipText();
            thumbnailIv.setVisibility(View.GONE);
            extractPendingVideo();
        } else {
            // Shows the in-memory count first; the countTv text set further down replaces it with
            // the count taken from disk.
            updatePhotoCount(isLeftEye);
            List<File> leftList = FileUtil.listFiles(FileUtil.getDir(this, 1, leftRootPath), ".jpg");
            List<File> rightList = FileUtil.listFiles(FileUtil.getDir(this, 1, rightRootPath), ".jpg");

            // A null list and an empty list both mean that eye has no photos.
            if (leftList == null) {
                leftCount = 0;
            } else if (!leftList.isEmpty()) {
                leftCount = leftList.size();
            } else {
                leftCount = 0;
            }

            // A recorded video counts as one item for its eye, e.g. 4 .jpg files plus a left video
            // show 5/9.
            if(!TextUtils.isEmpty(leftVideoPath)) {
                leftCount++;
            }

            if (rightList == null) {
                rightCount = 0;
            } else if (!rightList.isEmpty()) {
                rightCount = rightList.size();
            } else {
                rightCount = 0;
            }

            if(!TextUtils.isEmpty(rightVideoPath)) {
                rightCount++;
            }

            if (isLeftEye) {
                countTv.setText(Integer.toString(leftCount) + "/" + maxPhotoCount);
            } else {
                countTv.setText(Integer.toString(rightCount) + "/" + maxPhotoCount);
            }

            // With nothing for either eye the thumbnail is hidden and the finish button reads as
            // skip.
            if (leftCount == 0 && rightCount == 0) {
                thumbnailIv.setVisibility(View.GONE);
                showSkipText();
            }

            refreshThumbnail();
        }

        super.onResume();
    }

    @Override
    public void onShowPress(final MotionEvent event) {
        Logger.getInstance().debug(CameraActivity.class, "onShowPress");
    }

    /**
     * A tap first closes an open white balance panel when it lands outside it, then focuses at the
     * tap point.
     */
    @Override
    public boolean onSingleTapUp(final MotionEvent event) {
        // Taps inside the panel are consumed without focusing, so adjusting the slider does not
        // refocus the camera.
        if (whiteBalanceLayout.getVisibility() == View.VISIBLE) {
            if (isInsideView(whiteBalanceLayout, event)){
                return true;
            }else {
                whiteBalanceLayout.setVisibility(View.INVISIBLE);
                uiHandler.removeCallbacksAndMessages(whiteBalanceLayout);
                whiteBalanceIv.setImageResource(R.drawable.icon_whitebalance_iv_bright);
            }

        }

        // 底部区域不响应点击事件
        if(eyeScopeType == 2){
            // For fundus, taps over the bottom controls do not focus; isTouchAboveBottom sets the
            // cutoff.
            if (isTouchAboveBottom(cameraContainer, event, 0, bottomBar.getHeight())) {
                cameraContainer.focusOnTap(event, null);
            }
        } else {
            cameraContainer.focusOnTap(event, null);
        }

        return true;
    }

    /**
     * The camera follows the activity's start and stop; the null checks cover a call before
     * initListeners has found the container.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (cameraContainer != null) {
            cameraContainer.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.getInstance().debug(CameraActivity.class, "onStop");
        if (cameraContainer != null) {
            cameraContainer.onStop();
        }
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shared by the preview container and, after bindClickListeners, the shoot button: one
        // finger drags manual focus, two fingers pinch-zoom, and events are also handed to
        // gestureDetector for taps and flings.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Records where the drag began, so focus moves relative to where the finger
                // landed.
                touchStartY = event.getY();
                touchStartProgress = focusProgress;

                Logger.getInstance().debug(CameraActivity.class, "ACTION_DOWN...");
                touchMode = 0;

                // On the shoot button the down event is not consumed, so its click and long-click
                // listeners still fire.
                if (v.getId() == R.id.photos_iv) {
                    return false;
                }
                break;


            case MotionEvent.ACTION_POINTER_DOWN:
                Logger.getInstance().debug(CameraActivity.class, "ACTION_POINTER_DOWN...");
                // A second finger closes the white balance panel and starts a zoom session that
                // ACTION_UP ends.
                whiteBalanceLayout.setVisibility(View.INVISIBLE);
                cameraContainer.beginZoom();
                touchMode = 1;
                lastPinchDistance = getFingerSpacing(event);
                break;

            case MotionEvent.ACTION_UP:
                Logger.getInstance().debug(CameraActivity.class, "ACTION_UP...");
                if (touchMode == 1) {
                    cameraContainer.endZoom();

                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) { // 放大
                    Logger.getInstance().debug(CameraActivity.class, "ACTION_MOVE... MODE_ZOOM");
                    // A move can arrive with one finger after the other lifts; getFingerSpacing
                    // needs two pointers, so such moves are consumed without zooming.
                    if (event.getPointerCount() < 2) {
                        return true;
                    }

                    float newDist = getFingerSpacing(event);
                    // One zoom step per 10 px change in finger spacing, truncated toward zero,
                    // e.g. 200 to 235 px gives 3 steps in, 200 to 188 gives -1, and 200 to 207
                    // gives 0 and waits for more movement.
                    int range = (int) ((newDist - lastPinchDistance) / 10.0f);

                    if (range >= 1 || range <= -1) {
                        zoomLevel = cameraContainer.getZoom() + range;

                        // The new level is the current zoom plus the steps, clamped to
                        // 0..getMaxZoom(), e.g. 28 + 3 with a maximum of 30 is set to 30.
                        if (zoomLevel > cameraContainer.getMaxZoom()) {
                            zoomLevel = cameraContainer.getMaxZoom();
                        }

                        if (zoomLevel < 0) {
                            zoomLevel = 0;
                        }

                        cameraContainer.setZoom(zoomLevel);
                        lastPinchDistance = newDist;
                    }
                } else if(focusSeekBar.getVisibility() == View.VISIBLE) {
                    // Drag distance maps to seek-bar units at 0.4 of the bar's range per full
                    // preview height, e.g. max 100, height 1600 and a 400 px downward drag give
                    // 400 * 0.4 * 100 / 1600 = 10, so progress goes from 50 to 60; dragging up
                    // lowers it.
                    float offsetFloat = (event.getY() - touchStartY) * 0.4f * focusSeekBar.getMax() / cameraContainer.cameraView.getHeight();
                    int offset = (int) (offsetFloat);
                    // focusProgress is rewritten by focusSeekBarListener on every change. Each
                    // move event therefore adds the offset from the touch start to the progress
                    // saved when the touch began.
                    int newPro = touchStartProgress + offset;
                    setFocusProgress(newPro);
                }
                break;


            default:
                break;
        }

        // Apart from the early returns above, every event also reaches the gesture detector, which
        // supplies taps and flings.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Whenever window focus changes, fundus in manual mode shows the seek bar at the saved
     * position, since setupViews leaves its visibility alone in that case.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(eyeScopeType == 2 && !fundusAutoFocus) { //如果当前是眼底，并且焦点为手动，则显示上下滑动进度条
            focusSeekBar.setVisibility(View.VISIBLE);
            focusSeekBar.setProgress(focusProgress);
        }
    }

    /**
     * Reattaches the controls that disableShootControls detaches, once extraction finishes or
     * fails; the shoot button's touch listener becomes this activity's onTouch.
     */
    private void bindClickListeners() {
        shootBtn.setOnClickListener(this);
        shootBtn.setOnTouchListener(this);
        shootBtn.setOnLongClickListener(shootLongClickListener);

        switchLeftIv.setOnClickListener(this);

        cameraContainer.setOnTouchListener(this);

        isoIv.setOnClickListener(this);
        whiteBalanceIv.setOnClickListener(this);
        returnIndexBtn.setOnClickListener(this);
        eyeLeftTv.setOnClickListener(this);
        eyeRightTv.setOnClickListener(this);
        focusIv.setOnClickListener(this);
    }

    /**
     * Acts only while the left eye is active, sliding the eye strip from 0 to +slideOffsetPx and
     * swapping label colours; isLeftEye flips when the animation ends.
     */
    private void slideToRightEye() {
        if (isLeftEye) {
            slideAnimate(leftEyeLayout, 0, slideOffsetPx);
            eyeRightTv.setTextColor(getResources().getColor(R.color.font_color));
            eyeLeftTv.setTextColor(getResources().getColor(R.color.white));
        }
    }

    // 获得第一次进来的标志
    private void showGuideIfNeeded() {
        // One-time overlay anchored on the finish button; its flag is cleared as soon as it is
        // shown.
        guideNeeded = PrefsManager.getInstance(this).isPhotoIsFirst();
        if (guideNeeded) {
            OverlayManager.getInstance().show(this, R.layout.view_guide_camera, completeBtn);
            PrefsManager.getInstance(this).setPhotoIsFirst(false);
        }
    }

    // 初始化引导视频
    private void initGuideVideo() {
        // Shows a scope-specific guide video instead of the camera layout until skip clears its
        // flag; getBooleanDefaultTrue makes a first visit show it.
        switch (eyeScopeType) {
            case 1: {
                boolean hasGuide = PrefsManager.getInstance(this).getBooleanDefaultTrue("eye_front");

                if (hasGuide) {
                    videoGuideLayout.setVisibility(View.VISIBLE);
                    photosLayout.setVisibility(View.GONE);
                    startBtn.setText(R.string.start_btn);
                    String uri = "android.resource://" + getPackageName() + "/2131623937";
                    // Playback is posted 10 ms later, after the guide layout has been made visible
                    // in this pass.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideVideoView.playVideo(uri);
                        }
                    }, 10);
                } else {
                    videoGuideLayout.setVisibility(View.GONE);
                    photosLayout.setVisibility(View.VISIBLE);
                    showGuideIfNeeded();
                }
            }
            break;
            case 2: { // 眼底引导视频
                // Fundus follows the same pattern but shows no camera overlay when the guide is
                // off.
                boolean hasGuide = PrefsManager.getInstance(this).getBooleanDefaultTrue("eye_ground");

                if (hasGuide) {
                    videoGuideLayout.setVisibility(View.VISIBLE);
                    photosLayout.setVisibility(View.GONE);
                    startBtn.setText(R.string.start_btn1);
                    String uri = "android.resource://" + getPackageName() + "/2131623938";
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideVideoView.playVideo(uri);
                        }
                    }, 10);
                } else {
                    videoGuideLayout.setVisibility(View.GONE);
                    photosLayout.setVisibility(View.VISIBLE);
                }
            }
            break;
        }

    }


    // 打开相册
    private void openAlbum() {
        // Sends the camera settings, selections, video paths and customer data to the album; a
        // code 0 result is read back by onActivityResult under the same keys.
        Intent intent = new Intent(this, AlbumItemAty.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mexposureNum", isoValue);
        bundle.putInt("wb_level", whiteBalanceLevel);
        bundle.putInt("zoom", zoomLevel);
        bundle.putStringArrayList("selectPaths", selectedPaths);
        bundle.putStringArrayList("selectPathsLeft", leftSelectPaths);
        bundle.putStringArrayList("selectPathsRight", rightSelectPaths);
        bundle.putString("videoPathLeft", leftVideoPath);
        bundle.putString("videoPathRight", rightVideoPath);
        bundle.putString("path", lastCapturePath);
        // root is the left eye's folder here whichever eye is active.
        bundle.putString("root", leftRootPath);
        bundle.putInt("eyeScopeType", eyeScopeType);
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId",screenJobId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Hands the chosen material to the next step; ignored while the shoot button is disabled, as
     * it is during a capture, switch or eye slide.
     */
    private void openCompleteStep() {
        if (!shootBtn.isEnabled()) {
            return;
        }
        if (eyeScopeType==1) {
            Intent intent = new Intent(this, AnteriorSegmentsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("selectPathsLeft", leftSelectPaths);
            bundle.putStringArrayList("selectPathsRight", rightSelectPaths);
            // An eye's video goes along only if its path is still in selectedPaths.
            if(selectedPaths.contains(leftVideoPath)) {
                bundle.putString("videoPathLeft", leftVideoPath);
            }
            if(selectedPaths.contains(rightVideoPath)) {
                bundle.putString("videoPathRight", rightVideoPath);
            }
            bundle.putInt("int", 1001);
            bundle.putInt("eyeScopeType", eyeScopeType);
            bundle.putParcelable("customer", customer);
            bundle.putString("screenJobId",screenJobId);
            intent.putExtras(bundle);
            // Sent with request code 1001; whatever that screen returns is handled by result code
            // in onActivityResult.
            startActivityForResult(intent, 1001);
        } else if(eyeScopeType == 2) {
            Intent intent = new Intent(this, FundiActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("selectPathsLeft", leftSelectPaths);
            bundle.putStringArrayList("selectPathsRight", rightSelectPaths);

            if(selectedPaths.contains(leftVideoPath)) {
                bundle.putString("videoPathLeft", leftVideoPath);
            }
            if(selectedPaths.contains(rightVideoPath)) {
                bundle.putString("videoPathRight", rightVideoPath);
            }
            bundle.putInt("int", 1001);
            bundle.putInt("eyeScopeType", eyeScopeType);
            bundle.putParcelable("customer", customer);
            bundle.putString("screenJobId",screenJobId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1001);
        }

    }

    // 开始拍照
    private void takeShot() {
        // Entry point for every shutter: disables eye and view switching until onPhotoSaved, the
        // dialog or the video code re-enables them; in burst mode the shoot button stays enabled
        // so the next shot can be chained.
        if(!longClickMode) {
            shootBtn.setEnabled(false);
        }
        switchLeftIv.setEnabled(false);
        eyeLeftTv.setEnabled(false);
        eyeRightTv.setEnabled(false);
        
        switch (eyeScopeType) {
            case 1: {
                // A tenth item for the active eye is refused with a retake prompt, e.g. leftCount
                // 9 on the left eye; the counts include a recorded video.
                boolean isMoreThanMax = (leftCount >= maxPhotoCount && isLeftEye) || (rightCount >= maxPhotoCount && !isLeftEye);
                if (isMoreThanMax) {
                    new AlertDialogBuilder(this)
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(false)
                            .setMessage("单侧眼睛最多拍摄九张图片,是否重拍?")
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 把单侧的图片统计变量置为0
                                    if (isLeftEye) {
                                        // Retaking zeroes the active eye's counter and deletes
                                        // that eye's folder, so the new series starts from 0/9.
                                        leftCount = 0;
                                    } else {
                                        rightCount = 0;
                                    }
                                    // 删除当前照片
                                    deleteCurrentPhotos();
                                    // With both eyes at zero the screen returns to its empty
                                    // state.
                                    if (leftCount == 0 && rightCount == 0) {
                                        thumbnailIv.setVisibility(View.GONE);
                                        showSkipText();
                                    }
                                    refreshThumbnail();
                                    shootBtn.setEnabled(true);
                                    switchLeftIv.setEnabled(true);
                                    eyeLeftTv.setEnabled(true);
                                    eyeRightTv.setEnabled(true);
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel only gives the controls back.
                                    shootBtn.setEnabled(true);
                                    switchLeftIv.setEnabled(true);
                                    eyeLeftTv.setEnabled(true);
                                    eyeRightTv.setEnabled(true);
                                }
                            })
                            .show();
                } else { //拍摄操作
                    // Photo path: trims old files, counts the shot and saves it asynchronously
                    // with CameraCaptureTask; the controls come back in onPhotoSaved.
                    if (photoMode) {
                        Map<String, String> properties = new HashMap<>(1);
                        properties.put("pageKey", "Take Photo");
                        updatePageProperties(properties);

                        // 先删除超出数量的旧照片
                        if (isLeftEye) {
                            deleteOldPhotos(leftRootPath);
                            // The counter rises before the save completes, so a quick next tap
                            // already sees the new count in the limit check.
                            leftCount++;
                            
                            photoSaveTask = new CameraCaptureTask(this, leftRootPath);
                            photoSaveTask.execute();
                        } else {
                            deleteOldPhotos(rightRootPath);
                            rightCount++;
                            
                            photoSaveTask = new CameraCaptureTask(this, rightRootPath);
                            photoSaveTask.execute();
                        }
                    } else {
                        // Video mode toggles: the first tap starts a clip and the next stops it,
                        // provided it has run for 2 s.
                        if(!videoStarted) {
                            startVideoRecord(eyeScopeType);
                        } else {
                            stopVideoIfLongEnough(eyeScopeType);
                        }
                    }
                }
            }
            break;
            case 2: {
                Logger.getInstance().debug(CameraActivity.class, "videoRecordintFlag="+videoStarted);
                // Fundus has no photo mode; each tap starts or stops a recording.
                if (!videoStarted) {
                    startVideoRecord(eyeScopeType);
                } else { //结束录像
                    stopVideoIfLongEnough(eyeScopeType);
                }
            }
            break;
        }

    }

    /**
     * 显示最新一张照片的缩略图
     */
    private void refreshThumbnail() {
        // Pools the directory-kind 2 .jpg files of "left" and "right", sorts them with
        // FileUtil.sortFiles(list, false) and shows the first entry as a 320 x 219 centre-cropped
        // thumbnail; nothing changes when both folders are empty.
        List<File> list1 = FileUtil.listFiles(FileUtil.getDir(this, 2, "left"), ".jpg");
        List<File> list2 = FileUtil.listFiles(FileUtil.getDir(this, 2, "right"), ".jpg");

        // combine list1, list2
        List<File> list3 = new ArrayList<>();
        if (list1 != null) {
            list3.addAll(list1);
        }
        if (list2 != null) {
            list3.addAll(list2);
        }

        FileUtil.sortFiles(list3, false);

        if (list3.isEmpty()) {
            return;
        }

        File file = list3.get(0);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

        Bitmap bt = ThumbnailUtils.extractThumbnail(bitmap, 320, 219);

        thumbnailIv.setImageBitmap(bt);
    }

    /**
     * Runs before each photo: once the kind-2 list for this root holds at least maxPhotoCount
     * files, the entry at index 5 is deleted from it and from the kind-1 list.
     */
    private void deleteOldPhotos(String whichRoot) {
        List<File> thumbnailList = FileUtil.listFiles(FileUtil.getDir(this, 2, whichRoot), ".jpg");
        List<File> imageList = FileUtil.listFiles(FileUtil.getDir(this, 1, whichRoot), ".jpg");

        boolean isMoreThanMax = thumbnailList != null && thumbnailList.size() >= maxPhotoCount;
        if (isMoreThanMax) {
            File imageFile = thumbnailList.get(5);
            File largeImageFile = imageList.get(5);
            FileUtil.deleteFile(imageFile.getAbsolutePath());
            FileUtil.deleteFile(largeImageFile.getAbsolutePath());
        }
    }
    

    /**
     * Builds the clip paths under the active eye's video folder (directory kind 3), records into
     * the input path and swaps the bottom bar for the countdown layout.
     */
    private void startVideoRecord(int eyeType) {
        Map<String, String> properties = new HashMap<>(1);
        properties.put("pageKey", "Take Video");
        updatePageProperties(properties);
        if (isLeftEye) {
            videoPathDir = leftRootPath;
        } else {
            videoPathDir = rightRootPath;
        }
        // Creates the inputVideo and outputVideo subfolders on first use.
        String path = FileUtil.getDir(this, 3, videoPathDir);
        File inputVideo = new File(path + File.separator + "inputVideo");
        if (!inputVideo.exists()) {
            inputVideo.mkdirs();
        }
        File outputVideo = new File(path + File.separator + "outputVideo");
        if (!outputVideo.exists()) {
            outputVideo.mkdirs();
        }
        // The same generated name is used in both folders, pairing each raw recording with its
        // processed output.
        String newVideoName = FileUtil.newVideoName(".mp4");
        inputVideoPath = inputVideo + File.separator + newVideoName;
        outputVideoPath = outputVideo + File.separator + newVideoName;

        // On older systems the raw recording becomes the eye's video; on newer ones the output
        // path does. For type 1, finishVideoRecord later replaces this with the input path.
        if(SystemUtils.isPreMarshmallow()) {
            if(isLeftEye) {
                leftVideoPath = inputVideoPath;
            } else {
                rightVideoPath = inputVideoPath;
            }
        } else {
            if(isLeftEye) {
                leftVideoPath = outputVideoPath;
            } else {
                rightVideoPath = outputVideoPath;
            }
        }

        // recordStartTime is taken after recording and the timer have started, so the 2 s minimum
        // counts from here.
        cameraContainer.cameraView.startRecording(inputVideoPath);
        fundusLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        recordCountDown.start();
        recordStartTime = System.currentTimeMillis();
        videoStarted = true;
        isRecording = true;
        switchRightIv.setVisibility(View.INVISIBLE);
        countDown.setEnabled(true);
        // The album is unreachable while recording; type 1's finishVideoRecord puts the listener
        // back.
        thumbnailIv.setOnClickListener(null);
    }

    // 退出相机
    private void exitCapture() {
        exitCaptureWithCode();
    }

    /**
     * Ends the screen with result code 10009.
     */
    private void exitCaptureWithCode() {
        finishWithResult(10009);
    }

    // 点击返回首页的时候判断执行该动作--点击返回按钮细节操作
    private void handleExit() {
        // Type 1 exits at once when neither eye has a .jpg on disk and asks first otherwise; type
        // 2 exits at once unless frames are being extracted. A running clip is stopped and the
        // engine's data reset before leaving.
        switch (eyeScopeType){
            case 1: {
                List<File> leftCountList = FileUtil.listFiles(FileUtil.getDir(this, 1, leftRootPath), ".jpg");
                List<File> rightCountList = FileUtil.listFiles(FileUtil.getDir(this, 1, rightRootPath), ".jpg");

                // Both lists null, or both empty, count as nothing to lose; one null and one empty
                // falls through to the dialog.
                if (leftCountList == null && rightCountList == null) { //退出的时候有没有图片
                    // A visible video layout is how this code tells that a clip is recording.
                    if(videoLayout.getVisibility() == View.VISIBLE) { //是否正在录像
                        recordCountDown.cancel();
                        cameraContainer.cameraView.stopRecording();
                        if(SystemUtils.isPreMarshmallow()) {
                            cameraContainer.cameraView.sopsEngine.resetData();
                        } else {
                            cameraContainer.cameraView.sotsEngine.resetData();
                        }
                    }
                    exitCapture();
                } else if ((leftCountList != null && leftCountList.isEmpty()) && (rightCountList != null && rightCountList.isEmpty())) {
                    if(videoLayout.getVisibility() == View.VISIBLE) {
                        recordCountDown.cancel();
                        cameraContainer.cameraView.stopRecording();
                        if(SystemUtils.isPreMarshmallow()) {
                            cameraContainer.cameraView.sopsEngine.resetData();
                        } else {
                            cameraContainer.cameraView.sotsEngine.resetData();
                        }
                    }
                    exitCapture();
                } else if ((rightCountList != null && rightCountList.isEmpty()) && (leftCountList != null && leftCountList.isEmpty())) {
                    if(videoLayout.getVisibility() == View.VISIBLE) {
                        recordCountDown.cancel();
                        cameraContainer.cameraView.stopRecording();
                        if(SystemUtils.isPreMarshmallow()) {
                            cameraContainer.cameraView.sopsEngine.resetData();
                        } else {
                            cameraContainer.cameraView.sotsEngine.resetData();
                        }
                    }
                    exitCapture();
                } else {
                    // Any photo on disk for either eye makes the exit ask first; confirming stops
                    // a running clip in the same way.
                    new AlertDialogBuilder(this)
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(false)
                            .setMessage("是否放弃当前拍摄图片")
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(videoLayout.getVisibility() == View.VISIBLE) {
                                        recordCountDown.cancel();
                                        cameraContainer.cameraView.stopRecording();
                                        if(SystemUtils.isPreMarshmallow()) {
                                            cameraContainer.cameraView.sopsEngine.resetData();
                                        } else {
                                            cameraContainer.cameraView.sotsEngine.resetData();
                                        }
                                    }
                                    exitCapture();

                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                // Cancel only closes the dialog and leaves capture running.
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }
            } break;
            case 2: {
                // Back is ignored while the extraction overlay is up.
                if(extractLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                if(videoLayout.getVisibility() == View.VISIBLE) {
                    recordCountDown.cancel();
                    cameraContainer.cameraView.stopRecording();
                    if(SystemUtils.isPreMarshmallow()) {
                        cameraContainer.cameraView.sopsEngine.resetData();
                    } else {
                        cameraContainer.cameraView.sotsEngine.resetData();
                    }
                }
                exitCapture();
            } break;
        }
    }

    // 删除当前眼睛已拍的照片
    private void deleteCurrentPhotos() {
        // Removes the active eye's folder under getExternalFilesDir/<R.string.Files> through
        // FileUtil.deleteDirectory, clears that eye's selection and shows the counter the caller
        // has already reset.
        String fullPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + getString(R.string.Files);
        if (isLeftEye) {
            String leftPath = fullPath + File.separator + leftRootPath;
            FileUtil.deleteDirectory(leftPath);
            leftSelectPaths.clear();
            countTv.setText(Integer.toString(leftCount) + "/" + maxPhotoCount);
        } else {
            String rightPath = fullPath + File.separator + rightRootPath;
            FileUtil.deleteDirectory(rightPath);
            rightSelectPaths.clear();
            countTv.setText(Integer.toString(rightCount) + "/" + maxPhotoCount);
        }
    }


    /**
     * 结束视频录制
     */
    private void stopVideoRecord() {
        // Stop used by onPause for fundus: a clip under 2000 ms is abandoned and the screen
        // returns to ready, also cancelling the extraction onResume would run; a longer clip is
        // only stopped and left for onResume.
        lastActionTime = System.currentTimeMillis();
        long duration = lastActionTime - recordStartTime;
        if (duration < 2000L) {
            ToastUtils.showToast(this, "视频拍摄时间太短");
            recordCountDown.cancel();
            cameraContainer.cameraView.stopRecording();
            fundusLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            shootBtn.setEnabled(true);
            switchLeftIv.setEnabled(true);
            eyeLeftTv.setEnabled(true);
            eyeRightTv.setEnabled(true);
            videoStarted = false;
            stopAfterResume = false;
        } else {
            recordCountDown.cancel();
            cameraContainer.cameraView.stopRecording();
            isRecording = false;
        }

    }

    /**
     * Runs from onResume: if onPause stopped a fundus clip, shows the progress overlay, detaches
     * the controls and extracts frames on a new thread with the engine for this system version.
     */
    private void extractPendingVideo() {
        if (stopAfterResume) {
            stopAfterResume = false;
            fundusLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            extractProgressBar.setProgress(0);
            if(SystemUtils.isPreMarshmallow()) {
                cameraContainer.cameraView.sopsEngine.resetData();
            } else {
                cameraContainer.cameraView.sotsEngine.resetData();
            }
            extractLayout.setVisibility(View.VISIBLE);
            disableShootControls(false);
            // Engine work runs off the main thread; any exception becomes message 2, which
            // restores the controls and deletes both clip files.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(SystemUtils.isPreMarshmallow()) {
                            cameraContainer.cameraView.sopsEngine.processVideo(inputVideoPath, emptyCallback, extractCallback);
                        } else {
                            cameraContainer.cameraView.sotsEngine.startProcessing(inputVideoPath, outputVideoPath, extractProgressCallback, extractCallbackSots);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.arg1 = 2;
                        messageHandler.sendMessage(message);
                    }
                }
            }).start();
            // The shoot toggle resets now so the next tap starts a new clip, and the stop control
            // stays disabled until extraction reports back.
            videoStarted = false;
            countDown.setEnabled(false);
        }
    }

    private void showCompleteText() {
        completeBtn.setText(R.string.ms_complete_bt);
    }
    //刚进入相机没有照片状态
    private void showSkipText() {
        completeBtn.setText(R.string.ms_skip_complete_bt);
    }

    // 滑动到左眼睛
    private void slideToLeftEye() {
        // Acts only while the right eye is active, sliding from 0 to -slideOffsetPx, e.g. -180 px
        // at density 3.
        if (!isLeftEye) {
            slideAnimate(leftEyeLayout, 0, -slideOffsetPx);
            eyeLeftTv.setTextColor(getResources().getColor(R.color.font_color));
            eyeRightTv.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Loads the launch extras and per-doctor preferences and applies them to the views found in
     * initListeners, which must already have run.
     */
    @Override
    protected void setupViews() {

        leftRootPath = "left";
        rightRootPath = "right";
        // The container starts on the right eye's folder, because isLeftEye is still false here.
        setRootPathForEye(isLeftEye);

        windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // 获取屏幕宽
        screenWidth = display.getWidth(); // 屏幕宽(像素，如：px)

        // 60 dp in pixels, e.g. 180 px at density 3; both slide directions use it.
        slideOffsetPx = DensityUtil.dipToPx(this, 60f); //眼睛左右滑动的位移

        // Launch extras choose the scope type and may carry a selection list and the deleteFile
        // flag; without extras the field defaults stay, which means type 1 and deleting old
        // images.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            deleteFileFlag = b.getBoolean("deleteFile");
            selectedPaths = b.getStringArrayList("selectPaths");

            // A missing list becomes an empty one, so later add and contains calls have a list to
            // work on.
            if (selectedPaths == null) {
                selectedPaths = new ArrayList<>();
            }

            eyeScopeType = b.getInt("eyeScopeType");
            customer = (Customer) b.getParcelable("customer");
            screenJobId = b.getString("screenJobId");
        }
        //if need to delete image
        if (deleteFileFlag) {
            // Removes each eye's Image subfolder before anything new is captured.
            FileUtil.deleteDirectory(getImageDir(this, leftRootPath) + File.separator + "Image");
            FileUtil.deleteDirectory(getImageDir(this, rightRootPath) + File.separator + "Image");
        }
        // Image options used by onPhotoSaved: power-of-two downsampling, RGB_565 pixels and
        // caching in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // 初始化引导视频
        initGuideVideo();

        PrefsManager.getInstance(this).setIsCircle(true);
        // Every preference key below ends with this id, so each doctor keeps separate settings.
        doctorId = PrefsManager.getInstance(this).getDoctor().getId();
        // ISO is read per scope type and doctor and the icon set to match; 0 shows the bright
        // icon.
        isoValue = PrefsManager.getInstance(this).getIntWithDefault("iso_" + eyeScopeType + "_" + doctorId, isoValue);
        if(isoValue == 0){
            isoIv.setImageResource(R.drawable.icon_iso_iv_bright);
        } else {
            isoIv.setImageResource(R.drawable.icon_iso_iv_dark);
        }

        // Both focus modes and the manual position load before the switch below picks the mode for
        // the current type.
        anteriorAutoFocus = PrefsManager.getInstance(this).getBooleanDefaultTrue("focusFlagAnterior_" + doctorId);
        fundusAutoFocus = PrefsManager.getInstance(this).getBooleanDefaultTrue("focusFlagFundus_" + doctorId);
        focusProgress = PrefsManager.getInstance(this).getIntWithDefault("focusSeekBarValue_" + doctorId, focusProgress);
        switch (eyeScopeType) {
            case 1: {
                if(anteriorAutoFocus) {
                    focusIv.setImageResource(R.mipmap.focus_auto);
                    autoFocusOn = true;
                } else {
                    focusIv.setImageResource(R.mipmap.focus_lock);
                    autoFocusOn = false;
                }
            }
            break;
            case 2: {
                // Fundus has no photo mode, so the photo/video selector is hidden.
                cameraTypeIv.setVisibility(View.INVISIBLE);
                if(fundusAutoFocus) {
                    focusIv.setImageResource(R.mipmap.focus_fundus_auto);
                    focusSeekBar.setVisibility(View.INVISIBLE);
                    autoFocusOn = true;
                } else {
                    focusIv.setImageResource(R.mipmap.focus_fundus_manual);
                    autoFocusOn = false;
                }

            }
            break;
        }

        // The white balance level and ball position load per scope type and doctor and the level
        // is applied now; the ball moves only when the panel next opens.
        whiteBalanceLevel = PrefsManager.getInstance(this).getIntWithDefault("whiteBalance_" + eyeScopeType + "_" + doctorId, 0);
        savedCurrentX = PrefsManager.getInstance(this).getIntWithDefault("currentX_" + eyeScopeType + "_" + doctorId, 0);
        setWhiteBalance(whiteBalanceLevel);
    }

    /**
     * Wires the controls to their listeners; the shoot button gets shootTouchListener here, which
     * bindClickListeners later replaces with this activity's onTouch.
     */
    @Override
    protected void initViews() {
        // 白平衡
        whiteBalanceSeekBar.setListener(whiteBalanceListener);

        //End Photo Chose

        completeBtn.setOnClickListener(this);
        isoIv.setOnClickListener(this);

        //White Balance
        whiteBalanceIv.setOnClickListener(this);

        //Change anterior & fundus
        eyeLeftTv.setOnClickListener(this);
        eyeRightTv.setOnClickListener(this);

        //return Index
        returnIndexBtn.setOnClickListener(this);

        //Album button
        thumbnailIv.setOnClickListener(this);

        // Camera button
        shootBtn.setOnClickListener(this);

        // 切换采集类型
        cameraTypeIv.setOnClickListener(this);

        // long Click  photo button,then take pictures
        shootBtn.setOnLongClickListener(shootLongClickListener);
        shootBtn.setOnTouchListener(shootTouchListener);
        cameraContainer.setOnTouchListener(this);

        // 手势监听
        gestureDetector = new GestureDetector(this);

        // 视图切换
        switchLeftIv.setOnClickListener(this);
        switchRightIv.setOnClickListener(this);

        // 结束视频拍摄
        countDown.setOnClickListener(this);

        focusIv.setOnClickListener(this);
        skipBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
    }

    /**
     * Makes the header bar the title bar for the immersive status bar.
     */
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.camera_header_bar).init();
    }

    // 初始化控件
    @Override
    protected void initListeners() {
        // Looks up every view and sets the focus seek bar's listener; setupViews and initViews
        // dereference these fields, so this has to run before them.
        cameraContainer = (CameraContainer) findViewById(R.id.container);

        eyeLeftTv = (TextView) findViewById(R.id.eyeleft_tv);
        eyeRightTv = (TextView) findViewById(R.id.eyeright_tv);

        returnIndexBtn = (TextView) findViewById(R.id.return_index_bt);
        completeBtn = (TextView) findViewById(R.id.complete_bt);

        shootBtn = (ImageView) findViewById(R.id.photos_iv);
        isoIv = (ImageView) findViewById(R.id.iso_iv);
        whiteBalanceIv = (ImageView) findViewById(R.id.whitebalance_iv);
        whiteBalanceLayout = (RelativeLayout) findViewById(R.id.whitebalance_rl);

        leftEyeLayout = (LinearLayout) findViewById(R.id.linearlayou_left);
        countTv = (TextView) findViewById(R.id.camera_camera_tv);

        switchLeftIv = (ImageView) findViewById(R.id.switchover_iv);
        switchRightIv = (ImageView) findViewById(R.id.switchover_video_ivw);

        // photo thumbnail
        thumbnailIv = (FilterImageView) findViewById(R.id.btn_thumbnail);

        wbIv = (ImageView) findViewById(R.id.wb_iv);
        wbTv = (TextView) findViewById(R.id.wb_tv);

        // Created here, before any click can schedule the white balance auto-hide.
        uiHandler = new Handler();

        fundusLayout = (FrameLayout) findViewById(R.id.es_fundus_flt);
        videoLayout = (FrameLayout) findViewById(R.id.es_video_flt);
        // Starts with the shooting controls shown and the countdown layout hidden.
        fundusLayout.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.GONE);
        countdownProgress = (RoundProgressBar) findViewById(R.id.es_video_round_rpb);
        countDown = (TextView) findViewById(R.id.es_video_countdown_bg_ivw);
        extractLayout = (RelativeLayout) findViewById(R.id.es_video_extract_rlt);
        extractProgressBar = (ProgressBar) findViewById(R.id.es_video_extract_pbr);
        
        focusIv = (ImageView) findViewById(R.id.focus_iv);
        focusImage = (FocusImageView) findViewById(R.id.focusImageView);

        headerBar = findViewById(R.id.camera_header_bar);
        bottomBar = findViewById(R.id.camera_bottom_bar);

        toastText = (TextView) findViewById(R.id.es_video_toast_tvw);
        cameraTypeIv = (ImageView) findViewById(R.id.camera_type_iv);

        // focus SeekBar
        focusSeekBar = (VerticalSeekBar) findViewById(R.id.focusSeekBar_sb);
        focusSeekBar.setOnSeekBarChangeListener(focusSeekBarListener);

        photosLayout = (FrameLayout) findViewById(R.id.photos_flt);
        videoGuideLayout = (FrameLayout) findViewById(R.id.video_flt);
        skipBtn = (Button) findViewById(R.id.skip_btn);
        startBtn = (Button) findViewById(R.id.start_btn);
        guideVideoView = (CommonVideoView) findViewById(R.id.videoView_cvw);
        whiteBalanceSeekBar = (ArcSeekBarParent) findViewById(R.id.seek_bar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.es_activity_camera;
    }

    /**
     * 删除当前眼睛超出数量的照片
     */
    public void trimCurrentEyePhotos() {
        // Applies trimOldPhotos to the active eye's root.
        if (isLeftEye) {
            trimOldPhotos(leftRootPath);
        } else {
            trimOldPhotos(rightRootPath);
        }
    }

    // 把拍照数量显示在屏幕上
    private void updatePhotoCount(boolean isLeftEye) {
        // Shows count/max for the given eye, e.g. 3/9.
        if (isLeftEye) {
            Logger.getInstance().debug(CameraActivity.class, "i_left = " + leftCount);
            countTv.setText(leftCount + "/" + maxPhotoCount);
        } else {
            Logger.getInstance().debug(CameraActivity.class, "i_right = " + rightCount);
            countTv.setText(rightCount + "/" + maxPhotoCount);
        }
    }

    /**
     * Detaches every shooting, switching and navigation listener while extraction runs, so no
     * input can start another capture; bindClickListeners reattaches the same set.
     */
    private void disableShootControls(boolean enable) {
        shootBtn.setOnClickListener(null);
        shootBtn.setOnTouchListener(null);
        shootBtn.setOnLongClickListener(null);
        switchLeftIv.setOnClickListener(null);
        cameraContainer.setOnTouchListener(null);
        isoIv.setOnClickListener(null);
        whiteBalanceIv.setOnClickListener(null);
        returnIndexBtn.setOnClickListener(null);
        eyeLeftTv.setOnClickListener(null);
        eyeRightTv.setOnClickListener(null);
        focusIv.setOnClickListener(null);
    }

    /**
     * Points the container's capture output at the eye's root folder; slideAnimate calls it on
     * every eye change.
     */
    private void setRootPathForEye(boolean isLeft) {
        if (isLeft) {
            cameraContainer.setRootPath(leftRootPath);
        } else {
            cameraContainer.setRootPath(rightRootPath);
        }
    }

    /**
     * Resolves <external files dir>/<R.string.Files>/<eye>; setupViews appends Image to it.
     */
    private static String getImageDir(Context context, String eye) {
        return context.getExternalFilesDir(null).getAbsolutePath()
                + File.separator + context.getString(R.string.Files)
                + File.separator + eye;
    }

    /**
     * Refuses a stop within 2 s of the start, e.g. at 1500 ms, leaving the clip and timer running;
     * otherwise cancels the timer before finishing so onFinish cannot finish the clip again.
     */
    private void stopVideoIfLongEnough(int eyeType) {
        lastActionTime = System.currentTimeMillis();
        long duration = lastActionTime - recordStartTime;
        if (duration < 2000L) {
            ToastUtils.showToast(this, "视频拍摄时间太短");
            return;
        }
        recordCountDown.cancel();
        finishVideoRecord(eyeType);
    }

    /**
     * Shows a short status text for 1 s; reposting cancels the pending hide, so back-to-back
     * messages each stay a full second.
     */
    private void showToast(String text) {
        toastText.setText(text);
        toastText.setVisibility(View.VISIBLE);
        delayHandler.removeCallbacks(hideToastRunnable);
        delayHandler.postDelayed(hideToastRunnable, 1000);
    }

    /**
     * Clamps to 0..max before moving the bar, e.g. -4 becomes 0 and 130 becomes 100 with a max of
     * 100; moving the bar drives focusSeekBarListener.
     */
    public void setFocusProgress(int value) {
        if (value > focusSeekBar.getMax()) {
            value = focusSeekBar.getMax();
        }
        if (value < 0) {
            value = 0;
        }
        focusSeekBar.setProgress(value);
    }

    // 保存视频中抽取的一帧
    private void saveJpeg(byte[] data, boolean isLastFrame) {
        // Writes one extracted frame into the active eye's directory-kind 1 folder under a new
        // name with ImageSaveTask; a null frame is skipped, so a null final frame never passes its
        // last-frame flag on.
        if (isLeftEye) {
            if (data == null) {
                return;
            }

            String path = FileUtil.getDir(this, 1, leftRootPath);
            File pictureFile = new File(path);
            if (!pictureFile.exists()) {
                pictureFile.mkdirs();
            }

            String fileName = FileUtil.newImageName(".jpg");
            String filepath = pictureFile + File.separator + fileName;

            imageWriteTask = new ImageSaveTask(this, filepath, isLastFrame);
            imageWriteTask.execute(data);
        } else {
            if (data == null) {
                return;
            }
            String path = FileUtil.getDir(this, 1, rightRootPath);
            File pictureFile = new File(path);
            if (!pictureFile.exists()) {
                pictureFile.mkdirs();
            }

            String fileName = FileUtil.newImageName(".jpg");
            String filepath =  pictureFile + File.separator + fileName;

            imageWriteTask = new ImageSaveTask(this, filepath, isLastFrame);
            imageWriteTask.execute(data);
        }
    }

    /**
     * Finish video recording
     * @param eyeType 1 为前段，其余为眼底
     */
    private void finishVideoRecord(int eyeType) {
        // Ends a clip. Type 1 keeps the video as an item for the active eye and shows its
        // thumbnail; any other type hands the clip to the engine on a worker thread for frame
        // extraction.
        if(eyeType == 1) {
            switchRightIv.setVisibility(View.VISIBLE);
            stopAfterResume = false;
            isRecording = false;

            cameraContainer.cameraView.stopRecording();
            if(isLeftEye) {
                // Only the first video per eye adds to the count; a later clip replaces the path
                // without counting, until the album's delete flag re-arms it.
                if (firstLeftPending){
                    leftCount++;
                    firstLeftPending=false;
                }
            } else {
                if(firstRightPending) {
                    rightCount++;
                    firstRightPending=false;
                }
            }

            fundusLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            
            if(SystemUtils.isPreMarshmallow()) {
                cameraContainer.cameraView.sopsEngine.resetData();
            } else {
                cameraContainer.cameraView.sotsEngine.resetData();
            }

            Logger.getInstance().error(CameraActivity.class, "videoPath:" + inputVideoPath);

            // Reads a frame at ONE_SECOND_MS from the raw clip to use as the thumbnail.
            retriever.setDataSource(inputVideoPath);
            Bitmap bitmap = retriever.getFrameAtTime(ONE_SECOND_MS);
            shootBtn.setEnabled(true);
            switchLeftIv.setEnabled(true);

            eyeLeftTv.setEnabled(true);
            eyeRightTv.setEnabled(true);
            updatePhotoCount(isLeftEye);

            AlphaAnimation thumbnailAnimationFrom = new AlphaAnimation(0.1f, 1.0f);
            thumbnailAnimationFrom.setDuration(100);
            cameraContainer.startAnimation(thumbnailAnimationFrom);
            thumbnailIv.setImageBitmap(bitmap);
            thumbnailIv.setVisibility(View.VISIBLE);
            thumbnailIv.setOnClickListener(this);
            showCompleteText();
            AlphaAnimation thumbnailAnimationTo = new AlphaAnimation(0.1f, 1.0f);
            thumbnailAnimationTo.setDuration(200);
            thumbnailIv.startAnimation(thumbnailAnimationTo);

            // The eye is read from the path text, relying on the root folder names "left" and
            // "right" being part of it; this overrides what startVideoRecord stored.
            if(inputVideoPath.contains("left")) {
                leftVideoPath = inputVideoPath;
            } else if(inputVideoPath.contains("right")) {
                rightVideoPath = inputVideoPath;
            }

            // Added so openCompleteStep will pass the clip on.
            selectedPaths.add(inputVideoPath);
        } else {
            //视频
            switchRightIv.setVisibility(View.VISIBLE);
            // Fundus: the same teardown as extractPendingVideo, then extraction starts right away.
            stopAfterResume = false;
            isRecording = false;

            cameraContainer.cameraView.stopRecording();

            fundusLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            extractProgressBar.setProgress(0);
            if(SystemUtils.isPreMarshmallow()) {
                cameraContainer.cameraView.sopsEngine.resetData();
            } else {
                cameraContainer.cameraView.sotsEngine.resetData();
            }
            extractLayout.setVisibility(View.VISIBLE);
            disableShootControls(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(SystemUtils.isPreMarshmallow()) {
                            cameraContainer.cameraView.sopsEngine.processVideo(inputVideoPath, emptyCallback, extractCallback);
                        } else {
                            cameraContainer.cameraView.sotsEngine.startProcessing(inputVideoPath, outputVideoPath, extractProgressCallback, extractCallbackSots);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.arg1 = 2;
                        messageHandler.sendMessage(message);
                    }
                }
            }).start();
        }

        // Shared tail for both types: the shoot toggle resets and the stop control is disabled.
        videoStarted = false;

        countDown.setEnabled(false);
    }

    /**
     * openWebView
     * @param url
     * @param title
     * @param type
     */
    private void openWebView(String url, String title, String type) {
        // Opens WebViewActivity with url, title and type extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("type", type);
        intent.putExtras(bundle);

        startActivityForResult(intent, 0);
    }


    /**
     * 当前图片拍摄完成后需要执行的工作
     *
     * @param thumbnail 缩略图
     * @param path      图片保存的路径
     */
    @Override
    public void onPhotoSaved(Bitmap thumbnail, String path, String position, boolean isLastFrame) {
        // Completion of a capture or saved frame: re-enables the controls takeShot disabled, then
        // either collects fundus frames or updates the type 1 thumbnail, count and selections.
        shootBtn.setEnabled(true);
        switchLeftIv.setEnabled(true);
        eyeLeftTv.setEnabled(true);
        eyeRightTv.setEnabled(true);
        if (eyeScopeType == 2) { // 眼底视频抽帧
            selectedPaths.add(path);
            // The frame flagged last opens the review screen with everything collected and clears
            // the extraction overlay.
            if (isLastFrame) {
                openAlbumVideo(selectedPaths, isLeftEye);
                extractLayout.setVisibility(View.INVISIBLE);
                countDown.setEnabled(true);
            }
        } else {
            updatePhotoCount(isLeftEye);

            // In burst mode the next shot starts as soon as this one is saved, until the touch-up
            // message clears longClickMode.
            if (longClickMode) {
                Logger.getInstance().debug(CameraActivity.class, "连拍......");
                takeShot();
            }

            // 拍照后的动画
            AlphaAnimation thumbnailAnimationFrom = new AlphaAnimation(0.1f, 1.0f);
            thumbnailAnimationFrom.setDuration(100);
            cameraContainer.startAnimation(thumbnailAnimationFrom);
            ImageLoader.getInstance().displayImage("file://" + path, thumbnailIv, displayOptions);
            // The album later receives position, not the file path, under "path".
            lastCapturePath = position;

            thumbnailIv.setVisibility(View.VISIBLE);
            showCompleteText();
            AlphaAnimation thumbnailAnimationTo = new AlphaAnimation(0.1f, 1.0f);
            thumbnailAnimationTo.setDuration(200);
            thumbnailIv.startAnimation(thumbnailAnimationTo);

            // Files go to the left or right list according to whether their path contains those
            // words.
            if(path.contains("left")) {
                leftSelectPaths.add(path);
            } else if(path.contains("right")) {
                rightSelectPaths.add(path);
            }

            selectedPaths.add(path);
        }
    }

    /**
     * Maps level 0..4 to camera white balance modes and the matching icon and label; any other
     * level changes nothing.
     */
    private void setWhiteBalance(int level) {
        switch (level) {
            case 0:
                cameraContainer.setWB("auto");
                wbIv.setImageResource(R.drawable.wb_auto);
                wbTv.setText("自动");
                break;
            case 1:
                cameraContainer.setWB("incandescent");
                wbIv.setImageResource(R.drawable.wb_incandescent);
                wbTv.setText("白炽灯");
                break;
            case 2:
                cameraContainer.setWB("fluorescent");
                wbIv.setImageResource(R.drawable.wb_warm_fluorescent);
                wbTv.setText("荧光灯");
                break;
            case 3:
                cameraContainer.setWB("daylight");
                wbIv.setImageResource(R.drawable.wb_daylight);
                wbTv.setText("白天");
                break;
            case 4:
                cameraContainer.setWB("cloudy-daylight");
                wbIv.setImageResource(R.drawable.wb_cloudy_daylight);
                wbTv.setText("阴天");
                break;
            default:
                break;
        }
    }


    /**
     * 拍视频页面数据到查看页面
     *
     * @param listSave    videoFrame
     * @param isShotLeftP
     */
    private void openAlbumVideo(ArrayList<String> listSave, boolean isShotLeftP) {
        // Rebinds the controls detached for extraction, then opens the fundus review screen with
        // request code 0, so its result returns through case 0.
        bindClickListeners();
        Intent intent = new Intent(this, AlbumVideoImageAty.class);

        Bundle bundle = new Bundle();
        bundle.putInt("mexposureNum", isoValue);
        bundle.putInt("wb_level", whiteBalanceLevel);
        bundle.putInt("zoom", zoomLevel);
        bundle.putStringArrayList("selectPaths", listSave);

        bundle.putStringArrayList("selectPathsLeft", leftSelectPaths);
        bundle.putStringArrayList("selectPathsRight", rightSelectPaths);
        bundle.putString("videoPathLeft", leftVideoPath);
        bundle.putString("videoPathRight", rightVideoPath);
        // root and leftOrRight tell the review screen which eye the frames belong to; case 0 uses
        // leftOrRight to slide back to that eye.
        if (isShotLeftP) {
            bundle.putString("root", leftRootPath);
        } else {
            bundle.putString("root", rightRootPath);
        }
        bundle.putBoolean("leftOrRight", isShotLeftP);
        bundle.putInt("eyeScopeType", eyeScopeType);
        bundle.putParcelable("customer", customer);
        bundle.putString("screenJobId",screenJobId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);

    }

    /**
     * Once more than maxPhotoCount files exist, deletes only the entry at index maxPhotoCount from
     * both lists, e.g. with 10 files the tenth entry goes and 9 remain.
     */
    private void trimOldPhotos(String whichRoot) {
        List<File> thumbnailList = FileUtil.listFiles(FileUtil.getDir(this, 2, whichRoot), ".jpg");
        List<File> imageList = FileUtil.listFiles(FileUtil.getDir(this, 1, whichRoot), ".jpg");

        if (thumbnailList != null && thumbnailList.size() > maxPhotoCount) {
            File imageFile = thumbnailList.get(maxPhotoCount);
            File largeImageFile = imageList.get(maxPhotoCount);
            FileUtil.deleteFile(imageFile.getAbsolutePath());
            FileUtil.deleteFile(largeImageFile.getAbsolutePath());
        }
    }

    /**
     * Re-enables shooting even when the bitmap is null, then crops to 320 x 219 and fades the
     * thumbnail in over 200 ms.
     */
    public void showThumbnail(Bitmap bitmap, String path) {
        shootBtn.setEnabled(true);
        if (bitmap == null) {
            return;
        }
        Bitmap bt = ThumbnailUtils.extractThumbnail(bitmap, 320, 219);
        thumbnailIv.setImageBitmap(bt);
        lastCapturePath = path;

        thumbnailIv.setVisibility(View.VISIBLE);
        AlphaAnimation thumbnailAnimation = new AlphaAnimation(0.1f, 1.0f);
        thumbnailAnimation.setDuration(200);
        thumbnailIv.startAnimation(thumbnailAnimation);
    }

    /**
     * OnLongClickListener for shoot
     */
    private View.OnLongClickListener shootLongClickListener = new View.OnLongClickListener() {
        // A long press starts burst shooting and consumes the press.
        @Override
        public boolean onLongClick(View v) {
            longClickMode = true;
            Logger.getInstance().debug(CameraActivity.class, "isLongClickModule=true");
            CameraActivity.this.takeShot();
            return true;
        }
    };

    /**
     * OnTouchListener for shoot
     * 抬起时结束连拍
     */
    private View.OnTouchListener shootTouchListener = new View.OnTouchListener() {
        // Lifting the finger posts message 0 to messageHandler, which ends burst mode; returning
        // false lets normal click handling continue.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                Logger.getInstance().debug(CameraActivity.class, "cameraOnTouchListener ACTION_UP...");
                Message message = new Message();
                message.arg1 = 0;
                CameraActivity.this.messageHandler.sendMessage(message);
            }
            return false;
        }
    };

    /**
     * Created on the thread that builds the activity, so it runs its messages there: arg1 0 ends
     * burst mode, 1 means no fundus image was found in the clip, 2 means the phone could not
     * decode it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0) { // 抬起时退出连拍模式
                if (longClickMode) {
                    longClickMode = false;
                    Logger.getInstance().debug(CameraActivity.class, "isLongClickModule=false");
                }
            }

            // 当视频中没有识别出眼底图像和当前的解码不支持手机去解码的时候
            if (msg.arg1 == 1) {
                // Both failure codes hide the overlay, restore the controls and delete the raw and
                // processed clips, so the eye can be recorded again.
                extractLayout.setVisibility(View.INVISIBLE);
                ToastUtils.showToast(CameraActivity.this, "视频中没有识别出眼底图像");
                shootBtn.setEnabled(true);
                eyeLeftTv.setEnabled(true);
                eyeRightTv.setEnabled(true);
                countDown.setEnabled(true);
                bindClickListeners();
                FileUtil.deleteFile(inputVideoPath);
                FileUtil.deleteFile(outputVideoPath);
                Logger.getInstance().debug(CameraActivity.class, "视频中没有识别出眼底图像");
            }
            if (msg.arg1 == 2) {
                extractLayout.setVisibility(View.INVISIBLE);
                ToastUtils.showToast(CameraActivity.this, "您的手机不支持解码该视频");
                shootBtn.setEnabled(true);
                eyeLeftTv.setEnabled(true);
                eyeRightTv.setEnabled(true);
                countDown.setEnabled(true);
                bindClickListeners();
                FileUtil.deleteFile(inputVideoPath);
                FileUtil.deleteFile(outputVideoPath);
                Logger.getInstance().debug(CameraActivity.class, "您的手机不支持解码该视频");
            }
        }
    };

    /**
     * 隐藏提示文字
     */
    private Runnable hideToastRunnable = new Runnable() {
        // Hides the status text posted by showToast.
        @Override
        public void run() {
            CameraActivity.this.toastText.setVisibility(View.GONE);
        }
    };

    /**
     * Each change stores the position for this doctor and sends it to sotsEngine as a fraction of
     * 100, e.g. 35 becomes 0.35; a false return means the device cannot adjust focus this way.
     */
    private final SeekBar.OnSeekBarChangeListener focusSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            focusProgress = progress;
            PrefsManager.getInstance(CameraActivity.this).putInt("focusSeekBarValue_" + doctorId, focusProgress);
            float progressAmend = (float) progress / 100;
            Logger.getInstance().error(CameraActivity.class,"progress="+progressAmend);
            if(!cameraContainer.cameraView.sotsEngine.adjustFocus(progressAmend, feedbackCallback)) {
                ToastUtils.showToast(CameraActivity.this, "该设备不支持变焦");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Only logs the engine's focus feedback.
     */
    private ResultListener feedbackCallback = new ResultListener() {
        @Override
        public void onResult(int feedbackCodeSOPS, float progress, byte[][] binaryDataStreams) {
            Logger.getInstance().error(CameraActivity.class, "feedbackCodeSOPS = " + feedbackCodeSOPS + "-----" + "progress = " + progress );
        }
    };


    /**
     * 30 s timer with 1 s ticks; its length is fixed when this field is initialised, after
     * recordDurationSec, so later changes to recordDurationSec do not affect it.
     */
    private CountDownTimer recordCountDown = new CountDownTimer(recordDurationSec * ONE_SECOND_MS, ONE_SECOND_MS) {
        @Override
        public void onFinish() {
            countDown.setText("0S");
            countdownProgress.setProgress(0);
            // Running out finishes the clip the same way as a manual stop.
            finishVideoRecord(eyeScopeType);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated, e.g. 29400 ms shows 29S; the same value drives the
            // round progress bar.
            int countDownValue = (int) (millisUntilFinished / ONE_SECOND_MS);
            countDown.setText(countDownValue + "S");
            if (countDownValue >= 0) {
                countdownProgress.setProgress(countDownValue);
            }
        }
    };

    /**
     * Armed per eye so the first video for that eye adds to its count; finishVideoRecord clears it
     * and case 0 of onActivityResult re-arms it.
     */
    boolean firstLeftPending=true;
    boolean firstRightPending=true;

    /**
     * Fundus camera photo callback
     */
    private ResultCallback fundusPhotoCallback = new ResultCallback() {
        // Answer from the older engine to the photo switch's full-view request: marks the view as
        // not circular, shows rectangle icons, gives back the disabled controls and reports the
        // switch time.
        @Override
        public void onResult(int feedbackCodeSDK, float progress, byte[][] binaryDataStreams) {
            Logger.getInstance().debug(CameraActivity.class, "fillFullViewFromCameraCallBack......");

            PrefsManager.getInstance(CameraActivity.this).setIsCircle(false);
            switchLeftIv.setImageResource(R.drawable.ms_switchover_rectangle_iv);
            switchLeftIv.setEnabled(true);
            switchRightIv.setImageResource(R.drawable.ms_switchover_rectangle_iv);
            shootBtn.setImageResource(R.drawable.activity_take_shot_btn_selector);
            shootBtn.setEnabled(true);

            long end_time = System.currentTimeMillis();
            // Time elapsed since the tap that started the switch.
            sendCustomEvent(visualSwitchTag, "Camera", null, end_time - switchStartTime);
        }
    };

    /**
     * Fundus camera photo callback with SOTS-SDK
     */
    private ResultListener fundusPhotoCallbackSots = new ResultListener() {
        // Same handling for the newer engine's answer.
        @Override
        public void onResult(int feedbackCodeSOTS, float progress, byte[][] binaryDataStreams) {
            Logger.getInstance().debug(CameraActivity.class, "fillFullViewFromCameraCallBackSOTS......");
            PrefsManager.getInstance(CameraActivity.this).setIsCircle(false);
            switchLeftIv.setImageResource(R.drawable.ms_switchover_rectangle_iv);
            switchLeftIv.setEnabled(true);
            switchRightIv.setImageResource(R.drawable.ms_switchover_rectangle_iv);
            shootBtn.setImageResource(R.drawable.activity_take_shot_btn_selector);
            shootBtn.setEnabled(true);

            long end_time = System.currentTimeMillis();
            sendCustomEvent(visualSwitchTag, "Camera", null, end_time - switchStartTime);
        }
    };

    /**
     * Fundus camera video callback
     */
    private ResultCallback fundusVideoCallback = new ResultCallback() {
        // Answer to the video-side switch: only switchRightIv is re-enabled, matching what that
        // switch disabled.
        @Override
        public void onResult(int feedbackCodeSDK, float progress, byte[][] binaryDataStreams) {
            Logger.getInstance().debug(CameraActivity.class, "fillFullViewFromCameraCallBackByVideo......");

            PrefsManager.getInstance(CameraActivity.this).setIsCircle(false);
            switchRightIv.setImageResource(R.drawable.ms_switchover_rectangle_iv);
            switchRightIv.setEnabled(true);
            switchLeftIv.setImageResource(R.drawable.ms_switchover_rectangle_iv);
        }
    };

    /**
     * Fundus camera video callback with SOTS-SDK
     */
    private ResultListener fundusVideoCallbackSots = new ResultListener() {
        // Same handling for the newer engine's answer to the video-side switch.
        @Override
        public void onResult(int feedbackCodeSOTS, float progress, byte[][] binaryDataStreams) {
            Logger.getInstance().debug(CameraActivity.class, "fillFullViewFromCameraCallBackByVideoSOTS......");

            PrefsManager.getInstance(CameraActivity.this).setIsCircle(false);
            switchRightIv.setImageResource(R.drawable.ms_switchover_rectangle_iv);
            switchRightIv.setEnabled(true);
            switchLeftIv.setImageResource(R.drawable.ms_switchover_rectangle_iv);
        }
    };

    /**
     * 抽帧时的空回调
     */
    private ResultCallback emptyCallback = new ResultCallback() {
        // Ignores everything it receives; extractCallback, passed alongside it, handles progress
        // code 10 and frames code 11.
        @Override
        public void onResult(int feedbackCodeSDK, float progress, byte[][] binaryDataStreams) {

        }
    };

    /**
     * 解析进度回调
     * Extract progress callback
     */
    private ResultListener extractProgressCallback = new ResultListener() {
        // Code 10 scales the 0..1 fraction to the bar, e.g. 0.25 of a max of 100 gives 25; other
        // codes are ignored.
        @Override
        public void onResult(int feedbackCodeSDK, float progress, byte[][] binaryDataStreams) {
            switch (feedbackCodeSDK) {
                case 10:
                    extractProgressBar.setProgress((int) (progress * extractProgressBar.getMax()));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 解析完成后保存抽取的帧
     * Extract frames callback
     */
    private ResultCallback extractCallback = new ResultCallback() {
        // Older engine results: 10 is progress, 11 delivers the extracted frames as byte arrays,
        // each saved by saveJpeg with the last one flagged, and an empty batch posts message 1.
        @Override
        public void onResult(int feedbackCodeSDK, float progress, byte[][] binaryDataStreams) {
            switch (feedbackCodeSDK) {
                case 10:
                    extractProgressBar.setProgress((int) (progress * extractProgressBar.getMax()));
                    break;
                case 11: {
                    Logger.getInstance().error(CameraActivity.class, "binaryDataStreams.length:"+binaryDataStreams.length);
                    // e.g. 3 frames are saved with flags false, false, true, and onPhotoSaved
                    // opens the review screen for the one flagged true.
                    for (int i = 0; i < binaryDataStreams.length; i++) {
                        if (i == (binaryDataStreams.length - 1)) {
                            isLastFrame = true;
                        } else {
                            isLastFrame = false;
                        }
                        // 保存帧
                        saveJpeg(binaryDataStreams[i], isLastFrame);
                    }
                    if(binaryDataStreams.length == 0) {
                        Message message = new Message();
                        message.arg1 = 1;
                        messageHandler.sendMessage(message);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Extract frames callback
     */
    private ResultListener extractCallbackSots = new ResultListener() {
        // Newer engine results: the same handling for 10 and 11, plus 12, which posts message 2
        // for a clip the phone cannot decode.
        @Override
        public void onResult(int feedbackCodeSOTS, float progress, byte[][] binaryDataStreams) {
            switch (feedbackCodeSOTS) {
                case 10:
                    extractProgressBar.setProgress((int) (progress * extractProgressBar.getMax()));
                    break;
                case 11:
                    for (int i = 0; i < binaryDataStreams.length; i++) {
                        if (i == (binaryDataStreams.length - 1)) {
                            isLastFrame = true;
                        } else {
                            isLastFrame = false;
                        }
                        // 保存帧
                        saveJpeg(binaryDataStreams[i], isLastFrame);

                    }
                    if(binaryDataStreams.length == 0) {
                        Message message = new Message();
                        message.arg1 = 1;
                        messageHandler.sendMessage(message);
                    }
                    break;
                case 12:
                    // message.arg1 == 2: the phone can't decode the video
                    Message message = new Message();
                    message.arg1 = 2;
                    messageHandler.sendMessage(message);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 白平衡
     **/
    private ArcSeekBarParent.ValueListener whiteBalanceListener = new ArcSeekBarParent.ValueListener() {
        // Each slider move keeps the panel open for another 3 s, maps the slider index to a level,
        // and stores both level and ball x for this scope type and doctor.
        @Override
        public void onValueChanged(int sliderIndex) {
            uiHandler.removeCallbacksAndMessages(whiteBalanceLayout);
            uiHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    whiteBalanceLayout.setVisibility(View.INVISIBLE);
                    whiteBalanceIv.setImageResource(R.drawable.icon_whitebalance_iv_bright);
                }
            }, whiteBalanceLayout, SystemClock.uptimeMillis() + 3000);
            // Index 1..5 maps to level 0..4, e.g. index 3 gives fluorescent (2); any other index
            // keeps the previous level but still saves it.
            if (sliderIndex >= 1 && sliderIndex < 2) {
                setWhiteBalance(0);
                whiteBalanceLevel = 0;
            } else if (sliderIndex >= 2 && sliderIndex < 3) {
                setWhiteBalance(1);
                whiteBalanceLevel = 1;
            } else if (sliderIndex >= 3 && sliderIndex < 4) {
                setWhiteBalance(2);
                whiteBalanceLevel = 2;
            } else if (sliderIndex >= 4 && sliderIndex < 5) {
                setWhiteBalance(3);
                whiteBalanceLevel = 3;
            } else if (sliderIndex >= 5 && sliderIndex < 6) {
                setWhiteBalance(4);
                whiteBalanceLevel = 4;
            }
            // Saved so the ball can be put back when the panel next opens, in this session or a
            // later one.
            savedCurrentX = (int) whiteBalanceSeekBar.getCurrentX();
            PrefsManager.getInstance(CameraActivity.this).putInt("whiteBalance_" + eyeScopeType + "_" + doctorId, whiteBalanceLevel); // 记住level等级,相同的采集类型记住相同的白平衡
            PrefsManager.getInstance(CameraActivity.this).putInt("currentX_" + eyeScopeType + "_" + doctorId, savedCurrentX); // 记住X坐标值

        }
    };
    /**
     * Set in startVideoRecord and cleared by finishVideoRecord, or by stopVideoRecord when the
     * clip is long enough; onPause uses it to decide whether to stop a clip.
     */
    public boolean isRecording = false;

    // 触点是否落在白平衡面板内
    private boolean isInsideView(View view, MotionEvent motionEvent) {
        // Builds the panel's on-screen box shifted up by 150 dp and tests the event's coordinates
        // against it, e.g. a panel at screen y 900 with 150 dp = 450 px spans y 450 to 450 +
        // height.
        int[] whiteBalanceLoaction = new int[2];
        view.getLocationOnScreen(whiteBalanceLoaction);
        int left = whiteBalanceLoaction[0];
        int top = whiteBalanceLoaction[1] - DensityUtil.dipToPx(this, 150);
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        if (motionEvent.getX() < left || motionEvent.getX() > right || motionEvent.getY() < top || motionEvent.getY() > bottom) {
            return false;
        }

        return true;
    }
    /**
     * Counts a tap as above the bottom area when its y is below screen height minus (y argument +
     * 100), e.g. a 2000 px screen and a 300 px bar give a cutoff of 1600; with x 0 any
     * non-negative x passes.
     */
    private boolean isTouchAboveBottom(View view, MotionEvent motionEvent, int x, int y) {
        int[] bottmBarLocation = new int[2];
        bottmBarLocation[0] = 0;
        bottmBarLocation[1] = DensityUtil.getScreenHeight(CameraActivity.this);
        int left = bottmBarLocation[0] - x;
        int top = bottmBarLocation[1] - (y + 100);
        if (motionEvent.getX() >= left && motionEvent.getY() < top) {
            return true;
        }

        return false;
    }
    // 左右滑动动画
    public void slideAnimate(final View v, final float startX, final float stopX) {
        // Slides the eye strip by stopX - startX over 500 ms with overshoot, then at the end makes
        // the move permanent and switches the active eye and its folder.
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(startX, stopX, 0, 0);
        localTranslateAnimation.setInterpolator(new OvershootInterpolator());
        localTranslateAnimation.setDuration(500);
        localTranslateAnimation.setStartOffset(0);
        // fillAfter holds the final frame until onAnimationEnd clears the animation and sets the
        // real position.
        localTranslateAnimation.setFillAfter(true);
        localTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animationEnd) {
                // The timing event starts at the end of the animation, so it measures only the
                // switching work below, not the slide.
                long beginTime = 0;
                String eyeSwitchTab;
                if(eyeScopeType != 2) { // eye anterior segments
                    eyeSwitchTab = AppConfig.getConfigItem("switch_Eye_photo");
                    beginTime = System.currentTimeMillis();
                } else {
                    eyeSwitchTab = AppConfig.getConfigItem("switch_Eye_video");
                    beginTime = System.currentTimeMillis();
                }

                // The new x is the layout left plus the slide distance, added to the current x.
                int offsetRel = v.getLeft()
                        + (int) (stopX - startX);
                v.clearAnimation();
                v.setX(offsetRel + v.getX());
                v.setY(v.getY());
                // The eye flips here rather than at the tap, type 1 refreshes the counter for the
                // new eye, and re-enabling the tapped label undoes the disable done in onClick.
                if (isLeftEye) {
                    // to the right
                    isLeftEye = false;
                    setRootPathForEye(false);
                    if(eyeScopeType != 2) { // anterior segments
                        updatePhotoCount(isLeftEye);
                    }
                    eyeRightTv.setEnabled(true);
                } else {
                    // to the left
                    isLeftEye = true;
                    setRootPathForEye(true);
                    if(eyeScopeType != 2) { // anterior segments
                        updatePhotoCount(isLeftEye);
                    }
                    eyeLeftTv.setEnabled(true);
                }
                // The shoot button gets its normal image back and is re-enabled after every eye
                // change.
                shootBtn.setImageResource(R.drawable.activity_take_shot_btn_selector);
                shootBtn.setEnabled(true);
                if(eyeScopeType != 2) { // anterior segments
                    long endTime = System.currentTimeMillis();
                    sendCustomEvent(eyeSwitchTab,"Camera",null,endTime-beginTime);
                } else {
                    long endTime = System.currentTimeMillis();
                    sendCustomEvent(eyeSwitchTab,"Camera",null,endTime-beginTime);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        v.startAnimation(localTranslateAnimation);
    }
    @Override
    public void onPictureTaken(Bitmap bitmap, boolean isLastFrame) {

    }
    /**
     * Reports scrolls as consumed; drag handling for focus happens in onTouch.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }
    // 获取两点之间的距离--手势缩放
    private float getFingerSpacing(MotionEvent event) {
        // Straight-line distance between the first two pointers, e.g. dx 30 and dy 40 give 50; the
        // event must hold at least two pointers.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }
    @Override
    public void widgetClick(View v) {

    }
}
