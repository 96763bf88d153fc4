/*
 * Shows the user agreement, an HTML page bundled in the app's assets, in a WebView below a header
 * whose only active control is the left back area. initListeners looks up the views, and
 * setupViews and initViews use the fields it sets.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;

public class RegisterUserAgreementActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private LinearLayout leftHeaderLayout;
    private LinearLayout rightHeaderLayout;

    private void goBack() {
        finish();
    }

    private void loadAgreement() {
        webView.loadUrl("file:///android_asset/user.html");
    }

    @Override
    protected void setupViews() {
        loadAgreement();
    }

    @Override
    protected void initViews() {
        leftHeaderLayout.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_register_header_bar).init();
    }

    @Override
    protected void initListeners() {
        leftHeaderLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        rightHeaderLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        rightHeaderLayout.setVisibility(View.INVISIBLE);
        TextView titleTextView = (TextView) findViewById(R.id.header_middle_tvw);
        titleTextView.setText(getString(R.string.activity_login_register_user_agreement));
        webView = (WebView) findViewById(R.id.activity_register_user_agreement_webview);

        // Remote WebView inspection is switched on only from API 19 onward, where this static
        // method exists, and only in builds flagged debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }


    /**
     * Only the left header area closes the screen, because the right one is hidden.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.include_header_left_llt) {
            goBack();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void widgetClick(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_user_agreement;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
