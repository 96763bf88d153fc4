/*
 * Shows a two-eye screening report for one record. setupViews reads the sex, each eye's image path
 * and score, the record id and a classification from the launching intent. loadEyeImages draws
 * each eye's thumbnail and turns its pointer to the rounded score, and loadScreenIntervals fetches
 * the recommended screening interval when a record id is present. The ScreenInterval is shared
 * state: the request or a 1005 result from another screen fills it, it drives the recommendation
 * row, it is passed to ScreeningActivity, and it goes back to the caller with code 1005 on back or
 * the header's left area. setupViews uses views found in initListeners, so those lookups must come
 * first.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.ScreenInterval;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class DiabetesReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built in initListeners, then shown when the interval request starts and handed to
     * NovateHelper with that request.
     */
    private AnimatedProgressDialog progressDialog;
    private Bundle extras;

    private LinearLayout backLayout, headerRightLayout;
    private TextView titleText;
    private Button submitButton;

    private ImageView leftPointer, rightPointer;
    private ImageView leftImage, rightImage;
    private TextView leftValueText, rightValueText, intervalText, dateText;
    private LinearLayout leftLayout, rightLayout, recommendLayout;

    /**
     * Filled from the launching intent's extras in setupViews. loadEyeImages later replaces
     * leftVal and rightVal with their rounded forms.
     */
    private String sex, leftEye, leftVal, rightEye, rightVal, recordId;
    private int classification;
    /**
     * Null until the interval request succeeds or a 1005 result brings one back. The
     * recommendation display, returnResult and startScreening all read it.
     */
    private ScreenInterval screenInterval;

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diabetes_report;
    }

    @Override
    protected void initViews() {
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar
                .titleBar(R.id.include_header_bar)
                .init();
    }

    @Override
    protected void initListeners() {
        backLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        titleText = (TextView) findViewById(R.id.header_middle_tvw);

        headerRightLayout.setVisibility(View.INVISIBLE);
        titleText.setText(getString(R.string.activity_diabetes_report_title));

        progressDialog = new AnimatedProgressDialog(DiabetesReportActivity.this, R.style.CustomProgressDialogTheme);
        // The back key can dismiss the progress dialog, but a touch outside it cannot.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);

        submitButton = (Button) findViewById(R.id.activity_diabetes_report_btn);

        leftPointer = (ImageView) findViewById(R.id.activity_diabetes_left_pointer_ivw);
        rightPointer = (ImageView) findViewById(R.id.activity_diabetes_right_pointer_ivw);
        leftImage = (ImageView) findViewById(R.id.activity_diabetes_left_image_ivw);
        rightImage = (ImageView) findViewById(R.id.activity_diabetes_right_image_ivw);
        leftValueText = (TextView) findViewById(R.id.activity_diabetes_left_pointer_vaule_tvw);
        rightValueText = (TextView) findViewById(R.id.activity_diabetes_right_pointer_vaule_tvw);
        leftLayout = (LinearLayout) findViewById(R.id.activity_diabetes_left_llt);
        rightLayout = (LinearLayout) findViewById(R.id.activity_diabetes_right_llt);
        recommendLayout = (LinearLayout) findViewById(R.id.activity_diabetes_recommend_llt);
        intervalText = (TextView) findViewById(R.id.activity_diabetes_recommend_month_value_tvw);
        dateText = (TextView) findViewById(R.id.activity_diabetes_recommend_date_value_tvw);
    }

    @Override
    protected void setupViews() {
        Intent intent = getIntent();
        extras = intent.getExtras();
        // Without extras every field stays null, so no interval request is made and loadEyeImages
        // hides both eye columns.
        if (extras != null) {
            sex = extras.getString("sex");
            leftEye = extras.getString("left_eye");
            leftVal = extras.getString("left_val");
            rightEye = extras.getString("right_eye");
            rightVal = extras.getString("right_val");
            recordId = extras.getString("diaRecordId");
            classification = extras.getInt("classification");

            String recommendInterval = null;
            String recommendDate = null;

            // When no interval has been set yet, both strings stay null and the recommendation row
            // stays hidden until the request or a returned result fills it.
            if (screenInterval != null) {
                recommendInterval = screenInterval.getScreenInterval();
                recommendDate = screenInterval.getScreenDate();
            }

            if (!TextUtils.isEmpty(recommendInterval)) {
                recommendLayout.setVisibility(View.VISIBLE);
                intervalText.setText(recommendInterval);
            } else {
                recommendLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(recommendDate)) {
                dateText.setText(recommendDate);
            }
        }

        loadEyeImages();

        // The interval is fetched only when the record id is not empty.
        if (!TextUtils.isEmpty(recordId)) {
            loadScreenIntervals();
        }
    }

    private void loadScreenIntervals() {
        progressDialog.show();
        HashMap<String, Object> map = new HashMap<>();
        // The id is appended directly to the configured value with nothing between them, so a base
        // value B and id 42 give B42.
        String url = AppConfig.getConfigItem("getScreenintervals") + recordId;

        // A GET request with an empty parameter map; its outcome arrives in one of the four
        // callbacks below.
        new NovateHelper(this).request("get", url, map, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onSuccess(Map<String, String> map) {
                ResponseParser responseParser = new ResponseParser();
                // The literal text null in returnObject means the record has no interval, so the
                // row is hidden and nothing is parsed.
                if (map.get("returnObject").equals("null")) {
                    recommendLayout.setVisibility(View.GONE);
                    return;
                }
                screenInterval = responseParser.parseScreenInterval(map.get("returnObject"));
                // If parsing yields no object, the row keeps whatever state it already had.
                if (screenInterval == null) {
                    return;
                }

                // Uses the same show-or-hide rule as setupViews: a non-empty interval shows the
                // row, an empty one hides it, and the date is set only when present.
                if (!TextUtils.isEmpty(screenInterval.getScreenInterval())) {
                    recommendLayout.setVisibility(View.VISIBLE);
                    intervalText.setText(screenInterval.getScreenInterval());
                } else {
                    recommendLayout.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(screenInterval.getScreenDate())) {
                    dateText.setText(screenInterval.getScreenDate());
                }
            }


            @Override
            public void onEmpty() {
                // An empty response starts the same request again, which shows the dialog again.
                // This repeats for as long as responses stay empty.
                loadScreenIntervals();
            }

            @Override
            public void onMessage(String message) {

            }
        });
    }

    /**
     * For each eye, an empty image path hides that eye's column. Otherwise the thumbnail loads
     * from the download address with the path as the query value, and the score appears only when
     * it is present and not negative.
     */
    private void loadEyeImages() {
        if (TextUtils.isEmpty(leftEye)) {
            leftLayout.setVisibility(View.GONE);
        } else {
            String url = AppConfig.getUrl("download") + "?path=" + leftEye;
            ImageLoader.getInstance().displayImage(url, leftImage,
                    EyeApplication.imageOptionsThumb);
            // Example: leftVal 2.6 rounds to 3, so the text reads 3 and the pointer turns 3 × 45 =
            // 135 degrees. leftVal now holds "3", so the rotation parses the rounded value. A
            // negative value leaves the text and pointer as laid out, and non-numeric text makes
            // parseFloat throw NumberFormatException.
            if (!TextUtils.isEmpty(leftVal) && Float.parseFloat(leftVal) >= 0) {
                leftVal = String.valueOf(Math.round(Float.parseFloat(leftVal)));
                leftValueText.setText(leftVal);
                rotatePointer(Float.parseFloat(leftVal), leftPointer);
            }
        }

        if (TextUtils.isEmpty(rightEye)) {
            rightLayout.setVisibility(View.GONE);
        } else {
            String url = AppConfig.getUrl("download") + "?path=" + rightEye;
            ImageLoader.getInstance().displayImage(url, rightImage,
                    EyeApplication.imageOptionsThumb);
            // Follows the same rounding and pointer rule as the left eye, so 1.4 becomes 1 and a
            // 45-degree turn.
            if (!TextUtils.isEmpty(rightVal) && Float.parseFloat(rightVal) >= 0) {
                rightVal = String.valueOf(Math.round(Float.parseFloat(rightVal)));
                rightValueText.setText(rightVal);
                rotatePointer(Float.parseFloat(rightVal), rightPointer);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1005 is the same result code this screen sends back in returnResult, used here as
        // the marker for a returned interval.
        if (resultCode == 1005) {
            // The returned bundle replaces sex and the interval. A bundle without screenInterval
            // sets the interval to null, and the row is then hidden.
            Bundle extras = data.getExtras();
            if (extras != null) {
                sex = extras.getString("sex");
                screenInterval = extras.getParcelable("screenInterval");

                String recommendInterval = null;
                String recommendDate = null;

                if (screenInterval != null) {
                    recommendInterval = screenInterval.getScreenInterval();
                    recommendDate = screenInterval.getScreenDate();
                }
                if (!TextUtils.isEmpty(recommendInterval)) {
                    recommendLayout.setVisibility(View.VISIBLE);
                    intervalText.setText(recommendInterval);
                } else {
                    recommendLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(recommendDate)) {
                    dateText.setText(recommendDate);
                }
            }
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    //返回监听
    @Override
    public void onBackPressed() {
        // Back is routed through returnResult so the caller always gets the sex and interval
        // back as a result.
        returnResult();
    }

    /**
     * Sex is always put, even when null, but the interval is put only when set, so the caller
     * finds no screenInterval key when none is known. The screen then finishes with result code
     * 1005.
     */
    private void returnResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("sex", sex);
        if (screenInterval != null) {
            bundle.putParcelable("screenInterval", screenInterval);
        }
        intent.putExtras(bundle);
        setResult(1005, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The header's left area returns the result exactly as back does, and the button opens the
        // screening flow.
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                returnResult();
                break;
            case R.id.activity_diabetes_report_btn:
                startScreening();
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Hands the current state to ScreeningActivity, including a null interval if none is known
     * yet. Any result it sends comes back to onActivityResult, which acts only on code 1005.
     */
    private void startScreening() {
        Intent intent = new Intent(DiabetesReportActivity.this, ScreeningActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sex", sex);
        bundle.putInt("classification", classification);
        bundle.putParcelable("screenInterval", screenInterval);
        bundle.putString("recordId", recordId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void rotatePointer(float val, View view) {
        // Each score unit turns the pointer 45 degrees, so a score of 4 gives 180. Every rotation
        // starts from 0.
        float toDegrees = val * 45f;
        // The pivot sits at half the view's own width and height, so the pointer spins about its
        // centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        // Keeps the pointer at its final angle after the one-second animation ends instead of
        // snapping back.
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }
}
