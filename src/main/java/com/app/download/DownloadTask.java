package com.app.download;

import java.io.Serializable;

/**
 * 下载任务: what to fetch and how to show it, and the progress that DownloadManager writes while
 * it fetches. Travels to the download service as a Serializable extra.
 */
public class DownloadTask implements Serializable {

    public static final int STATUS_RUNNING = 2;
    /** 下载完成 */
    public static final int STATUS_SUCCESS = 16;
    /** 下载失败 */
    public static final int STATUS_FAILED = 32;

    private String name;
    private String url;
    private String iconUrl;
    /** 通知栏图标, -1 = the system download icon */
    private int icon = -1;
    /** 是否在通知栏显示进度 */
    private boolean showNotify;
    /** 下载完成后是否自动安装 */
    private boolean autoInstall;

    // Written by DownloadManager while it fetches.
    int status;
    long currentSize;
    long totalSize;
    /** bytes per second */
    long speed;
    String filePath;

    /** One task per URL: the id keys the running downloads and the task's notification. */
    public int getId() {
        return url == null ? 0 : url.hashCode();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isNotifiable() {
        return showNotify;
    }

    public void setShowNotify(boolean showNotify) {
        this.showNotify = showNotify;
    }

    public boolean isInstallable() {
        return autoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public int getStatus() {
        return status;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    /** 0 while the server has not told the size */
    public long getTotalSize() {
        return totalSize;
    }

    public long getSpeed() {
        return speed;
    }

    public String getFilePath() {
        return filePath;
    }
}
