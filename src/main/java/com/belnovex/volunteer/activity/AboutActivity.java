/*
 * Shows the installed version name and checks the server for a newer Android release. On creation
 * it starts an HttpThread for the user/get_android/ path with request code 60 and this activity's
 * handler. The handler reads the reply string from the message, parses the version info and
 * compares version codes; a newer one sets isUpdate and shows the new-version views. Tapping the
 * update row opens UpdateAppActivity only after that flag is set, and a status of "101" in any
 * reply sends the user back to login.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.NewVersionInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.DownloadApkUtil;
import com.belnovex.volunteer.util.MyJSON;

/**
 * 关于界面
 */
public class AboutActivity extends Activity implements View.OnClickListener {
	private TextView versionName_tv;// 当前版本号
	private TextView new_tv;// 最新版本显示
	private TextView newVersionName_tv;// 最新版本
	private TextView getnew_tv;// 最新版本有没有
	private boolean isUpdate = false;// 是否需要更新
	private NewVersionInfo newVersionInfo;// 最新版本信息
	private Context context;

	/**
	 * Handler
	 */
	private Handler mHandler = new Handler() {
		// The status comes from MyJSON.onlyOneResult: "0" is success, "101" is an expired login,
		// and anything else is an error; null or empty replies are ignored.
		public void handleMessage(Message msg) {
			if (msg != null) {
				String result = (String) msg.obj;
				if (result != null && result.length() > 0) {
					if ("0".equals(MyJSON.onlyOneResult(result))) {// 成功
						// On success only request code 60, the version query from getNewAppInfo,
						// is acted on; other codes do nothing.
						if (msg.what == 60) {
							newVersionInfo = MyJSON.VersionInfoResult(result);
							updateApk(newVersionInfo);
						}

					} else if ("101".equals(MyJSON.onlyOneResult(result))) {
						// 重新登录
						Toast.makeText(
								context,
								getString(R.string.login_too_long_time),
								Toast.LENGTH_LONG).show();

						Intent intent_login = new Intent(context,
								LoginActivity.class);
						// NEW_TASK together with CLEAR_TASK clears the existing task, so Back from
						// login does not return to this screen.
						intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent_login.putExtra("come_my", "token");
						startActivity(intent_login);
					} else {// 其他错误
						// For code 19 the raw reply text is shown. For other codes the message at
						// index 1 of codeMessageResult is shown, or the generic error string when
						// it is empty.
						if (msg.what == 19) {
							Toast.makeText(context, result, Toast.LENGTH_SHORT)
									.show();
						} else {
							String[] codeMessage = MyJSON
									.codeMessageResult(result);
							if (codeMessage[1] != null
									&& codeMessage[1].length() > 0) {
								Toast.makeText(context, codeMessage[1],
										Toast.LENGTH_SHORT).show();
							} else {
								// 错误退出
								Toast.makeText(context, R.string.error,
										Toast.LENGTH_SHORT).show();
							}
						}

					}
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);

		// Must be set before init and initData, because initData and the handler use context.
		context = this;
		init();
		initData();
	}

	private void init() {
		ImageView head_back = (ImageView) findViewById(R.id.head_back_iv);// 头返回
		TextView head_title = (TextView) findViewById(R.id.head_title_tv); // 中间标题
		head_title.setText(R.string.about);
		versionName_tv = (TextView) findViewById(R.id.about_version_name_tv);
		new_tv = (TextView) findViewById(R.id.about_new_tv);// 最新版本显示
		newVersionName_tv = (TextView) findViewById(R.id.about_new_version_name_tv);
		getnew_tv = (TextView) findViewById(R.id.about_getnew_tv);
		// 设置点击事件监听
		View about_getnew_rl = findViewById(R.id.about_getnew_rl);// 点获取最新版本
		View about_feedback_rl = findViewById(R.id.about_feedback_rl);// 点意见反馈

		head_back.setOnClickListener(this);
		about_getnew_rl.setOnClickListener(this);
		about_feedback_rl.setOnClickListener(this);
	}

	private void initData() {
		// Shown as the version name if the package lookup throws.
		String versionName = "0.0";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		versionName_tv.setText(versionName);
		getNewAppInfo();
	}

	/**
	 * 获取最新应用信息
	 */
	private void getNewAppInfo() {
		HttpThread httpThread = new HttpThread(context,
				"user/get_android/", mHandler,
				60, null,
				17);
		httpThread.start();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_back_iv) {// 左侧返回事件
			finish();
		} else if (id == R.id.about_getnew_rl) {// 点获取最新版本
			// isUpdate only becomes true in updateApk after newVersionInfo is parsed, so until the
			// reply arrives the tap only shows the up-to-date toast.
			if (newVersionInfo != null && isUpdate) {
				showUpdateDialog();
			} else {
				Toast.makeText(this, R.string.about_is_new, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (id == R.id.about_feedback_rl) {// 点意见反馈
			Intent intent = new Intent(context, FeedbackActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Reads newVersionInfo when isUpdate is true; updateApk calls this only after a non-null info
	 * has set the flag.
	 */
	private void setViewStyle() {
		if (isUpdate) {
			new_tv.setVisibility(View.VISIBLE);
			newVersionName_tv.setVisibility(View.VISIBLE);
			newVersionName_tv.setText(newVersionInfo.getVersionName());
			getnew_tv.setText(R.string.about_version_update);
		} else {
			new_tv.setVisibility(View.GONE);
			newVersionName_tv.setVisibility(View.GONE);
			getnew_tv.setText(R.string.about_version_getnew);
		}
	}

	/**
	 * 检查是否有更新
	 * 
	 * @param newVersionInfo
	 */
	private void updateApk(NewVersionInfo newVersionInfo) {
		if (newVersionInfo != null) {
			int versionCode = 0;
			try {
				versionCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
			} catch (Exception e) {
				// If the lookup fails, the local code is treated as 0, so any positive server code
				// counts as newer.
				versionCode = 0;
				e.printStackTrace();
			}
			// For example, installed 3 and server 4 sets the flag; equal codes leave isUpdate
			// false and the views unchanged.
			if (versionCode < newVersionInfo.getVersionCode()) {
				isUpdate = true;
				Log.d("asdaa", "updateApk: versionCode：" + versionCode);
				setViewStyle();
			}
		}
	}

	private void showUpdateDialog() {

		// If DownloadApkUtil.isDownload is true, a toast is shown instead of opening a second
		// update screen.
		if (DownloadApkUtil.isDownload) {
			Toast.makeText(this, R.string.update_version_cue_8,
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, UpdateAppActivity.class);
			intent.putExtra("NewVersionInfo", newVersionInfo);
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
