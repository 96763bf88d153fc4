package com.pelnotro.eyeScope.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;

import java.util.ArrayList;

/**
 * 点灯结果界面: shows the lights chosen on the light page (extra "lightList": red lights as
 * -1 ... -6, blue lights as 1 ... 6).
 */
public class UsbSerialConnectParseActivity extends BaseActivity {

    private LinearLayout headerLeftLayout;
    private TextView lightsText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usbserial_connect_parse;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_settings_header_bar).init();
    }

    @Override
    protected void initListeners() {
        TextView title = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        title.setText(this.getString(R.string.activity_settings_connect_parse_tv));
        LinearLayout right = (LinearLayout) findViewById(R.id.include_settings_header_right);
        right.setVisibility(View.INVISIBLE);
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_settings_header_left);
        lightsText = (TextView) findViewById(R.id.parse_lights_tvw);
    }

    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        ArrayList<Integer> lightList = extras == null ? null : extras.getIntegerArrayList("lightList");
        StringBuilder lights = new StringBuilder();
        if (lightList != null) {
            for (Integer light : lightList) {
                if (lights.length() > 0) {
                    lights.append("、");
                }
                lights.append(light < 0 ? getString(R.string.light_red, -light) : getString(R.string.light_blue, light));
            }
        }
        lightsText.setText(lights.toString());
    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.include_settings_header_left) {
            finish();
        }
    }
}
