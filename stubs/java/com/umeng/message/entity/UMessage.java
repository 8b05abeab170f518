// 友盟推送 SDK 的替身：一条推送消息，只带自定义内容 custom。
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
