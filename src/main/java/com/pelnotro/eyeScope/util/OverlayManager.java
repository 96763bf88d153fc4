/*
 * Singleton that shows an inflated layout as a panel window over an activity and removes it on
 * tap. show stores the activity, window manager and layout in fields, then posts message 1 with a
 * 200 ms delay. The main-thread handler answers by adding the layout, sized to the screen width
 * and the content view's height. Tapping the layout removes it, then shows oldView again after 300
 * ms. Each show overwrites the shared fields, and setEnabled(false) makes show a no-op.
 */
package com.pelnotro.eyeScope.util;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pelnotro.eyeScope.R;

public class OverlayManager {

	private static OverlayManager instance;
	private boolean enabled = true;
	private Activity activity;
	private WindowManager windowManager;
	RelativeLayout layout;

	private OverlayManager() {
	}

	/**
	 * 获取实例
	 * @return 实例
	 */
	public static OverlayManager getInstance() {
		synchronized (OverlayManager.class) {
			if (instance == null) {
				instance = new OverlayManager();
			}
		}
		return instance;
	}

	/**
	 * 弹出遮罩层
	 * @param activity 当前页面
	 * @param viewRes 布局
	 * @param oldView 点击隐藏时需要显示的页面
	 */
	public void show(Activity activity, int viewRes, final View oldView) {
		if (!enabled) {
			return;
		}
		this.activity = activity;

		windowManager = this.activity.getWindowManager();
		layout = (RelativeLayout) LayoutInflater.from(this.activity).inflate(viewRes, null);
		// Cancels a pending add from an earlier show so only the latest layout is added; a layout
		// already added stays attached.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 200);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click listener removes the layout captured in the field, which a later show
				// may already have replaced.
				windowManager.removeView(layout);
				if(oldView==null){
					return;
				}
				// new Handler() binds to the looper of the thread running onClick, the main
				// thread, so the visibility change runs there.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						oldView.setVisibility(View.VISIBLE);
					}}, 300);
			}
		});

	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Bound to the main looper, so addView runs on the UI thread whichever thread called show.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
				params.format = PixelFormat.RGBA_8888;
				params.gravity = Gravity.TOP | Gravity.LEFT;
				params.width = DensityUtil.getScreenWidth(activity);
				// The height is read when the message fires, 200 ms after show, so it reflects the
				// content view's layout at that moment.
				params.height = OverlayManager.this.activity.getWindow().findViewById(android.R.id.content).getHeight();
				params.windowAnimations = R.style.view_anim;
				windowManager.addView(layout, params);
			}
		};
	};

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
