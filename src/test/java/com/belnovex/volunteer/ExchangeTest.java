/*
 * Robolectric tests for the exchange-record list and pick-up codes. myExchanges opens a
 * volunteer's list from the "my" tab and waits for the first page. qrCode launches
 * MyQRCodeActivity so that it writes a code image into the image cache. photograph feeds that
 * image to ScanSignActivity as if the camera had taken it. Assertions read the list rows and the
 * server Store's exchanges and scores.
 */
package com.belnovex.volunteer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belnovex.volunteer.activity.ListActivity;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.activity.MyQRCodeActivity;
import com.belnovex.volunteer.activity.ScanSignActivity;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.FilePathUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import server.Store;

import static com.belnovex.volunteer.ShopTest.confirm;
import static com.belnovex.volunteer.ShopTest.footer;
import static com.belnovex.volunteer.ShopTest.names;
import static com.belnovex.volunteer.ShopTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 兑换记录：分页与删除，领取二维码与管理员扫码领取 */
public class ExchangeTest extends AppTest {

    /** 登录后在“我的”里点兑换一行，打开它启动的页面 */
    private <T extends Activity> T exchangeRow(String username, Class<T> c) {
        // The same "my" tab row opens ListActivity for a volunteer and ScanSignActivity for the
        // admin account used below.
        MainActivity main = login(username);
        main.findViewById(R.id.main_my_tv).performClick();
        main.findViewById(R.id.my_in_exchangeinfo_rl).performClick();
        return launch(c, nextStarted(main));
    }

    /** 义工的兑换记录，等第一页 */
    private ListView myExchanges(String username) {
        final ListView lv = exchangeRow(username, ListActivity.class).findViewById(R.id.list_lv);
        // The list fills asynchronously, so this waits until at least one exchange name row is
        // present.
        waitFor(() -> names(lv, R.id.exc_name_tv).size() > 0);
        return lv;
    }

