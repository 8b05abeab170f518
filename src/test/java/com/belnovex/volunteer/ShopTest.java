/*
 * Robolectric tests cover the shop tab: paging and refresh of the ware list, filters by street,
 * community and admin-sent wares, the ware detail and its exchange rules, and adding a ware as a
 * community admin. List contents are read through the page's own adapter, so the tests see the
 * same row text as the screen. The static helpers (`names`, `adapter`, `footer`, `toast`,
 * `confirm`) are package-visible for use beyond this class. The tests edit `server.store` to
 * create server-side changes, such as renames, spent points or expired tokens, and then check both
 * the screen and the store.
 */
package com.belnovex.volunteer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.belnovex.volunteer.activity.AddWareActivity;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.activity.WareInfoActivity;
import com.belnovex.volunteer.entity.WaresItemInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.FilePathUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 商城：商品列表、详情、兑换、社区管理员添加商品 */
public class ShopTest extends AppTest {

    /** 登录，等街道社区存进本地库，打开商城标签，等第一页 */
    protected MainActivity shop(String username) {
        final MainActivity main = login(username);
        // The shop filters depend on streets already saved in the local database, so the tab is
        // opened only after at least one street is stored.
        waitFor(() -> MainActivity.getDBUtil().selectAllStreet().size() > 0);
        main.findViewById(R.id.main_shop_tv).performClick();
        // The list fills asynchronously, so the helper waits until at least one ware name is
        // rendered.
        waitFor(() -> names(main.findViewById(R.id.shop_list_lv), R.id.ware_name_tv).size() > 0);
        return main;
    }

    /** 列表各行里 id 为 tv 的文字（行由页面的适配器生成，和屏幕上的一样） */
    static List<String> names(View lv, int tv) {
        List<String> names = new ArrayList<>();
        // `adapter(lv)` is checked on every pass. Before the first page arrives there is no
        // adapter, and the result is an empty list.
        for (int i = 0; adapter(lv) != null && i < adapter(lv).getCount(); i++) {
            names.add(text(row((ListView) lv, i), tv));
        }
        return names;
    }

