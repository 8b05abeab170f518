/*
 * End-to-end tests for the activity detail page, run against the in-process server. Each test logs
 * in, then open() clicks the matching row in the main list and launches the detail page from the
 * intent that click started. Assertions read the page's views, the intents it starts and the
 * server's Store. tap() pairs a click with a wait for one toast text, so every check after it runs
 * only once the server reply has been handled on the main looper. Tests edit server.store directly
 * to stand in for other users or back-office changes.
 */
package com.belnovex.volunteer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.belnovex.volunteer.activity.ActMessageActivity;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.activity.MyQRCodeActivity;
import com.belnovex.volunteer.entity.ActItemInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.FilePathUtil;
import com.belnovex.volunteer.util.TimeUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 活动详情：字段、地图、到点刷新、拨号；关注；报名与取消；签到与二维码 */
public class ActDetailTest extends AppTest {

    /** 主线程没有待办、没有请求在路上（列表的筛选框会自己再发请求，旧的一页后到会盖掉新的） */
    static boolean settled() {
        // Both parts are needed: an idle looper means no queued callbacks, and no live HttpThread
        // anywhere in the JVM means no reply is still on its way.
        return shadowOf(Looper.getMainLooper()).isIdle()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(th -> th instanceof HttpThread);
    }

    /** 像用户一样：主页活动列表（tab 不为 0 时先点这个分类）里点开 actId 这一行 */
    static ActMessageActivity open(AppTest t, MainActivity main, int tab, int actId) {
        // The adapter can still be null here, before the first page arrives, so the checks below
        // guard against it.
        ListView lv = (ListView) main.findViewById(R.id.act_list_lv);
        // tab 0 keeps the default category. Otherwise the view with that id is clicked, for
        // example R.id.act_doing_tv. The wait comes first so the initial load has finished and its
        // page cannot land after the tab's page and replace it.
        if (tab != 0) {
            t.waitFor(() -> lv.getAdapter() != null && settled());
            main.findViewById(tab).performClick();
        }
        // A one-element array lets the lambda record the row. If the row never shows up, waitFor
        // fails on its timeout, so -1 is never clicked.
        int[] pos = {-1};
        t.waitFor(() -> {
            // The scan runs only while the list is settled, so a row seen in a page that is about
            // to be replaced is not chosen.
            for (int i = 0; lv.getAdapter() != null && settled() && i < lv.getAdapter().getCount(); i++) {
                Object o = lv.getAdapter().getItem(i);
                if (o instanceof ActItemInfo && ((ActItemInfo) o).getAct_id() == actId) {
                    pos[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The click makes MainActivity start the detail page; the intent is taken from its shadow
        // and launched through AppTest.launch, which checks the class and tracks the controller.
        shadowOf(lv).performItemClick(pos[0]);
        ActMessageActivity act = t.launch(ActMessageActivity.class, shadowOf(main).getNextStartedActivity());
        // A non-empty title means the detail reply has been bound to the views.
        t.waitFor(() -> text(act, R.id.head2_title_tv).length() > 0);
        return act;
    }

    static void tap(AppTest t, Activity a, int id, String want) {
        tap(t, a.findViewById(id), want);
    }

    /** 点一下，等到出现 want 这条提示 */
    static void tap(AppTest t, View v, String want) {
        // Resetting first stops an earlier toast with the same text from satisfying the wait.
        ShadowToast.reset();
        // A disabled view ignores performClick, so without this check the test would only fail
        // after the 20-second timeout.
        assertTrue(v.isEnabled());
        v.performClick();
        t.waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailShowsServerFieldsMapAndReloadsAtNextBoundary() {
        MainActivity main = login("13900000001");
        // Store entry 1 is the act the test opens by act id 1, so edits to it show up on this
        // page.
        Store.Act a = server.store.acts.get(1);
        // Puts the sign-up deadline just after now, so the page's own reload at that boundary
        // happens within the test's wait.
        a.signupEnd = Store.now() + 6;
        ActMessageActivity act = open(this, main, 0, 1);
        assertEquals("东湖公园环境清洁", text(act, R.id.head2_title_tv));
        assertEquals("东湖公园环境清洁", text(act, R.id.act_m_type_tv));
        assertEquals(a.desc, text(act, R.id.act_content_tv));
        // The range is shown as the start time, a newline, "~" and the end time.
        assertEquals(TimeUtil.getTimeString(a.signupBegin) + "\n~" + TimeUtil.getTimeString(a.signupEnd),
                text(act, R.id.act_enter_time_tv));
        assertEquals(TimeUtil.getTimeString(a.begin) + "\n~" + TimeUtil.getTimeString(a.end), text(act, R.id.act_time_tv));
        assertEquals(TimeUtil.getTimeBySecond(act, a.duration), text(act, R.id.act_longtime_tv));
        assertEquals("李秀英", text(act, R.id.act_createdname_tv));
        assertEquals("东湖公园南门", text(act, R.id.act_address_tv));
        assertEquals("李秀英", text(act, R.id.act_contacts_tv));
        assertEquals("13800000002", text(act, R.id.act_telenum_tv));
        assertEquals("2", text(act, R.id.act_join_count_tv));
        assertEquals("10", text(act, R.id.act_join_limit_tv));
        assertEquals("10", text(act, R.id.act_points_tv));
        // The map is centred on the act's location at zoom 16 and has exactly one marker there,
        // using the icon_gcoding image.
        BaiduMap map = ((TextureMapView) act.findViewById(R.id.act_map_iv)).getMap();
        assertEquals(30.551234, map.getMapStatus().target.latitude, 1e-4);
        assertEquals(114.342345, map.getMapStatus().target.longitude, 1e-4);
        assertEquals(16f, map.getMapStatus().zoom, 0f);
        assertEquals(1, map.getOverlays().size());
        assertEquals(30.551234, map.getOverlays().get(0).getPosition().latitude, 1e-4);
        assertEquals(R.mipmap.icon_gcoding, map.getOverlays().get(0).getIcon().resourceId);

        // The phone icon starts an ACTION_DIAL intent whose tel: URI carries the contact number.
        act.findViewById(R.id.act_call_iv).performClick();
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13800000002"), dial.getData());

        // 报名截止时自己重新读取：另一位义工已报名，联系电话改成了无效号码，结束时间改为 0（不限）
        synchronized (server.store) {
            // Adds a third sign-up and changes the phone number and end time. No click follows, so
            // the page only picks these up through its scheduled reload.
            Store.SignUp s = new Store.SignUp();
            s.username = "13900000003";
            a.signups.add(s);
            a.publishTel = "12345";
            a.end = 0;
        }
        // The join count going from 2 to 3 is the only signal that the reload at the deadline
        // happened.
        waitFor(() -> "3".equals(text(act, R.id.act_join_count_tv)));
        // With end at 0, the text after "~" becomes the not_max string instead of a time.
        assertEquals(TimeUtil.getTimeString(a.begin) + "\n~" + act.getString(R.string.not_max), text(act, R.id.act_time_tv));
        // The number "12345" is refused on tap with the telephone_error toast instead of starting
        // a dial intent.
        tap(this, act, R.id.act_call_iv, act.getString(R.string.telephone_error));
    }

    @Test
    public void followAndUnfollowThenExpiredLogin() {
        ActMessageActivity act = open(this, login("13900000002"), 0, 1);
        Store.User u = server.store.user("13900000002");
        assertEquals(act.getString(R.string.follow_act), text(act, R.id.act_left_btn));
        tap(this, act, R.id.act_left_btn, act.getString(R.string.followed));
        // u.follows is the server-side set, so this proves the request reached the Store and did
        // not only change the button.
        assertTrue(u.follows.contains(1));
        assertEquals(act.getString(R.string.cancel_follow_act), text(act, R.id.act_left_btn));
        tap(this, act, R.id.act_left_btn, act.getString(R.string.cancel_follow_act_ed));
        assertFalse(u.follows.contains(1));
        assertEquals(act.getString(R.string.follow_act), text(act, R.id.act_left_btn));

        // 令牌失效：回 101，回到登录页
        server.store.tokens.clear();
        tap(this, act, R.id.act_left_btn, act.getString(R.string.login_too_long_time));
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login page is started with the extra come_my set to "token".
        assertEquals("token", next.getStringExtra("come_my"));
        // The failed request must not have added the follow.
        assertFalse(u.follows.contains(1));
    }

    @Test
    public void signUpAndCancel() {
        ActMessageActivity act = open(this, login("13900000003"), 0, 1);
        Store.Act a = server.store.acts.get(1);
        assertEquals(act.getString(R.string.enter), text(act, R.id.act_right_btn));
        tap(this, act, R.id.act_right_btn, act.getString(R.string.entered));
        // signup() returns that user's record, or null when they have not signed up.
        assertNotNull(a.signup("13900000003"));
        // The page raises its own count from 2 to 3 after a successful sign-up.
        assertEquals("3", text(act, R.id.act_join_count_tv));
        assertEquals(act.getString(R.string.cancel_enter), text(act, R.id.act_right_btn));
        tap(this, act, R.id.act_right_btn, act.getString(R.string.cancel_entered));
        assertEquals(null, a.signup("13900000003"));
        assertEquals("2", text(act, R.id.act_join_count_tv));
        assertEquals(act.getString(R.string.enter), text(act, R.id.act_right_btn));
    }

    @Test
    public void signUpRefusedWhenFull() {
        MainActivity main = login("13900000003");
        // 活动 2 限 2 人、已满：报名按钮不可用
        ActMessageActivity act = open(this, main, 0, 2);
        assertEquals("2", text(act, R.id.act_join_limit_tv));
        assertFalse(act.findViewById(R.id.act_right_btn).isEnabled());
        // 打开时还有名额，提交前被别人报满：服务器拒绝，人数不变
        Store.Act a = server.store.acts.get(2);
        // Raising the limit from 2 to 3 gives one free place, so a newly opened detail page
        // enables the button.
        a.joinLimit = 3;
        act = open(this, main, 0, 2);
        assertTrue(act.findViewById(R.id.act_right_btn).isEnabled());
        synchronized (server.store) {
            // A different user takes the last place after the page loaded, so the page still shows
            // a free place when the user taps.
            Store.SignUp s = new Store.SignUp();
            s.username = "13900000004";
            a.signups.add(s);
        }
        // This refusal text is a literal string, not a resource, matching the server's message.
        tap(this, act, R.id.act_right_btn, "报名人数已满");
        assertEquals(null, a.signup("13900000003"));
        // The count stays 2 because nothing was reloaded after the refusal.
        assertEquals("2", text(act, R.id.act_join_count_tv));
        assertEquals(act.getString(R.string.enter), text(act, R.id.act_right_btn));
    }

    @Test
    public void signInThenQRCode() {
        // Act 3 is listed under the "doing" tab, so open() clicks act_doing_tv before searching.
        ActMessageActivity act = open(this, login("13900000001"), R.id.act_doing_tv, 3);
        assertEquals(act.getString(R.string.sign), text(act, R.id.act_right_btn));
        tap(this, act, R.id.act_right_btn, act.getString(R.string.act_signed));
        // A successful sign-in sets signIn to 1 on this user's sign-up record.
        assertEquals(1, server.store.acts.get(3).signup("13900000001").signIn);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MyQRCodeActivity.class.getName(), next.getComponent().getClassName());
        MyQRCodeActivity qr = launch(MyQRCodeActivity.class, next);
        assertNotNull(((ImageView) qr.findViewById(R.id.qr_code_iv)).getDrawable());
        // The QR image is also cached as a file named after the username in the image cache path.
        assertTrue(new File(FilePathUtil.getImageCachePath(qr), "13900000001_qr.jpg").exists());
        // 再点“签到”：已申请，直接打开二维码
        act.findViewById(R.id.act_right_btn).performClick();
        assertEquals(MyQRCodeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
