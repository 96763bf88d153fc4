/*
 * Splash screen that asks for storage, location and Bluetooth permissions as soon as its views are
 * set up, then routes by Bluetooth state. initViews posts the permission request. A grant runs
 * startBluetoothFlow, which opens the device list when Bluetooth is already on and the
 * enable-Bluetooth screen otherwise, while a denial only shows a toast. Separately, initData
 * stores the WebView user agent and a version string through PrefsManager.
 */
package com.pelnotro.telecontroller.controller.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.mylhyl.circledialog.CircleDialog;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.Logger;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.pelnotro.eyeScope.util.PrefsManager;
import app.base.BaseActivity2;
import app.ble.BleManager;
import app.lib.tele.util.ImageUtils;

/**
 * 闪屏页面
 */
public class LoadingBlueActivity extends BaseActivity2 {
    private ImageView loadingImage;//闪屏页面的图片
    private CircleDialog.Builder dialogBuilder;
    private String dname = null;//设备名
    private String vrs = null;//版本号


    /**
     * 获取应用版本号
     *
     * @return
     */
    private String getAppVersionName() {
        // Falls back to an empty string when the package lookup fails, after logging the error.
        String versionName = "";
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getInstance().error(LoadingBlueActivity.class, e.getMessage());
        }
        return versionName;
    }

    /**
     * 启动蓝牙业务流程
     * <p>
     * - 判断设备是否支持蓝牙功能，不支持则进行提示。
     * - 蓝牙已打开则进入设备列表页面，否则进入蓝牙打开引导页面。
     */
    private void startBluetoothFlow() {
        // A zero delay still defers the check until the current main-thread message finishes,
        // since the Handler is bound to the looper of the thread that creates it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null adapter means the device has no Bluetooth; only a toast is shown and the
                // splash screen stays open.
                if (BleManager.getInstance().getBluetoothAdapter() == null) {
                    Toast.makeText(LoadingBlueActivity.this, "当前设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
                } else {
                    if (BleManager.getInstance().isBluetoothOn()) {
                        Bundle bundle = new Bundle();
                        // Same flag that OpenBluetoothBlueActivity puts in its bundle before it
                        // opens the device list.
                        bundle.putBoolean("isFromOpenBluetoothActivity", true);

                        startActivity(BluetoothListBlueActivity.class, bundle);
                    } else {
                        startActivity(OpenBluetoothBlueActivity.class, new Bundle());
                    }
                }
            }
        }, 0);

    }


    /**
     * 蓝牙权限
     */
    static final String[] requiredPermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN"
    };

    /**
     * 这里使用权限通知利器来进行申请权限
     */
    private void requestBluetoothPermissions() {
        // Permissions are requested through the library with the application context; a denial
        // shows a toast and stops the flow, so no next screen opens.
        PermissionsUtil.requestPermission(getApplication(), new PermissionListener() {
            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                Toast.makeText(LoadingBlueActivity.this, "用户请求权限失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                startBluetoothFlow();
            }
        }, requiredPermissions);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.tele_activity_loading;
    }

    @Override
    protected void initData() {
        ImageUtils.loadImage(LoadingBlueActivity.this, loadingImage, 0);

        cacheUserAgent();
        saveAppVersion();

        PrefsManager.getInstance(LoadingBlueActivity.this).getStringByKey("isFirst");
        PrefsManager.getInstance(LoadingBlueActivity.this).getStringByKey("version").equals(getAppVersionName());
    }

    /**
     * 缓存UserAgent
     */
    public void cacheUserAgent() {
        // A zero-sized WebView is created only to read the default user agent string, which is
        // stored under user_agent; a WebView has to be created on the UI thread.
        WebView webView = new WebView(this);
        webView.layout(0, 0, 0, 0);
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        PrefsManager.getInstance(LoadingBlueActivity.this).putString("user_agent", ua);
    }


    public void saveAppVersion() {
        // Stores a fixed version string, not the installed versionName returned by
        // getAppVersionName.
        String version = "4.0.0";
        PrefsManager.getInstance(LoadingBlueActivity.this).putString("version", version);
    }

    @Override
    protected void initTitleBar() {
        FrameLayout loaded = (FrameLayout) findView(R.id.activity_loading_loaded);
        FrameLayout loading = (FrameLayout) findView(R.id.activity_loading_loading);

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Registers the view with id ivw as the title bar of the immersion bar that the base class
        // configures.
        immersionBar.titleBar(R.id.ivw).init();
    }


    @Override
    public void widgetClick(View v) {

    }


    /**
     * 监听系统返回按钮
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the splash screen; every key, back included, returns false.
                finish();
                break;
        }
        return false;
    }


    @Override
    protected void initViews() {
        // Posting with zero delay runs the permission request after the current initialisation
        // step returns rather than inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestBluetoothPermissions();
            }
        }, 0);
    }
}
