/*
 * Stand-in for ExoMedia 3.x/4.x (com.devbrackets.android.exomedia.ui.widget.VideoControls), which
 * Maven Central does not serve: the abstract base of a video controls bar. It inflates the layout
 * the subclass names and finds its current-time and end-time TextViews by the ExoMedia ids
 * exomedia_controls_current_time and exomedia_controls_end_time (looked up by name in the app's
 * resources, since a stand-in has no R of its own).
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class VideoControls extends RelativeLayout {

    protected TextView currentTimeTextView;
    protected TextView endTimeTextView;

    public VideoControls(Context context) {
        super(context);
        setup(context);
    }

    public VideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public VideoControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public VideoControls(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    /** The layout inflated into these controls. */
    @LayoutRes
    protected abstract int getLayoutResource();

    /** Shows the position the video is at. */
    public abstract void setPosition(@IntRange(from = 0) long position);

    /** Shows the length of the video. */
    public abstract void setDuration(@IntRange(from = 0) long duration);

    /** Shows the play progress and how much of the video is buffered (0 to 100). */
    public abstract void updateProgress(@IntRange(from = 0) long position, @IntRange(from = 0) long duration,
            @IntRange(from = 0, to = 100) int bufferPercent);

    /** Shows the loading indicator; initialLoad is true while the video is first being prepared. */
    public abstract void showLoading(boolean initialLoad);

    /** Hides the loading indicator. */
    public abstract void finishLoading();

    /** Shows or hides the controls, animated. */
    protected abstract void animateVisibility(boolean toVisible);

    /** Shows or hides the title/description area depending on whether it has text. */
    protected abstract void updateTextContainerVisibility();

    protected void setup(Context context) {
        View.inflate(context, getLayoutResource(), this);
        retrieveViews();
    }

    /**
     * Only the two time views are looked up here, unlike ExoMedia, which also finds its play/pause
     * button and other controls. An id missing from the app's resources gives 0, so that field
     * stays null.
     */
    protected void retrieveViews() {
        currentTimeTextView = (TextView) findViewById(idOf("exomedia_controls_current_time"));
        endTimeTextView = (TextView) findViewById(idOf("exomedia_controls_end_time"));
    }

    private int idOf(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }
}
