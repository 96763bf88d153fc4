/*
 * Lighter base activity with no Bluetooth, heartbeat, EventBus or dialog handling. onCreate fixes
 * portrait orientation, sets the layout, registers with AppManager, stores itself in its own
 * static currentCallback and runs the subclass hooks; onDestroy removes the AppManager entry and
 * releases the immersion bar. Clicks pass a 500 ms debounce before reaching widgetClick, and
 * helper methods open other screens and show or hide the soft keyboard.
 */
package app.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.manager.AppManager;
import app.lib.common.receiver.callback.StateCallback;

import com.pelnotro.eyeScope.util.Logger;

/**
 * Activity实现基础类，封装了Activity的常用方法
 */
public abstract class BaseActivity2 extends AppCompatActivity implements View.OnClickListener,
		StateCallback {

	/**
	 * Time of the last accepted click; rejected clicks leave it unchanged, so every gap is
	 * measured from an accepted click.
	 */
	private long lastClickTime = 0;

	private static final long CLICK_INTERVAL = 500;

	/**
	 * 记录当前页面注册的回调
	 */
	public static StateCallback currentCallback;

	protected com.gyf.barlibrary.ImmersionBar immersionBar;

	/**
	 * Example: an accepted click at 2 000 ms followed by one at 2 500 ms gives a gap of exactly
	 * 500, which is not above CLICK_INTERVAL, so the second click is dropped.
	 */
	private boolean checkClickInterval() {

		if (System.currentTimeMillis() - lastClickTime <= CLICK_INTERVAL) {
			Logger.getInstance().debug(BaseActivity2.class, "两次点击时间小于1秒");
			return false;
		}
		lastClickTime = System.currentTimeMillis();
		return true;
	}

	/**
	 * 获取布局资源ID
	 */
	protected abstract int getLayoutId();

	/**
	 * 初始化View
	 */
	protected abstract void initViews();

	/**
	 * 初始化标题栏
	 */
	protected abstract void initTitleBar();

	/**
	 * 初始化程序数据
	 */
	protected abstract void initData();

	/**
	 * 设置监听器
	 */
	protected abstract void setListeners();

	/**
	 * 是否开启沉浸式状态栏，默认开启
	 */
	protected boolean isImmersionEnabled() {
		return true;
	}

	/**
	 * 初始化沉浸式状态栏
	 */
	protected void initImmersionBar() {
		immersionBar = com.gyf.barlibrary.ImmersionBar.with(this);

		immersionBar.init();
	}

	/**
	 * 通过Class跳转界面
	 **/
	protected void startActivity(Class<?> cls, Bundle bundle) {
		// Finishes this activity after starting the target, so the target replaces it.
		Intent intent = new Intent();
		intent.setClass(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * setResult must precede finish so that the caller's onActivityResult receives the code.
	 */
	protected void finishWithResult(int resultCode) {
		setResult(resultCode);
		finish();
	}

	/**
	 * 通过Class跳转界面
	 **/
	protected void openActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	/** 含有Bundle通过Class跳转界面 **/
	protected void launchActivity(Context context, Class<?> cls, Bundle bundle) {
		// The request code is fixed at 0; openActivityForResult lets the caller choose one.
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * 通过Class跳转界面并等待返回结果
	 **/
	public void openActivityForResult(Class<?> cls, int requestCode) {
		openActivityForResult(cls, null, requestCode);
	}

	/**
	 * 通过Class跳转界面
	 **/
	public void openActivityForResult(Class<?> cls, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 描述：弹出软键盘.
	 *
	 */
	protected void showSoftInput(View editText) {

		InputMethodManager m = (InputMethodManager) getSystemService(
				BaseActivity2.INPUT_METHOD_SERVICE);

		m.showSoftInput(editText, 0);
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftInputFromView() {
		// peekDecorView is null until the decor view exists, so nothing is hidden before then.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(
					BaseActivity2.INPUT_METHOD_SERVICE);

			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}
	}

	/**
	 * 关闭键盘
	 */
	protected void hideSoftInputFromDecor() {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);

		inputmanger.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);
	}

	/**
	 * Unchecked cast; a mismatched type fails with ClassCastException at the caller's assignment.
	 */
	protected <T extends View> T findView(int id) {
		return (T) super.findViewById(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(getLayoutId());
		AppManager.getInstance().addActivity(this);
		// Stored in this class's own static field, separate from BaseActivity.currentCallback;
		// each onCreate overwrites it.
		BaseActivity2.currentCallback = this;
		if (isImmersionEnabled()) {
			initImmersionBar();
		}
		// After the title bar, views are initialised before data and listeners come last, unlike
		// BaseActivity's order of listeners, data, views.
		initTitleBar();
		initViews();
		initData();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);
		com.gyf.barlibrary.ImmersionBar.with(this).destroy();
	}

	/**
	 * 键盘收缩
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// When a view has focus, a touch that no view consumed only hides the keyboard and is not
		// passed to super.
		if (getCurrentFocus() != null) {

			return ((InputMethodManager) getSystemService(

			INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(

			getCurrentFocus().getWindowToken(), 0);

		}
		return super.onTouchEvent(event);

	}

	@Override
	public void onNetworkChanged(int networkType) {

		Logger.getInstance()
				.error(BaseActivity2.class, "检查网络状态类型已改变 ---->" + networkType);
	}

	/**
	 * 所有子试图实现这个方法进行响应操作
	 * 
	 * @param v
	 *            被点击的View
	 */
	public abstract void widgetClick(View v);

	@Override
	public void onClick(View v) {
		// 重复点击拦截
		if (checkClickInterval()) {
			widgetClick(v);
		}
	}
}
