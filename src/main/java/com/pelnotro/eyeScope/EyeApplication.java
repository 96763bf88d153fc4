/*
 * Sets up process-wide state when the application starts: the singleton, the app configuration,
 * the upload queue and one database adapter published under three static names. It also starts the
 * BLE manager, a connectivity receiver, the image loader with its display options, and the default
 * pull-to-refresh header. Other code reaches these through static fields and getInstance, so they
 * are only valid after onCreate. The object storage clients are built on first use from temporary
 * credentials kept in PrefsManager. The upload service starts only when a doctor is logged in and
 * the queue has waiting items.
 */
package com.pelnotro.eyeScope;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obs.services.ObsClient;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.pelnotro.eyeScope.db.EyeScopeDBAdapter;
import com.pelnotro.eyeScope.q.TaskQueue;
import com.pelnotro.eyeScope.receiver.NetWorkBroadcastReceiver;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.PrefsManager;

/**
 * 应用入口: 加载接口配置、图片加载器和本地数据库
 */
public class EyeApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before the application object has been created.
     */
    private static EyeApplication instance;
    // WebView 的 user agent, 作为请求头 UserAgent 发送
    private static String userAgent;

    /**
     * All three refer to the same adapter object, assigned in onCreate.
     */
    public static EyeScopeDBAdapter dbAdapter;
    public static EyeScopeDBAdapter dictManager;
    public static EyeScopeDBAdapter dictHelper;

    /**
     * Built lazily by getObsClient and getOssClient and kept for the life of the process; the
     * stored credentials are read only while the field is null.
     */
    public static ObsClient obsClient;
    public static OSS ossClient;
    // 对象存储地址
    private static final String STORE_ENDPOINT = "https://obs.example";

    // 待上传资料队列
    private TaskQueue uploadQueue;

    public static DisplayImageOptions imageOptions;
    public static DisplayImageOptions imageOptionsAvatar;
    public static DisplayImageOptions imageOptionsMedical;
    public static DisplayImageOptions imageOptionsThumb;
    public static DisplayImageOptions imageOptionsList;
    public static DisplayImageOptions displayOptions;

    public static int pageFlag;
    public static int launchCount;

    public static EyeApplication getInstance() {
        return instance;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.init(this);

        // The upload queue and database adapter exist before LocalData.loadOnce, which is given
        // the adapter.
        uploadQueue = new TaskQueue(this);
        dbAdapter = new EyeScopeDBAdapter(this);
        dictManager = dbAdapter;
        dictHelper = dbAdapter;
        com.pelnotro.eyeScope.db.LocalData.loadOnce(this, dbAdapter);
        app.ble.BleManager.getInstance().init(this);
        // Registered on the application context for the whole process; nothing here unregisters
        // it.
        registerReceiver(new NetWorkBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The loader is initialized once for the whole app here, before any screen can display
        // images through it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // 下拉刷新的默认头部
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new ClassicsHeader(context);
            }
        });
        // Each option set is a separate instance; all but the avatar one use the loading image as
        // placeholder.
        imageOptions = imageOptions(R.drawable.image_loading);
        imageOptionsAvatar = imageOptions(R.drawable.avatar_default);
        imageOptionsMedical = imageOptions(R.drawable.image_loading);
        imageOptionsThumb = imageOptions(R.drawable.image_loading);
        imageOptionsList = imageOptions(R.drawable.image_loading);
        displayOptions = imageOptions(R.drawable.image_loading);
    }

    /**
     * The same placeholder is shown while loading, for an empty URI and on failure. RGB_565 uses 2
     * bytes per pixel instead of 4 and has no alpha.
     */
    private static DisplayImageOptions imageOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Registers the activity so releaseResources can finish it later.
     */
    public void onActivityAttached(Activity activity) {
        ActivityCollector.getInstance().addActivity(activity);
    }

    /**
     * 退出程序: 关闭所有页面
     */
    public void releaseResources() {
        ActivityCollector.getInstance().finishAll();
    }

    public TaskQueue getUploadQueue() {
        return uploadQueue;
    }

    /**
     * 已登录且有待上传的资料时启动上传服务
     */
    public void startUploadServiceIfReady() {
        // setPackage limits the action-only service intent to this app's own package.
        if (PrefsManager.getInstance(this).getDoctor() != null && uploadQueue.hasWaitingItems()) {
            startService(new Intent("COM_PELNOTRO_EYESCOPE_UPLOADSERVICE").setPackage(getPackageName()));
        }
    }

    /**
     * OBS 客户端, 使用服务器下发的临时密钥
     */
    public ObsClient getObsClient() {
        if (obsClient == null) {
            PrefsManager prefs = PrefsManager.getInstance(this);
            // The endpoint can be overridden by the eyeScope.server system property; otherwise
            // STORE_ENDPOINT is used.
            obsClient = new ObsClient(prefs.getStringByKey("accessKeyID"), prefs.getStringByKey("accessKeySecret"),
                    prefs.getStringByKey("securityToken"), System.getProperty("eyeScope.server", STORE_ENDPOINT));
        }
        return obsClient;
    }

    /**
     * OSS 客户端, 使用服务器下发的临时密钥
     */
    public OSS getOssClient() {
        if (ossClient == null) {
            PrefsManager prefs = PrefsManager.getInstance(this);
            // Uses the same stored key, secret and token as getObsClient, passed in through an STS
            // credential provider.
            ossClient = new OSSClient(this, System.getProperty("eyeScope.server", STORE_ENDPOINT),
                    new OSSStsTokenCredentialProvider(prefs.getStringByKey("accessKeyID"),
                            prefs.getStringByKey("accessKeySecret"), prefs.getStringByKey("securityToken")));
        }
        return ossClient;
    }
}
