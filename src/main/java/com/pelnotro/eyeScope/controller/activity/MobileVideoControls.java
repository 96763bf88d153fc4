package com.pelnotro.eyeScope.controller.activity;

import android.content.Context;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.devbrackets.android.exomedia.g.g_2;
import com.devbrackets.android.exomedia.ui.widget.a;
import com.pelnotro.eyeScope.R;

public class MobileVideoControls extends a {
    protected SeekBar seekBar;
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
    public void b() {
        // Nothing to perform
    }

    @Override
    public void c(boolean visible) {

    }

    @Override
    public void a(@IntRange(from = 0) long position, @IntRange(from = 0) long duration, @IntRange(from = 0L, to = 100L) int bufferPercent) {
        if (!userSeeking) {
            seekBar.setSecondaryProgress((int) (seekBar.getMax() * (bufferPercent / 100f)));
            seekBar.setProgress((int) position);
            a.setText(g_2.a(position));

        }
    }

    @Override
    public void setDuration(@IntRange(from = 0) long duration) {
        if (duration != seekBar.getMax()) {
            b.setText(g_2.a(duration));
            seekBar.setMax((int) duration);
        }
    }

    @Override
    public void setPosition(@IntRange(from = 0) long position) {
        a.setText(g_2.a(position));
        seekBar.setProgress((int) position);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.exomedia_default_controls_mobile;
    }

    @Override
    protected void d(boolean visible) {

    }

    @Override
    protected void n() {
    }
}
