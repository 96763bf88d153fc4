/*
 * Base activity for screens that work through BleManager. onCreate fixes portrait orientation,
 * registers the activity with AppManager, stores it in the static currentCallback, and runs the
 * subclass hooks before building the Bluetooth-off notice and the loading dialog. The lifecycle
 * callbacks come in pairs: onStart registers for EventBus messages and adapter state broadcasts
 * and onStop removes both, while onResume makes this activity the BleManager callback and starts a
 * one-second heartbeat timer that onPause cancels. Scan and connect callbacks go to empty hooks
 * for subclasses, each received packet refreshes the heartbeat timestamp, and clicks are debounced
 * before they reach widgetClick.
 */
package app.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.manager.AppManager;
import app.ble.BleManager;
import app.ble.receiver.BluetoothStateReceiver;
import app.lib.common.receiver.callback.StateCallback;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.gyf.barlibrary.ImmersionBar;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.telecontroller.controller.activity.BluetoothListBlueActivity;
import com.pelnotro.telecontroller.entity.MessageEvent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity实现基础类，封装了Activity的常用方法
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
		StateCallback, BleManager.BleCallback {
	/**
	 * 请求码
	 */
	protected  final static int REQUEST_SCAN = 1000;
	protected  final static int REQUEST_CONNECT = 1001;

	/**
	 * 返回码
	 */
	protected  final static int RESULT_CONNECTED = 1002;
	/**
	 * finishWithConnected hands RESULT_CONNECTED to the caller through finishWithResult.
	 */
	protected  final static int RESULT_DISCONNECTED = 1003;
	protected  final static int RESULT_FAILED = 1004;
	protected  final static int RESULT_TIMEOUT = 1005;
	protected  final static int RESULT_CANCELLED = 1007;

	/**
	 * 加载状态
	 */
	protected static final int STATE_SCANNING = 1;
	protected static final int STATE_CONNECTING = 2;
	protected static final int STATE_CONNECTED = 3;
	protected static final int STATE_DISCONNECTED = 4;
	protected static final int STATE_NONE = 0;

	/** 模式 */
	protected static final int MODE_SINGLE = 1;
	protected static final int MODE_MULTI = 1;
	protected static final int MODE_TWO = 2;
	protected static final int MODE_THREE = 3;

	/**
	 * 连接类型 1:BLE
	 */
	public static final int TYPE_BLE = 1;

	public static final int TYPE_CLASSIC = 2;

	/**
	 * Milliseconds allowed between received packets before HeartbeatTask closes the connections.
	 */
	private static final long HEARTBEAT_TIMEOUT = 8 * 1000;
	/**
	 * Minimum gap in milliseconds between two accepted clicks; checkClickInterval drops any click
	 * that comes sooner.
	 */
	private static final long CLICK_INTERVAL = 500;
	/**
	 * 记录当前页面注册的回调
	 */
	public static StateCallback currentCallback;
	/**
	 * Set only when isImmersionEnabled returns true; onDestroy releases the bar through
	 * ImmersionBar.with(this), not through this field.
	 */
	protected ImmersionBar immersionBar;
	/**
	 * Time of the last click that reached widgetClick; a rejected click leaves it unchanged.
	 */
	private long lastClickTime = 0;
	/**
	 * 心跳包计时，实现连接状态检测
	 */
	public long lastDataTime = 0;
	/**
	 * Gates the timeout check in HeartbeatTask.
	 */
	private boolean heartbeatActive = true;
	/**
	 * A new receiver is created in each onStart and unregistered in onStop.
	 */
	private BluetoothStateReceiver stateReceiver;
	/**
	 * The timer and its task exist only between onResume and onPause; stopHeartbeat nulls both.
	 */
	private Timer                  heartbeatTimer;
	private HeartbeatTask          heartbeatTask;
	/**
	 * Non-cancelable notice that onBluetoothClosed shows and onBluetoothOpened dismisses; while it
	 * is showing, openBluetoothList does nothing.
	 */
	private AlertDialogBuilder     noticeDialog;
	/**
	 * Progress dialog that neither the back key nor a touch outside it can dismiss.
	 */
	private AnimatedProgressDialog loadingDialog;

	/**
	 * The gap is measured from the last accepted click, because a rejected click does not update
	 * lastClickTime. Example: clicks at 1 000, 1 400 and 1 600 ms give gaps of 400 (dropped, since
	 * it is not above 500) and 600 (accepted).
	 */
	private boolean checkClickInterval() {
		if (System.currentTimeMillis() - lastClickTime <= CLICK_INTERVAL) {
			Logger.getInstance().debug(BaseActivity.class, "两次点击时间小于1秒");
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
		immersionBar = ImmersionBar.with(this);
		immersionBar.init();
	}

	/**
	 * setResult must come before finish so that the code reaches the caller's onActivityResult.
	 */
	protected void finishWithResult(int resultCode) {
		setResult(resultCode);
		finish();
	}

	protected void closeWithoutResult() {
		finish();
	}

	public void finishWithConnected() {
		finishWithResult(RESULT_CONNECTED);
	}

	/**
	 * 通过Class跳转界面
	 **/
	protected void startActivity(Class<?> cls, Bundle bundle) {
		// Overload of startActivity that takes a class; it also finishes this activity, so the new
		// screen replaces this one instead of stacking on it.
		Intent intent = new Intent();
		intent.setClass(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 通过Class跳转界面
	 **/
	protected void openActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	/**
	 * 含有Bundle通过Class跳转界面
	 **/
	protected void launchActivity(Context context, Class<?> cls, Bundle bundle) {
		// Uses request code 0, the same code openBluetoothList uses, so onActivityResult cannot
		// tell the two apart by code alone.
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
		InputMethodManager m = (InputMethodManager) getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
		m.showSoftInput(editText, 0);
	}

	protected void hideSoftInputFromView() {
		// peekDecorView returns null until the window's decor view exists, so the keyboard is
		// hidden only once there is a window token to use.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 关闭键盘
	 */
	protected void hideSoftInputFromDecor() {
		// getDecorView creates the decor view if it does not exist yet, so unlike
		// hideSoftInputFromView this always calls the input manager.
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);

	}

	/**
	 * 跳转到蓝牙列表界面
	 */
	protected void openBluetoothList() {
		// Skipped while the Bluetooth-off notice is showing, so a heartbeat timeout does not open
		// the device list on top of it. noticeDialog is created at the end of onCreate, so this
		// must not run before then.
		if(noticeDialog.isShowing()) {
			return;
		}
		openActivityForResult(BluetoothListBlueActivity.class, 0);
	}

	protected <T extends View> T findView(int id) {
		// The cast is unchecked: the caller's target type decides the result, and a mismatched
		// view type fails with ClassCastException where the value is assigned.
		return (T) super.findViewById(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before any hook runs, so subclasses can look up views in every init
		// method.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(getLayoutId());
		AppManager.getInstance().addActivity(this);
		// The static field holds the most recently created activity; each onCreate overwrites it,
		// and nothing here clears it.
		currentCallback = this;
		if (isImmersionEnabled()) {
			initImmersionBar();
		}
		// Hooks run in the order title bar, listeners, data, views; in BaseActivity2 views come
		// before data and listeners come last.
		initTitleBar();
		setListeners();
		initData();
		initViews();
		// Both dialogs are built after the hooks, so the hooks must not use noticeDialog or
		// loadingDialog.
		noticeDialog = new AlertDialogBuilder(this).builder();
		noticeDialog.setCancelable(false).setCanceledOnTouchOutside(false).setMsg("蓝牙已关闭，请打开蓝牙").setPositiveButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button switches Bluetooth on when it is off (enableBluetooth asks the library to enable it).
				if(!BleManager.getInstance().isBluetoothOn()){
					BleManager.getInstance().enableBluetooth();
				}
			}
		});
		loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the activity from AppManager keeps finishAllActivities from reaching a
		// destroyed activity.
		AppManager.getInstance().removeActivity(this);
		ImmersionBar.with(this).destroy();
	}

	/**
	 * 键盘收缩
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed reach this method. When a view has focus, the touch
		// just hides the keyboard and returns the input manager's result instead of calling super.
		if (getCurrentFocus() != null) {
			return ((InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onNetworkChanged(int networkType) {
		Logger.getInstance().error(BaseActivity.class,
				"检查网络状态类型已改变 ---->" + networkType);
	}

	/** ------------------------------------扫描回调-------------------------------------------- **/

	@Override
	public void onScanStarted(boolean success) {
		// Scan callbacks are forwarded to the handle hooks, which do nothing unless a subclass
		// overrides them.
		handleScanEnabled(success);
	}

	@Override
	public void onScanning(BleDevice result) {
		handleDevice(result);
	}

	@Override
	public void onScanFinished(List<BleDevice> scanResultList) {
		handleDeviceList(scanResultList);
	}

	/** ------------------------------------连接回调-------------------------------------------- **/


	@Override
	public void onStartConnect() {
		onConnectStarted();
	}

	@Override
	public void onConnectFailure(BleDevice bleDevice, BleException exception) {
		handleConnectFailure(bleDevice, exception);
	}

	@Override
	public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
		// Connect success and disconnect are only logged here.
		Logger.getInstance().debug(BaseActivity.class, "连接成功");
	}

	@Override
	public void onDisconnected(boolean isActiveDisconnected, BleDevice device,
							   BluetoothGatt gatt, int status) {
		Logger.getInstance().debug(BaseActivity.class, "断开连接");
	}

	@Override
	public void onDataReceived(final String data) {
		// Each packet refreshes the timestamp that HeartbeatTask compares against; an override
		// that skips super stops this refresh and lets the timeout fire.
		lastDataTime = System.currentTimeMillis();
	}

	protected void onConnectStarted() {

	}

	private void registerEventBus() {
		// Paired with unregisterListeners in onStop, so both registrations last only while the
		// activity is started.
		EventBus.getDefault().register(this);
		registerBluetoothReceiver();
	}

	private void registerBluetoothReceiver() {
		stateReceiver = new BluetoothStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(stateReceiver, filter);
	}

	private void startHeartbeat() {
		// A fresh Timer is created on each onResume: the first check comes after 1 s, then one
		// every second on the timer's own thread.
		heartbeatTimer = new Timer();
		heartbeatTask = new HeartbeatTask();
		heartbeatTimer.schedule(heartbeatTask, 1000, 1000);
	}

	private void stopHeartbeat() {
		// A cancelled Timer cannot schedule again, so both references are dropped and
		// startHeartbeat builds new ones.
		if (null != heartbeatTimer) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		if (null != heartbeatTask) {
			heartbeatTask.cancel();
			heartbeatTask = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MessageEvent messageEvent) {
		Logger.getInstance().debug(BaseActivity.class,
				"onBluFound.messageEvent.getAction()......" + messageEvent.getAction());
		// Action 1 (on) leads to onBluetoothOpened and 2 (off) to onBluetoothClosed; other values
		// are ignored.
		switch (messageEvent.getAction()) {
			case 1:
				onBluetoothOpened();
				break;
			case 2:
				onBluetoothClosed();
				break;
		}
	}

	/**
	 * 蓝牙开启时
	 */
	protected void onBluetoothOpened() {
		Logger.getInstance().debug(BaseActivity.class, "蓝牙打开");
		if (noticeDialog.isShowing()) {
			noticeDialog.dismiss();
		}
	}

	/**
	 * 蓝牙关闭时
	 */
	protected void onBluetoothClosed() {
		// Connections are closed before the notice appears; in this class the notice stays up
		// until onBluetoothOpened dismisses it.
		BleManager.getInstance().closeConnections();
		Logger.getInstance().debug(BaseActivity.class, "蓝牙关闭");
		noticeDialog.show();
	}

	private void unregisterListeners() {
		EventBus.getDefault().unregister(this);
		unregisterReceiver(stateReceiver);
	}

	protected void handleDevice(BleDevice result) {
	}

	protected void handleDeviceList(List<BleDevice> scanResultList) {
	}

	protected void handleScanEnabled(boolean success) {

	}

	protected void handleConnectFailure(BleDevice bleDevice,
										 BleException exception) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity for BLE callbacks on every resume and restarts the heartbeat
		// that onPause stopped.
		BleManager.getInstance().setCallback(this);
		startHeartbeat();
	}

	/**
	 * 在Activity暂停时取消心跳包的检测
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopHeartbeat();
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerEventBus();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterListeners();
	}

	/**
	 * Inner class so that it can read and reset the activity's lastDataTime. run executes on the
	 * Timer thread, which is why the device list is opened through runOnUiThread.
	 */
	public class HeartbeatTask extends TimerTask {
		@Override
		public void run() {
			if (heartbeatActive) {
				long now = System.currentTimeMillis();
				long time = now - lastDataTime;
				// Zero means no data since the start or since the last timeout, so nothing is
				// checked until a packet arrives.
				if (lastDataTime == 0) {
					return;
				}
				// Example: last data at 10 000 ms and now 18 001 ms gives 8 001 > 8 000.
				// Connections are closed and the device list is opened on the main thread, once: the
				// check waits for new data again.
				if (time > HEARTBEAT_TIMEOUT) {
					lastDataTime = 0;
					BleManager.getInstance().closeConnections();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							openBluetoothList();
						}
					});
				}
			}
		}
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
			// checkClickInterval returns true for accepted clicks.
			widgetClick(v);
		}
	}
}
