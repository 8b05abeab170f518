package com.belnovex.volunteer.util;

import java.security.MessageDigest;

public class Md5Encryption {

    // 文本（UTF-8）的MD5，32位小写十六进制
    public static String encryption(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
