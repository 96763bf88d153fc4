/*
 * Collects a diabetic patient's sex, diabetes type, diagnosis date, glycated hemoglobin and
 * systolic pressure, turns them into a recommended number of months until the next screening and
 * the date that falls on, shows both, and posts them to the server. Extras from the launching
 * screen can pre-fill the form, set the retinopathy classification and supply a record id. The
 * screen id kept in screenId links successive submits to the returned result. The on-screen text
 * is the shared state: the calculate path and returnResult both read from the labels and fields,
 * and leaving the screen hands that text back with result code 1005.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.q.NextScreenCalculator;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.ScreenInterval;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the header, type, date and calculate rows, and as the text
 * watcher for the hemoglobin field only; the systolic field has no watcher.
 */
public class ScreeningActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private RelativeLayout sexLayout;
    private RelativeLayout typeLayout;
    private RelativeLayout diagnosisDateLayout;

    private TextView sexValue;
    private TextView typeValue;
    private TextView diagnosisDateValue;
    private TextView recommendDateValue;
    private TextView recommendMonthValue;

    private EditText hemoglobinEdit;
    private EditText systolicEdit;
    private Button calculateButton;

    private TextView classificationValue;

    private LinearLayout leftHeaderLayout;
    private LinearLayout rightHeaderLayout;
    private TextView headerTitle;
    private ImageView headerRightIcon;
    private OptionsPickerView optionPicker;
    private TimePickerView datePicker;
    /**
     * One yyyy-MM-dd format serves the date label, the parse of the diagnosis date in onClick and
     * the formatting of the next screening date, so all three must keep this pattern for that
     * parse to succeed.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set when a picker is opened from this screen; onBackPressed checks the flag before asking
     * the picker whether it is showing.
     */
    private boolean optionPickerShowing;
    private boolean datePickerShowing;
    private ArrayList<String> sexOptions;
    private ArrayList<String> typeOptions;

    /**
     * Record id from the extras; when present it is sent as examineEncryptId and the sex row stops
     * reacting to clicks.
     */
    private String recordId;
    /**
     * Server id of the screening interval, kept as a string; filled from the passed-in parcel or
     * from the server reply, then sent to the server as id and to the caller as siId.
     */
    private String screenId;
    private ScreenInterval screenInterval;

    private String sex;
    private String defaultSelection = "0";
    private String nextScreenDate;
    private String cachedDate;
    private int elapsedYears = 0;
    private int nextScreenMonths;
    /**
     * Start values only; the calculate path overwrites these three from the form before calling
     * the calculator.
     */
    private int systolicPressure = 6;
    private int hemoglobinValue = 12;
    private int diabetesType = 1;
    /**
     * Retinopathy grade from the extras; 0 or any value outside 1 to 4 shows the default label,
     * and any value above 0 marks the patient as follow-up for the calculator.
     */
    private int classification;
    private boolean isMale = true;
    private boolean isFollowUp = true;

    private OptionInputDialog dictDialog;
    private AnimatedProgressDialog progressDialog;
    private boolean loadingFlag;
    private Bundle extras;

    /**
     * 判断是否显示对话框
     */
    @Override
    public void onBackPressed() {

        // optionPickerShowing is tested first, so optionPicker is queried only when this screen
        // opened it; back then just closes the picker and stays here.
        if (optionPickerShowing && optionPicker.isShowing()) {
            optionPickerShowing = false;
            optionPicker.dismiss();
            return;
        }

        // Same for the date picker; only when neither picker is showing does back leave the screen
        // through returnResult.
        if (datePickerShowing && datePicker.isShowing()) {
            datePickerShowing = false;
            datePicker.dismiss();
            return;
        }

        returnResult();
    }

    /**
     * 关闭界面
     */
    private void returnResult() {

        // Every value is read from the on-screen text rather than the numeric fields, so the
        // caller receives exactly what is displayed, including values restored from the extras.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String sex = sexValue.getText().toString().trim();
        String type = typeValue.getText().toString().trim();
        String date = diagnosisDateValue.getText().toString().trim();
        String h = hemoglobinEdit.getText().toString().trim();
        String s = systolicEdit.getText().toString().trim();
        String mth = recommendMonthValue.getText().toString().trim();
        String day = recommendDateValue.getText().toString().trim();

        bundle.putString("sex", sex);
        // sex and siId are always put, even when empty or null; the interval parcel is added only
        // when a month value is shown.
        bundle.putString("siId", screenId);

        /** 判断下次筛查间隔是否为空 */
        if (!TextUtils.isEmpty(mth)) {
            // A fresh parcel is built from the form instead of reusing the one received, so edits
            // made on this screen are what the caller gets.
            ScreenInterval screenInterval = new ScreenInterval();
            // screenId is set from the passed-in interval or from the server reply; the id is left
            // unset while no id is known yet.
            if (!TextUtils.isEmpty(screenId)) {
                screenInterval.setId(Integer.parseInt(screenId));
            }
            /** 判断诊断类型是否为空 */
            if (!TextUtils.isEmpty(type)) {
                // Only the first character is parsed, which matches labels such as 2型 written by
                // the type picker or by loadIntentData: substring(0, 1) gives 2 and dmType becomes
                // 2.
                screenInterval.setDmType(Integer.parseInt(type.substring(0, 1)));
            }
            screenInterval.setDxDate(date);
            screenInterval.setGhb(h);
            screenInterval.setSp(s);
            screenInterval.setScreenDate(day);
            screenInterval.setScreenInterval(mth);
            bundle.putParcelable("screenInterval", screenInterval);
        }

        intent.putExtras(bundle);
        // The launching screen receives this bundle under result code 1005, and finish follows, so
        // the back key and the header button end the screen the same way.
        setResult(1005, intent);
        finish();
    }

    /***
     * 设置日期选择器日期区间、内容、回调
     */
    private void setupDatePicker() {
        // The current time is both the picker's first selection and, through updateDiagnosisDate,
        // the label's starting text, so the diagnosis date shows today until the user picks one or
        // loadIntentData replaces it.
        Date date = new Date();
        datePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        final Calendar calendar = Calendar.getInstance();
        // Selectable years run from 200 years back up to the current year; with cyclic scrolling
        // the wheels wrap around at their ends.
        datePicker.setRange(calendar.get(Calendar.YEAR) - 200, calendar.get(Calendar.YEAR));
        datePicker.setTime(date);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);
        updateDiagnosisDate(date);
        // Each confirmed pick rewrites the label in yyyy-MM-dd form; the calculate path later
        // parses the date back out of that text.
        datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                updateDiagnosisDate(date);
            }
        });
    }

    /**
     * 接收上个界面传递的信息
     */
    private void loadIntentData() {
        // Extras may be absent, in which case the form keeps today's date and the layout defaults.
        extras = getIntent().getExtras();
        if (extras != null) {
            recordId = extras.getString("recordId");
            // With a record id, the sex row's click listener is removed, so the sex passed in
            // stays as shown.
            if (!TextUtils.isEmpty(recordId)) {
                sexLayout.setOnClickListener(null);
            }
            // getInt yields 0 when the key is missing, which selects the default label and later
            // makes isFollowUp false.
            classification = extras.getInt("classification");
            switch (classification) {
                case 1:
                    classificationValue.setText("轻度非增殖期");
                    break;
                case 2:
                    classificationValue.setText("中度非增殖期");
                    break;
                case 3:
                    classificationValue.setText("重度非增殖期");
                    break;
                case 4:
                    classificationValue.setText("高危接增殖期");
                    break;
                default:
                    classificationValue.setText("无明显视网膜病变");
                    break;
            }
            sex = extras.getString("sex");
            sexValue.setText(sex);

            screenInterval = extras.getParcelable("screenInterval");
            if (screenInterval != null) {
                // The parcel's id becomes screenId so the next submit refers to this interval;
                // dmType is shown as the number followed by 型 so returnResult can read it back
                // from the first character.
                screenId = String.valueOf(screenInterval.getId());
                typeValue.setText(screenInterval.getDmType() + "型");
                diagnosisDateValue.setText(screenInterval.getDxDate());
                hemoglobinEdit.setText(screenInterval.getGhb());
                systolicEdit.setText(screenInterval.getSp());
                recommendMonthValue.setText(screenInterval.getScreenInterval());
                recommendDateValue.setText(screenInterval.getScreenDate());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diabetes_screening;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initListeners() {
        leftHeaderLayout = findViewById(R.id.include_header_left_llt);
        rightHeaderLayout = findViewById(R.id.include_header_right_llt);
        headerTitle = findViewById(R.id.header_middle_tvw);
        headerRightIcon = findViewById(R.id.include_header_right_ivw);
        headerTitle.setText(getString(R.string.activity_diabetes_report_btn));
        headerRightIcon.setImageResource(R.mipmap.activity_diabetes_about);

        sexLayout = findViewById(R.id.activity_diabetes_screening_sex_rlt);
        typeLayout = findViewById(R.id.activity_diabetes_screening_type_rlt);
        diagnosisDateLayout = findViewById(R.id.activity_diabetes_diagnosis_date_rlt);

        sexValue = findViewById(R.id.activity_diabetes_screening_value_tvw);
        typeValue = findViewById(R.id.activity_diabetes_screening_type_value_tvw);
        diagnosisDateValue = findViewById(R.id.activity_diabetes_diagnosis_date_value_tvw);

        calculateButton = findViewById(R.id.activity_diabetes_calculate_btn);

        hemoglobinEdit = findViewById(R.id.activity_diabetes_diagnosis_hemoglobin_value_ett);
        systolicEdit = findViewById(R.id.activity_diabetes_systolic_pressure_value_ett);
        recommendMonthValue = findViewById(R.id.activity_diabetes_recommend_month_value_tvw);
        recommendDateValue = findViewById(R.id.activity_diabetes_recommend_date_value_tvw);

        classificationValue = (TextView) findViewById(R.id.activity_diabetes_classification_value_tvw);

        // 创建等待缓冲动画对象
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        // Touches outside do not close the waiting dialog, but the back key can.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }

    @Override
    protected void initViews() {
        /** 绑定事件 */
        leftHeaderLayout.setOnClickListener(this);
        rightHeaderLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        diagnosisDateLayout.setOnClickListener(this);
        calculateButton.setOnClickListener(this);
        /** 设置编辑框内容监听 */
        hemoglobinEdit.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
    }

    /**
     * setupDatePicker must run before loadIntentData: the picker first writes today's date into
     * the diagnosis label, and only afterwards can a passed-in diagnosis date overwrite it;
     * reversed, the passed-in date would be replaced by today.
     */
    @Override
    protected void setupViews() {
        // 设置日期选择器日期区间、内容、回调
        setupDatePicker();
        // 接收上个界面传递的信息
        loadIntentData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            /** 关闭界面 */
            case R.id.include_header_left_llt:
                returnResult();
                break;

            /** 点击打开网页 */
            case R.id.include_header_right_llt:
                // Opens the web view with a fixed page and title; the empty third argument becomes
                // the type extra.
                openWebPage("http://vendor.example/screeninginterval.html", "关于筛查间隔", "");
                break;

            /** 根据字典显示糖尿病类型选择器 */
            case R.id.activity_diabetes_screening_type_rlt:
                // The key passed is sex, as it stands; the dialog is rebuilt on every tap, so the
                // listener is attached to the new instance after showDictPicker returns and writes
                // the chosen value, such as 1型, into the type label.
                showDictPicker("sex", "糖尿病类型", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        typeValue.setText(dict.getDictValue());
                    }
                });
                break;

            /** 显示诊断日期 */
            case R.id.activity_diabetes_diagnosis_date_rlt:
                // Marks the picker as opened here so the back key closes it instead of leaving the
                // screen.
                datePickerShowing = true;
                // 隐藏键盘
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(diagnosisDateLayout.getWindowToken(), 0);
                datePicker.show();
                break;

            /** 提交计算筛查时间 */
            case R.id.activity_diabetes_calculate_btn:
                String sex = sexValue.getText().toString().trim();
                String type = typeValue.getText().toString().trim();
                String date = diagnosisDateValue.getText().toString().trim();
                String hemoglobin = hemoglobinEdit.getText().toString().trim();
                String systolic = systolicEdit.getText().toString().trim();
                // Hemoglobin is checked before systolic; each empty field shows a one-button alert
                // whose handler does nothing, leaving the form unchanged and nothing calculated or
                // sent.
                if (TextUtils.isEmpty(hemoglobin)) {
                    new AlertDialogBuilder(this)
                            .builder().setCancelable(true).setCanceledOnTouchOutside(false)
                            .setMsg("请输入糖化血红蛋白")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                } else if (TextUtils.isEmpty(systolic)) {
                    new AlertDialogBuilder(this)
                            .builder().setCancelable(true).setCanceledOnTouchOutside(false)
                            .setMsg("请输入收缩压")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                } else {
                    // Only the exact label 女 counts as female; any other text, including an empty
                    // label, is treated as male.
                    if (sex.equals("女")) {
                        isMale = false;
                    } else {
                        isMale = true;
                    }
                    // Type labels other than 1型 and 2型, such as an empty label, map to 0.
                    if (type.equals("1型")) {
                        diabetesType = 1;
                    } else if (type.equals("2型")) {
                        diabetesType = 2;
                    } else {
                        diabetesType = 0;
                    }
                    // Both inputs are parsed as whole numbers and reach the calculator as ints.
                    hemoglobinValue = Integer.parseInt(hemoglobin);
                    systolicPressure = Integer.parseInt(systolic);

                    Date dateTime = null;
                    try {
                        // The diagnosis date is read back from the label text, so it relies on the
                        // label holding a yyyy-MM-dd value.
                        dateTime = dateFormat.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Date today = new Date();

                    // Whole months from diagnosis to today: a diagnosis fourteen calendar months
                    // back but on a later day of the month counts as 13.
                    int month = monthsBetween(today, dateTime);
                    Logger.getInstance().error(ScreeningActivity.class, "monthDiff month = " + month);
                    // Partial years round up: 13 months gives 2 years, 12 gives 1, 0 gives 0.
                    elapsedYears = monthsToYears(month);
                    // Any classification above 0 counts as follow-up.
                    isFollowUp = classification > 0;
                    /** 计算下次筛查间隔 */
                    nextScreenMonths = NextScreenCalculator.computeDistance(diabetesType, elapsedYears, isMale,
                            hemoglobinValue, systolicPressure,
                            isFollowUp);
                    Logger.getInstance().error(ScreeningActivity.class, "calNextScreenTime month = " + nextScreenMonths);
                    recommendMonthValue.setText(String.valueOf(nextScreenMonths));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(today);
                    // Calendar clamps the day of month when adding months, so 1 month added to the
                    // 31st lands on the last day of a 30-day month.
                    calendar.add(Calendar.MONTH, nextScreenMonths);
                    nextScreenDate = dateFormat.format(calendar.getTime());
                    recommendDateValue.setText(nextScreenDate);

                    /** 提交数据到服务器 */
                    if (!TextUtils.isEmpty(String.valueOf(nextScreenMonths)) && !TextUtils.isEmpty(nextScreenDate)) {
                        // The parsed numbers are sent rather than the raw text, so hemoglobin
                        // typed as 07 goes out as 7; recordId is sent as examineEncryptId.
                        submitScreening(diabetesType, date, String.valueOf(hemoglobinValue), String.valueOf(systolicPressure),
                                String.valueOf(nextScreenMonths), nextScreenDate, recordId);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps hemoglobin at most 100: typing 150 resets the text to 100 and moves the cursor to
        // the end; that setText fires this watcher again, but 100 is not above 100, so it stops
        // there.
        String hemoglobin = hemoglobinEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(hemoglobin)) {
            if (Integer.parseInt(hemoglobin) > 100) {
                hemoglobinEdit.setText("100");
                hemoglobinEdit.setSelection(hemoglobinEdit.getText().length());
            }
        }
    }

    /**
     * Writes the date through the shared dateFormat, the same one the calculate path parses with.
     */
    private void updateDiagnosisDate(Date date) {
        diagnosisDateValue.setText(formatDate(date));
    }

    public String formatDate(Date date) {
        return dateFormat.format(date);
    }


    /**
     * Loads the given strings as a single non-cyclic option wheel and shows the picker.
     */
    private void showOptionPicker(ArrayList<String> options) {
        optionPicker.setPicker(options);
        optionPicker.setCyclic(false);
        optionPicker.show();
    }

    /**
     * 显示字典选择对话框
     *
     * @param key     key
     * @param title   标题
     * @param isInput 是否显示输入框
     */
    private void showDictPicker(String key, String title,
                                boolean isInput) {
        // The type choices are fixed here, not loaded: two entries with ids 0 and 1 and values 1型
        // and 2型, both under the given key.
        ArrayList<Dicts> list = new ArrayList<>();
        Dicts dict = new Dicts();
        dict.setDictId("0");
        dict.setDictKey(key);
        dict.setDictValue("1型");
        list.add(dict);
        dict = new Dicts();
        dict.setDictId("1");
        dict.setDictKey(key);
        dict.setDictValue("2型");
        list.add(dict);

        // A new dialog replaces dictDialog on each call, so callers attach their select listener
        // after this method returns.
        dictDialog = new OptionInputDialog(this).builder();
        dictDialog.setTitle(title);
        dictDialog.setInputVisible(isInput);
        dictDialog.setItems(list);
        dictDialog.show();
    }

    /**
     * Rounds any remainder up to a full year, so 25 months gives 3; monthsBetween hands this a
     * count of 0 or more.
     */
    private int monthsToYears(int months) {
        int year;
        if (months % 12 == 0) {
            year = months / 12;
        } else {
            year = months / 12 + 1;
        }
        return year;
    }

    /**
     * 提交数据到服务器
     *
     * @param dmType            糖尿病类型
     * @param dxDate            诊断日期
     * @param ghb               糖化血红蛋白
     * @param sp                收缩压
     * @param screenInterval    下次筛查间隔
     * @param screenDate        下次筛查日期
     * @param examineEncryptId 诊断记录ID
     */
    private void submitScreening(
            final int dmType,
            final String dxDate,
            final String ghb,
            final String sp,
            final String screenInterval,
            final String screenDate,
            final String examineEncryptId) {

        // The waiting dialog is shown here and passed to the request helper together with the
        // data.
        progressDialog.show();
        Map<String, Object> data = new HashMap<>();
        // id is included only once a screen id is known, and examineEncryptId only when a record
        // id was passed in; the other six fields are always sent.
        if (!TextUtils.isEmpty(screenId)) {
            data.put("id", screenId);
        }
        data.put("dmType", dmType);
        data.put("dxDate", dxDate);
        data.put("ghb", ghb);
        data.put("sp", sp);
        data.put("screenInterval", screenInterval);
        data.put("screenDate", screenDate);
        if (!TextUtils.isEmpty(examineEncryptId)) {
            data.put("examineEncryptId", examineEncryptId);
        }

        Logger.getInstance().error(DiabetesReportActivity.class,
                "addScreenInterval data = " + data);

        // The endpoint is looked up in AppConfig under the addScreenintervals key.
        String url = AppConfig.getConfigItem("addScreenintervals");
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("post", url, data, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // The server's returnObject becomes screenId, so a later calculation sends it as
                // id and returnResult passes it back as siId.
                String siId = map.get("returnObject");
                screenId = siId;
                Logger.getInstance().error(SettingsSignActivity.class,
                        "addScreenInterval siId = " + screenId);
            }

            // Messages and errors are ignored here, leaving screenId unchanged.
            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onEmpty() {
                // An empty reply sends the same arguments again by calling this method, which
                // shows the waiting dialog once more.
                submitScreening(dmType, dxDate, ghb, sp, screenInterval, screenDate, examineEncryptId);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }
        });
    }

    /**
     * 计算两个日期之间的月份
     *
     * @param date1 较晚的日期
     * @param date2 较早的日期
     * @return 月份，date1 早于 date2 时为 0
     */
    public static int monthsBetween(Date date1, Date date2) {
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.setTime(date1);
        endCalendar.setTime(date2);
        // A later second date returns 0 at once; otherwise date1 is not earlier than date2 and the
        // result below is 0 or more.
        if (startCalendar.getTimeInMillis() < endCalendar.getTimeInMillis()) {
            return 0;
        }
        // Each date becomes a month index, year times 12 plus month, and one is dropped when the
        // later date's day of month is below the earlier one's: day 10 against day 20 fourteen
        // months before gives 14 - 1 = 13; time of day is ignored.
        int sMonth = startCalendar.get(Calendar.YEAR) * 12 + startCalendar.get(Calendar.MONTH);
        int sDay = startCalendar.get(Calendar.DATE);
        int eMonth = endCalendar.get(Calendar.YEAR) * 12 + endCalendar.get(Calendar.MONTH);
        int eDay = endCalendar.get(Calendar.DATE);

        int flag = sDay < eDay ? 1 : 0;
        return sMonth - eMonth - flag;
    }

    /**
     * 打开网页
     *
     * @param url      网址
     * @param title    标题
     * @param shareUrl 传给页面的 type 值
     */
    private void openWebPage(String url, String title, String shareUrl) {
        // The third argument is stored under the type key; the page is started with request code
        // 0.
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("type", shareUrl);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

}
