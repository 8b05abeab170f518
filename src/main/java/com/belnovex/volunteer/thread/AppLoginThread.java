package com.belnovex.volunteer.thread;

import android.content.Context;
import android.os.Handler;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.HttpResponseInfo;
import com.belnovex.volunteer.util.JsonUtil;
import com.belnovex.volunteer.util.StringUtil;

/**
 * 获取应用令牌：成功时设置HttpThread.toKen并发出33 "0"，否则33 服务器提示，连接失败19
 */
public class AppLoginThread extends Thread {

    private Context context;
    private Handler handler;

    public AppLoginThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        String body;
        try {
            body = HttpThread.request("user/app_login/", null, 18);
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(19, context.getString(R.string.connect_error)).sendToTarget();
            return;
        }
        if (body == null) {
            HttpThread.sendReply(context, handler, 33, null);
            return;
        }
        HttpResponseInfo info = JsonUtil.AppLoginResult(body);
        if (info != null && "0".equals(info.getCode()) && info.getData() != null) {
            HttpThread.toKen = info.getData().toString();
            handler.obtainMessage(33, "0").sendToTarget();
        } else if (info != null && !StringUtil.isEmpty(info.getMsg())) {
            handler.obtainMessage(33, info.getMsg()).sendToTarget();
        } else {
            handler.obtainMessage(33, context.getString(R.string.error)).sendToTarget();
        }
    }
}
