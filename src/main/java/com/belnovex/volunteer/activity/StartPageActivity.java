/*
 * Splash screen that leaves only after two events: a 1.5 s timer message (what 0) and a decision
 * from the startup login chain. AppLoginThread reports through mHandler with what 33. If saved
 * credentials exist, a "user/login/" request follows with what 38; otherwise login is chosen.
 * toActivity stores the first decision and navigates on the second call. So whichever of timer and
 * login result arrives last opens LoginActivity or MainActivity, passing on any incoming "bundle"
 * extra.
 */
package com.belnovex.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.belnovex.volunteer.R;
import com.belnovex.volunteer.dialog.YesOrNoDialog;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.UserInfo;
import com.belnovex.volunteer.thread.AppLoginThread;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.SharedPreferencesUtil;

import java.util.HashMap;

/**
 * 启动页面
 */
public class StartPageActivity extends AppCompatActivity {

	private Context context;
	private Bundle b;
	/**
	 * -1 means no decision yet. Otherwise it holds the first value passed to toActivity: 0 for
	 * login, 1 for main, 3 for the timer.
	 */
	private int toWhere = -1;
	/**
	 * Filled by hasLoginInfo and read by userLogin, so hasLoginInfo must run first.
	 */
	private String[] loginInfo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity_layout);
		context = this;
		b = getIntent().getBundleExtra("bundle");
		init();
	}

	private void init() {
		TextView start_version_name_tv = (TextView) findViewById(R.id.start_version_name_tv);
		try {
			// If the package lookup throws, the label shows "0.0" instead.
			start_version_name_tv.setText(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e1) {
			start_version_name_tv.setText("0.0");
		}

		initImageLoader();
		getScreenSize();
		AppLoginThread appLoginThread = new AppLoginThread(this, mHandler);
		appLoginThread.start();
		// An empty message has a null obj, so the timer lands in the else branch of handleMessage
		// as what 0 and calls toActivity(3).
		mHandler.sendEmptyMessageDelayed(0, 1500);
	}

	private void initImageLoader() {
		// 配置ImageLoader图片缓存设置
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片下载期间显示的图片
				.showImageOnLoading(R.mipmap.img1)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.mipmap.img2)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.mipmap.img3)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();
		// Disk cache is 50 * 1024 * 1024 = 52,428,800 bytes and at most 100 files. Three loader
		// threads run at NORM_PRIORITY - 2, which is 3.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				// 磁盘缓存大小
				.diskCacheSize(50 * 1024 * 1024)
				// 磁盘缓存文件数量
				.diskCacheFileCount(100)
				// 设置加载图片的线程数
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.defaultDisplayImageOptions(options).build();

		// ImageLoader.getInstance() returns a process-wide singleton, so this configuration
		// applies to every later use of it.
		ImageLoader.getInstance().init(config);
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strData = (String) msg.obj;
			if (strData != null && strData.length() > 0) {
				if (msg.what == 33) {
					// Going on needs both the reply "0" and a non-null static HttpThread.toKen.
					// Any other reply text is toasted, and no decision is recorded.
					if ("0".equals(strData) && HttpThread.toKen != null) {
						if (hasLoginInfo()) {
							userLogin();
						} else {
							toActivity(0);
						}
					} else {
						Toast.makeText(StartPageActivity.this, strData, Toast.LENGTH_SHORT)
								.show();
					}
				} else if (msg.what == 19) {
					showCueDialog(strData);
				} else if (msg.what == 38) {
					// Code "0" with a parsed user goes to main; if parsing fails it goes to login.
					// Codes 108, 101 and 102 go to login silently. Any other code shows the server
					// message or a generic error, then goes to login.
					String code = MyJSON.onlyOneResult(strData);
					if ("0".equals(code)) {
						UserInfo u = MyJSON.userLoginResult(strData);
						if (u != null) {
							AppInfo.userInfo = u;
							toActivity(1);
						} else {
							toActivity(0);
						}
					} else if ("108".equals(code) || "101".equals(code)
							|| "102".equals(code)) {
						toActivity(0);
					} else {
						String[] strs = MyJSON.codeMessageResult(strData);
						if (strs[1] != null && strs[1].length() > 0) {
							Toast.makeText(context, strs[1], Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT)
									.show();
						}
						toActivity(0);
					}
				}
			} else {
				// An empty or null obj with what 0 is the timer. Anything else is treated as a
				// failure and shows a dialog whose button finishes the activity.
				if (msg.what == 0) {
					toActivity(3);
				} else {
					showCueDialog(context.getString(R.string.error));
				}
			}
		}
	};

	/**
	 * 判断本地存储是否有登录信息
	 * 
	 * @return
	 */
	private boolean hasLoginInfo() {
		loginInfo = SharedPreferencesUtil.getLogin(context);
		// Both the stored username and the stored password must be non-null to count as saved
		// login data.
		if (loginInfo[0] != null && loginInfo[1] != null) {
			return true;
		}
		return false;
	}

	/**
	 * 用户登录
	 */
	private void userLogin() {
		// The saved credentials are sent with phone_type "1" and the stored device token. The
		// reply comes back as what 38.
		if (loginInfo[0] != null && loginInfo[1] != null) {
			String device_token = SharedPreferencesUtil
					.getDeviceToken(context);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", loginInfo[0]);
			map.put("password", loginInfo[1]);
			map.put("phone_type", "1");
			map.put("device_token", device_token);
			HttpThread ht = new HttpThread(context, "user/login/",
					mHandler, 38, map, 18);
			ht.start();
		}
	}

	/**
	 * 跳转前的操作
	 * 
	 * @param where
	 */
	private void toActivity(int where) {
		// Example: the timer arrives first and sets toWhere to 3; then toActivity(1) opens
		// MainActivity. Or the result arrives first and sets toWhere to 0; then the timer's
		// toActivity(3) becomes 0 and opens LoginActivity.
		if (toWhere == -1) {
			toWhere = where;
		} else {
			Intent intent;
			if (where == 3) {
				where = toWhere;
			}
			// Only 0 opens LoginActivity; every other value opens MainActivity.
			if (where == 0) {
				intent = new Intent(this, LoginActivity.class);
			} else {
				intent = new Intent(this, MainActivity.class);
			}
			if (b != null) {
				intent.putExtra("bundle", b);
			}
			startActivity(intent);
			// Finishing removes the splash, so Back cannot return to it.
			finish();
		}
	}

	/**
	 * 获得屏幕参数
	 */
	public void getScreenSize() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// The size is stored in static AppInfo fields, in pixels of the default display.
		AppInfo.screenWidth = outMetrics.widthPixels;
		AppInfo.screenHeight = outMetrics.heightPixels;
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the first Back press event (repeat count 0), so Back cannot close the
		// splash. Repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One-button dialog, since the cancel button is hidden. Pressing it finishes the activity.
	 */
	private void showCueDialog(String str) {
		YesOrNoDialog yesOrNoDialog = new YesOrNoDialog(this);
		yesOrNoDialog.setMessageText(str);
		yesOrNoDialog.goneCancelBtn();
		yesOrNoDialog.setOnBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		yesOrNoDialog.show();
	}

}
