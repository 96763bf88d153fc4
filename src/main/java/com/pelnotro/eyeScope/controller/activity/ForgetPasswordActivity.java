/*
 * Resets a forgotten password in three steps: the user requests an SMS code for a phone number,
 * types the code and a new password, then confirms. Field lookups happen in initListeners and
 * listener wiring in initViews, so the lookups must run first. One TextWatcher serves all three
 * inputs to show the clear buttons and restyle the confirm button, and the focus listeners set the
 * flags it reads. Requesting a code starts a background countdown thread that posts per-second
 * messages to countdownHandler. The shared countdownActive flag lets a failed code request stop
 * that countdown early.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.HttpUtil;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.Md5Util;
import com.pelnotro.eyeScope.util.RegexUtils;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private Button confirmButton;// 确定
	private TextView getVerificationView;// 获取验证码
	private EditText phoneEdit;
	private EditText verificationEdit;
	private EditText passwordEdit;
	private String phoneNumber;
	private String verificationCode;
	private String password;
	private boolean usernameFocused;
	private boolean passwordFocused;

	private ImageView usernameIcon, verificationIcon, passwordIcon;
	private View usernameLine, verificationLine, passwordLine;
	private LinearLayout usernameClearLayout, passwordClearLayout;
	private LinearLayout headerLeftLayout;// 左侧返回键布局
	private LinearLayout headerRightLayout;// 右侧布局
	/**
	 * Written on the UI thread and read by the countdown thread. It is set true before each
	 * countdown starts and cleared when the code request errors or returns a message.
	 */
	private boolean countdownActive = true;// 获取验证码倒计时是否在运行

	private final int tickMessage = 1;// 每秒消息
	private final int doneMessage = 2;// 完成消息

	/**
	 * Created without a Looper argument while the activity is constructed, so its messages are
	 * handled on the main thread, where the button can be changed.
	 */
	private Handler countdownHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 处理消息
			switch (msg.what) {
			case tickMessage:
				// A tick disables the code button and puts the seconds left before the label, so
				// 45 shows as "45重新获取".
				int time = msg.getData().getInt("time");
				getVerificationView.setEnabled(false);
				// 更改按钮的文字
				getVerificationView.setText(time + "重新获取");
				break;
			case doneMessage:
				// 当倒计时结束时恢复按钮文字
				getVerificationView.setEnabled(true);
				getVerificationView.setText(getString(R.string.activity_register_getVerification_hint));
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well after this
			// callback.
			return false;
		}
	});

	/**
	 * 结束 Activity
	 */
	private void finishActivity() {
		finish();
	}

	/**
	 * 判断是否可以重置密码
	 */
	private void validateAndReset() {
		// Reads and trims all three fields; resetPassword later sends these fields.
		phoneNumber = phoneEdit.getText().toString().trim();
		verificationCode = verificationEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();

		// Checks run in a fixed order and stop at the first failure: network, phone format,
		// non-empty code, then password. Each failure shows a dialog whose OK button only closes
		// it.
		boolean networkConnect = HttpUtil.isNetworkConnected(this);
		if (!networkConnect) {
			new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false).setMessage("当前网络不可用，请查看网络连接").setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			return;
		}

		if (!RegexUtils.isPhoneNumber(phoneNumber)) {
			// 请输入正确的手机号
			new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false).setMessage("手机号格式不对").setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			return;
		}
		if (verificationCode.length() < 1) {
			// 请获取并填写验证码
			new AlertDialogBuilder(this).builder().setMessage("请输入短信验证码").setCancelable(true).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			return;
		}
		// After trimming, the password must be 6 to 16 ASCII letters or digits: "abc123" passes,
		// "abc12" is too short, and "abc_123" fails on the underscore.
		if (!Pattern.matches("[0-9A-Za-z]{6,16}", password)) {
			new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false).setMessage("请输入正确的密码(6至16位字母或数字)").setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			return;
		}

		// Only reached when every check passed; resetPassword sends the trimmed values just stored
		// in the fields.
		resetPassword();
	}

	@Override
	public void widgetClick(View v) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_header_left_llt:
			finishActivity();
			break;
		case R.id.activity_forget_password_getVerification_et:
			// 获取验证码
			phoneNumber = phoneEdit.getText().toString().trim();
			if (!RegexUtils.isPhoneNumber(phoneNumber)) {
				// 请输入正确的手机号
				new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false).setMessage("手机号格式不对").setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
				return;
			}
			// The countdown starts right after the request is issued, without waiting for its
			// result; a failure callback later clears countdownActive to cut it short.
			sendVerificationCode();

			// 当点新的获取验证码按钮启动一个新线程进行倒计时
			countdownActive = true;
			Thread t = new Thread(new CountdownTask());
			t.start();
			break;
		case R.id.activity_login_username_cancel_llt:
			// 清除手机号
			phoneEdit.setText("");
			break;
		case R.id.activity_forget_password_password_cancel_llt:
			// 清除密码
			passwordEdit.setText("");
			break;
		case R.id.activity_forget_password_confirm_bt:
			// 确定
			validateAndReset();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A clear button follows the content only of a field that the focus listeners flagged as
		// focused; the code field has no clear button.
		if (usernameFocused) {
			if (phoneEdit.getText().toString().trim().length() > 0) {
				usernameClearLayout.setVisibility(View.VISIBLE);
			} else {
				usernameClearLayout.setVisibility(View.GONE);
			}
		}
		if (passwordFocused) {
			if (passwordEdit.getText().toString().trim().length() > 0) {
				passwordClearLayout.setVisibility(View.VISIBLE);
			} else {
				passwordClearLayout.setVisibility(View.GONE);
			}
		}

		// Re-evaluated on every keystroke in any of the three fields. The code length is taken
		// untrimmed here but trimmed in validateAndReset, so a code of only spaces passes this
		// test yet fails the check on click.
		if (RegexUtils.isPhoneNumber(phoneEdit.getText().toString().trim()) &&
				verificationEdit.length() > 0
				&& Pattern.matches("[0-9A-Za-z]{6,16}", passwordEdit.getText().toString().trim())) {
			confirmButton.setBackgroundResource(R.drawable.login_corners_onfoucs_bg);
			confirmButton.setEnabled(true);
		} else {
			// This branch only restyles the button and leaves its enabled state as it is, so
			// validateAndReset still repeats every check on click.
			setUnfocusedButton(confirmButton);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setupViews() {
		// 初始化控件焦点状态
		setUnfocusedButton(confirmButton);

		// 设置页面属性
		Map<String,String> pageProperties = new HashMap<>();
		pageProperties.put("pageKey","Forget Password");
		updatePageProperties(pageProperties);


	}

	/**
	 * 注册监听器
	 */
	@Override
	protected void initViews() {
		confirmButton.setOnClickListener(this);
		getVerificationView.setOnClickListener(this);
		// 文本框监听器
		phoneEdit.addTextChangedListener(this);
		verificationEdit.addTextChangedListener(this);
		passwordEdit.addTextChangedListener(this);

		headerLeftLayout.setOnClickListener(this);
		usernameClearLayout.setOnClickListener(this);
		passwordClearLayout.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_forget_password;
	}

	@Override
	protected void initImmersionBar() {
		super.initImmersionBar();

		immersionBar.titleBar(R.id.include_register_header_bar).init();
	}

	@Override
	protected void initListeners() {
		headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
		headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
		// Hidden but still taking its space in the header; this screen has no right-side action.
		headerRightLayout.setVisibility(View.INVISIBLE);
		TextView headerTitle = (TextView) findViewById(R.id.header_middle_tvw);
		headerTitle.setText(getString(R.string.forgetpassword_title));

		// 获取验证码
		getVerificationView = (TextView) findViewById(R.id.activity_forget_password_getVerification_et);
		phoneEdit = (EditText) findViewById(R.id.activity_forget_password_phoneNumber_et);
		verificationEdit = (EditText) findViewById(R.id.activity_forget_password_verification_et);
		passwordEdit = (EditText) findViewById(R.id.activity_forget_password_password_et);

		// 确定按钮
		confirmButton = (Button) findViewById(R.id.activity_forget_password_confirm_bt);

		usernameIcon = (ImageView) findViewById(R.id.activity_login_username_ivw);
		verificationIcon = (ImageView) findViewById(R.id.activity_forget_password_verification_ivw);
		passwordIcon = (ImageView) findViewById(R.id.activity_forget_password_password_ivw);

		usernameLine = findViewById(R.id.activity_forget_password_line2);
		verificationLine = findViewById(R.id.activity_forget_password_line4);
		passwordLine = findViewById(R.id.activity_forget_password_line6);
		usernameClearLayout = (LinearLayout) findViewById(R.id.activity_login_username_cancel_llt);
		passwordClearLayout = (LinearLayout) findViewById(R.id.activity_forget_password_password_cancel_llt);
		// Clear buttons start hidden, and the focus and text listeners show them once a focused
		// field holds text.
		usernameClearLayout.setVisibility(View.GONE);
		passwordClearLayout.setVisibility(View.GONE);

		// 焦点改变事件监听
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// onTextChanged checks this flag before toggling this field's clear button;
					// losing focus hides the button whatever the field holds.
					usernameFocused = true;
					if (phoneEdit.getText().toString().trim().length() > 0) {
						usernameClearLayout.setVisibility(View.VISIBLE);
					}
					usernameIcon.setImageResource(R.mipmap.login_user_onfoucs);
					usernameLine.setBackgroundColor(ContextCompat.getColor(ForgetPasswordActivity.this,
							R.color.color_0487EF));
				} else {
					usernameFocused = false;
					usernameIcon.setImageResource(R.mipmap.login_user_notfoucs);
					usernameClearLayout.setVisibility(View.GONE);
					usernameLine.setBackgroundColor(ContextCompat.getColor(ForgetPasswordActivity.this,
							R.color.color_dbdbdb));
				}
			}
		});
		verificationEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					verificationIcon
							.setImageResource(R.mipmap.login_verification_onfoucs);
					verificationLine.setBackgroundColor(ContextCompat.getColor(ForgetPasswordActivity.this,
							R.color.color_0487EF));
				} else {
					verificationIcon
							.setImageResource(R.mipmap.login_verification_notfoucs);
					verificationLine.setBackgroundColor(ContextCompat.getColor(ForgetPasswordActivity.this,
							R.color.color_dbdbdb));
				}
			}
		});
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordFocused = true;
					if (passwordEdit.getText().toString().trim().length() > 0) {
						passwordClearLayout.setVisibility(View.VISIBLE);
					}
					passwordIcon.setImageResource(R.mipmap.login_pass_onfoucs);
					passwordLine.setBackgroundColor(ContextCompat.getColor(ForgetPasswordActivity.this,
							R.color.color_0487EF));
				} else {
					passwordFocused = false;
					passwordIcon.setImageResource(R.mipmap.login_pass_notfoucs);
					passwordClearLayout.setVisibility(View.GONE);
					passwordLine.setBackgroundColor(ContextCompat.getColor(ForgetPasswordActivity.this,
							R.color.color_dbdbdb));
				}
			}
		});

	}

	/**
	 * 重置密码
	 */
	public void resetPassword() {
		HashMap<String, Object> paramsUrl = new HashMap<>();
		paramsUrl.put("teleno", phoneNumber);
		// Only the MD5 hash of the trimmed password is sent, with the plain phone number and code,
		// as an HTTP PUT to the configured resetPwd address.
		paramsUrl.put("password", Md5Util.md5(password));
		paramsUrl.put("code", verificationCode);
		String url = AppConfig.getConfigItem("resetPwd");
		NovateHelper novateHelper = new NovateHelper(this);
		novateHelper.request("put", url, paramsUrl, null, new NovateHelper.NovateCallback() {
			@Override
			public void onSuccess(Map<String, String> data) {
				new AlertDialogBuilder(ForgetPasswordActivity.this).builder().setMessage("重置密码成功").setCancelable(true).setCanceledOnTouchOutside(false)
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Closing the success dialog also closes this screen.
								finishActivity();
							}
						}).show();
			}

			@Override
			public void onMessage(String message) {

			}

			@Override
			public void onEmpty() {
				// An empty response re-sends the same request with the same fields, and nothing
				// here limits how often this repeats.
				resetPassword();
			}

			@Override
			public void onError(com.tamic.novate.Throwable e) {
			}
		});
	}

	/**
	 * 获取验证码
	 */
	public void sendVerificationCode() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("teleNo", phoneNumber);
		// The phone number is appended to the configured address and also sent as the teleNo
		// parameter.
		String url = AppConfig.getConfigItem("register_sendCode") + phoneNumber;
		NovateHelper novateHelper = new NovateHelper(this);
		novateHelper.request("post", url, params, null, new NovateHelper.NovateCallback() {
			@Override
			public void onSuccess(Map<String, String> data) {
				Logger.getInstance().info(RegisterActivity.class, "获取验证码成功");
			}

			@Override
			public void onError(com.tamic.novate.Throwable e) {
				// Stops the countdown early: the running loop sees the cleared flag and switches
				// to sending done messages.
				countdownActive = false;
			}

			@Override
			public void onMessage(String message) {
				countdownActive = false;
			}

			@Override
			public void onEmpty() {
				// An empty response re-sends the request while the countdown keeps running.
				sendVerificationCode();
			}
		});
	}

	private void setUnfocusedButton(Button v) {
		// Only swaps the background; the button's enabled state is left unchanged.
		v.setBackgroundResource(R.drawable.login_corners_notfoucs_bg);
	}

	class CountdownTask implements Runnable {
		/**
		 * 60 seconds: the loop sends ticks for 60 down to 1, sleeping one second after each, and
		 * sends a done message at 0.
		 */
		private int totalSecond = 60;

		public CountdownTask() {
		}

		@Override
		public void run() {
			// 执行循环
			for (int i = totalSecond; i >= 0; i--) {
				// 如果时间未结束则发出每秒的消息
				if (i != 0 && countdownActive) {
					Message message = new Message();
					message.what = tickMessage;
					Bundle data = new Bundle();
					data.putInt("time", i);
					message.setData(data);
					countdownHandler.sendMessage(message);
					try {
						// 每一秒的间隔
						Thread.sleep(1000);
					} catch (InterruptedException e) {

						// An interrupted sleep is only logged, and the loop goes on to the next
						// second.
						e.printStackTrace();
					}
				} else {
					Message message = new Message();
					message.what = doneMessage;
					countdownHandler.sendMessage(message);
				}
			}
		}

	}
}
