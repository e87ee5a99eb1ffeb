package com.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;

/**
 * 安装包和设备工具: installs a downloaded APK, formats download progress, tells the device's ids
 * and network state, and clears the app's cache folders.
 */
public class ApkInstaller {

    /**
     * 安装APK: opens the package installer on the file.
     */
    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * e.g. 45 → "45秒", 130 → "2分10秒" with the units given.
     */
    public static String formatTime(int seconds, String secUnit, String minUnit) {
        if (seconds < 60) {
            return seconds + secUnit;
        }
        return seconds / 60 + minUnit + seconds % 60 + secUnit;
    }

    /**
     * e.g. 512 → "512B/s", 2048 → "2.0KB/s".
     */
    public static String formatSpeed(long bytesPerSec) {
        if (bytesPerSec < 1024) {
            return bytesPerSec + "B/s";
        }
        if (bytesPerSec < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB/s", bytesPerSec / 1024f);
        }
        return String.format(Locale.US, "%.1fMB/s", bytesPerSec / (1024f * 1024f));
    }

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's IMEI as the system gives it; "" without the phone-state permission.
     */
    public static String getImei(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The IMSI of the default SIM (the caller asks for slot 0) as the system gives it; "" without
     * the phone-state permission.
     */
    public static String getImsi(int slot, Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 清理下载的安装包; removeDir also removes the folder itself (it is made again when needed).
     */
    public static void clearApkCache(Context context, boolean removeDir) {
        clear(new File(PathUtil.getDownloadPath()), removeDir);
    }

    /**
     * 清理缓存的图片; removeDir also removes the folder itself (it is made again when needed).
     */
    public static void clearImageCache(Context context, boolean removeDir) {
        clear(new File(PathUtil.getCachePath()), removeDir);
    }

    private static void clear(File dir, boolean removeDir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    clear(f, true);
                } else {
                    f.delete();
                }
            }
        }
        if (removeDir) {
            dir.delete();
        }
    }
}
