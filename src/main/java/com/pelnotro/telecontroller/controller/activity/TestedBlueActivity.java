/*
 * Shows the finished result of an eye test and then closes itself after a short countdown.
 * initData reads the VisualChart from the intent extras, fills in the person's name, age and
 * images, and calls showResult to write each eye's value and its matching mark from
 * SightingMarkTable. After that, a worker thread posts a tick once a second to a Handler on the
 * main thread, which updates the countdown label and finally closes the page with
 * RESULT_CONNECTED. The isActive flag is shared between onPause and that thread and can cut the
 * countdown short. The More popup works as on the remote-control page but uses request code 1005.
 */
package com.pelnotro.telecontroller.controller.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.telecontroller.entity.SightingMark;
import com.pelnotro.telecontroller.entity.VisualChart;
import com.pelnotro.telecontroller.entity.VisulChartExamine;
import com.pelnotro.eyeScope.util.DensityUtil;
import com.pelnotro.telecontroller.view.ArrowDrawable;
import com.zyyoona7.popup.EasyPopup;

import app.base.BaseActivity;
import app.lib.common.util.SightingMarkTable;

public class TestedBlueActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Written on the main thread by onPause and initData, and read by the countdown thread on
     * every pass of its loop.
     */
    private boolean isActive = true;

    private LinearLayout headerRightLayout;

    private TextView headerRightText;
    private ImageView headerRightImage;
    private TextView headerTitle;
    private TextView backText;

    private EasyPopup morePopup;
    private TextView changeText;
    private TextView aboutText;


    private TextView hitTimeText;

    private TextView nameText;
    private TextView ageText;
    private ImageView headImage;
    private ImageView studentTypeImage;

    private TextView rightGlassesText;
    private TextView leftGlassesText;

    private ImageView rightImage;
    private ImageView leftImage;
    private TextView rightLabel;
    private View seekLine;
    private TextView leftLabel;

    private TextView rightValueText;
    private TextView rightMarkText;
    private TextView leftValueText;
    private TextView leftMarkText;


    private VisualChart visualChart;


    /**
     * Message codes for the handler: tickWhat updates the countdown label and finishWhat closes
     * the page. They must stay different.
     */
    private final int tickWhat = 1;
    private final int finishWhat = 2;

    /**
     * Created while the activity is being built, so it uses that thread's Looper. This is how the
     * countdown thread's messages are run on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case tickWhat: {
                    Bundle bundle = msg.getData();
                    int time = bundle.getInt("time");
                    hitTimeText.setText(time + " ");
                    break;
                }
                case finishWhat:
                    finishWithResult(RESULT_CONNECTED);
                    break;
            }
            // Returning false means the message is not marked as handled, so it is also passed on
            // to the Handler's own handleMessage.
            return false;
        }
    });

    // Counts down once per second, then closes the page; stops early once the page is paused.
    class CountdownTask implements Runnable {

        /**
         * Countdown length: 3 gives ticks showing 3, 2 and 1 one second apart, then the finish
         * message about three seconds after the start.
         */
        private int seconds = 3;

        @Override
        public void run() {
            int time = this.seconds;
            while (time >= 0) {
                // When the count reaches 0, or the page is no longer active, a finish message is
                // sent instead of a tick, and the loop goes to the next value without sleeping.
                if (time == 0 || !TestedBlueActivity.this.isActive) {
                    Message finishMessage = new Message();
                    finishMessage.what = TestedBlueActivity.this.finishWhat;
                    TestedBlueActivity.this.handler.sendMessage(finishMessage);
                } else {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("time", time);
                    message.setData(bundle);
                    message.what = TestedBlueActivity.this.tickWhat;
                    TestedBlueActivity.this.handler.sendMessage(message);
                    try {
                        // The sleep runs only after a tick, so each shown number stays for one
                        // second. An interrupt is printed and the count goes on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                time--;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tele_activity_tested;
    }

    private void dismissMorePopup() {
        if (this.morePopup.isShowing()) {
            this.morePopup.dismiss();
        }
    }

    /**
     * Returns early when the extras, the chart or its examine part is missing. In each of those
     * cases the result is not shown and no countdown starts.
     */
    @Override
    protected void initData() {
        this.createMorePopup();

        this.backText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

        this.headerTitle.setText(this.getString(R.string.tested_title));

        this.headerRightLayout.setVisibility(View.VISIBLE);
        this.headerRightText.setText(this.getString(R.string.change_bluetooth_tvw));

        Bundle extras = this.getIntent().getExtras();

        if (extras == null) {
            return;
        }

        this.visualChart = extras.getParcelable("visualChart");

        if (this.visualChart != null) {
            this.nameText.setText(this.visualChart.getP().getN());
            this.ageText.setText(this.visualChart.getP().getA());

            // Integer.valueOf throws on a value that is not a number. A value of 1 picks the woman
            // images, and every other number picks the male ones.
            int sex = Integer.valueOf(this.visualChart.getP().getS()).intValue();

            if (sex == 1) {
                this.headImage.setImageResource(R.mipmap.user_head_woman);
                this.studentTypeImage.setImageResource(R.mipmap.student_head_woman);
            } else {
                this.headImage.setImageResource(R.mipmap.user_head_male);
                this.studentTypeImage.setImageResource(R.mipmap.student_head_male);
            }
        }

        // Without the "visualChart" extra there is no result to show.
        if (this.visualChart == null) {
            return;
        }

        VisulChartExamine examine = this.visualChart.getEr();

        if (examine == null) {
            return;
        }

        // The value from getR is passed first and the value from getL second. In showResult the
        // first argument fills the right-hand views.
        this.showResult(examine.getR(), examine.getL());

        // onPause clears this flag, so it is set again just before the countdown thread starts and
        // reads it.
        this.isActive = true;

        new Thread(new CountdownTask()).start();
    }

    /**
     * Same menu as on the remote-control page: a white arrow, and the two items send their clicks
     * to widgetClick here.
     */
    private void createMorePopup() {
        this.morePopup = EasyPopup.create()
                .setContext(this)
                .setContentView(R.layout.tele_layout_pop_more_menu)
                .setAnimationStyle(R.style.PopRightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View contentView, EasyPopup popup) {

                        View vArrow = contentView.findViewById(R.id.v_arrow);
                        vArrow.setBackground(new ArrowDrawable(12,
                                Color.parseColor("#FFFFFF")));

                        changeText = contentView.findViewById(R.id.pop_more_menu_change_tvw);
                        aboutText = contentView.findViewById(R.id.pop_more_menu_about_tvw);

                        changeText.setOnClickListener(TestedBlueActivity.this);
                        aboutText.setOnClickListener(TestedBlueActivity.this);

                    }
                })
                .setFocusAndOutsideEnable(true)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                })
                .apply();
    }

    @Override
    protected void setListeners() {
        // The popup items get their listeners in createMorePopup, so only the header's right area
        // and the underlined back text are set here.
        this.headerRightLayout.setOnClickListener(this);
        this.backText.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    /**
     * Looks up every view that initData and showResult write to, so it must run before them.
     */
    @Override
    protected void initTitleBar() {
        this.headerRightLayout = this.findView(R.id.include_header_right_llt);
        this.headerRightText = this.findView(R.id.include_header_right_tvw);
        this.headerRightImage = this.findView(R.id.include_header_right_ivw);
        this.headerTitle = this.findView(R.id.include_header_middle_tvw);
        this.backText = this.findView(R.id.eyeScope_tvw);

        this.rightImage = this.findView(R.id.seekBar_right_ivw);
        this.leftImage = this.findView(R.id.seekBar_left_ivw);
        this.seekLine = this.findView(R.id.seekBar_line);

        this.rightLabel = this.findView(R.id.seekBar_right_tvw);
        this.leftLabel = this.findView(R.id.seekBar_left_tvw);

        this.rightValueText = this.findView(R.id.seekBar_right_value_tvw);
        this.leftValueText = this.findView(R.id.seekBar_left_value_tvw);


        this.nameText = this.findView(R.id.user_name_tvw);
        this.ageText = this.findView(R.id.user_age_tvw);
        this.headImage = this.findView(R.id.user_head_ivw);
        this.studentTypeImage = this.findView(R.id.user_student_type_ivw);

        this.rightGlassesText = this.findView(R.id.tested_table_cell_glasses_r);
        this.leftGlassesText = this.findView(R.id.tested_table_cell_glasses_l);
        this.hitTimeText = this.findView(R.id.tested_hit_time_tvw);
        // Uses plain findViewById, not findView. Both look up views in this activity's layout.
        this.rightMarkText = findViewById(R.id.seekBar_right_value1_tvw);
        this.leftMarkText = findViewById(R.id.seekBar_left_value1_tvw);

    }

    @Override
    public void onBackPressed() {
        // Back closes the page with the connected result right away, without waiting for the
        // countdown.
        this.finishWithResult(RESULT_CONNECTED);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The countdown thread sees this on its next pass and sends the finish message early.
        this.isActive = false;
    }

    /**
     * The underlined text closes the page with finishWithConnected. A popup item closes the menu
     * before it opens its page.
     */
    @Override
    public void widgetClick(View v) {
        int vId = v.getId();

        if (vId == R.id.include_header_right_llt) {
            this.showMorePopup(this.headerRightImage);
        } else if (vId == R.id.pop_more_menu_change_tvw) {//modify
            this.dismissMorePopup();
            this.openBluetoothList();
        } else if (vId == R.id.pop_more_menu_about_tvw) {//关于
            this.dismissMorePopup();
            this.openAbout();
        } else if (vId == R.id.eyeScope_tvw) {
            this.finishWithConnected();
        }
    }

    /**
     * Scans the table rows in order and returns the second entry of the first row whose first
     * entry equals markValue. A null or unknown value returns null, which the caller shows as
     * "(null)" through string joining.
     */
    private String findMarkValue(String markValue) {
        for (String[] pair : SightingMarkTable.SIGHTING_MARKS) {

            SightingMark mark = new SightingMark();

            mark.setSightingMark5(pair[0]);
            mark.setSightingMark1(pair[1]);

            if (pair[0].equals(markValue)) {
                return pair[1];
            }
        }

        return null;
    }

    /**
     * Converts the dp sizes to pixels and writes them into the view's current layout parameters,
     * so the view must already have parameters from its layout.
     */
    private void setViewSize(View view, int width, int height) {

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        layoutParams.width = DensityUtil.dipToPx(this, width);
        layoutParams.height = DensityUtil.dipToPx(this, height);

        view.setLayoutParams(layoutParams);
    }

    /**
     * For example, if the first argument is v and the table has the row {v, m}, then the right
     * value view shows v, the right mark view shows "(m)" and the right glasses cell shows v. The
     * second argument fills the left views in the same way.
     */
    private void showResult(String leftValue, String rightValue) {

        String leftMark = findMarkValue(leftValue);
        String rightMark = findMarkValue(rightValue);

        this.rightValueText.setText(leftValue);
        this.rightMarkText.setText("(" + leftMark + ")");

        this.leftValueText.setText(rightValue);
        this.leftMarkText.setText("(" + rightMark + ")");

        this.rightGlassesText.setText(leftValue);
        this.leftGlassesText.setText(rightValue);

        // Marks both sides as done: the done image at 20 by 20 dp, the scale line in the blue
        // colour, and every label and value in the lighter blue.
        this.rightImage.setBackgroundResource(R.mipmap.test_done);
        this.leftImage.setBackgroundResource(R.mipmap.test_done);

        this.setViewSize(this.rightImage, 20, 20);
        this.setViewSize(this.leftImage, 20, 20);

        this.seekLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_0487EF));

        this.rightLabel.setTextColor(ContextCompat.getColor(this, R.color.color_800487EF));
        this.rightValueText.setTextColor(ContextCompat.getColor(this, R.color.color_800487EF));
        this.rightMarkText.setTextColor(ContextCompat.getColor(this, R.color.color_800487EF));

        this.leftValueText.setTextColor(ContextCompat.getColor(this, R.color.color_800487EF));
        this.leftLabel.setTextColor(ContextCompat.getColor(this, R.color.color_800487EF));
        this.leftMarkText.setTextColor(ContextCompat.getColor(this, R.color.color_800487EF));
    }

    private void showMorePopup(View anchor) {
        // Anchors the menu to the header's right image with a vertical offset of 3 dp converted to
        // pixels.
        this.morePopup.showAtAnchorView(anchor, 2, 2, 0, DensityUtil.dipToPx(this, 3f));
    }

    private void openAbout() {
        // The About page and the Bluetooth list both use request code 1005. This class does not
        // override onActivityResult.
        this.openActivityForResult(AboutActivity.class, 1005);
    }

    protected void openBluetoothList() {
        this.openActivityForResult(BluetoothListBlueActivity.class, 1005);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onDataReceived(String retCode) {
        // Device data that arrives while the result is shown is only passed to the base class.
        // This page does not decode it.
        super.onDataReceived(retCode);

    }
}
