/*
 * Splash screen that decides where the app goes at launch. After a short delay setupViews asks for
 * storage write permission, then checkUpdate asks the server whether a newer version exists and
 * may offer a download. navigateNext then sends the user to the guide (first run or changed
 * version), or to login or auto-login with saved credentials, which ends in MainTabbarActivity. A
 * forced update instead downloads the APK on a single-thread executor, shows progress, and
 * launches the installer. isFirst and isVersionFinish are set in initData and read later by
 * navigateNext.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.mylhyl.circledialog.CircleDialog;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.UpdateVersion;
import com.pelnotro.eyeScope.bean.UserDTO;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.receiver.DownLoadReceiver;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.FileDownloader;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.Md5Util;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoadingActivity extends BaseActivity {

    /**
     * onRequestPermissionsResult matches this code to recognise the storage request made in
     * setupViews.
     */
    private static final int storagePermissionRequest = 101;
    // phone
    private String phoneNumber = null;
    // password
    private String password = null;

    /**
     * Read from PrefsManager in initData. If either this or isVersionFinish is true, navigateNext
     * opens the guide instead of the login path.
     */
    private boolean isFirst = true;
    /**
     * True when the version saved by the guide differs from the running version name.
     */
    private boolean isVersionFinish = false;
    /*** 下载文件的总大小 */
    private int downloadedSize;

    /**
     * Kept as a field so the FileDownloader callbacks can update the same dialog's progress text.
     */
    private CircleDialog.Builder progressDialog;

    /**
     * loadedLayout is shown while waiting to open the guide, and loadingLayout is shown during the
     * login path.
     */
    private FrameLayout loadedLayout, loadingLayout;

    //单线程的线程池，等待队列容量为1024。
    ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("demo-pool-%d").build();
    /**
     * One worker thread with a queue of up to 1024 tasks; AbortPolicy throws
     * RejectedExecutionException when the queue is full. The download callbacks shut it down after
     * success or failure, after which execute rejects new tasks.
     */
    ExecutorService downloadExecutor = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024), threadFactory, new ThreadPoolExecutor.AbortPolicy());

    private void autoLogin() {
        // Both the saved phone and password must be non-empty, otherwise the user goes to the
        // manual login page.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
            loginWithSavedCredentials();
        } else {
            goToLogin();
        }
    }

    @Override
    protected void initViews() {

    }

    /**
     * 取得版本名称
     *
     * @return
     */
    private String getVersionName() {
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getInstance().error(LoadingActivity.class, e.getMessage());
            versionName = "";
        }

        return versionName;
    }

    /**
     * Called once the update question is settled: directly when there is no update, or from the
     * dialog buttons when the update is not forced.
     */
    private void navigateNext() {//得到登录信息
        // For example, a saved version "1.0.0" against a running "1.1.0" makes isVersionFinish
        // true, so the guide is shown again even though this is not the first run.
        if (isFirst || isVersionFinish) {

            loadingLayout.setVisibility(View.GONE);
            loadedLayout.setVisibility(View.VISIBLE);

            // delay for 1.5 Seconds before start GuideActivity
            Handler mHandler = new Handler();
            // Waits 1500 ms with the loaded layout visible before opening the guide.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // go to guide page
                    goToGuide();
                }
            }, 1500);

        } else {

            loadingLayout.setVisibility(View.VISIBLE);
            loadedLayout.setVisibility(View.GONE);

            /**取得登录的手机号码和密码*/
            phoneNumber = PrefsManager.getInstance(this).getPhone();
            // These come from the values loginWithSavedCredentials stored after a previous
            // successful login.
            password = PrefsManager.getInstance(this).getPassword();

            // post auto login without delay
            Handler mHandler = new Handler();
            // A zero delay still queues the work behind the current message rather than running it
            // inline.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Auto-login only happens if an earlier login was marked successful and the
                    // saved phone is not this exact literal; every other case goes to the login
                    // page.
                    if (PrefsManager.getInstance(LoadingActivity.this).isLoginSuccess() && !phoneNumber.equals("10000000000")) {
                        // auto login - Network
                        autoLogin();//自动登录
                    } else {
                        // go to Login page
                        goToLogin();
                    }
                }
            }, 0);
        }
    }

    // 跳转到登录页
    private void goToLogin() {
        // start Login activity and finish loadingActivity
        Intent intent = new Intent().setClass(LoadingActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    // 跳转到引导页
    private void goToGuide() {
        startActivity(new Intent().setClass(this, GuideActivity.class));
        finish();
    }

    /**
     * Registers the account with the analytics service before opening MainTabbarActivity with an
     * empty bundle.
     */
    private void goToMain(String loginName, String sessionId) {
        MANServiceProvider.getService().getMANAnalytics().updateUserAccount(loginName, sessionId);
        // init main info
        Intent intent = new Intent(this, MainTabbarActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * 连接用户账号重新登录
     */
    private void loginWithSavedCredentials() {
        // The phone goes under "teleno" and the stored plain password is sent as its MD5 digest.
        Map<String, Object> parameters = new HashMap<>(2);
        parameters.put("teleno", this.phoneNumber);
        parameters.put("password", Md5Util.md5(this.password));

        // save phone number
        PrefsManager.getInstance(LoadingActivity.this).setPhone(this.phoneNumber);
        // The endpoint comes from the "sessions" entry in AppConfig.
        String url = AppConfig.getConfigItem("sessions");
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("post", url, parameters, null, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(final Map<String, String> response) {
                PrefsManager.getInstance(LoadingActivity.this).setLoginSuccess(true);
                PrefsManager.getInstance(LoadingActivity.this).setPhone(phoneNumber);
                PrefsManager.getInstance(LoadingActivity.this).setPassword(password);
                ResponseParser parser = new ResponseParser();
                UserDTO doctorDto = parser.parseUserDTO(response.get("returnObject"));
                // If the response cannot be parsed into a user, the method returns without
                // navigating, so the loading screen stays up.
                if (doctorDto == null) {
                    return;
                }
                PrefsManager.getInstance(LoadingActivity.this).setDoctorDto(doctorDto);
                // The access token from the parsed user is stored for later requests.
                PrefsManager.getInstance(LoadingActivity.this).setToken(doctorDto.getAccessToken());
                // go to main page.
                goToMain(phoneNumber, doctorDto.getId());
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // Any network failure during auto-login falls back to manual login.
                goToLogin();
            }

            @Override
            public void onMessage(String message) {
                // A server message also falls back to manual login.
                goToLogin();
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Query parameters are os "1", type "2" and the running version name.
        Map<String, Object> parameters = new HashMap<>(3);
        parameters.put("os", "1");
        parameters.put("type", "2");
        parameters.put("version", getVersionName());
        String url = AppConfig.getConfigItem("version");
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("get", url, parameters, null, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(final Map<String, String> response) {
                ResponseParser parser = new ResponseParser();
                UpdateVersion info = parser.parseUpdateVersion(response.get("returnObject"));

                // With no update info, launch carries on normally.
                if (info == null) {
                    navigateNext();
                    return;
                }

                // 版本号
                final String version = info.getVersion();
                final String downloadUrl = info.getDownloadUrl();
                String currentVersion = getVersionName();

                // 强制更新
                int forceFlag = 0;
                // forceFlag stays 0 unless the server supplies a value; a value of 1 makes the
                // update forced.
                if (!"".equals(info.getForceupgrade()) && info.getForceupgrade() != null) {
                    forceFlag = info.getForceupgrade();
                }
                final int finalForceFlag = forceFlag;
                // Only a strictly newer server version (compareVersion returns 1) shows the
                // dialog; an equal or older one goes straight to navigateNext.
                if (compareVersion(version, currentVersion) == 1) {//有新版本时，提示用户升级
                    AlertDialogBuilder dialog = new AlertDialogBuilder(LoadingActivity.this);
                    dialog.builder()
                            .setTitle("新版本升级")
                            .setMsg(info.getDescription())
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("下载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A forced update downloads and installs from the executor and
                                    // never calls navigateNext. A non-forced update hands the
                                    // download to DownLoadReceiver and continues at once.
                                    if (finalForceFlag == 1) {
                                        downloadExecutor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Opens a connection first to read the content
                                                    // length. Identity encoding asks the server not to
                                                    // compress, so the length is that of the raw file.
                                                    HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                                                    conn.setRequestProperty("Accept-Encoding", "identity");
                                                    conn.connect();
                                                    // getContentLength returns -1 when the server does
                                                    // not send a length.
                                                    downloadedSize = conn.getContentLength();
                                                    //创建下载位置
                                                    String dirPath = createDownloadDir("Download");
                                                    downloadApk(downloadUrl, dirPath, "eyeScope.apk");
                                                } catch (MalformedURLException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });  //下载apk

                                    } else {
                                        new DownLoadReceiver().downloadApk(downloadUrl, LoadingActivity.this);
                                        //下载后即进入主程序
                                        navigateNext();     //跳转下一步操作

                                    }
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling a forced update ends the app through
                                    // releaseResources; cancelling an optional one just continues.
                                    if (finalForceFlag == 1) {
                                        EyeApplication.getInstance().releaseResources();//程序结束
                                    } else {
                                        navigateNext();         //跳转下一步操作
                                    }
                                }
                            }).show();

                } else {
                    navigateNext();
                }

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // A failed update check goes straight to manual login, skipping both the guide and
                // auto-login.
                goToLogin();
            }

            @Override
            public void onMessage(String message) {

                // A server message from the update check is handled the same way as an error.
                goToLogin();
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    @Override
    protected void initData() {
        // is first open app
        isFirst = PrefsManager.getInstance(LoadingActivity.this).isFirst();
        //获取WebView的user agent
        cacheUserAgent();

        // Compares the version saved when the guide was finished with the one now running; any
        // difference sends the user through the guide again.
        isVersionFinish = !PrefsManager.getInstance(LoadingActivity.this).getVersion().equals(getVersionName());

    }

    @Override
    protected void initListeners() {
        loadedLayout = (FrameLayout) findViewById(R.id.activity_loading_loaded);
        loadingLayout = (FrameLayout) findViewById(R.id.activity_loading_loading);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * 点击后退键关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; false is returned in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * 获取手机存储读写权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Denying storage permission shows a toast and ends the app, so the update check never
        // runs.
        if (requestCode == storagePermissionRequest) {// 刚开始获取权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkUpdate();
            } else {
                //没有获取到权限，做特殊处理
                Toast.makeText(LoadingActivity.this, "无法获取存储读写权限", Toast.LENGTH_SHORT).show();

                //结束程序
                EyeApplication.getInstance().releaseResources();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 获取当前WebView的user agent
     */

    public void cacheUserAgent() {
        // A throwaway WebView is created only to read its default user agent string, which is
        // stored in EyeApplication.
        WebView webView = new WebView(this);
        webView.layout(0, 0, 0, 0);
        WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();
        EyeApplication.setUserAgent(userAgent);
    }

    /**
     * 比较版本号
     *
     * @param version1 v1
     * @param version2 v2
     * @return Returns -1 if the first version number is less than the second version number;
     * Returns 1 if the second version number is less than the first version number;
     * Returns zero if the two numbers are equal.
     */
    private int compareVersion(String version1, String version2) {
        // Null or empty input throws IllegalArgumentException before any parsing.
        if (version1 == null || version1.length() == 0 || version2 == null || version2.length() == 0) {
            throw new IllegalArgumentException("Invalid parameter!");
        }

        int index1 = 0;
        int index2 = 0;
        // Compares dot-separated parts as numbers, left to right. For "1.10" against "1.9", the
        // first parts are both 1, then 10 > 9 gives 1, which a plain string comparison would get
        // wrong.
        while (index1 < version1.length() && index2 < version2.length()) {
            int[] number1 = parseVersionPart(version1, index1);
            int[] number2 = parseVersionPart(version2, index2);

            if (number1[0] < number2[0]) {
                return -1;
            } else if (number1[0] > number2[0]) {
                return 1;
            } else {
                // Each returned index points at the dot or the end, so adding 1 skips past the
                // dot.
                index1 = number1[1] + 1;
                index2 = number2[1] + 1;
            }
        }

        // Equal only when both strings are used up together. Leftover parts make that side larger,
        // so "1.2.0" against "1.2" returns 1 even though the extra part is zero.
        if (index1 == version1.length() && index2 == version2.length()) {
            return 0;
        } else if (index1 < version1.length()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns the numeric value of the part starting at start, plus the index of the dot that ends
     * it (or the length). An empty part, as in "1..2", or a non-digit part makes Integer.parseInt
     * throw NumberFormatException.
     */
    private static int[] parseVersionPart(String version, int start) {
        int[] result = new int[2];
        StringBuilder sb = new StringBuilder();
        int index = start;
        char ch = ' ';
        while (index < version.length()) {
            ch = version.charAt(index);
            if (ch == '.') {
                break;
            }
            sb.append(ch);
            index++;
        }

        result[0] = Integer.parseInt(sb.toString());
        result[1] = index;
        return result;
    }

    /**
     * 申请存储权限后检查更新
     */
    @Override
    protected void setupViews() {
        // Waits 10 ms before checking storage permission, then runs checkUpdate directly or after
        // the permission result arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // When the permission is missing, the result arrives in
                // onRequestPermissionsResult, which calls checkUpdate only if it is granted.
                if(ContextCompat.checkSelfPermission(LoadingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LoadingActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            storagePermissionRequest);
                } else {
                    checkUpdate();
                }
            }
        }, 10);
    }

    /**
     * 创建下载目录
     *
     * @param path
     * @return
     * @throws IOException
     */
    private String createDownloadDir(String path) throws IOException {
        // The directory sits at the root of external storage.
        File file = new File(Environment.getExternalStorageDirectory(), path);

        // mkdirs returns false when the directory already exists, and then createNewFile is tried;
        // the absolute path is returned in either case.
        if (!file.mkdirs()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }

    /**
     * 弹出下载更新windows
     *
     * @param url
     * @param path
     */
    private void downloadApk(String url, final String path, final String fileName) {      //弹出下载更新windows
        // The dialog cannot be cancelled or dismissed by touching outside it, so the user has to
        // wait for the download to end.
        progressDialog = new CircleDialog.Builder(LoadingActivity.this);    //显示更新界面
        progressDialog.setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle("正在更新,请勿关闭程序")
                .setProgressText("已经下载")
                .show();
        FileDownloader.getInstance().download(url, path, fileName, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                // Progress is shown against a maximum of 100.
                progressDialog.setProgress(100, progress)
                        .refresh();
            }

            @Override
            public void onSuccess() { //下载成功启动安装
                // The executor handles one download; it is shut down whether the download succeeds
                // or fails.
                downloadExecutor.shutdown();
                progressDialog.setProgressText("下载完成").refresh();

                // Builds the same path from the directory and file name that were passed to
                // FileDownloader.
                String filePath = path + File.separator + fileName;
                //安装
                File apkFile = new File(filePath);
                installApk(apkFile, LoadingActivity.this);

            }

            @Override
            public void onFailure() {
                downloadExecutor.shutdown();
                progressDialog.setProgressText("下载失败").refresh();
            }
        });
    }

    /**
     * 安装apk应用程序
     *
     * @param file
     * @param context
     */
    protected void installApk(File file, Context context) {//安装apk应用程序
        Logger.getInstance().error(LoadingActivity.class, "file:" + file.getAbsolutePath());

        // If the downloaded file is missing, nothing is installed and the app keeps running.
        if (!file.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        // From API 24, file URIs cannot be passed to other apps, so a FileProvider content URI
        // with a read grant is used. The authority string must match the provider declared for the
        // app.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, "com.pelnotro.eyeScope.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        // App resources are released right after the installer is launched.
        EyeApplication.getInstance().releaseResources();
    }
}
