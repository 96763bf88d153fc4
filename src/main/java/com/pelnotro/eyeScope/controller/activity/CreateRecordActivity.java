/*
 * A record-creation screen with a settings-style header and two tappable rows. initListeners finds
 * the views and sets the header title and left text. initViews then makes this activity the click
 * listener of the back icon, the back text and both rows. onClick sends the back views to
 * finishing the screen and the rows to startExam with 1 or 2.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;

/**
 * 新建档案
 */
public class CreateRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header views are looked up in initListeners and must exist before initViews attaches click
     * handlers to them.
     */
    private TextView titleText, leftText;
    private ImageView leftIcon;
    private LinearLayout rightLayout;

    private RelativeLayout anteriorLayout, fundusLayout;
    private String patientName;
    private String patientId;

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_record;
    }

    @Override
    protected void initViews() {
        leftIcon.setOnClickListener(this);
        leftText.setOnClickListener(this);
        anteriorLayout.setOnClickListener(this);
        fundusLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        titleText = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        titleText.setText(getString(R.string.activity_create_record_tv));

        rightLayout = (LinearLayout) findViewById(R.id.include_settings_header_right);
        // INVISIBLE rather than GONE keeps the space of the right header slot, so the other header
        // items stay where the layout places them.
        rightLayout.setVisibility(View.INVISIBLE);
        leftIcon = (ImageView) findViewById(R.id.include_settings_header_left_iv);
        leftText = (TextView) findViewById(R.id.include_settings_header_left_tv);
        leftText.setText(R.string.include_header_left_tv);

        anteriorLayout = (RelativeLayout) findViewById(R.id.create_record_anterior_rlt);
        fundusLayout = (RelativeLayout) findViewById(R.id.create_record_fundus_rlt);
    }

    @Override
    public void onClick(View view) {
        // Both header views lead to goBack, the anterior row passes 1 to startExam and the fundus
        // row passes 2. A click from any other view id matches no case and does nothing.
        switch (view.getId()) {
            case R.id.include_settings_header_left_iv:
                goBack();
                break;
            case R.id.include_settings_header_left_tv:
                goBack();
                break;
            case R.id.create_record_anterior_rlt:
                startExam(1);
                break;
            case R.id.create_record_fundus_rlt:
                startExam(2);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void startExam(int arg) {
    }

    /**
     * Only finishes the activity.
     */
    private void goBack() {
        finish();
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // After the base setup has run, this registers the header bar as the immersion title bar
        // and then applies it with init.
        immersionBar
                .titleBar(R.id.include_settings_header_bar)
                .init();
    }

    @Override
    public void widgetClick(View v) {

    }
}
