/*
 * Base fragment that inflates the subclass's layout, holds back the subclass's data loading until
 * the view exists and the fragment has been marked visible, and drops clicks that come within 500
 * ms of the last accepted one. Subclasses supply getLayoutId, initViews, initData and
 * onSingleClick. onCreateView inflates the layout, onViewCreated calls initViews and then tries
 * lazyLoad, and setUserVisibleHint(true) tries lazyLoad again. Small helpers build request maps,
 * read flag strings and start activities for a result.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.barlibrary.ImmersionBar;
import com.pelnotro.eyeScope.util.Logger;

import java.util.Map;

/**
 * Abstract Fragment class.
 */

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Time of the last accepted click in epoch milliseconds; starting at 0 lets the first click
     * through.
     */
    private long lastClickTime = 0L;
    /**
     * 防止连续点击
     */
    private static final long MIN_CLICK_INTERVAL = 500L;

    /**
     * 取当前的时间毫秒数与上次连续两次时间的间隔，如果间隔大于设置的值，则执行
     *
     * @return 两次点击时间是否大于间隔
     */
    private boolean canClick() {
        // Accepts a click only when strictly more than 500 ms have passed. For example, after a
        // click accepted at t=1000, a click at t=1500 is dropped and one at t=1501 passes. A
        // rejected click leaves lastClickTime unchanged, so the window counts from the last
        // accepted click, not from the last attempt.
        if (System.currentTimeMillis() - lastClickTime > MIN_CLICK_INTERVAL) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        Logger.getInstance().debug(BaseFragment.class, "两次点击时间小于1秒");
        return false;
    }

    private boolean viewCreated;//标志View是否已经初始化完成。
    private boolean userVisible;//标志Fragment是否对用户可见。

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    /**
     * 懒加载，仅当用户可见切view初始化结束后才会执行
     */
    private void lazyLoad() {
        // Both flags must be true, so initData waits until setUserVisibleHint(true) has arrived.
        // Clearing userVisible afterwards stops a later onViewCreated from loading a second time,
        // while a new visible hint of true loads again.
        if (viewCreated && userVisible) {
            initData();
            userVisible = false;
        }
    }

    /**
     * 子类在这里完成视图资源的初始化，比如findViewById。
     *
     * @param view rootView
     */
    protected abstract void initViews(View view);

    /**
     * 子类在这里完成对象初始化，比如 presenter、DAO、Server 以及视图事件绑定等。
     * <p><strong>注意：</strong>请在添加绑定前先移除绑定，避免重复监听。</p>
     */
    protected abstract void initData();

    /**
     * 防止连续点击，处理点击事件
     *
     * @param v 点击的view
     */
    @Override
    public void onClick(View v) {
        if (canClick()) {
            onSingleClick(v);
        }
    }

    /**
     * 子类处理单点事件
     *
     * @param v 点击的view
     */
    public abstract void onSingleClick(View v);


    /**
     * Fragment的layout id
     *
     * @return Fragment的layout id
     */
    protected abstract int getLayoutId();

    /**
     * 在根布局中查找View
     *
     * @param id View的资源id
     * @return 找到的View
     */
    protected <T extends View> T findView(int id) {
        // Works only once onCreateView has stored rootView; before that the call fails on null. A
        // wrong T fails with ClassCastException at the caller's assignment.
        return getRootView().findViewById(id);
    }

    /**
     * Fragment根布局View
     *
     * @return Fragment根布局View
     */
    protected View getRootView() {
        return rootView;
    }

    /**
     * 缩略图style
     *
     * @return style
     */
    protected String getImageStyleSuffix() {
        StringBuilder sufix = new StringBuilder();
        sufix.append("");
        sufix.append("&style=x-image-process=image/resize,m_fixed,w_300");
        return sufix.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //当前Fragment内任意一个地方的onDestroy()触发的时候，将Activity的状态条全部销毁掉
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags means a recreated view waits for a fresh visible hint before
        // initData runs again.
        viewCreated = false;
        userVisible = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // viewCreated is set only after initViews, so initData always finds the views already
        // looked up.
        initViews(view);
        viewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /**
     * 添加参数，不能为空或空字符串
     *
     * @param map   参数项集合
     * @param key   健
     * @param value 值
     */
    protected void putIfNotEmpty(Map<String, Object> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * 是否真值
     *
     * @param value 判定值
     * @return 判定结果
     */
    protected boolean isTrueFlag(String value) {
        // Only the exact string "1" counts as true; "true", " 1" and null all give false.
        return !TextUtils.isEmpty(value) && (value.equals("1"));
    }

    /**
     * value为空时取默认值
     *
     * @param defaultValue 默认值
     * @param value        判定值
     * @return value or defaultValue
     */
    protected String defaultIfEmpty(String defaultValue, String value) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public void navigateTo(Class<?> clazz, int requestCode) {
        // With a null extra, putExtras is skipped and the started activity receives no extras.
        navigateTo(clazz, null, requestCode);
    }

    public void navigateTo(Class<?> clazz, Bundle extra, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), clazz);
        if (extra != null)
            intent.putExtras(extra);
        // The result returns to this fragment's onActivityResult with the given requestCode.
        startActivityForResult(intent, requestCode);
    }
}
