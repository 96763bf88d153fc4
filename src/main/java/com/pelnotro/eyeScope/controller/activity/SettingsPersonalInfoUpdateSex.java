/*
 * Lets the user choose the sex in their doctor profile, coded as "0" for the man row and "1" for
 * the woman row. At setup, the stored code is read into the sex field and a tick is shown on the
 * matching row. Tapping a row moves the tick and updates the field. Commit sends the field with
 * the stored name, birthday and avatar to the "updateDoctor" endpoint. A parsed profile reply is
 * stored and the screen finishes with result code 1111.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.UserDTO;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改性别
 */
public class SettingsPersonalInfoUpdateSex extends BaseActivity implements View.OnClickListener {

    /**
     * Tick icons; exactly one is visible at a time, matching the sex field.
     */
    private ImageView manImage;
    private ImageView womanImage;
    private RelativeLayout manLayout;
    private RelativeLayout womanLayout;
    private TextView commitButton;
    private TextView titleText;
    private LinearLayout backButton;


    // 性别
    private String sex;
    // 加载数据提示框
    private AnimatedProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_personal_updatesex;
    }


    @Override
    protected void setupViews() {
        // 按钮默认能点击
        commitButton.setEnabled(true);

        // Needs the tick views from initListeners, so it must run after them.
        refreshSelection();
    }

    @Override
    protected void initViews() {
        commitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        manLayout.setOnClickListener(this);
        womanLayout.setOnClickListener(this);

    }



    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_settings_personal_update).init();
    }

    @Override
    protected void initListeners() {
        // 头标题栏
        backButton = (LinearLayout) findViewById(R.id.include_settings_header_left);
        titleText = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        commitButton = (TextView) findViewById(R.id.include_settings_header_commit_tv);
        manImage = (ImageView) findViewById(R.id.activity_settings_personal_updateSex_man_iv);
        womanImage = (ImageView) findViewById(R.id.activity_settings_personal_updateSex_woman_iv);
        manLayout = (RelativeLayout) findViewById(R.id.activity_settings_personal_updateSex_man_rl);
        womanLayout = (RelativeLayout) findViewById(R.id.activity_settings_personal_updateSex_woman_rl);

        titleText.setText(R.string.activity_settings_personal_info_sex_tv);

        // 加载提示框
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_settings_personal_updateSex_man_rl:
                manImage.setVisibility(View.VISIBLE);
                womanImage.setVisibility(View.INVISIBLE);
                // Code "0" goes with the man row here and in refreshSelection; the two places must
                // stay in step.
                sex = "0";
                break;
            case R.id.activity_settings_personal_updateSex_woman_rl:
                sex = "1";
                manImage.setVisibility(View.INVISIBLE);
                womanImage.setVisibility(View.VISIBLE);
                break;
            case R.id.include_settings_header_commit_tv:
                // Sends the field as it is now, which is the stored code if no row was tapped.
                submitSex(sex);
                break;
            case R.id.include_settings_header_left:
                goBack();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * 提交性别
     */
    private void submitSex(final String sex) {
        progressDialog.show();

        Map<String, Object> params = new HashMap<>();
        // Only sex comes from the screen; the other profile fields are resent from the stored
        // doctor.
        params.put("sex", sex);
        params.put("name", PrefsManager.getInstance(this).getDoctor().getName());
        params.put("birthday", PrefsManager.getInstance(this).getDoctor().getBirthday());
        params.put("avatar", PrefsManager.getInstance(this).getDoctor().getAvatar());

        String url = AppConfig.getConfigItem("updateDoctor");

        new NovateHelper(this).request("put", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                UserDTO userDTO = new ResponseParser().parseUserDTO(map.get("returnObject"));

                // A null parse keeps the screen open and the stored profile unchanged.
                if (userDTO == null) return;

                PrefsManager.getInstance(SettingsPersonalInfoUpdateSex.this).setDoctorDto(userDTO);

                finishWithResult();
            }

            @Override
            public void onEmpty() {
                // The final parameter hides the field, so the retry sends the value from the first
                // call even if a row was tapped in between.
                submitSex(sex);
            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {

            }
        });
    }

    private void goBack() {
        finish();
    }

    /**
     * 刷新性别选择
     */
    private void refreshSelection() {
        // Also sets the field that commit sends, so an untouched screen resubmits the stored
        // value.
        sex = PrefsManager.getInstance(this).getDoctor().getSex();

        // Only "0" selects the man row; any other stored value, "1" or otherwise, shows the woman
        // tick.
        if (sex.equals("0")) {
            manImage.setVisibility(View.VISIBLE);
            womanImage.setVisibility(View.INVISIBLE);
        } else {
            manImage.setVisibility(View.INVISIBLE);
            womanImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置返回标识
     */
    private void finishWithResult() {
        // Reached only from a successful update; the back arrow finishes without it.
        setResult(1111);
        finish();
    }

}
