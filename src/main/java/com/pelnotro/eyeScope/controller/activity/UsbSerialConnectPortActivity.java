/*
 * Shows every device from SerialConfig's brand and model tables as a radio button and, on confirm,
 * opens UsbSerialConnectLightActivity with that device's settings. Each button is tagged with its
 * brand index, and that index picks one entry of BRAND_PROTOCOLS and one row of BRAND_PARAMS. Both
 * tables therefore must follow SerialConfig's brand lists in order and length. With nothing
 * checked, confirm shows a prompt instead.
 */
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

import device.serial.SerialConfig;

/**
 * 选择端口界面: the device on the serial port, from SerialConfig's brand and model tables. The
 * light page is started with "port" (the device's number, 1, 2, ...), the brand's protocol under
 * SerialConfig.PROTOCOL_TYPE_KEY and its port settings under the extras UsbSerialService reads.
 */
public class UsbSerialConnectPortActivity extends BaseActivity {
    /** The protocols, one parser each (see UsbSerialConnectParseActivity). */
    public static final int PROTOCOL_CSV = 0;
    public static final int PROTOCOL_KERATOMETRY = 1;
    public static final int PROTOCOL_PLAIN_TEXT = 2;
    public static final int PROTOCOL_SECTIONED = 3;
    public static final int PROTOCOL_WIDTH_HEIGHT = 4;

    /**
     * Each brand's port settings and protocol, in the order of SerialConfig.BRAND_NAMES then
     * EXTRA_BRANDS; the settings are SerialConfig's parameter sets in their order.
     */
    private static final int[][] BRAND_PARAMS = {SerialConfig.LEGACY_SERIAL_PARAMS, SerialConfig.ALT_SERIAL_PARAMS,
            SerialConfig.SERIAL_PARAMS_9600_7N1, SerialConfig.SERIAL_PARAMS_9600_8N1,
            SerialConfig.SERIAL_PARAMS_9600_7N1_B, SerialConfig.SERIAL_PARAMS_9600_7N1_C,
            SerialConfig.SERIAL_PARAMS_1200_8N1};
    /**
     * Seven entries parallel to BRAND_PARAMS; every brand index must have an entry, e.g. tag 1
     * reads PROTOCOL_CSV here and ALT_SERIAL_PARAMS there.
     */
    private static final int[] BRAND_PROTOCOLS = {PROTOCOL_KERATOMETRY, PROTOCOL_CSV, PROTOCOL_PLAIN_TEXT,
            PROTOCOL_SECTIONED, PROTOCOL_CSV, PROTOCOL_SECTIONED, PROTOCOL_WIDTH_HEIGHT};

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
        // Base setup runs first, then ImmersionBar's titleBar fits the header bar below the status
        // bar.
        immersionBar.titleBar(R.id.include_settings_header_bar).init();
    }

    @Override
    protected void initListeners() {
        TextView title = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        title.setText(this.getString(R.string.activity_settings_connect_tv));
        LinearLayout right = (LinearLayout) findViewById(R.id.include_settings_header_right);
        // INVISIBLE rather than GONE keeps the empty right slot's space in the header.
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
        // One button per model, "Topcon KR-800" ...; the tag is the brand's index
        addDevices(SerialConfig.BRAND_NAMES, SerialConfig.MODEL_NAMES, 0);
        // Extra brands are numbered after the main ones, so their tags start at BRAND_NAMES.length
        // and share BRAND_PARAMS' index space.
        addDevices(SerialConfig.EXTRA_BRANDS, SerialConfig.EXTRA_MODELS, SerialConfig.BRAND_NAMES.length);
    }

    /**
     * models[i] must exist for every brand i, and an empty model array adds no button; tag is
     * firstBrand + i, so with two main brands the third extra brand gets tag 4.
     */
    private void addDevices(String[] brands, String[][] models, int firstBrand) {
        for (int i = 0; i < brands.length; i++) {
            for (String model : models[i]) {
                RadioButton button = new RadioButton(this);
                // RadioGroup tracks the checked button by view id, so each button needs a unique
                // id for getCheckedRadioButtonId to find it.
                button.setId(View.generateViewId());
                button.setText(brands[i] + " " + model);
                button.setTag(Integer.valueOf(firstBrand + i));
                portGroup.addView(button);
            }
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
                // With nothing checked the id is -1, and looking up -1 gives null, which leads to
                // the prompt.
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
                // addDevices stored the tag as an Integer, so this cast unboxes the brand index.
                int brand = (Integer) checked.getTag();
                Bundle bundle = new Bundle();
                // Position counts across all brands, 1-based: with two models under the first
                // brand, the second brand's first model is child 2 and gets port 3, if the group
                // holds only these buttons.
                bundle.putInt("port", portGroup.indexOfChild(checked) + 1);
                bundle.putInt(SerialConfig.PROTOCOL_TYPE_KEY, BRAND_PROTOCOLS[brand]);
                // Each row is read as baud rate, data bits, stop bits and parity at indexes 0 to
                // 3, so every row needs at least four values.
                bundle.putInt("portBaudRate", BRAND_PARAMS[brand][0]);
                bundle.putInt("portDataBits", BRAND_PARAMS[brand][1]);
                bundle.putInt("portStopBits", BRAND_PARAMS[brand][2]);
                bundle.putInt("portParityBits", BRAND_PARAMS[brand][3]);
                startActivityForResultWithBundle(UsbSerialConnectLightActivity.class, bundle, 0);
                break;
            default:
                break;
        }
    }
}
