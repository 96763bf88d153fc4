/*
 * Shows a three-page image walkthrough and leaves for the login screen once the user flings left
 * on the last page. initData builds the image list, the gesture detector and the fling threshold.
 * initListeners finds the pager and the indicator, which initViews and setupViews then use, so it
 * must run before them. The page listener keeps currentPage up to date for FlingListener, and
 * dispatchTouchEvent passes every touch to the detector first. A qualifying fling writes the
 * first-run flags and the running version name to PrefsManager, then replaces this screen with
 * LoginActivity.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.SystemUtils;
import com.pelnotro.eyeScope.view.indicatorview.IndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * createItemView inflates the page layout with a null parent, which is why this inflation lint
 * warning is suppressed for the whole class.
 */
@SuppressLint("InflateParams")
public class GuideActivity extends BaseActivity {

    // guide View pager's images
    private ArrayList<Integer> guideImages;
    // current pager position
    private int currentPage = 0;
    // view pager
    private ViewPager viewPager;

    // page adapter
    private GuidePagerAdapter pagerAdapter;

    /**
     * Linked to the pager in setupViews, and it also carries the page-change listener registered
     * in initViews.
     */
    private IndicatorView indicatorView;

    /**
     * Created in initData and fed every touch event by dispatchTouchEvent, so initData must run
     * before any touch arrives.
     */
    private GestureDetector gestureDetector;

    /**
     * Minimum horizontal travel in pixels for a fling to end the guide. It is a fifth of the
     * screen width, so 216 on a display 1080 pixels wide.
     */
    private int flingDistance;

    /**
     * onRequestPermissionsResult matches this code to recognise the phone-state request made in
     * requestPhonePermission.
     */
    private int permissionRequestCode = 100;

    /**
     * 查看版本名称
     *
     * @return
     */
    private String getVersionName() {
        // Reads the running app's version name from the package manager; onFling stores it as the
        // saved version.
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getInstance().error(GuideActivity.class, e.getMessage());
            // If the package lookup fails, the message is logged and an empty string is returned
            // instead of the exception.
            versionName = "";
        }

