/*
 * Robolectric tests of MainActivity's second tab, the template list, and of the
 * ActTempletMessageActivity detail page, logged in as a street admin (13800000001) or a community
 * admin (13800000002). The tests set up server state by editing server.store.tpls directly. The
 * helper open hands back the detail page's starting intent through a one-element array. Because
 * the detail page is built separately, its result reaches MainActivity only when a test passes it
 * on with receiveResult.
 */
package com.belnovex.volunteer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belnovex.volunteer.activity.ActTempletMessageActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.view.AutoListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 模板列表、模板详情与审核 */
public class TemplateTest extends AppTest {

    /** 登录后点第二个标签，返回模板列表 */
    ListView templates(MainActivity m, String tab) {
        // The tab label depends on the role: the street admin sees 待审核 and the community admin
        // sees 我的模板.
        assertEquals(tab, text(m.getWindow().getDecorView(), R.id.main_second_tv));
        m.findViewById(R.id.main_second_tv).performClick();
        return m.findViewById(R.id.tpl_list_lv);
    }

    /** 点列表第 position 行，打开模板详情并等它显示出来 */
    ActTempletMessageActivity open(MainActivity m, ListView lv, int position, Intent[] started) {
        // A fresh row view is built only to pass to performItemClick, and the id argument is just
        // the position.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // The intent is written into the caller's array so the same intent can later be paired
        // with the detail page's result in receiveResult.
        started[0] = nextStarted(m);
        ActTempletMessageActivity d = launch(ActTempletMessageActivity.class, started[0]);
        ViewGroup content = d.findViewById(R.id.tpl_m_content_ll);
        // Details arrive asynchronously, and an empty content layout means they have not been
        // shown yet.
        waitFor(() -> content.getChildCount() > 0);
        return d;
    }

