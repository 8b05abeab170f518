/*
 * Robolectric tests for the followed-activities page, opened from the "my" tab. Rows are read as
 * "name status" strings through the adapter. Row clicks, long-press unfollow and the empty cue are
 * checked against the server Store's acts and user follows.
 */
package com.belnovex.volunteer;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovex.volunteer.activity.ActMessageActivity;
import com.belnovex.volunteer.activity.FollowActActivity;
import com.belnovex.volunteer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** 我关注的活动：列表、打开详情、长按取消关注、空列表的提示 */
public class FollowTest extends AppTest {

    /** 从“我的”标签打开我关注的活动 */
    FollowActActivity openFollows(String username) {
        MainActivity m = login(username);
        m.findViewById(R.id.main_my_tv).performClick();
        // The "my" tab's content appears after the tab click, so this waits for the follow row to
        // exist before clicking it.
        waitFor(() -> m.findViewById(R.id.my_in_followact_rl) != null);
        m.findViewById(R.id.my_in_followact_rl).performClick();
        return launch(FollowActActivity.class, nextStarted(m));
    }

    /** 每行：活动名 + 状态 */
    static List<String> rows(ListView lv) {
        List<String> r = new ArrayList<>();
        // A null adapter yields an empty list, which lets waitFor poll before any data has
        // arrived.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            r.add(((TextView) v.findViewById(R.id.fol_item_act_name_tv)).getText() + " "
                    + ((TextView) v.findViewById(R.id.fol_item_act_status_tv)).getText());
        }
        return r;
    }

    @Test
    public void followedActivitiesOpenAndUnfollow() {
        FollowActActivity f = openFollows("13900000001");
        ListView lv = f.findViewById(R.id.fol_list_lv);
        waitFor(() -> rows(lv).size() == 3);
        assertEquals("我关注的活动", text(f, R.id.head_title_tv));
        assertEquals(Arrays.asList("东湖公园环境清洁 报名中", "社区文明宣传 进行中", "湖滨步道捡拾垃圾 已结束"), rows(lv));
        assertEquals(View.VISIBLE, lv.getVisibility());

        // 点一行打开它的详情
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent detail = nextStarted(f);
        assertEquals(ActMessageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("act_id", -1));

        // 长按确认取消关注：这一行离开列表，后台也不再关注
        lv.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.y_n_onbtn).performClick();
        waitFor(() -> rows(lv).size() == 2);
        assertEquals(Arrays.asList("社区文明宣传 进行中", "湖滨步道捡拾垃圾 已结束"), rows(lv));
        assertEquals(Arrays.asList(3, 5), new ArrayList<>(server.store.user("13900000001").follows));

        // 活动已被删除：服务器拒绝，提示原因，行留着
        server.store.acts.remove(5);
        lv.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.y_n_onbtn).performClick();
        waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(lv).size());
    }

    @Test
    public void noFollowedActivitiesShowsCue() {
        FollowActActivity f = openFollows("13900000003");
        TextView cue = f.findViewById(R.id.fol_cue_tv);
        // User 13900000003 follows nothing, so the cue shows the no-activity text and the list
        // stays empty.
        waitFor(() -> cue.getVisibility() == View.VISIBLE);
        assertEquals(f.getString(R.string.fol_no_act), cue.getText().toString());
        assertEquals(0, ((ListView) f.findViewById(R.id.fol_list_lv)).getCount());
    }
}
