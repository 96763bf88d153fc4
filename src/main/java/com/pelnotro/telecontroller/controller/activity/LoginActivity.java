/*
 * Placeholder login screen that only supplies the login layout to BaseActivity2; every view,
 * listener, data and click hook is left empty.
 */
package com.pelnotro.telecontroller.controller.activity;

import android.view.View;

import com.pelnotro.eyeScope.R;

import app.base.BaseActivity2;

public class LoginActivity extends BaseActivity2 {
    @Override
    protected void initViews() {}

    @Override
    protected void setListeners() {}

    @Override
    protected void initTitleBar() {}

    @Override
    protected void initData() {}

    @Override
    protected int getLayoutId() {
        return R.layout.tele_activity_login;
    }

    @Override
    public void widgetClick(View view) {}
}
