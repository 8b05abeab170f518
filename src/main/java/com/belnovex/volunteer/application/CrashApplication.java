/*
 * Sets up crash handling and push registration when the process starts, and decides what a tapped
 * notification or an incoming custom push message does. onCreate stores the application context
 * that the later push callbacks depend on. Both push handlers parse the message's custom payload
 * with MyJSON.pushResult into a Bundle and act only when saved login data exists. A tapped
 * notification is checked against the cached user's group id: a mismatch shows a toast and stops,
 * otherwise StartPageActivity is launched with the bundle and a "PushMessage" broadcast is sent. A
 * custom message is only broadcast when its username matches the saved one.
 */
package com.belnovex.volunteer.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.belnovex.volunteer.R;
import com.belnovex.volunteer.activity.StartPageActivity;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.util.CrashHandler;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.SharedPreferencesUtil;

public class CrashApplication extends Application {

	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept in a field because hasLoginInfo and both handlers run later from push callbacks and
		// need a context to read preferences, show toasts and send broadcasts.
		context = getApplicationContext();

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(context);
		initUmeng();
	}

	private void initUmeng() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				// The token from a successful registration is persisted so it can be read back
				// from preferences later; a failure is only logged.
				SharedPreferencesUtil.saveDeviceToken(
						CrashApplication.this, deviceToken);
				Log.d("tag", "*****DeviceToken：" + deviceToken);
			}

			@Override
			public void onFailure(String s, String s1) {
				Log.d("tag", "*****DeviceTokenError：" + s + ":" + s1);
			}
		});
		mPushAgent.setDebugMode(false);
		// Both handlers are field initialisers, so they already exist by the time onCreate calls
		// initUmeng.
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		mPushAgent.setMessageHandler(messageHandler);
		mPushAgent.setDisplayNotificationNumber(5);
	}

	/**
	 * True only when both of the first two entries of the stored login array are non-null.
	 */
	private boolean hasLoginInfo(){
		String[] strs = SharedPreferencesUtil.getLogin(context);
		if(strs[0] != null && strs[1] != null){
			return true;
		}
		return false;
	}

	UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

		@Override
		public void dealWithCustomAction(Context context, UMessage uMessage) {
			if (uMessage.custom != null && uMessage.custom.length() > 0) {
				Log.d("tag", uMessage.custom);
				if(hasLoginInfo()){
					Bundle b = MyJSON.pushResult(uMessage.custom);
					if (b != null) {
						String what = b.getString("what");
						// With no cached user info the id is -1, so each of the five checks below
						// fails and that kind of message ends in a toast. For example "vet_tpl"
						// with group 4 shows the toast and returns. Any other "what" value,
						// including null, passes straight through to the launch.
						int groupId = AppInfo.userInfo == null ? -1 : AppInfo.userInfo.getGroupid();
						if("vet_tpl".equals(what)){
							if(groupId != 3){
								Toast.makeText(CrashApplication.this.context, R.string.push_cue, Toast.LENGTH_SHORT).show();
								return;
							}
						}else if("shop_null".equals(what)){
							if(groupId != 3 && groupId != 4) {
								Toast.makeText(CrashApplication.this.context, R.string.push_cue, Toast.LENGTH_SHORT).show();
								return;
							}
						}else if("vet_vol".equals(what)){
							if(groupId != 5){
								Toast.makeText(CrashApplication.this.context, R.string.push_cue, Toast.LENGTH_SHORT).show();
								return;
							}
						}else if("get_appraise".equals(what)){
							if(groupId != 5){
								Toast.makeText(CrashApplication.this.context, R.string.push_cue, Toast.LENGTH_SHORT).show();
								return;
							}
						}else if("vet_act".equals(what)){
							if(groupId != 5){
								Toast.makeText(CrashApplication.this.context, R.string.push_cue, Toast.LENGTH_SHORT).show();
								return;
							}
						}
						Log.d("tag", "what:" + b.getString("what"));
						// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from
						// the Application rather than from an Activity.
						Intent mainIntent = new Intent(Intent.ACTION_MAIN);
						mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						mainIntent.setClass(CrashApplication.this.context, StartPageActivity.class);
						mainIntent.putExtra("bundle", b);
						startActivity(mainIntent);
						// The same bundle is also broadcast, so receivers already registered for
						// "PushMessage" can react without waiting for the launched activity.
						Intent broad_intent = new Intent();
						broad_intent.setAction("PushMessage");
						broad_intent.putExtra("bundle", b);
						CrashApplication.this.context.sendBroadcast(broad_intent);
					}
				}else{
					// Without login data the payload is not parsed, and the start page opens with
					// no bundle.
					Intent mainIntent = new Intent(Intent.ACTION_MAIN);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					mainIntent.setClass(CrashApplication.this.context, StartPageActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(mainIntent);
				}
			}

		}
	};

	/**
	 * Unlike the click handler, this one makes no group check and launches nothing. It only
	 * broadcasts.
	 */
	UmengMessageHandler messageHandler = new UmengMessageHandler() {

		@Override
		public void dealWithCustomMessage(Context context, UMessage uMessage) {
			if (uMessage.custom != null && uMessage.custom.length() > 0) {
				Log.d("tag", uMessage.custom);
				if(hasLoginInfo()){
					Bundle b = MyJSON.pushResult(uMessage.custom);
					if (b != null) {
						String username = SharedPreferencesUtil.getSPInfo(CrashApplication.this.context, "LoginInfo", "username");
						Log.d("tag", "username--->" + username);
						// An empty saved username never matches. For example, if the saved name is
						// "" nothing is sent. If it is "lee", only a payload whose username is
						// "lee" is broadcast.
						if(username.length() > 0 && username.equals(b.getString("username"))){
							Intent broad_intent = new Intent();
							broad_intent.setAction("PushMessage");
							broad_intent.putExtra("bundle", b);
							CrashApplication.this.context.sendBroadcast(broad_intent);
						}
					}
				}
			}
		}
	};

}
