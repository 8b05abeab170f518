/*
 * Robolectric tests for the main screen's per-role tabs and Umeng push handling. shown reports the
 * visible fragment; tapPush invokes the notification click handler directly and returns whatever
 * activity it starts. Tapped pushes go through StartPageActivity and MainActivity before the
 * target screen opens. Silent messages act only on an open main screen whose user matches the
 * message's username.
 */
package com.belnovex.volunteer;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.belnovex.volunteer.activity.ActMessageActivity;
import com.belnovex.volunteer.activity.ActTempletMessageActivity;
import com.belnovex.volunteer.activity.ListActivity;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.activity.StartPageActivity;
import com.belnovex.volunteer.fragment.ActListFragment;
import com.belnovex.volunteer.fragment.ActTempletListFragment;
import com.belnovex.volunteer.fragment.MyInfoFragment;
import com.belnovex.volunteer.fragment.WaresListFragment;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import server.Store;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 主页与推送：点击通知、静默消息 */
public class MainPushTest extends AppTest {

    /**
     * Returns the class of the first visible fragment, or null if none is visible.
     */
    private Class<?> shown(MainActivity m) {
        for (android.support.v4.app.Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }

    @Test
    public void eachGroupGetsItsTabs() {
        MainActivity street = login("13800000001");
        assertEquals("待审核", text(street, R.id.main_second_tv));
        // The street list is stored in the local database first; the test waits for its 3 rows
        // before opening the pending-review tab.
        waitFor(() -> MainActivity.getDBUtil().selectAllStreet().size() == 3);
        street.findViewById(R.id.main_second_tv).performClick();
        assertEquals(ActTempletListFragment.class, shown(street));

        MainActivity cmt = login("13800000002");
        assertEquals("我的模板", text(cmt, R.id.main_second_tv));
        cmt.findViewById(R.id.main_shop_tv).performClick();
        assertEquals(WaresListFragment.class, shown(cmt));

        // A volunteer's main screen starts on ActListFragment.
        MainActivity vol = login("13900000001");
        assertEquals("我参与的", text(vol, R.id.main_second_tv));
        assertEquals(ActListFragment.class, shown(vol));
        vol.findViewById(R.id.main_my_tv).performClick();
        assertEquals(MyInfoFragment.class, shown(vol));
    }

    private Intent tapPush(String custom) {
        Application app = RuntimeEnvironment.getApplication();
        UMessage msg = new UMessage();
        msg.custom = custom;
        // The click handler is called directly with the custom JSON; null from
        // getNextStartedActivity means nothing was opened.
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappedPushOpensItsScreenThroughStartPage() {
        // 主页已关（任务已空，进程还在）：通知点击经启动页、主页打开推送的页面
        close(login("13900000001"));
        Intent start = tapPush("{\"what\":\"vet_act\",\"act_id\":1,\"username\":\"13900000001\"}");
        assertEquals(StartPageActivity.class.getName(), start.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, nextStarted(launch(StartPageActivity.class, start)));
        Intent detail = nextStarted(main);
        assertEquals(ActMessageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("act_id", -1));
        close(main);

        // 保存的密码已失效：启动页转登录页，登录后主页仍打开推送的页面
        server.store.users.get("13900000001").password = Store.md5("654321");
        start = tapPush("{\"what\":\"get_appraise\",\"username\":\"13900000001\"}");
        LoginActivity login = launch(LoginActivity.class, nextStarted(launch(StartPageActivity.class, start)));
        ((TextView) login.findViewById(R.id.login_username_et)).setText("13900000001");
        ((TextView) login.findViewById(R.id.login_pwd_et)).setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        main = launch(MainActivity.class, nextStarted(login));
        assertEquals(ListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void pushForAnotherRoleOnlyShowsCue() {
        close(login("13900000001"));
        // A volunteer tapping a template push gets no screen, only a toast.
        assertNull(tapPush("{\"what\":\"vet_tpl\",\"tpl_id\":3}"));
        assertEquals("当前账号无权查看此消息", ShadowToast.getTextOfLatestToast());

        close(login("13800000001"));
        // For the street admin the same push reaches ActTempletMessageActivity with tpl_id 3.
        Intent start = tapPush("{\"what\":\"vet_tpl\",\"tpl_id\":3}");
        MainActivity main = launch(MainActivity.class, nextStarted(launch(StartPageActivity.class, start)));
        Intent tpl = nextStarted(main);
        assertEquals(ActTempletMessageActivity.class.getName(), tpl.getComponent().getClassName());
        assertEquals(3, tpl.getIntExtra("tpl_id", -1));
    }

    @Test
    public void silentPushReachesOpenMainScreenForItsUserOnly() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity cmt = login("13800000002");
        UMessage msg = new UMessage();
        msg.custom = "{\"what\":\"shop_null\",\"username\":\"13800000001\"}";
        // A silent message addressed to another username leaves the tab unchanged and starts
        // nothing.
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, msg);
        waitFor(() -> true);
        assertEquals(ActListFragment.class, shown(cmt));
        assertNull(shadowOf(app).getNextStartedActivity());

        msg.custom = "{\"what\":\"shop_null\",\"username\":\"13800000002\"}";
        // Addressed to the logged-in user, the same message switches the main screen to the wares
        // tab.
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, msg);
        waitFor(() -> shown(cmt) == WaresListFragment.class);
    }
}
