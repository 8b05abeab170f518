/*
 * Robolectric tests for a community administrator working on the activity detail page: changing an
 * activity's status through confirm dialogs, ending it and rating the volunteers who signed in,
 * viewing the signed-up list, and scanning a volunteer's QR code to sign them in. Each test
 * arranges and checks data in `server.store`, opens the detail page with the open helper from
 * ActDetailTest, and presses buttons through tap. Pages started from the detail page are launched
 * from the Intent it started, and their results are fed back by hand.
 */
package com.belnovex.volunteer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belnovex.volunteer.activity.ActMessageActivity;
import com.belnovex.volunteer.activity.AppraiseListActivity;
import com.belnovex.volunteer.activity.EnteredListActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.activity.MyQRCodeActivity;
import com.belnovex.volunteer.activity.ScanSignActivity;
import com.belnovex.volunteer.entity.ActItemInfo;
import com.belnovex.volunteer.util.FilePathUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import server.Store;

import static com.belnovex.volunteer.ActDetailTest.open;
import static com.belnovex.volunteer.ActDetailTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 社区管理员：改活动状态、扫码签到、已报名名单、评价 */
public class ActAdminTest extends AppTest {

    /** 点按钮，确认框里的话须是 cue，点“确定”，等到提示 want */
    private void confirm(Activity a, int id, String cue, String want) {
        // Keeping the previous dialog lets the wait tell the new confirm dialog apart from one
        // left on screen by an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(cue, ((TextView) d.findViewById(R.id.y_n_relativeLayout_text)).getText().toString());
        tap(this, d.findViewById(R.id.y_n_onbtn), want);
    }

    /**
     * A null left label means the left button must be hidden; the right button's text is always
     * checked.
     */
    private void buttons(ActMessageActivity act, String left, String right) {
        assertEquals(left == null ? View.GONE : View.VISIBLE, act.findViewById(R.id.act_left_btn).getVisibility());
        if (left != null) {
            assertEquals(left, text(act, R.id.act_left_btn));
        }
        assertEquals(right, text(act, R.id.act_right_btn));
    }

