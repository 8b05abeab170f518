/*
 * Lists the activities the user follows and lets them unfollow one. onCreate shows a progress
 * dialog, binds the views and requests the followed list with the user name stored in shared
 * preferences. mHandler fills the ListView from the reply tagged 40, or shows the empty cue. A
 * long press stores the row position in p and asks for confirmation. Confirming sends an unfollow
 * request tagged 48, and on success that row is removed from atiList and the adapter is told to
 * refresh. A plain tap opens the details screen for that row's act_id.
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
import com.belnovex.volunteer.adapter.FollowActAdapter;
import com.belnovex.volunteer.dialog.CircleProgressBarDialog;
import com.belnovex.volunteer.dialog.YesOrNoDialog;
import com.belnovex.volunteer.entity.FollowInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;

/*我的收藏活动*/
public class FollowActActivity extends Activity implements View.OnClickListener{
    private CircleProgressBarDialog cDialog;
    private Context context;
    private ListView follow_lv;//关注活动列表
    private List<FollowInfo> atiList;//活动内容列表
    private TextView fol_cue_tv;//提示
    /**
     * Position of the row awaiting unfollow; -1 means none. Set by the long-press listener and
     * reset after the row is removed.
     */
    private int p=-1;
    /**
     * Kept so the tag-48 branch can call notifyDataSetChanged on the adapter built for the current
     * list.
     */
    private FollowActAdapter adapter;
    /**
     * Created on the UI thread, so its replies can update the list view and show Toasts directly.
     */
    Handler mHandler=new Handler()//进来的消息处理
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg!=null)
            {
                String jsonStr = (String)msg.obj;
                if (jsonStr!=null && jsonStr.length()>0)
                {
                    String code = MyJSON.onlyOneResult(jsonStr);
                    //判断请求是否成功
                    if ("0".equals(code))
                    {
                        if (msg.what==40)//获得用户关注的活动信息
                        {
                            atiList= MyJSON.FollowInfoResult(jsonStr);
                            // Rows are shown only when the result is non-empty and the list view
                            // is bound; otherwise the empty cue is made visible.
                            if (atiList!=null && atiList.size()>0 && follow_lv!=null)
                            {
                                follow_lv.setVisibility(View.VISIBLE);
                                adapter=new FollowActAdapter(context,atiList);
                                follow_lv.setAdapter(adapter);
                            }
                            else
                            {
                                fol_cue_tv.setVisibility(View.VISIBLE);
                            }

                        }
                        else if (msg.what==48)//取消关注
                        {
                            // The bounds check keeps remove from running when p is still -1 or out
                            // of range; e.g. p=2 with 3 rows removes the third row.
                            if (p>=0 && p<atiList.size())
                            {
                                // atiList is the list object given to FollowActAdapter, so the
                                // removal is followed by notifyDataSetChanged to redraw.
                                atiList.remove(p);
                                if (adapter!=null)
                                {
                                    adapter.notifyDataSetChanged();
                                }
                                p=-1;
                            }
                        }
                    }
                    else if ("101".equals(code))
                    {
                        Toast.makeText(context, getString(R.string.login_too_long_time), Toast.LENGTH_SHORT).show();
                        Intent intent_login=new Intent(context,LoginActivity.class);
                        intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);//把所有活动清空
                        intent_login.putExtra("come_my","token");
                        startActivity(intent_login);
                    }
                    else if (msg.what==19) {
                        // Tag 19 text is shown raw, without a code lookup.
                        Toast.makeText(context, jsonStr, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Element 1 is the server's message; when it is null or empty a generic
                        // error string is shown.
                        String backCode[] = MyJSON.codeMessageResult(jsonStr);
                        if (backCode[1]!=null && backCode[1].length()>0)
                        {
                            Toast.makeText(context, backCode[1], Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Closes the dialog that init opened; the unfollow request does not show it again.
                if (cDialog!=null)
                {
                    cDialog.dismiss();
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_act_layout);
        context=this;
        init();
        getFollowActs();
    }
    /*初始化数据*/
    private void init()
    {
        // Shown before the first request starts, and dismissed by mHandler when that reply
        // arrives.
        showDialog();

        ImageView head_back_iv=(ImageView)findViewById(R.id.head_back_iv);
        TextView head_title_tv=(TextView)findViewById(R.id.head_title_tv);
        follow_lv=(ListView)findViewById(R.id.fol_list_lv);
        fol_cue_tv=(TextView)findViewById(R.id.fol_cue_tv);
        head_title_tv.setText(getResources().getString(R.string.my_follow_act));

        head_back_iv.setOnClickListener(this);

        follow_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context,ActMessageActivity.class);
                // The position indexes atiList directly, the same list the adapter was built from.
                intent.putExtra("act_id",atiList.get(position).getAct_id());
                startActivity(intent);
            }
        });

        follow_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before the dialog opens, so the tag-48 reply knows which
                // row to drop. A second long press before that reply replaces it.
                p=position;
                setActCondition(atiList.get(position).getAct_id());
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    private void getFollowActs()
    {
        HashMap<String,String> map=new HashMap<>();
        // The user name comes from the "LoginInfo" preferences rather than from AppInfo.
        map.put("username", SharedPreferencesUtil.getSPInfo(context,"LoginInfo","username"));
        HttpThread ht=new HttpThread(context,"act/my_focus/",mHandler,40,map, 17);
        ht.start();
    }

    private void delfollowAct(int act_id)
    {
        HashMap<String,String> map=new HashMap<>();
        map.put("username",SharedPreferencesUtil.getSPInfo(context,"LoginInfo","username"));
        map.put("act_id",act_id+"");//取消关注
        map.put("focus","0");
        // Tag 48 routes the reply to the removal branch in mHandler, which uses p to find the row.
        HttpThread sht=new HttpThread(context,"act/focus_on_act/",mHandler,48,map, 18);
        sht.start();
    }

    private void setActCondition(final int act_id)
    {
        // A new dialog is made per long press. act_id is final so the button listener can capture
        // it, and the listener sends the request and then dismisses the dialog.
        final YesOrNoDialog dialog=new YesOrNoDialog(context);
        dialog.setMessageText(getResources().getString(R.string.cancel_follow_act)+"?");
        dialog.setOnBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delfollowAct(act_id);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.head_back_iv:
                finish();
                break;
            default:break;
        }
    }
    private void showDialog()
    {
        if (cDialog==null)
        {
            cDialog=new CircleProgressBarDialog(context);
        }
        cDialog.show();
    }
}
