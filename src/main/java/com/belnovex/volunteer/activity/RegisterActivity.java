/*
 * Registration screen that checks a phone number and a password typed twice, then asks
 * "user/register_verify/" about the number. A progress dialog is shown when the request starts and
 * dismissed when the reply reaches mHandler. On code "0", mHandler opens CaptchaActivity with the
 * number and the MD5 of the password. Other codes end in a toast.
 */
package com.belnovex.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.dialog.CircleProgressBarDialog;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.Md5Encryption;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.TelephoneNumberUtil;

import java.util.HashMap;

/**
 * 注册界面
 */
public class RegisterActivity extends AppCompatActivity implements
		View.OnClickListener {

	/**
	 * Holds this activity; it is set in onCreate and used for toasts, intents and the HttpThread.
	 */
	private Context context;
	private EditText phone_et, pwd_et, cpwd_et;
	private TextView read_tv;
	private Button reg_btn;
	/**
	 * Set in onCreate after init, but only read on a button click, so the order does not matter.
	 */
	private String httpPath;
	private CircleProgressBarDialog cDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		context = this;
		init();
		httpPath = "user/register_verify/";
	}

	private void init() {
		phone_et = (EditText) findViewById(R.id.reg_telephone_et);
		pwd_et = (EditText) findViewById(R.id.reg_pwd_et);
		cpwd_et = (EditText) findViewById(R.id.reg_confirm_pwd_et);
		read_tv = (TextView) findViewById(R.id.reg_read_word_tv);
		reg_btn = (Button) findViewById(R.id.reg_btn);
		read_tv.setOnClickListener(this);
		reg_btn.setOnClickListener(this);
	}

	/**
	 * The fields are read again when the reply arrives. CaptchaActivity therefore receives
	 * whatever they hold at that moment, not the values checked at click time.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				String str = (String) msg.obj;
				if (str.length() > 0) {
					if (msg.what == 35) {
						String[] strs = MyJSON.registerVerifyResult(str);
						// strs[0] is the reply code. 104 shows "registered" and 101 shows
						// token_error. Any other code falls back to the server's message from
						// codeMessageResult, or a generic error if that message is empty.
						if ("0".equals(strs[0])) {
							Intent intent = new Intent(context, 
									CaptchaActivity.class);
							intent.putExtra("username", phone_et.getText()
									.toString());
							intent.putExtra("password", Md5Encryption
									.encryption(pwd_et.getText().toString()));
							context.startActivity(intent);
						} else if ("104".equals(strs[0])) {
							Toast.makeText(context,
									getResources().getString(R.string.registered), 
									Toast.LENGTH_SHORT).show();
						} else if ("101".equals(strs[0])) {
							Toast.makeText(context,
									getString(R.string.token_error), Toast.LENGTH_SHORT)
									.show();
						} else {
							String[] strings = MyJSON.codeMessageResult(str);
							if (strings != null && strings[1] != null
									&& strings[1].length() > 0) {
								Toast.makeText(context, strings[1],
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										getString(R.string.error), Toast.LENGTH_SHORT)
										.show();
							}
						}
					} else if (msg.what == 19) {
						Toast.makeText(context, str, Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Runs for every non-null message, whatever its what or content, so any reply ends
				// the spinner.
				if (cDialog != null) {
					cDialog.dismiss();
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_read_word_tv:
			// Recolours the link to show it has been followed, then opens WebActivity.
			read_tv.setTextColor(getResources().getColor(R.color.link_violet));
			Intent intent = new Intent(context, 
					WebActivity.class);
			startActivity(intent);
			break;

		case R.id.reg_btn:
			// Checks run in order: empty number, mobile format, password length, then match with
			// the confirm field. The first one that fails shows its toast, and no request is sent.
			if (phone_et.getText() == null
					|| phone_et.getText().toString().length() <= 0) {
				Toast.makeText(context,
						getString(R.string.username_null), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (TelephoneNumberUtil.isMobile(phone_et.getText().toString())) {
					String password = pwd_et.getText().toString();
					// The length must be greater than 5 and less than 13, so 6 to 12 characters.
					// For example, "12345" (5) fails and "123456" (6) passes.
					if (password.length() > 5 && password.length() < 13) {
						if (password.equals(cpwd_et.getText().toString())) {
							// This request carries only the username. The password is used locally
							// once the reply comes back.
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("username", phone_et.getText().toString());
							HttpThread ht = new HttpThread(context, 
									httpPath, mHandler, 
									35, map,
									18);
							ht.start();
							// The reply is handled on the main thread after this click handler
							// returns, so show always runs before mHandler can dismiss.
							showDialog();
						} else {
							Toast.makeText(
									context,
									getString(R.string.passworde_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context,
								getString(R.string.password_length_error),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context,
							getString(R.string.tele_error), Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		}
	}

	/**
	 * Creates the dialog once and reuses it on later clicks.
	 */
	private void showDialog() {
		if (cDialog == null) {
			cDialog = new CircleProgressBarDialog(this);
		}
		cDialog.show();
	}
}
