/*
 * Shows a web page in an embedded WebView, taking the URL, header title and page type from the
 * launching Intent's extras. initListeners binds the header views and applies configureWebView's
 * settings. setupViews then reads the extras, attaches the progress and page clients, and
 * schedules the load. The back key walks the WebView history before leaving the screen. exitPage
 * sets result 1000 only for one specific title. The header button, shown only for report URLs,
 * hands the starting URL to an external browser.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * getBackSteps skips history entries with this URL and counts each one as an extra step.
     */
    protected static final String BLANK_PAGE_URL = "about:blank";

    private WebView webView;
    private ProgressBar progressBar;
    private AnimatedProgressDialog loadingDialog;
    private String url;
    private String title;
    private String type;
    private TextView titleTv;
    private LinearLayout backBtn;
    private ImageView shareBtn;

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    //页面退出
    private void exitPage() {
        // Only when the title extra equals this fixed report title does the caller get result code
        // 1000 before finish; every other title finishes without a result being set here.
        if(title.equals("出报告")) {
            setResult(1000);
            finish();
        }else {
            finish();
        }
    }

    //在外部浏览器中打开
    private void openInBrowser() {
        // Uses the url extra this screen was opened with, not the page the WebView may have
        // navigated to since.
        Uri browserUri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, browserUri);
        startActivity(intent);
    }

    //获取从webView中按返回键，应该跳转的页面个数
    private int getBackSteps() {
        // Walks the history backwards from the current entry, adding a step for every blank entry
        // and every entry whose URL differs from the WebView's current URL, and stops at the first
        // match. For example, with history [A, B] and B current, the first item checked is B
        // itself, so the loop breaks and 1 is returned. A blank entry checked before the match
        // adds one more step.
        WebBackForwardList history = webView.copyBackForwardList();
        int count = history.getCurrentIndex();
        int steps = 1;
        String tempUrl;
        for (int i = 0; i <= count; i++) {
            tempUrl = history.getItemAtIndex(count - i).getUrl();
            // Blank entries are always counted and never compared, so the loop cannot stop on one.
            if (BLANK_PAGE_URL.equalsIgnoreCase(tempUrl)) {
                steps++;
                continue;
            }
            if (TextUtils.equals(this.webView.getUrl(), tempUrl)) {
                break;
            } else {
                steps++;
            }
        }
        return steps;
    }

    @Override
    protected void setupViews() {
        // Relies on initListeners having already bound shareBtn, titleTv and webView, because they
        // are used right below.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
            type = bundle.getString("type");
        }
        // The browser button stays hidden, as set in initListeners, unless the URL contains
        // report_view.
        if(url.contains("report_view")){
            shareBtn.setVisibility(View.VISIBLE);
        }
        titleTv.setText(title);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // At 100 the load is complete, so the modal dialog is dismissed and the thin
                // progress bar is removed from the layout.
                if (newProgress == 100 ) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // 网页加载完成
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.GONE);
                } else { // 加载中
                    // Every intermediate progress value calls show on the same dialog instance and
                    // advances the progress bar.
                    loadingDialog.show();
                    progressBar.setProgress(newProgress);
                    progressBar.refreshDrawableState();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Turns automatic image loading back on after each page finishes if anything has
                // switched it off.
                if(!webView.getSettings().getLoadsImagesAutomatically())
                    webView.getSettings().setLoadsImagesAutomatically(true);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        // The load is posted to this thread's Handler with a 10 ms delay rather than run inline,
        // so it starts after setupViews has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        }, 10);

        // Passes the type extra under the key pageKey to updatePageProperties.
        Map<String, String> pageProperties2 = new HashMap<>();
        pageProperties2.put("pageKey", type);
        updatePageProperties(pageProperties2);
    }

    @Override
    protected void initViews() {
        // enable header buttons
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_settings_header_bar).init();
    }

    @Override
    protected void initListeners() {
        titleTv =  findViewById(R.id.include_settings_header_middle_tv);
        backBtn = findViewById(R.id.include_settings_header_left);
        shareBtn = findViewById(R.id.include_settings_header_share);
        // The share slot is reused as an open-in-browser button and starts hidden until setupViews
        // checks the URL.
        shareBtn.setImageDrawable(getResources().getDrawable(R.drawable.activity_webview_browser));
        shareBtn.setVisibility(View.GONE);
        progressBar = findViewById(R.id.activity_webview_pbr);
        webView = findViewById(R.id.activity_webview);
        configureWebView(this, webView);
        // The dialog is created once here and shown and dismissed by the WebChromeClient as
        // progress changes.
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void onBackPressed() {
        // Steps back one history entry while one exists; only with no history left does the key
        // exit through exitPage, so the title-based result still applies.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            exitPage();
        }
    }

    @Override
    public void onClick(View v) {
        final int i = v.getId();
        if (i == R.id.include_settings_header_left) {
            exitPage();

        } else if (i == R.id.include_settings_header_share) {
            openInBrowser();

        }
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Jumps back by getBackSteps entries in one move, but only when that count does not exceed the
     * current index, so it never goes before the first entry. It returns false when no such jump
     * is possible.
     */
    protected boolean goBackInHistory() {
        if (this.webView.canGoBack()) {
            WebBackForwardList history = this.webView.copyBackForwardList();
            int steps = getBackSteps();
            if (steps <= history.getCurrentIndex()) {
                this.webView.goBackOrForward(-steps);
                return true;
            }
        }
        return false;
    }

    // Private Configuration Methods
    private static void configureGeolocation(Context context, WebSettings settings) {

        settings.setGeolocationEnabled(true);
        // Geolocation data goes under a private app directory named geodatabase, since mode 0 is
        // MODE_PRIVATE.
        settings.setGeolocationDatabasePath(context.getApplicationContext().getDir("geodatabase", 0).getPath());
    }

    private static void configureStorage(Context context, WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

    }

    private static void configureUserAgent(Context context, WebSettings settings) {
        settings.setUserAgentString(settings.getUserAgentString() + "");

    }

    public static void configureWebView(Context context, WebView webView) {

        WebSettings webSettings = webView.getSettings();
        // Public and static so any WebView can get the same setup. It enables JavaScript, allows
        // script-opened windows and uses the default cache mode before the helper configurators
        // run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Pages loaded from file URLs may not access other file or remote origins
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other file or remote origins; these setters
            // only exist from API 16.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport plus overview mode lays the page out at its declared width and starts
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Fixing text zoom at 100 percent stops the system font-size setting from rescaling page
        // text.
        webSettings.setTextZoom(100);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages may not load HTTP subresources; this setting exists from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        configureGeolocation(context, webSettings);
        configureAppCache(context, webSettings);
        configureStorage(context, webSettings);
        configureUserAgent(context, webSettings);

    }


    private static void ensureDirectory(String path) {
        File storage = new File(path);
        if(!storage.exists()) {
            storage.mkdirs();
        }
    }

    private static void configureAppCache(Context context, WebSettings settings) {
        settings.setAppCacheEnabled(true);
        // The app cache lives in a private directory named cache under the app's data, and
        // ensureDirectory creates it if missing before the path is set.
        String appCachePath = context.getApplicationContext().getDir("cache", 0).getPath();
        ensureDirectory(appCachePath);
        settings.setAppCachePath(appCachePath);

    }
}
