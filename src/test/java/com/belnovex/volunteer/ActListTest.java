/*
 * Tests the main page's activity list: paging, status tabs, the header area spinners whose locking
 * depends on the logged-in role, the filter dialog and the "joined" tab. home() logs in and waits
 * until the login page has stored the streets the spinners need. quiet() and choose() then wait
 * for requests to drain before the test acts. expectRows polls until the adapter's ids match the
 * expected order exactly, so each expected list is the server's ordering for that query.
 */
package com.belnovex.volunteer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.db.VolunteerDBUtil;
import com.belnovex.volunteer.dialog.FilterActDialog;
import com.belnovex.volunteer.thread.HttpThread;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 活动列表、筛选、我参与的活动；从详情带回的新状态（0x202）见 ActAdminTest */
public class ActListTest extends AppTest {

    /** 登录进主页；像用户在登录页停留一样，等登录页取来的街道、社区存进本地库再进主页 */
    MainActivity home(String username) {
        // typeLogin returns the login page, and nextStarted waits until it starts the main page.
        Intent main = nextStarted(typeLogin(username, "123456"));
        // This is a separate database helper on the application context, used only for the wait
        // and closed right after.
        VolunteerDBUtil db = new VolunteerDBUtil(RuntimeEnvironment.getApplication());
        // The seed data has three streets. The header street spinner later shows four entries, the
        // three streets plus one more.
        waitFor(() -> db.selectAllStreet().size() == 3);
        db.close();
        MainActivity m = launch(MainActivity.class, main);
        quiet();
        return m;
    }

    static boolean requestsOut() {
        // Any live HttpThread counts as a request still out.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof HttpThread);
    }

    /** 等已发出的请求都回来并处理完，像用户先看一眼页面再操作 */
    void quiet() {
        // Handling a reply can start another request, for example a spinner reacting to new data.
        // The loop therefore runs another 50 ms round and checks again until a round ends with
        // nothing in flight.
        do {
            waitFor(() -> !requestsOut());
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        } while (requestsOut());
    }

    static int color(MainActivity m, int res) {
        return m.getResources().getColor(res);
    }

    /** 等 Spinner 里有文字为 label 的一项，选中它，再等它引起的重新布局和请求都完成 */
    void choose(Spinner sp, String label) {
        // Spinner items arrive asynchronously, so the label may not exist yet.
        waitFor(() -> indexOf(sp, label) >= 0);
        // With real spinner selection, the listener fires only after layout. The wait below covers
        // both that layout and the request it triggers.
        sp.setSelection(indexOf(sp, label));
        waitFor(() -> !sp.getRootView().isLayoutRequested() && !requestsOut());
    }

    static String date(int addDays) {
        // Builds a year-month-day string with no zero padding. The month is incremented because
        // Calendar months start at 0, so index 2 is written as 3.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, addDays);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** 点日期框，在 DateDialog 里选 addDays 天后的日期并确定，返回日期对话框 */
    Dialog pickDate(View dialog, int tvId, int addDays) {
        dialog.findViewById(tvId).performClick();
        // The most recent dialog is the date dialog this click opened.
        Dialog dd = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, addDays);
        ((DatePicker) dd.findViewById(R.id.data_datePicker))
                .updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dd.findViewById(R.id.data_onbtn).performClick();
        return dd;
    }

