/*
 * Sends the text the user types as feedback and handles the server's answer. Tapping submit checks
 * that the field is not empty, posts the user name and text through an HttpThread tagged 69, and
 * shows a progress dialog. mHandler runs on the main thread: on success it toasts and closes the
 * screen, and on "101" it restarts at login. Otherwise it shows the server's message or a generic
 * error. Then it dismisses the dialog.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.dialog.CircleProgressBarDialog;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.MyJSON;

import java.util.HashMap;

/*意见反馈*/
public class FeedbackActivity extends Activity implements View.OnClickListener{
    private Context context;
    private TextView title_tv;
    private EditText feedback_et;//反馈信息
    private Button submit_btn;//提交
    private ImageView back_iv;//返回
    private CircleProgressBarDialog cDialog;

    /**
     * Bound to the UI thread's looper, so the Toasts, finish and startActivity here all run on the
     * main thread.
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
                    // Only replies tagged 69, the tag submitFeedback gives its HttpThread, are
                    // parsed for a result code.
                    if (msg.what==69)//提交反馈信息响应
                    {
                        String code = MyJSON.onlyOneResult(jsonStr);
                        //判断请求是否成功
                        if ("0".equals(code))
                        {
                            Toast.makeText(context,R.string.feedback_success_cue,Toast.LENGTH_SHORT).show();
                            // Success ends the screen, so the typed text is not kept.
                            finish();
                        }
                        else if ("101".equals(code))
                        {
                            Toast.makeText(context, getString(R.string.login_too_long_time), Toast.LENGTH_LONG).show();
                            Intent intent_login=new Intent(context,LoginActivity.class);
                            // Clears the whole task so that after logging in the user does not
                            // land back on this form.
                            intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);//把所有活动清空
                            intent_login.putExtra("come_my","token");
                            startActivity(intent_login);
                        }
                        else
                        {
                            // Element 1 of the array is the server's message; if it is null or
                            // empty the generic error string is shown instead.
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
                    else if (msg.what==19) {
                        // Tag 19 text is shown raw, with no result code read from it.
                        Toast.makeText(context, jsonStr, Toast.LENGTH_SHORT).show();
                    }
                }
                // Sits inside the msg null check but after the reply branches, so any non-null
                // message, even one with empty text, closes the dialog.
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
        setContentView(R.layout.feedback_layout);
        context=this;
        init();
    }

    /*初始化数据*/
    private void init()
    {
        title_tv=(TextView)findViewById(R.id.head_title_tv);
        title_tv.setText(R.string.feedback);
        back_iv=(ImageView)findViewById(R.id.head_back_iv);
        feedback_et=(EditText)findViewById(R.id.feedback_et);
        submit_btn=(Button)findViewById(R.id.feedback_submit_btn);
        back_iv.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
    }

    /*提交反馈意见*/
    private void submitFeedback()
    {
        // Only an empty string is rejected; text made only of spaces has length above zero and is
        // still sent.
        if (feedback_et.getText()!=null && feedback_et.getText().toString().length()>0)//反馈意见非空
        {
            HashMap<String,String> map=new HashMap<>();
            map.put("username", AppInfo.userInfo.getUsername());
            map.put("feedback_text",feedback_et.getText().toString());
            // Tag 69 must match the check in mHandler; a reply under another tag would only close
            // the dialog.
            HttpThread sht=new HttpThread(context,"user/feedback/",mHandler,69,map, 18);
            sht.start();
            showDialog();
        }
        else{
            Toast.makeText(context,R.string.feedback_cue,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the dialog on first use and reuses it for later submissions.
     */
    private void showDialog()
    {
        if (cDialog==null)
        {
            cDialog=new CircleProgressBarDialog(context);
        }
        cDialog.show();
    }
    @Override
    public void onClick(View v) {
        // Both the back image and the submit button use this activity as their listener in init,
        // so the view id picks the action.
        switch (v.getId())
        {
            case R.id.head_back_iv://返回按钮
                finish();
                break;
            case R.id.feedback_submit_btn://提交按钮
                submitFeedback();
                break;
            default:
                break;
        }
    }
}
