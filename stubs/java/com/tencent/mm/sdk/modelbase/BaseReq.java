// 微信 SDK 的替身（registry 上的微信 SDK 包名不同）：请求的基类。
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
