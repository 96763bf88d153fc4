/*
 * Displays a sequence of overlay pages over the activity's content frame, one GuideLayout at a
 * time. show() first checks the per-label shown flag in SharedPreferences. It then posts the first
 * page to the content view. Each click on a cancelable page removes that page and shows the next
 * one. After the last page, remove() fires onHide. The shown flag is written when the first page
 * appears, not when the guide is dismissed.
 */
package com.pelnotro.eyeScope.p.b;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnotro.eyeScope.p.d.GuideListener;
import com.pelnotro.eyeScope.p.e.HighlightBuilder;
import com.pelnotro.eyeScope.p.f.NewbieLog;

import java.util.List;

/**
 * 引导层控制：把各页依次盖在 Activity 内容之上，点击翻到下一页，最后一页点击后移除；
 * 显示和移除时回调 GuideListener。
 */
public class GuideEvent {
    /**
     * The SharedPreferences file keeps one boolean per label.
     */
    private static final String PREFS_NAME = "NewbieGuide";

    private final Activity activity;
    private final String label;
    private final boolean alwaysShow;
    private final GuideListener listener;
    private final List<HighlightBuilder> pages;
    private final SharedPreferences prefs;
    private FrameLayout parent;
    private GuideLayout currentLayout;
    /**
     * Index into pages of the page currently on screen.
     */
    private int current;

    GuideEvent(GuideBuilder builder) {
        this.activity = builder.activity;
        this.label = builder.label;
        this.alwaysShow = builder.alwaysShow;
        this.listener = builder.listener;
        this.pages = builder.pages;
        this.prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getLabel() {
        return label;
    }

    public void show() {
        // With no pages, nothing is shown, no flag is written and no listener is called.
        if (pages.isEmpty()) {
            return;
        }
        // A label already marked true suppresses the guide unless alwaysShow is set. A null or
        // empty label is never checked or recorded, so that guide shows every time.
        if (!alwaysShow && !TextUtils.isEmpty(label) && prefs.getBoolean(label, false)) {
            NewbieLog.info("already shown: " + label);
            return;
        }
        // Overlays are added to the android.R.id.content FrameLayout, so they sit above the
        // activity's own views.
        parent = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Posting runs the first page later on the main thread's message queue rather than inside
        // show().
        parent.post(new Runnable() {
            @Override
            public void run() {
                current = 0;
                showPage();
                if (!TextUtils.isEmpty(label)) {
                    prefs.edit().putBoolean(label, true).apply();
                }
                if (listener != null) {
                    listener.onShow(GuideEvent.this);
                }
            }
        });
    }

    private void showPage() {
        final HighlightBuilder page = pages.get(current);
        currentLayout = new GuideLayout(activity, page, parent);
        currentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page's own overlay listener runs on every click, before the cancelable
                // check. A page that is not cancelable stays up until remove() is called.
                if (page.getOverlayListener() != null) {
                    page.getOverlayListener().onClick(v);
                }
                if (page.isCancelable()) {
                    showNextOrRemove();
                }
            }
        });
        parent.addView(currentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (page.getEnterAnimation() != null) {
            currentLayout.startAnimation(page.getEnterAnimation());
        }
    }

    private void showNextOrRemove() {
        // The old layer is removed before the index advances, so only one layer is ever attached.
        // For example, with 2 pages, the first click shows index 1. The second click makes current
        // 2, which equals the size, so remove() runs.
        parent.removeView(currentLayout);
        current++;
        if (current < pages.size()) {
            showPage();
        } else {
            remove();
        }
    }

    /**
     * 移除当前引导层
     */
    public void remove() {
        // The parent check lets remove() follow showNextOrRemove, which has already detached the
        // layout, and lets it run more than once without touching the view tree. onHide fires on
        // every call.
        if (currentLayout != null && currentLayout.getParent() != null) {
            parent.removeView(currentLayout);
        }
        currentLayout = null;
        if (listener != null) {
            listener.onHide(this);
        }
    }
}
