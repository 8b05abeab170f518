// 友盟推送 SDK 的替身：推送服务不重建。register 生成一个本机设备令牌并经回调交回；
// 收下的处理器保留着，推送到来时由调用方（测试）通过 getter 取出并调用。
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private UmengNotificationClickHandler notificationClickHandler;
    private UmengMessageHandler messageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        // Succeeds at once with a random 32-hex-character token and never calls onFailure; the
        // real SDK registers asynchronously with its push server.
        callback.onSuccess(UUID.randomUUID().toString().replace("-", ""));
    }

    public void setDebugMode(boolean debug) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setDisplayNotificationNumber(int number) {
    }
}
