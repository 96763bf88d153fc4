/*
 * Stand-in for ExoMedia 3.x/4.x (com.devbrackets.android.exomedia.ui.widget.VideoView), which Maven
 * Central does not serve: a FrameLayout that plays a video path or URL in Android's own VideoView
 * and reports prepared/completed to ExoMedia-style listeners.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {

    private final android.widget.VideoView videoView;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new android.widget.VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        videoView.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared();
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    /** Stops playback; the video can be started again from the beginning after a new setVideoPath. */
    public void stopPlayback() {
        videoView.stopPlayback();
    }

    /** Stops playback and frees the player; call when the screen goes away. */
    public void release() {
        videoView.stopPlayback();
        videoView.suspend();
    }
}
