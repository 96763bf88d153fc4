/*
 * Pre-test screen that shows the subject from the VisualChart passed in extras and acts as a BLE
 * remote. Tapping the click image encodes a Telecontroller command and writes it through
 * BleManager. Replies arrive in onDataReceived: a decoded chart with S 1 closes the screen with
 * RESULT_CONNECTED, and one with S 3 becomes the stored chart and opens TestingBlueActivity. A
 * popup menu on the header's right button opens the device list or the about page. Back, and some
 * child results, end in finishWithResult.
 */
package com.pelnotro.telecontroller.controller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.telecontroller.entity.Telecontroller;
import com.pelnotro.telecontroller.entity.VisualChart;
import com.pelnotro.eyeScope.util.DensityUtil;
import com.pelnotro.telecontroller.view.ArrowDrawable;
import com.zyyoona7.popup.EasyPopup;

import app.base.BaseActivity;
import app.ble.BleManager;
import app.lib.common.util.TelecontrollerCodec;

/**
 * 开始测试
 */
public class StartTestBlueActivity extends BaseActivity {
    /**
     * header隐藏title的Bar
     */
    private View headerBar;

    /**
     * header的右键
     */
    private LinearLayout rightLayout;

    /**
     * header的右键文字
     */
    private TextView rightText;

    /**
     * header的右键Image
     */
    private ImageView rightImage;

    /**
     * header中间title
     */
    private TextView headerTitle;

    /**
     * EyeScope
     */
    private TextView eyeScopeText;

    /**
     * 点击按钮
     */
    private ImageView clickImage;

    /**
     * 用户姓名
     */
    private TextView userNameText;
    /**
     * 用户年龄
     */
    private TextView userAgeText;
    /**
     * 用户头像
     */
    private ImageView userHeadImage;
    /**
     * 学生类型头像
     */
    private ImageView studentTypeImage;
    /**
     * 要检查的眼型
     */
    private TextView hitValueText;
    /**
     * 视标图信息
     */
    private VisualChart visualChart;
    /**
     * 要检查眼型的提示
     */
    private LinearLayout hitLayout;

    /**
     * POPmore_MENU
     */
    private EasyPopup moreMenuPopup;
    /**
     * POPmore_MENU里面更改蓝牙
     */
    private TextView changeText;
    /**
     * POPmore_MENU里面关于
     */
    private TextView aboutText;

    /**
     * 上一步穿传递过来的参数
     */
    private Bundle extras;

    @Override
    protected int getLayoutId() {
        return R.layout.tele_activity_start_test;
    }

