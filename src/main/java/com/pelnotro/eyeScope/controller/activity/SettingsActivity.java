/*
 * Settings screen that sends header and row taps to child screens, shows a one-time signature
 * guide overlay, and shares an app download link to four social targets through the Umeng share
 * SDK. Views are looked up in initListeners and only then given click handlers in initViews.
 * setupViews loads the logged-in doctor's name, which later goes into the share title. Each share
 * button checks for the client app, shows progressDialog, loads the thumbnail synchronously, then
 * builds a UMWeb and starts a ShareAction whose callbacks all close that same dialog.
 * onActivityResult forwards every result to UMShareAPI and reloads the name when a child returns
 * 1111.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.OverlayManager;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used only as the label passed to sendCustomEvent by each of the four share buttons.
     */
    private static final String TAG = "Settings";
    private TextView backTv;
    private ImageView backIv;
    private ImageView shareIv;
    private ImageView headImage;
    private RelativeLayout personalInfoLayout;
    private RelativeLayout aboutAppLayout;
    private RelativeLayout contactUsLayout;
    private RelativeLayout signLayout;
    private RelativeLayout videoLayout;
    private TextView userNameTv, hospitalTv, departmentTv, titleTv;

    // 是否显示签名指引
    private boolean needShowGuide = true;

    private AlertDialogBuilder loadingDialog;

    //获取登陆用户名
    private String userName;

    /**
     * Replaced by each shareTo* method, so it holds whichever page was shared last.
     */
    private UMWeb shareMedia;         //分享Media


	/* 分享Listener */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Closing on start means the spinner covers only the thumbnail load and the hand-off
            // to the SDK.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            ToastUtils.showToast(SettingsActivity.this, "分享失败了 ");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            ToastUtils.showToast(SettingsActivity.this, "分享已取消 ");
        }
    };

    // 分享URL
    private String shareUrl;
    // 分享Title
    private String shareTitle;
    // 分享content
    private String shareContent;
    // 分享图片url
    private String shareImageUri;
    // 分享图片
    private UMImage shareImage;

    /**
     * Created in initListeners. It is shown before share and delete-sessions requests and is
     * closed by shareListener or handed to NovateHelper.request.
     */
    private AnimatedProgressDialog progressDialog;

    /**
     * 开启使用教程
     *
     */
    private void openTutorial() {
        Intent intent = new Intent(this, SettingsTutorialActivity.class);
        // Every child screen here is started with request code 0, so onActivityResult tells their
        // results apart only by result code.
        startActivityForResult(intent, 0);
    }

    /**
     * Only finishes the activity.
     */
    private void goBack() {
        // Both the back arrow and the back text route here; no result is set for the caller.
        finish();
    }

    /**
     * 注销帐号，删除用户在服务器上保存设备的所有session
     */
    private void requestDeleteSessions() {
        // The same dialog is passed to NovateHelper below, so closing it after the request depends
        // on that helper.
        progressDialog.show();

        HashMap<String, Object> params = new HashMap<>();
        // The endpoint comes from AppConfig under the key deleteSessions. params stays empty, so
        // no fields are added here.
        String url = AppConfig.getConfigItem("deleteSessions");
        NovateHelper novate = new NovateHelper(this);

        // Only onSuccess acts, by clearing local login state through logout; onError and onMessage
        // do nothing.
        novate.request("delete", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onEmpty() {
                // An empty reply re-issues the whole request by calling this method again, which
                // also shows the dialog again.
                requestDeleteSessions();
            }

            @Override
            public void onSuccess(Map<String, String> data) {
                logout();
            }

            @Override
            public void onMessage(String msg) {

            }
        });
    }

    /**
     * 注销
     */
    private void logout() {
        // The analytics account is reset by passing empty strings, then the stored login flag and
        // doctor id are wiped before LoginActivity opens.
        MANServiceProvider.getService().getMANAnalytics().updateUserAccount("", "");
        PrefsManager.getInstance(SettingsActivity.this).clearLoginSuccess();
        PrefsManager.getInstance(SettingsActivity.this).clearDoctorId();

        // No finish() call or intent flags are used here, so this screen stays in the back stack
        // below LoginActivity.
        startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
    }

    /**
     * 加载用户名
     */
    private void loadUserName() {
        // getDoctor() must return a non-null doctor here, since the name is read from it without a
        // check.
        String username = PrefsManager.getInstance(this).getDoctor().getName();
        this.userName = username;
    }

    /**
     * 显示签名指引
     */
    private void showSignGuideIfNeeded() {
        // The first-time flag lives in preferences. Showing the guide sets it to false, so later
        // visits skip the overlay until something else sets it back.
        needShowGuide = PrefsManager.getInstance(SettingsActivity.this).isSignIsFirst();

        if (needShowGuide) {
            OverlayManager.getInstance().show(this, R.layout.view_guide_sign, null);

            PrefsManager.getInstance(SettingsActivity.this).setSignIsFirst(false);
        }
    }

    /**
     * 显示关于我们
     */
    private void openAboutApp() {
        Intent intent = new Intent(this, SettingsAboutAppActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 显示联系我们
     */
    private void openContactUs() {
        Intent intent = new Intent(this, SettingsContactUsActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 显示个人资料
     */
    private void openPersonalInfo() {
        Intent intent = new Intent(this, SettingsPersonalInfoActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 显示签名
     */
    private void openSign() {
        Intent intent = new Intent(this, SettingsSignActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 分享应用程序
     */
    private void shareApp() {
        // With a stored name N, the title becomes N followed by 向你推荐了示例应用. All four fields are
        // reset each time the dialog opens, so a button press always sees these values.
        shareTitle = this.userName + "向你推荐了示例应用";
        shareContent = "眼科医生的顶级助手，专为效率而生";
        shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.pelnotro.eyeScope#opened";
        shareImageUri = "drawable://2131165374";

        // The four buttons run the same steps with a different client check, analytics key and
        // share method. The dialog can also be dismissed by cancel or an outside touch without
        // sharing.
        new ShareDialog(SettingsActivity.this)
                .builder()
                .setTitle("分享应用给好友")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setWeixinListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // If the client is missing, an alert whose OK handler is empty is shown
                        // and the handler returns before the spinner appears.
                        if (!isWeChatInstalled(SettingsActivity.this)) {
                            new AlertDialogBuilder(SettingsActivity.this)
                                    .builder()
                                    .setMessage("微信客户端没有安装")
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    }).show();
                            return;
                        }

                        progressDialog.show();

                        // loadImageSync decodes the thumbnail on the click thread before the share
                        // can start. A null bitmap ends the handler here and nothing is shared.
                        Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(shareImageUri);
                        if (bitmap == null) {
                            return;
                        }
                        shareImage = new UMImage(SettingsActivity.this, bitmap);

                        // 友盟事件
                        String umengId = AppConfig.getConfigItem("share_App_To_WX_Fiends");
                        // 记时开始
                        long startTime = System.currentTimeMillis();
                        // The time measured spans only this call, so the value sent is how long
                        // shareToWeChat took to return. The share outcome itself arrives later
                        // through shareListener.
                        shareToWeChat(shareTitle, shareContent, shareImage, shareUrl);
                        // 记时结束
                        long endTime = System.currentTimeMillis();

                        // The event id comes from AppConfig under a per-target key, with TAG as
                        // the label and no extra map. For example, a share call that returns after
                        // 40 ms sends 40.
                        sendCustomEvent(umengId, TAG, null, endTime - startTime);
                    }
                })
                .setWeixinMomentsListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same flow as the friend-chat button above; only the analytics key and
                        // the WEIXIN_CIRCLE target differ.
                        if (!isWeChatInstalled(SettingsActivity.this)) {
                            new AlertDialogBuilder(SettingsActivity.this)
                                    .builder()
                                    .setMessage("微信客户端没有安装")
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    }).show();
                            return;
                        }

                        progressDialog.show();

                        Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(shareImageUri);
                        if (bitmap == null) {
                            return;
                        }
                        shareImage = new UMImage(SettingsActivity.this, bitmap);

                        // 友盟事件
                        String umengId = AppConfig.getConfigItem("share_App_To_WX_Moments");
                        // 记时开始
                        long startTime = System.currentTimeMillis();
                        shareToWeChatMoments(shareTitle, shareContent, shareImage, shareUrl);
                        // 记时结束
                        long endTime = System.currentTimeMillis();

                        // Reports under the moments key, so the two WeChat targets are counted
                        // separately.
                        sendCustomEvent(umengId, TAG, null, endTime - startTime);
                    }
                }).setQqListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both the QQ and QZone buttons require the QQ client, found by isQqInstalled.
                if (!isQqInstalled(SettingsActivity.this)) {
                    new AlertDialogBuilder(SettingsActivity.this)
                            .builder()
                            .setMessage("QQ客户端没有安装")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                    return;
                }

                progressDialog.show();

                Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(shareImageUri);
                if (bitmap == null) {
                    return;
                }
                shareImage = new UMImage(SettingsActivity.this, bitmap);

                // 友盟事件
                String umengId = AppConfig.getConfigItem("share_App_To_QQ_Fiends");
                // 记时开始
                long startTime = System.currentTimeMillis();
                shareToQq(shareTitle, shareContent, shareImage, shareUrl);
                // 记时结束
                long endTime = System.currentTimeMillis();

                // Reports under share_App_To_QQ_Fiends, measured the same way as the WeChat
                // buttons.
                sendCustomEvent(umengId, TAG, null, endTime - startTime);
            }
        }).setQzoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isQqInstalled(SettingsActivity.this)) {
                    new AlertDialogBuilder(SettingsActivity.this)
                            .builder()
                            .setMessage("QQ客户端没有安装")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                    return;
                }

                progressDialog.show();

                Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(shareImageUri);
                if (bitmap == null) {
                    return;
                }
                shareImage = new UMImage(SettingsActivity.this, bitmap);

                // 友盟事件
                String umengId = AppConfig.getConfigItem("share_App_To_QQ_Moments");
                // 记时开始
                long startTime = System.currentTimeMillis();
                // A QZone share also goes through the QQ client check above, and only the platform
                // constant differs from shareToQq.
                shareToQZone(shareTitle, shareContent, shareImage, shareUrl);
                // 记时结束
                long endTime = System.currentTimeMillis();

                sendCustomEvent(umengId, TAG, null, endTime - startTime);
            }
        }).show();
    }


    /* 微信分享到朋友圈 */
    private void shareToWeChatMoments(String title, String text, UMImage image, String url) {
        // Each share method builds a new UMWeb from the link, title, thumbnail and description.
        // Across the four methods only the SHARE_MEDIA constant differs.
        shareMedia = new UMWeb(url);
        shareMedia.setTitle(title);
        shareMedia.setThumb(image);
        shareMedia.setDescription(text);

        // The callback must be attached so shareListener can close progressDialog once the outcome
        // is reported.
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(shareMedia)
                .setCallback(shareListener)
                .share();
    }

    /* 微信分享 */
    private void shareToWeChat(String title, String text, UMImage image, String url) {
        shareMedia = new UMWeb(url);
        shareMedia.setTitle(title);
        shareMedia.setThumb(image);
        shareMedia.setDescription(text);

        // WEIXIN targets a single chat, while WEIXIN_CIRCLE targets moments.
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(shareMedia)
                .setCallback(shareListener)
                .share();
    }

    /* QQ空间分享 */
    private void shareToQZone(String title, String text, UMImage image, String url) {
        shareMedia = new UMWeb(url);
        shareMedia.setTitle(title);
        shareMedia.setThumb(image);
        shareMedia.setDescription(text);

        // QZONE target, reached from the QQ-space button.
        new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE)
                .withMedia(shareMedia)
                .setCallback(shareListener)
                .share();
    }

    /* QQ分享 */
    private void shareToQq(String title, String text, UMImage image, String url) {
        shareMedia = new UMWeb(url);
        shareMedia.setTitle(title);
        shareMedia.setThumb(image);
        shareMedia.setDescription(text);

        // QQ target, reached from the QQ friend button.
        new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                .withMedia(shareMedia)
                .setCallback(shareListener)
                .share();
    }
    /**
     * Walks every installed package and returns true at the first name equal to the fixed QQ
     * package string. A null list or no match gives false.
     */
    private static boolean isQqInstalled(Context context) {
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if ("com.tencent.mobileqq".equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isQqInstalled, matching the fixed WeChat package string instead.
     */
    private static boolean isWeChatInstalled(Context context) {
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if ("com.tencent.mm".equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // 个人信息
        personalInfoLayout.setOnClickListener(this);
        // 关于应用
        aboutAppLayout.setOnClickListener(this);
        // 联系我们
        contactUsLayout.setOnClickListener(this);
        // 分享
        shareIv.setOnClickListener(this);
        // 返回箭头
        backIv.setOnClickListener(this);
        // 返回字
        backTv.setOnClickListener(this);
        // 签名
        signLayout.setOnClickListener(this);
        // 使用教程
        videoLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

        loadingDialog = new AlertDialogBuilder(this);

        // This method performs the findViewById lookups that initViews and onClick depend on. The
        // header title and back text are set from string resources.
        titleTv = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        titleTv.setText(getString(R.string.include_settings_header_middle_tv));

        backIv = (ImageView) findViewById(R.id.include_settings_header_left_iv);
        backTv = (TextView) findViewById(R.id.include_settings_header_left_tv);
        backTv.setText(R.string.include_header_left_tv);
        shareIv = (ImageView) findViewById(R.id.include_settings_header_share);

        personalInfoLayout = (RelativeLayout) findViewById(R.id.activity_settings_personalInfo_ll);
        aboutAppLayout = (RelativeLayout) findViewById(R.id.activity_settings_about_app_ll);
        contactUsLayout = (RelativeLayout) findViewById(R.id.activity_settings_contact_us_ll);
        signLayout = (RelativeLayout) findViewById(R.id.activity_settings_sign_ll);
        videoLayout = (RelativeLayout) findViewById(R.id.activity_settings_video_ll);

        headImage = (ImageView) findViewById(R.id.activity_settings_personalInfo_headImage);
        userNameTv = (TextView) findViewById(R.id.activity_settings_userName_tv);
        hospitalTv = (TextView) findViewById(R.id.activity_settings_hospital_tv);
        departmentTv = (TextView) findViewById(R.id.activity_settings_department_tv);

        // Built here because shareListener and every share button use it. Outside touches cannot
        // dismiss it, but the back key can.
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void setupViews() {
        // 加载用户名
        loadUserName();
        // 显示签名指引
        showSignGuideIfNeeded();
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the share SDK first so that results from the social clients'
        // activities reach it; child screens return here too with request code 0.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Only result code 1111 reloads the cached name; any other result code does nothing.
            case 1111:
                loadUserName();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The back arrow and back text share one action. Other known ids open a child screen or
        // the share dialog, and unknown ids are ignored.
        switch (view.getId()) {
            case R.id.include_settings_header_left_iv:
                goBack();
                break;
            case R.id.include_settings_header_left_tv:
                goBack();
                break;
            case R.id.activity_settings_personalInfo_ll:        // 个人信息
                openPersonalInfo();
                break;
            case R.id.activity_settings_about_app_ll:           // 关于应用
                openAboutApp();
                break;
            case R.id.activity_settings_contact_us_ll:          // 联系我们
                openContactUs();
                break;
            case R.id.activity_settings_sign_ll:                // 签名
                openSign();
                break;
            case R.id.activity_settings_video_ll:               // 使用教程
                openTutorial();
                break;
            case R.id.include_settings_header_share:            // 分享应用
                shareApp();
                break;
        }
    }
}
