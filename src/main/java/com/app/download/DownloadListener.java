/*
 * Receives the stages of one DownloadTask's download, from start through progress, pause and
 * resume to success, cancellation or failure, each with the task itself.
 */
package com.app.download;

/**
 * 下载监听, called on the main thread.
 */
public interface DownloadListener {

    void onDownloadStart(DownloadTask task);

    void onDownloadUpdated(DownloadTask task);

    void onDownloadPaused(DownloadTask task);

    void onDownloadResumed(DownloadTask task);

    void onDownloadSuccessed(DownloadTask task);

    void onDownloadCanceled(DownloadTask task);

    void onDownloadFailed(DownloadTask task);
}
