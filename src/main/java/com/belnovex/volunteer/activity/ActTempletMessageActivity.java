/*
 * Shows one activity template's details and lets a street administrator approve or refuse it.
 * onCreate reads tpl_id, presets a result of -11 and requests the details. mHandler receives the
 * reply under what 53, stores it in info, and showInfo rebuilds the label/value rows through
 * addRow; the vet buttons appear only for group 3 on a status-2 template. Approve or refuse goes
 * through a confirmation dialog to vetTemplet, which remembers oper_code and posts the status
 * change. The what 55 reply picks its toast from oper_code, replaces the result with the real
 * tpl_id and finishes, and every reply dismisses the shared progress dialog.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.dialog.CircleProgressBarDialog;
import com.belnovex.volunteer.dialog.YesOrNoDialog;
import com.belnovex.volunteer.entity.ActTempletInfo;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.TimeUtil;

import java.util.HashMap;

/**
 * 活动模板详情。街道管理员(3)可审核待归档(tpl_status 2)的模板：通过或拒绝。
 * 返回给模板列表 514：审核后 "tpl_id" 为该模板id（列表删去此行），未审核为 -11。
 */
public class ActTempletMessageActivity extends Activity implements View.OnClickListener {
    private Context context;
    /**
     * Created lazily by showDialog and reused for both requests; the handler dismisses it after
     * every message, whatever the outcome.
     */
    private CircleProgressBarDialog cDialog;
    private LinearLayout content_ll;//模板信息
    private View btn_ll;//审核按钮
    /**
     * Stays -1 when the launching intent has no tpl_id extra. The value is sent in both requests
     * and returned in the result after a successful vet.
     */
    private int tpl_id = -1;//模板id
    private ActTempletInfo info;
    /**
     * Set by vetTemplet before its request starts, so the what 55 reply can choose the approve or
     * refuse toast; null until a vet is sent.
     */
    private String oper_code;//审核：1通过，0拒绝

    /**
     * 53 模板详情，55 审核结果
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                String jsonStr = (String) msg.obj;
                // A null or empty payload skips all handling and only reaches the dialog dismissal
                // below.
                if (jsonStr != null && jsonStr.length() > 0) {
                    // For what 19 the payload itself is toasted without any JSON parsing.
                    if (msg.what == 19) {
                        Toast.makeText(context, jsonStr, Toast.LENGTH_SHORT).show();
                    } else {
                        // Code 0 is success, 101 sends the user to login, and any other code shows
                        // the message at index 1 of codeMessageResult, or a generic error when
                        // that is empty.
                        String code = MyJSON.onlyOneResult(jsonStr);
                        if ("0".equals(code)) {
                            if (msg.what == 53) {//模板详情
                                info = MyJSON.ActTempleResult(jsonStr, context);
                                // A null parse result leaves info unchanged and shows a data error
                                // instead of rows.
                                if (info != null) {
                                    showInfo();
                                } else {
                                    Toast.makeText(context, R.string.data_error, Toast.LENGTH_SHORT).show();
                                }
                            } else if (msg.what == 55) {//审核成功
                                if ("1".equals(oper_code)) {
                                    Toast.makeText(context, R.string.vetted_approved, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.refused, Toast.LENGTH_SHORT).show();
                                }
                                // Replaces the -11 result set in onCreate with the real id, so the
                                // list receiving code 514 knows which row to drop.
                                Intent intent = new Intent();
                                intent.putExtra("tpl_id", tpl_id);
                                setResult(514, intent);
                                finish();
                            }
                        } else if ("101".equals(code)) {
                            Toast.makeText(context, getString(R.string.login_too_long_time), Toast.LENGTH_SHORT).show();
                            // The login screen opens in a cleared task; this activity does not
                            // call finish itself here.
                            Intent intent_login = new Intent(context, LoginActivity.class);
                            intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//把所有活动清空
                            intent_login.putExtra("come_my", "token");
                            startActivity(intent_login);
                        } else {
                            String backCode[] = MyJSON.codeMessageResult(jsonStr);
                            if (backCode[1] != null && backCode[1].length() > 0) {
                                Toast.makeText(context, backCode[1], Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
            // Runs for every message, including null or empty payloads, so any reply clears the
            // spinner.
            if (cDialog != null) {
                cDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_message_layout);
        context = this;
        // A missing extra gives -1, which is still sent in the detail request.
        tpl_id = getIntent().getIntExtra("tpl_id", -1);
        // 未审核就返回时列表不变
        Intent intent = new Intent();
        intent.putExtra("tpl_id", -11);
        // Because the result is set before any request, going back or a failed load still reports
        // -11 under code 514.
        setResult(514, intent);
        // init must run before the request so that content_ll and btn_ll exist when the reply
        // reaches showInfo.
        init();
        getTempletInfo();
    }

    /*初始化数据*/
    private void init() {
        TextView head_title_tv = (TextView) findViewById(R.id.head_title_tv);
        head_title_tv.setText(getString(R.string.tpl_m_title));
        ImageView head_back_iv = (ImageView) findViewById(R.id.head_back_iv);
        head_back_iv.setOnClickListener(this);
        content_ll = (LinearLayout) findViewById(R.id.tpl_m_content_ll);
        btn_ll = findViewById(R.id.tpl_m_btn_ll);
        findViewById(R.id.tpl_m_approve_btn).setOnClickListener(this);
        findViewById(R.id.tpl_m_refuse_btn).setOnClickListener(this);
    }