    /** 按返回关掉详情页，结果交回列表，返回列表里这一行的状态 */
    private int rowStatus(MainActivity main, ActMessageActivity act, int actId) {
        act.findViewById(R.id.head2_back_iv).performClick();
        assertTrue(act.isFinishing());
        // Robolectric does not route results between activities, so the finished page's result
        // code and Intent are delivered to MainActivity by hand.
        shadowOf(main).receiveResult(act.getIntent(), shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        ListView lv = (ListView) main.findViewById(R.id.act_list_lv);
        // This scans every row and skips entries that are not ActItemInfo. It fails if the
        // activity is missing, rather than returning a default.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof ActItemInfo && ((ActItemInfo) o).getAct_id() == actId) {
                return ((ActItemInfo) o).getAct_active();
            }
        }
        throw new AssertionError("no row " + actId);
    }

    @Test
    public void statusChangesWithToastsButtonsAndListRow() {
        MainActivity main = login("13800000002");
        ActMessageActivity act = open(this, main, 0, 7);
        String cue = act.getString(R.string.set_act_condition_cue_1);
        buttons(act, act.getString(R.string.act_start_enter), act.getString(R.string.act_cancel));
        // The activity moves through the statuses the store records as 3 and then 5, and each step
        // changes the labels on both buttons.
        confirm(act, R.id.act_left_btn, cue, act.getString(R.string.act_start_entered));
        assertEquals(3, server.store.acts.get(7).status);
        buttons(act, act.getString(R.string.act_start), act.getString(R.string.freeze));
        confirm(act, R.id.act_right_btn, cue, act.getString(R.string.act_ice));
        buttons(act, null, act.getString(R.string.unfreeze));
        // Unfreezing returns the activity to status 3 with the same buttons it had before
        // freezing.
        confirm(act, R.id.act_right_btn, cue, act.getString(R.string.act_unice));
        assertEquals(3, server.store.acts.get(7).status);
        buttons(act, act.getString(R.string.act_start), act.getString(R.string.freeze));
        confirm(act, R.id.act_left_btn, cue, act.getString(R.string.act_start));
        buttons(act, act.getString(R.string.sca_sign), act.getString(R.string.end));
        confirm(act, R.id.act_right_btn, cue, act.getString(R.string.act_end));
        assertEquals(5, server.store.acts.get(7).status);
        buttons(act, act.getString(R.string.appraise), act.getString(R.string.end));
        // After the end, the right button is disabled, the left one opens rating, and a share
        // entry appears in the header.
        assertFalse(act.findViewById(R.id.act_right_btn).isEnabled());
        assertEquals(act.getString(R.string.share), text(act, R.id.head2_right_tv));
        assertEquals(5, rowStatus(main, act, 7));

        act = open(this, main, 0, 8);
        // Cancelling activity 8 sets status 6 and leaves only a disabled right button.
        confirm(act, R.id.act_right_btn, cue, act.getString(R.string.act_cancel));
        assertEquals(6, server.store.acts.get(8).status);
        buttons(act, null, act.getString(R.string.act_cancel));
        assertFalse(act.findViewById(R.id.act_right_btn).isEnabled());
        assertEquals(6, rowStatus(main, act, 8));
    }

    @Test
    public void endWarnsOfUnsignedCreditsPointsThenAppraiseOnce() {
        Store.User signed = server.store.user("13900000003"), waiting = server.store.user("13900000002");
        // The scores are captured before ending so the change can be compared afterwards.
        int before = signed.score, waitingBefore = waiting.score;
        ActMessageActivity act = open(this, login("13800000002"), R.id.act_doing_tv, 3);
        // Ending shows set_act_condition_cue_2 instead of cue_1.
        confirm(act, R.id.act_right_btn, act.getString(R.string.set_act_condition_cue_2), act.getString(R.string.act_end));
        assertEquals(5, server.store.acts.get(3).status);
        // Only the volunteer who signed in receives the activity's score; the one still waiting to
        // sign in keeps the old value.
        assertEquals(before + server.store.acts.get(3).score, signed.score);
        assertEquals(waitingBefore, waiting.score);

        act.findViewById(R.id.act_left_btn).performClick();
        AppraiseListActivity list = launch(AppraiseListActivity.class, shadowOf(act).getNextStartedActivity());
        ListView lv = (ListView) list.findViewById(R.id.appraise_list_lv);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());// 只有签到了的义工
        assertEquals("赵磊", text(row(lv, 0), R.id.sign_name_tv));
        assertEquals(list.getString(R.string.not_has_score), text(row(lv, 0), R.id.sign_nothas_score_tv));
        shadowOf(lv).performItemClick(0);
        Dialog d = ShadowDialog.getLatestDialog();
        // Pressing OK without a rating keeps the dialog open and shows not_has_score.
        tap(this, d.findViewById(R.id.ars_yer_btn), list.getString(R.string.not_has_score));
        assertTrue(d.isShowing());
        ((RatingBar) d.findViewById(R.id.ars_score_rb)).setRating(2);
        tap(this, d.findViewById(R.id.ars_yer_btn), list.getString(R.string.appraise_success));
        // A rating of 2 is stored as that sign-up's star, and the row's label changes to
        // R.string.well.
        assertEquals(2, server.store.acts.get(3).signup("13900000003").star);
        assertEquals(list.getString(R.string.well), text(row(lv, 0), R.id.sign_nothas_score_tv));
        shadowOf(lv).performItemClick(0);// 评过的不再弹框
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void signedUpListShowsEachSignInState() {
        ActMessageActivity act = open(this, login("13800000002"), R.id.act_doing_tv, 3);
        act.findViewById(R.id.act_entered_rl).performClick();
        EnteredListActivity list = launch(EnteredListActivity.class, shadowOf(act).getNextStartedActivity());
        ListView lv = (ListView) list.findViewById(R.id.ened_list_lv);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(View.GONE, list.findViewById(R.id.ened_cue_tv).getVisibility());
        // The third column holds string resource names, which getIdentifier resolves in the loop
        // below.
        String[][] want = {{"13900000001", "陈晓明", "unsigned"}, {"13900000002", "刘芳", "signing"}, {"13900000003", "赵磊", "signed"}};
        assertEquals(3, lv.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View r = row(lv, i);
            assertEquals(want[i][0], text(r, R.id.ennd_username_tv));
            assertEquals(want[i][1], text(r, R.id.ennd_name_tv));
            int s = list.getResources().getIdentifier(want[i][2], "string", list.getPackageName());
            assertEquals(list.getString(s), text(r, R.id.ennd_sign_tv));
        }
    }

    /** 相机的回答：把 picture 写到扫码页给相机的文件（图片缓存里的 scan.jpg），交回 RESULT_OK */
    private void camera(Activity a, Bitmap picture) throws Exception {
        // The scan page must have started an image-capture Intent; the photo is then written to
        // the file that page reads.
        Intent cam = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        OutputStream out = new FileOutputStream(new File(FilePathUtil.getImageCachePath(a), "scan.jpg"));
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // A null data Intent with RESULT_OK is enough, because the image is read from the file.
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
    }

    @Test
    public void adminScansVolunteersQRCode() throws Exception {
        // 义工 13900000002 已申请签到，打开自己的签到二维码
        ActMessageActivity vol = open(this, login("13900000002"), R.id.act_doing_tv, 3);
        // Opening the volunteer's QR page writes the QR image to the cache, and it is decoded here
        // so it can serve as the camera photo.
        vol.findViewById(R.id.act_right_btn).performClick();
        launch(MyQRCodeActivity.class, shadowOf(vol).getNextStartedActivity());
        Bitmap qr = android.graphics.BitmapFactory.decodeFile(
                new File(FilePathUtil.getImageCachePath(vol), "13900000002_qr.jpg").getAbsolutePath());

        ActMessageActivity act = open(this, login("13800000002"), R.id.act_doing_tv, 3);
        act.findViewById(R.id.act_left_btn).performClick();
        // The admin's scan button asks for permissions with request code 0x651; three grant
        // results are passed back, one for each requested permission.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest ask = shadowOf(act).getLastRequestedPermission();
        assertEquals(0x651, ask.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        act.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0, 0, 0});
        ScanSignActivity scan = launch(ScanSignActivity.class, shadowOf(act).getNextStartedActivity());
        camera(scan, qr);
        ListView lv = (ListView) scan.findViewById(R.id.scan_list_lv);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals(scan.getString(R.string.act_signed), ShadowToast.getTextOfLatestToast());
        assertEquals("刘芳", text(row(lv, 0), R.id.sign_tiem_name_tv));
        assertEquals("13900000002", text(row(lv, 0), R.id.sign_tiem_username_tv));
        // A successful scan moves that sign-up's signIn value to 2 and adds one row to the scan
        // list.
        assertEquals(2, server.store.acts.get(3).signup("13900000002").signIn);

        // 同一张再扫：服务器拒绝；一张没有二维码的照片：提示找不到
        scan.findViewById(R.id.scan_again_btn).performClick();
        ShadowToast.reset();
        camera(scan, qr);
        // Scanning the same code again is refused by the server, whose message is shown as it
        // stands.
        waitFor(() -> "该义工已签到".equals(ShadowToast.getTextOfLatestToast()));
        scan.findViewById(R.id.scan_again_btn).performClick();
        // A blank 300×300 image has no QR code, so the page reports scan_no_qr and adds no row.
        camera(scan, Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        assertEquals(scan.getString(R.string.scan_no_qr), ShadowToast.getTextOfLatestToast());
        assertEquals(1, lv.getAdapter().getCount());

        // 相机权限被收回：再扫先申请（259），拒绝则提示
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        scan.findViewById(R.id.scan_again_btn).performClick();
        ask = shadowOf(scan).getLastRequestedPermission();
        assertEquals(259, ask.requestCode);
        scan.onRequestPermissionsResult(259, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(scan.getString(R.string.no_camera_permissions), ShadowToast.getTextOfLatestToast());
    }
}
