/*
 * Guides the user to switch Bluetooth on, then hands over to the device list. A tap on the button
 * asks BleManager to enable Bluetooth and starts a background thread that checks once a second. On
 * the first check that finds Bluetooth on, the thread sets the shared connected flag and posts
 * message 1, which the main-thread handler turns into opening BluetoothListBlueActivity for a
 * result. Result codes coming back from that list are passed up unchanged to whoever opened this
 * screen. A slide-in instructions panel can cover the button, and back closes that panel first.
 */
package com.pelnotro.telecontroller.controller.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotro.eyeScope.R;

import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import app.base.BaseActivity;
import app.ble.BleManager;
import app.lib.tele.util.ImageUtils;
import app.text.SpanClickMovement;
import app.text.StyledText;

import java.lang.ref.WeakReference;

/**
 * 开启蓝牙
 */
public class OpenBluetoothBlueActivity extends BaseActivity {
    private View headerBar;//头Bar
    private TextView headerTitle;//中间header标题
    private TextView instructionsText;//操作说明字
    private Button openBluetoothButton;//开启蓝牙Button
    private Bundle extras;//传值的Bundle
    private View instructionsView;//操作说明图
    private ImageView instructionsHitImage;//操作说明Image
    private LinearLayout instructionsCancelLayout;//取消按钮
    private TextView eyeScopeText;//ProductName
    private AnimatedProgressDialog progressDialog;//加载动画

