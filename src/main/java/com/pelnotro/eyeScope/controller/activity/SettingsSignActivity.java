/*
 * Shows the user's sign-in history on a one-card calendar and lets them sign in for today. After
 * setup, loadSignRecords queries the server, marks each record's day of the month on the card, and
 * reads the last record's streak. If that record is today, the sign button is swapped for the
 * success button; if it is yesterday, only the streak is shown. submitSign posts to "signs", and
 * on a parsed reply onSignSuccess marks the card and shows the streak plus one. continuousDays
 * carries the streak from the load to the sign step.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.SignIn;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.xiaowu.calendar.CalendarCard;
import com.xiaowu.calendar.CalendarViewAdapter;
import com.xiaowu.calendar.CustomDate;
import com.xiaowu.calendar.NoScrollViewPager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 签到Activity
 */
public class SettingsSignActivity extends BaseActivity implements View.OnClickListener, CalendarCard.OnCellClickListener {
    /**
     * Holds a single card; the adapter and slideCalendar both index into it.
     */
    private CalendarCard[] calendarViews;
    private CalendarCard[] currentViews;
    private CalendarViewAdapter<CalendarCard> calendarAdapter;

    private TextView titleText;
    private LinearLayout rightLayout;
    private LinearLayout backButton;
    private Button signButton;
    private Button signSuccessButton;
    private NoScrollViewPager calendarPager;
    private TextView countText;

    // 加载数据提示框
    private AnimatedProgressDialog progressDialog;
    // 滑动方向
    private SlideDirection slideDirection;
    // 上次选中坐标
    private int lastPosition;
    // 连续签到天数
    private int continuousDays;
    private DateFormat dateFormat;
    private DateFormat dayFormat;

    /**
     * 滑动方向：左，右，不滑动
     */
    enum SlideDirection {RIGHT, LEFT, NO_SILDE}

    public SettingsSignActivity() {
        // Starting page position for the first updateSlideDirection comparison.
        this.lastPosition = 498;
        this.slideDirection = SlideDirection.NO_SILDE;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Pulls the day of the month out of a parsed date, so a record whose day is "09" becomes
        // 9.
        this.dayFormat = new SimpleDateFormat("dd");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_sign;
    }


