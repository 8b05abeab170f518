/*
 * Robolectric tests for the paged ListActivity opened from the "my" tab, covering points history
 * and appraisals. open logs in, clicks the given row and waits for data; the last adapter row is a
 * footer whose text says whether more pages remain. A removed token must send the page to login.
 */
package com.belnovex.volunteer;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belnovex.volunteer.activity.ListActivity;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.thread.HttpThread;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 「我的」里的积分明细和我的评价：分页列表 */
public class ListTest extends AppTest {

    /**
     * Set by open and read by the rows, cell and footer helpers.
     */
    private ListActivity list;
    private ListView lv;

    /** 从「我的」标签点 row 打开列表，等第一页 */
    private void open(String username, int row) {
        MainActivity main = login(username);
        main.findViewById(R.id.main_my_tv).performClick();
        main.findViewById(row).performClick();
        list = launch(ListActivity.class, nextStarted(main));
        lv = (ListView) list.findViewById(R.id.list_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows() > 0;
            }
        });
    }

    /** 列表行数（不算底部提示） */
    private int rows() {
        // The adapter count includes the footer row, hence the minus one; a missing adapter counts
        // as 0.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 1;
    }

    private String cell(int row, int id) {
        return text(row(lv, row), id);
    }

    private String footer() {
        return text(list, R.id.lv_footer_tv);
    }

    @Test
    public void pointsHistoryPages() {
        Store.User u = server.store.user("13900000001");
        for (int i = 1; i <= 12; i++) {
            // Twelve points with amounts 1 to 12 and rising timestamps; the newest, "测试奖励12" worth
            // +12, sorts first.
            server.store.addPoint(u, i, "测试奖励" + i, "东湖社区", 1700000000L + i);
        }
        int all = 0;
        // Seeded points for this user are counted too, giving the total expected after the last
        // page.
        for (Store.Point p : server.store.points) {
            all += p.username.equals("13900000001") ? 1 : 0;
        }
        open("13900000001", R.id.my_in_point_info_rl);
        assertEquals("积分明细", text(list, R.id.head_title_tv));
        assertEquals(10, rows());
        assertEquals("测试奖励12", cell(0, R.id.point_comment));
        assertEquals("+12(东湖社区)", cell(0, R.id.point_get_point));
        assertEquals(String.valueOf(u.score), cell(0, R.id.point_my_point));
        // The time column shows only the date part of the timestamp.
        assertEquals("2023-11-15", cell(0, R.id.point_time));
        assertEquals("正在加载…", footer());

        // 滑到底停下：取第二页，接在后面
        lv.setSelection(rows());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getLastVisiblePosition() == rows();
            }
        });
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        final int total = all;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows() == total;
            }
        });
        // The first page held rewards 12 down to 3, so the second page starts at row 10 with
        // reward 2.
        assertEquals("测试奖励2", cell(10, R.id.point_comment));
        // Once every row is loaded the footer changes to say everything is loaded.
        assertEquals("已加载全部", footer());
    }

    @Test
    public void myAppraisals() {
        open("13900000002", R.id.my_in_appraise_rl);
        assertEquals("我的评价", text(list, R.id.head_title_tv));
        assertEquals(3, rows());
        // 最近结束的在前：助残陪护（未评价）、湖滨步道捡拾垃圾（未评价）、重阳节敬老活动（一般）
        String seen = "";
        for (int i = 0; i < 3; i++) {
            seen += cell(i, R.id.ma_act_name_tv) + ":" + cell(i, R.id.ma_score_tv) + ":" + cell(i, R.id.ma_appraise_tv) + ";";
        }
        assertEquals("助残陪护:未评分:无;湖滨步道捡拾垃圾:未评分:无;重阳节敬老活动:一般:还需加强;", seen);
        assertEquals("已加载全部", footer());
    }

    @Test
    public void expiredTokenLeadsToLogin() {
        MainActivity main = login("13900000001");
        main.findViewById(R.id.main_my_tv).performClick();
        main.findViewById(R.id.my_in_point_info_rl).performClick();
        Intent toList = nextStarted(main);
        // The token is removed after the intent is captured but before launch, so the list's first
        // request fails; the page opens login with come_my "token" and a toast.
        server.store.tokens.remove(HttpThread.toKen);
        list = launch(ListActivity.class, toList);
        Intent next = nextStarted(list);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("token", next.getStringExtra("come_my"));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
