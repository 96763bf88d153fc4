/*
 * Collects the settings for one guide page: the highlights to cut out, an optional tip layout with
 * the view ids it points at, a page layout resource, an overlay click listener, enter and exit
 * animations, and whether the page can be cancelled. Each setter returns the builder so calls can
 * be chained. The getters hand the stored values back to the code that renders the page, and the
 * highlights list is returned as the live list.
 */
package com.pelnotro.eyeScope.p.e;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.animation.Animation;

import com.pelnotro.eyeScope.p.d.ClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class HighlightBuilder {
    private int layoutResId;
    private int tipLayoutResId;
    private int[] highlightIds;
    private List<Highlight> highlights;
    private ClickListener overlayListener;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private boolean cancelable;

    public HighlightBuilder() {
        this.highlights = new ArrayList<>();
        // A page is cancelable unless setCancelable(false) is called. The highlights list is
        // created here, and no method replaces it, so getHighlights never returns null.
        cancelable = true;
    }

    public static HighlightBuilder createInstance() {
        return new HighlightBuilder();
    }

    /**
     * Shorthand for a rectangle with zero radius and zero padding.
     */
    public HighlightBuilder addHighlight(View targetView) {
        return addHighlight(targetView, Highlight.HighlightShape.RECTANGLE, 0, 0);
    }

    public HighlightBuilder setExitAnimation(Animation exitAnimation) {
        this.exitAnimation = exitAnimation;
        return this;
    }

    public Animation getEnterAnimation() {
        return enterAnimation;
    }

    public Animation getExitAnimation() {
        return exitAnimation;
    }

    public List<Highlight> getHighlights() {
        // Returns the builder's own list, not a copy, so changes the caller makes to it change
        // this page.
        return highlights;
    }

    public int getTipLayoutResId() {
        return tipLayoutResId;
    }

    public ClickListener getOverlayListener() {
        return overlayListener;
    }

    public boolean isEmpty() {
        // A page counts as empty only when it has no tip layout (resource id 0) and no highlights.
        // The layout resource, listener and animations are not checked.
        return tipLayoutResId == 0 && highlights.size() == 0;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public HighlightBuilder addHighlight(View targetView, Highlight.HighlightShape highlightShape) {
        return addHighlight(targetView, highlightShape, 0, 0);
    }

    public int[] getHighlightIds() {
        return highlightIds;
    }

    public HighlightBuilder addHighlight(View targetView, Highlight.HighlightShape highlightShape, int padding) {
        // The padding is passed through with a radius of 0. Note that the four-argument form takes
        // radius before padding.
        return addHighlight(targetView, highlightShape, 0, padding);
    }

    public HighlightBuilder addHighlight(View targetView, Highlight.HighlightShape highlightShape, int radius, int padding) {
        // Each call wraps the view in a new Highlight, so adding the same view twice gives two
        // entries.
        Highlight highlight = Highlight.forView(targetView);
        highlight.setShape(highlightShape)
                .setRadius(radius)
                .setPadding(padding);
        highlights.add(highlight);
        return this;
    }

    public HighlightBuilder addHighlights(Highlight... highlights) {
        // The array elements are appended in order after any existing highlights, and duplicates
        // are kept.
        this.highlights.addAll(Arrays.asList(highlights));
        return this;
    }

    public HighlightBuilder addHighlights(List<Highlight> highlights) {
        this.highlights.addAll(highlights);
        return this;
    }

    public HighlightBuilder setTipLayout(@LayoutRes int layoutResId, int... highlightViews) {
        // The varargs array is stored as passed. If no ids are given it is an empty array, while
        // before any call to this method highlightIds is null.
        this.tipLayoutResId = layoutResId;
        this.highlightIds = highlightViews;
        return this;
    }

    public HighlightBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public HighlightBuilder setLayoutResId(@LayoutRes int layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    public HighlightBuilder setOverlayListener(ClickListener onHighlightDrawListener) {
        this.overlayListener = onHighlightDrawListener;
        return this;
    }

    public HighlightBuilder setEnterAnimation(Animation enterAnimation) {
        this.enterAnimation = enterAnimation;
        return this;
    }

    public int getLayoutResId() {
        return layoutResId;
    }


}
