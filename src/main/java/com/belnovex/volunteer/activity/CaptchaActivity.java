/*
 * Handles the captcha step of registration: it requests a text or voice code, runs a 60-second
 * resend countdown, and posts the username, password and entered code to "user/register/". A
 * background thread sends tick messages to the handler, which updates the button text until time
 * reaches zero and then stops the countdown. The same handler processes the register reply (what
 * 34), which opens AuthenticationActivity on success, and the code-request reply (what 35), which
 * restarts the countdown.
 */
package com.belnovex.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.dialog.CircleProgressBarDialog;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.MyJSON;

import java.util.HashMap;

public class CaptchaActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;

    private ImageView cap_back_iv;
    private TextView phone_num_tv;
    private TextView get_voice_code_tv;
    private EditText captcha_et;
    private Button get_captcha_btn, next_btn;

    /**
     * The register and code-request paths, set in onCreate; userName and passWord come from the
     * intent extras.
     */
    private String userName, passWord, httpPath, httpPath_v;

    /**
     * time is the number of seconds left in the countdown; isRun keeps the tick thread looping and
     * is cleared by stopTimeRunnable.
     */
    private int time;
    private boolean isRun = false;

    private CircleProgressBarDialog cDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.captcha_activity);
        context = this;
        httpPath = "user/register/";
        httpPath_v = "user/register_verify/";
        Intent ite = getIntent();
        userName = ite.getStringExtra("username");
        passWord = ite.getStringExtra("password");

        init();

        // The countdown starts as soon as the screen opens, so the code button stays disabled and
        // the voice link hidden for the first minute.
        startTimeRunnable();
    }

    private void init() {
        cap_back_iv = (ImageView) findViewById(R.id.cap_back_iv);
        phone_num_tv = (TextView) findViewById(R.id.cap_telephone_tv);
        get_voice_code_tv = (TextView) findViewById(R.id.get_voice_code_tv);
        captcha_et = (EditText) findViewById(R.id.cap_write_captcha_et);
        get_captcha_btn = (Button) findViewById(R.id.get_captcha_btn);
        next_btn = (Button) findViewById(R.id.cap_next_btn);
        cap_back_iv.setOnClickListener(this);
        get_captcha_btn.setOnClickListener(this);

        // clickable part of the text requests a voice code
        SpannableString spannableString = new SpannableString(getString(R.string.get_voice_code));
        // Only characters 6 to 10 of the string are clickable, and they ask for a code with type
        // 1; the button asks with type 0.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                getCode(1);
            }
        }, 6, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        get_voice_code_tv.setMovementMethod(LinkMovementMethod.getInstance());
        get_voice_code_tv.setText(spannableString);

        next_btn.setOnClickListener(this);

        phone_num_tv.setText(userName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cap_back_iv:
                CaptchaActivity.this.finish();
                break;
            case R.id.get_captcha_btn:
                getCode(0);
                break;
            case R.id.cap_next_btn:
                String code = captcha_et.getText().toString();
                // The code must be exactly 4 characters; otherwise a toast is shown and no request
                // is made.
                if (code.length() != 4) {
                    Toast.makeText(context, getString(R.string.write_captcha), Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("username", userName);
                    map.put("password", passWord);
                    map.put("verify_code", captcha_et.getText().toString());
                    // The reply comes back as what 34, and the dialog shown next stays open until
                    // it arrives.
                    HttpThread ht = new HttpThread(context, httpPath, handler, 34, map, 18);
                    ht.start();
                    showDialog();
                }
                break;
            default:
                break;
        }
    }

    private void getCode(int type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", userName);
        map.put("type", type + "");
        // The reply comes back as what 35; no progress dialog is shown for this request.
        HttpThread ht = new HttpThread(context, httpPath_v, handler, 35, map, 18);
        ht.start();
    }

    private void showDialog() {
        if (cDialog == null) {
            cDialog = new CircleProgressBarDialog(context);
        }
        cDialog.show();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                String obj = (String) msg.obj;
                if (msg.what == 297) {
                    // countdown tick
                    if (time > 0) {
                        get_captcha_btn.setText(time + getResources().getString(R.string.get_captcha));
                        time--;
                    } else {
                        if (time <= 0) {
                            stopTimeRunnable();
                        }
                    }
                } else if (msg.what == 34) {
                    // Result "0" opens AuthenticationActivity with the username and finishes, so
                    // Back does not return here; any other code gives the generic captcha error.
                    if (obj.length() > 0) {
                        String str = MyJSON.onlyOneResult(obj);
                        if ("0".equals(str)) {
                            Intent intent = new Intent(context, AuthenticationActivity.class);
                            intent.putExtra("username", userName);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(context, getString(R.string.captcha_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (msg.what == 35) {
                    // Only "0" at index 0 counts as success; it starts a fresh 60-second
                    // countdown, which disables the button and hides the voice link again.
                    String[] strs = MyJSON.registerVerifyResult(obj);
                    if ("0".equals(strs[0])) {
                        startTimeRunnable();
                        Toast.makeText(context, getString(R.string.get_captcha_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.get_captcha_error), Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == 19) {
                    Toast.makeText(context, obj, Toast.LENGTH_SHORT).show();
                }
                // a countdown tick is no reply, the dialog stays while the request is pending
                if (msg.what != 297 && cDialog != null) {
                    cDialog.dismiss();
                }
            }
        }
    };

    // posts a tick to the handler every second while the countdown runs
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // isRun is checked before each tick; after stopTimeRunnable clears it, the thread
            // finishes its current sleep and exits without sending another tick.
            while (isRun) {
                handler.sendEmptyMessage(297);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void startTimeRunnable() {
        isRun = true;
        // Resets to 60 and blocks both code requests while the countdown runs.
        time = 60;
        get_captcha_btn.setEnabled(false);
        get_voice_code_tv.setVisibility(View.GONE);
        new Thread(runnable).start();
    }

    /**
     * Re-enables the button, shows the voice link again and puts back the plain button text in
     * place of the counter.
     */
    private void stopTimeRunnable() {
        isRun = false;
        get_captcha_btn.setText(R.string.get_captcha_1);
        get_captcha_btn.setEnabled(true);
        get_voice_code_tv.setVisibility(View.VISIBLE);
    }

}
