/*
 * Lets the user pick one of four magnification options (40x, 100x, 400x, 1000x) and opens
 * CameraActivity from the confirm button. initListeners looks up the header, the confirm button
 * and the three views of each option. After the base class has filled those fields, onCreate marks
 * 40x as chosen and sends every click to onClick. Each option click restyles all four options so
 * that exactly one looks selected; the choice is held only in how the views look, not in a field.
 * Leaving through the header's back text or icon finishes with a custom exit animation.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.camera.CameraActivity;

public class PhotoPanoramaActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageView leftIcon;
    private TextView leftText;

    private Button confirmButton;   // 确定按钮

    /**
     * Each option is a trio of layout, label and check mark, and the three are always passed
     * together to setOptionSelected or setOptionUnselected.
     */
    private RelativeLayout layout40;    //40x
    private RelativeLayout layout100;   //100x
    private RelativeLayout layout400;   //400x
    private RelativeLayout layout1000;  //1000x
    private TextView text40;
    private TextView text100;
    private TextView text400;
    private TextView text1000;
    private ImageView check40;
    private ImageView check100;
    private ImageView check400;
    private ImageView check1000;

    /**
     * 将倍数选项置成未选
     * @param relativeLayout 选项布局
     * @param textView 选项文字
     * @param imageView 选中标记图片
     */
    private void setOptionUnselected(RelativeLayout relativeLayout, TextView textView, ImageView imageView) {
        relativeLayout.setBackgroundResource(R.drawable.activity_photo_panorama_option_bg);
        textView.setTextColor(getResources().getColor(R.color.color_settings_font102));
        // INVISIBLE rather than GONE keeps the check mark's space, so the label does not shift
        // when an option is toggled.
        imageView.setVisibility(ImageView.INVISIBLE);
    }

    /**
     * 将倍数选项置成选中
     * @param relativeLayout 选项布局
     * @param textView 选项文字
     * @param imageView 选中标记图片
     */
    private void setOptionSelected(RelativeLayout relativeLayout, TextView textView, ImageView imageView) {
        relativeLayout.setBackgroundResource(R.drawable.activity_photo_panorama_option_selected_bg);
        textView.setTextColor(getResources().getColor(R.color.color_white));
        imageView.setVisibility(ImageView.VISIBLE);
    }

    /**
     * 关闭此页面
     */
    private void closeActivity() {
        // Goes through the overridden finish below, so the custom close animation applies.
        finish();
    }

    /**
     * 跳到相机
     */
    private void openCamera() {
        Intent intent = new Intent(PhotoPanoramaActivity.this, CameraActivity.class);
        // This screen is not finished here, so it stays beneath the camera and shows again when
        // the camera closes.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the layout and runs initListeners, which fills the fields used below.
        super.onCreate(savedInstanceState);
        EyeApplication.getInstance().onActivityAttached(this);

        // 40x is the default choice, and the other three options are cleared explicitly so their
        // look does not depend on the layout file's own styling.
        setOptionSelected(layout40, text40, check40);
        setOptionUnselected(layout100, text100, check100);
        setOptionUnselected(layout400, text400, check400);
        setOptionUnselected(layout1000, text1000, check1000);

        layout40.setOnClickListener(this);
        layout100.setOnClickListener(this);
        layout400.setOnClickListener(this);
        layout1000.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this transition replaces the default one. The 0 means no
        // enter animation for the screen underneath, and activity_close_out animates this screen
        // out.
        overridePendingTransition(0, R.anim.activity_close_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_panorama;
    }

    @Override
    protected void setupViews() {

    }

    /**
     * Empty because this screen does all its setup in initListeners and onCreate.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Besides finding views, this also sets the header texts, so the titles are already in
        // place when onCreate applies the default option.
        titleText = (TextView) findViewById(R.id.include_register_header_middle_tv);
        titleText.setText(getString(R.string.activity_photo_panorama_title));
        leftText = (TextView) findViewById(R.id.include_register_header_left_tv);
        leftText.setText(getString(R.string.include_header_left_tv));
        leftIcon = (ImageView) findViewById(R.id.include_register_header_left_iv);

        confirmButton = (Button) findViewById(R.id.activity_photo_panorama_confirm_bt);

        layout40 = (RelativeLayout) findViewById(R.id.activity_photo_panorama_40_ll);
        layout100 = (RelativeLayout) findViewById(R.id.activity_photo_panorama_100_ll);
        layout400 = (RelativeLayout) findViewById(R.id.activity_photo_panorama_400_ll);
        layout1000 = (RelativeLayout) findViewById(R.id.activity_photo_panorama_1000_ll);

        text40 = (TextView) findViewById(R.id.activity_photo_panorama_40_tv);
        text100 = (TextView) findViewById(R.id.activity_photo_panorama_100_tv);
        text400 = (TextView) findViewById(R.id.activity_photo_panorama_400_tv);
        text1000 = (TextView) findViewById(R.id.activity_photo_panorama_1000_tv);

        check40 = (ImageView) findViewById(R.id.activity_photo_panorama_40_iv);
        check100 = (ImageView) findViewById(R.id.activity_photo_panorama_100_iv);
        check400 = (ImageView) findViewById(R.id.activity_photo_panorama_400_iv);
        check1000 = (ImageView) findViewById(R.id.activity_photo_panorama_1000_iv);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onClick(View v) {
        // Every option branch clears the other three options and selects one, so exactly one stays
        // marked. For example, tapping 400x after 40x clears 40x, 100x and 1000x and marks 400x. A
        // new option must be added to all four branches and to the initial state in onCreate.
        switch (v.getId()) {
            // The back text and the back icon close the screen the same way.
            case R.id.include_register_header_left_tv:
                closeActivity();
                break;
            case R.id.include_register_header_left_iv:
                closeActivity();
                break;
            case R.id.activity_photo_panorama_confirm_bt:
                // 跳到相机
                openCamera();
                break;
            // 1000x
            case R.id.activity_photo_panorama_1000_ll:
                setOptionUnselected(layout40, text40, check40);
                setOptionUnselected(layout100, text100, check100);
                setOptionUnselected(layout400, text400, check400);
                setOptionSelected(layout1000, text1000, check1000);
                break;
            // 100x
            case R.id.activity_photo_panorama_100_ll:
                setOptionUnselected(layout40, text40, check40);
                setOptionSelected(layout100, text100, check100);
                setOptionUnselected(layout400, text400, check400);
                setOptionUnselected(layout1000, text1000, check1000);
                break;
            // 400x
            case R.id.activity_photo_panorama_400_ll:
                setOptionUnselected(layout40, text40, check40);
                setOptionUnselected(layout100, text100, check100);
                setOptionSelected(layout400, text400, check400);
                setOptionUnselected(layout1000, text1000, check1000);
                break;
            // 40x
            case R.id.activity_photo_panorama_40_ll:
                setOptionSelected(layout40, text40, check40);
                setOptionUnselected(layout100, text100, check100);
                setOptionUnselected(layout400, text400, check400);
                setOptionUnselected(layout1000, text1000, check1000);
                break;
        }
    }
}
