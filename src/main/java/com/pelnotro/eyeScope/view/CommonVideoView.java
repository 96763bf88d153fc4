/*
 * Wraps a video player with a controller bar, a seek bar with current and total time, an
 * orientation toggle and swipe seeking. The child views are looked up only in onFinishInflate,
 * which runs when this view is inflated from XML. playVideo disables the controls until onPrepared
 * reads the duration, sizes the video to the screen width and enables them again. A Timer fires
 * every second and the Handler turns each tick into a seek bar update while the video plays, and
 * the seek bar callback then refreshes the current-time text. Horizontal swipes build up a target
 * position that is applied when the finger lifts.
 */
package com.pelnotro.eyeScope.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.DensityUtil;
import com.pelnotro.eyeScope.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class CommonVideoView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnTouchListener,
        View.OnClickListener, Animator.AnimatorListener, SeekBar.OnSeekBarChangeListener {

    public MyVideoView videoView;
    public ImageView playImg, pauseImg;
    /**
     * duration is in milliseconds. seekPosition is the swipe target being built. pendingSeek is
     * the position to apply on release, with -1 meaning none.
     */
    private int duration, videoWidth, videoHeight, seekPosition,
            pendingSeek;
    /**
     * The total duration as mm:ss, set in onPrepared and appended to the swipe time label.
     */
    private String totalTimeText;
    /**
     * controlsVisible flips only when a slide animation ends. animating blocks a second slide
     * while one is running.
     */
    private boolean controlsVisible, animating;
    /**
     * Raw screen x of the last accepted touch point. It moves with each step, so a long drag gives
     * one step per accepted move, not one step in total.
     */
    private float lastTouchX;
    private Handler progressHandler;

    private LinearLayout pauseBtn, screenStatusBtn;
    private LinearLayout touchView, controllerLayout;
    private TextView touchTimeView, curTimeView, totalTimeView;
    private ImageView touchStatusImg;
    private ProgressBar loadingBar;
    private SeekBar seekBar;
    private FrameLayout viewBox;

    /**
     * Milliseconds in a second. It is also the timer period and the default swipe step.
     */
    private final int timeUnit = 1000;
    private Timer progressTimer = new Timer();
    private TimerTask progressTask;
    private Context context;
    /**
     * Each swipe step moves the target by this many milliseconds. For example, three rightward
     * moves starting from 10000 give 13000.
     */
    private int seekStep = timeUnit;

    public CommonVideoView(Context context) {
        this(context, null);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // -1 means no swipe seek is waiting.
        pendingSeek = -1;
        controlsVisible = true;
        animating = false;
        // Runs on the Timer's background thread, so it only posts a message. The Handler updates
        // the seek bar on the thread the Handler was created on.
        progressTask = new TimerTask() {
            @Override
            public void run() {
                progressHandler.sendEmptyMessage(1000);
            }
        };

        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1000 is the timer tick. Ticks while the video is paused or stopped are
                // ignored, so the bar keeps its position. Because the seek bar max is the
                // duration, progress is in milliseconds.
                if (msg.what == 1000 && videoView.isPlaying()) {
                    seekBar.setProgress(videoView.getCurrentPosition());
                }
            }
        };
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // Inflated with no parent and then added to this FrameLayout with addView at the end of
        // this method.
        View view = LayoutInflater.from(context).inflate(R.layout.common_video_view, null);
        viewBox = (FrameLayout) view.findViewById(R.id.viewBox);
        videoView = (MyVideoView) view.findViewById(R.id.videoView);
        pauseBtn = (LinearLayout) view.findViewById(R.id.videoPauseBtn);
        screenStatusBtn = (LinearLayout) view.findViewById(R.id.screen_status_btn);
        controllerLayout = (LinearLayout) view.findViewById(R.id.videoControllerLayout);
        controllerLayout.setVisibility(View.VISIBLE);
        touchView = (LinearLayout) view.findViewById(R.id.touch_view);
        touchStatusImg = (ImageView) view.findViewById(R.id.touchStatusImg);
        touchTimeView = (TextView) view.findViewById(R.id.touch_time);
        curTimeView = (TextView) view.findViewById(R.id.videoCurTime);
        totalTimeView = (TextView) view.findViewById(R.id.videoTotalTime);
        seekBar = (SeekBar) view.findViewById(R.id.videoSeekBar);
        playImg = (ImageView) view.findViewById(R.id.videoPlayImg);
        // The large play button stays hidden while the first video starts. It appears on pause or
        // on completion.
        playImg.setVisibility(View.GONE);
        pauseImg = (ImageView) view.findViewById(R.id.videoPauseImg);
        loadingBar = (ProgressBar) view.findViewById(R.id.progressBar);
        pauseBtn.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        pauseBtn.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        screenStatusBtn.setOnClickListener(this);
        playImg.setOnClickListener(this);
        videoView.setOnErrorListener(this);
        viewBox.setOnTouchListener(this);
        viewBox.setOnClickListener(this);
        addView(view);
        // Ticks start at once and repeat every timeUnit ms until onDetachedFromWindow cancels the
        // Timer.
        progressTimer.schedule(progressTask, 0, timeUnit);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The progress task runs until the view leaves its window.
        progressTimer.cancel();
    }

    /**
     * Pause and seeking stay off until onPrepared, so the user cannot act before the duration and
     * the seek bar max are known.
     */
    public void playVideo(String videoPath) {
        pauseBtn.setEnabled(false);
        seekBar.setEnabled(false);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A slide has just finished, so the bar has moved: release the lock and flip the
        // visibility flag.
        animating = false;
        controlsVisible = !controlsVisible;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_status_btn:
                // Switches between portrait and landscape, and leaves other orientation values
                // alone. The cast requires the view's context to be an Activity.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.videoPauseBtn:
                // pauseImg shows the action the next tap will take: the play icon while paused,
                // the pause icon while playing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    pauseImg.setImageResource(R.mipmap.icon_video_play);
                    playImg.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    pauseImg.setImageResource(R.mipmap.icon_video_pause);
                    playImg.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.videoPlayImg:
                videoView.start();
                playImg.setVisibility(View.INVISIBLE);
                pauseImg.setImageResource(R.mipmap.icon_video_pause);
                break;
            case R.id.viewBox:
                // Slide the controller bar out of view or back in
                float y = controllerLayout.getY();
                // A visible bar slides down by its own height, and a hidden bar slides back up.
                // Taps during the 200 ms slide are ignored, and controlsVisible flips only in
                // onAnimationEnd.
                if (!animating && controlsVisible) {
                    animating = true;
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(controllerLayout, "y", new float[]{y, y + controllerLayout.getHeight()});
                    objectAnimator.setDuration(200);
                    objectAnimator.start();
                    objectAnimator.addListener(this);
                } else if (!animating) {
                    animating = true;
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(controllerLayout, "y", new float[]{y, y - controllerLayout.getHeight()});
                    objectAnimator.setDuration(200);
                    objectAnimator.start();
                    objectAnimator.addListener(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means the error is not marked as handled here, so VideoView's own error
        // handling runs.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Using the duration for both the label and the seek bar max makes seek bar progress equal
        // the playback position in milliseconds.
        duration = videoView.getDuration();
        int[] npTime = toMinutesSeconds(duration);
        totalTimeView.setText(String.format("%02d:%02d", npTime[0], npTime[1]));
        totalTimeText = String.format("%02d:%02d", npTime[0], npTime[1]);
        seekBar.setMax(duration);
        loadingBar.setVisibility(View.GONE);
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        Logger.getInstance().debug(CommonVideoView.class, "width=" + videoWidth + "_height:" + videoHeight);
        // Skipped when the player reports no video size, so the view keeps its size from the
        // layout.
        if (videoHeight > 0 && videoWidth > 0) {
            // Fit the video to the screen width, keeping its aspect ratio
            float aspectRatio = (float) videoWidth / videoHeight;
            videoWidth = DensityUtil.getScreenWidth(context);
            float scale = (float) videoWidth / aspectRatio;
            videoHeight = (int) scale;
            videoView.getHolder().setFixedSize(videoWidth, videoHeight);
            videoView.setDimensions(videoWidth, videoHeight);
            videoView.requestLayout();
        }
        mp.start();
        pauseBtn.setEnabled(true);
        seekBar.setEnabled(true);
        pauseImg.setImageResource(R.mipmap.icon_video_pause);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds so the next play starts at the beginning. Ticks are ignored while stopped, so
        // the bar stays at 0.
        videoView.seekTo(0);
        seekBar.setProgress(0);
        pauseImg.setImageResource(R.mipmap.icon_video_play);
        playImg.setVisibility(View.VISIBLE);
    }

    /**
     * Converts milliseconds to whole minutes and seconds, dropping any remainder. For example,
     * 125400 ms is 125 s, giving {2, 5}. Minutes are not folded into hours, so 3725000 gives {62,
     * 5}.
     */
    private int[] toMinutesSeconds(int main) {
        main /= 1000;
        int min = main / 60;
        int sec = main % 60;
        return new int[]{min, sec};
    }

    // Horizontal swipes while playing step the position forward or back; the seek happens on release
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a playing video can be seeked by swiping. Returning false lets the touch go
                // on to the viewBox click listener.
                if (!videoView.isPlaying()) return false;
                lastTouchX = event.getRawX();
                Logger.getInstance().debug(CommonVideoView.class, "downX" + lastTouchX);
                seekPosition = videoView.getCurrentPosition();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!videoView.isPlaying()) return false;
                float rawX = event.getRawX();
                float deltaX = rawX - lastTouchX;
                // Moves of one pixel or less are ignored and lastTouchX stays where it was, so a
                // slow drag adds up until it passes one pixel.
                if(Math.abs(deltaX)>1){
                    if (touchView.getVisibility() != View.VISIBLE)
                        touchView.setVisibility(View.VISIBLE);
                    lastTouchX = rawX;
                    Logger.getInstance().debug(CommonVideoView.class, "deltaX" + deltaX);
                    if (deltaX > 1) {
                        seekPosition += seekStep;
                        // Clamped so the target never goes past the end. Rewinding is clamped at 0
                        // in the same way.
                        if (seekPosition > duration) {
                            seekPosition = duration;
                        }
                        pendingSeek = seekPosition;
                        touchStatusImg.setImageResource(R.mipmap.ic_fast_forward_white_24dp);
                        int[] npTime = toMinutesSeconds(seekPosition);
                        touchTimeView.setText(String.format("%02d:%02d/%s", npTime[0], npTime[1], totalTimeText));
                    } else if (deltaX < -1) {
                        seekPosition -= seekStep;
                        if (seekPosition < 0) {
                            seekPosition = 0;
                        }
                        pendingSeek = seekPosition;
                        touchStatusImg.setImageResource(R.mipmap.ic_fast_rewind_white_24dp);
                        int[] npTime = toMinutesSeconds(seekPosition);
                        touchTimeView.setText(String.format("%02d:%02d/%s", npTime[0], npTime[1], totalTimeText));
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
                // Only a swipe that produced a step seeks. A plain tap leaves pendingSeek at -1
                // and returns false, so the click toggles the controller bar.
                if (pendingSeek != -1) {
                    videoView.seekTo(pendingSeek);
                    touchView.setVisibility(View.GONE);
                    pendingSeek = -1;
                    // Returning true while the bar is visible consumes the release, so the viewBox
                    // click does not also slide the bar out. When the bar is hidden this returns
                    // false, and the click slides it back in.
                    return controlsVisible;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for timer updates and user drags alike, so the current-time label follows both.
        int[] npTime = toMinutesSeconds(progress);
        curTimeView.setText(String.format("%02d:%02d", npTime[0], npTime[1]));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback pauses during the drag. onStopTrackingTouch then seeks to the released position
        // and resumes.
        videoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        videoView.seekTo(this.seekBar.getProgress());
        videoView.start();
        playImg.setVisibility(View.INVISIBLE);
        pauseImg.setImageResource(R.mipmap.icon_video_pause);
    }

    public void enterFullScreen() {
        // Both fullscreen methods set LinearLayout.LayoutParams, which expects the parent to be a
        // LinearLayout.
        touchStatusImg.setImageResource(R.mipmap.iconfont_enter_32);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        videoView.requestLayout();
    }

    public void exitFullScreen() {
        touchStatusImg.setImageResource(R.mipmap.iconfont_exit);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        videoView.requestLayout();
    }
}
