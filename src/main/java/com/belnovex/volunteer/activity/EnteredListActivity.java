/*
 * Fetches the volunteers who signed up for one activity and shows them in a list. onCreate reads
 * act_id from the launching intent, binds the views, then starts an HttpThread with the user name
 * and act_id and shows a progress dialog. The reply reaches handler on the main thread. handler
 * parses it and, when rows exist, hides the cue and fills the list; otherwise it reports the
 * error. It then closes the dialog.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.adapter.EnteredAdapter;
import com.belnovex.volunteer.dialog.CircleProgressBarDialog;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.EnteredInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.MyJSON;

import java.util.HashMap;
import java.util.List;

/*查看已报名志愿者列表*/
public class EnteredListActivity extends Activity {
    private Context context;
    private ImageView head_back_iv;//返回按钮
    private TextView head_title_tv;//标题
    private CircleProgressBarDialog cDialog;
    private TextView ened_cue_tv;//提示
    private ListView enter_lv;//已报名列表
    private List<EnteredInfo> eList;//已报名志愿者列表
    /**
     * Stays -1 when the intent has no "act_id" extra, and is then sent as the string "-1" in the
     * request.
     */
    private int act_id=-1;//该志愿活动id

    /**
     * Created on the UI thread, so handleMessage runs there and may touch views and show Toasts.
     */
    Handler handler=new Handler()//进来的消息处理
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg!=null)
            {
                String jsonStr = (String)msg.obj;
                if (jsonStr!=null && jsonStr.length()>0)
                {
                    // The code picks the branch: "0" is success, "101" means the login has lapsed,
                    // anything else is treated as an error.
                    String code = MyJSON.onlyOneResult(jsonStr);
                    //判断请求是否成功
                    if ("0".equals(code))
                    {
                        // 46 is the tag passed to HttpThread in getEnteredData, so only that reply
                        // fills the list.
                        if (msg.what==46)//已报名志愿者列表响应
                        {
                            eList = MyJSON.EnteredResult(jsonStr);
                            // With a null or empty result, no adapter is set and the cue keeps the
                            // visibility the layout gave it.
                            if (eList!=null && eList.size()>0)//当前有已报名志愿者
                            {
                                ened_cue_tv.setVisibility(View.GONE);

                                setAdapter();
                            }
                        }
                    }
                    else if ("101".equals(code))
                    {
                        Toast.makeText(context, getString(R.string.login_too_long_time), Toast.LENGTH_SHORT).show();
                        Intent intent_login=new Intent(context,LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back
                        // cannot return here after logging in again.
                        intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);//把所有活动清空
                        intent_login.putExtra("come_my","token");
                        startActivity(intent_login);
                    }
                    else {
                        // A message tagged 19 carries plain text rather than JSON, so it is shown
                        // as-is.
                        if (msg.what==19) {
                            if (jsonStr != null && jsonStr.length() > 0) {
                                Toast.makeText(context, jsonStr, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            // Element 1 of the returned array is used as the server's message;
                            // when it is null or empty a generic error string is shown.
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
                }
            }
            // Runs after every message, whatever its branch, so the dialog opened by showDialog
            // closes once any reply arrives.
            if (cDialog!=null)
            {
                cDialog.dismiss();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entered_list_layout);
        context=this;
        act_id=getIntent().getIntExtra("act_id",-1);
        init();
        getEnteredData();
    }
    /*初始化数据*/
    private void init()
    {
        head_title_tv=(TextView)findViewById(R.id.head_title_tv);
        head_title_tv.setText(getResources().getString(R.string.entered));
        head_back_iv=(ImageView)findViewById(R.id.head_back_iv);
        head_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ened_cue_tv=(TextView)findViewById(R.id.ened_cue_tv);

        enter_lv=(ListView)findViewById(R.id.ened_list_lv);
    }

    /*请求已报名志愿者数据*/
    private void getEnteredData()
    {
        HashMap<String,String> map=new HashMap<>();
        map.put("username",AppInfo.userInfo.getUsername());
        map.put("act_id",act_id+"");

        // The request starts before showDialog, but both run on the UI thread, so the reply cannot
        // be handled until onCreate returns and the dialog exists.
        HttpThread ht=new HttpThread(context,"act/list_signed_up/",handler,46,map,17);
        ht.start();
        showDialog();
    }

    /*显示已报名志愿者列表*/
    private void setAdapter()
    {
        if (eList!=null)
        {
            // A fresh adapter is built from eList on each successful reply, replacing any earlier
            // one.
            EnteredAdapter adapter=new EnteredAdapter(context,eList);
            enter_lv.setAdapter(adapter);
        }
    }
    private void showDialog()
    {
        // One dialog instance is kept and reused; the handler only dismisses it, so it can be
        // shown again.
        if (cDialog==null)
        {
            cDialog=new CircleProgressBarDialog(context);
        }
        cDialog.show();
    }
}
