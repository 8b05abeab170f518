/*
 * A single test walks from an ended activity's detail screen to the article in `WebActivity`, then
 * shares it to WeChat chat and moments. WeChat's presence is faked by installing a package in the
 * shadow `PackageManager`. Each share must arrive as an `ACTION_SEND` intent for the WeChat
 * package with title, URL, description and scene extras. `WXEntryActivity` is then launched with
 * each error code and must toast the matching message and finish.
 */
package com.belnovex.volunteer;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.belnovex.volunteer.activity.ActMessageActivity;
import com.belnovex.volunteer.activity.WebActivity;
import com.belnovex.volunteer.util.WeiXinUtil;
import com.belnovex.volunteer.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.belnovex.volunteer.ActDetailTest.open;
import static com.belnovex.volunteer.ActDetailTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 已结束活动的文章在 WebActivity 里打开，分享给微信好友、朋友圈，WXEntryActivity 显示微信的答复 */
public class ShareTest extends AppTest {

    /**
     * The static field "api" is set to null. `setAccessible` allows the write whatever the field's
     * access, and the null receiver is valid because the field is static.
     */
    private static void clearStatic(Class<?> c) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField("api");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** 点分享，选 row，返回交给微信的 Intent */
    private Intent share(WebActivity web, int row) {
        web.findViewById(R.id.head2_right_tv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(row).performClick();
        // Picking a row must also dismiss the share dialog before the intent is sent.
        assertTrue(!d.isShowing());
        Intent sent = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(WXAPIFactory.WX_PACKAGE, sent.getPackage());
        assertEquals("湖滨步道捡拾垃圾", sent.getStringExtra("title"));
        assertEquals(server.url() + "article/5", sent.getStringExtra("webpage_url"));
        return sent;
    }

    @Test
    public void articleOpensAndSharesToChatAndMoments() throws Exception {
        // Both classes are cleared before the first share, so each builds its "api" again against
        // this test's context.
        clearStatic(WeiXinUtil.class);// 上一个测试留下的微信接口（持有旧的 context）
        clearStatic(WebActivity.class);
        ActMessageActivity act = open(this, login("13900000001"), R.id.main_second_tv, 5);
        assertEquals(act.getString(R.string.share), text(act, R.id.head2_right_tv));
        act.findViewById(R.id.head2_right_tv).performClick();
        WebActivity web = launch(WebActivity.class, nextStarted(act));
        assertEquals(web.getString(R.string.share_preview), text(web, R.id.head2_title_tv));
        assertEquals(server.url() + "article/5", shadowOf((WebView) web.findViewById(R.id.web_wv)).getLastLoadedUrl());

        // Before any WeChat package is installed, tapping share only toasts `has_not_weixin`.
        tap(this, web, R.id.head2_right_tv, web.getString(R.string.has_not_weixin));
        PackageInfo wx = new PackageInfo();
        wx.packageName = WXAPIFactory.WX_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        Intent chat = share(web, R.id.share_weixin_ll);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.getIntExtra("scene", -1));
        assertEquals(server.store.acts.get(5).desc, chat.getStringExtra("description"));
        // The moments row differs from the chat row only in the scene extra, `WXSceneTimeline`.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(web, R.id.share_pengyouquan_ll).getIntExtra("scene", -1));

        // The codes pair by index with the messages: 0 success, -2 cancel, -4 deny and -3 unknown.
        int[] codes = {0, -2, -4, -3};
        int[] says = {R.string.errcode_success, R.string.errcode_cancel, R.string.errcode_deny, R.string.errcode_unknown};
        for (int i = 0; i < codes.length; i++) {
            WXEntryActivity entry = launch(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, codes[i]));
            assertEquals(entry.getString(says[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
        }
    }
}
