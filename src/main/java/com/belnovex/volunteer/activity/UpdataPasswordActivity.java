/*
 * Resets a password through a phone verification code. getCode sends the number to
 * "user/updatapwd_verify/" with type 0 from the button or 1 from the voice link. On a "0" reply a
 * 60-second countdown starts: a background thread posts what 297 to handler each second, and the
 * button stays disabled and the voice link hidden until it ends. submit checks the inputs, then
 * posts the number, the code and the MD5 of the password to "user/updatapwd/"; a "0" reply closes
 * the screen. Server replies and countdown ticks all arrive through the one handler.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.Md5Encryption;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.StringUtil;
import com.belnovex.volunteer.util.TelephoneNumberUtil;

import java.util.HashMap;

/**
 * 修改密码界面
 */
public class UpdataPasswordActivity extends Activity implements
		View.OnClickListener {

	private Context context;
	private EditText username_et, write_captcha_et, pwd_et, confirm_pwd_et;
	private TextView title_tv, get_voice_code_tv;
	private Button submit_btn, get_captcha_btn;
	private ImageView back_iv;
	/**
	 * Seconds left in the countdown. startTimeRunnable sets it to 60, and handler lowers it by one
	 * per tick.
	 */
	private int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata_password_layout);
		context = this;
		init();
	}

	private void init() {
		username_et = (EditText) findViewById(R.id.up_pwd_username_et);
		write_captcha_et = (EditText) findViewById(R.id.up_pwd_write_captcha_et);
		pwd_et = (EditText) findViewById(R.id.up_pwd_pwd_et);
		confirm_pwd_et = (EditText) findViewById(R.id.up_pwd_confirm_pwd_et);
		get_voice_code_tv = (TextView) findViewById(R.id.up_pwd_get_voice_code_tv);
		title_tv = (TextView) findViewById(R.id.head_title_tv);
		submit_btn = (Button) findViewById(R.id.up_pwd_submit_btn);
		get_captcha_btn = (Button) findViewById(R.id.up_pwd_get_captcha_btn);
		back_iv = (ImageView) findViewById(R.id.head_back_iv);

		title_tv.setText(R.string.update_pwd);
		submit_btn.setOnClickListener(this);
		get_captcha_btn.setOnClickListener(this);

		// 部分文字加超链接
		SpannableString spannableString = new SpannableString(
				getString(R.string.get_voice_code));
		// Tapping the linked text asks for the code with type 1, while the button sends 0.
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				getCode(1);
			}
		};
		// The span covers characters 6 to 10 of the string, since the end index 11 is exclusive.
		spannableString.setSpan(clickableSpan, 6, 11,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
		get_voice_code_tv.setMovementMethod(LinkMovementMethod.getInstance());
		get_voice_code_tv.setText(spannableString);

		back_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.up_pwd_get_captcha_btn:
			getCode(0);
			break;

		// 修改密码的提交按钮
		case R.id.up_pwd_submit_btn:
			submit();
			break;

		case R.id.head_back_iv:
			finish();
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void submit() {
		String phoneNum = username_et.getText().toString();
		// 判断手机号是否正确
		if (isPhoneNumber(phoneNum)) {
			String code = write_captcha_et.getText().toString();
			// 判断验证码是否为四位数
			if (code.length() != 4) {
				Toast.makeText(context,
						getString(R.string.write_captcha), Toast.LENGTH_SHORT).show();
			} else {
				//判断输入密码是否正确（6-12位数）
				String password = pwd_et.getText().toString();
				// The length must be greater than 5 and less than 13, so 6 to 12 characters, as in
				// RegisterActivity.
				if (password.length() > 5 && password.length() < 13) {
					String pwd = confirm_pwd_et.getText().toString();
					//确认密码是否正确
					if (password.equals(pwd)) { 
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("username", username_et.getText().toString());
						// Only the password is hashed with Md5Encryption; the username and code
						// are sent as typed. The reply returns as what 57.
						map.put("password",
								Md5Encryption.encryption(pwd_et.getText().toString()));
						map.put("verify_code", write_captcha_et.getText()
								.toString());
						HttpThread ht = new HttpThread(context,
								"user/updatapwd/", handler, 57,
								map, 18);
						ht.start();
					} else {
						Toast.makeText(context,
								getString(R.string.passworde_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context,
							getString(R.string.password_length_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 获取验证码
	 * @param type
	 */
	private void getCode(int type) {
		// isPhoneNumber already shows the reason when it fails, so here a failure just sends
		// nothing.
		String phoneNum = username_et.getText().toString();
		// 判断手机号是否正确
		if (isPhoneNumber(phoneNum)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", phoneNum);
			map.put("type", String.valueOf(type));
			HttpThread ht = new HttpThread(context,
					"user/updatapwd_verify/", handler,
					35, map, 18);
			ht.start();
		}
	}

	/**
	 * 判断手机号是否正确
	 * @param phoneNum
	 * @return
	 */
	private boolean isPhoneNumber(String phoneNum) {
		// Checks for an empty number before the mobile format, so each failure gets its own toast.
		// It returns true only for a non-empty mobile number.
		if (StringUtil.isEmpty(phoneNum)) {
			Toast.makeText(context, getResources().getString(R.string.username_null),
					Toast.LENGTH_SHORT).show();
		} else if (!TelephoneNumberUtil.isMobile(phoneNum)) {
			Toast.makeText(context, getString(R.string.tele_error), Toast.LENGTH_SHORT)
					.show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Keeps the countdown loop running. It is written on the main thread and read by the
	 * background runnable.
	 */
	private boolean isRun = false;

	/**
	 * 开启计时器
	 */
	private void startTimeRunnable() {
		isRun = true;
		time = 60;
		// Disabling the button and hiding the voice link stops a second code request while the
		// countdown runs.
		get_captcha_btn.setEnabled(false);
		get_voice_code_tv.setVisibility(View.GONE);
		// A new thread is started on every successful request; it stops once isRun goes false.
		new Thread(runnable).start();
	}

	/**
	 * 停止计时器
	 */
	private void stopTimeRunnable() {
		// The loop sees false only after its current sleep, so one more tick may arrive. With time
		// at 0 that tick just calls stopTimeRunnable again.
		isRun = false;
		get_captcha_btn
				.setText(R.string.get_captcha_1);
		get_captcha_btn.setEnabled(true);
		get_voice_code_tv.setVisibility(View.VISIBLE);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				String str = (String) msg.obj;
				// Example: the first tick shows "60" plus the suffix and sets time to 59. The tick
				// that sees 1 shows "1" and sets 0. The next tick restores the button.
				if (msg.what == 297) {
					if (time > 0) {
						get_captcha_btn.setText(time
								+ getResources().getString(R.string.get_captcha));
						time--;
					} else if (time <= 0) {
						stopTimeRunnable();
					}
				} else if (msg.what == 35) {
					if (str != null && str.length() > 0) {
						String[] strs = MyJSON.registerVerifyResult(str);
						// The countdown starts only after a "0" reply, so a failed request leaves
						// the button enabled for a retry.
						if ("0".equals(strs[0])) {
							startTimeRunnable();
							Toast.makeText(context,
									getString(R.string.get_captcha_success),
									Toast.LENGTH_SHORT).show();
						} else if ("101".equals(strs[0])) {
							Toast.makeText(
									context,
									getString(R.string.login_too_long_time),
									Toast.LENGTH_SHORT).show();
						} else {
							String[] strings = MyJSON.codeMessageResult(str);
							if (strings != null && strings[1] != null
									&& strings[1].length() > 0) {
								Toast.makeText(context, strings[1],
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				} else if (msg.what == 57) {
					if (str != null && str.length() > 0) {
						String[] strs = MyJSON.registerVerifyResult(str);
						// "0" reports success and closes the screen. "103" shows captcha_error and
						// "101" shows login_too_long_time. Other codes show the server message, or
						// a generic error when it is empty.
						if ("0".equals(strs[0])) {
							Toast.makeText(context,
									getString(R.string.update_success), Toast.LENGTH_SHORT).show();
							finish();
						} else if ("103".equals(strs[0])) {
							Toast.makeText(context,
									getString(R.string.captcha_error), Toast.LENGTH_SHORT)
									.show();
						} else if ("101".equals(strs[0])) {
							Toast.makeText(
									context,
									getString(R.string.login_too_long_time),
									Toast.LENGTH_SHORT).show();
						} else {
							String[] strings = MyJSON.codeMessageResult(str);
							if (strings != null && strings[1] != null
									&& strings[1].length() > 0) {
								Toast.makeText(context, strings[1],
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				} else if (msg.what == 19) {
					// For what 19 the obj string is shown as it is.
					Toast.makeText(context, str, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The first tick is sent at once, then one per second. An interrupt is only logged and
			// the loop goes on while isRun holds.
			while (isRun) {
				handler.sendEmptyMessage(297);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	};

}
