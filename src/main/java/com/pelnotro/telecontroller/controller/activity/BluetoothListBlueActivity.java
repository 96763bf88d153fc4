/*
 * Lists Bluetooth LE devices found by BleManager scans and connects to one the user taps.
 * BaseActivity callbacks (scan state, found device, scan finished, connect success or failure)
 * update DeviceListAdapter, whose rows come from the devices list. When started with the
 * isFromOpenBluetoothActivity extra, a connection opens TelecontrollerBlueActivity with the same
 * extras, and its result codes are passed back up. Otherwise the screen closes after connecting.
 * Auto-rescan is turned on in onStart and turned off in onStop or when a connection attempt
 * starts.
 */
package com.pelnotro.telecontroller.controller.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.lib.tele.util.ImageUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.ble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用     ：         蓝牙连接
 */
public class BluetoothListBlueActivity extends BaseActivity {
    /**
     * Edits the activity's devices list, which is the list handed to the adapter in
     * initDeviceList, so changes show after notifyDataSetChanged.
     */
    private class DeviceListAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {

        private DeviceListAdapter(List<BleDevice> data) {
            super(R.layout.tele_adapter_device, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BleDevice item) {
            // Shows the MAC address when the device has no name. The check mark is visible only
            // while BleManager reports the device as connected.
            TextView bluetoothNameTextView = helper.getView(R.id.adapter_bluetooth_name_tvw);
            ImageView connectedImageView = helper.getView(R.id.adapter_checked_ivw);

            String name = item.getName();
            if (TextUtils.isEmpty(name)) {
                name = item.getMac();
            }

            if (BleManager.getInstance().isDeviceConnected(item.getMac())) {
                connectedImageView.setVisibility(View.VISIBLE);
            } else {
                connectedImageView.setVisibility(View.GONE);
            }
            bluetoothNameTextView.setText(name);
        }

        /**
         * Removes any entry with the same key, then appends the device, so a re-reported device
         * moves to the end. For example, [A, B, C] updated with B becomes [A, C, B].
         */
        public void updateDevice(BleDevice device) {
            removeDevice(device);
            devices.add(device);
        }

        public void removeDevice(BleDevice device) {
            for (int i = 0; i < devices.size(); i++) {
                BleDevice bleDevice = devices.get(i);
                if (device.getKey().equals(bleDevice.getKey())) {
                    devices.remove(i);
                }
            }
        }

        /**
         * Iterates backwards so that removing entries does not shift the indices still to be
         * visited.
         */
        public void removeConnectedDevices() {
            for (int i = devices.size() - 1; i >= 0; i--) {
                BleDevice device = devices.get(i);
                if (BleManager.getInstance().isDeviceConnected(device.getMac())) {
                    devices.remove(i);
                }
            }
        }

        public void removeDisconnectedDevices() {
            for (int i = devices.size() - 1; i >= 0; i--) {
                BleDevice device = devices.get(i);
                if (!BleManager.getInstance().isDeviceConnected(device.getMac())) {
                    devices.remove(i);
                }
            }
        }

        /**
         * Connected and disconnected devices together cover every entry, so the list ends up
         * empty.
         */
        public void clearDevices() {
            removeConnectedDevices();
            removeDisconnectedDevices();
        }
    }

    private TextView titleView;
    private ImageView loadingImage;
    private AnimatedProgressDialog progressDialog;
    private RecyclerView deviceListView;
    private LinearLayout instructionsCancelLayout;
    private TextView instructionsView;
    private View headerBar;
    private View instructionsPanel;
    private ImageView instructionsImage;
    private DeviceListAdapter deviceAdapter;
    private Animation rotateAnimation;
    private ArrayList<BleDevice> devices = new ArrayList<>();
    /**
     * Read from the start extras in initData. It decides whether a connection continues to
     * TelecontrollerBlueActivity and how goBack closes the screen.
     */
    private boolean isFromOpenBluetooth = false;
    /**
     * Kept so the same extras can be forwarded to TelecontrollerBlueActivity.
     */
    private Bundle intentExtras;

