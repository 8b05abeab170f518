/*
 * Robolectric tests that drive the app's start-up and account screens against an in-process test
 * server, whose `server.store` the tests edit directly to set up each case and read back to check
 * what the app sent. Each test launches activities with helpers inherited from AppTest, presses
 * views, and then waits for a toast, a dialog or a started Intent, because the app's requests
 * finish on background threads. `HttpThread.toKen`, the saved login in SharedPreferences and the
 * SQLite reference tables carry state from one screen to the next. Removing a token from the store
 * is how tests force the expired-token paths.
 */
package com.belnovex.volunteer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnovex.volunteer.activity.AboutActivity;
import com.belnovex.volunteer.activity.AuthenticationActivity;
import com.belnovex.volunteer.activity.CaptchaActivity;
import com.belnovex.volunteer.activity.FeedbackActivity;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.activity.MyRankActivity;
import com.belnovex.volunteer.activity.RegisterActivity;
import com.belnovex.volunteer.activity.StartPageActivity;
import com.belnovex.volunteer.activity.UpdataPasswordActivity;
import com.belnovex.volunteer.activity.UpdateAppActivity;
import com.belnovex.volunteer.activity.WebActivity;
import com.belnovex.volunteer.db.VolunteerDBUtil;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.CmtInfo;
import com.belnovex.volunteer.entity.StreetInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.CrashHandler;
import com.belnovex.volunteer.util.Md5Encryption;
import com.belnovex.volunteer.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 启动与账号：登录、参考数据、注册、协议、找回密码、更新、关于、反馈、排名、退出、崩溃记录、推送令牌 */
public class AccountTest extends AppTest {

