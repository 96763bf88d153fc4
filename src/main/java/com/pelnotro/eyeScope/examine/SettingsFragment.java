/*
 * Runs the settings tab hosted by MainTabbarActivity: it shows the logged-in doctor's name, role,
 * organisation and verification state from PrefsManager, and sends row taps to the settings,
 * tutorial and USB serial screens. onAttach stores the host, then onCreateView binds the views
 * through initViews and fills them with refreshUserInfo, and onViewCreated applies the immersive
 * title bar to the header found there. Every screen is started for a result, so a returning result
 * code of 1111 reloads the profile. The share button opens a platform picker; each choice loads a
 * thumbnail, hands a web link to the Umeng share SDK and reports the timed action to MAN
 * analytics, while shareListener closes the shared progress dialog.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.gyf.barlibrary.ImmersionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.controller.activity.LoginActivity;
import com.pelnotro.eyeScope.controller.activity.MainTabbarActivity;
import com.pelnotro.eyeScope.controller.activity.SettingsAboutAppActivity;
import com.pelnotro.eyeScope.controller.activity.SettingsContactUsActivity;
import com.pelnotro.eyeScope.controller.activity.SettingsPersonalInfoActivity;
import com.pelnotro.eyeScope.controller.activity.SettingsSignActivity;
import com.pelnotro.eyeScope.controller.activity.SettingsTutorialActivity;
import com.pelnotro.eyeScope.controller.activity.UsbSerialConnectPortActivity;
import com.pelnotro.eyeScope.controller.activity.UsbSerialDebugActivity;
import com.pelnotro.eyeScope.p.b.GuideBuilder;
import com.pelnotro.eyeScope.p.b.GuideEvent;
import com.pelnotro.eyeScope.p.d.GuideListener;
import com.pelnotro.eyeScope.p.e.HighlightBuilder;
import com.pelnotro.eyeScope.p.e.Highlight.HighlightShape;
import com.pelnotro.eyeScope.module.helper.GuideHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.OverlayManager;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.UMWeb;

import java.util.List;
import java.util.Map;

public class SettingsFragment extends Fragment implements
         View.OnClickListener {

    private ImageView headerLeftImage;
    private TextView headerMiddleText, hospitalText, roleText,
            headerLeftText;
    private LinearLayout headerLeftLayout;
    private ImageView shareImageView;
    private RelativeLayout personalInfoLayout, aboutAppLayout,
            contactUsLayout, signLayout,videoLayout,usbDebugLayout,connectLayout;
    private ImageView userTypeImage, avatarImage;
    private TextView userNameText, departmentText;
    private TextView signTextView;
    private AlertDialogBuilder alertDialog;
    /**
     * Rebuilt by each shareTo method, so it holds only the link most recently handed to the share
     * SDK.
     */
    private UMWeb shareMedia;

    /**
     * Page name attached to every analytics event this fragment sends through sendPageStatistics.
     */
    private static final String PAGE_NAME = "Settings";

    /**
     * Set in onAttach; initViews registers the first-use guide on it, so the fragment must be
     * attached before its view is built.
     */
    private MainTabbarActivity mainActivity;
    /**
     * userName is filled by refreshUserInfo and feeds the share title; the share fields are
     * rewritten on each shareApp call and read later, when a picker listener fires.
     */
    private String userName, shareTitle, shareContent, shareUrl, shareImageUri;

    /**
     * One dialog shared by all four share paths; it is created in initViews, shown by the picker
     * listeners and dismissed only inside shareListener.
     */
    private AnimatedProgressDialog progressDialog;
    /**
     * Pool for the random share description; the pick uses the array length, so adding an entry
     * widens the choice with no other change.
     */
    String[] shareDescriptions = {
            "数字眼底镜，用手机就能看视网膜",
            "明川医疗云平台，图文远程任你选"
    };


    /**
     * Fixes the title, a random description, the link and the thumbnail, then opens the picker;
     * nothing is sent until a platform is tapped.
     */
    private void shareApp() {
        shareTitle = userName + "向你推荐了明川医疗";
        double random = Math.random();
        int length = shareDescriptions.length;
        // Math.random() is in [0,1), so the product stays below length and the cast truncates to a
        // valid index, e.g. 0.73 * 2 = 1.46 gives 1, the second description.
        int randomNum = (int) (random * length);
        shareContent = shareDescriptions[randomNum];
        shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.pelnotro.eyeScope#opened";
        // Drawable-scheme URI that ImageLoader resolves when a platform is chosen, not here.
        shareImageUri = "drawable://2131165374";

        // Each of the four listeners follows the same order: check the client is installed, show
        // the progress dialog, load the thumbnail, look up the platform's analytics event id, time
        // the share call, then report it.
        new ShareDialog(getActivity()).builder().setTitle("分享应用给好友").setCancelable(true).setCanceledOnTouchOutside(true)
                .setWeixinListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The install check runs before the progress dialog is shown, so a missing
                        // client produces only the alert and no share or statistics.
                        if (!isWeixinInstalled(getActivity())) {
                            // The OK listener has no action of its own; the alert only informs.
                            new AlertDialogBuilder(getActivity()).builder().setMessage(
                                    "微信客户端没有安装").setPositiveButton("确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                            return;
                        }
                        // Shown before the synchronous image load so the wait is visible;
                        // shareListener is what dismisses it later.
                        progressDialog.show();
                        // loadImageSync decodes on the calling thread, here the click handler, and
                        // returns null when the image cannot be loaded.
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(shareImageUri);
                        // Without a bitmap there is no thumbnail, so neither the share nor the
                        // statistics event is sent.
                        if (bitmap == null) {
                            return;
                        }
                        // Stored in the field and passed straight on, so each tap replaces the
                        // thumbnail from any earlier tap.
                        shareImageMedia = new com.umeng.socialize.media.UMImage(
                                getActivity(),
                                bitmap);

                        // Each platform reads its own config key, so analytics can tell the four
                        // share targets apart.
                        String pageId = AppConfig.getConfigItem("share_App_To_WX_Fiends");
                        // The timed span covers only the share() call returning, not the time the
                        // user spends in the other app.
                        long start = System.currentTimeMillis();
                        shareToWeixin(shareTitle, shareContent, shareImageMedia, shareUrl);
                        long end = System.currentTimeMillis();

                        // No extra properties are attached; sendPageStatistics skips setProperties
                        // when args is null.
                        sendPageStatistics(pageId, PAGE_NAME, null, (end - start));
                    }
                }).setWeixinMomentsListener(new View.OnClickListener() {

            // Same steps as the Weixin friend listener, aimed at Weixin Moments and reported under
            // its own event key.
            @Override
            public void onClick(View v) {
                if (!isWeixinInstalled(getActivity())) {
                    new AlertDialogBuilder(getActivity()).builder().setMessage("微信客户端没有安装")
                            .setPositiveButton("确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return;
                }
                progressDialog.show();
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(shareImageUri);
                if (bitmap == null) {
                    return;
                }
                shareImageMedia = new com.umeng.socialize.media.UMImage(
                        getActivity(),
                        bitmap);

                String pageId = AppConfig.getConfigItem("share_App_To_WX_Moments");
                long start = System.currentTimeMillis();
                shareToWeixinMoments(shareTitle, shareContent, shareImageMedia, shareUrl);
                long end = System.currentTimeMillis();

                sendPageStatistics(pageId, PAGE_NAME, null, (end - start));
            }
        }).setQqListener(new View.OnClickListener() {

            // Same steps, but gated on the QQ client and sent as a QQ friend share.
            @Override
            public void onClick(View v) {
                if (!isQqInstalled(getActivity())) {
                    new AlertDialogBuilder(getActivity()).builder().setMessage("QQ客户端没有安装")
                            .setPositiveButton("确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return;
                }
                progressDialog.show();
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(shareImageUri);
                if (bitmap == null) {
                    return;
                }
                shareImageMedia = new com.umeng.socialize.media.UMImage(
                        getActivity(),
                        bitmap);

                String pageId = AppConfig.getConfigItem("share_App_To_QQ_Fiends");
                long start = System.currentTimeMillis();
                shareToQq(shareTitle, shareContent, shareImageMedia, shareUrl);
                long end = System.currentTimeMillis();

                sendPageStatistics(pageId, PAGE_NAME, null, (end - start));
            }
        }).setQzoneListener(new View.OnClickListener() {

            // Same steps, also gated on the QQ client, but sent to Qzone under the QQ moments
            // event key.
            @Override
            public void onClick(View v) {
                if (!isQqInstalled(getActivity())) {
                    new AlertDialogBuilder(getActivity()).builder().setMessage("QQ客户端没有安装")
                            .setPositiveButton("确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return;
                }
                progressDialog.show();
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(shareImageUri);
                if (bitmap == null) {
                    return;
                }
                shareImageMedia = new com.umeng.socialize.media.UMImage(
                        getActivity(),
                        bitmap);

                String pageId = AppConfig.getConfigItem("share_App_To_QQ_Moments");
                long start = System.currentTimeMillis();
                shareToQzone(shareTitle, shareContent, shareImageMedia, shareUrl);
                long end = System.currentTimeMillis();

                sendPageStatistics(pageId, PAGE_NAME, null, (end - start));
            }
        }).show();
    }

    /**
     * Every callback checks isShowing before dismissing, so a dialog that is already closed is
     * left alone. onStart also dismisses, which means the spinner covers only the image load and
     * hand-off. Only error and cancel show a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable t) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToastUtils.showToast(getActivity(), "分享失败了 ");
        }

        @Override
        public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToastUtils.showToast(getActivity(), "分享已取消 ");
        }

        @Override
        public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    /**
     * Thumbnail built by the last tapped picker listener and read by the shareTo method called
     * right after it.
     */
    private com.umeng.socialize.media.UMImage shareImageMedia;

    /**
     * Like every screen opened here, it uses request code 0; onActivityResult ignores the request
     * code and checks only the result code.
     */
    private void openTutorial() {
        Intent i = new Intent(getActivity(), SettingsTutorialActivity.class);
        startActivityForResult(i, 0);
    }
    private void openUsbConnect() {
        Intent i = new Intent(getActivity(), UsbSerialConnectPortActivity.class);
        startActivityForResult(i, 0);
    }
    private void openUsbDebug() {
        Intent i = new Intent(getActivity(), UsbSerialDebugActivity.class);
        startActivityForResult(i, 0);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 1111 reloads the profile; standard results such as RESULT_OK (-1) or
        // RESULT_CANCELED (0) change nothing here.
        if (resultCode == 1111) {
            refreshUserInfo();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a MainTabbarActivity or this cast throws ClassCastException on attach.
        mainActivity = (MainTabbarActivity) activity;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids with no case, such as the header left image and
        // text that are also registered, do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.activity_settings_about_app_ll:
                openAboutAppActivity();
                break;
            case R.id.activity_settings_contact_us_ll:
                openContactUs();
                break;
            case R.id.include_settings_header_share:
                shareApp();
                break;
            case R.id.activity_settings_personalInfo_ll:
                openPersonalInfo();
                break;
            case R.id.activity_settings_sign_ll:
                openSign();
                break;
            case R.id.activity_settings_video_ll:
                openTutorial();
                break;
            case R.id.activity_settings_usbdebug_ll:
                openUsbDebug();
                break;
            case R.id.activity_settings_connect_ll:
                openUsbConnect();
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View mainRoot = inflater.inflate(R.layout.activity_settings, null);

        // Must come before the listener calls below, because the view fields stay null until
        // initViews assigns them.
        initViews(mainRoot);

        personalInfoLayout.setOnClickListener(this);
        aboutAppLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
        headerLeftImage.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        usbDebugLayout.setOnClickListener(this);
        connectLayout.setOnClickListener(this);
        // Runs after initViews because it writes into the bound text and image views.
        refreshUserInfo();

        return mainRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state created for this fragment, so the bar settings are not
        // held once the fragment is gone.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // By now onCreateView has run initViews, so headerBar is already bound when the immersive
        // title bar is applied to it.
        super.onViewCreated(view, savedInstanceState);
        //设置 共同沉浸式样式
        ImmersionBar.setTitleBar(getActivity(), headerBar);
    }

    private void openAboutAppActivity() {
        Intent i = new Intent(getActivity(), SettingsAboutAppActivity.class);
        startActivityForResult(i, 0);
    }

    /**
     * Header container found in initViews and used in onViewCreated to place the title bar below
     * the status bar.
     */
    private View headerBar;
    private void openContactUs() {

        Intent i = new Intent(getActivity(), SettingsContactUsActivity.class);
        startActivityForResult(i, 0);
    }

    private void openPersonalInfo() {
        Intent i = new Intent(getActivity(), SettingsPersonalInfoActivity.class);
        startActivityForResult(i, 0);
    }

    private void openSign() {
        Intent i = new Intent(getActivity(), SettingsSignActivity.class);
        startActivityForResult(i, 0);
    }

    /**
     * Sets an empty bundle so getArguments() returns a bundle rather than null for this fragment.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the stored doctor record and maps its code strings to display labels. The role "1"
     * gives the administrator label and "2" the member label, while any other code leaves userRole
     * null, so roleText gets null text.
     */
    private void refreshUserInfo() {

        userName = PrefsManager.getInstance(getActivity()).getDoctor().getName();

        String userRole = null;
        switch (PrefsManager.getInstance(getActivity()).getDoctor().getOrgRoleType()) {
            case "1":
                userRole = "管理员";
                break;
            case "2":
                userRole = "成员";
                break;
        }

        String userType = null;
        // Status "0" (unverified) and "1" (verification failed) both use the unverified badge, and
        // "2" uses the verified one. Any other code leaves the badge as it was and userType null.
        switch (PrefsManager.getInstance(getActivity()).getDoctor().getOrgStatus()) {
            case "0":
                userType = "未认证";
                userTypeImage.setImageResource(R.mipmap.header_unverified);
                break;
            case "1":
                userType = "认证失败";
                userTypeImage.setImageResource(R.mipmap.header_unverified);
                break;
            case "2":
                userType = "已认证";
                userTypeImage.setImageResource(R.mipmap.header_verified);
                break;
        }
        String ogName = PrefsManager.getInstance(getActivity()).getDoctor().getOrgName();
        userNameText.setText(userName);
        roleText.setText(userRole);
        // Joins the organisation name and the status label, e.g. name "Clinic" with status "2"
        // shows "Clinic(已认证)"; an unmatched status shows "Clinic(null)".
        hospitalText.setText(ogName + "(" + userType + ")");

        String avatar = PrefsManager.getInstance(getActivity()).getDoctor().getAvatar();
        // Avatar holds a stored path, which loadAvatar turns into a download URL.
        loadAvatar(avatarImage, avatar);
    }

    /**
     * Order: unbind the analytics user with empty account values, clear the login flag and the
     * doctor id, then open the login screen.
     */
    private void logout() {
        MANService manService = MANServiceProvider.getService();
        manService
                .getMANAnalytics()
                .updateUserAccount("", "");
        PrefsManager.getInstance(getActivity()).clearLoginSuccess();
        PrefsManager.getInstance(getActivity()).clearDoctorId();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Binds every view field and creates both dialogs; it also registers the first-use guide on
     * the host, so mainActivity must already be set by onAttach.
     */
    private void initViews(View root) {
        headerBar = root.findViewById(R.id.include_settings_header_bar);
        signTextView = (TextView) root.findViewById(R.id.activity_settings_sign_tv);

        //添加第一次使用引导
        mainActivity.setLoginCallback(new GuideHelper.LoginCallback() {
            // Runs when the host fires its login callback. On API 21 and up it shows a guide page
            // highlighting the sign text with a rectangle and the setting tip layout; on older
            // devices it shows a plain overlay layout instead. Both branches mark the sign guide
            // as seen.
            @Override
            public void onLogin() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    GuideBuilder
                            .with(SettingsFragment.this)
                            .setLabel("SettingsFragment")
                            .setAlwaysShow(true)
                            .addPage(HighlightBuilder.createInstance()
                                    .addHighlight(signTextView, HighlightShape.RECTANGLE, 10)
                                    .setTipLayout(R.layout.view_guide_setting, new int[0]))
                            .setListener(new GuideListener() {
                        // The seen flag is cleared as soon as the guide appears, not when the user
                        // dismisses it.
                        @Override
                        public void onShow(GuideEvent event) {
                            PrefsManager.getInstance(mainActivity).setSignIsFirst(false);
                        }

                        @Override
                        public void onHide(GuideEvent event) {
                        }
                    }).show();
                } else {
                    // Older devices get this static overlay, and the flag is set right after
                    // showing it, with no listener involved.
                    OverlayManager.getInstance().show(mainActivity, R.layout.view_guide_setting_w, null);
                    PrefsManager.getInstance(mainActivity).setSignIsFirst(false);
                }
            }
        });

        alertDialog = new AlertDialogBuilder(getActivity());

        headerMiddleText = (TextView) root
                .findViewById(R.id.include_settings_header_middle_tv);
        headerMiddleText.setText(getActivity().getString(R.string.include_settings_header_middle_tv));

        headerLeftImage = (ImageView) root
                .findViewById(R.id.include_settings_header_left_iv);

        headerLeftText = (TextView) root
                .findViewById(R.id.include_settings_header_left_tv);
        headerLeftText.setText(R.string.include_header_left_tv);

        headerLeftLayout = (LinearLayout) root
                .findViewById(R.id.include_settings_header_left);
        // INVISIBLE hides the left header group but keeps its space, so the middle title keeps its
        // position.
        headerLeftLayout.setVisibility(View.INVISIBLE);


        shareImageView = (ImageView) root
                .findViewById(R.id.include_settings_header_share);

        personalInfoLayout = (RelativeLayout) root
                .findViewById(R.id.activity_settings_personalInfo_ll);
        aboutAppLayout = (RelativeLayout) root
                .findViewById(R.id.activity_settings_about_app_ll);
        contactUsLayout = (RelativeLayout) root
                .findViewById(R.id.activity_settings_contact_us_ll);
        signLayout = (RelativeLayout) root
                .findViewById(R.id.activity_settings_sign_ll);
        videoLayout = (RelativeLayout) root
                .findViewById(R.id.activity_settings_video_ll);
        usbDebugLayout = (RelativeLayout) root
                .findViewById(R.id.activity_settings_usbdebug_ll);
        connectLayout = (RelativeLayout) root
                .findViewById(R.id.activity_settings_connect_ll);
        avatarImage = (ImageView) root
                .findViewById(R.id.activity_settings_personalInfo_headImage);
        userNameText = (TextView) root
                .findViewById(R.id.activity_settings_userName_tv);
        hospitalText = (TextView) root
                .findViewById(R.id.activity_settings_hospital_tv);
        departmentText = (TextView) root
                .findViewById(R.id.activity_settings_department_tv);
        roleText = (TextView) root
                .findViewById(R.id.activity_settings_orgRoleTypeName_tv);
        userTypeImage = (ImageView) root
                .findViewById(R.id.activity_settings_personalInfo_headImage_type_ivw);

        // Back can cancel the share spinner, but a touch outside it does not.
        progressDialog = new AnimatedProgressDialog(getActivity(),
                R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);

    }


    /**
     * Wraps the link, title, thumbnail and description in a UMWeb and sends it to Weixin Moments,
     * with shareListener receiving the result; the other three shareTo methods differ only in the
     * target platform.
     */
    private void shareToWeixinMoments(String title, String content,
                                      com.umeng.socialize.media.UMImage image, String url) {
        shareMedia = new UMWeb(url);
        shareMedia.setTitle(title);
        shareMedia.setThumb(image);
        shareMedia.setDescription(content);

        new ShareAction(getActivity()).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(shareMedia).setCallback(shareListener).share();
    }


    /**
     * Scans every installed package for the QQ client's package name; flag 0 asks for no extra
     * package details, and a null list counts as not installed.
     */
    private static boolean isQqInstalled(Context context) {
        List<PackageInfo> pInfos = context.getPackageManager()
                .getInstalledPackages(0);
        if (pInfos != null) {
            for (int i = 0; i < pInfos.size(); i++) {
                String packageName = pInfos.get(i).packageName;
                if (("com.tencent.mobileqq").equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same linear scan as isQqInstalled, matching the Weixin client's package name.
     */
    private static boolean isWeixinInstalled(Context context) {
        List<PackageInfo> pInfos = context.getPackageManager()
                .getInstalledPackages(0);
        if (pInfos != null) {
            for (int i = 0; i < pInfos.size(); i++) {
                String packageName = pInfos.get(i).packageName;
                if (("com.tencent.mm").equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the link as a Weixin friend share.
     */
    private void shareToWeixin(String title, String content,
                               com.umeng.socialize.media.UMImage image, String url) {
        shareMedia = new UMWeb(url);
        shareMedia.setTitle(title);
        shareMedia.setThumb(image);
        shareMedia.setDescription(content);

        new ShareAction(getActivity()).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN)
                .withMedia(shareMedia).setCallback(shareListener).share();
    }

    /**
     * Sends the link as a QQ friend share.
     */
    private void shareToQq(String title, String content,
                           com.umeng.socialize.media.UMImage image, String url) {
        shareMedia = new UMWeb(url);
        shareMedia.setTitle(title);
        shareMedia.setThumb(image);
        shareMedia.setDescription(content);

        new ShareAction(getActivity()).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.QQ)
                .withMedia(shareMedia).setCallback(shareListener).share();
    }

    /**
     * Sends the link to Qzone.
     */
    private void shareToQzone(String title, String content,
                              com.umeng.socialize.media.UMImage image, String url) {
        shareMedia = new UMWeb(url);
        shareMedia.setTitle(title);
        shareMedia.setThumb(image);
        shareMedia.setDescription(content);

        new ShareAction(getActivity()).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.QZONE)
                .withMedia(shareMedia).setCallback(shareListener).share();
    }

    /**
     * Builds a download URL from the stored path and asks for a fixed 300-pixel-wide resize, e.g.
     * path "a/b.jpg" becomes base +
     * "?path=a/b.jpg&style=x-image-process=image/resize,m_fixed,w_300". ImageLoader then fills img
     * asynchronously using the app-wide avatar options.
     */
    protected void loadAvatar(ImageView img, String url) {
        String urlAvatar = AppConfig.getUrl("download") + "?path=" + url;
        String urlAvatarSnap = urlAvatar + "&style=x-image-process=image/resize,m_fixed,w_300";
        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.displayImage(urlAvatarSnap, img, EyeApplication.imageOptionsAvatar);
    }

    /**
     * Sends one custom analytics event with its duration and page name through the default
     * tracker; args is optional and attached only when it is not null.
     */
    public void sendPageStatistics(String event, String pageName,
                                   Map<String, String> args, long duration) {
        MANService manService = MANServiceProvider.getService();
        MANHitBuilders.MANCustomHitBuilder customHitBuilder = new MANHitBuilders.MANCustomHitBuilder(event);
        customHitBuilder.setDurationOnEvent(duration);
        customHitBuilder.setEventPage(pageName);
        if (args != null) {
            customHitBuilder.setProperties(args);
        }
        manService.getMANAnalytics()
                .getDefaultTracker().send(customHitBuilder.build());
    }
}
