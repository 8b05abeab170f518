/*
 * Hosts the four bottom tabs after login and routes push messages. onCreate opens the database and
 * publishes it through the static getDBUtil before any fragment exists, maps group id 0 to 5,
 * builds the tabs, shows tab 0 and registers a receiver for the PushMessage broadcast. Both the
 * launch intent's bundle and later broadcasts go through dealPushMessage. selectTab creates
 * fragments lazily and switches them with showFragment, which hides the current one, shows or adds
 * the next and records it in current. Avatar results and permission results are forwarded to
 * MyInfoFragment, and onDestroy unregisters the receiver and closes the database.
 */
package com.belnovex.volunteer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.db.VolunteerDBUtil;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.fragment.ActListFragment;
import com.belnovex.volunteer.fragment.ActTempletListFragment;
import com.belnovex.volunteer.fragment.MyInfoFragment;
import com.belnovex.volunteer.fragment.WaresListFragment;
import com.belnovex.volunteer.util.IntentUtil;

/**
 * 登录后的主页：底部四个标签切换Fragment。
 * 第二个标签按身份不同：3 街道管理员为待审核模板，4 社区管理员为我创建的模板，5 志愿者(0同5)为我参与的活动。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Static so fragments can reach it through getDBUtil; it holds the same instance as db.
     */
    private static VolunteerDBUtil db_util;//供各Fragment使用的数据库
    private VolunteerDBUtil db;//本页打开的数据库，onDestroy时关闭
    private Context context;
    private int power;//当前用户身份
    private TextView[] tab_tvs;//底部标签
    private ActListFragment actListFragment;
    private ActTempletListFragment tplListFragment;
    private WaresListFragment waresListFragment;
    private MyInfoFragment myInfoFragment;
    private Fragment current;//当前显示的Fragment
    /**
     * Mirrors what actListFragment currently shows, so setGetWhat is called only when the content
     * actually changes.
     */
    private int act_get_what = 0;//活动列表当前内容：0全部，1我参与的

    /**
     * 推送消息，extra "bundle" 与启动时的bundle相同
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dealPushMessage(intent.getBundleExtra("bundle"));
        }
    };

    public static VolunteerDBUtil getDBUtil() {
        return db_util;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 数据库须在Fragment之前打开
        db = new VolunteerDBUtil(this);
        db_util = db;
        // 不恢复旧的Fragment，下面按身份重新添加
        super.onCreate(null);
        setContentView(R.layout.main_activity);
        context = this;
        // Mapping 0 to 5 lets every later check test only 3, 4 and everything else.
        power = AppInfo.userInfo.getGroupid();
        if (power == 0) {
            power = 5;
        }
        init();
        // Tab 0 is shown before the launch push is handled, so a shop_null push can then switch to
        // the shop tab.
        selectTab(0);

        IntentFilter filter = new IntentFilter("PushMessage");
        // On Android 13 and later the receiver is registered as not exported, so it receives only
        // broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, filter);
        }
        // Handles a push that launched this activity; a null bundle is ignored.
        dealPushMessage(getIntent().getBundleExtra("bundle"));
    }

    /*初始化底部标签*/
    private void init() {
        // The array order matches the tab indices used by selectTab and its colour loop.
        tab_tvs = new TextView[]{
                (TextView) findViewById(R.id.main_act_tv),
                (TextView) findViewById(R.id.main_second_tv),
                (TextView) findViewById(R.id.main_shop_tv),
                (TextView) findViewById(R.id.main_my_tv)};
        switch (power) {
            case 3:
                tab_tvs[1].setText(getString(R.string.main_tab_unvetted));
                break;
            case 4:
                tab_tvs[1].setText(getString(R.string.main_tab_me_set));
                break;
            default:
                tab_tvs[1].setText(getString(R.string.main_tab_me_join));
                break;
        }
        for (TextView tv : tab_tvs) {
            tv.setOnClickListener(this);
        }

        // The activity list is created eagerly because tab 0 is shown at once; get_what 0 starts
        // it on all activities.
        actListFragment = new ActListFragment();
        Bundle b = new Bundle();
        b.putInt("get_what", 0);
        actListFragment.setArguments(b);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_act_tv:
                selectTab(0);
                break;
            case R.id.main_second_tv:
                selectTab(1);
                break;
            case R.id.main_shop_tv:
                selectTab(2);
                break;
            case R.id.main_my_tv:
                selectTab(3);
                break;
        }
    }

    /**
     * 0 活动，1 模板(管理员)或我参与的活动(志愿者)，2 商城，3 我的。
     * 志愿者的0、1两个标签共用一个活动列表，用setGetWhat切换内容
     */
    private void selectTab(int tab) {
        switch (tab) {
            case 0:
                showFragment(actListFragment);
                if (act_get_what != 0) {
                    act_get_what = 0;
                    actListFragment.setGetWhat(0);
                }
                break;
            case 1:
                // Any group other than 3 or 4 reuses actListFragment for tab 1 and switches its
                // content rather than adding a second list.
                if (power != 3 && power != 4) {
                    showFragment(actListFragment);
                    if (act_get_what != 1) {
                        act_get_what = 1;
                        actListFragment.setGetWhat(1);
                    }
                } else {
                    // Created once; later visits reuse the same instance and its arguments.
                    if (tplListFragment == null) {
                        tplListFragment = new ActTempletListFragment();
                        Bundle b = new Bundle();
                        // 0 待审核，1 我创建的
                        b.putInt("get_what", power == 3 ? 0 : 1);
                        tplListFragment.setArguments(b);
                    }
                    showFragment(tplListFragment);
                }
                break;
            case 2:
                if (waresListFragment == null) {
                    waresListFragment = new WaresListFragment();
                }
                showFragment(waresListFragment);
                break;
            case 3:
                if (myInfoFragment == null) {
                    myInfoFragment = new MyInfoFragment();
                }
                showFragment(myInfoFragment);
                break;
        }
        // The selected tab gets btn_text_color and the others act_bg; this runs even when
        // showFragment returned early.
        for (int i = 0; i < tab_tvs.length; i++) {
            if (i == tab) {
                tab_tvs[i].setTextColor(getResources().getColor(R.color.btn_text_color));
            } else {
                tab_tvs[i].setTextColor(getResources().getColor(R.color.act_bg));
            }
        }
    }

    /*隐藏当前Fragment，显示f（第一次显示时添加）*/
    private void showFragment(Fragment f) {
        // Selecting the fragment already shown does nothing, which also keeps it from being added
        // twice.
        if (f == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            ft.hide(current);
        }
        // isAdded separates the first display (add) from later ones (show), so each fragment is
        // added to the container once.
        if (f.isAdded()) {
            ft.show(f);
        } else {
            ft.add(R.id.main_content_fl, f);
        }
        // 推送可能在页面不可见时切换标签
        ft.commitNowAllowingStateLoss();
        // Recorded only after the commit, so the next call hides this fragment.
        current = f;
    }

    /**
     * 推送内容：what 类型，tpl_id 模板id，act_id 活动id
     */
    private void dealPushMessage(Bundle b) {
        if (b == null) {
            return;
        }
        String what = b.getString("what");
        // getInt returns 0 when act_id is missing, which the act_id > 0 test treats as no
        // activity.
        int act_id = b.getInt("act_id");
        // The what string is checked first, and act_id is used only when none of the three known
        // types match. Example: what vet_tpl with tpl_id 12 opens template 12 even if act_id is
        // also set.
        if ("vet_tpl".equals(what)) {//待审核模板
            Intent intent = new Intent(context, ActTempletMessageActivity.class);
            intent.putExtra("tpl_id", b.getInt("tpl_id"));
            startActivity(intent);
        } else if ("get_appraise".equals(what)) {//收到评价
            Intent intent = new Intent(context, ListActivity.class);
            intent.putExtra("type", 67);
            startActivity(intent);
        } else if ("shop_null".equals(what)) {//商品已兑完
            selectTab(2);
        } else if (act_id > 0) {//活动审核等
            Intent intent = new Intent(context, ActMessageActivity.class);
            intent.putExtra("act_id", act_id);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fragment发出的请求(0x201、515)由super交给对应的Fragment
        super.onActivityResult(requestCode, resultCode, data);
        // 289拍照、290相册、291裁剪，都是更换头像
        if (resultCode == RESULT_OK && myInfoFragment != null) {
            switch (requestCode) {
                case 289:
                case 290:
                case 291:
                    myInfoFragment.onActivityResult(requestCode, data);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 257相册(存储权限)，259拍照(相机权限)，由PhotoDialog申请
        if (requestCode == 257) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                IntentUtil.toPhoto(this);
            } else {
                Toast.makeText(context, R.string.no_sd_card_read_and_write_permissions, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 259) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The camera case hands back to the fragment's camera step, while the album case
                // opens the picker directly from here.
                myInfoFragment.toCamera();
            } else {
                Toast.makeText(context, R.string.no_camera_permissions, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate and closes the database opened there.
        unregisterReceiver(pushReceiver);
        db.close();
    }
}
