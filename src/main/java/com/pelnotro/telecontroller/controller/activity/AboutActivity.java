/*
 * Shows the About screen: a header with a back control and a title, plus a fixed version string.
 * Tapping back closes the screen.
 */
package com.pelnotro.telecontroller.controller.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity2;

import com.pelnotro.eyeScope.R;

/**
 * 作用     ： 关于页
 */
public class AboutActivity extends BaseActivity2 {


    private LinearLayout headerBackLayout;
    private TextView headerTitle;
    private TextView versionText;


    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // The header bar is passed to the immersion bar as the title bar so it sits below the
        // status bar.
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tele_activity_about;
    }

    @Override
    protected void initTitleBar() {
        headerBackLayout = (LinearLayout) findView(R.id.include_header_left_llt);
        headerTitle = (TextView) findView(R.id.include_header_middle_tvw);
        versionText = (TextView) findView(R.id.app_version_tvw);
    }

    @Override
    protected void initData() {
        headerBackLayout.setVisibility(View.VISIBLE);
        headerTitle.setText(getString(R.string.pop_more_menu_about_tvw));
        // The version is a literal here, not read from the package info.
        versionText.setText("4.0.0");
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initViews() {
        // The activity is the listener, so the tap reaches widgetClick, where the header id
        // finishes the screen.
        headerBackLayout.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                finish();
                break;
        }
    }
}
