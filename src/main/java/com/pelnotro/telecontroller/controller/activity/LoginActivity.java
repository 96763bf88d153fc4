package com.pelnotro.telecontroller.controller.activity;

import android.view.View;

import com.pelnotro.eyeScope.R;

import common.tele.core.base.BasicActivity;

/**
 * An empty screen: only the layout is bound and every lifecycle hook does nothing.
 */
public class LoginActivity extends BasicActivity {
    @Override
    protected void doBusiness() {}

    @Override
    protected void initListener() {}

    @Override
    protected void initView() {}

    @Override
    protected void initData() {}

    @Override
    protected int bindLayout() {
        return R.layout.tele_activity_login;
    }

    @Override
    public void widgetClick(View view) {}
}
