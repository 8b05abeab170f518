/*
 * Robolectric tests of the start page. Each test launches StartPageActivity against the test
 * server held by the base class, then checks which activity it starts next and what the server
 * stored. The tests share the app's static HttpThread.toKen and AppInfo.userInfo. A login saved
 * with SharedPreferencesUtil before the launch decides whether they expect MainActivity or
 * LoginActivity.
 */
package com.belnovex.volunteer;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.activity.StartPageActivity;
import com.belnovex.volunteer.application.CrashApplication;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.Md5Encryption;
import com.belnovex.volunteer.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** 应用在宿主里启动：清单的启动 Intent，CrashApplication 之下，连到后台替身 */
public class StartTest extends AppTest {

    @Test
    public void launcherStartsAppAndGoesToLogin() {
        // Robolectric instantiates the application class named in the manifest, so this shows the
        // app runs under CrashApplication rather than a plain Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CrashApplication);
        // The launch intent comes from the package manager, so the test follows the manifest's
        // launcher entry instead of naming the activity itself.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belnovex.volunteer");
        // setup() runs create, start and resume and makes the activity visible before any view is
        // read.
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class, launcher).setup().get();
        assertEquals("1.0", text(start, R.id.start_version_name_tv));

        Intent next = nextStarted(start);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The test uses containsKey rather than get, because before login the server maps the
        // token to a null username.
        assertNotNull(HttpThread.toKen);
        assertTrue(server.store.tokens.containsKey(HttpThread.toKen));
    }

    /** 保存过的登录：服务器接受时自动登录进主页，拒绝时（密码已改）去登录页 */
    @Test
    public void savedLoginLogsInOrFallsBackToLogin() {
        // The password is saved already hashed, in the same form Store keeps in User.password.
        SharedPreferencesUtil.saveLogin(RuntimeEnvironment.getApplication(), "13900000001", Md5Encryption.encryption("123456"));
        Intent next = nextStarted(launch(StartPageActivity.class));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000001", AppInfo.userInfo.getUsername());
        // After auto-login, the token issued at start is bound to this username on the server.
        assertEquals("13900000001", server.store.tokens.get(HttpThread.toKen));

        // Same user with a different hash, so the saved login no longer matches the stored
        // password.
        SharedPreferencesUtil.saveLogin(RuntimeEnvironment.getApplication(), "13900000001", Md5Encryption.encryption("999999"));
        next = nextStarted(launch(StartPageActivity.class));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** 服务器连不上：启动页的对话框显示连接失败的提示，确定后关闭 */
    @Test
    public void unreachableServerShowsMessageInDialog() {
        // Stopping the server first makes the start page's first request fail.
        server.stop();
        StartPageActivity start = launch(StartPageActivity.class);
        // The dialog appears only after the failed request returns, so the test polls for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.connect_error),
                ((TextView) dialog.findViewById(R.id.y_n_relativeLayout_text)).getText().toString());
        dialog.findViewById(R.id.y_n_onbtn).performClick();
        assertTrue(start.isFinishing());
    }
}
