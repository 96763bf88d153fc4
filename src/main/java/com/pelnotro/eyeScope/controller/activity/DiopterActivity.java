/*
 * Shows the vision exam screen with a shared header bar: the left area closes the activity, the
 * right area is hidden, and the title comes from a string resource. The header fields are only
 * assigned in initListeners, so they stay null until it runs, and initViews and initData depend on
 * it having run first.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;

/**
 *
 *      视力检查
 */

public class DiopterActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private TextView headerTitleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diopter;
    }

    @Override
    protected void setupViews() {

    }
    @Override
    protected void initViews() {
        // Clicks on the left header area go to onClick below.
        headerLeftLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // INVISIBLE, unlike GONE, keeps the area's space in the layout.
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitleView.setText(getString(R.string.vision_exam_title));
    }
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Applies the immersive bar setup to the included header view.
        immersionBar.titleBar(R.id.include_header_bar).init();
    }
    @Override
    protected void initListeners() {
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        headerTitleView = (TextView) findViewById(R.id.header_middle_tvw);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.include_header_left_llt:
                // Ends this activity, acting as the back button.
                finish();
                break;
            // Any other clicked view is ignored.
            default:

                break;
        }
    }

    @Override
    public void widgetClick(View v) {

    }
}
