/*
 * Shows the app's about page: a title, the installed version name read through the package
 * manager, a back control and a link to the user agreement. initListeners finds the views and
 * hides the right header slot, initViews attaches this activity as the click listener of the back
 * control and the agreement link, and setupViews fills in the version label.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.Logger;

/**
 * 关于应用
 */
public class SettingsAboutAppActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 版本
     */
    private TextView versionValue;
    /**
     * 左侧 返回view
     */
    private LinearLayout leftContainer;
    /**
     * 右侧 view（隐藏）
     */
    private LinearLayout rightContainer;
    /**
     * 用户协议
     */
    private TextView userAgreementView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_about_app;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_settings_header_bar).init();
    }

    @Override
    protected void initListeners() {
        titleView = findViewById(R.id.include_settings_header_middle_tv);
        titleView.setText(getString(R.string.activity_settings_about_app_tv));

        rightContainer = (LinearLayout) findViewById(R.id.include_settings_header_right);
        // INVISIBLE rather than GONE hides the right slot while keeping its layout space.
        rightContainer.setVisibility(View.INVISIBLE);

        leftContainer = (LinearLayout) findViewById(R.id.include_settings_header_left);
        versionValue = (TextView) findViewById(R.id.activity_settings_about_app_version_value_tv);
        userAgreementView = (TextView) findViewById(R.id.userAgreement_tv);
    }

    @Override
    protected void initViews() {
        leftContainer.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
    }

    @Override
    protected void setupViews() {
        showVersion();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userAgreement_tv:
                openUserAgreement();
                break;
            case R.id.include_settings_header_left:
                goBack();
                break;
            // Opens another instance of this same about screen on top of the current one.
            case R.id.include_main_header_set:
                openSettings();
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

    /**
     * 关闭界面
     */
    private void goBack() {
        finish();
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private String getAppVersion() {
        // Starts empty so a failed lookup leaves the version label blank; the
        // NameNotFoundException is only logged.
        String version = "";
        try {
            // Flags 0 requests the basic package info for this app's own package, of which only
            // versionName is used.
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
            Logger.getInstance().error(GuideActivity.class, "version:" + version);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getInstance().error(SettingsAboutAppActivity.class, e.getMessage());
        }
        return version;
    }

    /**
     * 显示版本号
     */
    private void showVersion() {
        versionValue.setText(getAppVersion());
    }

    /**
     * 展示用户协议
     */
    private void openUserAgreement() {
        // Opens the agreement screen with request code 0, leaving this screen open beneath it.
        Intent intent = new Intent().setClass(this, RegisterUserAgreementActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 再次打开关于应用页面
     */
    private void openSettings() {
        Intent intent = new Intent(this, SettingsAboutAppActivity.class);
        startActivityForResult(intent, 0);
    }

}
