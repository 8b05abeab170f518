/*
 * Robolectric tests drive the "mine" tab of MainActivity against a test server whose
 * `server.store` the tests edit directly to set up data and read back to check results. `mine` and
 * `editMyInfo` open the tab or the personal-info screen and wait for the server data before a test
 * asserts anything. `headShown` tells a downloaded head photo apart from the layout's default. The
 * tests change the store between login and the tab click, so what the tab shows must come from its
 * own requests. They use permission, camera and crop request codes in a fixed order, and they
 * trigger refusals by removing users or tokens.
 */
package com.belnovex.volunteer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.activity.MyMessageActivity;
import com.belnovex.volunteer.activity.MyQRCodeActivity;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.FilePathUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 「我的」标签：各身份的头部和行、积分、换头像、我的二维码 */
public class MyInfoTest extends AppTest {

    /** 登录并打开「我的」标签 */
    private MainActivity mine(String username) {
        MainActivity main = login(username);
        main.findViewById(R.id.main_my_tv).performClick();
        return main;
    }

    /** 等头像从服务器下载好并显示 */
    private void waitHeadShown(final MainActivity main) {
        // Tests call this before acting on the head view, so the download has finished before they
        // long-press it or check the cached file.
        waitFor(() -> headShown(main));
    }

    /** 头像显示的是下载来的图片，不是布局里的默认头像（它也是 BitmapDrawable） */
    private static boolean headShown(MainActivity main) {
        Drawable d = ((ImageView) main.findViewById(R.id.my_in_head_civ)).getDrawable();
        // A drawable built from the `head_icon` mipmap reports that resource id and fails this
        // check. A drawable from a downloaded bitmap was not created from that resource, so it
        // passes.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.mipmap.head_icon;
    }