    /**
     * Clickable middle part of the product text; tapping it acts like back, and it is drawn in the
     * link colour.
     */
    private ClickableSpan linkSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            onBackPressed();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(OpenBluetoothBlueActivity.this, R.color.color_0487EF));
        }
    };


    /**
     * 隐藏说明，并显示开启蓝牙Button
     */
    private void hideInstructionsShowButton() {
        // Reverses showInstructions: plays the top-to-down animation on the panel, removes the
        // panel from layout and shows the button again.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.tele_view_top_to_down);
        instructionsView.startAnimation(animation);
        instructionsView.setVisibility(View.GONE);
        openBluetoothButton.setVisibility(View.VISIBLE);
    }

    //蓝牙已开启，启动蓝牙连接列表
    private void startBluetoothList() {
        // extras comes from the starting intent; every caller passes a bundle.
        extras.putBoolean("isFromOpenBluetoothActivity", true);
        // Request code 0; onActivityResult below keys only on the result code, not on this request
        // code.
        openActivityForResult(BluetoothListBlueActivity.class, extras, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tele_activity_open_bluetooth;
    }

    @Override
    protected void initData() {
        extras = getIntent().getExtras();
        headerTitle.setText(getString(R.string.open_bluetooth_btn));
        instructionsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Builds the product text from three strings with linkSpan on the second;
        // SpanClickMovement delivers taps to that span, and the view itself is made non-focusable
        // and non-clickable.
        eyeScopeText.setText(StyledText.newBuilder(getString(R.string.openbluetooth_connected1_tvw))
                .append(getString(R.string.openbluetooth_connected2_tvw))
                .clickSpan(linkSpan)
                .append(getString(R.string.openbluetooth_connected3_tvw))
                .build());
        eyeScopeText.setMovementMethod(SpanClickMovement.getInstance());
        eyeScopeText.setFocusable(false);
        eyeScopeText.setClickable(false);
        eyeScopeText.setLongClickable(false);
    }

    @Override
    protected void setListeners() {
        // instructionsView and instructionsHitImage get listeners but match no branch in
        // widgetClick, so taps on them are absorbed with no action.
        headerBar.setOnClickListener(this);
        instructionsText.setOnClickListener(this);
        instructionsView.setOnClickListener(this);
        openBluetoothButton.setOnClickListener(this);
        instructionsHitImage.setOnClickListener(this);
        instructionsCancelLayout.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initTitleBar() {
        // initData and setListeners dereference these fields, so both depend on this binding
        // having run first.
        headerBar = findView(R.id.include_header_bar);
        headerTitle = (TextView) findView(R.id.include_header_middle_tvw);
        instructionsText = (TextView) findView(R.id.instructions_tvw);
        openBluetoothButton = (Button) findView(R.id.open_bluetooth_btn);
        instructionsView = findView(R.id.include_instructions);
        instructionsHitImage = (ImageView) findView(R.id.instructions_hit_img);
        instructionsCancelLayout = (LinearLayout) findView(R.id.instructions_cancel_llt);
        eyeScopeText = (TextView) findView(R.id.eyeScope_tvw);
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
    }

    /**
     * Created when the activity object is constructed on the main thread, so the handler is bound
     * to the main looper and handleMessage runs there.
     */
    protected final OpenBluetoothBlueActivity.ActivityHandler handler = new OpenBluetoothBlueActivity.ActivityHandler(this);

    protected static class ActivityHandler extends Handler {

        /**
         * Weak reference so that a queued message does not keep a finished activity alive; a
         * cleared reference turns the message into a no-op.
         */
        private WeakReference<OpenBluetoothBlueActivity> activityRef;

        public ActivityHandler(OpenBluetoothBlueActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OpenBluetoothBlueActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 1) {
                activity.startBluetoothList();
            }
        }
    }

    protected void sendHandlerMessage(int messageNum, String messageContent) {
        Message m = new Message();
        m.what = messageNum;
        m.obj = messageContent;
        handler.sendMessage(m);
    }

    /**
     * Written by the polling thread and read by its loop; nothing in this class resets it, so
     * polling ends for good once Bluetooth has been seen on.
     */
    private boolean connected = false;//蓝牙是否开启判断标志

    /**
     * 轮询线程，等待用户打开蓝牙
     */
    public class ConnectionPollingTask implements Runnable {
        @Override
        public void run() {
            // Each pass checks the state: when Bluetooth is on, it sets connected and posts
            // message 1, then sleeps once more before the loop ends; an interrupt is only printed
            // and polling goes on.
            while (!connected) {
                if (BleManager.getInstance().isBluetoothOn()) {
                    connected = true;
                    //通知判断用户是否打开蓝牙
                    OpenBluetoothBlueActivity.this.sendHandlerMessage(1, null);
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 不支持蓝牙Ble时进行提示，否则开启蓝牙并轮询蓝牙是否已打开
    private void checkAndEnableBluetooth() {

        // isBleSupported asks the library whether BLE is supported, and enableBluetooth switches Bluetooth
        // on; polling then waits for it to be on.
        if (!BleManager.getInstance().isBleSupported()) {
            Toast.makeText(this, "当前设备不支持蓝牙Ble功能", Toast.LENGTH_SHORT).show();
        } else {
            BleManager.getInstance().enableBluetooth();
            // Each tap on the button starts a new polling thread.
            new Thread(new ConnectionPollingTask()).start();
        }
    }

    /**
     * 展示说明
     */
    private void showInstructions() {
        // Loads the hint image, then slides the panel up; the button becomes INVISIBLE and keeps
        // its layout space, whereas closing the panel uses GONE.
        ImageUtils.loadImage(OpenBluetoothBlueActivity.this, instructionsHitImage, 0);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.tele_view_down_to_top);
        instructionsView.startAnimation(animation);
        instructionsView.setVisibility(View.VISIBLE);
        openBluetoothButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void widgetClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.include_header_bar) {
            // Goes through onBackPressed, so a tap on the header bar also closes an open panel
            // first instead of leaving.
            onBackPressed();
        } else if (viewId == R.id.open_bluetooth_btn) {  //开启蓝牙
            checkAndEnableBluetooth();
        } else if (viewId == R.id.instructions_tvw) {  //开启说明
            showInstructions();
        } else if (viewId == R.id.instructions_cancel_llt) {  //关闭说明
            hideInstructionsShowButton();
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open instructions panel; only when the panel is hidden does the
        // activity leave normally.
        if (instructionsView.getVisibility() == View.VISIBLE) {
            hideInstructionsShowButton();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code only; RESULT_CONNECTED, 10001 and 100013 are forwarded
        // unchanged via finishWithResult, and any other code keeps this screen open.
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
}
