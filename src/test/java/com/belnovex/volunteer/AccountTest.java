package com.belnovex.volunteer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnovex.volunteer.activity.AuthenticationActivity;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.activity.StartPageActivity;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.CmtInfo;
import com.belnovex.volunteer.entity.StreetInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.CrashHandler;
import com.belnovex.volunteer.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 启动与账号：登录、参考数据、注册、协议、找回密码、更新、关于、反馈、排名、退出、崩溃记录、推送令牌 */
public class AccountTest extends AppTest {

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 点击 id，等到出现内容为 toast 的提示 */
    private void clickForToast(Activity a, int id, String toast) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        if (toast != null) {
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    private void loginAs(LoginActivity login, String username, String password, String toast) {
        type(login, R.id.login_username_et, username);
        type(login, R.id.login_pwd_et, password);
        clickForToast(login, R.id.login_btn, toast);
    }

    /** A2：登录页对每种应答的处理；空的一栏什么也不发 */
    @Test
    public void loginOutcomes() {
        server.versionCode = 1;
        LoginActivity login = typeLogin("13900000001", "");
        shadowOf(login.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(server.store.tokens.get(HttpThread.toKen));

        loginAs(login, "13900000001", "654321", "用户名或密码错误");
        loginAs(login, "13900000007", "123456", "实名认证资料正在审核，请耐心等待");

        loginAs(login, "13900000005", "123456", s(R.string.not_authentication));
        Intent auth = nextStarted(login);
        assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("13900000005", auth.getStringExtra("username"));

        loginAs(login, "13900000006", "123456", s(R.string.authentication_error));
        AuthenticationActivity a = launch(AuthenticationActivity.class, nextStarted(login));
        assertEquals("钱进", text(a, R.id.aut_name_et));

        // 令牌失效：提示后再点一次，先取新令牌再登录
        String old = HttpThread.toKen;
        server.store.tokens.remove(old);
        loginAs(login, "13900000001", "123456", s(R.string.token_error));
        login.findViewById(R.id.login_btn).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotEquals(old, HttpThread.toKen);
        assertEquals("13900000001", server.store.tokens.get(HttpThread.toKen));
        assertEquals("13900000001", AppInfo.userInfo.getUsername());
        assertEquals("123456", SharedPreferencesUtil.getLogin(login)[1]);
    }

    /** A3：街道、社区、活动类型存进 SQLite，由筛选对话框读出；满一周才重新获取 */
    @Test
    public void referenceDataIsCachedAndRefreshedWeekly() {
        server.versionCode = 1;
        Context app = RuntimeEnvironment.getApplication();
        Intent toLogin = nextStarted(launch(StartPageActivity.class));
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        waitFor(() -> SharedPreferencesUtil.getActTypeTBTimeInfo(app) > 0);
        first.destroy();

        // 一周以后，服务器上的名称变了：再进登录页时重新获取
        server.store.streets.get(1).name = "东湖新区街道";
        server.store.actTypes.get(1).name = "生态环保";
        long weekAgo = System.currentTimeMillis() - 8 * 86400000L;
        app.getSharedPreferences("DbTimeInfo", 0).edit().putLong("db_time", weekAgo).commit();
        app.getSharedPreferences("ActTypeTB", 0).edit().putLong("act_type_tb_time", weekAgo).commit();
        LoginActivity login = launch(LoginActivity.class);
        waitFor(() -> SharedPreferencesUtil.getActTypeTBTimeInfo(app) > weekAgo);
        loginAs(login, "13900000001", "123456", null);
        MainActivity main = launch(MainActivity.class, nextStarted(login));
        main.findViewById(R.id.act_filter_ll).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        Spinner street = (Spinner) filter.findViewById(R.id.filter_street_sp);
        assertEquals(4, street.getAdapter().getCount());
        assertEquals("东湖新区街道", ((StreetInfo) street.getAdapter().getItem(1)).getStreet_name());
        street.setSelection(1);
        shadowOf(main.getMainLooper()).idle();
        Spinner cmt = (Spinner) filter.findViewById(R.id.filter_cmt_sp);
        assertEquals("湖滨社区", ((CmtInfo) cmt.getAdapter().getItem(2)).getCmt_name());
        assertEquals("生态环保", MainActivity.getDBUtil().selectAllActType().get(0).getType_name());

        // 不满一周：不再获取
        server.store.streets.get(1).name = "东湖街道";
        login = launch(LoginActivity.class);
        loginAs(login, "13900000001", "123456", null);
        nextStarted(login);
        assertEquals("东湖新区街道", MainActivity.getDBUtil().selectAllStreet().get(0).getStreet_name());
    }

    /** E2：推送替身给的设备令牌存下，并随登录发给服务器 */
    @Test
    public void deviceTokenIsSentWithLogin() {
        String token = SharedPreferencesUtil.getDeviceToken(RuntimeEnvironment.getApplication());
        assertNotNull(token);
        server.versionCode = 1;
        login("13900000002");
        assertEquals(token, server.store.user("13900000002").deviceToken);
    }

    /** A12：未捕获的异常由应用装上的 CrashHandler 记进文件，再交给原来的处理 */
    @Test
    public void crashIsRecordedAndHandedOn() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        try {
            Thread t = new Thread(() -> {
                throw new IllegalStateException("崩溃测试");
            });
            t.start();
            t.join();
            assertEquals("崩溃测试", handedOn.get().getMessage());
            File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").listFiles();
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("崩溃测试"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        }
    }
}
