/*
 * Lets the user toggle any of six red and six blue lights, then forwards the chosen set to the
 * parse page. Clicking a light's layout flips its selected state, and initData tags the red
 * layouts -1 to -6 and the blue ones 1 to 6. On confirm, widgetClick gathers the tags of the
 * selected layouts in a fixed order, red 1 to 6 then blue 1 to 6. An empty choice shows a warning
 * dialog; otherwise the incoming extras plus "lightList" go to UsbSerialConnectParseActivity.
 * initListeners must look up the views before initViews and initData use them.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 点灯界面
 */
public class UsbSerialConnectLightActivity extends BaseActivity {

    private LinearLayout headerLeftLayout;
    private TextView confirmText;

    /**
     * The selected state of these layouts is the only record of which lights are chosen;
     * collectSelected reads it and each layout's tag identifies the light.
     */
    private RelativeLayout redLight1Layout;
    private RelativeLayout redLight2Layout;
    private RelativeLayout redLight3Layout;
    private RelativeLayout redLight4Layout;
    private RelativeLayout redLight5Layout;
    private RelativeLayout redLight6Layout;

    /**
     * Each icon is passed to toggleLight together with its layout of the same color and number.
     */
    private ImageView redLight1Icon;
    private ImageView redLight2Icon;
    private ImageView redLight3Icon;
    private ImageView redLight4Icon;
    private ImageView redLight5Icon;
    private ImageView redLight6Icon;

    /**
     * Blue counterparts of the red layouts, tagged with positive numbers.
     */
    private RelativeLayout blueLight1Layout;
    private RelativeLayout blueLight2Layout;
    private RelativeLayout blueLight3Layout;
    private RelativeLayout blueLight4Layout;
    private RelativeLayout blueLight5Layout;
    private RelativeLayout blueLight6Layout;

    private ImageView blueLight1Icon;
    private ImageView blueLight2Icon;
    private ImageView blueLight3Icon;
    private ImageView blueLight4Icon;
    private ImageView blueLight5Icon;
    private ImageView blueLight6Icon;
    /**
     * Built once in initListeners and reused for the empty-selection warning.
     */
    private AlertDialogBuilder dialog;

    /**
     * Flips the layout's selected state, which later decides whether its tag goes into the list on
     * confirm.
     */
    private void toggleLight(RelativeLayout lightLayout, ImageView lightIcon) {
        lightLayout.setSelected(!lightLayout.isSelected());
        lightIcon.setSelected(lightIcon.isSelected());
    }

    /**
     * Read from the "port" extra in initData; Bundle.getInt gives 0 when the key is missing.
     */
    private int port = 0;

    /**
     * Kept whole so openParseActivity can forward every incoming extra, port included, to the next
     * page.
     */
    private Bundle intentExtras;

    /**
     * The cast holds because widgetClick always builds an ArrayList. The list holds the tags of
     * the chosen lights and is passed on as "lightList" with request code 0, together with the
     * device the port page passed here.
     */
    private void openParseActivity(List list) {
        Logger.getInstance().debug(UsbSerialConnectLightActivity.class, "list.size=" + list.size());
        Bundle bundle = new Bundle();
        // Null when the page was started without extras; then only "lightList" is sent on.
        if (intentExtras != null) {
            bundle.putAll(intentExtras);
        }
        bundle.putIntegerArrayList("lightList", (ArrayList<Integer>) list);
        startActivityForResultWithBundle(UsbSerialConnectParseActivity.class, bundle, 0);
    }

    /**
     * Closes the page without setting a result.
     */
    private void goBack() {
        finish();
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usbserial_connect_light;
    }

