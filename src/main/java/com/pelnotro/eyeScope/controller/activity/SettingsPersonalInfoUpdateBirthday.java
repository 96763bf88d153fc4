/*
 * Lets the user change the birthday stored in their doctor profile. When the screen sets up, the
 * stored birthday is read, parsed with dateFormat, and used to preset the date picker and label.
 * Picking a date writes it into the label. Commit reads the label back and sends it to the
 * "updateDoctor" endpoint together with the stored sex, name and avatar. A parsed profile reply
 * replaces the stored profile and closes the screen with result code 1111. The back arrow closes
 * the screen without setting that code.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.text.TextUtils;
import android.view.View;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import widget.picker.date.DatePicker;

/**
 * 修改生日
 */
public class SettingsPersonalInfoUpdateBirthday extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView commitButton;
    private LinearLayout backButton;
    private TextView birthdayText;
    private DatePicker datePicker;
    /**
     * Parses the stored birthday and formats picked dates, so both use one pattern, for example
     * "1985-03-07"; a value in another pattern shows no birthday at start.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    // 上一次修改的生日
    private String birthday;
    // 加载数据提示框
    private AnimatedProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_personal_updatebirthday;
    }


    @Override
    protected void setupViews() {
        // Holds the stored value until commit, when onClick replaces it with the label text.
        birthday = PrefsManager.getInstance(this).getDoctor().getBirthday();
        // Needs birthday set first, because initDatePicker parses it to preset the picker and
        // label.
        initDatePicker();
    }

    @Override
    protected void initViews() {
        // 按钮默认能点击
        commitButton.setEnabled(true);
        // The views assigned in initListeners are used here, so initListeners must have run before
        // this.
        commitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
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

        birthdayText = (TextView) findViewById(R.id.activity_settings_personal_updatebirthday_value_tv);

        titleText.setText(R.string.activity_settings_personal_info_birthday_tv);

        // 加载提示框
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onBackPressed() {
        // While the picker is open, back only closes it; a second press leaves the screen.
        if (datePicker.isPickerShowing()) {
            datePicker.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_settings_personal_updatebirthday_value_tv:
                datePicker.show();
                break;
            case R.id.include_settings_header_commit_tv:
                // The label is the only place a picked date is kept. If no birthday was stored and
                // nothing was picked, the label text is empty and nothing is sent.
                birthday = birthdayText.getText().toString().trim();
                if (!TextUtils.isEmpty(birthday)) {
                    submitBirthday(birthday);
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



    private void showBirthday(Date date) {
        StringBuilder sb = new StringBuilder();
        sb.append(formatDate(date));
        birthdayText.setText(sb.toString());
    }

    /**
     * 提交生日
     */
    private void submitBirthday(final String birthday) {
        // Passed on to NovateHelper.request along with the request.
        progressDialog.show();

        Map<String, Object> params = new HashMap<>();
        // The update call carries the whole profile, so the fields not being edited are resent
        // from the stored doctor unchanged.
        params.put("sex", PrefsManager.getInstance(this).getDoctor().getSex());
        params.put("name", PrefsManager.getInstance(this).getDoctor().getName());
        params.put("birthday", birthday);
        params.put("avatar", PrefsManager.getInstance(this).getDoctor().getAvatar());

        String url = AppConfig.getConfigItem("updateDoctor");

        new NovateHelper(this).request("put", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A null parse leaves the screen open with the stored profile untouched.
                UserDTO userDTO = new ResponseParser().parseUserDTO(map.get("returnObject"));

                if (userDTO == null) return;

                // Replacing the stored profile means other screens that read PrefsManager see the
                // new birthday.
                PrefsManager.getInstance(SettingsPersonalInfoUpdateBirthday.this).setDoctorDto(userDTO);

                finishWithResult();
            }

            @Override
            public void onEmpty() {
                // Sends the same birthday again on an empty reply, reusing the value captured in
                // the final parameter.
                submitBirthday(birthday);
            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {

            }
        });
    }

    /**
     * Finishes without calling setResult, unlike finishWithResult.
     */
    private void goBack() {
        finish();
    }

    /**
     * 初始化日期选择器
     */
    private void initDatePicker() {
        // 初始化当前日期
        Date date = null;

        try {
            // A stored birthday that does not match yyyy-MM-dd leaves date null. That null is
            // still passed to setSelectedDate, but not to showBirthday below.
            date = dateFormat.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        datePicker = new DatePicker(this, DatePicker.PickerType.YEAR_MONTH_DAY);

        // Taken when the picker is built, so the range is fixed for the life of this screen.
        Calendar calendar = Calendar.getInstance();
        // 定义日期选择器的范围
        datePicker.setYearRange(calendar.get(Calendar.YEAR) - 200, calendar.get(Calendar.YEAR));
        // 设置当前日期
        datePicker.setSelectedDate(date);
        // 设置日期循环滚动
        datePicker.setCyclic(true);
        // 设置是否显示标签
        datePicker.setShowLabel(true);
        if (date != null) {
            showBirthday(date);
        }
        // 设置监听日期选择
        datePicker.setOnDateSelectListener(new DatePicker.OnDateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                // Only updates the label; nothing is sent until commit is pressed.
                showBirthday(date);
            }
        });
    }

    /**
     * 设置返回标识
     */
    private void finishWithResult() {
        // Set only after a successful update, so the caller can tell a change from a plain back
        // exit.
        setResult(1111);
        finish();
    }

    public String formatDate(Date date) {
        // Uses the shared dateFormat, so the result has the same pattern that initDatePicker
        // parses.
        return dateFormat.format(date);
    }

}
