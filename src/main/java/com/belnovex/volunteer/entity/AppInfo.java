package com.belnovex.volunteer.entity;

//应用全局信息
public class AppInfo {
    public static UserInfo userInfo; //当前登录用户
    public static int screenWidth; //屏幕宽度
    public static int screenHeight; //屏幕高度
}