    @Override
    protected void initViews() {
        // All fourteen views send their clicks to this activity, so the twelve lights reach
        // onClick and the other two reach widgetClick.
        headerLeftLayout.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        redLight1Layout.setOnClickListener(this);
        redLight2Layout.setOnClickListener(this);
        redLight3Layout.setOnClickListener(this);
        redLight4Layout.setOnClickListener(this);
        redLight5Layout.setOnClickListener(this);
        redLight6Layout.setOnClickListener(this);
        blueLight1Layout.setOnClickListener(this);
        blueLight2Layout.setOnClickListener(this);
        blueLight3Layout.setOnClickListener(this);
        blueLight4Layout.setOnClickListener(this);
        blueLight5Layout.setOnClickListener(this);
        blueLight6Layout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Stored for forwarding as well as for reading the port.
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            port = intentExtras.getInt("port");
        }
        // 红灯用负数标记, 蓝灯用正数标记
        redLight1Layout.setTag(Integer.valueOf(-1));
        // The sign gives the color and the value gives the number, so red 3 is -3 and blue 3 is 3.
        // Integer tags let the collected list go out through putIntegerArrayList.
        redLight2Layout.setTag(Integer.valueOf(-2));
        redLight3Layout.setTag(Integer.valueOf(-3));
        redLight4Layout.setTag(Integer.valueOf(-4));
        redLight5Layout.setTag(Integer.valueOf(-5));
        redLight6Layout.setTag(Integer.valueOf(-6));
        blueLight1Layout.setTag(Integer.valueOf(1));
        blueLight2Layout.setTag(Integer.valueOf(2));
        blueLight3Layout.setTag(Integer.valueOf(3));
        blueLight4Layout.setTag(Integer.valueOf(4));
        blueLight5Layout.setTag(Integer.valueOf(5));
        blueLight6Layout.setTag(Integer.valueOf(6));
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_settings_header_bar).init();
    }

    @Override
    protected void initListeners() {
        TextView title = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        // Header title text; the right-hand header area is hidden on the next lines.
        title.setText(this.getString(R.string.activity_settings_connect_tv));
        LinearLayout right = (LinearLayout) findViewById(R.id.include_settings_header_right);
        right.setVisibility(View.INVISIBLE);
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_settings_header_left);
        confirmText = (TextView) findViewById(R.id.configed_tvw);
        redLight1Layout = (RelativeLayout) findViewById(R.id.light_red_1_rlt);
        redLight2Layout = (RelativeLayout) findViewById(R.id.light_red_2_rlt);
        redLight3Layout = (RelativeLayout) findViewById(R.id.light_red_3_rlt);
        redLight4Layout = (RelativeLayout) findViewById(R.id.light_red_4_rlt);
        redLight5Layout = (RelativeLayout) findViewById(R.id.light_red_5_rlt);
        redLight6Layout = (RelativeLayout) findViewById(R.id.light_red_6_rlt);
        redLight1Icon = (ImageView) findViewById(R.id.light_red_1_ivw);
        redLight2Icon = (ImageView) findViewById(R.id.light_red_2_ivw);
        redLight3Icon = (ImageView) findViewById(R.id.light_red_3_ivw);
        redLight4Icon = (ImageView) findViewById(R.id.light_red_4_ivw);
        redLight5Icon = (ImageView) findViewById(R.id.light_red_5_ivw);
        redLight6Icon = (ImageView) findViewById(R.id.light_red_6_ivw);

        blueLight1Layout = (RelativeLayout) findViewById(R.id.light_blue_1_rlt);
        blueLight2Layout = (RelativeLayout) findViewById(R.id.light_blue_2_rlt);
        blueLight3Layout = (RelativeLayout) findViewById(R.id.light_blue_3_rlt);
        blueLight4Layout = (RelativeLayout) findViewById(R.id.light_blue_4_rlt);
        blueLight5Layout = (RelativeLayout) findViewById(R.id.light_blue_5_rlt);
        blueLight6Layout = (RelativeLayout) findViewById(R.id.light_blue_6_rlt);

        blueLight1Icon = (ImageView) findViewById(R.id.light_blue_1_ivw);
        blueLight2Icon = (ImageView) findViewById(R.id.light_blue_2_ivw);
        blueLight3Icon = (ImageView) findViewById(R.id.light_blue_3_ivw);
        blueLight4Icon = (ImageView) findViewById(R.id.light_blue_4_ivw);
        blueLight5Icon = (ImageView) findViewById(R.id.light_blue_5_ivw);
        blueLight6Icon = (ImageView) findViewById(R.id.light_blue_6_ivw);
        // Needs this activity as its context, so it is created after the views are found.
        dialog = new AlertDialogBuilder(UsbSerialConnectLightActivity.this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; the header and confirm ids fall through to default here
        // because widgetClick handles them.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.light_red_1_rlt:
                toggleLight(redLight1Layout, redLight1Icon);
                break;
            case R.id.light_red_2_rlt:
                toggleLight(redLight2Layout, redLight2Icon);
                break;
            case R.id.light_red_3_rlt:
                toggleLight(redLight3Layout, redLight3Icon);
                break;
            case R.id.light_red_4_rlt:
                toggleLight(redLight4Layout, redLight4Icon);
                break;
            case R.id.light_red_5_rlt:
                toggleLight(redLight5Layout, redLight5Icon);
                break;
            case R.id.light_red_6_rlt:
                toggleLight(redLight6Layout, redLight6Icon);
                break;
            case R.id.light_blue_1_rlt:
                toggleLight(blueLight1Layout, blueLight1Icon);
                break;
            case R.id.light_blue_2_rlt:
                toggleLight(blueLight2Layout, blueLight2Icon);
                break;
            case R.id.light_blue_3_rlt:
                toggleLight(blueLight3Layout, blueLight3Icon);
                break;
            case R.id.light_blue_4_rlt:
                toggleLight(blueLight4Layout, blueLight4Icon);
                break;
            case R.id.light_blue_5_rlt:
                toggleLight(blueLight5Layout, blueLight5Icon);
                break;
            case R.id.light_blue_6_rlt:
                toggleLight(blueLight6Layout, blueLight6Icon);
                break;
            default:
                break;
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.include_settings_header_left:
                goBack();
                break;
            case R.id.configed_tvw:
                // Filled in a fixed order, red 1 to 6 then blue 1 to 6; for example, with red 2
                // and blue 5 selected the list is [-2, 5].
                List list = new ArrayList();
                collectSelected(redLight1Layout, list);
                collectSelected(redLight2Layout, list);
                collectSelected(redLight3Layout, list);
                collectSelected(redLight4Layout, list);
                collectSelected(redLight5Layout, list);
                collectSelected(redLight6Layout, list);
                collectSelected(blueLight1Layout, list);
                collectSelected(blueLight2Layout, list);
                collectSelected(blueLight3Layout, list);
                collectSelected(blueLight4Layout, list);
                collectSelected(blueLight5Layout, list);
                collectSelected(blueLight6Layout, list);
                // With nothing selected a dialog appears whose only button does nothing but close
                // it, and the page stays open for another choice.
                if (list.isEmpty()) {
                    dialog.builder().setCancelable(true).setCanceledOnTouchOutside(false)
                            .setMessage(this.getString(R.string.not_light))
                            .setPositiveButton(getString(R.string.select_port_ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    })
                            .show();
                    return;
                }
                // The list is always an ArrayList of Integer tags, which the cast in
                // openParseActivity needs.
                openParseActivity(list);
                break;
            default:
                break;
        }
    }

    /**
     * Adds the layout's Integer tag only when the layout is selected, so unselected lights leave
     * no entry.
     */
    private void collectSelected(RelativeLayout layout, List list) {
        if (layout.isSelected()) {
            list.add(layout.getTag());
        }
    }
}
