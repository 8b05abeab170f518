/*
 * The activity takes a username and password, sends them to the server on a background thread, and
 * reacts to the coded JSON replies in one Handler that dispatches on msg.what. On creation it may
 * start a once-a-day version check and refresh the local street/community and activity-type tables
 * when they are over a week old; a street/community refresh starts the activity-type refresh from
 * its reply. A login click either calls login directly or, when isComeMy is set, first runs
 * AppLoginThread, whose "0" reply then calls login. The static db_util and the cDialog progress
 * dialog are shared by all these reply paths.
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
import com.belnovex.volunteer.db.VolunteerDBUtil;
import com.belnovex.volunteer.dialog.CircleProgressBarDialog;
import com.belnovex.volunteer.entity.ActTypeInfo;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.CmtInfo;
import com.belnovex.volunteer.entity.MyInfo;
import com.belnovex.volunteer.entity.NewVersionInfo;
import com.belnovex.volunteer.entity.StreetInfo;
import com.belnovex.volunteer.entity.UserInfo;
import com.belnovex.volunteer.thread.AppLoginThread;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.Md5Encryption;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.SharedPreferencesUtil;
import com.belnovex.volunteer.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the activity itself; it is set in onCreate before init runs, because init already
     * reads preferences through it.
     */
    private Context context;
    private EditText userName_et;
    private EditText passWord_et;
    private TextView forget_pwd_tv;

    /**
     * True when started with come_my "my", "offline" or "token", or after a 101 reply; it routes
     * the login click through AppLoginThread first.
     */
    private boolean isComeMy = false;

    /**
     * Static, so it is shared across instances; the handler creates it lazily and onDestroy closes
     * and clears it.
     */
    private static VolunteerDBUtil db_util;

    /**
     * Created on the first showDialog and dismissed after every message the handler receives.
     */
    private CircleProgressBarDialog cDialog;
    private String httpPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        this.context = this;
        httpPath = "user/login/";
        init();
        // The version check is started before the come_my extra is read, so it runs for every
        // entry path.
        getNewAppInfo();

        // The "offline" and "token" branches do the same thing: they prefill both fields from the
        // saved login, whose second value is what pwdDigest compares against.
        if ("my".equals(getIntent().getStringExtra("come_my"))) {
            isComeMy = true;
        } else if ("offline".equals(getIntent().getStringExtra("come_my"))) {        //离线
            isComeMy = true;
            String[] strs = SharedPreferencesUtil.getLogin(context);
            // Prefilling happens only when both saved values exist; otherwise the fields stay
            // empty.
            if (strs[0] != null && strs[1] != null) {
                userName_et.setText(strs[0]);
                passWord_et.setText(strs[1]);
            }
        } else if ("token".equals(getIntent().getStringExtra("come_my"))) {        //token失效
            isComeMy = true;
            String[] strs = SharedPreferencesUtil.getLogin(context);
            if (strs[0] != null && strs[1] != null) {
                userName_et.setText(strs[0]);
                passWord_et.setText(strs[1]);
            }
        }
    }

    private void init() {
        userName_et = (EditText) findViewById(R.id.login_username_et);
        passWord_et = (EditText) findViewById(R.id.login_pwd_et);
        forget_pwd_tv = (TextView) findViewById(R.id.login_forget_pwd_tv);
        Button login_btn = (Button) findViewById(R.id.login_btn);
        Button register_btn = (Button) findViewById(R.id.login_register_btn);

        forget_pwd_tv.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);

        //判断本地DB, 没有DB, 或是更新时间距离上次更新已超过一周, 重新获取
        if (TimeUtil.isLongMoreWeek(SharedPreferencesUtil.getDBTimeInfo(context))) {
            getStreetAndCmt();
        } else if (TimeUtil.isLongMoreWeek(SharedPreferencesUtil.getActTypeTBTimeInfo(context))) {       //活动类型表
            getActType();
        }

    }

    //获取数据: 街镇, 社区
    private void getStreetAndCmt() {
        // The reply comes back to mHandler as msg.what 37; null means no request parameters are
        // sent.
        HttpThread ht = new HttpThread(context, "user/list_street_cmt/", mHandler, 37, null, 17);
        ht.start();
    }

    //获取活动类型
    private void getActType() {
        // The reply comes back as msg.what 40 and is stored by insertAllActType.
        HttpThread ht = new HttpThread(context, "act/list_act_type/", mHandler, 40, null, 17);
        ht.start();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.login_btn) {
            // Both fields must be non-empty; otherwise the click does nothing and shows no
            // message.
            if (userName_et.getText() != null && userName_et.getText().toString().length() > 0
                    && passWord_et.getText() != null && passWord_et.getText().length() > 0) {
                if (isComeMy) {
                    new AppLoginThread(context, mHandler).start();
                } else {
                    login();
                }
                // The dialog opens after the thread starts and closes when the handler receives
                // any message.
                showDialog();
            }
        } else if (i == R.id.login_register_btn) {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
        } else if (i == R.id.login_forget_pwd_tv) {
            forget_pwd_tv.setTextColor(getResources().getColor(R.color.link_violet));
            Intent intent = new Intent(LoginActivity.this, UpdataPasswordActivity.class);
            startActivity(intent);
        }
    }

    //登录
    private void login() {
        if (userName_et.getText() != null && passWord_et.getText() != null) {
            // The device token from preferences is sent with the credentials.
            String device_token = SharedPreferencesUtil.getDeviceToken(context);

            HashMap<String, String> map = new HashMap<>();
            map.put("username", userName_et.getText().toString());
            // The password value is a digest, or the prefilled stored value, never the raw typed
            // text.
            map.put("password", pwdDigest());
            map.put("phone_type", "1");
            map.put("device_token", device_token);
            // The reply comes back as msg.what 38.
            HttpThread ht = new HttpThread(this, httpPath, mHandler, 38, map, 18);
            ht.start();
        }
    }

    //保存的是密码的MD5, 输入框里还是预填的这个值时直接发它
    private String pwdDigest() {
        String pwd = passWord_et.getText().toString();
        // This is called both when sending and when saving after success, so the stored value is a
        // digest in either case.
        return pwd.equals(SharedPreferencesUtil.getLogin(context)[1]) ? pwd : Md5Encryption.encryption(pwd);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, here the main
     * thread, so replies posted by the worker threads run on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // An empty string skips every branch but still reaches the dialog dismissal below.
                String str = (String) msg.obj;
                if (str.length() > 0) {
                    if (msg.what == 38) {  //登录
                        // The reply code is compared as text: "0" is success and the numbered
                        // codes pick the other branches.
                        String code = MyJSON.onlyOneResult(str);
                        if ("0".equals(code)) {
                            UserInfo u = MyJSON.userLoginResult(str);
                            if (u != null) {
                                // Credentials are saved only after a successful reply that parsed
                                // into a user, so a failed login keeps the old saved pair.
                                SharedPreferencesUtil.saveLogin(context, userName_et.getText().toString(), pwdDigest());
                                AppInfo.userInfo = u;
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // Any "bundle" extra this activity received is passed on to
                                // MainActivity.
                                intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
                                startActivity(intent);
                                // Finishing takes the login screen off the back stack once
                                // MainActivity is open.
                                finish();
                            } else {
                                Toast.makeText(context, R.string.login_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                        //未上传认证资料
                        else if ("108".equals(code)) {
                            // Code 108 opens the authentication screen with the username; the
                            // login screen stays underneath.
                            Toast.makeText(context, getResources().getString(R.string.not_authentication), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, AuthenticationActivity.class);
                            intent.putExtra("username", userName_et.getText().toString());
                            startActivity(intent);
                        }
                        //认证失败, 请重新验证
                        else if ("117".equals(code)) {
                            Toast.makeText(context, getResources().getString(R.string.authentication_error), Toast.LENGTH_SHORT).show();
                            // Code 117 also passes the parsed MyInfo so the authentication screen
                            // gets the existing user info.
                            MyInfo mi = MyJSON.myInfoResult(str);
                            Intent intent = new Intent(context, AuthenticationActivity.class);
                            intent.putExtra("username", userName_et.getText().toString());
                            intent.putExtra("user_info", mi);
                            startActivity(intent);
                        }
                        //token无效
                        else if ("101".equals(code)) {
                            // After 101 the next login click goes through AppLoginThread before
                            // login is sent again.
                            isComeMy = true;
                            Toast.makeText(context, getString(R.string.token_error), Toast.LENGTH_SHORT).show();
                        } else if ("102".equals(code)) {
                            // Index 1 of the parsed array holds the server message; if it is
                            // empty, the generic login error is shown instead.
                            String[] strs = MyJSON.codeMessageResult(str);
                            if (strs[1] != null && strs[1].length() > 0) {
                                Toast.makeText(context, strs[1], Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.login_error, Toast.LENGTH_SHORT).show();
                            }
                        } else if ("111".equals(code)) {
                            // Code 111 shows the server message directly.
                            Toast.makeText(context, MyJSON.codeMessageResult(str)[1], Toast.LENGTH_SHORT).show();
                        } else {
                            // For any other code, a message is shown only when the server supplied
                            // one.
                            String[] strs = MyJSON.codeMessageResult(str);
                            if (strs[1] != null && strs[1].length() > 0) {
                                Toast.makeText(context, strs[1], Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (msg.what == 37) { //街镇，社区信息
                        String code = MyJSON.onlyOneResult(str);
                        if ("0".equals(code)) {
                            // The parsed map carries the two lists under the keys "street" and
                            // "cmt".
                            HashMap<String, List> map = MyJSON.StreetCmtResult(str);
                            List<StreetInfo> srtList = map.get("street");
                            List<CmtInfo> cmtListAll = map.get("cmt");

                            if (db_util == null) {
                                db_util = new VolunteerDBUtil(context);
                            }
                            // Empty or missing lists are not inserted, but the timestamp below is
                            // still saved, so the next refresh waits a week.
                            if (srtList != null && srtList.size() > 0) {
                                db_util.insertAllStreet(srtList);
                            }
                            if (cmtListAll != null && cmtListAll.size() > 0) {
                                db_util.insertAllCmt(cmtListAll);
                            }

                            // This records the time that init later checks with isLongMoreWeek.
                            SharedPreferencesUtil.saveDBTimeInfo(context);

                            // This is the chained activity-type refresh that init skipped when
                            // both tables were stale.
                            if (TimeUtil.isLongMoreWeek(SharedPreferencesUtil.getActTypeTBTimeInfo(context))) {
                                getActType();
                            }
                        } else if ("101".equals(code)) {
                            Toast.makeText(context, getString(R.string.token_error), Toast.LENGTH_SHORT).show();
                        } else {
                            // A failed street reply still starts a stale activity-type refresh, so
                            // one failure does not block the other table.
                            if (msg.what == 37 && TimeUtil.isLongMoreWeek(SharedPreferencesUtil.getActTypeTBTimeInfo(context))) {
                                getActType();
                            }
                            String[] strs = MyJSON.codeMessageResult(str);
                            if (strs[1] != null && strs[1].length() > 0) {
                                Toast.makeText(context, strs[1], Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (msg.what == 40) {    //活动类型
                        String code = MyJSON.onlyOneResult(str);
                        if ("0".equals(code)) {
                            List<ActTypeInfo> atList = MyJSON.ActTypeInfoResult(str);
                            if (atList != null && atList.size() > 0) {
                                if (db_util == null) {
                                    db_util = new VolunteerDBUtil(context);
                                }
                                db_util.insertAllActType(atList);
                            }
                            // The timestamp is saved even when the list is empty, which also
                            // delays the next refresh by a week.
                            SharedPreferencesUtil.saveActTypeTBTimeInfo(context);
                        } else if ("101".equals(code)) {
                            Toast.makeText(context, getString(R.string.token_error), Toast.LENGTH_SHORT).show();
                        } else {
                            String[] strs = MyJSON.codeMessageResult(str);
                            if (strs[1] != null && strs[1].length() > 0) {
                                Toast.makeText(context, strs[1], Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (msg.what == 60) {    //新版本信息
                        String code = MyJSON.onlyOneResult(str);
                        if ("0".equals(code)) {
                            // The parsed version info may be null; updateApk still saves the check
                            // time in that case.
                            updateApk(MyJSON.VersionInfoResult(str));
                        }
                    } else if (msg.what == 33) {    //AppLoginThread 结果, "0" 时重新登录
                        // Here the object is a plain status string, not JSON: "0" continues with
                        // the real login request.
                        if ("0".equals(str)) {
                            login();
                        } else {
                            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                        }
                    } else if (msg.what == 19) {
                        // Replies with what 19 show their text as-is.
                        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                    }
                }
                // The dismissal runs for every non-null message, including empty replies and
                // unmatched what values.
                if (cDialog != null) {
                    cDialog.dismiss();
                }
            }
        }
    };

    private void showDialog() {
        if (cDialog == null) {
            cDialog = new CircleProgressBarDialog(context);
        }
        cDialog.show();
    }

    private void getNewAppInfo() {
        // isLongMoreDay gates the request; the time it reads is saved by updateApk only after a
        // "0" reply.
        if (TimeUtil.isLongMoreDay(this)) {
            HttpThread sht = new HttpThread(context, "user/get_android/", mHandler, 60, null, 17);
            sht.start();
        }
    }

    private void updateApk(NewVersionInfo n) {
        // The time is saved before the null check, so a successful reply without usable info still
        // postpones the next check by a day.
        SharedPreferencesUtil.saveTime(this);
        if (n != null) {
            // If the package lookup fails, versionCode stays 0, so any server version above 0
            // opens the update screen.
            int versionCode = 0;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For example, a server versionCode of 5 against a local 3 opens UpdateAppActivity
            // with the info; an equal version does nothing.
            if (versionCode < n.getVersionCode()) {
                Intent intent = new Intent(this, UpdateAppActivity.class);
                intent.putExtra("NewVersionInfo", n);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because db_util is static, clearing it here makes the next instance's handler create a
        // fresh one instead of reusing a closed one.
        if (db_util != null) {
            db_util.close();
            db_util = null;
        }
    }
}
