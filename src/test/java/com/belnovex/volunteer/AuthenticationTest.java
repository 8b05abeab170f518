/*
 * Robolectric tests that drive the real-name authentication page against an in-process server
 * whose Store is read back after each submission. open logs in, launches the page and fills the
 * auth field, so every other helper must run after it. pick, chooseUnit and chooseDate fill the
 * form through its own spinners and dialogs. submitAndWaitToast covers refused submissions, and
 * submitAndBackToLogin covers accepted ones. Each test then checks the stored user fields or
 * state.
 */
package com.belnovex.volunteer;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnovex.volunteer.activity.AuthenticationActivity;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.FilePathUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 实名认证：新用户（108）填写提交，被驳回的用户（117）带着原资料重新提交，以及表单的规则 */
public class AuthenticationTest extends AppTest {

    /**
     * Page under test; open replaces it, and every helper reads it.
     */
    private AuthenticationActivity auth;

    /** 登录得 108/117 后打开的实名认证页，等街道列表到达 */
    private void open(String username) {
        auth = launch(AuthenticationActivity.class, nextStarted(typeLogin(username, "123456")));
        // The street spinner counts as loaded only once it holds more than one entry, so a count
        // of zero or one keeps waiting.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Adapter a = ((Spinner) auth.findViewById(R.id.aut_street_sp)).getAdapter();
                return a != null && a.getCount() > 1;
            }
        });
    }

    /** 列表或下拉框里显示为 name 的位置 */
    private static int find(AdapterView<?> v, String name) {
        // Each row is built through the adapter's getView and its text is compared. A row that is
        // itself a TextView is used as is; otherwise the tree list uses tree_item_name_tv and
        // every other list uses scbi_item_text_tv.
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            View row = v.getAdapter().getView(i, null, v);
            TextView tv = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(
                    v.getId() == R.id.md_tree_lv ? R.id.tree_item_name_tv : R.id.scbi_item_text_tv);
            if (name.equals(tv.getText().toString())) {
                return i;
            }
        }
        // A name not found fails the test here instead of yielding an invalid position.
        throw new AssertionError("没有 " + name);
    }

    /** 在下拉框里选 name，等它的选择事件 */
    private void pick(final int spinner, final String name) {
        final Spinner sp = (Spinner) auth.findViewById(spinner);
        // The spinner may still be empty while its data loads, for example the community list
        // after a street is chosen, so this waits for more than one entry first.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sp.getAdapter() != null && sp.getAdapter().getCount() > 1;
            }
        });
        sp.setSelection(find(sp, name));
        // The selection is confirmed only when the cue line shows "(name)", which proves the
        // page's selection handler ran before the next pick.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(auth, R.id.aut_street_cmt_cue_tv).contains("(" + name + ")");
            }
        });
    }

    private void click(AdapterView<?> v, String name) {
        int i = find(v, name);
        // The item click passes a null view and uses the position as the id.
        v.performItemClick(null, i, i);
    }

    /** 打开单位树，依次点 names（最后一个是要选的），按确定 */
    private void chooseUnit(String... names) {
        // Called with no names, this opens the tree and confirms straight away without picking
        // anything.
        auth.findViewById(R.id.aut_manager_units_in_tv).performClick();
        final Dialog d = ShadowDialog.getLatestDialog();
        final ListView tree = (ListView) d.findViewById(R.id.md_tree_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tree.getAdapter() != null;
            }
        });
        for (String n : names) {
            click(tree, n);
        }
        d.findViewById(R.id.md_on_btn).performClick();
    }

    private void chooseDate(int field, int y, int m, int day) {
        auth.findViewById(field).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.data_datePicker)).updateDate(y, m - 1, day);
        d.findViewById(R.id.data_onbtn).performClick();
    }

    private void submitAndWaitToast(final String toast) {
        auth.findViewById(R.id.aut_submit_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Succeeds only when the latest toast text is exactly the expected message.
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** 提交后得 109：一个按钮的对话框，按下回到登录页 */
    private void submitAndBackToLogin() {
        auth.findViewById(R.id.aut_submit_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The wait ends on a showing dialog that contains y_n_onbtn; its click must start
                // LoginActivity with FLAG_ACTIVITY_CLEAR_TOP set.
                return d != null && d.isShowing() && d.findViewById(R.id.y_n_onbtn) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.y_n_onbtn).performClick();
        Intent back = nextStarted(auth);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void newUserAuthenticatesWithGalleryPhoto() throws Exception {
        open("13900000005");
        ((EditText) auth.findViewById(R.id.aut_name_et)).setText("孙丽");
        pick(R.id.aut_street_sp, "东湖街道");
        pick(R.id.aut_community_sp, "东湖社区");
        pick(R.id.aut_residential_sp, "湖畔小区");
        assertEquals("街道(东湖街道)社区(东湖社区)小区(湖畔小区)", text(auth, R.id.aut_street_cmt_cue_tv));
        chooseUnit("区委组织部", "东湖街道党工委", "东湖社区党支部");
        assertEquals("东湖社区党支部", text(auth, R.id.aut_manager_units_in_tv));
        assertEquals("区委组织部 -> 东湖街道党工委 -> 东湖社区党支部", text(auth, R.id.aut_manager_units_cue_tv));
        ((Spinner) auth.findViewById(R.id.aut_sex_sp)).setSelection(1);
        chooseDate(R.id.aut_birthday_et, 1990, 5, 12);
        chooseDate(R.id.aut_party_standing_time_tv, 2012, 7, 1);
        ((EditText) auth.findViewById(R.id.aut_workplace_et)).setText("区图书馆");

        // 特长：点开后从服务器取列表，勾两项
        auth.findViewById(R.id.aut_speciality_et).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.findViewById(R.id.scbd_list_lv) != null;
            }
        });
        Dialog skills = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) skills.findViewById(R.id.scbd_list_lv);
        click(lv, "心理辅导");
        click(lv, "驾驶");
        skills.findViewById(R.id.scbd_onbtn).performClick();
        // Each checked skill name is followed by one space, including the last.
        assertEquals("心理辅导 驾驶 ", text(auth, R.id.aut_speciality_et));

        // 权限申请被打断，结果为空：算未许可
        auth.onRequestPermissionsResult(257, new String[0], new int[0]);
        assertEquals(auth.getString(R.string.no_sd_card_read_and_write_permissions), ShadowToast.getTextOfLatestToast());
        // 头像：从相册选（先要存储权限 257），再裁剪（291）
        auth.findViewById(R.id.aut_head_img_rl).performClick();
        File head = FilePathUtil.getHeadPhotoPath(auth, "13900000005");
        // The picked image goes through cropping and ends up in the head-photo file for this
        // username, which is compared with the upload below.
        pickFromGallery(auth, head, 0x22AA44);

        submitAndBackToLogin();
        Store.User u = server.store.user("13900000005");
        assertEquals(Store.OK, u.state);
        assertEquals("孙丽", u.realName);
        // orgId is the last node clicked in the unit tree; the street, community and residential
        // ids come from the three spinner picks.
        assertEquals(111, u.orgId);
        assertEquals(1, u.streetId);
        assertEquals(101, u.cmtId);
        assertEquals(1002, u.retId);
        assertEquals(2, u.gender);
        assertEquals("1990-5-12", u.birthDate);
        assertEquals("2012-7-1", u.partyJoinDate);
        // The two checked skills are stored as their ids, joined by a comma.
        assertEquals("3,8", u.skillIds);
        assertEquals("区图书馆", u.workFor);
        // The uploaded photo must equal, byte for byte, the cropped local file.
        assertArrayEquals(Files.readAllBytes(head.toPath()), server.store.files.get(u.photo));
    }

    @Test
    public void rejectedUserResubmitsKeepingStoredProfile() {
        open("13900000006");
        // A rejected user's stored profile is loaded back into the form, with skills shown as
        // names.
        assertEquals("钱进", text(auth, R.id.aut_name_et));
        assertEquals("个人志愿者", text(auth, R.id.aut_manager_units_in_tv));
        assertEquals("个人志愿者", text(auth, R.id.aut_manager_units_cue_tv));
        assertEquals("1992-4-4", text(auth, R.id.aut_birthday_et));
        assertEquals("法律咨询,外语翻译", text(auth, R.id.aut_speciality_et));
        assertEquals("英语六级", text(auth, R.id.aut_other_et));
        assertEquals(0, ((Spinner) auth.findViewById(R.id.aut_sex_sp)).getSelectedItemPosition());
        // The street and community cue arrives later than the text fields because it depends on
        // spinner loads.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(auth, R.id.aut_street_cmt_cue_tv).startsWith("街道(东湖街道)社区(东湖社区)");
            }
        });
        // 打开单位树不选就确定：原来的单位不变
        chooseUnit();
        assertEquals("个人志愿者", text(auth, R.id.aut_manager_units_in_tv));
        ((EditText) auth.findViewById(R.id.aut_address_et)).setText("东湖社区9栋");

        submitAndBackToLogin();
        Store.User u = server.store.user("13900000006");
        assertEquals(Store.OK, u.state);
        assertEquals("东湖社区9栋", u.address);
        assertEquals(4, u.orgId);
        assertEquals(1, u.streetId);
        assertEquals(101, u.cmtId);
        assertEquals(1, u.gender);
        assertEquals("1992-4-4", u.birthDate);
        // Skill names shown as "法律咨询,外语翻译" are sent back as the same ids, "2,9".
        assertEquals("2,9", u.skillIds);
        assertEquals("律师事务所", u.workFor);
    }

    @Test
    public void formRules() {
        open("13900000005");
        // 没有姓名、没有单位都不提交
        submitAndWaitToast("请输入真实姓名");
        ((EditText) auth.findViewById(R.id.aut_name_et)).setText("孙丽");
        submitAndWaitToast("请选择管理单位");
        assertEquals(Store.NONE, server.store.user("13900000005").state);

        // 入党时间要晚于出生日期
        chooseDate(R.id.aut_birthday_et, 1990, 1, 1);
        // A party date earlier than the birth date is refused with a toast, and the field is
        // cleared to "".
        chooseDate(R.id.aut_party_standing_time_tv, 1985, 1, 1);
        assertEquals("入党时间不能早于出生日期", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(auth, R.id.aut_party_standing_time_tv));

        // 令牌失效（101）：提示，留在本页
        chooseUnit("区教育局", "实验小学");
        // Dropping the session token makes the server refuse the submit; the page shows a toast
        // and does not navigate.
        server.store.tokens.remove(HttpThread.toKen);
        submitAndWaitToast("验证已失效，请重试");
        assertEquals(Store.NONE, server.store.user("13900000005").state);

        // 不带头像提交
        server.store.tokens.put(HttpThread.toKen, null);
        submitAndBackToLogin();
        assertEquals(22, server.store.user("13900000005").orgId);
        assertNull(server.store.user("13900000005").photo);
    }
}