    /** 相机对准这张图片拍照：图片写进相机的输出 uri，返回 RESULT_OK */
    private static void photograph(Activity a, File picture) throws Exception {
        // Request code 289 is taken as the camera launch. The picture is copied to scan.jpg in the
        // image cache first, then RESULT_OK with null data is delivered, so the activity must read
        // the image from that file.
        ShadowActivity.IntentForResult camera = nextForResult(a, 289);
        Files.copy(picture.toPath(), new File(FilePathUtil.getImageCachePath(a), "scan.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** 领取码：MyQRCodeActivity 生成的图片 */
    private File qrCode(Intent intent, String name) {
        launch(MyQRCodeActivity.class, intent);
        // The file name follows the extras: username_shopid_qr.jpg for a pick-up code,
        // username_qr.jpg without shop_id.
        File f = new File(FilePathUtil.getImageCachePath(RuntimeEnvironment.getApplication()), name);
        assertTrue(f.exists());
        return f;
    }

    @Test
    public void volunteerPagesAndDeletesExchanges() {
        // 种子：环保购物袋（未领取，48 小时前）、洗衣液（已领取）；再加 10 条更新的
        for (int i = 1; i <= 10; i++) {
            Store.Exchange e = new Store.Exchange();
            e.id = server.store.nextExchangeId++;
            e.username = "13900000001";
            e.wareId = 9;
            e.time = Store.now() - i * 60;
            e.type = 2;
            server.store.exchanges.put(e.id, e);
        }
        Store.User u = server.store.user("13900000001");
        int score = u.score;
        final ListView lv = myExchanges("13900000001");
        assertEquals(10, names(lv, R.id.exc_name_tv).size());
        assertEquals(str(R.string.he_get), names(lv, R.id.exc_type_tv).get(0));
        // The footer says loading while more pages remain.
        assertEquals(str(R.string.loading_data), footer(lv));
        // Scrolling to the end loads the second page, bringing the total to 12 rows.
        lv.smoothScrollToPosition(lv.getCount() - 1);
        waitFor(() -> names(lv, R.id.exc_name_tv).size() == 12);
        assertEquals(Arrays.asList("环保购物袋", "洗衣液"), names(lv, R.id.exc_name_tv).subList(10, 12));
        assertEquals(str(R.string.me_get), names(lv, R.id.exc_type_tv).get(10));
        // The unfetched seed row can be deleted; the fetched one has both delete and pick-up
        // disabled.
        assertTrue(row(lv, 10).findViewById(R.id.exc_dele_iv).isEnabled());
        assertFalse(row(lv, 11).findViewById(R.id.exc_dele_iv).isEnabled());
        assertFalse(row(lv, 11).findViewById(R.id.exc_btn).isEnabled());

        row(lv, 10).findViewById(R.id.exc_dele_iv).performClick();
        confirm();
        // 应答到来前点了另一行的删除又取消：删掉的还是确认的那一行
        row(lv, 0).findViewById(R.id.exc_dele_iv).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(toast(str(R.string.ex_del_success)));
        assertEquals(11, names(lv, R.id.exc_name_tv).size());
        assertEquals("洗衣液", names(lv, R.id.exc_name_tv).get(10));
        assertEquals(str(R.string.he_get), names(lv, R.id.exc_type_tv).get(0));
        assertEquals(str(R.string.he_get), names(lv, R.id.exc_type_tv).get(9));
        // Exchange id 2 is gone from the Store, and the user's score rises by 30 after the delete.
        assertEquals(null, server.store.exchanges.get(2));
        assertEquals(score + 30, u.score);
    }

    /** 删除被拒（在别处已领取）：提示原因，行还在；101 回登录 */
    @Test
    public void deleteRefusals() {
        final ListView lv = myExchanges("13900000001");
        // The row is marked fetched on the server only after the list loaded, so the client still
        // allows delete and the server must refuse it.
        server.store.exchanges.get(2).hasFetch = 1;
        row(lv, 0).findViewById(R.id.exc_dele_iv).performClick();
        confirm();
        waitFor(toast("商品已领取，不能删除"));
        assertEquals(2, names(lv, R.id.exc_name_tv).size());

        // Without a token the delete leads to LoginActivity, and the exchange stays stored.
        server.store.tokens.remove(HttpThread.toKen);
        row(lv, 0).findViewById(R.id.exc_dele_iv).performClick();
        confirm();
        Intent next = nextStarted((Activity) lv.getContext());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.store.exchanges.containsKey(2));
    }

    @Test
    public void adminScansPickUpCodeAndExchangeIsFetched() throws Exception {
        ListView lv = myExchanges("13900000001");
        row(lv, 0).findViewById(R.id.exc_btn).performClick();
        Intent next = nextStarted((Activity) lv.getContext());
        // The pick-up button passes the exchange id as shop_id, and the code file is named from
        // it.
        assertEquals(2, next.getIntExtra("shop_id", -1));
        File code = qrCode(next, "13900000001_2_qr.jpg");

        // Camera permission is granted before the scan page opens, so no permission prompt
        // interrupts the scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanSignActivity scan = exchangeRow("13800000002", ScanSignActivity.class);
        photograph(scan, code);
        waitFor(toast(str(R.string.scan_fetch_success)));
        // A successful scan sets hasFetch to 1 and hides the scan cue.
        assertEquals(1, server.store.exchanges.get(2).hasFetch);
        assertEquals(View.GONE, scan.findViewById(R.id.scan_cue_tv).getVisibility());

        // 义工再看：这条的领取码和删除都不能点了
        lv = myExchanges("13900000001");
        assertFalse(row(lv, 0).findViewById(R.id.exc_btn).isEnabled());
        assertFalse(row(lv, 0).findViewById(R.id.exc_dele_iv).isEnabled());
    }

    /** 照片里没有二维码、是签到码、是已领取的兑换：各有提示，什么也不改 */
    @Test
    public void scanRefusals() throws Exception {
        login("13900000001");
        File sign = qrCode(new Intent().putExtra("username", "13900000001").putExtra("name", "陈晓明"),
                "13900000001_qr.jpg");
        File fetched = qrCode(new Intent().putExtra("username", "13900000001").putExtra("shop_id", 1),
                "13900000001_1_qr.jpg");
        File blank = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "blank.jpg");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(android.graphics.Color.WHITE);
        FilePathUtil.saveImageFile(b, blank);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanSignActivity scan = exchangeRow("13800000002", ScanSignActivity.class);
        // Each case pairs an image with its expected toast: a blank white image, a sign-in code,
        // and an already-fetched exchange (shop_id 1).
        Object[][] cases = {{blank, str(R.string.scan_no_qr)}, {sign, str(R.string.scan_qr_error)},
                {fetched, "该商品已领取"}};
        for (Object[] c : cases) {
            photograph(scan, (File) c[0]);
            waitFor(toast((String) c[1]));
            // scan_again resets the page before the next photograph.
            scan.findViewById(R.id.scan_again_btn).performClick();
        }
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_cue_tv).getVisibility());
        // After every refusal the cue is visible again and exchange 2 is still unfetched.
        assertEquals(0, server.store.exchanges.get(2).hasFetch);
    }
}