    /*请求模板详情*/
    private void getTempletInfo() {
        HashMap<String, String> map = new HashMap<>();
        // AppInfo.userInfo must already be set by login before this screen opens.
        map.put("username", AppInfo.userInfo.getUsername());
        map.put("tpl_id", tpl_id + "");
        // The reply is handled in mHandler under what 53.
        HttpThread ht = new HttpThread(context, "act/tpl_message/", mHandler, 53, map, 17);
        ht.start();
        // The spinner is shown after the thread starts; the handler hides it.
        showDialog();
    }

    /*审核模板：oper_code 1通过，0拒绝*/
    private void vetTemplet(String oper) {
        // Stored before the request so the reply toast matches the chosen action.
        oper_code = oper;
        HashMap<String, String> map = new HashMap<>();
        map.put("username", AppInfo.userInfo.getUsername());
        // The template id goes in the act_id field and is sent together with is_tpl 1.
        map.put("act_id", tpl_id + "");
        map.put("is_tpl", "1");
        map.put("oper_code", oper);
        // The reply is handled in mHandler under what 55.
        HttpThread ht = new HttpThread(context, "act/update_status/", mHandler, 55, map, 18);
        ht.start();
        showDialog();
    }

    /*显示模板信息，空的项不显示*/
    private void showInfo() {
        // Clearing first keeps a repeated what 53 reply from duplicating the rows.
        content_ll.removeAllViews();
        addRow(R.string.tpl_m_name, info.getTpl_name());
        addRow(R.string.tpl_m_type, info.getTpl_type_name());
        // Categories 1, 2 and 3 each add a row; any other value adds no category row.
        switch (info.getTpl_category()) {
            case 1:
                addRow(R.string.tpl_m_category, getString(R.string.only_one));
                break;
            case 2:
                String cycle = getString(R.string.cycle);
                // Example: frequency type 1 with frequency 3 gives the cycle label, a space, the
                // week label, a full-width colon and 3. Types other than 1 or 2 leave just the
                // cycle label.
                if (info.getTpl_frequency_type() == 1) {
                    cycle = cycle + " " + getString(R.string.cycle_week) + "：" + info.getTpl_frequency();
                } else if (info.getTpl_frequency_type() == 2) {
                    cycle = cycle + " " + getString(R.string.cycle_month) + "：" + info.getTpl_frequency();
                }
                addRow(R.string.tpl_m_category, cycle);
                break;
            case 3:
                addRow(R.string.tpl_m_category, getString(R.string.time_limit));
                break;
        }
        addRow(R.string.tpl_m_desc, info.getTpl_desc());
        // Both ends are checked because concatenating a null would produce the text "null", which
        // addRow's own null check cannot catch.
        if (info.getTpl_period_begin() != null && info.getTpl_period_end() != null) {
            addRow(R.string.tpl_m_period, info.getTpl_period_begin() + " ~ " + info.getTpl_period_end());
        }
        if (info.getTpl_begin_time() != null && info.getTpl_end_time() != null) {
            addRow(R.string.tpl_m_time, info.getTpl_begin_time() + " ~ " + info.getTpl_end_time());
        }
        addRow(R.string.tpl_m_duration, TimeUtil.getTimeBySecond(context, info.getTpl_duration()));
        // The concatenated text is never null, so these two rows always appear.
        addRow(R.string.tpl_m_enter_begin, info.getTpl_begin_hours() + getString(R.string.hour));
        addRow(R.string.tpl_m_enter_end, info.getTpl_end_hours() + getString(R.string.hour));
        // A score of -1 adds no score row.
        if (info.getTpl_score() != -1) {
            addRow(R.string.tpl_m_score, info.getTpl_score() + "");
        }
        // A join limit of 0 shows the not_max text; any other value is shown as the number.
        if (info.getTpl_join_limit() == 0) {
            addRow(R.string.tpl_m_join_limit, getString(R.string.not_max));
        } else {
            addRow(R.string.tpl_m_join_limit, info.getTpl_join_limit() + "");
        }
        addRow(R.string.tpl_m_location, info.getTpl_location());
        addRow(R.string.tpl_m_publish_name, info.getTpl_publish_name());
        addRow(R.string.tpl_m_publish_tel, info.getTpl_publish_tel());
        addRow(R.string.street, info.getTpl_street_name());
        addRow(R.string.cmt, info.getTpl_cmt_name());
        addRow(R.string.xiaoqu, info.getTpl_ret_name());
        addRow(R.string.tpl_m_creater, info.getTpl_creater_name());
        addRow(R.string.tpl_m_created, info.getTpl_created());
        // 与模板列表相同：这个时间表示没有修改过
        if (!"70/01/01 08:00".equals(info.getTpl_updated())) {
            addRow(R.string.tpl_m_updated, info.getTpl_updated());
        }
        // Status values other than 0, 1 and 2 add no status row.
        switch (info.getTpl_status()) {
            case 0:
                addRow(R.string.tpl_m_status, getString(R.string.tpl_status_0));
                break;
            case 1:
                addRow(R.string.tpl_m_status, getString(R.string.tpl_status_1));
                break;
            case 2:
                addRow(R.string.tpl_m_status, getString(R.string.tpl_status_2));
                break;
        }
        addRow(R.string.tpl_m_approver, info.getTpl_approver_name());
        addRow(R.string.tpl_m_approve_time, info.getTpl_approve_time());
        addRow(R.string.tpl_m_remark, info.getTpl_remark());

        // 街道管理员审核待归档的模板
        if (AppInfo.userInfo.getGroupid() == 3 && info.getTpl_status() == 2) {
            btn_ll.setVisibility(View.VISIBLE);
        } else {
            btn_ll.setVisibility(View.GONE);
        }
    }