    View openFilter(MainActivity m) {
        m.findViewById(R.id.act_filter_ll).performClick();
        // A condition that is always true runs exactly one 50 ms looper round, so the filter
        // dialog gets shown.
        waitFor(() -> true);
        // The decor view is returned so that findViewById reaches the dialog's own widgets.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void volunteerBrowsesPagesTabsAndRefreshes() throws Exception {
        MainActivity m = home("13900000001");
        ListView lv = m.findViewById(R.id.act_list_lv);
        assertEquals("活动列表", text(m, R.id.act_title_tv));
        // The first page holds ten rows.
        expectRows(lv, 24, 17, 8, 7, 23, 12, 11, 2, 21, 1);
        // 义工可以选全部街道
        assertEquals(4, ((Spinner) m.findViewById(R.id.act_filter_street_sp)).getCount());

        // 行：名称、类型、积分、推荐角标、状态条（未开始第一步，报名中第二步）
        View r0 = row(lv, 0);
        assertEquals("志愿服务培训", text(r0, R.id.act_item_name));
        assertEquals("助老助残", text(r0, R.id.act_item_type));
        assertEquals("15", text(r0, R.id.act_item_points_tv));
        assertEquals(View.GONE, r0.findViewById(R.id.act_list_recommend_iv).getVisibility());
        // A white step label marks the current step: step one for "not started" here, and step two
        // for "signing up" in row 5.
        assertEquals(color(m, R.color.white), ((TextView) r0.findViewById(R.id.act_item_frist_tv)).getCurrentTextColor());
        View r5 = row(lv, 5);
        assertEquals("关爱留守儿童", text(r5, R.id.act_item_name));
        assertEquals(View.VISIBLE, r5.findViewById(R.id.act_list_recommend_iv).getVisibility());
        assertEquals(color(m, R.color.white), ((TextView) r5.findViewById(R.id.act_item_second_tv)).getCurrentTextColor());
        assertEquals(color(m, R.color.act_bg), ((TextView) r5.findViewById(R.id.act_item_frist_tv)).getCurrentTextColor());

        // 滚到底加载第二页、第三页（最后 4 条）
        lv.smoothScrollToPosition(lv.getCount() - 1);
        waitFor(() -> ids(lv).size() == 20);
        lv.smoothScrollToPosition(lv.getCount() - 1);
        waitFor(() -> ids(lv).size() == 24);
        assertEquals("已加载全部", text(lv, R.id.lv_footer_tv));
        // 撤销的活动盖上撤销图
        View cancelled = row(lv, ids(lv).indexOf(9));
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.act_list_condition_iv).getVisibility());
        assertEquals(R.mipmap.cancel, shadowOf(((android.widget.ImageView) cancelled.findViewById(R.id.act_list_condition_iv))
                .getDrawable()).getCreatedFromResId());

        // 状态标签：进行中
        m.findViewById(R.id.act_doing_tv).performClick();
        expectRows(lv, 22, 3, 4, 13);
        // The selected tab's text changes to btn_text_color and the "all" tab's text changes back
        // to black.
        assertEquals(color(m, R.color.btn_text_color), ((TextView) m.findViewById(R.id.act_doing_tv)).getCurrentTextColor());
        assertEquals(color(m, R.color.black), ((TextView) m.findViewById(R.id.act_all_tv)).getCurrentTextColor());

        // 后台结束了活动 13，下拉刷新后它离开“进行中”
        server.store.acts.get(13).status = 5;
        pull(m.findViewById(R.id.act_refresh_srl));
        expectRows(lv, 22, 3, 4);
    }

    @Test
    public void headerSpinnersFollowEachGroupsArea() {
        // 义工：三级都可选
        MainActivity v = home("13900000001");
        ListView vl = v.findViewById(R.id.act_list_lv);
        expectRows(vl, 24, 17, 8, 7, 23, 12, 11, 2, 21, 1);
        // choose waits for the label, so the community is picked only after that spinner has been
        // refilled for the chosen street.
        choose((Spinner) v.findViewById(R.id.act_filter_street_sp), "东湖街道");
        choose((Spinner) v.findViewById(R.id.act_filter_cmt_sp), "湖滨社区");
        expectRows(vl, 17, 11, 14);
        choose((Spinner) v.findViewById(R.id.act_filter_cont_sp), "滨江苑");
        // No act matches the estate, so the list is empty and the footer shows "no data".
        expectRows(vl);
        assertEquals("暂无数据", text(vl, R.id.lv_footer_tv));

        // 街道管理员：街道固定，可选社区
        MainActivity m = home("13800000001");
        ListView lv = m.findViewById(R.id.act_list_lv);
        expectRows(lv, 17, 8, 7, 23, 11, 2, 21, 1, 16, 15);
        Spinner street = m.findViewById(R.id.act_filter_street_sp);
        // For this role the street spinner is disabled and preset to the admin's street.
        assertFalse(street.isEnabled());
        assertEquals("东湖街道", ((TextView) street.getSelectedView()).getText().toString());
        choose((Spinner) m.findViewById(R.id.act_filter_cmt_sp), "湖滨社区");
        expectRows(lv, 17, 11, 14);

        // 社区管理员：街道、社区固定，可选本社区的小区
        m = home("13800000002");
        expectRows((ListView) m.findViewById(R.id.act_list_lv), 8, 7, 23, 2, 21, 1, 16, 15, 10, 20);
        assertFalse(((Spinner) m.findViewById(R.id.act_filter_cmt_sp)).isEnabled());
        choose((Spinner) m.findViewById(R.id.act_filter_cont_sp), "湖畔小区");
        expectRows((ListView) m.findViewById(R.id.act_list_lv), 20);

        // 小区管理员：三级都固定在自己的小区
        m = home("13800000003");
        lv = m.findViewById(R.id.act_list_lv);
        expectRows(lv, 8, 21, 4);
        Spinner cont = m.findViewById(R.id.act_filter_cont_sp);
        assertFalse(cont.isEnabled());
        assertFalse(((Spinner) m.findViewById(R.id.act_filter_cmt_sp)).isEnabled());
        assertEquals("东湖花园", ((TextView) cont.getSelectedView()).getText().toString());
    }

    @Test
    public void filterAppliesAreaAndStatus() {
        MainActivity m = home("13900000001");
        ListView lv = m.findViewById(R.id.act_list_lv);
        expectRows(lv, 24, 17, 8, 7, 23, 12, 11, 2, 21, 1);
        View d = openFilter(m);
        choose((Spinner) d.findViewById(R.id.filter_street_sp), "东湖街道");
        choose((Spinner) d.findViewById(R.id.filter_cmt_sp), "东湖社区");
        // Here the estate label is picked from the spinner with id filter_type_sp.
        choose((Spinner) d.findViewById(R.id.filter_type_sp), "东湖花园");
        // This button selects the "signing up" status before the filter is applied.
        d.findViewById(R.id.filter_entering_btn).performClick();
        d.findViewById(R.id.filter_yes_btn).performClick();

        // 报名中、东湖花园的只有电脑知识讲座；页头的三级和状态标签随之改变
        expectRows(lv, 21);
        // The header spinners are updated asynchronously after the dialog closes, so the test
        // waits for the estate to appear.
        waitFor(() -> "东湖花园".equals(((TextView) ((Spinner) m.findViewById(R.id.act_filter_cont_sp))
                .getSelectedView()).getText().toString()));
        assertEquals("东湖社区", ((TextView) ((Spinner) m.findViewById(R.id.act_filter_cmt_sp))
                .getSelectedView()).getText().toString());
        assertEquals(color(m, R.color.btn_text_color), ((TextView) m.findViewById(R.id.act_entering_tv)).getCurrentTextColor());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Checked again after the header changes settle, since those spinner changes could reload
        // the list. It must still hold only act 21.
        expectRows(lv, 21);

        // 小区只恢复一次：页头换到别的社区再换回来，不会自己又选中东湖花园
        Spinner cmt = m.findViewById(R.id.act_filter_cmt_sp);
        // Going to another community and back must not reselect the estate the filter set, because
        // that restore happens only once.
        choose(cmt, "湖滨社区");
        choose(cmt, "东湖社区");
        assertEquals("所有小区", ((TextView) ((Spinner) m.findViewById(R.id.act_filter_cont_sp))
                .getSelectedView()).getText().toString());
    }

    @Test
    public void filterSortsRecommendedWithinDates() {
        MainActivity m = home("13900000001");
        ListView lv = m.findViewById(R.id.act_list_lv);
        expectRows(lv, 24, 17, 8, 7, 23, 12, 11, 2, 21, 1);
        View d = openFilter(m);
        FilterActDialog filter = (FilterActDialog) ShadowDialog.getLatestDialog();

        // 没选排序方式时不能选升降序
        d.findViewById(R.id.filter_asc_btn).performClick();
        // Tapping ascending before a sort type is chosen is refused with a toast.
        assertEquals("请先选择排序方式", ShadowToast.getTextOfLatestToast());

        ((android.widget.CheckBox) d.findViewById(R.id.filter_only_recommend_cb)).setChecked(true);
        choose((Spinner) d.findViewById(R.id.filter_sort_type_sp), "报名人数");

        // 结束日期早于开始日期：提示，日期框不关
        pickDate(d, R.id.filter_start_time_tv, 0);
        Dialog end = pickDate(d, R.id.filter_end_time_tv, -1);
        assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
        assertTrue(end.isShowing());
        // The invalid end date is neither shown nor stored in the dialog.
        assertEquals("", text(d, R.id.filter_end_time_tv));
        assertNull(filter.getEndTime());
        // The date dialog stays open after a refused date, so the test dismisses it before picking
        // again.
        end.dismiss();
        pickDate(d, R.id.filter_end_time_tv, 10);
        assertEquals(date(0), text(d, R.id.filter_start_time_tv));
        assertEquals(date(10), text(d, R.id.filter_end_time_tv));
        d.findViewById(R.id.filter_yes_btn).performClick();

        // 10 天内开始的推荐活动，按报名人数降序（默认）：1 有两人报名
        expectRows(lv, 1, 16, 12);

        // 街道管理员按重置：排序方式也回到第一项
        View a = openFilter(home("13800000001"));
        Spinner sort = a.findViewById(R.id.filter_sort_type_sp);
        choose(sort, "报名人数");
        // The reset button must also return the sort spinner to its first entry, not only clear
        // the other fields.
        a.findViewById(R.id.filter_no_btn).performClick();
        assertEquals(0, sort.getSelectedItemPosition());
    }

    @Test
    public void secondTabListsJoinedActivities() {
        MainActivity m = home("13900000001");
        ListView lv = m.findViewById(R.id.act_list_lv);
        expectRows(lv, 24, 17, 8, 7, 23, 12, 11, 2, 21, 1);
        m.findViewById(R.id.main_second_tv).performClick();
        // This tab lists the acts the volunteer has joined, in the server's order.
        expectRows(lv, 2, 1, 10, 3, 4, 5, 6, 14);
        assertEquals("我参与的活动", text(m, R.id.act_title_tv));
        m.findViewById(R.id.main_act_tv).performClick();
        expectRows(lv, 24, 17, 8, 7, 23, 12, 11, 2, 21, 1);
        assertEquals("活动列表", text(m, R.id.act_title_tv));

        // 令牌失效：提示并回到登录页
        server.store.tokens.remove(HttpThread.toKen);
        m.findViewById(R.id.act_doing_tv).performClick();
        // nextStarted also destroys pages that have finished.
        Intent next = nextStarted(m);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("token", next.getStringExtra("come_my"));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