    @Override
    protected void initData() {
        eyeScopeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The popup is built once here and reused by every later showMoreMenuAt call.
        showMoreMenu();
        headerTitle.setText(getString(R.string.start_test_title));
        rightLayout.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.change_bluetooth_tvw));

        // Without extras or a visualChart entry the method stops early and leaves the subject
        // views as the layout defines them; the header and menu are already set up by then.
        extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        visualChart = extras.getParcelable("visualChart");
        if (visualChart == null) {
            return;
        }
        userNameText.setText(visualChart.getP().getN());
        userAgeText.setText(visualChart.getP().getA());
        // A value of 1 from Integer.valueOf on P's S selects the woman images; any other value
        // selects the male ones.
        if ((Integer.valueOf(visualChart.getP().getS())) == 1) {
            userHeadImage.setImageResource(R.mipmap.user_head_woman);
            studentTypeImage.setImageResource(R.mipmap.student_head_woman);
        } else {
            userHeadImage.setImageResource(R.mipmap.user_head_male);
            studentTypeImage.setImageResource(R.mipmap.student_head_male);
        }
        String hitValue = "";
        // getEet() 1 shows the cover-left hint and 2 the cover-right hint; any other value hides
        // the hint layout and shows the both-eyes text.
        if (visualChart.getEet() == 1) {
            hitValue = "“捂住左眼”";
        } else if (visualChart.getEet() == 2) {
            hitValue = "“捂住右眼”";
        } else {
            hitLayout.setVisibility(View.GONE);
            hitValue = "双眼测试";
        }
        hitValueText.setText(hitValue);
    }

    @Override
    protected void setListeners() {
        // The two menu items get their listeners when the popup view is created, not here.
        headerBar.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        eyeScopeText.setOnClickListener(this);
        clickImage.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initTitleBar() {
        headerBar = findView(R.id.include_header_bar);
        rightLayout = (LinearLayout) findView(R.id.include_header_right_llt);
        rightText = (TextView) findView(R.id.include_header_right_tvw);
        rightImage = (ImageView) findView(R.id.include_header_right_ivw);
        headerTitle = (TextView) findView(R.id.include_header_middle_tvw);
        eyeScopeText = (TextView) findView(R.id.eyeScope_tvw);
        clickImage = (ImageView) findView(R.id.click_ivw);
        userNameText = (TextView) findView(R.id.user_name_tvw);
        userAgeText = (TextView) findView(R.id.user_age_tvw);
        userHeadImage = (ImageView) findView(R.id.user_head_ivw);
        studentTypeImage = (ImageView) findView(R.id.user_student_type_ivw);
        hitValueText = (TextView) findView(R.id.start_test_hit_value_tvw);
        hitLayout = (LinearLayout) findView(R.id.start_test_hit_llt);
    }

    @Override
    protected void initViews() {

    }

    /**
     * POPMENU
     */
    private void showMoreMenu() {
        // Items in the popup send their clicks to this activity's widgetClick, so the same
        // dispatcher handles both the menu and the screen; the arrow view gets a white
        // ArrowDrawable.
        moreMenuPopup = EasyPopup.create()
                .setContext(this)
                .setContentView(R.layout.tele_layout_pop_more_menu)
                .setAnimationStyle(R.style.PopRightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View contentView, EasyPopup popup) {
                        View arrowView = contentView.findViewById(R.id.v_arrow);
                        ArrowDrawable drawable = new ArrowDrawable(12, Color.parseColor("#FFFFFF"));
                        arrowView.setBackground(drawable);
                        changeText = (TextView) contentView.findViewById(R.id.pop_more_menu_change_tvw);
                        aboutText = (TextView) contentView.findViewById(R.id.pop_more_menu_about_tvw);
                        changeText.setOnClickListener(StartTestBlueActivity.this);
                        aboutText.setOnClickListener(StartTestBlueActivity.this);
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

    /**
     * 显示
     *
     * @param anchor
     */
    private void showMoreMenuAt(View anchor) {
        // A 3dp vertical offset is converted to pixels for the current screen density before the
        // popup is anchored.
        int offsetY = DensityUtil.dipToPx(this, 3.0F);
        moreMenuPopup.showAtAnchorView(anchor, 2, 2, 0, offsetY);
    }

    private void dismissMoreMenu() {
        // Guarded so that dismiss is only called while the popup is showing.
        if (moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    @Override
    public void widgetClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.include_header_bar) {
            /**
             * 点击返回
             */
            onBackPressed();
        } else if (viewId == R.id.include_header_right_llt) {
            // The tap lands on the right layout, but the menu is anchored to the image inside it.
            showMoreMenuAt(rightImage);
        } else if (viewId == R.id.click_ivw) {
            // Builds a Telecontroller with code 0101 and the current time in milliseconds, encodes
            // it with TelecontrollerCodec and writes the string's bytes, in the platform default
            // charset, through BleManager; replies come back through onDataReceived.
            TelecontrollerCodec mCodec = new TelecontrollerCodec();
            Telecontroller mTelecontroller = new Telecontroller();
            mTelecontroller.setCode("0101");
            mTelecontroller.setTime(System.currentTimeMillis());
            String data = mCodec.encode(mTelecontroller);
            BleManager.getInstance().writeData(data.getBytes());
        } else if (viewId == R.id.pop_more_menu_change_tvw) {
            // Each menu item dismisses the popup before opening its screen.
            dismissMoreMenu();
            openBluetoothList();
        } else if (viewId == R.id.pop_more_menu_about_tvw) {
            dismissMoreMenu();
            openAboutPage();
        } else if (viewId == R.id.eyeScope_tvw) {
            onBackPressed();
        }
    }

    /**
     * 打开蓝牙列表
     */
    protected void openBluetoothList() {
        // The device list and the about page share request code 1003 with the testing screen;
        // onActivityResult ignores request codes, so results from all three are handled alike.
        openActivityForResult(BluetoothListBlueActivity.class, 1003);
    }

    /**
     * 打开关于
     */
    private void openAboutPage() {
        openActivityForResult(AboutActivity.class, 1003);
    }


    /**
     * 收取点击按钮发送的蓝牙信息
     *
     * @param message
     */
    @Override
    public void onDataReceived(String message) {
        // Messages that decode to null are ignored, as are charts whose S is neither 1 nor 3.
        super.onDataReceived(message);
        Logger.getInstance().debug(StartTestBlueActivity.class, "---" + message);
        TelecontrollerCodec mCodec = new TelecontrollerCodec();
        VisualChart mVisualChart = mCodec.decode(message);
        if (mVisualChart == null) {
            return;
        }
        if (mVisualChart.getS() == 1) {
            finishWithResult(RESULT_CONNECTED);
            return;
        }
        if (mVisualChart.getS() == 3) {
            // S 3 replaces the chart taken from extras with the decoded one before the testing
            // screen opens.
            visualChart = mVisualChart;
            openTesting();
        }
    }

    /**
     * 打开测试
     */
    private void openTesting() {
        // An empty bundle is used if the screen was opened without one; the bundle gets the chart
        // the remote last reported.
        if (extras == null) {
            extras = new Bundle();
        }
        // Reuses the incoming bundle, so every other extra from the starting intent is passed on
        // as well, with visualChart overwritten.
        extras.putParcelable("visualChart", visualChart);
        openActivityForResult(TestingBlueActivity.class, extras, 1003);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards RESULT_CONNECTED, 10001 and 100013 unchanged through finishWithResult; any
        // other result code leaves this screen open.
        switch (resultCode) {
            case RESULT_CONNECTED:
                finishWithResult(RESULT_CONNECTED);
                break;
            case 10001:
                finishWithResult(10001);
                break;
            case 100013:
                finishWithResult(100013);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back never uses the default behaviour: it finishes with RESULT_CONNECTED, and taps on
        // the header bar and the eyeScope text lead here too.
        finishWithResult(RESULT_CONNECTED);
    }
}
