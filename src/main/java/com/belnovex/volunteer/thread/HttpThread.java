package com.belnovex.volunteer.thread;

import android.content.Context;
import android.os.Handler;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求线程：17 GET，18 POST；应答内容以what发给handler，失败时以19发出提示文字
 */
public class HttpThread extends Thread {

    public static String toKen;// 应用令牌，由AppLoginThread获取

    private Context context;
    private String path;
    private Handler handler;
    private int what;
    private HashMap<String, String> map;
    private int method;

    public HttpThread(Context context, String path, Handler handler, int what, HashMap<String, String> map, int method) {
        this.context = context;
        this.path = path;
        this.handler = handler;
        this.what = what;
        this.map = map;
        this.method = method;
    }

    @Override
    public void run() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (map != null) {
            params.putAll(map);
        }
        params.put("token", toKen);
        try {
            sendReply(context, handler, what, request(path, params, method));
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(19, context.getString(R.string.connect_error)).sendToTarget();
        }
    }

    // 服务器地址，以"/"结尾
    public static String getServer() {
        return System.getProperty("volunteer.server", "http://127.0.0.1:8080/");
    }

    // 发送请求，返回应答内容；状态码不是200或内容为空时返回null，连接失败时抛出异常
    static String request(String path, HashMap<String, String> params, int method) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {// 空值不发送
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        }
        String url = getServer() + path;
        if (method == 17 && sb.length() > 0) {
            url += "?" + sb;
        }
        HttpURLConnection conn = open(url);
        try {
            if (method == 18) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(sb.toString().getBytes("UTF-8"));
                os.close();
            }
            return readReply(conn);
        } finally {
            conn.disconnect();
        }
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        return conn;
    }

    static String readReply(HttpURLConnection conn) throws IOException {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        String body = StringUtil.readInputStream(conn.getInputStream());
        return StringUtil.isEmpty(body) ? null : body;
    }

    // 应答内容发给handler，内容为空时发出19
    static void sendReply(Context context, Handler handler, int what, String body) {
        if (body != null) {
            handler.obtainMessage(what, body).sendToTarget();
        } else {
            handler.obtainMessage(19, context.getString(R.string.server_error)).sendToTarget();
        }
    }
}