    static BaseAdapter adapter(View lv) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) ((ListView) lv).getAdapter();
        // The `ListView` wraps the page's adapter in a `HeaderViewListAdapter` because of its
        // footer, so the inner `BaseAdapter` is unwrapped to count only wares.
        return a == null ? null : (BaseAdapter) a.getWrappedAdapter();
    }

    /** 列表页脚的提示 */
    static String footer(ListView lv) {
        // The wrapper's count includes the footer, so its last position, count minus 1, is the
        // footer row.
        return text(row(lv, lv.getAdapter().getCount() - 1), R.id.lv_footer_tv);
    }

    /** 最新的提示是 text（给 waitFor 用） */
    static Callable<Boolean> toast(final String text) {
        // Only the latest toast is compared, so an earlier toast with the same text would also
        // satisfy it.
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** 点确认对话框的“确定” */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Asserting the dialog is showing makes sure the tap goes to a live confirmation, not a
        // dismissed one.
        assertTrue(d.isShowing());
        d.findViewById(R.id.y_n_onbtn).performClick();
    }

    @Test
    public void volunteerPagesRefreshesAndFiltersWares() {
        final MainActivity main = shop("13900000001");
        final ListView lv = main.findViewById(R.id.shop_list_lv);
        // 第一页 10 件，最新的在前；页脚说还有
        assertEquals(Arrays.asList("文具套装", "台灯", "图书", "抽纸", "鸡蛋（一盒）", "理发券", "牙膏", "毛巾", "食用油", "大米（5kg）"),
                names(lv, R.id.ware_name_tv));
        assertEquals("20", names(lv, R.id.ware_points_tv).get(0));
        assertEquals("文具套装", ((WaresItemInfo) lv.getItemAtPosition(0)).getWareName());
        assertEquals(str(R.string.loading_data), footer(lv));
        // 滑到底加载第二页
        lv.smoothScrollToPosition(lv.getCount() - 1);
        waitFor(() -> names(lv, R.id.ware_name_tv).size() == 15);
        assertEquals("环保购物袋", names(lv, R.id.ware_name_tv).get(14));
        assertEquals(str(R.string.loaded_data), footer(lv));
        // 下拉刷新：回到第一页，显示服务器上的新内容
        server.store.wares.get(15).name = "文具礼盒";
        pull(main.findViewById(R.id.shop_refresh_srl));
        waitFor(() -> names(lv, R.id.ware_name_tv).get(0).equals("文具礼盒"));
        assertEquals(10, names(lv, R.id.ware_name_tv).size());
        // 街道：东湖街道的 9 件；再选社区：湖滨社区的 2 件
        ((Spinner) main.findViewById(R.id.ware_filter_street_sp)).setSelection(1);
        waitFor(() -> names(lv, R.id.ware_name_tv).size() == 9);
        assertEquals("图书", names(lv, R.id.ware_name_tv).get(0));
        ((Spinner) main.findViewById(R.id.ware_filter_cmt_sp)).setSelection(2);
        waitFor(() -> names(lv, R.id.ware_name_tv).equals(Arrays.asList("图书", "抽纸")));
        // 只看管理员发布的：筛选回到“全部”，4 件平台商品
        main.findViewById(R.id.shop_is_admin_cb).performClick();
        waitFor(() -> names(lv, R.id.ware_name_tv).equals(Arrays.asList("电影票", "雨伞", "保温杯", "环保购物袋")));
        assertEquals(0, ((Spinner) main.findViewById(R.id.ware_filter_street_sp)).getSelectedItemPosition());
        // 取消勾选：回到全部商品
        main.findViewById(R.id.shop_is_admin_cb).performClick();
        waitFor(() -> names(lv, R.id.ware_name_tv).size() == 10);
        // 令牌失效的应答到来前离开了主页：仍回登录页
        expireAndLeave(main, R.id.shop_refresh_srl);
    }

    /** 街道管理员：街道固定为本街道；勾“管理员发布”也要刷新。社区管理员：没有筛选栏，只看本社区，可添加 */
    @Test
    public void adminsSeeTheirOwnAreaAndAdminSentWares() {
        MainActivity main = shop("13800000001");
        final ListView lv = main.findViewById(R.id.shop_list_lv);
        assertEquals(9, names(lv, R.id.ware_name_tv).size());
        Spinner street = main.findViewById(R.id.ware_filter_street_sp);
        // A street admin's street spinner holds a single entry and is disabled. The community
        // spinner still offers 3 entries, and the add button stays hidden.
        assertEquals(1, street.getCount());
        assertFalse(street.isEnabled());
        assertEquals(3, ((Spinner) main.findViewById(R.id.ware_filter_cmt_sp)).getCount());
        assertEquals(View.GONE, main.findViewById(R.id.ware_head_right_tv).getVisibility());
        main.findViewById(R.id.shop_is_admin_cb).performClick();
        waitFor(() -> names(lv, R.id.ware_name_tv).equals(Arrays.asList("电影票", "雨伞", "保温杯", "环保购物袋")));

        main = shop("13800000002");
        final ListView lv4 = main.findViewById(R.id.shop_list_lv);
        // A community admin sees only the four wares of their own community, with no filter bar,
        // and gets the add button.
        assertEquals(Arrays.asList("鸡蛋（一盒）", "理发券", "牙膏", "毛巾"), names(lv4, R.id.ware_name_tv));
        assertEquals(View.GONE, main.findViewById(R.id.ware_filter_ll).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ware_head_right_tv).getVisibility());
    }

    @Test
    public void volunteerOpensWareAndExchangesIt() {
        MainActivity main = shop("13900000001");
        final Store.User u = server.store.user("13900000001");
        final int score = u.score;
        ListView lv = main.findViewById(R.id.shop_list_lv);
        int pos = names(lv, R.id.ware_name_tv).indexOf("毛巾");
        // The row view is passed along with the position, so the click opens the detail with that
        // ware's id, 8 for 毛巾.
        lv.performItemClick(row(lv, pos), pos, pos);
        Intent next = nextStarted(main);
        assertEquals(8, next.getIntExtra("ware_id", -1));
        final WareInfoActivity info = launch(WareInfoActivity.class, next);
        waitFor(() -> text(info, R.id.ware_name_tv).equals("毛巾"));
        assertEquals("10", text(info, R.id.ware_point_tv));
        assertEquals("100", text(info, R.id.ware_count_tv));
        assertEquals("条", text(info, R.id.ware_units_tv));
        assertEquals("东湖社区服务站", text(info, R.id.ware_address_tv));
        assertEquals(score + "", text(info, R.id.ware_score_tv));
        assertTrue(info.findViewById(R.id.ware_submit_btn).isEnabled());

        info.findViewById(R.id.ware_submit_btn).performClick();
        confirm();
        waitFor(toast(str(R.string.exchange_success)));
        // A 10-point ware lowers the displayed score by 10 and the stock from 100 to 99, and the
        // server's records change the same way.
        assertEquals((score - 10) + "", text(info, R.id.ware_score_tv));
        assertEquals("99", text(info, R.id.ware_count_tv));
        assertEquals(score - 10, u.score);
        assertEquals(99, server.store.wares.get(8).count);
    }

    /** 按钮只在上架且积分够时可用；服务器拒绝时提示原因、不改显示；101 回登录 */
    @Test
    public void exchangeRulesAndRefusals() {
        login("13900000001");
        Store.User u = server.store.user("13900000001");
        u.score = 50;
        // 下架的（图书 30 分）和积分不够的（保温杯 80 分）不能兑换，够的（大米 50 分）可以
        for (int[] c : new int[][] {{13, 0}, {2, 0}, {6, 1}}) {
            final WareInfoActivity info = launch(WareInfoActivity.class, new Intent().putExtra("ware_id", c[0]));
            // Waiting for the score text "50" makes sure the detail has loaded before the button
            // state is read.
            waitFor(() -> text(info, R.id.ware_score_tv).equals("50"));
            assertEquals(c[1] == 1, info.findViewById(R.id.ware_submit_btn).isEnabled());
        }
        // 详情打开后积分在别处花掉了：服务器拒绝，显示不变
        final WareInfoActivity info = launch(WareInfoActivity.class, new Intent().putExtra("ware_id", 6));
        waitFor(() -> text(info, R.id.ware_score_tv).equals("50"));
        // The points are lowered on the server only after the screen showed 50. The button stays
        // usable, the server refuses with 积分不足, and the score and stock shown stay unchanged.
        u.score = 40;
        info.findViewById(R.id.ware_submit_btn).performClick();
        confirm();
        waitFor(toast("积分不足"));
        assertEquals("50", text(info, R.id.ware_score_tv));
        assertEquals("10", text(info, R.id.ware_count_tv));
        assertEquals(10, server.store.wares.get(6).count);
        // 令牌过期：下拉刷新得到 101，回登录页
        server.store.tokens.remove(HttpThread.toKen);
        // With the token removed, the pull-to-refresh request gets 101, and the detail starts
        // `LoginActivity` with "come_my" = "token".
        pull(info.findViewById(R.id.wi_refresh_srl));
        Intent next = nextStarted(info);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("token", next.getStringExtra("come_my"));
    }

    @Test
    public void communityAdminAddsWareWithCameraPicture() throws Exception {
        MainActivity main = shop("13800000002");
        main.findViewById(R.id.ware_head_right_tv).performClick();
        AddWareActivity add = launch(AddWareActivity.class, nextStarted(main));
        ((EditText) add.findViewById(R.id.add_ware_name_et)).setText("洗手液");
        ((EditText) add.findViewById(R.id.add_ware_point_et)).setText("15");
        ((EditText) add.findViewById(R.id.add_ware_address_et)).setText("东湖社区服务站二楼");
        ((EditText) add.findViewById(R.id.add_ware_count_et)).setText("30");
        // 拍照（已有相机权限），再裁剪
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.add_ware_icon_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_camera_tv).performClick();
        ShadowActivity.IntentForResult camera = nextForResult(add, 289);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writePicture(new File(FilePathUtil.getImageCachePath(add), "temp.jpg"), Color.RED);
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = nextForResult(add, 291);
        // The crop output is written in blue over the red camera picture. The pixel check below
        // then shows the cropped file was the one uploaded.
        writePicture(new File(FilePathUtil.getImageCachePath(add), "ware_photo.jpg"), Color.BLUE);
        shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(((ImageView) add.findViewById(R.id.add_ware_icon_iv)).getDrawable());

        add.findViewById(R.id.add_ware_submit_btn).performClick();
        waitFor(toast(str(R.string.add_success)));
        assertTrue(add.isFinishing());
        // The new ware gets id 16. Its cmtId, 101, comes from the admin's account, since no form
        // field sets it.
        Store.Ware w = server.store.wares.get(16);
        assertEquals("洗手液", w.name);
        assertEquals(15, w.score);
        assertEquals(30, w.count);
        assertEquals(101, w.cmtId);
        assertEquals("东湖社区服务站二楼", w.location);
        // 上传的是裁剪后的图片
        byte[] img = server.store.files.get(w.img);
        // Pixel (30, 30) must be mostly blue, with blue above 200 and red below 50, which tells
        // the cropped blue picture apart from the red camera one.
        int px = android.graphics.BitmapFactory.decodeByteArray(img, 0, img.length).getPixel(30, 30);
        assertTrue(Color.blue(px) > 200 && Color.red(px) < 50);
        // 回到列表下拉刷新，新商品在最前
        final ListView lv = main.findViewById(R.id.shop_list_lv);
        // After the refresh, the ware just added must be first in the list.
        pull(main.findViewById(R.id.shop_refresh_srl));
        waitFor(() -> names(lv, R.id.ware_name_tv).get(0).equals("洗手液"));
    }

    /** 每项检查拦下它的坏值；图库选图要先得存储权限（257）；101 回登录 */
    @Test
    public void addWareChecksEachFieldAndPicksFromGallery() throws Exception {
        login("13800000002");
        final AddWareActivity add = launch(AddWareActivity.class);
        // Each row gives name, points, address, count and the expected toast. Each row fixes the
        // previous fault, so the next check is reached. The bounds shown are points 0 rejected but
        // 999 accepted, and count 1001 rejected but 1000 accepted.
        String[][] cases = {
                {"", "15", "地址", "30", str(R.string.ware_name_not_null)},
                {"洗手液", "", "地址", "30", str(R.string.ware_points_not_null)},
                {"洗手液", "0", "地址", "30", str(R.string.ware_points_size_cue)},
                {"洗手液", "999", "", "30", str(R.string.ware_address_not_null)},
                {"洗手液", "999", "地址", "", str(R.string.ware_count_not_null)},
                {"洗手液", "999", "地址", "1001", str(R.string.ware_count_size_cue)},
                {"洗手液", "999", "地址", "1000", str(R.string.ware_icon_not_null)},
        };
        int[] ids = {R.id.add_ware_name_et, R.id.add_ware_point_et, R.id.add_ware_address_et, R.id.add_ware_count_et};
        for (String[] c : cases) {
            for (int i = 0; i < 4; i++) {
                ((EditText) add.findViewById(ids[i])).setText(c[i]);
            }
            // Resetting the toasts first means a toast left from an earlier case cannot pass the
            // assertion.
            ShadowToast.reset();
            add.findViewById(R.id.add_ware_submit_btn).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // 缓存里上一件商品的图：打开选图又取消，还是没有图
        writePicture(new File(FilePathUtil.getImageCachePath(add), "ware_photo.jpg"), Color.RED);
        add.findViewById(R.id.add_ware_icon_iv).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        ShadowToast.reset();
        add.findViewById(R.id.add_ware_submit_btn).performClick();
        assertEquals(str(R.string.ware_icon_not_null), ShadowToast.getTextOfLatestToast());
        // 图库：没有存储权限时先申请，得到许可才打开图库
        add.findViewById(R.id.add_ware_icon_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_tv).performClick();
        // Robolectric records the permission request as an activity started for result, with the
        // `REQUEST_PERMISSIONS` action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(add).getNextStartedActivityForResult().intent.getAction());
        // The request code is read back from the recorded request, so the callback uses whatever
        // code the app asked with.
        int code = shadowOf(add).getLastRequestedPermission().requestCode;
        add.onRequestPermissionsResult(code, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = nextForResult(add, 290);
        File picked = new File(add.getExternalCacheDir(), "picked.jpg");
        writePicture(picked, Color.GREEN);
        // The gallery result carries the picked file's URI as data. The app answers with a crop
        // request, 291.
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = nextForResult(add, 291);
        writePicture(new File(FilePathUtil.getImageCachePath(add), "ware_photo.jpg"), Color.GREEN);
        shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // 令牌过期：服务器回 101，去登录页，什么也没添加
        while (shadowOf(add).getNextStartedActivity() != null) {//权限、图库、裁剪的 Intent 已处理
        }
        server.store.tokens.remove(HttpThread.toKen);
        add.findViewById(R.id.add_ware_submit_btn).performClick();
        Intent next = nextStarted(add);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After the 101 reply no ware 16 exists, so the refused submit added nothing.
        assertNull(server.store.wares.get(16));
    }
}
