/*
 * Reads and writes app settings through named, private SharedPreferences files. Three generic
 * getters read any file and key, with defaults of empty string, 0 or 0L. The other methods each
 * own one fixed file: LoginInfo for the saved username and password, DbTimeInfo and ActTypeTB for
 * the time of their last save, DeviceTokenInfo for a device token, and NewVersionInfo for a
 * get_new_time stamp. Writes use apply(), so later reads in the same process see the new value at
 * once while the disk write happens in the background.
 */
package com.belnovex.volunteer.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    public static String getSPInfo(Context context, String spName, String key) {
        String result = null;
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName, Activity.MODE_PRIVATE);
        // A missing key gives the empty string, never null, unlike getLogin and getDeviceToken.
        result = mySharedPreferences.getString(key, "");

        return result;
    }


    public static int getSPInfo_Int(Context context, String spName, String key) {
        int result = 0;
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName, Activity.MODE_PRIVATE);
        // A key stored with a different type makes getInt throw ClassCastException rather than
        // return 0.
        result = mySharedPreferences.getInt(key, 0);

        return result;
    }


    // pwd 是密码的MD5（登录时发给服务器的值），不存明文
    public static void saveLogin(Context context, String userName, String pwd) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", userName);
        editor.putString("password", pwd);
        editor.apply();
    }

    /**
     * Always a two-element array of username then password; each entry is null when not saved or
     * after delectLoginInfo.
     */
    public static String[] getLogin(Context context) {
        String[] strs = new String[2];
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);

        strs[0] = sharedPreferences.getString("username", null);
        strs[1] = sharedPreferences.getString("password", null);
        return strs;
    }

    public static void delectLoginInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // clear removes every key in LoginInfo, so both entries read back null afterwards.
        editor.clear();
        editor.apply();
    }

    public static void saveDBTimeInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DbTimeInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Milliseconds since the epoch; getDBTimeInfo returns 0 until this has run once.
        editor.putLong("db_time", System.currentTimeMillis());
        editor.apply();
    }

    public static long getDBTimeInfo(Context context) {
        long num = 0L;
        SharedPreferences sharedPreferences = context.getSharedPreferences("DbTimeInfo", Activity.MODE_PRIVATE);
        num = sharedPreferences.getLong("db_time", 0L);
        return num;
    }

    public static void saveActTypeTBTimeInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ActTypeTB", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Kept in its own ActTypeTB file, so it is independent of the db_time stamp.
        editor.putLong("act_type_tb_time", System.currentTimeMillis());
        editor.apply();
    }

    public static long getActTypeTBTimeInfo(Context context) {
        long num = 0L;
        SharedPreferences sharedPreferences = context.getSharedPreferences("ActTypeTB", Activity.MODE_PRIVATE);
        num = sharedPreferences.getLong("act_type_tb_time", 0L);
        return num;
    }



    public static void saveDeviceToken(Context context, String device_token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DeviceTokenInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("device_token", device_token);
        editor.apply();
    }

    public static String getDeviceToken(Context context) {
        String result = null;
        SharedPreferences mySharedPreferences = context.getSharedPreferences("DeviceTokenInfo", Activity.MODE_PRIVATE);
        result = mySharedPreferences.getString("device_token", null);
        return result;
    }


    /**
     * Can read the get_new_time value written by saveTime, which has no dedicated getter.
     */
    public static long getSPInfo_Long(Context context, String spName, String key) {
        long result = 0;
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName, Activity.MODE_PRIVATE);
        result = mySharedPreferences.getLong(key, 0);

        return result;
    }

    public static void saveTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NewVersionInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("get_new_time", System.currentTimeMillis());
        editor.apply();
    }
}
