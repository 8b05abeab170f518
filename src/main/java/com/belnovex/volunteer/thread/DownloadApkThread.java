package com.belnovex.volunteer.thread;

import android.content.Context;
import android.content.Intent;

import com.belnovex.volunteer.util.DownloadApkUtil;
import com.belnovex.volunteer.util.IntentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包：先写入临时文件，完成后改名并启动安装；结束时发出"DownloadApk"广播（what="isDownload"）
 */
public class DownloadApkThread extends Thread {

    private URL url;
    private File file;
    private Context context;
    private volatile boolean finished;// 下载结束（完成、失败或取消）
    private volatile long downloadSize;// 已下载字节数

    public DownloadApkThread(URL url, File file, Context context) {
        this.url = url;
        this.file = file;
        this.context = context.getApplicationContext();
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    @Override
    public void run() {
        int state = 3;// 0 空闲(完成) 2 取消下载 3 下载失败
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                DownloadApkUtil.setFileSize(Math.max(conn.getContentLength(), 0));
                file.getParentFile().mkdirs();// 下载前安装包目录已被删除
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(temp);
                byte[] buf = new byte[8192];
                int len;
                while (!finished && (len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                    downloadSize += len;
                }
                os.close();
                is.close();
                if (finished) {
                    state = 2;
                } else if (temp.renameTo(file)) {
                    state = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        temp.delete();
        DownloadApkUtil.isDownload = false;
        finished = true;

        Intent intent = new Intent();
        intent.setAction("DownloadApk");
        intent.putExtra("what", "isDownload");
        intent.putExtra("isDownload", state);
        context.sendBroadcast(intent);

        if (state == 0) {
            IntentUtil.installApk(context, file);
        }
    }
}
