/*
 * Collects the host activity, an optional fragment, a label, the always-show flag, a listener and
 * the highlight pages. show() passes the builder to a new GuideEvent, which copies these fields
 * and starts display at once. Each setter returns the builder so calls can be chained, and pages
 * keep the order in which addPage was called.
 */
package com.pelnotro.eyeScope.p.b;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.pelnotro.eyeScope.p.d.GuideListener;
import com.pelnotro.eyeScope.p.e.HighlightBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导层构建：with(...) 取宿主，addPage 加入一页或多页高亮，show() 交给 GuideEvent 显示。
 */
public class GuideBuilder {
    Activity activity;
    Fragment fragment;
    String label;
    boolean alwaysShow;
    GuideListener listener;
    /**
     * GuideEvent takes this list object itself rather than a copy, so pages added to the builder
     * after show() also reach that event.
     */
    List<HighlightBuilder> pages = new ArrayList<>();

    private GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GuideBuilder with(Activity activity) {
        return new GuideBuilder(activity);
    }

    public static GuideBuilder with(Fragment fragment) {
        // The activity is read from the fragment at build time, so the fragment must already be
        // attached. A detached fragment gives a null activity, and the GuideEvent constructor then
        // fails when it reads preferences.
        GuideBuilder builder = new GuideBuilder(fragment.getActivity());
        builder.fragment = fragment;
        return builder;
    }

    /**
     * 引导层的标识，用于记录是否已显示过
     */
    public GuideBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * true 时每次都显示，false 时同一 label 只显示一次
     */
    public GuideBuilder setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public GuideBuilder addPage(HighlightBuilder page) {
        pages.add(page);
        return this;
    }

    public GuideBuilder setListener(GuideListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideEvent show() {
        GuideEvent event = new GuideEvent(this);
        event.show();
        return event;
    }
}