    @Override
    protected void openBluetoothList() {

    }

    /**
     * Scanning is stopped and auto-rescan turned off so that no scan runs during the connection
     * attempt.
     */
    @Override
    protected void onConnectStarted() {
        Logger.getInstance().debug(BluetoothListBlueActivity.class, "开始连接");
        showProgress();
        BleManager.getInstance().setAutoRescan(false);
        BleManager.getInstance().cancelScan();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BleManager.getInstance().setAutoRescan(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Turning off auto-rescan before cancelling keeps a new scan from starting while the
        // screen is hidden.
        BleManager.getInstance().setAutoRescan(false);
        BleManager.getInstance().cancelScan();
    }


    @Override
    protected void initViews() {
        initDeviceList();
        // Posted rather than called directly, so the scan starts after the current lifecycle
        // callback returns.
        new Handler().postDelayed(() -> BleManager.getInstance().startScan(), 10);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tele_activity_bluetooth_list;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initTitleBar() {
        headerBar = findView(R.id.include_header_bar);
        titleView = (TextView) findView(R.id.include_header_middle_tvw);
        instructionsView = (TextView) findView(R.id.instructions_tvw);
        loadingImage = (ImageView) findView(R.id.bluetooth_waitting_ivw);
        instructionsPanel = findView(R.id.include_instructions);
        instructionsImage = (ImageView) findView(R.id.instructions_hit_img);
        instructionsCancelLayout = (LinearLayout) findView(R.id.instructions_cancel_llt);
        deviceListView = (RecyclerView) findView(R.id.bluetooth_list_rvw);

        // This is the same view as instructionsImage, fetched again to set its picture.
        ImageView titleImageView = (ImageView) findView(R.id.instructions_hit_img);
        titleImageView.setImageResource(R.mipmap.tele_instructions);
    }

    @Override
    protected void initData() {
        titleView.setText(getString(R.string.choose_bluetooth_tvw));
        instructionsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.tele_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        Bundle extras = getIntent().getExtras();
        this.intentExtras = extras;
        if (extras == null) {
            return;
        }
        isFromOpenBluetooth = extras.getBoolean("isFromOpenBluetoothActivity");
        // When started from the open-Bluetooth flow with the last device still connected, the next
        // screen opens without waiting for a scan.
        if (isFromOpenBluetooth) {
            //  自动连接
            if (BleManager.getInstance().isLastDeviceConnected()) {
                openActivityForResult(TelecontrollerBlueActivity.class, intentExtras, 0);
            }
        }
    }

    @Override
    protected void setListeners() {
        headerBar.setOnClickListener(this);
        instructionsView.setOnClickListener(this);
        instructionsPanel.setOnClickListener(this);
        instructionsImage.setOnClickListener(this);
        instructionsCancelLayout.setOnClickListener(this);
        loadingImage.setOnClickListener(this);
        // Registers this activity for BleManager's scan and connection events, which arrive in the
        // handle and on callbacks below.
        BleManager.getInstance().setCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void goBack() {
        if (isFromOpenBluetooth) {
            finishWithConnected();
        } else {
            closeWithoutResult();
        }
    }

    @Override
    public void widgetClick(View v) {
        int id = v.getId();
        if (id == R.id.include_header_bar) {
            goBack();
        } else if (id == R.id.instructions_tvw) {
            showInstructions();
        } else if (id == R.id.instructions_cancel_llt) {
            hideInstructions();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the instructions panel if it is showing, and leaves the screen only
        // when the panel is hidden.
        if (instructionsPanel.getVisibility() == View.VISIBLE) {
            hideInstructions();
        } else {
            goBack();
        }
    }

    private void showProgress() {
        progressDialog.show();
    }

    /**
     * 隐藏使用说明
     */
    private void hideInstructions() {
        Animation animation = AnimationUtils.loadAnimation(BluetoothListBlueActivity.this, R.anim.tele_view_top_to_down);
        instructionsPanel.startAnimation(animation);
        // The view is hidden as soon as the slide-down animation starts.
        instructionsPanel.setVisibility(View.GONE);
    }

    /**
     * 关闭进度框
     */
    private void hideProgress() {
        progressDialog.dismiss();
    }

    private void showInstructions() {
        ImageUtils.loadImage(this, instructionsImage, 0);
        Animation animation = AnimationUtils.loadAnimation(BluetoothListBlueActivity.this, R.anim.tele_view_down_to_top);
        instructionsPanel.startAnimation(animation);
        instructionsPanel.setVisibility(View.VISIBLE);
    }


    private void initDeviceList() {
        deviceListView.setHasFixedSize(true);
        deviceListView.setLayoutManager(new LinearLayoutManager(BluetoothListBlueActivity.this));
        deviceAdapter = new DeviceListAdapter(devices);
        deviceListView.setAdapter(deviceAdapter);
        // Only a device that is not yet connected starts a connection. Existing connections are
        // closed and the scan cancelled, and the connection starts 200 ms later.
        deviceAdapter.setOnItemClickListener((adapter, view, position) -> {
            BleDevice bleDevice = (BleDevice) (adapter.getData().get(position));
            String address = bleDevice.getMac();
            Logger.getInstance().debug(BaseActivity.class, "mac--->" + address);
            if (!BleManager.getInstance().isDeviceConnected(address)) {
                BleManager.getInstance().closeConnections();
                BleManager.getInstance().cancelScan();
                new Handler().postDelayed(() -> BleManager.getInstance().connectByAddress(address), 200);
            }
        });
    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        super.onConnectSuccess(bleDevice, gatt, status);
        Logger.getInstance().debug(BluetoothListBlueActivity.class, "连接成功");
        hideProgress();
        // The connected device is re-added so its row is redrawn with the check mark before the
        // screen moves on.
        deviceAdapter.updateDevice(bleDevice);
        deviceAdapter.notifyDataSetChanged();
        if (isFromOpenBluetooth) {
            openActivityForResult(TelecontrollerBlueActivity.class, intentExtras, 0);
        } else {
            closeWithoutResult();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result codes listed below are passed back to this screen's caller. Any other
        // result code leaves this screen open.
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
    protected void handleScanEnabled(boolean isScanning) {
        // When a scan starts, the spinner turns and the old entries are cleared. A scan stopping
        // is not handled here.
        if (isScanning) {
            loadingImage.startAnimation(rotateAnimation);
            deviceAdapter.clearDevices();
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleDevice(BleDevice bleDevice) {
        // Each device report replaces any entry with the same key, so repeated reports do not
        // duplicate rows.
        deviceAdapter.updateDevice(bleDevice);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void handleDeviceList(List<BleDevice> scanResultList) {
        Logger.getInstance().debug(BluetoothListBlueActivity.class, "扫描完成");
        // The list built from individual reports is kept. scanResultList is not used, and only the
        // spinner stops.
        loadingImage.clearAnimation();
    }

    @Override
    protected void onBluetoothOpened() {
        // Scanning is started again whenever Bluetooth is turned on.
        BleManager.getInstance().startScan();
    }

    @Override
    protected void handleConnectFailure(BleDevice bleDevice, com.clj.fastble.exception.BleException exception) {
        Logger.getInstance().debug(BluetoothListBlueActivity.class, "连接失败");
        // Dismisses the dialog shown in onConnectStarted and asks the user to try again.
        hideProgress();
        Toast.makeText(BluetoothListBlueActivity.this, "连接失败,请重新连接设备", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDisconnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
        Logger.getInstance().debug(BluetoothListBlueActivity.class, "断开连接");
    }
}
