/*
 * Shows two tutorial videos bundled as raw resources. It builds a resource URI for each one and
 * reads a preview frame and the running time from each file to fill the thumbnails and time
 * labels. Tapping a play button opens a player screen for that clip. View references are looked up
 * in initListeners and then used by initViews and setupViews, so they must be found before either
 * of those runs. The header's back control finishes the screen, and its right control is hidden.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;

public class SettingsTutorialActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout headerLeft;
    private LinearLayout headerRight;
    private TextView headerTitle;

    private ImageView anteriorPreview;
    private ImageView anteriorPlayButton;
    private ImageView fundusPreview;
    private ImageView fundusPlayButton;
    private TextView anteriorTimeText;
    private TextView fundusTimeText;

    private String anteriorVideoUri;
    private String fundusVideoUri;

    private void goBack() {
        finish();
    }

    /**
     * Splits the milliseconds into whole minutes plus the remainder rounded to the nearest second,
     * and zero-pads each to at least two digits. For example, 125400 ms gives 2 minutes and
     * round(5400/1000)=5 seconds, so "02:05". Minutes of 100 or more are printed with all their
     * digits.
     */
    public String formatDuration(long milliseconds) {
        String formattedDuration = "";
        long minutes = milliseconds / 60000;
        long seconds = (long) Math.round((milliseconds % 60000) / 1000F);
        if (minutes < 10) {
            formattedDuration += "0";
        }
        formattedDuration += minutes +":";
        if (seconds < 10) {
            formattedDuration += "0";
        }
        formattedDuration += seconds;
        return formattedDuration;
    }

    @Override
    protected void setupViews() {
        anteriorVideoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_anterior;
        fundusVideoUri = "android.resource://" + getPackageName() + "/" + R.raw.video_fundus;

        // One retriever is reused for both clips. Calling setDataSource again points it at the
        // second video, so each clip's frame and duration must be read before switching.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(SettingsTutorialActivity.this, Uri.parse(anteriorVideoUri));

        // getFrameAtTime takes microseconds, so this grabs a frame from the very start of the clip
        // to use as its thumbnail.
        Bitmap anterior = retriever.getFrameAtTime(100);
        // METADATA_KEY_DURATION comes back as a string of milliseconds, which is why it is parsed
        // before formatting.
        String anteriorDuration = formatDuration(Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));

        anteriorPreview.setImageBitmap(anterior);
        anteriorTimeText.setText(anteriorDuration);

        retriever.setDataSource(SettingsTutorialActivity.this, Uri.parse(fundusVideoUri));

        Bitmap fundus = retriever.getFrameAtTime(100);
        String fundusDuration = formatDuration(Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));

        fundusPreview.setImageBitmap(fundus);
        fundusTimeText.setText(fundusDuration);
    }

    @Override
    protected void initViews() {
        headerLeft.setOnClickListener(this);
        anteriorPlayButton.setOnClickListener(this);
        fundusPlayButton.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // 针对标题栏布局的沉浸式设置
        immersionBar.titleBar(R.id.include_settings_header_bar)
                .init();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        headerTitle = findViewById(R.id.include_settings_header_middle_tv);
        headerTitle.setText(getString(R.string.activity_settings_video_tv));
        headerRight = findViewById(R.id.include_settings_header_right);
        headerRight.setVisibility(View.INVISIBLE);
        headerLeft = findViewById(R.id.include_settings_header_left);

        anteriorPreview = findViewById(R.id.tutorial_anterior_preview_ivw);
        fundusPreview = findViewById(R.id.tutorial_fundus_preview_ivw);
        anteriorTimeText = findViewById(R.id.tutorial_anterior_time_tvw);
        fundusTimeText = findViewById(R.id.tutorial_fundus_time_tvw);
        anteriorPlayButton = findViewById(R.id.tutorial_anterior_play_tvw);
        fundusPlayButton = findViewById(R.id.tutorial_fundus_play_tvw);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tutorial;
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.include_settings_header_left:
                this.goBack();
                break;
            case R.id.tutorial_anterior_play_tvw:
                // The second argument tells the player which clip it is: 1 for the anterior video,
                // 2 for the fundus video.
                this.playVideo(anteriorVideoUri, 1);
                break;
            case R.id.tutorial_fundus_play_tvw:
                this.playVideo(fundusVideoUri, 2);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Passes the clip URI, a "showButton" flag set to true and the clip type as extras, then
     * starts the player with request code 0.
     */
    private void playVideo(String videoUri, int videoType) {
        Intent intent = new Intent(this, VideoViewActivity.class);
        Bundle extras = new Bundle();
        extras.putString("videoURL", videoUri);
        extras.putBoolean("showButton", true);
        extras.putInt("videoType", videoType);
        intent.putExtras(extras);
        startActivityForResult(intent, 0);
    }

}
