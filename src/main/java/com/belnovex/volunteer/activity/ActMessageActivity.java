/*
 * Shows one activity's details, map location and action buttons, and lets the signed-in user act
 * on that activity according to their group and the activity's status. Each request runs on an
 * HttpThread that is given a message code and an endpoint. The reply comes back to mHandler, which
 * parses the JSON through MyJSON and updates the shared state (ai, isSignup, act_active). The
 * screen is then redrawn through initData or initButtonType. onClick maps the same group and
 * status pair that initButtonType draws onto the request to send, and a Timer reloads the activity
 * when its next scheduled time is reached. Status changes are reported to the caller with
 * setResult.
 */
package com.belnovex.volunteer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.belnovex.volunteer.R;
import com.belnovex.volunteer.dialog.YesOrNoDialog;
import com.belnovex.volunteer.entity.ActInfo;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.fragment.ActListFragment;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.TelephoneNumberUtil;
import com.belnovex.volunteer.util.TimeUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ActMessageActivity extends Activity implements OnClickListener {
    private ImageView act_call_iv ;
    private TextView  act_points_tv;

    /**
     * User group taken from AppInfo.userInfo, with 0 replaced by 5 in onCreate; 3, 4 and 5 are the
     * values that initButtonType and onClick branch on, and 4 is the admin branch and 5 the user
     * branch.
     */
    private int       power;

    private Context          context;
    /**
     * Last loaded activity detail. It is null until the first reply with code 50 arrives, and
     * several click paths read it without a null check.
     */
    private ActInfo          ai;
    /**
     * Activity id from the launching intent. -1 means none was passed, and then getActInfo and
     * getNewData send no request and only show an error toast.
     */
    private int              act_id;
    /**
     * Whether the current user has signed up. initData overwrites it with the server value, and a
     * sign-up reply flips it locally.
     */
    private boolean          isSignup = false;
    private RelativeLayout   act_button_rl;
    private Button           act_left_btn, act_right_btn;
    private LinearLayout     act_ll;
    private TextureMapView   mapView;
    private BaiduMap         aMap;
    private TextView         act_head_right_tv,join_limit_tv,join_count_tv , title_tv;
    private TextView         act_m_type_tv, act_content_tv, act_enter_time_tv, act_time_tv, act_longtime_tv, act_createdname_tv, act_address_tv,
            act_contacts_tv, act_telenum_tv;

    private SwipeRefreshLayout refresh_srl;

    /**
     * Current lifecycle status. The case comments below name 1, 3, 4, 5, 6 and 7. It is set from
     * ai in initData and from codes[1] in a status-change reply.
     */
    private int       act_active;

    /**
     * Result intent handed back to the caller through setResult. It is created on the first status
     * change and reused, so later changes overwrite the same extras.
     */
    private Intent retuenIntent;
    private String userName;
    /**
     * Daemon timer that holds at most one pending reload task. toTimer cancels the previous task
     * before scheduling a new one.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Count of signed-up volunteers who have not signed in. It stays -1 until setActCondition or a
     * reply with code 118 fills it, and showWeiQianDao picks its prompt text from it.
     */
    private int unsign_vol_total = -1;
    private int oper_code;//最近一次提交的操作码，提示按它选（解冻后状态回到 3，与开始报名相同）

    /**
     * Receives every reply on the main thread. msg.what is the request code the HttpThread was
     * given, or 0x55 from the reload timer, and msg.obj is the raw JSON string.
     */
    private Handler   mHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            // A timer tick only triggers a reload, so the refresh spinner is left alone in this
            // branch.
            if (msg.what==0x55) {
                getActInfo();
            }
            else {
                // For every other code, the overall result field decides the branch: "0" goes to
                // per-request handling by msg.what, "101" means the login token has expired, and
                // code 19 shows its raw text. Any other result shows the server message, or a
                // generic error when the server message is empty.
                String jsonStr = (String) msg.obj;

                if (jsonStr != null && jsonStr.length() > 0) {
                    String result = MyJSON.onlyOneResult(jsonStr);

                    if ("0".equals(result)) {
                        // 报名
                        if (msg.what == 42) {
                            // strs[1] is the sign-up flag the server echoes back: "1" after
                            // signing up, "0" after cancelling.
                            String[] strs = MyJSON.SignedUpResult(jsonStr);
                            if (strs != null) {
                                if ("1".equals(strs[1])) {
                                    // 已经报名
                                    isSignup = true;

                                    if (ai != null) {
                                        // The count is adjusted locally instead of reloading. For
                                        // example, 12 joined becomes 13 on sign-up and 11 on
                                        // cancel.
                                        int join_n = ai.getJoinNumber() + 1;
                                        ai.setJoinNumber(join_n);
                                    }

                                    join_count_tv.setText("" + ai.getJoinNumber());
                                    Toast.makeText(context,
                                            getResources().getString(R.string.entered),
                                            Toast.LENGTH_SHORT)
                                            .show();

                                } else if ("0".equals(strs[1])) {
                                    // 取消报名
                                    isSignup = false;

                                    if (ai != null) {
                                        int join_n = ai.getJoinNumber() - 1;
                                        ai.setJoinNumber(join_n);
                                    }

                                    join_count_tv.setText("" + ai.getJoinNumber());
                                    Toast.makeText(context,
                                            getResources().getString(R.string.cancel_entered),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                                // The button text follows the new flag. Its enabled state is only
                                // recomputed by initButtonType on the next full load.
                                setVSignup(isSignup);
                            }
                        }
                        // 签到
                        else if (msg.what == 43) {
                            Toast.makeText(context,
                                    getString(R.string.act_signed),
                                    Toast.LENGTH_SHORT)
                                    .show();

                            // Marking sign_in as 1 makes a later click on the sign button open the
                            // QR code screen instead of sending the sign-in request again.
                            if (ai != null) {
                                ai.setSign_in(1);
                            }

                            // After signing in, the user is sent straight to their own QR code
                            // screen.
                            goMyQRCodeActivity();

                        }
                        else if (msg.what == 48) {
                            // The follow reply carries no state, so the local flag is toggled from
                            // its previous value. This mirrors onClick, which sent focus 1 when
                            // the flag was 0 and focus 0 otherwise.
                            if (ai.getFocus_on() == 0) {
                                ai.setFocus_on(1);
                                act_left_btn.setText(getResources()
                                        .getString(R.string.cancel_follow_act));
                                Toast.makeText(context,
                                        getString(R.string.followed),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                ai.setFocus_on(0);
                                act_left_btn.setText(getResources()
                                        .getString(R.string.follow_act));
                                Toast.makeText(context,
                                        getString(R.string.cancel_follow_act_ed),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                        // 活动详情
                        else if (msg.what == 50) {
                            // Code 50 is the full detail load. The parsed object replaces ai and
                            // initData redraws everything, including rescheduling the timer.
                            ActInfo detail = MyJSON.ActDetailedResult(jsonStr);
                            if (detail != null) {
                                ai = detail;
                                initData();
                            }
                        }
                        else if (msg.what == 118) {
                            // Code 118 hits the same endpoint as code 50, but only the unsigned-in
                            // count is taken. The local variable shadows the field, so the
                            // displayed activity is not replaced.
                            ActInfo ai = MyJSON.ActDetailedResult(jsonStr);
                            if (ai != null) {
                                unsign_vol_total = ai.getUnsign_vol_total();
                                showWeiQianDao();
                            }
                        }
                        // 设置活动生命周期状态
                        else if (msg.what == 51) {
                            // codes[1] holds the status the server now reports for the activity.
                            int[] codes = MyJSON.setActConditionResult(jsonStr);
                            if (codes != null) {
                                if(retuenIntent == null){
                                    retuenIntent = new Intent(context, ActListFragment.class);
                                }
                                // The buttons are redrawn from this returned status, so the toast
                                // switch below relies on oper_code instead.
                                act_active = codes[1];
                                retuenIntent.putExtra("act_id",act_id);
                                retuenIntent.putExtra("act_active",act_active);
                                // Result code 0x202 with act_id and act_active lets the list
                                // screen that started this one update that row.
                                setResult(0x202,retuenIntent);

                                initButtonType();
                                // The toast follows the operation sent, offset by 5, so oper 3
                                // lands on case 8 and unfreeze (8) on case 13, while the buttons
                                // follow the returned status.
                                switch (oper_code + 5) {
                                    case 8:
                                        Toast.makeText(context,
                                                getString(R.string.act_start_entered),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        break;
                                    case 9:
                                        Toast.makeText(context,
                                                getString(R.string.act_start),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        break;
                                    case 10:
                                        Toast.makeText(context,
                                                getString(R.string.act_end),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        break;
                                    case 11:
                                        Toast.makeText(context,
                                                getString(R.string.act_cancel),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        break;
                                    case 12:
                                        Toast.makeText(context,
                                                getString(R.string.act_ice),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        break;
                                    case 13:
                                        Toast.makeText(context,
                                                getString(R.string.act_unice),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        break;
                                }
                            }

                        }
                        else if (msg.what == 58) {
                            // urls[0] is the page URL, and urls[1] and urls[2] are the share title
                            // and text passed on to WebActivity.
                            String[] urls = MyJSON.partakeOfActResult(jsonStr);
                            if (urls != null) {
                                Intent new_intent = new Intent(context, WebActivity.class);
                                new_intent.putExtra("url", urls[0]);
                                new_intent.putExtra("share_title", urls[1]);
                                new_intent.putExtra("share_text", urls[2]);
                                startActivity(new_intent);
                            } else {
                                Toast.makeText(context,
                                        R.string.share_error,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                    else if ("101".equals(result)) {
                        // The new task is started with NEW_TASK and CLEAR_TASK, which removes this
                        // screen and the rest of the back stack before the login screen opens.
                        Toast.makeText(context,
                                getString(R.string.login_too_long_time),
                                Toast.LENGTH_SHORT)
                                .show();
                        Intent new_intent = new Intent(context, LoginActivity.class);
                        new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        new_intent.putExtra("come_my", "token");
                        startActivity(new_intent);
                    }
                    else if (msg.what==19) {
                        // This is checked only after result "0" and "101", so a reply with code 19
                        // reaches it only when its result is some other value.
                        Toast.makeText(context,
                                jsonStr,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                    else {
                        // Fallback for failed results. strs[1] is the server's message, shown when
                        // non-empty, otherwise a generic error string.
                        String[] strs = MyJSON.codeMessageResult(jsonStr);
                        if (strs[1] != null && strs[1].length() > 0) {
                            Toast.makeText(context,
                                    strs[1],
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                        else {
                            Toast.makeText(context,
                                    R.string.error,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
                // Stops the pull-to-refresh spinner once any reply has been handled. init and the
                // share click set it spinning.
                if (refresh_srl.isRefreshing()) {
                    refresh_srl.setRefreshing(false);
                }
            }
        }
    };

    /**
     * Confirmation shown before ending an activity, reached through the code 118 reply. The
     * message text depends on whether any signed-up volunteer has not signed in. Confirming sends
     * operation 5, the same code the right button sends for status 4.
     */
    private void showWeiQianDao() {
        final YesOrNoDialog dialog = new YesOrNoDialog(context);
        // -1 (not yet loaded) and 0 both take the else branch.
        if (unsign_vol_total > 0){

            dialog.setMessageText(getResources().getString(R.string.set_act_condition_cue_2));
            dialog.setOnBtnOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setActConditionFttp(5);
                    dialog.dismiss();
                }
            });
        }else{

            dialog.setMessageText(getResources().getString(R.string.set_act_condition_cue_1));
            dialog.setOnBtnOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setActConditionFttp(5);
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init looks up the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_message_layout);

        context = this;

        // A group id of 0 is treated like 5, so such users get the follow and sign-up buttons.
        power = AppInfo.userInfo.getGroupid();
        if(power == 0){
            power = 5;
        }

        userName = AppInfo.userInfo.getUsername();
        Log.d("tag",userName);

        act_active = 0;

        init();

    }

    private void init() {
        refresh_srl = (SwipeRefreshLayout) findViewById(R.id.act_msg_refresh_srl);
        refresh_srl.setColorSchemeResources(R.color.volunteer_top_color);
        refresh_srl.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                getActInfo();
            }
        });
        // The spinner stays on until the first reply reaches the handler.
        refresh_srl.setRefreshing(true);

        // TextureMapView needs the lifecycle forwarding done in onResume, onPause,
        // onSaveInstanceState and onDestroy below.
        mapView = (TextureMapView) findViewById(R.id.act_map_iv);
        //获取地图控制器
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        ImageView back_iv = (ImageView) findViewById(R.id.head2_back_iv);
        act_head_right_tv = (TextView) findViewById(R.id.head2_right_tv);

        act_m_type_tv = (TextView) findViewById(R.id.act_m_type_tv);
        act_content_tv = (TextView) findViewById(R.id.act_content_tv);
        act_enter_time_tv = (TextView) findViewById(R.id.act_enter_time_tv);
        act_time_tv = (TextView) findViewById(R.id.act_time_tv);
        act_longtime_tv = (TextView) findViewById(R.id.act_longtime_tv);
        act_createdname_tv = (TextView) findViewById(R.id.act_createdname_tv);
        act_address_tv = (TextView) findViewById(R.id.act_address_tv);
        act_contacts_tv = (TextView) findViewById(R.id.act_contacts_tv);
        act_telenum_tv = (TextView) findViewById(R.id.act_telenum_tv);

        join_count_tv = (TextView) findViewById(R.id.act_join_count_tv);
        join_limit_tv = (TextView) findViewById(R.id.act_join_limit_tv);

        title_tv = (TextView) findViewById(R.id.head2_title_tv);

        RelativeLayout act_entered_rl = (RelativeLayout) findViewById(R.id.act_entered_rl);
        act_button_rl = (RelativeLayout) findViewById(R.id.act_button_rl);
        act_left_btn = (Button) findViewById(R.id.act_left_btn);
        act_right_btn = (Button) findViewById(R.id.act_right_btn);
        act_ll = (LinearLayout) findViewById(R.id.act_ll);

        act_call_iv = (ImageView) findViewById(R.id.act_call_iv);
        act_points_tv = (TextView) findViewById(R.id.act_points_tv);

        back_iv.setOnClickListener(this);
        act_call_iv.setOnClickListener(this);
        act_head_right_tv.setOnClickListener(this);
        act_head_right_tv.setVisibility(View.GONE);
        act_entered_rl.setOnClickListener(this);
        act_left_btn.setOnClickListener(this);
        act_right_btn.setOnClickListener(this);

        // The first load is sent only after every view and listener exists, because the reply
        // writes to those views.
        act_id = getIntent().getIntExtra("act_id", -1);

        getActInfo();
    }

    /**
     * Fills every field from ai, draws the buttons, centres the map on the activity and schedules
     * the next reload. It does nothing while ai is null.
     */
    private void initData() {
        if (ai != null) {
            title_tv.setText(ai.getAct_name());
            // Status and sign-up flag come from the fresh detail, and any local changes made by
            // earlier replies are replaced.
            act_active = ai.getAct_active();
            isSignup = ai.isSignup();

                act_m_type_tv.setText(ai.getAct_name());
                act_content_tv.setText(ai.getAct_desc());
                act_enter_time_tv.setText(TimeUtil.getTimeString(ai
                        .getSignup_begin())
                        + "\n~"
                        + TimeUtil.getTimeString(ai.getSignup_end()));
                // An end time of 0 means no limit; the timer chain below then never waits for an
                // end time.
                if (ai.getEndTime() == 0) {
                    // 如果结束时间为0，用不限代替
                    act_time_tv.setText(TimeUtil
                            .getTimeString(ai.getStartTime()) + "\n~"
                            + getString(R.string.not_max));
                } else {
                    act_time_tv.setText(TimeUtil.getTimeString(ai
                            .getStartTime())
                            + "\n~"
                            + TimeUtil.getTimeString(ai.getEndTime()));
                }
                act_longtime_tv.setText(TimeUtil.getTimeBySecond(context, ai.getLongTime()));
                act_createdname_tv.setText(ai.getCreatedName());
                act_address_tv.setText(ai.getAddress());
                act_contacts_tv.setText(ai.getContacts());
                act_telenum_tv.setText(ai.getTeleNum());
                // -1 marks a missing value, and the old text is kept in that case.
                if (ai.getJoinNumber() != -1) {
                    join_count_tv.setText("" + ai.getJoinNumber());
                }
                // A limit of 0 is shown as the no-limit string. For example, a limit of 0 shows
                // not_max and a limit of 30 shows "30".
                if (ai.getJoinCount() != -1) {
                    if (ai.getJoinCount() == 0) {
                        join_limit_tv.setText(R.string.not_max);
                    }else{
                        join_limit_tv.setText("" + ai.getJoinCount());
                    }
                }

                act_points_tv.setText(ai.getPoints());

                // Must run after act_active and isSignup are updated above, because it reads both.
                initButtonType();

                // 地图

                LatLng latLng = new LatLng(ai.getLatitude(),ai.getLongitude());
                // Zoom level 16 centred on the activity's coordinates. A marker is then added at
                // the same point.
                MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(16).build();
                //地图状态更新
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                aMap.setMapStatus(mMapStatusUpdate);

                MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding));
                //在地图上添加Marker，并显示
                aMap.addOverlay(options);

                // Times from the server are compared in seconds, so the current time is converted
                // from milliseconds.
                long now = System.currentTimeMillis()/1000;

                // 到下一个时间节点时重新获取活动信息
                if(now < ai.getSignup_begin()){
                    // The first boundary still ahead wins. For example, with now = 1000 and
                    // signup_begin = 1600, the reload fires in 600 s, and that reload schedules
                    // the next boundary. Once the end time has passed, or when it is 0 and start
                    // is past, nothing is scheduled.
                    toTimer(ai.getSignup_begin() - now);
                }else if(now < ai.getSignup_end()){
                    toTimer(ai.getSignup_end() - now);
                }else if(now < ai.getStartTime()){
                    toTimer(ai.getStartTime() - now);
                }else if(now < ai.getEndTime()){
                    toTimer(ai.getEndTime() - now);
                }



        }
    }

    /**
     * Schedules one reload after the given number of seconds. The task posts 0x55 to the handler
     * instead of touching views, because it runs on the timer's own thread.
     */
    private void toTimer(long time) {

        if(timer == null){
            // Created as a daemon the first time it is needed and reused by later calls.
            timer = new Timer(true);
        }
        // Cancelling the earlier task keeps only one reload pending when initData runs again.
        if(task != null){
            task.cancel();
            task = null;
        }
        task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0x55);
            }
        };

        // Seconds become milliseconds here. For example, 600 gives a 600000 ms delay.
        timer.schedule(task, time*1000);//延时 time 秒后执行任务
    }

    /**
     * Sets button visibility, labels and enabled state from the pair power × act_active. The
     * clicks in onClick assume the same mapping, so both switches must change together.
     */
    private void initButtonType() {
        switch (power) {
            case 3:
                // Group 3 sees only the info layout and no action buttons.
                act_button_rl.setVisibility(View.GONE);
                act_ll.setVisibility(View.VISIBLE);
                break;
            case 4:
                act_ll.setVisibility(View.VISIBLE);
                // Admin left and right buttons per status. Status 1 offers start sign-up or
                // cancel, 3 offers start or freeze, 4 offers scan sign-in or end, 5 offers
                // appraise and share, 6 shows nothing actionable, and 7 offers unfreeze.
                switch (act_active) {
                    // 1-登记
                    case 1:
                        act_left_btn.setVisibility(View.VISIBLE);
                        setViewEnabled(act_right_btn, true);
                        setViewEnabled(act_left_btn, true);
                        act_head_right_tv.setVisibility(View.GONE);
                        act_right_btn.setText(getString(R.string.act_cancel));
                        act_left_btn.setText(getResources().getString(R.string.act_start_enter));
                        break;
                    // 3-报名
                    case 3:
                        act_left_btn.setVisibility(View.VISIBLE);
                        setViewEnabled(act_right_btn, true);
                        setViewEnabled(act_left_btn, true);
                        act_head_right_tv.setVisibility(View.GONE);
                        act_left_btn.setText(getResources().getString(R.string.act_start));
                        act_right_btn.setText(getString(R.string.freeze));
                        break;
                    // 4-签到
                    case 4:
                        act_left_btn.setVisibility(View.VISIBLE);
                        setViewEnabled(act_right_btn, true);
                        setViewEnabled(act_left_btn, true);
                        act_head_right_tv.setVisibility(View.GONE);
                        act_left_btn.setText(getString(R.string.sca_sign));
                        act_right_btn.setText(getString(R.string.end));

                        break;
                    // 5-结束
                    case 5:
                        // At status 5 the right button is disabled and the left button stays
                        // enabled from the earlier state, with its text changed to appraise.
                        setViewEnabled(act_right_btn, false);
                        act_left_btn.setVisibility(View.VISIBLE);
                        act_left_btn.setText(getString(R.string.appraise));
                        act_right_btn.setText(getString(R.string.end));
                        act_head_right_tv.setText(R.string.share);
                        act_head_right_tv.setVisibility(View.VISIBLE);
                        break;
                    // 6-撤销
                    case 6:
                        setViewEnabled(act_right_btn, false);
                        act_left_btn.setVisibility(View.GONE);
                        act_head_right_tv.setVisibility(View.GONE);
                        act_right_btn.setText(getString(R.string.act_cancel));
                        break;
                    // 7-冻结
                    case 7:
                        setViewEnabled(act_right_btn, true);
                        act_left_btn.setVisibility(View.GONE);
                        act_head_right_tv.setVisibility(View.GONE);
                        act_right_btn.setText(getString(R.string.unfreeze));
                        break;
                }
                break;
            // Users always get the follow toggle on the left. The right button depends on the
            // status.
            case 5:
                act_ll.setVisibility(View.GONE);
                act_left_btn.setVisibility(View.VISIBLE);
                // The focus flag is read without a null check, so this branch needs ai to be
                // loaded.
                if (ai.getFocus_on() == 0) {
                    act_left_btn.setText(getResources().getString(R.string.follow_act));
                } else {
                    act_left_btn.setText(getResources().getString(R.string.cancel_follow_act));
                }
                act_right_btn.setVisibility(View.VISIBLE);
                switch (act_active) {
                    // 1-登记
                    case 1:
                        setViewEnabled(act_right_btn, false);
                        act_right_btn.setText(getString(R.string.act_not_strat));
                        act_head_right_tv.setVisibility(View.GONE);
                        break;
                    // 3-报名
                    case 3:
                        act_head_right_tv.setVisibility(View.GONE);
                        // Sign-up is blocked only when the activity is full and the user is not
                        // already in. For example, a limit of 20 with 20 joined disables it for a
                        // new user, while a signed-up user can still cancel. With a joined count
                        // of 0 the button stays enabled.
                        if (ai.getJoinNumber() != 0
                                && ai.getJoinNumber() == ai.getJoinCount()
                                && !isSignup) {
                            setViewEnabled(act_right_btn, false);
                        } else {
                            act_right_btn.setEnabled(true);
                        }
                        setVSignup(isSignup);
                        break;
                    // 4-签到
                    case 4:
                        act_head_right_tv.setVisibility(View.GONE);
                        if (isSignup) {

                            // sign_in values 0 and 1 keep the button active. onClick sends the
                            // sign-in request for 0 and opens the QR code screen for 1. Any other
                            // value shows signed and is disabled.
                            if (ai.getSign_in() == 0 || ai.getSign_in() == 1) {
                                act_right_btn.setEnabled(true);
                                act_right_btn.setText(getString(R.string.sign));
                            } else {
                                setViewEnabled(act_right_btn, false);
                                act_right_btn.setText(getString(R.string.signed));
                            }
                        } else {
                            setViewEnabled(act_right_btn, false);
                            act_right_btn.setText(getString(R.string.sign));
                        }
                        break;
                    // 5-结束
                    case 5:
                        setViewEnabled(act_right_btn, false);
                        act_right_btn.setText(getString(R.string.end));
                        act_head_right_tv.setText(R.string.share);
                        act_head_right_tv.setVisibility(View.VISIBLE);
                        break;
                    // 6-撤销
                    case 6:
                        act_head_right_tv.setVisibility(View.GONE);
                        setViewEnabled(act_right_btn, false);
                        act_right_btn.setText(getString(R.string.act_cancel));
                        break;
                    // 7-冻结
                    case 7:
                        act_head_right_tv.setVisibility(View.GONE);
                        setViewEnabled(act_right_btn, false);
                        act_right_btn.setText(getString(R.string.freezeed));
                        break;
                }
                break;
        }
    }

    /**
     * Keeps the enabled state and the text colour in step, so disabled buttons are drawn in the
     * background colour.
     */
    private void setViewEnabled(Button btn, boolean flag) {
        if (flag) {
            btn.setEnabled(true);
            btn.setTextColor(getResources().getColor(R.color.btn_text_color));
        } else {
            btn.setEnabled(false);
            btn.setTextColor(getResources().getColor(R.color.act_bg));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head2_back_iv:
                finish();
                break;
            case R.id.head2_right_tv:
                // The spinner is cleared by the handler once the reply for either request arrives.
                refresh_srl.setRefreshing(true);
                if (act_active == 5) {
                    partakeOfAct();
                } else {
                    getActInfo();
                }
                break;
            case R.id.act_entered_rl:
                // Opens the sign-up list. act_id is added only when ai has loaded.
                Intent new_intent = new Intent(context, EnteredListActivity.class);
                if(ai != null){
                    new_intent.putExtra("act_id",ai.getAct_id());
                }
                startActivity(new_intent);
                break;

            case R.id.act_left_btn:
                // Each branch sends a request or opens a screen, and the visible state changes
                // only when the reply arrives.
                switch (power) {
                    case 3:
                        Toast.makeText(context,
                                getString(R.string.vetted_approved),
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 4:
                        // 管理员
                        switch (act_active) {
                            // 1-登记
                            case 1:
                                // Admin left button: status 1 sends operation 3, status 3 sends 4,
                                // status 4 opens the scanner and status 5 opens appraisals. All of
                                // these go through the confirmation dialog in setActCondition,
                                // except the scanner and appraisals.
                                setActCondition(3);
                                break;
                            // 3-报名
                            case 3:
                                setActCondition(4);
                                break;
                            // 4-签到
                            case 4:
                                // 调用摄像头扫一扫
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // On Android 6 and later, camera and storage access are
                                    // requested at runtime. The scanner opens from
                                    // onRequestPermissionsResult with the same request code,
                                    // 0x651.
                                    String[] mPermissionList = new String[] {
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    };
                                    // shouldShowRequestPermissionRationale is true after an
                                    // earlier denial, so the hint toast appears before asking
                                    // again.
                                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        // 检查权限
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                                            // 如果没有权限弹出提示
                                            Toast.makeText(context, getResources().getString(R.string.turn_on_camera_no), Toast.LENGTH_SHORT).show();
                                        }
                                        ActivityCompat.requestPermissions(this, mPermissionList, 0x651);
                                    } else {
                                        // 否则向申请权限
                                        ActivityCompat.requestPermissions(this, mPermissionList, 0x651);

                                    }
                                } else {
                                    // 无需询问权限，直接启动摄像头
                                    toCamera();
                                }
                                break;
                            // 5-结束
                            case 5:
                                // 评价
                                Intent intent_app = new Intent(context,
                                        AppraiseListActivity.class);
                                intent_app
                                        .putExtra("username", userName);
                                // ai is read directly, so this path relies on the detail having
                                // loaded.
                                intent_app.putExtra("act_id", ai.getAct_id());
                                startActivity(intent_app);
                                break;
                        }
                        break;
                    case 5:
                        // 用户
                        if (ai.getFocus_on() == 0) {
                            followAct(1);
                        } else {
                            followAct(0);
                        }
                        break;
                }
                break;
            case R.id.act_right_btn:
                switch (power) {
                    case 3:
                        Toast.makeText(context,
                                getString(R.string.refused),
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 4:
                        // 管理员
                        switch (act_active) {
                            // 1-登记
                            case 1:
                                // Admin right button: status 1 sends operation 6, status 3 sends
                                // 7, status 4 sends 5 and status 7 sends 8. Statuses 5 and 6 send
                                // nothing.
                                setActCondition(6);
                                break;
                            // 3-报名
                            case 3:
                                setActCondition(7);
                                break;
                            // 4-签到
                            case 4:
                                // Operation 5 does not open the dialog at once. setActCondition
                                // first asks the server for the unsigned-in count, and
                                // showWeiQianDao then confirms.
                                setActCondition(5);
                                break;
                            // 7-冻结
                            case 7:
                                // Operation 8 unfreezes. The handler shows the unfreeze toast for
                                // it, even though the returned status is the same as start
                                // sign-up.
                                setActCondition(8);
                                break;
                        }
                        break;
                    case 5:
                        // 用户
                        switch (act_active) {
                            // 3-报名
                            case 3:
                                // Toggles sign-up: 0 cancels when already signed up and 1 signs up
                                // otherwise.
                                if (isSignup) {
                                    setEnter(0);
                                } else {
                                    setEnter(1);
                                }
                                break;
                            // 4-签到
                            case 4:
                                // Does nothing for users who have not signed up or whose sign_in
                                // is not 0 or 1, matching the disabled states set in
                                // initButtonType.
                                if (isSignup) {
                                    if (ai.getSign_in() == 0) {
                                        signHttp();
                                    } else if (ai.getSign_in() == 1) {
                                        goMyQRCodeActivity();
                                    }
                                }
                                break;
                        }
                        break;
                }
                break;
            case R.id.act_call_iv:
                // The dialer opens only for a number that TelephoneNumberUtil accepts. ACTION_DIAL
                // fills in the number without placing the call.
                if(ai != null && TelephoneNumberUtil.isPhoneNumber(ai.getTeleNum())){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ai.getTeleNum()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    Toast.makeText(context,getString(R.string.telephone_error),Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Only swaps the right button's label between cancel sign-up and sign-up. Its enabled state is
     * left unchanged.
     */
    private void setVSignup(boolean flag) {
        if (flag) {
            act_right_btn.setText(getResources().getString(R.string.cancel_enter));
        } else {
            act_right_btn.setText(getResources().getString(R.string.enter));
        }
    }

    // 1为报名，0为取消报名
    private void setEnter(int isE) {
        // The reply arrives with code 42, and its sign-up flag decides whether the local count
        // goes up or down.
        HashMap<String, String> map  = new HashMap<String, String>();
        map.put("username",userName);
        map.put("act_id", "" + ai.getAct_id());
        map.put("signed_up", "" + isE);
        HttpThread ht = new HttpThread(context, "act/signed_up/", mHandler,
                42, map, 18);
        ht.start();
    }

    /**
     * Loads the full detail with code 50. The handler then replaces ai and calls initData. The
     * pull-to-refresh, the timer and the header button all use it.
     */
    private void getActInfo() {
        if (act_id != -1) {
            HashMap<String, String> map  = new HashMap<String, String>();
            map.put("username",userName);
            map.put("act_id", String.valueOf(act_id));
            HttpThread sht = new HttpThread(context, "act/message/", mHandler,
                    50, map, 17);
            sht.start();
        } else {
            Toast.makeText(context, getResources().getString(R.string.error), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Sign-in request. A success reply with code 43 sets sign_in to 1 locally and opens the QR
     * code screen.
     */
    private void signHttp() {
        HashMap<String, String> map  = new HashMap<String, String>();
        map.put("username",userName);
        map.put("act_id", "" + ai.getAct_id());
        HttpThread sht = new HttpThread(context, "act/signed_in/", mHandler, 43, map, 18);
        sht.start();
    }

    /**
     * iso is sent as the focus value: 1 to follow and 0 to unfollow. The code 48 handler toggles
     * the local flag without reading it.
     */
    private void followAct(int iso) {
        HashMap<String, String> map  = new HashMap<String, String>();
        map.put("username",userName);
        map.put("act_id", "" + ai.getAct_id());
        map.put("focus", "" + iso);
        HttpThread sht = new HttpThread(context, "act/focus_on_act/", mHandler, 48, map, 18);
        sht.start();
    }

    /**
     * Fetches the article for a finished activity. The reply with code 58 opens it in WebActivity
     * with share data, and no username is sent.
     */
    private void partakeOfAct() {
        HashMap<String, String> map  = new HashMap<String, String>();
        map.put("act_id", "" + ai.getAct_id());
        HttpThread sht = new HttpThread(context, "act/article/", mHandler, 58, map, 17);
        sht.start();
    }

    /**
     * Asks for confirmation before changing status with the given operation code. Operation 5 goes
     * through getNewData, and the dialog is built in showWeiQianDao once the count arrives.
     */
    private void setActCondition(final int type) {
        final YesOrNoDialog dialog = new YesOrNoDialog(context);
        // This cached count is overwritten by the code 118 reply when type is 5, so the end prompt
        // uses the fresh server value.
        unsign_vol_total = ai.getUnsign_vol_total();
        // The dialog built above is never shown for type 5, because showWeiQianDao creates its
        // own.
        if(type == 5){
            getNewData();//查询是否有未签到的义工
        }else{
            dialog.setMessageText(getResources().getString(R.string.set_act_condition_cue_1));
            dialog.setOnBtnOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setActConditionFttp(type);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Sends the status change. The reply with code 51 updates act_active, redraws the buttons,
     * sets the caller's result and picks the toast from oper_code.
     */
    private void setActConditionFttp(final int type) {
        HashMap<String, String> map  = new HashMap<String, String>();
        map.put("username",userName);
        map.put("act_id", "" + ai.getAct_id());
        map.put("is_tpl", "0");
        map.put("oper_code", "" + type);
        // Must be stored before the thread starts so the handler can pick the matching toast when
        // the reply arrives.
        oper_code = type;
        HttpThread sht = new HttpThread(context, "act/update_status/", mHandler, 51, map, 18);
        sht.start();
    }

    /**
     * Opens the user's own QR code screen. It is used after a successful sign-in and when an
     * already signed-in user taps the sign button.
     */
    private void goMyQRCodeActivity(){
        Intent new_intent = new Intent(context, MyQRCodeActivity.class);
        startActivity(new_intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Baidu map view must receive the activity's lifecycle calls. The same applies in
        // onPause, onSaveInstanceState and onDestroy.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Lets the map view store its own state in the same bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        // Cancels the pending reload and the timer's thread, so nothing posts to the handler after
        // the activity is gone.
        if(task != null){
            // Both the task and the timer are cancelled, which also ends the timer's daemon
            // thread.
            task.cancel();
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 0x651 is the request code used by the scan button, and other codes are ignored.
        switch (requestCode) {
            case 0x651:
                // grantResults[0] belongs to CAMERA, the first entry in the requested list, so
                // only the camera grant decides whether the scanner opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限被用户同意，开启 摄像头
                    toCamera();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the sign-in scanner for this activity and passes the username and activity id. It
     * reads ai, so the detail must have loaded.
     */
    private void toCamera() {
        Intent new_intent = new Intent(context, ScanSignActivity.class);
        new_intent.putExtra("username",userName);
        new_intent.putExtra("act_id",ai.getAct_id());
        startActivity(new_intent);
    }

    /**
     * Same request as getActInfo but tagged 118, so the handler only reads the unsigned-in count
     * and then shows the end confirmation instead of redrawing the screen.
     */
    private void getNewData() {
        if (act_id != -1) {
            HashMap<String, String> map  = new HashMap<String, String>();
            map.put("username",userName);
            map.put("act_id", String.valueOf(act_id));
            HttpThread sht = new HttpThread(context, "act/message/", mHandler,
                    118, map, 17);
            sht.start();
        } else {
            Toast.makeText(context, getResources().getString(R.string.error), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
