/*
 * Shows one doctor's avatar, name, title, specialty and introduction, read from the "doctorExpert"
 * Parcelable that ChooseDoctorActivity.openDoctorDetail puts in the intent. initListeners looks up
 * the views and initData fills them, so it depends on initListeners running first. The back button
 * in the header finishes the screen.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.DoctorExpert;
import com.pelnotro.eyeScope.util.AppConfig;

/**
 * 专家详情页
 */
public class ChooseDoctorDetailActivity        extends BaseActivity implements View.OnClickListener {

    private LinearLayout headerLeftLayout, headerRightLayout;
    private TextView headerTitle;
    private ImageView avatarView;
    private TextView nameText;
    private TextView professionText;
    private TextView specialtyText;
    private TextView introText;

    private Bundle extras;
    /**
     * Stays null when the intent has no extras or no "doctorExpert" entry.
     */
    private DoctorExpert doctorExpert;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_doctor_detail;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initData() {
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitle.setText(getString(R.string.choose_doctor_doctor_detail));
        extras = getIntent().getExtras();
        if (extras != null) {
            doctorExpert = extras.getParcelable("doctorExpert");
        }
        // With no doctor, every view keeps its layout default.
        if (doctorExpert != null) {
            String realName = doctorExpert.getDoctorName();
            String avatar = doctorExpert.getDoctorAvatar();
            String profession = doctorExpert.getDoctorTitle();
            String specialty = doctorExpert.getDoctorSpecialty();
            // Empty or null specialty and introduction show the placeholder "未填写" instead.
            specialty = TextUtils.isEmpty(specialty) ? "未填写" : specialty;
            String intro = doctorExpert.getIntroduction();
            intro = TextUtils.isEmpty(intro) ? "未填写" : intro;


            // Built the same way as in the doctor list rows: the "download" URL plus "?path=" and
            // the avatar path.
            String fullAvatarPath = AppConfig.getUrl("download") + "?path=" + avatar;
            ImageLoader.getInstance().displayImage(fullAvatarPath, avatarView, EyeApplication.imageOptionsAvatar);

            nameText.setText(realName);
            professionText.setText(profession);
            specialtyText.setText(specialty);
            introText.setText(intro);
        }
    }

    @Override
    protected void initListeners() {

        // 获取控件
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        // The right header area is looked up only so initData can hide it.
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        headerTitle = (TextView) findViewById(R.id.header_middle_tvw);

        avatarView = (ImageView) findViewById(R.id.choose_doctor_detail_ivw);
        nameText = (TextView) findViewById(R.id.choose_doctor_detail_name_tvw);
        professionText = (TextView) findViewById(R.id.choose_doctor_detail_profession_tvw);
        specialtyText = (TextView) findViewById(R.id.choose_doctor_detail_begood_value_tvw);
        introText = (TextView) findViewById(R.id.choose_doctor_detail_intro_value_tvw);

    }

    @Override
    public void onClick(View v) {
        // Only the header's back area is registered for clicks, in initViews.
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * 返回
     */
    private void goBack() {
        this.finish();
    }

}