    /**
     * Casts the view to EditText, so an id that belongs to another widget type throws
     * ClassCastException instead of quietly typing nowhere.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 点击 id，等到出现内容为 toast 的提示 */
    private void clickForToast(Activity a, int id, String toast) {
        // Clearing first means a toast left over from an earlier step, such as the same error
        // shown twice in a row, cannot satisfy the wait below.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // Callers pass null when the click is expected to succeed, and they check the started
        // activity instead of a message.
        if (toast != null) {
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /**
     * Both fields are overwritten on every call, so the same LoginActivity can be reused across
     * many attempts with different accounts.
     */
    private void loginAs(LoginActivity login, String username, String password, String toast) {
        type(login, R.id.login_username_et, username);
        type(login, R.id.login_pwd_et, password);
        clickForToast(login, R.id.login_btn, toast);
    }

    /** 登录页对每种应答的处理；空的一栏什么也不发 */
    @Test
    public void loginOutcomes() {
        LoginActivity login = typeLogin("13900000001", "");
        assertNull(ShadowDialog.getLatestDialog()); // 没有发请求，也就没有进度框

        // A wrong password for an existing account is expected to surface the exact message text,
        // compared as a literal and not as a resource string.
        loginAs(login, "13900000001", "654321", "用户名或密码错误");
        loginAs(login, "13900000007", "123456", "实名认证资料正在审核，请耐心等待");

        // An account that has never been verified is forwarded to AuthenticationActivity, and its
        // username travels in the "username" extra.
        loginAs(login, "13900000005", "123456", str(R.string.not_authentication));
        Intent auth = nextStarted(login);
        assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("13900000005", auth.getStringExtra("username"));

        // After a rejected verification, the form opens already filled with the name on record, so
        // the user edits it instead of starting over.
        loginAs(login, "13900000006", "123456", str(R.string.authentication_error));
        AuthenticationActivity a = launch(AuthenticationActivity.class, nextStarted(login));
        assertEquals("钱进", text(a, R.id.aut_name_et));

        // 令牌失效：提示后再点一次，先取新令牌再登录
        String old = HttpThread.toKen;
        // With its token gone from the store, the next request is refused: the first click only
        // shows token_error, and the second click has to fetch a fresh token before it logs in.
        server.store.tokens.remove(old);
        loginAs(login, "13900000001", "123456", str(R.string.token_error));
        login.findViewById(R.id.login_btn).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Two checks show that a new token was issued and that the server maps it to the logged-in
        // user.
        assertNotEquals(old, HttpThread.toKen);
        assertEquals("13900000001", server.store.tokens.get(HttpThread.toKen));
        assertEquals("13900000001", AppInfo.userInfo.getUsername());
        // 保存的是密码的 MD5，不是明文；令牌失效回到登录页时预填它，直接点登录就能登录
        assertEquals(Md5Encryption.encryption("123456"), SharedPreferencesUtil.getLogin(login)[1]);
        // The "come_my"="token" extra reproduces the return to login after expiry; the password
        // field then holds the saved MD5 hash itself, and pressing login with it still succeeds.
        LoginActivity again = launch(LoginActivity.class, new Intent().putExtra("come_my", "token"));
        assertEquals(Md5Encryption.encryption("123456"), text(again, R.id.login_pwd_et));
        again.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    /** 街道、社区、活动类型存进 SQLite，由筛选对话框读出；满一周才重新获取 */
    @Test
    public void referenceDataIsCachedAndRefreshedWeekly() {
        Context app = RuntimeEnvironment.getApplication();
        // Going through StartPageActivity is what reaches LoginActivity and fetches the reference
        // data on first run.
        LoginActivity first = launch(LoginActivity.class, nextStarted(launch(StartPageActivity.class)));
        // The activity-type timestamp becoming non-zero marks that the fetch has completed and
        // been recorded.
        waitFor(() -> SharedPreferencesUtil.getActTypeTBTimeInfo(app) > 0);
        close(first);

        // 一周以后，服务器上的名称变了：再进登录页时重新获取
        server.store.streets.get(1).name = "东湖新区街道";
        server.store.actTypes.get(1).name = "生态环保";
        // 8 × 86 400 000 = 691 200 000 ms, eight days back, which is past the one-week limit.
        long weekAgo = System.currentTimeMillis() - 8 * 86400000L;
        // Both preference files are backdated so that streets with their communities, and activity
        // types, all count as stale. commit() writes synchronously, so the next launch already
        // reads the old times.
        app.getSharedPreferences("DbTimeInfo", 0).edit().putLong("db_time", weekAgo).commit();
        app.getSharedPreferences("ActTypeTB", 0).edit().putLong("act_type_tb_time", weekAgo).commit();
        LoginActivity login = launch(LoginActivity.class);
        // The timestamp moving past weekAgo shows that the refetch ran before the test logs in.
        waitFor(() -> SharedPreferencesUtil.getActTypeTBTimeInfo(app) > weekAgo);
        loginAs(login, "13900000001", "123456", null);
        MainActivity main = launch(MainActivity.class, nextStarted(login));
        main.findViewById(R.id.act_filter_ll).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        Spinner street = (Spinner) filter.findViewById(R.id.filter_street_sp);
        // The spinner's index 1 holds the first stored street, as the later
        // selectAllStreet().get(0) check shows, so index 0 is an entry other than a database row.
        assertEquals(4, street.getAdapter().getCount());
        assertEquals("东湖新区街道", ((StreetInfo) street.getAdapter().getItem(1)).getStreet_name());
        // Idling the main looper delivers the selection callback, which fills the community
        // spinner for the chosen street.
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

        // 三张参照表都能清空
        VolunteerDBUtil db = MainActivity.getDBUtil();
        // Each reference table has its own delete method, and all three are checked to come back
        // empty.
        db.deleteAllStreet();
        db.deleteAllCmt();
        db.deleteAllActType();
        assertTrue(db.selectAllStreet().isEmpty());
        assertTrue(db.selectAllCmt().isEmpty());
        assertTrue(db.selectAllActType().isEmpty());
    }

    private LoginActivity loginPage() {
        return launch(LoginActivity.class, nextStarted(launch(StartPageActivity.class)));
    }

    /** 倒计时线程每秒发一次 297：代它发完 60 秒，倒计时结束 */
    private void countdownEnds(Activity a) throws Exception {
        // The private field is found by the name "handler", so renaming that field in
        // CaptchaActivity or UpdataPasswordActivity breaks this helper.
        Field f = a.getClass().getDeclaredField("handler");
        f.setAccessible(true);
        Handler h = (Handler) f.get(a);
        // The loop runs for i = 0..60, which sends 61 messages, one more than the 60 seconds, so
        // the count is sure to pass zero.
        for (int i = 0; i <= 60; i++) {
            h.sendEmptyMessage(297);
        }
        // Processing the queued messages synchronously applies every countdown step before the
        // caller asserts.
        shadowOf(a.getMainLooper()).idle();
    }

    /** 注册页的检查，验证码（倒计时、短信或语音重发），注册后去实名认证；已注册的号码、错的验证码被拒 */
    @Test
    public void registerWithVerifyCode() throws Exception {
        LoginActivity login = loginPage();
        login.findViewById(R.id.login_register_btn).performClick();
        RegisterActivity reg = launch(RegisterActivity.class, nextStarted(login));
        // The checks fire one at a time in this order: empty phone, bad phone format, password
        // shorter than 6, mismatch, number already registered. Each field is corrected only after
        // its own message appears.
        clickForToast(reg, R.id.reg_btn, str(R.string.username_null));
        type(reg, R.id.reg_telephone_et, "12345678901");
        clickForToast(reg, R.id.reg_btn, str(R.string.tele_error));
        type(reg, R.id.reg_telephone_et, "13900000001");
        type(reg, R.id.reg_pwd_et, "12345");
        clickForToast(reg, R.id.reg_btn, str(R.string.password_length_error));
        type(reg, R.id.reg_pwd_et, "123456");
        type(reg, R.id.reg_confirm_pwd_et, "1234567");
        clickForToast(reg, R.id.reg_btn, str(R.string.passworde_error));
        type(reg, R.id.reg_confirm_pwd_et, "123456");
        clickForToast(reg, R.id.reg_btn, str(R.string.registered));

        // An unregistered number passes every check and opens the captcha page.
        type(reg, R.id.reg_telephone_et, "13712345678");
        reg.findViewById(R.id.reg_btn).performClick();
        CaptchaActivity cap = launch(CaptchaActivity.class, nextStarted(reg));
        assertEquals("13712345678", text(cap, R.id.cap_telephone_tv));
        // During the first countdown, the resend button is disabled and the voice-code link stays
        // hidden.
        assertFalse(cap.findViewById(R.id.get_captcha_btn).isEnabled());
        assertEquals(View.GONE, cap.findViewById(R.id.get_voice_code_tv).getVisibility());
        countdownEnds(cap);
        assertEquals(str(R.string.get_captcha_1), text(cap, R.id.get_captcha_btn));
        clickForToast(cap, R.id.get_captcha_btn, str(R.string.get_captcha_success));
        assertFalse(cap.findViewById(R.id.get_captcha_btn).isEnabled());
        countdownEnds(cap);
        // The voice-code link appears only after a second countdown ends.
        TextView voice = (TextView) cap.findViewById(R.id.get_voice_code_tv);
        assertEquals(View.VISIBLE, voice.getVisibility());
        ShadowToast.reset();
        // The link is a ClickableSpan inside the text, so it is triggered through the span rather
        // than with performClick on the view.
        Spanned link = (Spanned) voice.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(voice);
        waitFor(() -> str(R.string.get_captcha_success).equals(ShadowToast.getTextOfLatestToast()));

        // The store keeps codes under the key "register:" followed by the phone number.
        String code = server.store.verifyCodes.get("register:13712345678");
        // A three-character code is rejected locally with write_captcha before any request is
        // made.
        type(cap, R.id.cap_write_captcha_et, "123");
        clickForToast(cap, R.id.cap_next_btn, str(R.string.write_captcha));
        // This picks a four-digit code that is sure to differ from the real one, so the server
        // answers captcha_error.
        type(cap, R.id.cap_write_captcha_et, "0000".equals(code) ? "1111" : "0000");
        clickForToast(cap, R.id.cap_next_btn, str(R.string.captcha_error));
        type(cap, R.id.cap_write_captcha_et, code);
        cap.findViewById(R.id.cap_next_btn).performClick();
        Intent auth = nextStarted(cap);
        assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("13712345678", auth.getStringExtra("username"));
        // The server stores the password as the MD5 of the typed text, compared through Store.md5.
        assertEquals(Store.md5("123456"), server.store.user("13712345678").password);
        // This runs the remaining countdown out before the test ends.
        countdownEnds(cap);
    }

    /** 注册页的"注册须知"在 WebActivity 里打开协议页 */
    @Test
    public void agreementOpensInWebPage() throws Exception {
        LoginActivity login = loginPage();
        login.findViewById(R.id.login_register_btn).performClick();
        RegisterActivity reg = launch(RegisterActivity.class, nextStarted(login));
        reg.findViewById(R.id.reg_read_word_tv).performClick();
        WebActivity web = launch(WebActivity.class, nextStarted(reg));
        assertEquals(str(R.string.register_word), text(web, R.id.head2_title_tv));
        String url = shadowOf((WebView) web.findViewById(R.id.web_wv)).getLastLoadedUrl();
        // The protocol page's URL is built on the test server's base URL.
        assertEquals(server.url() + "doc/reading_notes.php", url);
        // A real HTTP fetch of that URL confirms the server serves the agreement text.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("用户协议"));
        }
    }

    /** 找回密码：验证码，新密码，之后用新密码能登录；错的验证码得 103 */
    @Test
    public void resetPasswordThenLogin() throws Exception {
        LoginActivity login = loginPage();
        login.findViewById(R.id.login_forget_pwd_tv).performClick();
        UpdataPasswordActivity up = launch(UpdataPasswordActivity.class, nextStarted(login));
        clickForToast(up, R.id.up_pwd_get_captcha_btn, str(R.string.username_null));
        type(up, R.id.up_pwd_username_et, "13712345678");
        // Only a number the server knows gets a reset code.
        clickForToast(up, R.id.up_pwd_get_captcha_btn, "该手机号尚未注册");
        type(up, R.id.up_pwd_username_et, "13900000003");
        clickForToast(up, R.id.up_pwd_get_captcha_btn, str(R.string.get_captcha_success));
        // Reset codes are kept under "reset:" followed by the phone number, separate from
        // registration codes.
        String code = server.store.verifyCodes.get("reset:13900000003");
        type(up, R.id.up_pwd_write_captcha_et, "0000".equals(code) ? "1111" : "0000");
        type(up, R.id.up_pwd_pwd_et, "654321");
        type(up, R.id.up_pwd_confirm_pwd_et, "654321");
        clickForToast(up, R.id.up_pwd_submit_btn, str(R.string.captcha_error));
        type(up, R.id.up_pwd_write_captcha_et, code);
        clickForToast(up, R.id.up_pwd_submit_btn, str(R.string.update_success));
        // A successful reset finishes the page, which returns to the same LoginActivity used
        // below.
        assertTrue(up.isFinishing());
        countdownEnds(up);

        loginAs(login, "13900000003", "654321", null);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    private static String dialogText() {
        // This throws NullPointerException if no dialog has been shown yet.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.y_n_relativeLayout_text)).getText().toString();
    }

    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** 等应用（安装包下载线程）发出安装 Intent（跳过权限请求），返回安装包 */
    private File installed() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each Intent as it is read, so any non-VIEW Intent polled
        // here, such as one started alongside the download, is consumed and skipped.
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        Intent install = next[0];
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install Intent's data path has its "/external" segment dropped and is then resolved
        // under the external storage directory to find the downloaded file.
        return new File(Environment.getExternalStorageDirectory(), install.getData().getPath().replace("/external", ""));
    }

    /**
     * 登录页发现新版本打开更新页（可选）：存储权限被拒时提示并转到设置，允许后从服务器下载，
     * 通知栏显示进度，下载完发出安装；正在下载时"关于"页不再开更新，下载完后再次更新（强制）不被拒绝
     */
    @Test
    public void updateDownloadsAndInstalls() {
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Raising the server's version makes the login page open the optional update prompt.
        server.store.versionCode = 2;
        server.store.versionName = "1.1";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity login = loginPage();
        UpdateAppActivity up = launch(UpdateAppActivity.class, nextStarted(login));
        assertEquals(str(R.string.update_version_cue_1) + "1.1" + str(R.string.update_version_cue_2), dialogText());
        dialogClick(R.id.y_n_onbtn);
        assertEquals(storage[0], shadowOf(up).getLastRequestedPermission().requestedPermissions[0]);
        // The result is handed back by hand with request code 257, because Robolectric does not
        // answer permission requests on its own.
        up.onRequestPermissionsResult(257, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(str(R.string.no_sd_card_read_and_write_permissions_1), dialogText());
        dialogClick(R.id.y_n_onbtn);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(up).getAction());
        // Once granted, a later press of the update button proceeds to the download instead of
        // asking again.
        shadowOf(app).grantPermissions(storage);

        AboutActivity about = launch(AboutActivity.class);
        waitFor(() -> about.findViewById(R.id.about_new_tv).getVisibility() == View.VISIBLE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Holding the store's monitor keeps the download at 0.0% until the block exits, so both
        // the in-progress notification and About's refusal can be observed.
        synchronized (server.store) { // 服务器先不给安装包：下载停在开头
            ShadowToast.reset();
            dialogClick(R.id.y_n_onbtn);
            assertEquals(str(R.string.update_version_cue_6), ShadowToast.getTextOfLatestToast());
            // For an optional update, the page closes right away and the download continues with
            // progress shown in notification 233.
            assertTrue(up.isFinishing());
            waitFor(() -> shadowOf(nm).getNotification(233) != null
                    && "已下载0.0%".equals(shadowOf(shadowOf(nm).getNotification(233)).getContentText()));
            clickForToast(about, R.id.about_getnew_rl, str(R.string.update_version_cue_8));
        }
        File apk = installed();
        // The downloaded package is expected to be exactly 4096 bytes.
        assertEquals(4096, apk.length());
        // The progress notification is removed once the download is done.
        waitFor(() -> shadowOf(nm).getNotification(233) == null);

        server.store.versionCode = 3;
        server.store.versionName = "1.2";
        // force = 1 turns the next prompt into the forced form, with the cancel button hidden.
        server.store.force = 1;
        AboutActivity about2 = launch(AboutActivity.class);
        waitFor(() -> "1.2".equals(text(about2, R.id.about_new_version_name_tv)));
        about2.findViewById(R.id.about_getnew_rl).performClick();
        up = launch(UpdateAppActivity.class, nextStarted(about2));
        assertEquals(str(R.string.update_version_cue_4) + "1.2" + str(R.string.update_version_cue_5), dialogText());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.y_n_offbtn).getVisibility());
        synchronized (server.store) {
            dialogClick(R.id.y_n_onbtn);
            // A forced update shows its progress inside the dialog, formatted from
            // update_version_cue_11 with 0f.
            waitFor(() -> String.format(str(R.string.update_version_cue_11), 0f).equals(dialogText()));
        }
        // Unlike the optional path, the forced update page stays open while it downloads.
        assertFalse(up.isFinishing());
        assertTrue(installed().getName().contains("1.2"));
    }

    private MainActivity myTab(String username) {
        // Logs in through the inherited helper, then switches MainActivity to its "my" tab, where
        // the about, ranking and logout entries live.
        MainActivity main = login(username);
        main.findViewById(R.id.main_my_tv).performClick();
        return main;
    }

    /** 从"我的"进"关于"：版本号，没有新版本时提示已是最新；意见反馈：空的不发，发出后服务器收到 */
    @Test
    public void aboutAndFeedback() {
        MainActivity main = myTab("13900000002");
        main.findViewById(R.id.my_in_about_rl).performClick();
        AboutActivity about = launch(AboutActivity.class, nextStarted(main));
        assertEquals("1.0", text(about, R.id.about_version_name_tv));
        // With the store's version left unchanged, the app reports that it is current and keeps
        // the "new" marker hidden.
        clickForToast(about, R.id.about_getnew_rl, str(R.string.about_is_new));
        assertEquals(View.GONE, about.findViewById(R.id.about_new_tv).getVisibility());

        about.findViewById(R.id.about_feedback_rl).performClick();
        FeedbackActivity fb = launch(FeedbackActivity.class, nextStarted(about));
        clickForToast(fb, R.id.feedback_submit_btn, str(R.string.feedback_cue));
        // An empty submission shows feedback_cue and sends nothing to the server.
        assertTrue(server.store.feedbacks.isEmpty());
        type(fb, R.id.feedback_et, "活动签到时能否提醒");
        clickForToast(fb, R.id.feedback_submit_btn, str(R.string.feedback_success_cue));
        assertTrue(fb.isFinishing());
        assertEquals("13900000002", server.store.feedbacks.get(0).username);
        assertEquals("活动签到时能否提醒", server.store.feedbacks.get(0).text);
    }

    /** 志愿者"我的排名"显示服务器按令牌认出的登录用户的数字；令牌过期时回登录页重新登录 */
    @Test
    public void myRankShowsServerFigures() {
        MainActivity main = myTab("13900000001");
        main.findViewById(R.id.my_in_ranking_rl).performClick();
        MyRankActivity rank = launch(MyRankActivity.class, nextStarted(main));
        // The expected total is read from the store and not hard-coded, and the wait covers the
        // asynchronous load.
        String total = String.valueOf(server.store.user("13900000001").total);
        waitFor(() -> total.equals(text(rank, R.id.rank_integral_tv)));
        assertEquals("1", text(rank, R.id.rank_ranking_tv));
        assertEquals("3", text(rank, R.id.rank_serve_tv));
        assertEquals("100%", text(rank, R.id.rank_evaluate_tv));

        // 令牌过期（101）：提示后回登录页，账号密码已填好，点登录先取新令牌
        server.store.tokens.remove(HttpThread.toKen);
        main.findViewById(R.id.my_in_ranking_rl).performClick();
        // The rank page itself starts LoginActivity, so its own next Intent is the one checked.
        Intent toLogin = nextStarted(launch(MyRankActivity.class, nextStarted(main)));
        assertEquals(str(R.string.login_too_long_time), ShadowToast.getTextOfLatestToast());
        assertEquals("token", toLogin.getStringExtra("come_my"));
        LoginActivity login = launch(LoginActivity.class, toLogin);
        // The login page opens with the username filled in, and pressing login alone obtains a new
        // token.
        assertEquals("13900000001", text(login, R.id.login_username_et));
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("13900000001", server.store.tokens.get(HttpThread.toKen));
    }

    /** 退出登录：清掉保存的登录，回登录页，下次登录先取新令牌 */
    @Test
    public void logoutThenLoginWithNewToken() {
        MainActivity main = myTab("13900000001");
        String old = HttpThread.toKen;
        main.findViewById(R.id.my_in_exit_login_btn).performClick();
        // Logging out clears the saved username, which then reads as null.
        assertNull(SharedPreferencesUtil.getLogin(main)[0]);
        Intent toLogin = nextStarted(main);
        assertTrue(main.isFinishing());
        // "come_my"="my" marks a logout return, as opposed to the "token" value used after expiry.
        assertEquals("my", toLogin.getStringExtra("come_my"));
        LoginActivity login = launch(LoginActivity.class, toLogin);
        loginAs(login, "13900000001", "123456", null);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertNotEquals(old, HttpThread.toKen);
        assertEquals("13900000001", server.store.tokens.get(HttpThread.toKen));
    }

    /** 推送替身给的设备令牌存下，并随登录发给服务器 */
    @Test
    public void deviceTokenIsSentWithLogin() {
        // The device token is stored before any login takes place.
        String token = SharedPreferencesUtil.getDeviceToken(RuntimeEnvironment.getApplication());
        assertNotNull(token);
        login("13900000002");
        assertEquals(token, server.store.user("13900000002").deviceToken);
    }

    /** 未捕获的异常由应用装上的 CrashHandler 记进文件，再交给原来的处理 */
    @Test
    public void crashIsRecordedAndHandedOn() throws Exception {
        // The app installs CrashHandler as the default handler during start-up.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // The recorder has to be set before init runs again, so that CrashHandler picks it up as
        // the handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        try {
            Thread t = new Thread(() -> {
                throw new IllegalStateException("崩溃测试");
            });
            t.start();
            // join() waits until the handler has finished before the test reads the log and the
            // recorder.
            t.join();
            assertEquals("崩溃测试", handedOn.get().getMessage());
            File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").listFiles();
            // Exactly one file is expected under files/crash for the single crash.
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("崩溃测试"));
        } finally {
            // Clearing the default handler and calling init again leaves CrashHandler installed,
            // without the test's recorder, for the tests that follow.
            Thread.setDefaultUncaughtExceptionHandler(null);
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        }
    }
}
