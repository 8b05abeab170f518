// 友盟推送 SDK 的替身（registry 上没有）：注册结果回调。
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
