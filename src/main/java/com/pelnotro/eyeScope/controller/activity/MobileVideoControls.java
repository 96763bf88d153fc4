/*
 * Extends the media library's video controls with a seek bar that is found after the parent's
 * views and kept in step with playback. The duration sets the bar's maximum and the end-time
 * label, and progress updates then move the bar and the current-time label in the same millisecond
 * units. Loading, visibility animation and text-container hooks are overridden as no-ops.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Context;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.pelnotro.eyeScope.R;

public class MobileVideoControls extends VideoControls {
    protected SeekBar seekBar;
    /**
     * While true, updateProgress leaves the bar and label untouched.
     */
    protected boolean userSeeking = false;

    public MobileVideoControls(Context context) {
        super(context);
    }

    public MobileVideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MobileVideoControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MobileVideoControls(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void retrieveViews() {
        super.retrieveViews();
        seekBar = (SeekBar) findViewById(R.id.exomedia_controls_video_seek);
    }

    @Override
    public void finishLoading() {
        // Nothing to perform
    }

    @Override
    public void showLoading(boolean initialLoad) {

    }

    @Override
    public void updateProgress(@IntRange(from = 0) long position, @IntRange(from = 0) long duration, @IntRange(from = 0L, to = 100L) int bufferPercent) {
        if (!userSeeking) {
            // Float division keeps the fraction. With a max of 60000 and bufferPercent 50, the
            // secondary progress is 60000 * 0.5 = 30000.
            seekBar.setSecondaryProgress((int) (seekBar.getMax() * (bufferPercent / 100f)));
            // Position is in the same units as the max set from duration, so no scaling is needed.
            seekBar.setProgress((int) position);
            currentTimeTextView.setText(TimeFormatUtil.formatMs(position));

        }
    }

    @Override
    public void setDuration(@IntRange(from = 0) long duration) {
        // Only changes the label and max when the duration differs from the current max.
        if (duration != seekBar.getMax()) {
            endTimeTextView.setText(TimeFormatUtil.formatMs(duration));
            seekBar.setMax((int) duration);
        }
    }

    @Override
    public void setPosition(@IntRange(from = 0) long position) {
        // Unlike updateProgress, this applies even while userSeeking is true.
        currentTimeTextView.setText(TimeFormatUtil.formatMs(position));
        seekBar.setProgress((int) position);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.exomedia_default_controls_mobile;
    }

    @Override
    protected void animateVisibility(boolean toVisible) {

    }

    @Override
    protected void updateTextContainerVisibility() {
    }
}