        return versionName;
    }

    // 跳转到登录页
    private void goToLogin() {
        // start Login activity and finish GuideActivity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs only once READ_PHONE_STATE is granted, either straight from requestPhonePermission or
     * from the permission result callback.
     */
    private void saveDeviceInfo() {
        PrefsManager prefsManager = PrefsManager.getInstance(this);
        String mImei = SystemUtils.getDeviceId2(this);
        prefsManager.saveImei(mImei);

        String mImsi = SystemUtils.getSubscriberId2(this);
        prefsManager.setImei(mImsi);
    }

    // --------------------------------GuidePagerAdapter-------------------------------------------
    private class GuidePagerAdapter extends PagerAdapterBase<Integer> {

        /**
         * The adapter keeps the very list passed in, so getCount reflects guideImages as it is at
         * the time of the call.
         */
        private GuidePagerAdapter(Context context, List<Integer> images) {
            super(context, images);
        }

        @Override
        public void bindItemView(View view, Integer image) {
            // Each call gets a freshly inflated view from createItemView, so the image view is
            // looked up every time a page is bound.
            ImageView imageView = (ImageView) view.findViewById(R.id.id_view_pager_img);
            imageView.setImageResource(image);
        }

        @Override
        public View createItemView(LayoutInflater mInflater) {
            // Inflated without a parent so the view is not attached yet; instantiateItem adds it
            // to the pager container.
            return mInflater.inflate(R.layout.activity_guide_view_pager_item, null);
        }
    }

    // --------------------------------PageChangeListener------------------------------------------
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // 记录当前位置
            currentPage = arg0;
        }
    }

    // FlingListener
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Acts only on the last page (index 2 with three images) and only when horizontal
            // travel exceeds vertical travel, so vertical swipes are ignored.
            if (currentPage == guideImages.size() - 1 && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                // e1.getX() - e2.getX() is positive when the finger moves left. This outer test
                // accepts travel of at least flingDistance in either direction.
                if (e1.getX() - e2.getX() <= -flingDistance || e1.getX() - e2.getX() >= flingDistance) {
                    // Only a leftward fling finishes the guide. For example, moving from x=900 to
                    // x=600 gives 300, which is at least 216 on a 1080-pixel screen. A rightward
                    // fling returns false so the pager can move back a page.
                    if (e1.getX() - e2.getX() >= flingDistance) {
                        // 设置不是第一次打开App标记
                        PrefsManager.getInstance(GuideActivity.this).setIsFirst(false);
                        // LoadingActivity compares this saved version with the running one, and
                        // together with isFirst now false this stops the guide from showing on the
                        // next launch.
                        PrefsManager.getInstance(GuideActivity.this).setVersion(getVersionName());//保存当前版本号
                        /*** guide home */
                        PrefsManager.getInstance(GuideActivity.this).setGuideHomeIsFirst(true);
                        /*** guide photo */
                        PrefsManager.getInstance(GuideActivity.this).setPhotoIsFirst(true);
                        /*** guide picture */
                        PrefsManager.getInstance(GuideActivity.this).setPictureIsFirst(true);
                        /*** guide signIn */
                        PrefsManager.getInstance(GuideActivity.this).setSignIsFirst(true);
                        // Raw preference key set directly, with no dedicated setter like the flags
                        // above.
                        PrefsManager.getInstance(GuideActivity.this).putBoolean("strabismusHit", true);
                        // go to Login
                        goToLogin();

                        // Returning true makes dispatchTouchEvent turn the current event into a
                        // cancel.
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }


    @Override
    protected void initData() {
        // setup gestureDetector instance
        gestureDetector = new GestureDetector(new FlingListener());

        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Integer division, so any remainder of the width is dropped.
        flingDistance = metrics.widthPixels / 5;

        // Init datas
        guideImages = new ArrayList<>();
        guideImages.add(R.drawable.guide_1);
        guideImages.add(R.drawable.guide_2);
        guideImages.add(R.drawable.guide_3);
    }

    @Override
    protected void initListeners() {
        // Init view
        viewPager = (ViewPager) findViewById(R.id.activity_guide_view);
        indicatorView = (IndicatorView) findViewById(R.id.activity_guide_indicator);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // To lookup Fling
        if(gestureDetector.onTouchEvent(ev)) {
            // Once the detector has handled a fling, the event is turned into ACTION_CANCEL before
            // normal dispatch, so the pager and its children drop the gesture instead of acting on
            // it.
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void setupViews() {
        // viewPager Adapter setup
        pagerAdapter = new GuidePagerAdapter(this, guideImages);
        // Needs guideImages from initData and viewPager from initListeners to be set already.
        viewPager.setAdapter(pagerAdapter);

        // connect view pager and indicatorView
        indicatorView.setViewPager(viewPager);

        // Asked after the pager is ready. The guide works the same whether or not the permission
        // is granted.
        requestPhonePermission(GuideActivity.this);
    }

    @Override
    protected void initViews() {
        // ViewPager PageChange listener
        indicatorView.setOnPageChangeListener(new PageChangeListener());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    // **********************************PagerAdapterBase*************************************
    abstract class PagerAdapterBase<T> extends PagerAdapter {
        private List<T> items;
        private LayoutInflater inflater;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is inflated for each instantiation; views are not reused.
            final View view = this.createItemView(inflater);
            this.bindItemView(view, this.items.get(position));
            container.addView(view);
            return view;
        }

        private PagerAdapterBase(Context context, List<T> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        public abstract View createItemView(LayoutInflater inflater);

        public abstract void bindItemView(View view, T item);
    }

    /**
     * 读取手机信息权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {// 刚开始获取权限
            // An empty grantResults (an interrupted request) counts as a denial: a toast is shown,
            // no device info is saved, and the guide carries on.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //执行相应操作
                saveDeviceInfo();
            } else {
                //没有获取到权限，做特殊处理
                Toast.makeText(GuideActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 读取手机信息权限申请
     */
    private void requestPhonePermission(Context context) {
        // The user agent and OS version are stored every time, whatever happens with the
        // permission.
        PrefsManager manager = PrefsManager.getInstance(context);
        //设置user agent
        String userAgent = SystemUtils.getUserAgent(context);
        manager.setUserAgent(userAgent);

        //设置Android版本号
        manager.setHandleVersion(SystemUtils.getOsVersion());
        // If the permission is already granted, device info is saved at once and no dialog
        // appears.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {// 刚开始获取权限
            // 申请读取手机状态权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    permissionRequestCode);
        } else {// 之前获取过权限
            saveDeviceInfo();    //保存手机信息
        }
    }
}
