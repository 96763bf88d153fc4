package com.pelnotro.eyeScope.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;

/**
 * 选择端口界面: the serial port to light, passed on as "port" (1, 2, ...) to the light page.
 */
public class UsbSerialConnectPortActivity extends BaseActivity {

    private LinearLayout headerLeftLayout;
    private RadioGroup portGroup;
    private TextView confirmText;
    private AlertDialogBuilder dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usbserial_connect_port;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_settings_header_bar).init();
    }

    @Override
    protected void initListeners() {
        TextView title = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        title.setText(this.getString(R.string.activity_settings_connect_tv));
        LinearLayout right = (LinearLayout) findViewById(R.id.include_settings_header_right);
        right.setVisibility(View.INVISIBLE);
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_settings_header_left);
        portGroup = (RadioGroup) findViewById(R.id.port_rgp);
        confirmText = (TextView) findViewById(R.id.configed_tvw);
        dialog = new AlertDialogBuilder(UsbSerialConnectPortActivity.this);
    }

    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 端口1, 端口2 ...: the button's tag is the port number
        String[] ports = getResources().getStringArray(R.array.usb_serial_ports);
        for (int i = 0; i < ports.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setText(ports[i]);
            button.setTag(Integer.valueOf(i + 1));
            portGroup.addView(button);
        }
    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.include_settings_header_left:
                finish();
                break;
            case R.id.configed_tvw:
                View checked = portGroup.findViewById(portGroup.getCheckedRadioButtonId());
                if (checked == null) {
                    dialog.builder().setCancelable(true).setCanceledOnTouchOutside(false)
                            .setMessage(this.getString(R.string.not_port))
                            .setPositiveButton(getString(R.string.select_port_ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    })
                            .show();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("port", (Integer) checked.getTag());
                startActivityForResultWithBundle(UsbSerialConnectLightActivity.class, bundle, 0);
                break;
            default:
                break;
        }
    }
}
