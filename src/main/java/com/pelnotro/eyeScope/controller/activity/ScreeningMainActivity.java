/*
 * Shows the screening main page's header: a title, a back icon and back label that both finish the
 * screen, and a right icon that opens the contact-us page. initListeners finds the header views
 * and sets their text and image, and initViews then attaches this activity as the click listener
 * of those views; setupViews and initData have no work to do here.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

public class ScreeningMainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView leftIcon;
    private ImageView shareIcon;
    private TextView titleText;
    private TextView leftText;
    private AnimatedProgressDialog loadingDialog;

    /**
     * 关闭界面
     */
    private void goBack() {
        finish();
    }

    /**
     * 打开联系我们页面
     */
    private void openContactUs() {
        // Started with request code 0 and without finishing, so this screen stays beneath the
        // contact page.
        Intent intent = new Intent(this, SettingsContactUsActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diabetes_screening_main;
    }

    @Override
    protected void initListeners() {
        titleText = findViewById(R.id.include_settings_header_middle_tv);
        titleText.setText(getString(R.string.activity_diabetes_report_btn));
        leftIcon = (ImageView) findViewById(R.id.include_settings_header_left_iv);
        leftText = (TextView) findViewById(R.id.include_settings_header_left_tv);
        leftText.setText(R.string.include_header_left_tv);
        shareIcon = (ImageView) findViewById(R.id.include_settings_header_share);
        // The right header icon shows the about image but leads to the contact-us page in onClick.
        shareIcon.setImageResource(R.mipmap.activity_diabetes_about);

        // 创建等待缓冲动画对象
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        // Outside touches leave the waiting dialog open while the back key can cancel it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
    }

    @Override
    protected void initViews() {
        shareIcon.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        leftText.setOnClickListener(this);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // The back icon and the back label share goBack, so a tap on either ends the screen.
        switch (view.getId()) {

            /** 打开联系我们页面 */
            case R.id.include_settings_header_share:
                openContactUs();
                break;

            /** 点击关闭页面 */
            case R.id.include_settings_header_left_iv:
                goBack();
                break;

            case R.id.include_settings_header_left_tv:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void widgetClick(View v) {

    }
}
