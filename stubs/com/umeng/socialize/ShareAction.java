/*
 * Stand-in for UMeng Share's ShareAction (com.umeng.socialize), which Maven Central does not serve.
 * The share service is not rebuilt: share() sends nothing, it records the share (platform, url,
 * title, description) in a static list that tests read with getShared(), and tells the listener
 * onStart and then onResult on the main thread, as the real SDK does after a successful share.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAction {

    /** One recorded share. */
    public static final class Shared {
        public final SHARE_MEDIA platform;
        public final String url;
        public final String title;
        public final String description;

        Shared(SHARE_MEDIA platform, String url, String title, String description) {
            this.platform = platform;
            this.url = url;
            this.title = title;
            this.description = description;
        }
    }

    private static final List<Shared> SHARED = Collections.synchronizedList(new ArrayList<Shared>());
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        SHARED.add(new Shared(platform, web == null ? null : web.toUrl(),
                web == null ? null : web.getTitle(), web == null ? null : web.getDescription()));
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        if (l == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onStart(p);
                l.onResult(p);
            }
        });
    }

    /** The shares made so far, oldest first. */
    public static List<Shared> getShared() {
        synchronized (SHARED) {
            return new ArrayList<>(SHARED);
        }
    }
}
