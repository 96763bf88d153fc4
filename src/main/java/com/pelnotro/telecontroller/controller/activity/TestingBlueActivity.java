/*
 * Runs a remote-controlled vision test over BLE: taps on the five E buttons, the dialog button or
 * a chart row are encoded by TelecontrollerCodec into a code plus timestamp and written to the
 * device through BleManager. Replies arrive in onDataReceived, are posted through ActivityHandler
 * to the main thread and decoded into a VisualChart. The chart's status value then decides whether
 * the screen closes with a result code, updates the highlighted mark and the per-eye bar, or opens
 * the results screen. The sightingMarks list is shared by the adapter, the row tap listener and
 * handleTestResult, and holds the checked row. initSightingMarks writes into seek-bar text views
 * bound in initTitleBar, so those views must be bound before initData runs.
 */
package com.pelnotro.telecontroller.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.controller.activity.VisualChartsPelnotroTestedActivity;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.telecontroller.entity.SightingMark;
import com.pelnotro.telecontroller.entity.Telecontroller;
import com.pelnotro.telecontroller.entity.VisualChart;
import com.pelnotro.telecontroller.entity.VisulChartExamine;
import com.pelnotro.eyeScope.util.DensityUtil;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.telecontroller.view.ArrowDrawable;
import com.zyyoona7.popup.EasyPopup;