    @Override
    protected void setupViews() {
        // The loop and the array size both fix the card count at one.
        calendarViews = new CalendarCard[1];

        for (int i = 0; i < 1; i++) {
            calendarViews[i] = new CalendarCard(this, this);
        }

        calendarAdapter = new CalendarViewAdapter<>(calendarViews);
        bindCalendarAdapter();
        // Paging is turned off, so the single card is the only page shown.
        calendarPager.setNoScroll(true);


        // Runs loadSignRecords on this thread's looper about 10 ms later, instead of during
        // setupViews.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 加载签到记录
                loadSignRecords();
            }
        }, 10);
    }

    @Override
    protected void initViews() {
        backButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
    }


    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_settings_header_bar).init();
    }

    @Override
    protected void initListeners() {
        titleText = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        titleText.setText(getString(R.string.activity_settings_sign_title_tv));
        rightLayout = (LinearLayout) findViewById(R.id.include_settings_header_right);
        rightLayout.setVisibility(View.INVISIBLE);
        backButton = (LinearLayout) findViewById(R.id.include_settings_header_left);
        signButton = (Button) findViewById(R.id.activity_settings_sign_btn);
        signSuccessButton = (Button) findViewById(R.id.activity_settings_sign_success_btn);
        calendarPager = (NoScrollViewPager) findViewById(R.id.activity_settings_sign_calendar_vpr);

        countText = (TextView) findViewById(R.id.activity_settings_sign_count_tvw);
        // Starts at "0" and stays there if no record from today or yesterday is found.
        countText.setText("0");

        // 加载提示框
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog can't be closed by back or by touching outside, so the user waits for the
        // request.
        progressDialog.setCancelable(false);

        signButton.setVisibility(View.VISIBLE);
        signSuccessButton.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_settings_header_left:
                goBack();
                break;
            case R.id.activity_settings_sign_btn:
                submitSign();
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private String dateDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Counts back whole calendar days from now; 0 gives today and 1 gives yesterday, both
        // formatted with dateFormat to compare with record dates.
        calendar.add(Calendar.DATE, -days);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 加载签到记录
     */
    private void loadSignRecords() {
        progressDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        String url = AppConfig.getConfigItem("querySignsByDate");

        new NovateHelper(this).request("get", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                ArrayList<SignIn> signIns = new ResponseParser().parseSignIns(map.get("returnObject"));

                // With no records, the dialog is dismissed and the card, buttons and count stay as
                // set up.
                if (signIns.isEmpty()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    return;
                }


                ArrayList<Integer> daysHasThingList = new ArrayList<>();
                Date date;

                for (SignIn signIn : signIns) {
                    String signDate = signIn.getSignDate();
                    try {
                        // Records whose date fails to parse are skipped; the others still mark the
                        // card.
                        date = dateFormat.parse(signDate);
                        daysHasThingList.add(Integer.parseInt(dayFormat.format(date)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Treated as the latest sign-in; the comparisons below assume the list ends with
                // the newest record.
                SignIn last = signIns.get(signIns.size() - 1);

                // Signed in today: the sign button is hidden, so submitSign can't be reached again
                // from this screen.
                if (dateDaysAgo(0).equals(last.getSignDate())) {
                    signButton.setVisibility(View.GONE);
                    signSuccessButton.setVisibility(View.VISIBLE);
                    continuousDays = last.getConDays();
                    countText.setText(String.valueOf(last.getConDays()));
                } else if (dateDaysAgo(1).equals(last.getSignDate())) {
                    continuousDays = last.getConDays();
                    countText.setText(String.valueOf(last.getConDays()));
                }

                // Marks only days of the month, so the card shows which day numbers have a record,
                // not which months.
                calendarViews[0].setDaysHasThingList(daysHasThingList);
                calendarViews[0].update();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onEmpty() {
                // Repeats the whole query on an empty reply.
                loadSignRecords();
            }

            @Override
            public void onMessage(String msg) {
                // Dismisses the dialog but changes nothing else on screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {

            }
        });
    }


    /**
     * 点击签到
     */
    private void submitSign() {
        progressDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        String url = AppConfig.getConfigItem("signs");

        new NovateHelper(this).request("post", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A null parse dismisses the dialog and keeps the sign button showing, so the user
                // can try again.
                if (new ResponseParser().parseSignIn(map.get("returnObject")) == null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    return;
                }

                onSignSuccess();
            }

            @Override
            public void onEmpty() {
                // Posts the sign-in again on an empty reply.
                submitSign();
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
     * 签到成功
     */
    private void onSignSuccess() {
        calendarViews[0].setSigned(true);
        signButton.setVisibility(View.GONE);
        signSuccessButton.setVisibility(View.VISIBLE);
        // The new streak is computed on the client: a last record from yesterday with conDays 4
        // shows 5, and no such record shows 1.
        countText.setText(String.valueOf(continuousDays + 1));
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private void goBack() {
        finish();
    }

    private void bindCalendarAdapter() {
        calendarPager.setAdapter(calendarAdapter);
    }

    /**
     * 根据页面位置记录滑动方向
     */
    private void updateSlideDirection(int position) {
        // Equal positions leave the direction as it was; for example 499 after 498 gives RIGHT,
        // and 497 gives LEFT.
        if (position > lastPosition) {
            slideDirection = SlideDirection.RIGHT;
        } else if (position < lastPosition) {
            slideDirection = SlideDirection.LEFT;
        }
        lastPosition = position;
    }

    /**
     * 按滑动方向切换日历页
     */
    private void slideCalendar(int position) {
        currentViews = calendarAdapter.getAllItems();
        if (slideDirection == SlideDirection.RIGHT) {
            // With one card, position % 1 is always 0, so the same card slides whichever page
            // position is given.
            currentViews[position % currentViews.length].rightSlide();
        } else if (slideDirection == SlideDirection.LEFT) {
            currentViews[position % currentViews.length].leftSlide();
        }
        // Reset so each recorded direction slides the card only once.
        slideDirection = SlideDirection.NO_SILDE;
    }


    @Override
    public void clickDate(CustomDate dateData) {

    }

    @Override
    public void changeDate(CustomDate dateData) {

    }

}
