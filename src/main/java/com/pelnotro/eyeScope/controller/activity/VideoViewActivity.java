package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.view.CommonVideoView;

/**
 * 类功能：视频播放
 */
public class VideoViewActivity extends BaseActivity implements View.OnClickListener, OnPreparedListener,
        OnCompletionListener {

    private CommonVideoView commonVideoView;
    private VideoView videoView;

    private Button startButton;
    private Button backButton;
    private boolean showButton;
    private int videoType;
    private String videoUrl;
    /**
     * Set in onStop only when a network video was playing, and cleared once onStart resumes it.
     */
    boolean resumeOnStart = false;

    @Override
    protected int getLayoutId() {
        return R.layout.content_main;
    }

    @Override
    protected void setupViews() {
        // Uses startButton and the video views, so initListeners must already have found them;
        // with no extras videoUrl stays null and the local player path is taken.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoUrl = bundle.getString("videoURL");
            videoType = bundle.getInt("videoType");
            showButton = bundle.getBoolean("showButton");
            if (showButton) {
                startButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                // videoType 1 and 2 pick the button label; any other value leaves the text
                // unchanged.
                switch (videoType) {
                    case 1:
                        startButton.setText(R.string.start_btn);
                        break;
                    case 2:
                        startButton.setText(R.string.start_btn1);
                        break;
                    default:
                        break;
                }
            } else {
                startButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            }
        }
        Logger.getInstance().error(VideoViewActivity.class,"videoURL data:" + videoUrl);
        if (isHttpUrl(videoUrl)) {
            commonVideoView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(videoUrl);
        } else {
            commonVideoView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            commonVideoView.playVideo(videoUrl);
        }
    }

    @Override
    protected void initViews() {
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
    }

    @Override
    protected void initListeners() {
        startButton = (Button) findViewById(R.id.start_btn1);
        backButton = (Button) findViewById(R.id.back_btn1);
        commonVideoView = (CommonVideoView) findViewById(R.id.common_videoView);
        videoView = (VideoView) findViewById(R.id.video_view);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_btn1:
                // The page opened depends on videoType; any other value makes the button do
                // nothing.
                switch (videoType) {
                    case 1:
                        openWebView("https://shop.example/",
                                getString(R.string.start_btn), null);
                        break;
                    case 2:
                        openWebView("http://www.vendor.example/",
                                getString(R.string.start_btn1), null);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.back_btn1:
                goBack();
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否为网络视频
     */
    private boolean isHttpUrl(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return false;
        }
        return videoUrl.contains("http://") || videoUrl.contains("https://");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the VideoView path needs stopping here; the local player is not touched.
        if (isHttpUrl(videoUrl)) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isHttpUrl(videoUrl)) {
            if (videoView != null && resumeOnStart) {
                videoView.start();
                resumeOnStart = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isHttpUrl(videoUrl)) {
            // resumeOnStart is set only when videoView.isPlaying() is true at stop.
            if (videoView != null && videoView.isPlaying()) {
                resumeOnStart = true;
                videoView.pause();
            }
        }
    }

    @Override
    public void widgetClick(View v) {}

    @Override
    public void onPrepared() {
        // Playback of a network video starts as soon as it is prepared; this listener is set only
        // on VideoView.
        if (isHttpUrl(videoUrl)) {
            videoView.start();
        }
    }

    @Override
    public void onCompletion() {
        if (isHttpUrl(videoUrl)) {
            // Releases the VideoView's player when the network video ends.
            videoView.release();
        }
    }

    private void goBack() {
        finish();
    }

    private void openWebView(String url, String title, String type) {
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        // Passes the url, the title and a null type to WebViewActivity in one bundle.
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("type", type);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }
}