    @Test
    public void mineTabShowsEachGroup() {
        // 义工：积分取自服务器（登录后余额变了），头像从服务器下载，有义工的五行
        MainActivity main = login("13900000001");
        // The store is edited after login but before the tab is clicked. The points shown must
        // therefore come from the tab's own request, formatted as score/total, which gives
        // "37/120".
        Store.User u = server.store.user("13900000001");
        u.score = 37;
        u.total = 120;
        main.findViewById(R.id.main_my_tv).performClick();
        final MainActivity m = main;
        // The wait covers both the points text and the head image, so the assertions below cannot
        // run before either has arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "37/120".equals(text(m, R.id.my_in_points_tv)) && headShown(m);
            }
        });
        assertEquals("陈晓明", text(main, R.id.my_in_username_tv));
        assertEquals("志愿者", text(main, R.id.my_in_pw_tv));
        assertEquals("兑换记录", text(main, R.id.my_in_exchangeinfo_tv));
        assertNotNull(main.findViewById(R.id.my_in_point_info_rl));
        // Showing the head also leaves the downloaded photo at the per-user path that
        // `FilePathUtil` builds.
        assertTrue(FilePathUtil.getHeadPhotoPath(main, "13900000001").exists());

        // 街道管理员、社区管理员、小区管理员：身份和「确认兑换」，没有义工的行
        String[][] admins = {{"13800000001", "张建国", "街道管理员"}, {"13800000002", "李秀英", "社区管理员"},
                {"13800000003", "王志强", "小区管理员"}};
        // Each admin logs in afresh. `findViewById` returning null means the volunteer's
        // point-info row is not in the view tree for admins.
        for (String[] a : admins) {
            main = mine(a[0]);
            assertEquals(a[1], text(main, R.id.my_in_username_tv));
            assertEquals(a[2], text(main, R.id.my_in_pw_tv));
            assertEquals("确认兑换", text(main, R.id.my_in_exchangeinfo_tv));
            assertNull(main.findViewById(R.id.my_in_point_info_rl));
        }
    }

    @Test
    public void pointsRefusedShowsServerMessage() {
        MainActivity main = login("13900000001");
        // The user is removed only after login succeeds, so the later points request is refused
        // and its server message appears as a toast.
        server.store.users.remove("13900000001");
        main.findViewById(R.id.main_my_tv).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "用户不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void newHeadPhotoByCameraIsUploadedAndQrDropped() throws Exception {
        final MainActivity main = mine("13900000001");
        final File head = FilePathUtil.getHeadPhotoPath(main, "13900000001");
        waitHeadShown(main);
        // 先打开我的二维码，留下二维码图片
        main.findViewById(R.id.my_in_orcode_rl).performClick();
        launch(MyQRCodeActivity.class, nextStarted(main));
        // The QR cache file is named after the username plus "_qr.jpg", inside the image cache
        // directory.
        File qr = new File(FilePathUtil.getImageCachePath(main), "13900000001_qr.jpg");
        assertTrue(qr.exists());

        // 长按头像，拍照：先要相机权限（259），允许后打开相机（289）
        main.findViewById(R.id.my_in_head_civ).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.photo_camera_tv).performClick();
        ShadowActivity sa = shadowOf(main);
        // The camera permission is first only requested. The test grants it in the shadow
        // application and then calls the result callback by hand with the same request code.
        assertEquals(Manifest.permission.CAMERA, sa.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(259, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = nextForResult(main, 289);
        // The camera intent must name an output location through `EXTRA_OUTPUT`, or the app would
        // have no file to crop afterwards.
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writePicture(new File(FilePathUtil.getImageCachePath(main), "temp.jpg"), 0x3366CC);
        sa.receiveResult(camera.intent, Activity.RESULT_OK, null);

        // 裁剪（291）把结果写进头像文件
        ShadowActivity.IntentForResult crop = nextForResult(main, 291);
        // The crop result is written straight into the head file in a different colour from the
        // camera picture. The upload is later compared byte for byte with this file.
        writePicture(head, 0xCC3333);
        sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // 上传的应答到来前离开了主页，仍提示成功
        close(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "头像修改成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(qr.exists());
        // 服务器存下新头像，并在绝对地址上提供
        String photo = server.store.user("13900000001").photo;
        // The server keeps the uploaded bytes under the user's new photo name, and also serves
        // them at `server.url()` + "files/" + name, which must decode as an image.
        assertArrayEquals(Files.readAllBytes(head.toPath()), server.store.files.get(photo));
        InputStream in = new URL(server.url() + "files/" + photo).openStream();
        assertNotNull(ImageIO.read(in));
        in.close();
    }

    @Test
    public void adminHeadPhotoFromGalleryIsNotUploaded() throws Exception {
        MainActivity main = mine("13800000001");
        String before = server.store.user("13800000001").photo;
        waitHeadShown(main);
        main.findViewById(R.id.my_in_head_civ).performLongClick();
        // `pickFromGallery` writes a picture into the admin's head path. The app must refuse with
        // a toast and leave the server's photo name unchanged.
        pickFromGallery(main, FilePathUtil.getHeadPhotoPath(main, "13800000001"), 0x808000);
        assertEquals("管理员账号暂不支持修改头像", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store.user("13800000001").photo);
    }

    @Test
    public void myQrCodeEncodesUsernameAndName() throws Exception {
        MainActivity main = mine("13900000001");
        main.findViewById(R.id.my_in_orcode_rl).performClick();
        MyQRCodeActivity qr = launch(MyQRCodeActivity.class, nextStarted(main));
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // The bitmap's ARGB pixels are copied out row by row, with stride equal to the width, so
        // ZXing can read them.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The pixels are converted to luminance and binarized, and the QR code is decoded. Its
        // text must be a JSON object with "username" and "name".
        JSONObject o = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
        assertEquals("13900000001", o.getString("username"));
        assertEquals("陈晓明", o.getString("name"));
    }

    /** 从「我的」打开个人信息，等资料和街道列表到达，进入编辑 */
    private MyMessageActivity editMyInfo(MainActivity main) {
        main.findViewById(R.id.my_in_myinfo_rl).performClick();
        final MyMessageActivity my = launch(MyMessageActivity.class, nextStarted(main));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // `srtList` is read by reflection because the activity exposes no accessor. Both
                // the profile name and a street list of more than one entry must be present before
                // editing starts.
                return text(my, R.id.my_msg_name_tv).length() > 0
                        && ((List<?>) ReflectionHelpers.getField(my, "srtList")).size() > 1;
            }
        });
        // Clicking the header's right button switches the screen into edit mode, where the
        // spinners and fields can be changed.
        my.findViewById(R.id.head2_right_tv).performClick();
        return my;
    }

    /** 下拉框选中显示为 name 的一项，等它的选择事件 */
    private void pick(final Spinner sp, final String name) {
        // The name may not be in the spinner's list yet, so the helper waits for `indexOf` to find
        // it and then selects by that index.
        waitFor(() -> indexOf(sp, name) >= 0);
        sp.setSelection(indexOf(sp, name));
        // The helper returns only once the spinner's selected view shows the name, so a following
        // pick sees the list that matches this choice.
        waitSelected(sp, name);
    }

    private void waitSelected(final Spinner sp, final String name) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // `getSelectedView` is null until the spinner has a view for its selection, so the
                // null check keeps the poll from failing early.
                View v = sp.getSelectedView();
                return v != null && name.equals(((TextView) v).getText().toString());
            }
        });
    }

    @Test
    public void myInfoShownEditedAndSaved() {
        MainActivity main = mine("13900000001");
        final MyMessageActivity my = editMyInfo(main);
        assertEquals("陈晓明", text(my, R.id.my_msg_name_tv));
        assertEquals("区人民医院", text(my, R.id.my_msg_manager_units_et));
        assertEquals("男", text(my, R.id.my_msg_sex_et));
        assertEquals("1990-5-12", text(my, R.id.my_msg_birthday_et));
        // 编辑时三个下拉框停在原来的街道、社区、小区
        waitSelected((Spinner) my.findViewById(R.id.my_msg_xiao_sp), "东湖花园");
        waitSelected((Spinner) my.findViewById(R.id.my_msg_community_sp), "东湖社区");
        waitSelected((Spinner) my.findViewById(R.id.my_msg_street_sp), "东湖街道");

        // Street, community and small-area choices are made top-down, and `pick` waits for each
        // name to appear in its list before selecting it.
        pick((Spinner) my.findViewById(R.id.my_msg_street_sp), "西城街道");
        pick((Spinner) my.findViewById(R.id.my_msg_community_sp), "西城社区");
        pick((Spinner) my.findViewById(R.id.my_msg_xiao_sp), "西城家园");
        my.findViewById(R.id.my_msg_women_rbtn).performClick();
        my.findViewById(R.id.my_msg_birthday_et).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.data_datePicker)).updateDate(1991, 5, 1);
        // `DatePicker` months start at 0, so `updateDate(1991, 5, 1)` is June 1st, which the
        // server later stores as "1991-6-1".
        d.findViewById(R.id.data_onbtn).performClick();
        ((EditText) my.findViewById(R.id.my_msg_address_et)).setText("西城家园2栋");
        // 特长：原有的两项已勾上，去掉教育培训，加上驾驶
        my.findViewById(R.id.my_msg_speciality_et).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.scbd_list_lv) != null;
            }
        });
        Dialog skills = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) skills.findViewById(R.id.scbd_list_lv);
        // Item clicks toggle checks: position 3 removes 教育培训 and position 7 adds 驾驶, so the text
        // becomes "医疗护理,驾驶".
        lv.performItemClick(null, 3, 3);
        lv.performItemClick(null, 7, 7);
        skills.findViewById(R.id.scbd_onbtn).performClick();
        assertEquals("医疗护理,驾驶", text(my, R.id.my_msg_speciality_et));

        my.findViewById(R.id.my_msg_submit_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A successful save finishes the activity, so the wait ends only after the server
                // has accepted the update.
                return my.isFinishing();
            }
        });
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("西城街道", text(my, R.id.my_msg_street_name_tv));
        assertEquals("西城家园", text(my, R.id.my_msg_xiao_name_tv));
        Store.User u = server.store.user("13900000001");
        // 西城街道, 西城社区 and 西城家园 are saved as ids 2, 201 and 2001. The women radio button is saved as
        // gender 2, and the two ticked skills as "1,8".
        assertEquals(2, u.streetId);
        assertEquals(201, u.cmtId);
        assertEquals(2001, u.retId);
        assertEquals(2, u.gender);
        assertEquals("1991-6-1", u.birthDate);
        assertEquals("1,8", u.skillIds);

        // 再打开：服务器给回新的资料
        final MyMessageActivity again = editMyInfo(main);
        assertEquals("女", text(again, R.id.my_msg_sex_et));
        assertEquals("西城社区", text(again, R.id.my_msg_community_name_tv));
        assertEquals("西城家园2栋", text(again, R.id.my_msg_address_et));
        assertEquals("医疗护理,驾驶", text(again, R.id.my_msg_speciality_et));
    }

    @Test
    public void myInfoUpdateRefused() {
        MainActivity main = mine("13900000002");
        final MyMessageActivity my = editMyInfo(main);
        // 不是 113：提示失败，留在编辑中
        Store.User u = server.store.users.remove("13900000002");
        my.findViewById(R.id.my_msg_submit_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "操作失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(my.isFinishing());
        // 101：回登录页重新登录
        server.store.users.put(u.username, u);
        server.store.tokens.remove(HttpThread.toKen);
        my.findViewById(R.id.my_msg_submit_btn).performClick();
        Intent next = nextStarted(my);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("token", next.getStringExtra("come_my"));
    }
}
