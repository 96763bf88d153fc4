/*
 * Base for the app's screens. onCreate inflates getLayoutId(), registers the screen in
 * ActivityCollector, locks portrait, makes the screen the shared network listener and applies the
 * immersion bar. It then runs initListeners, initViews, initData and setupViews in that order.
 * Clicks pass through onClick, which drops any click within one second of the last accepted one
 * before calling widgetClick. A weakly held Handler turns message codes into overridable upload,
 * text, completion and restore callbacks. The remaining methods are helpers for display strings,
 * filter preferences, the keyboard, starting and finishing screens, images and analytics.
 */
package com.pelnotro.eyeScope;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.gyf.barlibrary.ImmersionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.receiver.NetWorkBroadcastReceiver;
import com.pelnotro.eyeScope.upload.UploadManager;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * <pre>
 *     desc   :   基类Activity封装
 * </pre>
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener
        , NetWorkBroadcastReceiver.NetStateListener {

    // 网络状态类型
    public int networkType;
    /**
     * Each onCreate overwrites this with the new screen, so it refers to the most recently created
     * BaseActivity.
     */
    public static NetWorkBroadcastReceiver.NetStateListener netStateListener;


    /**
     * 沉浸方案
     */
    protected ImmersionBar immersionBar;

    /**
     * 是否使用沉浸
     * @return true
     */
    protected boolean useImmersionBar(){
        return true;
    }

    /**
     * 是否全面屏
     */
    protected boolean immersive = false;

    //防止快速按钮间隔
    private static final long CLICK_INTERVAL_MS = 1000;
    /**
     * Starts at zero, so the first click passes the interval check.
     */
    private long lastClickTime = 0;

    /**
     * Created when the activity is constructed, so the Handler binds to the constructing thread's
     * Looper; messages sent to it run the callbacks below.
     */
    protected final ActivityHandler handler = new ActivityHandler(this);

    // ----- 点击事件抽象回调 -----
    public abstract void widgetClick(View v);

    // ----- 常规页面流程抽象方法 -----
    protected abstract int getLayoutId();
    protected abstract void initListeners();
    protected abstract void initViews();
    protected abstract void initData();
    protected abstract void setupViews();

    //  ----- 异步消息回调 -----
    protected void onUploadStart() {}
    protected void onTaskComplete() {}
    protected void onRestoreData(Bundle data) {}
    protected void onStringMessage(String msg) {}

    /**
     * 初始化状态栏
     */
    protected void initImmersionBar(){
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();
    }

    @Override
    public void onClick(View view) {
        if (!checkClickInterval())
            return;
        widgetClick(view);
    }

    /**
     * 判断是否点击过快
     *
     * @return
     */
    private boolean checkClickInterval() {
        // The comparison is strict. Two clicks 1500 ms apart both pass, while a click 800 ms or
        // exactly 1000 ms after the last accepted one is dropped; a dropped click does not restart
        // the timer.
        if (System.currentTimeMillis() - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = System.currentTimeMillis();
            return true;
        } else {
            Logger.getInstance().debug(BaseActivity.class, "两次点击时间小于1秒");
            return false;
        }
    }

    protected void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 是或否需要转换
     *
     * @param source
     * @return
     */
    protected String toYesNo(String source) {
        if (TextUtils.isEmpty(source))
            return "";
        // Only "1" maps to yes (是). Any other non-empty value, such as "0" or "2", maps to no (否),
        // and null or empty gives an empty string.
        return source.equals("1") ? "是" : "否";
    }

    /**
     * 正常或其他 转换
     *
     * @param source
     * @return
     */
    protected String toNormalStatus(String source) {
        if (TextUtils.isEmpty(source))
            return "";
        // Same rule as toYesNo: "1" gives normal (正常), and any other non-empty value gives other
        // (其他).
        return source.equals("1") ? "正常" : "其他";
    }

    /**
     * 空字符串转换为:未填写
     *
     * @param source
     * @return
     */
    protected String emptyToUnfilled(String source) {
        if (TextUtils.isEmpty(source)) {
            return "未填写";
        }
        return source;
    }

    /**
     * 为"1"时返回true
     *
     * @param source
     * @return
     */
    protected boolean parseBoolean(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        return source.equals("1");
    }

    /**
     * 置空，获取默认值
     *
     * @param defaultValue
     * @param destString
     * @return
     */
    protected String defaultIfEmpty(String defaultValue, String destString) {
        // Note the argument order: the fallback comes first and the checked string second.
        if (TextUtils.isEmpty(destString))
            return defaultValue;
        return destString;
    }

    /**
     * 空字符串转换为:空
     *
     * @param source
     * @return
     */
    protected String emptyToBlank(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        return source;
    }

    /**
     * 判断字符串不为空的放入集合
     *
     * @param map
     * @param key
     * @param val
     */
    protected void putIfNotEmpty(Map<String, Object> map, String key, String val) {
        // Null or empty values leave the map untouched, so an existing entry for the key is
        // neither replaced nor removed.
        if (!TextUtils.isEmpty(val)) {
            map.put(key, val);
        }
    }

    /**
     * 重置筛选条件
     */
    protected void resetScreenFilter() {
        // Writes the default filter into preferences: empty ids and names, sort id "0" with its
        // matching sort-by-visit-time label, and job name "无" (none).
        PrefsManager.getInstance(this).putString("screenJobId", "");
        PrefsManager.getInstance(this).putString("screenSchoolId", "");
        PrefsManager.getInstance(this).putString("screenGradesId", "");
        PrefsManager.getInstance(this).putString("screenSortId", "0");
        PrefsManager.getInstance(this).putString("screenJobName", "无");
        PrefsManager.getInstance(this).putString("screenSchoolName", "");
        PrefsManager.getInstance(this).putString("screenGradesName", "");
        PrefsManager.getInstance(this).putString("screenSortName", "按就诊时间排序");
    }

    /**
     * 根据控件的ID找对应的控件
     *
     * @param resId
     * @return
     */
    protected <T extends android.view.View> T findView(int resId) {
        return super.findViewById(resId);
    }

    /**
     * 开启软键盘
     *
     * @param edit
     */
    protected void showKeyboard(View edit) {
        InputMethodManager focusSearch = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        focusSearch.showSoftInput(edit, 0);
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyboard() {
        // peekDecorView returns null before the window's decor exists, and in that case nothing is
        // hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 启动新的activity
     *
     * @param cls
     */
    protected void startActivityByClass(Class<?> cls) {
        // Goes through startActivity(Class, Bundle), so the current screen is finished after the
        // new one starts.
        startActivity(cls, null);
    }

    /**
     * 启动activity带着参数
     *
     * @param cls 目标类
     * @param bundle 参数
     */
    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Finishing here makes the new screen replace the current one instead of stacking on top
        // of it.
        finish();
    }

    protected void startActivityForResultWithContext(Context context
            , Class<?> cls, Bundle bundle) {
        final Intent intent = new Intent(context, cls);
        // Unlike startActivity(Class, Bundle), the bundle is not null-checked, so callers pass
        // one.
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    protected void startActivityWithContext(Context context
            , Class<?> cls, Bundle bundle) {
        final Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        // This also starts for a result with request code 0, exactly like
        // startActivityForResultWithContext; the current screen stays open.
        startActivityForResult(intent, 0);
    }

    public void startActivityForResultCode(Class<?> cls, int requestCode) {
        // A null bundle is allowed here, because startActivityForResultWithBundle adds extras only
        // when one is given.
        startActivityForResultWithBundle(cls, null, requestCode);
    }

    public void startActivityForResultWithBundle(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the init methods run, so views can be looked up inside them.
        setContentView(getLayoutId());
        // Paired with removeActivity in onDestroy; ActivityCollector.finishAll acts on this list.
        ActivityCollector.getInstance().addActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        // 设置可以获取网络状态的监听
        netStateListener = this;

        // 是否使用沉浸模式
        if (useImmersionBar())
            initImmersionBar();


        // Subclass hooks run in this fixed order, after the layout and immersion bar are set up.
        initListeners();
        initViews();
        initData();
        setupViews();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.getInstance().removeActivity(this);
        ImmersionBar.with(this).destroy();
    }

    /**
     * 加载下载地址的图片
     *
     * @param imageView
     * @param path
     */
    protected void loadImage(ImageView imageView, String path) {
        // AppConfig here is the util package class, not com.pelnotro.eyeScope.AppConfig. The path
        // is appended unencoded, so for path a.jpg the request is the download address followed by
        // ?path=a.jpg&style=x-image-process=image/resize,m_fixed,w_300.
        String url = AppConfig.getUrl("download") + "?path=" + path;
        url = url + "&style=x-image-process=image/resize,m_fixed,w_300";
        ImageLoader.getInstance().displayImage(url, imageView, EyeApplication.imageOptionsAvatar);
    }

    /**
     * 图片缩放参数
     *
     * @return
     */
    protected String getImageStyleSuffix() {
        return "" + "&style=x-image-process=image/resize,m_fixed,w_300";
    }

    /**
     * 关闭当前activity,并设置result通知源页面的变动
     * @param resultCode
     */
    protected void finishWithResult(int resultCode) {
        // finishWithResult, finishWithStatus and finishWithResultCode behave identically: each
        // sets the result code, then finishes.
        setResult(resultCode);
        finish();
    }

    protected void finishWithStatus(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * 关闭当前activity
     * @param resultCode
     */
    protected void finishWithResultCode(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * 判断点击位置是否在输入框外
     * @param view
     * @param event
     * @return
     */
    private boolean isOutsideEditText(View view, MotionEvent event) {
        // Only EditText views count. A null or non-text focus returns false, which also keeps
        // dispatchTouchEvent from using a null view.
        if (view != null && (view instanceof EditText)) {
            int[] locationInWindow = new int[2];
            view.getLocationInWindow(locationInWindow);

            int left = locationInWindow[0];
            int top = locationInWindow[1];

            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            // The bounds are strict, so a touch exactly on an edge counts as outside. Example: a
            // field at (100, 200) sized 300 by 50 spans x 100 to 400 and y 200 to 250, so a touch
            // at (50, 220) is outside.
            boolean isSpacious = event.getX() > left
                    && event.getX() < right
                    && event.getY() > top
                    && event.getY() < bottom;

            return !isSpacious;
        }
        return false;
    }

    /**
     * 隐藏输入窗口
     * @param token
     */
    private void hideKeyboardFromToken(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is checked, so the keyboard closes once per gesture. The event is
        // always passed on to super, so the tap still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                hideKeyboardFromToken(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void updatePageProperties(Map<String, String> args) {
        MANServiceProvider.getService().getMANPageHitHelper().updatePageProperties(args);
    }

    public void sendCustomEvent(String actionName, String commentInfo, Map<String, String> map, long duration) {
        MANService manService = MANServiceProvider.getService();
        MANHitBuilders.MANCustomHitBuilder customBuilder = new
                MANHitBuilders.MANCustomHitBuilder(actionName);
        // commentInfo becomes the event's page name; the property map is optional and skipped when
        // null.
        customBuilder.setDurationOnEvent(duration);
        customBuilder.setEventPage(commentInfo);
        if (null != map) {
            customBuilder.setProperties(map);
        }
        manService.getMANAnalytics().getDefaultTracker().send(customBuilder.build());
    }

    @Override
    public void onNetworkChanged(int type) {
        this.networkType = type;
        Logger.getInstance().error(BaseActivity.class,"检查网络状态类型已改变 ---->" + this.networkType);
        // A type of -1 is treated as no network; any other type asks the application to start the
        // upload service.
        if (this.networkType != -1) {
            EyeApplication.getInstance().startUploadServiceIfReady();
        }
    }

    public static class ActivityHandler extends Handler {
        /**
         * A weak reference lets a pending message arrive after the screen is gone without keeping
         * the screen in memory; such messages are dropped.
         */
        private WeakReference<BaseActivity> activityRef;

        private ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            BaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes: 1 upload, 2 text, 3 task complete, 4 restore data; other codes are ignored.
            switch (message.what) {
                case 1:
                    activity.onUploadStart();
                    Bundle bundle = message.getData();
                    // The bundle keys, including the spelling updloadFolder, must match the ones
                    // the sender used.
                    String updloadFolder = bundle.getString("updloadFolder");
                    String filePath = bundle.getString("filePath");
                    String fileType = bundle.getString("fileType");
                    String idStr = bundle.getString("id");
                    // Each message creates a new UploadManager, given this handler and the screen.
                    new UploadManager(this, activity, null).upload(updloadFolder,filePath,fileType,idStr);
                    break;
                case 2:
                    String obj = String.valueOf(message.obj);
                    activity.onStringMessage(obj);
                    break;
                case 3:
                    activity.onTaskComplete();
                    break;
                case 4:
                    Bundle data = message.getData();
                    // Message.getData creates an empty Bundle when none was set, so onRestoreData
                    // may receive an empty bundle.
                    if (data == null) {
                        return;
                    }
                    activity.onRestoreData(data);
                    break;
            }
        }
    }

}
