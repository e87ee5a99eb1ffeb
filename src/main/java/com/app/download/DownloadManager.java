/*
 * addTask registers the task in a shared map keyed by its id and starts a thread that runs fetch.
 * fetch writes progress straight into the DownloadTask's fields and posts events through post to a
 * main-thread Handler. The listener gets the task object itself, so it reads the values current
 * when the posted runnable runs, not when it was posted. Tasks stay in the map after fetch ends,
 * and only removeTask lets the same URL be fetched again.
 */
package com.app.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.app.util.LogUtil;
import com.app.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 下载管理: fetches each task's URL into a file of the download folder on a thread of its own,
 * and tells its listener, on the main thread, the start, the progress (about twice a second)
 * and the success or failure.
 */
public class DownloadManager {

    /**
     * Event codes passed from fetch to post; they choose which listener method runs.
     */
    private static final int START = 0, UPDATED = 1, SUCCESS = 2, FAILED = 3;

    private static DownloadManager instance;
    /**
     * Bound to the main looper, so every listener call runs on the main thread whatever thread
     * posted it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** the tasks being fetched, by id, until their caller removes them */
    private final HashMap<Integer, DownloadTask> tasks = new HashMap<Integer, DownloadTask>();

    /**
     * Synchronized so that threads racing on first use share one instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * 开始下载; a task for a URL that is already being fetched is not started twice.
     */
    public void addTask(final DownloadTask task, final DownloadListener listener) {
        // The check and the put happen under one lock, so two threads adding the same URL at once
        // start only one fetch.
        synchronized (tasks) {
            if (tasks.containsKey(task.getId())) {
                return;
            }
            tasks.put(task.getId(), task);
        }
        // A new thread per task, so downloads run in parallel with no limit set here.
        new Thread() {
            @Override
            public void run() {
                fetch(task, listener);
            }
        }.start();
    }

    public void removeTask(DownloadTask task) {
        synchronized (tasks) {
            tasks.remove(task.getId());
        }
    }

    private void fetch(DownloadTask task, DownloadListener listener) {
        // The file is named after the URL's last path segment, so a URL ending in /files/app.apk
        // saves app.apk; with no segment, the task id plus ".apk" is used.
        String name = Uri.parse(task.getUrl()).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = task.getId() + ".apk";
        }
        File file = new File(PathUtil.getDownloadPath(), name);
        // filePath and status are set before START is posted, so onDownloadStart can already read
        // them.
        task.filePath = file.getAbsolutePath();
        task.status = DownloadTask.STATUS_RUNNING;
        post(START, task, listener);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 counts as a failure, including other 2xx codes, and goes
            // to the catch below.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // getContentLength gives -1 when the server sends no length; that is stored as 0.
            task.totalSize = Math.max(conn.getContentLength(), 0);
            // a first progress as soon as the size is known, so even a short download shows one
            post(UPDATED, task, listener);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long start = System.nanoTime();
                long reported = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    task.currentSize += n;
                    long millis = (System.nanoTime() - start) / 1000000;
                    // Average speed since the start in bytes per second: 400000 bytes after 800 ms
                    // gives 500000. The max with 1 avoids a division by zero in the first
                    // millisecond.
                    task.speed = task.currentSize * 1000 / Math.max(millis, 1);
                    // Updates are throttled to one per 500 ms, with reported holding the time of
                    // the last one: reads at 300, 600 and 900 ms report only at 600.
                    if (millis - reported >= 500) {
                        reported = millis;
                        post(UPDATED, task, listener);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // After a complete read the total becomes the bytes actually received, which also
            // fills it in when the size was unknown.
            task.totalSize = task.currentSize;
            task.status = DownloadTask.STATUS_SUCCESS;
            post(SUCCESS, task, listener);
        } catch (IOException e) {
            LogUtil.error("download", task.getUrl() + ": " + e);
            // The partial file is deleted, so a failed download does not leave half a file under
            // its name.
            file.delete();
            task.status = DownloadTask.STATUS_FAILED;
            post(FAILED, task, listener);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void post(final int event, final DownloadTask task, final DownloadListener listener) {
        // Each event becomes its own runnable on the main queue, so listener calls arrive in the
        // order fetch posted them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case START:
                        listener.onDownloadStart(task);
                        break;
                    case UPDATED:
                        listener.onDownloadUpdated(task);
                        break;
                    case SUCCESS:
                        listener.onDownloadSuccessed(task);
                        break;
                    case FAILED:
                        listener.onDownloadFailed(task);
                        break;
                }
            }
        });
    }
}