    /*添加一行：名称、内容*/
    private void addRow(int label, String value) {
        // Only null skips the row; an empty string still adds a row with a blank value.
        if (value == null) {
            return;
        }
        // Inflated with content_ll as parent but not attached, so the item's layout params apply
        // before addView attaches it.
        View v = LayoutInflater.from(context).inflate(R.layout.tpl_message_item_layout, content_ll, false);
        ((TextView) v.findViewById(R.id.tpl_m_item_label_tv)).setText(getString(label));
        ((TextView) v.findViewById(R.id.tpl_m_item_value_tv)).setText(value);
        content_ll.addView(v);
    }

    /*审核前确认*/
    private void showVetDialog(final String oper) {
        // vetTemplet runs only from this dialog's button listener, and the dialog is dismissed
        // right after the request starts.
        final YesOrNoDialog dialog = new YesOrNoDialog(context);
        if ("1".equals(oper)) {
            dialog.setMessageText(getString(R.string.tpl_m_approve) + "?");
        } else {
            dialog.setMessageText(getString(R.string.tpl_m_refuse) + "?");
        }
        dialog.setOnBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vetTemplet(oper);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Approve passes "1" and refuse "0", both through the confirmation dialog; back finishes
        // with whatever result is currently set.
        switch (v.getId()) {
            case R.id.head_back_iv:
                finish();
                break;
            case R.id.tpl_m_approve_btn:
                showVetDialog("1");
                break;
            case R.id.tpl_m_refuse_btn:
                showVetDialog("0");
                break;
        }
    }

    private void showDialog() {
        // Created on first use and reused afterwards, so the handler's dismiss always targets the
        // dialog that was shown.
        if (cDialog == null) {
            cDialog = new CircleProgressBarDialog(context);
        }
        cDialog.show();
    }
}
