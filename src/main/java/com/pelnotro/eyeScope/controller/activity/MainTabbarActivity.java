package com.pelnotro.eyeScope.controller.activity;

import android.view.View;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;

/**
 * 主页面, 承载各个标签页
 */
public class MainTabbarActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_tabbar;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setupViews() {
    }

    @Override
    public void widgetClick(View v) {
    }
}
