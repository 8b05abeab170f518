package com.belnovex.volunteer.util;

public class TelephoneNumberUtil {

    // 手机号：11位，1[3-9]开头
    public static boolean isMobile(String str) {
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    // 可拨打的号码：手机号，或固定电话（可带区号，区号后可带"-"）
    public static boolean isPhoneNumber(String str) {
        return str != null && (isMobile(str) || str.matches("(0\\d{2,3}-?)?[1-9]\\d{6,7}"));
    }
}
