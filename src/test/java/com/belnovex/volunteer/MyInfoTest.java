package com.belnovex.volunteer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.activity.MyQRCodeActivity;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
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

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 登录并打开「我的」标签 */
    private MainActivity mine(String username) {
        MainActivity main = login(username);
        main.findViewById(R.id.main_my_tv).performClick();
        return main;
    }

    /** 一张真的图片文件 */
    static void writePicture(File f, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        f.getParentFile().mkdirs();
        assertTrue(ImageIO.write(img, "jpg", f));
    }

    @Test
    public void mineTabShowsEachGroup() {
        // 义工：积分取自服务器（登录后余额变了），头像从服务器下载，有义工的五行
        MainActivity main = login("13900000001");
        Store.User u = server.store.user("13900000001");
        u.score = 37;
        u.total = 120;
        main.findViewById(R.id.main_my_tv).performClick();
        final MainActivity m = main;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "37/120".equals(text(m, R.id.my_in_points_tv))
                        && ((ImageView) m.findViewById(R.id.my_in_head_civ)).getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals("陈晓明", text(main, R.id.my_in_username_tv));
        assertEquals("志愿者", text(main, R.id.my_in_pw_tv));
        assertEquals("兑换记录", text(main, R.id.my_in_exchangeinfo_tv));
        assertNotNull(main.findViewById(R.id.my_in_point_info_rl));
        assertTrue(FilePathUtil.getHeadPhotoPath(main, "13900000001").exists());

        // 街道管理员、社区管理员、小区管理员：身份和「确认兑换」，没有义工的行
        String[][] admins = {{"13800000001", "张建国", "街道管理员"}, {"13800000002", "李秀英", "社区管理员"},
                {"13800000003", "王志强", "小区管理员"}};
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
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) main.findViewById(R.id.my_in_head_civ)).getDrawable() instanceof BitmapDrawable;
            }
        });
        // 先打开我的二维码，留下二维码图片
        main.findViewById(R.id.my_in_orcode_rl).performClick();
        launch(MyQRCodeActivity.class, nextStarted(main));
        File qr = new File(FilePathUtil.getImageCachePath(main), "13900000001_qr.jpg");
        assertTrue(qr.exists());

        // 长按头像，拍照：先要相机权限（259），允许后打开相机（289）
        main.findViewById(R.id.my_in_head_civ).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.photo_camera_tv).performClick();
        ShadowActivity sa = shadowOf(main);
        assertEquals(Manifest.permission.CAMERA, sa.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(259, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
        assertEquals(289, camera.requestCode);
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writePicture(new File(FilePathUtil.getImageCachePath(main), "temp.jpg"), 0x3366CC);
        sa.receiveResult(camera.intent, Activity.RESULT_OK, null);

        // 裁剪（291）把结果写进头像文件
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals(291, crop.requestCode);
        writePicture(head, 0xCC3333);
        sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "头像修改成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(qr.exists());
        // 服务器存下新头像，并在绝对地址上提供
        String photo = server.store.user("13900000001").photo;
        assertArrayEquals(Files.readAllBytes(head.toPath()), server.store.files.get(photo));
        InputStream in = new URL(server.url() + "files/" + photo).openStream();
        assertNotNull(ImageIO.read(in));
        in.close();
    }

    @Test
    public void myQrCodeEncodesUsernameAndName() throws Exception {
        MainActivity main = mine("13900000001");
        main.findViewById(R.id.my_in_orcode_rl).performClick();
        MyQRCodeActivity qr = launch(MyQRCodeActivity.class, nextStarted(main));
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        JSONObject o = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
        assertEquals("13900000001", o.getString("username"));
        assertEquals("陈晓明", o.getString("name"));
    }
}
