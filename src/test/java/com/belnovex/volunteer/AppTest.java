/*
 * Base class for the Robolectric tests. Before each test it starts a VolunteerServer on a free
 * port, publishes its URL in the volunteer.server system property, and clears static state that
 * would otherwise carry over between tests. After each test it destroys every launched page,
 * newest first, and stops the server. Pages must be started with launch(), which records their
 * controllers so that close(), nextStarted() and teardown can destroy them. The app's requests run
 * on background threads over real HTTP, so waitFor moves the main looper forward in 50 ms steps
 * until a condition holds, and most other helpers are built on it.
 */
package com.belnovex.volunteer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.activity.StartPageActivity;
import com.belnovex.volunteer.db.VolunteerDBUtil;
import com.belnovex.volunteer.entity.ActItemInfo;
import com.belnovex.volunteer.entity.ActTempletItemInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import server.VolunteerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试共用：每个测试在本进程里起一个后台替身（端口随机），把应用的服务器设置指向它；
 * 应用的请求在后台线程里走真实的 HTTP，waitFor 推进主线程直到结果到达。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected VolunteerServer server;
    /**
     * Controllers are kept in launch order; teardown walks the list backwards.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void startServer() throws Exception {
        // Spinner.setSelection 照真机行事：选中项变了才在布局后回调，不用 Robolectric 的立即回调
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Port 0 lets the system pick a free port, and url() reports the address that was chosen.
        server = VolunteerServer.start(0);
        System.setProperty("volunteer.server", server.url());
        // 登录页的静态 db_util 可能还连着前一个测试的库（登录页销毁后迟到的应答又开了一个）：关掉，让本测试的登录页开自己的
        Field f = LoginActivity.class.getDeclaredField("db_util");
        f.setAccessible(true);
        if (f.get(null) != null) {
            ((VolunteerDBUtil) f.get(null)).close();
            f.set(null, null);
        }
    }

    /** FileProvider 把各根目录按 authority 缓存在静态表里，而每个测试的应用目录不同 */
    @Before
    public void forgetFileProviderRoots() {
        // Clearing the static cache makes FileProvider rebuild its roots from this test's
        // directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** 像系统一样销毁还开着的页面（关数据库、注销广播），再停后台 */
    @After
    public void stopServer() {
        // Pages are destroyed newest first, the reverse of launch order.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            destroy(controllers.get(i));
        }
        server.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** 下拉刷新：宿主不跑刷新动画，这里调用拖动结束后框架会调用的刷新监听 */
    protected static void pull(View srl) {
        try {
            // The listener is private, so it is read by reflection. setRefreshing(true) first puts
            // the spinner in the state a real drag would leave it in.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout) srl).setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A reflection failure is turned into a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** 控件 id 显示的文字 */
    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** 下拉框里文字为 label 的位置，没有则 -1 */
    protected static int indexOf(Spinner sp, String label) {
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            // Each item view is built with no recycled view, and only TextView items are compared
            // with the label.
            View v = sp.getAdapter().getView(i, null, sp);
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** 列表第 position 行（由页面的适配器生成，和屏幕上的一样） */
    protected static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /** 列表里各行的活动或模板 id */
    protected static List<Integer> ids(ListView lv) {
        List<Integer> r = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        // A null adapter gives an empty list. Items that are neither an ActItemInfo nor an
        // ActTempletItemInfo are skipped.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof ActItemInfo) {
                r.add(((ActItemInfo) a.getItem(i)).getAct_id());
            } else if (a.getItem(i) instanceof ActTempletItemInfo) {
                r.add(((ActTempletItemInfo) a.getItem(i)).getTpl_id());
            }
        }
        return r;
    }

    /** 等列表显示成 want（超时则报出实际内容） */
    protected void expectRows(final ListView lv, Integer... want) {
        final List<Integer> w = Arrays.asList(want);
        try {
            waitFor(() -> w.equals(ids(lv)));
        } catch (AssertionError e) {
            assertEquals(w, ids(lv));
            throw e;
        }
    }

    /** 像相机、图库、裁剪程序一样写下一张真的图片 */
    protected static void writePicture(File f, int rgb) throws Exception {
        // Creates a 60×60 image filled with a single colour.
        BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        f.getParentFile().mkdirs();
        // ImageIO.write returns false when no writer exists for the format, so the assert catches
        // that.
        assertTrue(ImageIO.write(img, "jpg", f));
    }

    /** 页面为结果启动的下一个程序（相机、图库、裁剪） */
    protected static ShadowActivity.IntentForResult nextForResult(Activity a, int requestCode) {
        // Reading the next started-for-result intent also removes it, so each call sees the
        // following one.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(r);
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    /** 照片对话框里点相册：给存储权限（257），图库（290）交回一张图片，裁剪（291）把结果写进 cropped */
    protected static void pickFromGallery(Activity a, File cropped, int rgb) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_tv).performClick();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(a.getApplication()).grantPermissions(storage);
        // Calls the permission callback directly, as the system would after the user granted both
        // permissions.
        a.onRequestPermissionsResult(257, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = nextForResult(a, 290);
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
        writePicture(picked, rgb);
        // The gallery result carries a file URI to the picture that was just written.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = nextForResult(a, 291);
        // The crop result carries no data, so the cropped file must already exist before the
        // result is delivered.
        writePicture(cropped, rgb);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** 令牌失效后下拉 refreshId 刷新，应答到来前关掉页面：仍回登录页 */
    protected void expireAndLeave(Activity activity, int refreshId) {
        // Removes only the current session's token, so the pull's request fails its token check.
        server.store.tokens.remove(HttpThread.toKen);
        pull(activity.findViewById(refreshId));
        // The page is closed before the reply arrives, and nextStarted then waits for the login
        // page to be started anyway.
        close(activity);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** 关掉页面（如按返回键） */
    protected void close(Activity activity) {
        activity.finish();
        for (ActivityController<?> ac : controllers) {
            if (ac.get() == activity) {
                destroy(ac);
            }
        }
    }

    private void destroy(ActivityController<?> ac) {
        // A page can reach this method twice, first from close or nextStarted and again at
        // teardown, so an already destroyed page is skipped.
        if (!ac.get().isDestroyed()) {
            ac.pause().stop().destroy();
        }
    }

    /** 推进主线程（连同它的时钟，每轮 50 毫秒），直到 cond 成立；20 秒不成立则失败 */
    protected void waitFor(Callable<Boolean> cond) {
        // The deadline is wall-clock time, while each round also moves the looper's clock forward
        // by 50 ms.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                if (cond.call()) {
                    return;
                }
                // The condition is checked before the deadline, so a condition that becomes true
                // in the last round still passes.
                assertTrue("等待超时", System.currentTimeMillis() < end);
                // The sleep gives the background HTTP threads real time to make progress.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // A timeout is already an AssertionError, which is an Error rather than an Exception,
            // so it passes through unwrapped. Exceptions thrown by the condition are wrapped.
            throw new AssertionError(e);
        }
    }

    /** 等 activity 启动下一个页面，返回它的 Intent */
    protected Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so it is kept here as soon
                // as it appears.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        for (ActivityController<?> ac : controllers) {//已 finish 的页面由系统销毁
            if (ac.get().isFinishing()) {
                destroy(ac);
            }
        }
        return next[0];
    }

    /** 按 Intent 启动页面（create、start、resume、显示） */
    protected <T extends Activity> T launch(Class<T> c, Intent intent) {
        // An intent that already names a component must name the class being launched.
        if (intent.getComponent() != null) {
            assertEquals(c.getName(), intent.getComponent().getClassName());
        }
        // setClass sets the component to c. setup() drives the page through create, start, resume
        // and becoming visible.
        ActivityController<T> ac = Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup();
        controllers.add(ac);
        return ac.get();
    }

    protected <T extends Activity> T launch(Class<T> c) {
        return launch(c, new Intent());
    }

    /** 像用户一样登录（先清掉保存的登录）：启动页取令牌，登录页输入账号密码，返回登录页（下一页的 Intent 用 nextStarted 取） */
    protected LoginActivity typeLogin(String username, String password) {
        // Removes the saved login so the start page goes on to the login page.
        SharedPreferencesUtil.delectLoginInfo(RuntimeEnvironment.getApplication());
        StartPageActivity start = launch(StartPageActivity.class);
        Intent toLogin = nextStarted(start);
        LoginActivity login = launch(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.login_username_et)).setText(username);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** 登录成功并打开主页 */
    protected MainActivity login(String username) {
        LoginActivity login = typeLogin(username, "123456");
        return launch(MainActivity.class, nextStarted(login));
    }
}
