package com.belnovex.volunteer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilePathUtil {

    // 安装包目录（外部存储）
    public static File getApkPath() {
        return new File(Environment.getExternalStorageDirectory(), "Volunteer/apk");
    }

    // 某版本的安装包文件，没有外部存储时返回null
    public static File getApkFileByVersionName(String versionName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return new File(getApkPath(), "volunteer_" + versionName + ".apk");
    }

    public static void deleteFile(File file) {
        RecursionDeleteFile(file);
    }

    // 删除文件，或目录及其中全部内容
    public static void RecursionDeleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    RecursionDeleteFile(f);
                }
            }
        }
        file.delete();
    }

    // 图片缓存目录（头像、拍照、裁剪、二维码），不存在时创建
    public static File getImageCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir = new File(dir, "image");
        dir.mkdirs();
        return dir;
    }

    // 用户头像文件
    public static File getHeadPhotoPath(Context context, String username) {
        return new File(getImageCachePath(context), username + "_head.jpg");
    }

    // 图片以JPEG保存到文件
    public static void saveImageFile(Bitmap bitmap, File file) {
        try {
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 文件的FileProvider content uri
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, "com.belnovex.volunteer.fileprovider", file);
    }
}