    /** 详情里“名称”行等的值 */
    static List<String> values(ActTempletMessageActivity d) {
        List<String> r = new ArrayList<>();
        ViewGroup content = d.findViewById(R.id.tpl_m_content_ll);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Each row becomes label=value, for example 活动名称=文体汇演, so a test can check one row
            // with contains.
            r.add(text(content.getChildAt(i), R.id.tpl_m_item_label_tv) + "=" + text(content.getChildAt(i), R.id.tpl_m_item_value_tv));
        }
        return r;
    }

    @Test
    public void streetAdminPagesThroughUnvettedTemplates() throws Exception {
        // 再放 9 个待审核模板，共 12 个，分两页
        Store.Tpl five = server.store.tpls.get(5);
        for (int i = 0; i < 9; i++) {
            Store.Tpl t = new Store.Tpl();
            t.id = 100 + i;
            t.name = "待审模板" + i;
            t.typeId = 1;
            t.category = 1;
            t.duration = 3600;
            t.streetId = five.streetId;
            t.cmtId = five.cmtId;
            t.creator = five.creator;
            // Each new template is one hour older than the last: i = 0 gives five.created - 3600
            // and i = 8 gives five.created - 32400. The test therefore expects them after 5, in id
            // order 100 to 108.
            t.created = five.created - 3600 * (i + 1);
            t.status = 2;
            server.store.tpls.put(t.id, t);
        }
        MainActivity m = login("13800000001");
        ListView lv = templates(m, "待审核");
        assertEquals("待审核模板", text(m.getWindow().getDecorView(), R.id.tpl_title_tv));
        // The first page holds the three seeded pending templates 10, 6 and 5 plus seven new ones,
        // ten rows in all; 107 and 108 wait for the second page.
        expectRows(lv, 10, 6, 5, 100, 101, 102, 103, 104, 105, 106);
        View r0 = row(lv, 0);
        assertEquals("义务维修", text(r0, R.id.tpl_item_name));
        assertEquals("社区服务", text(r0, R.id.tpl_item_type));
        assertEquals("限时", text(r0, R.id.tpl_item_btn));

        // 下一页还在路上时下拉刷新：不刷新，列表照常接上下一页
        lv.smoothScrollToPosition(lv.getCount() - 1);
        // isLoading is private, so it is read by reflection; this lets the pull happen exactly
        // while the next page is still in flight.
        Field loading = AutoListView.class.getDeclaredField("isLoading");
        loading.setAccessible(true);
        waitFor(() -> loading.getBoolean(lv));
        pull(m.findViewById(R.id.tpl_refresh_srl));
        expectRows(lv, 10, 6, 5, 100, 101, 102, 103, 104, 105, 106, 107, 108);
        assertEquals("已加载全部", text(lv, R.id.lv_footer_tv));

        // 别处审核了 6 号，下拉刷新后它不在待审核里
        server.store.tpls.get(6).status = 1;
        pull(m.findViewById(R.id.tpl_refresh_srl));
        // Eleven templates are now pending, so the first page ends at 107 and 108 moves to the
        // next page.
        expectRows(lv, 10, 5, 100, 101, 102, 103, 104, 105, 106, 107);

        // 令牌失效的应答到来前离开了主页：仍回登录页
        expireAndLeave(m, R.id.tpl_refresh_srl);
    }

    @Test
    public void communityAdminSeesOwnTemplatesWithoutReview() {
        // Template 2 is fourth in the list below, so row 3 shows 周期\t\t每周:3.
        server.store.tpls.get(2).frequency = "3";// 每周只一天
        MainActivity m = login("13800000002");
        ListView lv = templates(m, "我的模板");
        assertEquals("我创建的模板", text(m.getWindow().getDecorView(), R.id.tpl_title_tv));
        // The six own templates fit on one page, so the footer already says everything is loaded.
        expectRows(lv, 6, 5, 3, 2, 1, 8);
        assertEquals("已加载全部", text(lv, R.id.lv_footer_tv));
        assertEquals("周期\t\t每周:3", text(row(lv, 3), R.id.tpl_item_btn));

        // 自己的待审核模板：只看详情，没有审核按钮；从没修改过，没有变更时间
        ActTempletMessageActivity d = open(m, lv, 1, new Intent[1]);
        assertTrue(values(d).contains("活动名称=文体汇演"));
        assertTrue(values(d).contains("模板状态=待归档"));
        assertFalse(values(d).stream().anyMatch(r -> r.startsWith("变更时间=")));
        assertEquals(View.GONE, d.findViewById(R.id.tpl_m_btn_ll).getVisibility());
    }

    @Test
    public void reviewedTemplateLeavesTheList() {
        MainActivity m = login("13800000001");
        ListView lv = templates(m, "待审核");
        expectRows(lv, 10, 6, 5);

        // 通过 5 号：提示，回到列表时这一行没了
        Intent[] started = new Intent[1];
        // Position 2 is template 5, as the tpl_id extra confirms.
        ActTempletMessageActivity d = open(m, lv, 2, started);
        assertEquals(5, started[0].getIntExtra("tpl_id", -1));
        assertTrue(values(d).contains("活动名称=文体汇演"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tpl_m_btn_ll).getVisibility());
        d.findViewById(R.id.tpl_m_approve_btn).performClick();
        // Approving needs the confirm dialog's OK button. The page finishes once the server has
        // answered, so the test waits on isFinishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.y_n_onbtn).performClick();
        waitFor(d::isFinishing);
        assertEquals("已通过审核", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.tpls.get(5).status);
        assertEquals("13800000001", server.store.tpls.get(5).approver);
        // The detail page's result is passed to MainActivity by hand, and the list is expected to
        // drop template 5 without a pull.
        shadowOf(m).receiveResult(started[0], shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertEquals(Arrays.asList(10, 6), ids(lv));

        // 别人先审核了 6 号：服务器拒绝，提示原因，页面留着；不审核就返回，列表不变
        d = open(m, lv, 1, started);
        // Status 0 is set after the page opened, so the refusal hits a template that is no longer
        // pending.
        server.store.tpls.get(6).status = 0;
        d.findViewById(R.id.tpl_m_refuse_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.y_n_onbtn).performClick();
        // The rejection arrives in an asynchronous reply, so the test polls the toast text.
        waitFor(() -> "该模板已审核".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isFinishing());
        d.findViewById(R.id.head_back_iv).performClick();
        assertTrue(d.isFinishing());
        // Back gives result code 514. With this code the list is expected to stay [10, 6], even
        // though the store now has 6 at status 0.
        assertEquals(514, shadowOf(d).getResultCode());
        shadowOf(m).receiveResult(started[0], shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertEquals(Arrays.asList(10, 6), ids(lv));
    }
}
