/*
 * Shows a list of appraisal entries for one activity and lets the user score entries that have
 * none yet. onCreate resolves the username and act_id, then requests the list; the reply fills an
 * AppraiseAdapter. Tapping an unscored row opens AppraiseDialog, and a confirmed score is posted
 * for that row's user. The handler matches each reply to its request by what (63 for the list, 64
 * for an appraisal), updates the row on success and shows the server's message on failure. item_id
 * and score_int carry the pending appraisal from the dialog to its reply.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.adapter.AppraiseAdapter;
import com.belnovex.volunteer.dialog.AppraiseDialog;
import com.belnovex.volunteer.entity.AppraiseBaseInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;

public class AppraiseListActivity extends Activity {
    private Context context;
    private String username;
    /**
     * Read from the intent with default 0; sent with both the list request and every appraisal.
     */
    private int act_id;
    private ListView listView;
    /**
     * Null until the first successful list reply; rows are clickable only after updataInfo has set
     * the adapter, so the click handler always sees a loaded list.
     */
    private List<AppraiseBaseInfo> list;
    private AppraiseAdapter adapter;

    /**
     * Pending appraisal: the score and row position saved when it is sent, so its reply can mark
     * that row; -1 in either means nothing is pending.
     */
    private int score_int = -1;
    private int item_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appraise_list_layout);
        context = this;
        // An intent username that is missing or empty falls back to the "username" value saved
        // under "LoginInfo".
        username = getIntent().getStringExtra("username");
        if (username == null || username.length() <= 0) {
            username = SharedPreferencesUtil.getSPInfo(context, "LoginInfo", "username");
        }
        act_id = getIntent().getIntExtra("act_id", 0);
        init();
        getAppraiseData();
    }

    private void init() {
        TextView title = (TextView) findViewById(R.id.head_title_tv);
        title.setText(R.string.appraise);
        ImageView back_iv = (ImageView) findViewById(R.id.head_back_iv);
        listView = (ListView) findViewById(R.id.appraise_list_lv);

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppraiseListActivity.this.finish();
            }
        });

        // only entries without a score yet can be appraised
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A score of 0 is treated as not yet appraised; tapping a scored row does nothing.
                if (list.get(position).getScore() == 0) {
                    final AppraiseDialog dialog = new AppraiseDialog(context);
                    dialog.setOnBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A dialog score of 0 means no score was chosen; the dialog stays open
                            // and nothing is sent.
                            if (dialog.getScore_Int() == 0) {
                                Toast.makeText(context, R.string.not_has_score, Toast.LENGTH_SHORT).show();
                            } else {
                                // Saved before sending so the 64 reply can set this row's score
                                // without another list request.
                                item_id = position;
                                score_int = dialog.getScore_Int();
                                // The row's user name is sent as "username", not the username this
                                // screen was opened with.
                                setAppraiseData(score_int + "", dialog.getMessageText(), list.get(position).getUserName());
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.setOffBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Not cancelable, so only the confirm or close button ends the dialog.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    private void getAppraiseData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("act_id", act_id + "");
        // The list reply comes back with what 63.
        HttpThread ht = new HttpThread(context, "act/signed_list/", handler, 63, map,
                17);
        ht.start();
    }

    private void setAppraiseData(String score, String text, String user_name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", user_name);
        map.put("act_id", act_id + "");
        map.put("score", score);
        map.put("appraise_text", text);
        // The appraisal reply comes back with what 64.
        HttpThread ht = new HttpThread(context, "act/appraise/", handler, 64, map,
                18);
        ht.start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                String obj = (String) msg.obj;
                if (obj != null && obj.length() > 0) {
                    // The result code is parsed once; branches go by code first and by what
                    // second, so "101" sends the user to login whichever request it answers.
                    String str = MyJSON.onlyOneResult(obj);
                    if ("0".equals(str)) {
                        if (msg.what == 63) {
                            // The parsed list replaces the field; a null result means the body
                            // could not be read as a list.
                            list = MyJSON.AppraiseBaseResult(obj);
                            if (list != null) {
                                updataInfo();
                            } else {
                                Toast.makeText(context, R.string.connect_error, Toast.LENGTH_SHORT).show();
                            }
                        } else if (msg.what == 64) {
                            // The bounds check means a pending row outside the current list is not
                            // touched; for example item_id 2 with 3 rows is updated, while item_id
                            // 3 is skipped.
                            if (item_id >= 0 && item_id < list.size() && score_int != -1) {
                                list.get(item_id).setScore(score_int);
                                updataInfo();
                            }

                            // Cleared so a later reply cannot apply this score again.
                            item_id = -1;
                            score_int = -1;

                            Toast.makeText(context, R.string.appraise_success, Toast.LENGTH_SHORT).show();
                        }
                    } else if ("101".equals(str)) {
                        // login expired, send the user back to the login screen
                        Toast.makeText(context, getString(R.string.login_too_long_time), Toast.LENGTH_SHORT).show();
                        // NEW_TASK with CLEAR_TASK clears the existing task before login opens,
                        // with "come_my" set to "token".
                        Intent intent_login = new Intent(context, LoginActivity.class);
                        intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent_login.putExtra("come_my", "token");
                        startActivity(intent_login);
                    } else if (msg.what == 19) {
                        // Reached only when the code is neither "0" nor "101"; the body itself is
                        // shown as the toast text.
                        Toast.makeText(context, obj, Toast.LENGTH_SHORT).show();
                    } else if (msg.what == 64) {
                        // A failed appraisal shows the server message or, when that is empty, the
                        // raw body, and clears the pending state so the row keeps score 0 and can
                        // be tried again.
                        String[] strs = MyJSON.codeMessageResult(obj);
                        if (strs[1] != null && strs[1].length() > 0) {
                            Toast.makeText(context, strs[1], Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, obj, Toast.LENGTH_SHORT).show();
                        }
                        item_id = -1;
                        score_int = -1;
                    } else {
                        String[] strs = MyJSON.codeMessageResult(obj);
                        if (strs[1] != null && strs[1].length() > 0) {
                            Toast.makeText(context, strs[1], Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    };

    /**
     * The first call creates the adapter around the current list; later calls only notify it, so
     * the row changes made in place by the 64 branch are shown.
     */
    private void updataInfo() {
        if (list != null) {
            if (adapter == null) {
                adapter = new AppraiseAdapter(context, list);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
