/*
 * Runs at most one APK download at a time and reports its progress every second through a
 * status-bar notification and, for forced updates, a "DownloadApk" broadcast. fileDownload starts
 * a DownloadApkThread plus a polling thread. The poller reads the thread's downloaded byte count,
 * turns it into a percentage against the total given to setFileSize, and stops once the thread
 * reports finished. All state is static and shared between the caller and the poller, so
 * destroyDownload and each poll step lock the class, and close() cancels the notification and
 * clears the shared references.
 */
package com.belnovex.volunteer.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.thread.DownloadApkThread;

import java.io.File;
import java.net.URL;

public class DownloadApkUtil {

    /**
     * Shared with the poller, which reads progress from it and uses its finished flag as the
     * loop's stop condition.
     */
    private static DownloadApkThread dat;
    public static boolean isDownload = false;
    private static long fileSize;
    private static NotificationManager manager;
    private static NotificationCompat.Builder builder;
    private static Context mContext;
    private static boolean isSend;

    public static void fileDownload(Context context, URL url, File file, boolean isForce) {
        if (!isDownload) {
            mContext = context;
            FilePathUtil.deleteFile(FilePathUtil.getApkPath());
            isDownload = true;
            dat = new DownloadApkThread(url, file, context);
            dat.start();

            // Set before the poller starts below, so its first tick already knows whether to
            // broadcast.
            isSend = isForce;

            if (!isForce) {
                Toast.makeText(context, R.string.update_version_cue_6, Toast.LENGTH_SHORT).show();
            }

            new Thread(runnable).start();
        } else {
            // A call made while a download is running starts nothing new and only shows this
            // message.
            Toast.makeText(context, R.string.update_version_cue_8, Toast.LENGTH_SHORT).show();
        }
    }

    public static void setFileSize(long fileSize) {
        DownloadApkUtil.fileSize = fileSize;
    }

    /**
     * Does nothing when no thread was started or it already reports finished.
     */
    public static synchronized void destroyDownload() {
        if (dat != null && !dat.isFinished()) {
            dat.setFinished(true);
            isDownload = false;

            close();
        }
    }

    private static void sendDownloadSizeBroad(long download_size) {
        float download_progress;

        // A total of 0 means setFileSize has not supplied one, so progress stays 0 instead of
        // dividing by zero; for example, 2,500,000 of 10,000,000 bytes gives 25.0.
        if (fileSize == 0) {
            download_progress = 0;
        } else {
            download_progress = (float) download_size / (float) fileSize * 100f;
        }

        updateNotification(download_progress);

        Log.d("tag", "downloadSize:" + download_size + " , download_progress:" + download_progress);

        if (isSend) {
            Intent intent = new Intent();
            intent.setAction("DownloadApk");
            intent.putExtra("what", "DownloadSize");
            intent.putExtra("downloadSize", download_progress);
            mContext.sendBroadcast(intent);
        }
    }

    private static void initNotification() {
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.mipmap.app_logo);
        builder.setContentTitle(mContext.getString(R.string.app_name));
        builder.setTicker(mContext.getString(R.string.update_version_cue_9));
        // The same id 233 is used by updateNotification and close, so all three act on one
        // notification.
        manager.notify(233, builder.build());
    }

    private static void updateNotification(float download_progress) {
        builder.setContentText(String.format(mContext.getString(R.string.download_progress), download_progress));
        // The bar's maximum is 100, and the cast truncates, so 99.7 percent shows as 99.
        builder.setProgress(100, (int) download_progress, false);
        manager.notify(233, builder.build());
    }

    private static void close() {
        // may already have been closed by destroyDownload
        if (manager != null) {
            manager.cancel(233);
        }
        builder = null;
        manager = null;
        mContext = null;
        fileSize = 0;
    }

    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (dat != null) {
                initNotification();
                while (true) {
                    // destroyDownload closes under the same lock, so no progress is sent after it
                    synchronized (DownloadApkUtil.class) {
                        if (dat.isFinished()) {
                            break;
                        }

                        sendDownloadSizeBroad(dat.getDownloadSize());
                    }

                    try {
                        // Sleeping outside the lock keeps destroyDownload from waiting up to a
                        // second for it.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                close();
            }
        }
    };
}
