/*
 * Lets the user edit the name in their doctor profile. The text field is prefilled with the stored
 * name. A text watcher enables the commit button only while the trimmed input is non-empty. Commit
 * sends the new name with the stored sex, birthday and avatar to the "updateDoctor" endpoint. On a
 * parsed profile reply, the reply is stored and the screen finishes with result code 1111.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/*
* 修改姓名
* */
public class SettingsPersonalInfoUpdateName extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Assigned in initListeners; setupViews and initViews depend on that having run first.
     */
    private EditText nameEdit;
    private TextView commitButton;
    private TextView titleText;
    private LinearLayout backButton;

    // 输入的姓名
    private String name;
    // 加载数据提示框
    private AnimatedProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_personal_updatename;
    }


    @Override
    protected void setupViews() {
        // Added before setText, so prefilling fires onTextChanged and sets the commit button's
        // starting state. A stored name that trims to empty leaves the button disabled.
        nameEdit.addTextChangedListener(this);
        nameEdit.setText(PrefsManager.getInstance(this).getDoctor().getName());
    }

    @Override
    protected void initViews() {
        commitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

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
        nameEdit = (EditText) findViewById(R.id.activity_settings_personal_updatename_tv);

        titleText.setText(R.string.activity_settings_personal_updatename_username_tv);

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
            case R.id.include_settings_header_commit_tv:
                // Checks for empty again on click, so a whitespace-only entry is never sent even
                // if the button's state was not updated.
                name = nameEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    submitName(name);
                }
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /*
    * 控制输入框变化事件
    * */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field instead of s and trims it, so an entry of only spaces counts as empty.
        name = nameEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(name)) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /*
    * 上传修改
    * */
    private void submitName(final String name) {
        progressDialog.show();

        // The update resends the full profile, with every field except the name taken from the
        // stored doctor.
        Map<String, Object> params = new HashMap<>();
        params.put("sex", PrefsManager.getInstance(this).getDoctor().getSex());
        params.put("name", name);
        params.put("birthday", PrefsManager.getInstance(this).getDoctor().getBirthday());
        params.put("avatar", PrefsManager.getInstance(this).getDoctor().getAvatar());

        String url = AppConfig.getConfigItem("updateDoctor");

        new NovateHelper(this).request("put", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // If parsing gives null, the screen stays open and the stored profile is kept.
                UserDTO userDTO = new ResponseParser().parseUserDTO(map.get("returnObject"));

                if (userDTO == null) return;

                PrefsManager.getInstance(SettingsPersonalInfoUpdateName.this).setDoctorDto(userDTO);

                finishWithResult();
            }

            @Override
            public void onEmpty() {
                // Here name is the final parameter, which hides the field, so the retry sends the
                // same value that was first submitted.
                submitName(name);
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
     * 设置返回标识
     */
    private void finishWithResult() {
        // Called only after the new profile is stored; goBack exits without a result code.
        setResult(1111);
        finish();
    }

}