import app.base.BaseActivity;
import app.ble.BleManager;
import app.lib.common.util.SightingMarkTable;
import app.lib.common.util.TelecontrollerCodec;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TestingBlueActivity extends BaseActivity implements View.OnClickListener {

    private TextView userNameTvw;
    private TextView userAgeTvw;
    private ImageView userHeadIvw;
    private ImageView userStudentTypeIvw;
    /**
     * Read from the "visualChart" extra in initData and used only to fill the patient header.
     */
    private VisualChart visualChart;
    /**
     * Kept so startExamineActivity can pass the incoming extras on together with both eye
     * readings; it stays null when the screen starts without extras.
     */
    private Bundle intentExtras;

    private RecyclerView sightingMarkRvw;
    private SightingMarkAdapter adapter;
    /**
     * Built once from SightingMarkTable.SIGHTING_MARKS in table order; the adapter shares this
     * same list, so rows are changed in place and then redrawn with notifyDataSetChanged.
     */
    private List<SightingMark> sightingMarks = new ArrayList<>();

    //按键提示音
    private MediaPlayer player;
    /**
     * Both stay null until the device first reports a non-empty reading for that eye; later
     * readings for the same eye no longer update the bar.
     */
    private String rightEyeValue, leftEyeValue;

    private View headerBar;
    private LinearLayout headerRightLlt;
    private TextView headerRightTvw;
    private ImageView headerRightIvw;
    private TextView headerMiddleTvw;

    private TextView eyeScopeTvw, changeTvw, aboutTvw;
    private ImageView eTopIvw, eDownIvw, eLeftIvw, eRightIvw, eNothingIvw;
    private ImageView seekBarRightIvw, seekBarLeftIvw;
    private View seekBarLine;
    private TextView seekBarRightTvw, seekBarLeftTvw, seekBarRightValueTvw, seekBarLeftValueTvw, seekBarRightValue1Tvw, seekBarLeftValue1Tvw;

    private EasyPopup popupMenu;

    /**
     * Set when the finishing status arrives so that any later message is dropped and the results
     * screen opens only once.
     */
    private boolean testFinished = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage can touch views.
     */
    protected final ActivityHandler handler = new ActivityHandler (this);

    protected static class ActivityHandler extends Handler {

        /**
         * Holds the activity weakly; once it has been collected, queued messages are silently
         * dropped.
         */
        private WeakReference<TestingBlueActivity> activityRef;

        public ActivityHandler(TestingBlueActivity activity) {
            activityRef = new WeakReference<> (activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage (msg);
            TestingBlueActivity activity = activityRef.get ();
            if (activity != null) {
                // Only what == 1 is acted on, which is the id onDataReceived posts; any other id is
                // ignored.
                if (msg.what == 1)
                    activity.handleTestResult (String.valueOf (msg.obj));
            }
        }
    }

    /**
     * Scans the table linearly and returns column 1 of the first row whose column 0 equals the
     * argument, e.g. "5.0" gives the second column of the "5.0" row; with no match it returns null
     * and callers then show "(null)".
     */
    private String getName(String sightingMark5) {

        String name = null;
        for (String[] item : SightingMarkTable.SIGHTING_MARKS) {
            SightingMark sightingMark = new SightingMark ();
            sightingMark.setSightingMark5 (item[0]);
            sightingMark.setSightingMark1 (item[1]);
            if (item[0].equals (sightingMark5)) {
                name = item[1];
                break;
            }
        }

        return name;
    }

    /**
     * Shows the left reading with its table name and switches every text in the bar to the lighter
     * color_800487EF, leaving no slot highlighted once both eyes are read.
     */
    private void setLeftEyeValue(String value) {

        String name = getName (value);

        seekBarLeftValueTvw.setText (value);
        seekBarLeftValue1Tvw.setText ("(" + name + ")");
        seekBarRightIvw.setBackgroundResource (R.mipmap.test_done);
        // 20 x 20 is in dp; setViewSize converts it to pixels.
        setViewSize (seekBarRightIvw, 20, 20);
        seekBarLine.setBackgroundColor (ContextCompat.getColor (this, R.color.color_0487EF));
        seekBarLeftIvw.setBackgroundResource (R.drawable.tele_all_oval_0487ef);

        seekBarRightTvw.setTextColor (ContextCompat.getColor (this, R.color.color_800487EF));
        seekBarRightValueTvw.setTextColor (ContextCompat.getColor (this, R.color.color_800487EF));
        seekBarRightValue1Tvw.setTextColor (ContextCompat.getColor (this, R.color.color_800487EF));
        seekBarLeftValueTvw.setTextColor (ContextCompat.getColor (this, R.color.color_800487EF));
        seekBarLeftTvw.setTextColor (ContextCompat.getColor (this, R.color.color_800487EF));
        seekBarLeftValue1Tvw.setTextColor (ContextCompat.getColor (this, R.color.color_800487EF));
    }

    /**
     * Writes the right reading into both the right and the left slots, so the left slot starts at
     * the right eye's value until a left reading arrives. The right texts dim to color_800487EF
     * and the left texts stay at full color_0487EF, which marks the left eye as current.
     */
    private void setRightEyeValue(String value) {

        String name = getName (value);

        seekBarRightValueTvw.setText (value);
        seekBarRightValue1Tvw.setText ("(" + name + ")");
        seekBarLeftValueTvw.setText (value);
        seekBarLeftValue1Tvw.setText ("(" + name + ")");
        seekBarRightIvw.setBackgroundResource (R.mipmap.test_done);
        setViewSize (seekBarRightIvw, 20, 20);
        seekBarLine.setBackgroundColor (ContextCompat.getColor (this, R.color.color_0487EF));
        seekBarLeftIvw.setBackgroundResource (R.drawable.tele_all_oval_0487ef);

        seekBarRightTvw.setTextColor (ContextCompat.getColor (this, R.color.color_800487EF));
        seekBarRightValueTvw.setTextColor (ContextCompat.getColor (this, R.color.color_800487EF));
        seekBarRightValue1Tvw.setTextColor (ContextCompat.getColor (this, R.color.color_800487EF));
        seekBarLeftValueTvw.setTextColor (ContextCompat.getColor (this, R.color.color_0487EF));
        seekBarLeftTvw.setTextColor (ContextCompat.getColor (this, R.color.color_0487EF));
        seekBarLeftValue1Tvw.setTextColor (ContextCompat.getColor (this, R.color.color_0487EF));
    }

    /**
     * Needs initPopupMenu to have run first, since popupMenu is only assigned there.
     */
    private void dismissPopMenu() {
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tele_activity_testing;
    }

    /**
     * Also keeps the screen on for the whole test besides binding the header, E buttons, seek bar,
     * patient header and list views.
     */
    @Override
    protected void initTitleBar() {

        //禁止息屏
        getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //顶部导航栏
        headerBar = findView (R.id.include_header_bar);
        headerRightLlt = (LinearLayout) findView (R.id.include_header_right_llt);
        headerRightTvw = (TextView) findView (R.id.include_header_right_tvw);
        headerRightIvw = (ImageView) findView (R.id.include_header_right_ivw);
        headerMiddleTvw = (TextView) findView (R.id.include_header_middle_tvw);

        // These views must be bound before initData, because initSightingMarks writes the starting
        // mark into seekBarRightValueTvw and seekBarRightValue1Tvw.
        eyeScopeTvw = (TextView) findView (R.id.eyeScope_tvw);
        eTopIvw = (ImageView) findView (R.id.e_top_ivw);
        eDownIvw = (ImageView) findView (R.id.e_down_ivw);
        eLeftIvw = (ImageView) findView (R.id.e_left_ivw);
        eRightIvw = (ImageView) findView (R.id.e_right_ivw);
        eNothingIvw = (ImageView) findView (R.id.e_nothing_ivw);

        seekBarRightIvw = (ImageView) findView (R.id.seekBar_right_ivw);
        seekBarLeftIvw = (ImageView) findView (R.id.seekBar_left_ivw);
        seekBarLine = findView (R.id.seekBar_line);
        seekBarRightTvw = (TextView) findView (R.id.seekBar_right_tvw);
        seekBarLeftTvw = (TextView) findView (R.id.seekBar_left_tvw);
        seekBarRightValueTvw = (TextView) findView (R.id.seekBar_right_value_tvw);
        seekBarLeftValueTvw = (TextView) findView (R.id.seekBar_left_value_tvw);

        userNameTvw = (TextView) findView (R.id.user_name_tvw);
        userAgeTvw = (TextView) findView (R.id.user_age_tvw);
        userHeadIvw = (ImageView) findView (R.id.user_head_ivw);
        userStudentTypeIvw = (ImageView) findView (R.id.user_student_type_ivw);

        sightingMarkRvw = (RecyclerView) findViewById (R.id.sighting_mark_rvw);

        seekBarRightValue1Tvw = (TextView) findViewById (R.id.seekBar_right_value1_tvw);
        seekBarLeftValue1Tvw = (TextView) findViewById (R.id.seekBar_left_value1_tvw);
    }

    /**
     * Every view routes to this activity: onClick sends key codes for the E buttons, and any other
     * id falls to its default branch.
     */
    @Override
    protected void setListeners() {
        headerBar.setOnClickListener (this);
        headerRightLlt.setOnClickListener (this);

        eTopIvw.setOnClickListener (this);
        eDownIvw.setOnClickListener (this);
        eLeftIvw.setOnClickListener (this);
        eRightIvw.setOnClickListener (this);
        eNothingIvw.setOnClickListener (this);
        eyeScopeTvw.setOnClickListener (this);
    }

    @Override
    protected void initData() {
        // The popup is built first so a tap on the right header area always has a menu to show.
        initPopupMenu ();
        eyeScopeTvw.getPaint ().setFlags (Paint.UNDERLINE_TEXT_FLAG);

        headerMiddleTvw.setText (getString (R.string.start_test_title));
        headerRightLlt.setVisibility (View.VISIBLE);
        headerRightTvw.setText (getString (R.string.change_bluetooth_tvw));

        // The chart list is built before the extras check, so it appears even when the screen
        // starts without extras.
        initSightingMarks ();

        // Without extras the patient header stays empty.
        intentExtras = getIntent ().getExtras ();
        if (intentExtras == null) {
            return;
        }

        // A missing "visualChart" extra leaves the patient header as laid out.
        visualChart = intentExtras.getParcelable ("visualChart");
        if (visualChart != null) {

            userNameTvw.setText (visualChart.getP ().getN ());
            userAgeTvw.setText (visualChart.getP ().getA ());

            // A value of 1 picks the woman images; any other value picks the male ones.
            if (visualChart.getP ().getS () == 1) {
                userHeadIvw.setImageResource (R.mipmap.user_head_woman);
                userStudentTypeIvw.setImageResource (R.mipmap.student_head_woman);
            } else {
                userHeadIvw.setImageResource (R.mipmap.user_head_male);
                userStudentTypeIvw.setImageResource (R.mipmap.student_head_male);
            }
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar ();
        immersionBar.titleBar (R.id.include_header_bar).init ();
    }

    @Override
    protected void initViews() {
        // playTestSound replaces this player on each key press, and onDestroy releases whichever
        // player the field holds last.
        player = new MediaPlayer ();
    }

    /**
     * Only resultCode is checked, since every child screen is opened with request code 1004. The
     * three listed codes close this screen and pass the same code up; any other result keeps the
     * test running.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        switch (resultCode) {
            case 10001:
                finishWithResult (10001);
                break;
            case RESULT_CONNECTED:
                finishWithResult (RESULT_CONNECTED);
                break;
            case 100013:
                finishWithResult (100013);
                break;
            default:
                break;
        }
    }

    /**
     * Does not call super; back always ends the test by returning RESULT_CONNECTED through
     * finishWithResult.
     */
    @Override
    public void onBackPressed() {
        finishWithResult (RESULT_CONNECTED);
    }

    /**
     * Each of the five E buttons sends its own fixed four-digit key code; sendKeyCode may also
     * play a click sound.
     */
    @Override
    public void onClick(View v) {
        super.onClick (v);
        switch (v.getId ()) {
            case R.id.e_top_ivw:
                sendKeyCode ("0201");
                break;
            case R.id.e_down_ivw:
                sendKeyCode ("0202");
                break;
            case R.id.e_left_ivw:
                sendKeyCode ("0203");
                break;
            case R.id.e_right_ivw:
                sendKeyCode ("0204");
                break;
            case R.id.e_nothing_ivw:
                sendKeyCode ("0205");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player so its native resources don't outlive the screen.
        super.onDestroy ();
        if (player != null) {
            player.release ();
        }
    }

    /**
     * The header bar and the eyeScope text both act as back. The header right area opens the popup
     * under its icon, and each popup entry dismisses the menu before opening its screen.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId ()) {
            case R.id.include_header_bar:
                onBackPressed ();
                break;
            case R.id.eyeScope_tvw:
                onBackPressed ();
                break;
            case R.id.include_header_right_llt:
                showPopup (headerRightIvw);
                break;
            case R.id.pop_more_menu_change_tvw:
                dismissPopMenu ();
                startBluetoothListActivity ();
                break;
            case R.id.pop_more_menu_about_tvw:
                dismissPopMenu ();
                startAboutActivity ();
                break;
            default:
                break;
        }
    }

    /**
     * Renders each mark as its column-0 value with the column-1 value in brackets; the checked row
     * is larger and blue with both lines shown, and other rows are smaller and grey with the lines
     * collapsed.
     */
    private class SightingMarkAdapter extends BaseQuickAdapter<SightingMark, BaseViewHolder> {

        private SightingMarkAdapter(List<SightingMark> data) {
            super (R.layout.tele_adapter_sighting_mark, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final SightingMark item) {

            TextView sightingMark5Tvw = helper.getView (R.id.sightingMark5_tvw);
            TextView sightingMark1Tvw = helper.getView (R.id.sightingMark1_tvw);
            View line1 = helper.getView (R.id.line1);
            View line2 = helper.getView (R.id.line2);

            sightingMark5Tvw.setText (item.getSightingMark5 ());
            sightingMark1Tvw.setText ("(" + item.getSightingMark1 () + ")");

            // Both branches set every attribute because row views are recycled; a missing setting
            // would carry the previous row's style over.
            if (item.isChecked ()) {
                sightingMark5Tvw.setTextSize (16);
                sightingMark1Tvw.setTextSize (10);
                sightingMark5Tvw.setTextColor (ContextCompat.getColor (TestingBlueActivity.this, R.color.color_0487EF));
                sightingMark1Tvw.setTextColor (ContextCompat.getColor (TestingBlueActivity.this, R.color.color_0487EF));
                line1.setVisibility (View.VISIBLE);
                line2.setVisibility (View.VISIBLE);
            } else {
                sightingMark5Tvw.setTextSize (14);
                sightingMark1Tvw.setTextSize (9);
                sightingMark5Tvw.setTextColor (ContextCompat.getColor (TestingBlueActivity.this, R.color.color_b3b3b3));
                sightingMark1Tvw.setTextColor (ContextCompat.getColor (TestingBlueActivity.this, R.color.color_b3b3b3));
                line1.setVisibility (View.GONE);
                line2.setVisibility (View.GONE);
            }
        }
    }

    //视标值转换为遥控码
    private String markToCode(String sightingMark) {

        // Maps marks from "3.7" to "5.3" in steps of 0.1 to "03" followed by their two digits
        // without the dot, e.g. "4.5" gives "0345". Any other string returns null, which
        // sendMarkCode passes to setCode as is, and a null argument makes the string switch throw
        // NullPointerException.
        String key = null;
        switch (sightingMark) {
            case "3.7":
                key = "0337";
                break;
            case "3.8":
                key = "0338";
                break;
            case "3.9":
                key = "0339";
                break;
            case "4.0":
                key = "0340";
                break;
            case "4.1":
                key = "0341";
                break;
            case "4.2":
                key = "0342";
                break;
            case "4.3":
                key = "0343";
                break;
            case "4.4":
                key = "0344";
                break;
            case "4.5":
                key = "0345";
                break;
            case "4.6":
                key = "0346";
                break;
            case "4.7":
                key = "0347";
                break;
            case "4.8":
                key = "0348";
                break;
            case "4.9":
                key = "0349";
                break;
            case "5.0":
                key = "0350";
                break;
            case "5.1":
                key = "0351";
                break;
            case "5.2":
                key = "0352";
                break;
            case "5.3":
                key = "0353";
                break;
            default:
                break;
        }

        return key;
    }

    /**
     * Runs on the main thread through ActivityHandler and acts on the status from getS: 1 and 2
     * close the screen with a result code, 4 opens the results screen, 3 updates the display, and
     * any other value does nothing.
     */
    private void handleTestResult(String result) {

        // Drops every message after the finishing status so the results screen isn't opened again
        // by late replies.
        if (testFinished) {
            return;
        }
        Logger.getInstance ().debug (TestingBlueActivity.class, "---" + result);

        VisualChart chart;
        TelecontrollerCodec telecontrollerCodec = new TelecontrollerCodec ();
        chart = telecontrollerCodec.decode (result);
        // A string the codec can't turn into a chart is ignored instead of ending the test.
        if (chart == null) {
            return;
        }
        if (chart.getS () == 1) {
            finishWithResult (RESULT_CONNECTED);
            return;
        }
        if (chart.getS () == 2) {
            finishWithResult (1003);
            return;
        }
        //完成
        if (chart.getS () == 4) {
            // The flag is set before the results screen opens, so messages already queued return
            // at the top.
            testFinished = true;
            Logger.getInstance ().debug (TestingBlueActivity.class, "---测试完成---");
            startExamineActivity (chart);
            return;
        }
        //测试中
        if (chart.getS () == 3) {
            //更新当前视标
            String sightingMark = chart.getCec ();
            // An empty mark skips the highlight and bar update, but the reading step below still
            // runs.
            if (!TextUtils.isEmpty (sightingMark)) {
                selectMarkByValue (sightingMarks, sightingMark);
                // Eye type 1 writes the right slot and 2 the left slot; any other value only moves
                // the list highlight.
                int eyeType = chart.getEet ();
                if (eyeType == 1) {
                    String name = getName (sightingMark);
                    seekBarRightValueTvw.setText (sightingMark);
                    seekBarRightValue1Tvw.setText ("(" + name + ")");
                } else if (eyeType == 2) {
                    String name = getName (sightingMark);
                    seekBarLeftValueTvw.setText (sightingMark);
                    seekBarLeftValue1Tvw.setText ("(" + name + ")");
                }
            }

            // Without a reading block this message ends after the highlight update.
            VisulChartExamine visulChartExamine = chart.getEr ();
            if (visulChartExamine == null) {
                return;
            }

            String right = visulChartExamine.getR ();
            String left = visulChartExamine.getL ();

            Logger.getInstance ().debug (TestingBlueActivity.class, "----right----" + right);
            Logger.getInstance ().debug (TestingBlueActivity.class, "----left----" + left);

            // Only the first non-empty right reading is applied, and it opens the prompt dialog
            // once. If right and left arrive in one message, the right value is first copied into
            // both slots, then setLeftEyeValue overwrites the left slot with the left value.
            if (TextUtils.isEmpty (rightEyeValue) && !TextUtils.isEmpty (right)) {
                //右眼
                rightEyeValue = right;
                setRightEyeValue (right);
                showDialog ("即将测试裸眼左", "“捂住右眼”");
            }
            if (TextUtils.isEmpty (leftEyeValue) && !TextUtils.isEmpty (left)) {
                //左眼
                leftEyeValue = left;
                setLeftEyeValue (left);
            }
        }
    }

    /**
     * The dialog can't be dismissed by back or an outside touch, so its positive button, which
     * sends key code "0206" and may play the click sound, is the only way out.
     */
    private void showDialog(String titleText, String msgText) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder (this);
        dialogBuilder.builder ().setTitle (titleText).setMsg (msgText).setCancelable (false).setCanceledOnTouchOutside (false).setPositiveButton ("", new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                sendKeyCode ("0206");
            }
        }).show ();
    }

    /**
     * Sends the result to the main thread through the handler, so onDataReceived may be called from a
     * BLE callback thread.
     */
    protected void postToHandler(int id, String data) {
        Message message = new Message ();
        message.what = id;
        message.obj = data;
        // sendMessage queues on the main looper, so handleTestResult never runs on the BLE thread.
        handler.sendMessage (message);
    }

    @Override
    public void onDataReceived(String msg) {
        super.onDataReceived (msg);
        // Id 1 is the only id handleMessage acts on.
        postToHandler (1, msg);
    }

    /**
     * Builds a Telecontroller from the mapped mark code and the current time in milliseconds,
     * encodes it and writes the string's bytes in the platform default charset through the
     * BleManager singleton; unlike sendKeyCode it plays no sound.
     */
    public void sendMarkCode(String sightingMark) {
        TelecontrollerCodec telecontrollerCodec = new TelecontrollerCodec ();
        Telecontroller telecontroller = new Telecontroller ();
        telecontroller.setCode (markToCode (sightingMark));
        telecontroller.setTime (System.currentTimeMillis ());

        String json = telecontrollerCodec.encode (telecontroller);
        BleManager.getInstance ().writeData (json.getBytes ());
    }

    public void sendKeyCode(String keyCode) {
        // The sound starts before the write, so the click is heard even if the BLE write fails.
        playSoundIfRingerOn (this);
        TelecontrollerCodec telecontrollerCodec = new TelecontrollerCodec ();
        Telecontroller telecontroller = new Telecontroller ();
        telecontroller.setCode (keyCode);
        telecontroller.setTime (System.currentTimeMillis ());

        String json = telecontrollerCodec.encode (telecontroller);
        BleManager.getInstance ().writeData (json.getBytes ());
    }

    /**
     * Checks each row whose column-0 value equals the argument and clears the rest, e.g. "4.8"
     * checks that row and unchecks "5.0". With no match, including a null value, the current
     * selection stays as it is.
     */
    private void selectMarkByValue(List<SightingMark> list, String value) {
        for (SightingMark item : list) {
            if (item.getSightingMark5 ().equals (value)) {
                item.setChecked (true);
                uncheckAllExceptValue (list, value);
                adapter.notifyDataSetChanged ();
            }
        }
    }

    /**
     * Used by the row tap listener, where the index is the tapped position; the tapped row itself
     * is left unchanged here.
     */
    private void uncheckAllExceptIndex(List<SightingMark> list, int index) {
        for (int i = 0; i < list.size (); i++) {
            if (i != index) {
                list.get (i).setChecked (false);
            }
        }
    }

    /**
     * Clears every row whose column-0 value differs; rows with an equal value keep their state.
     */
    private void uncheckAllExceptValue(List<SightingMark> list, String value) {
        for (SightingMark item : list) {
            if (!item.getSightingMark5 ().equals (value)) {
                item.setChecked (false);
            }
        }
    }

    /**
     * Width and height are in dp and converted to pixels; the view must already have layout
     * params, which inflated views do.
     */
    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams ();
        params.width = DensityUtil.dipToPx (this, width);
        params.height = DensityUtil.dipToPx (this, height);
        view.setLayoutParams (params);
    }

    /**
     * Creates one row per table entry. The "5.0" row starts checked and its values fill the right
     * slot, so the chart always opens at 5.0.
     */
    private void initSightingMarks() {

        for (String[] item : SightingMarkTable.SIGHTING_MARKS) {
            SightingMark sightingMark = new SightingMark ();
            sightingMark.setSightingMark5 (item[0]);
            sightingMark.setSightingMark1 (item[1]);
            if (item[0].equals ("5.0")) {
                sightingMark.setChecked (true);
                seekBarRightValueTvw.setText (item[0]);
                seekBarRightValue1Tvw.setText ("(" + item[1] + ")");
            }
            sightingMarks.add (sightingMark);
        }

        // The list keeps the same size after this, so fixed size is safe to declare.
        sightingMarkRvw.setHasFixedSize (true);
        sightingMarkRvw.setLayoutManager (new LinearLayoutManager (this));
        adapter = new SightingMarkAdapter (sightingMarks);
        sightingMarkRvw.setAdapter (adapter);

        // A tap checks the row, clears the others and redraws, then sends the mark's code so the
        // device shows that mark; TestingBlueActivity.this.adapter is used because the parameter
        // hides the field.
        adapter.setOnItemClickListener (new BaseQuickAdapter.OnItemClickListener () {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SightingMark sightingMark = sightingMarks.get (position);
                sightingMark.setChecked (true);
                uncheckAllExceptIndex (sightingMarks, position);
                TestingBlueActivity.this.adapter.notifyDataSetChanged ();

                sendMarkCode (sightingMark.getSightingMark5 ());
            }
        });
    }

    /**
     * Only the normal ringer mode plays the click; silent and vibrate stay quiet.
     */
    private void playSoundIfRingerOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService (Context.AUDIO_SERVICE);
            /*
            RINGER_MODE_SILENT：静音不震动
            RINGER_MODE_VIBRATE:静音但震动
            RINGER_MODE_NORMAL:全声
             */
        if (am.getRingerMode () == AudioManager.RINGER_MODE_NORMAL) {
            playTestSound ();
        }
    }

    /**
     * MediaPlayer.create returns an already prepared player, so start() begins playback at once,
     * and the completion listener releases each player when its sound ends.
     */
    private void playTestSound() {

        player = MediaPlayer.create (getApplicationContext (), R.raw.tele_play);

        player.setOnPreparedListener (new MediaPlayer.OnPreparedListener () {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start ();
            }
        });

        player.setOnCompletionListener (new MediaPlayer.OnCompletionListener () {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release ();
            }
        });

        player.start ();
    }

    /**
     * Builds the menu once; OnViewListener finds both entries and routes their clicks to this
     * activity, where widgetClick tells them apart by id.
     */
    private void initPopupMenu() {
        popupMenu = (EasyPopup.create()
                .setContext(this)
                .setContentView(R.layout.tele_layout_pop_more_menu)
                .setAnimationStyle(R.style.PopRightTop2PopAnim)
                //监听然后findViewById设置点击
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View contentView, EasyPopup popup) {
                        View arrowView = contentView.findViewById (R.id.v_arrow);
                        arrowView.setBackground (new ArrowDrawable (12, Color.parseColor ("#FFFFFF")));
                        changeTvw = (TextView) contentView.findViewById (R.id.pop_more_menu_change_tvw);
                        aboutTvw = (TextView) contentView.findViewById (R.id.pop_more_menu_about_tvw);

                        changeTvw.setOnClickListener (TestingBlueActivity.this);
                        aboutTvw.setOnClickListener (TestingBlueActivity.this);
                    }
                })
                .setFocusAndOutsideEnable(true)
                .setOnDismissListener(new PopupWindow.OnDismissListener () {
                    @Override
                    public void onDismiss() {
                    }
                })).apply();
    }

    /**
     * Shows the menu at the header icon; the last argument is 3 dp converted to pixels.
     */
    private void showPopup(View anchorView) {
        popupMenu.showAtAnchorView(anchorView, 2, 2, 0, DensityUtil.dipToPx (this, 3));
    }

    private void startAboutActivity() {
        // Request code 1004 is shared with the other child screens; onActivityResult reacts to the
        // result code only.
        openActivityForResult (AboutActivity.class, 1004);
    }

    private void startBluetoothListActivity() {
        openActivityForResult (BluetoothListBlueActivity.class, 1004);
    }

    /**
     * Expects the final chart to carry a reading block, since getEr is used without a null check.
     */
    private void startExamineActivity(VisualChart chart) {

        String lNv = chart.getEr ().getL ();
        String rNv = chart.getEr ().getR ();

        // The incoming extras are reused so "visualChart" travels on with the readings "rNv" and
        // "lNv"; a new bundle is made when the screen started without extras.
        if (intentExtras == null) {
            intentExtras = new Bundle ();
        }
        intentExtras.putString ("rNv", rNv);
        intentExtras.putString ("lNv", lNv);
        openActivityForResult (VisualChartsPelnotroTestedActivity.class, intentExtras, 1004);
    }

}
