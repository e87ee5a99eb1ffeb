package com.app.util;

import android.content.Context;
import android.os.Environment;

import com.app.model.AppState;

import java.io.File;

/**
 * 路径工具: the app's folders. They live under the app's folder on the external storage, where
 * the package installer can read a downloaded APK, or under its internal files folder when no
 * external storage is mounted.
 */
public class PathUtil {

    public static String getRootPath() {
        Context ctx = AppState.getInstance().getContext();
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = ctx.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = ctx.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** 下载的安装包 */
    public static String getDownloadPath() {
        return folder("download");
    }

    /** 缓存的图片 */
    public static String getCachePath() {
        return folder("cache");
    }

    private static String folder(String name) {
        File dir = new File(getRootPath(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
