/*
 * Confirmation screen shown after a successful login. The back key, the header back button and the
 * success button all go through goBack. goBack finishes with status 10007, which MwIpActivity
 * watches for so it can close as well.
 */
package com.pelnotro.eyeScope.controller.activity.mw;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;

/**
 * 名称: iP地址录入(succeed)
 */
public class MwIpSucceedActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backBtn;
    private LinearLayout headerRight;
    private TextView titleTv;
    private Button succeedBtn;

    /**
     * 去返回
     */
    private void goBack(){
        // The same status is used for every exit, so the caller cannot tell which control was
        // pressed.
        finishWithStatus(10007);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initViews() {
        // enable header buttons
        backBtn.setOnClickListener(this);
        succeedBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // hide header right button
        headerRight.setVisibility(View.INVISIBLE);
        // set title strings to header
        titleTv.setText(getString(R.string.mw_login_title));
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initListeners() {
        backBtn = (LinearLayout) findViewById(R.id.include_settings_header_left);
        headerRight = (LinearLayout) findViewById(R.id.include_settings_header_right);
        titleTv = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        succeedBtn = (Button) findViewById(R.id.mw_ip_succeed_btn);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mw_ip_succeed;
    }
    @Override
    public void onBackPressed() {
        // Overridden so the system back key also returns status 10007 instead of a plain finish.
        goBack();
    }

    @Override
    public void onClick(View v) {
        final int i = v.getId();
        if (i == R.id.include_settings_header_left) {
            goBack();

        } else if (i == R.id.mw_ip_succeed_btn) {
            goBack();
        }
    }

    @Override
    public void widgetClick(View v) {

    }
}
