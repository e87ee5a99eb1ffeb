/*
 * Loads images by URL into ImageViews or as bitmaps, with one controller per default image
 * resource. fetch formats the URL, answers from a static LRU cache of decoded bitmaps when
 * allowed, and otherwise downloads on a three-thread pool and posts the result to the main thread.
 * show puts the default picture in place first and sets the bitmap only if the view still wants
 * that URL. The cache, pool, handler and request map are static, so every instance shares them.
 */
package com.app.controller.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.app.controller.DataCallback;
import com.app.controller.ImageController;
import com.app.model.AppState;
import com.app.model.net.HTTPCaller;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载:从地址下载图片,缓存在内存中,显示到控件或回调Bitmap
 */
public class ImageControllers implements ImageController {
    private static Map<Integer, ImageControllers> instances = new HashMap<Integer, ImageControllers>();
    /**
     * sizeOf counts bitmap bytes, so the limit is 8 MiB of pixel data; the least recently used
     * entries are evicted beyond it.
     */
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static ExecutorService executor = Executors.newFixedThreadPool(3);
    private static Handler handler = new Handler(Looper.getMainLooper());
    /** 每个控件最后请求的地址,较早的结果不再显示 */
    private static Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
    /** 默认图片,小于等于0时没有 */
    private int defaultResID;

    private ImageControllers(int defaultResID) {
        this.defaultResID = defaultResID;
    }

    public static ImageController getInstance() {
        return getInstance(-1);
    }

    public static ImageController getInstance(int defaultResID) {
        // getInstance() uses -1 as the key; since show only sets a default above 0, that instance
        // shows no default picture.
        ImageControllers controller = instances.get(defaultResID);
        if (controller == null) {
            controller = new ImageControllers(defaultResID);
            instances.put(defaultResID, controller);
        }
        return controller;
    }

    @Override
    public void loadImage(String url, ImageView imageView, int defaultResID, DataCallback<Boolean> callback) {
        // This overload uses the argument, not the instance's default, and always allows the
        // cache.
        show(url, imageView, defaultResID, true, callback);
    }

    /**
     * @param useCache 是否可以用缓存中的图片
     */
    @Override
    public void loadImage(String url, ImageView imageView, boolean useCache, DataCallback<Boolean> callback) {
        show(url, imageView, defaultResID, useCache, callback);
    }

    @Override
    public void loadBitmap(String url, DataCallback<Bitmap> callback) {
        fetch(url, true, callback);
    }

    private void show(final String url, final ImageView imageView, final int defaultRes, boolean useCache,
                      final DataCallback<Boolean> callback) {
        if (defaultRes > 0) {
            imageView.setImageResource(defaultRes);
        }
        // A later request for the same view overwrites this entry; the weak keys let views that
        // are gone be collected. Example: a reused row asks for A, then B; when A arrives the map
        // holds B, so A is not shown.
        requests.put(imageView, url);
        fetch(url, useCache, new DataCallback<Bitmap>() {
            @Override
            public void dataCallback(Bitmap bitmap) {
                if (bitmap != null && TextUtils.equals(url, requests.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
                if (callback != null) {
                    // The callback reports whether a bitmap arrived, even when it was not shown
                    // because the view had moved on to another URL.
                    callback.dataCallback(bitmap != null);
                }
            }
        });
    }

    private void fetch(String url, boolean useCache, final DataCallback<Bitmap> callback) {
        final String fullUrl = AppState.getInstance().formatUrl(url);
        // With useCache false the lookup is skipped and a download always happens, but its result
        // is still stored in the cache.
        Bitmap cached = TextUtils.isEmpty(fullUrl) || !useCache ? null : cache.get(fullUrl);
        // An empty URL answers null, and a cache hit answers the bitmap, at once on the caller's
        // thread; downloads answer later on the main thread.
        if (cached != null || TextUtils.isEmpty(fullUrl)) {
            callback.dataCallback(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = download(fullUrl);
                // Failed downloads are not cached, so the next request for the URL tries again.
                if (bitmap != null) {
                    cache.put(fullUrl, bitmap);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.dataCallback(result);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 30 s to read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            byte[] bytes = HTTPCaller.readAll(connection.getInputStream());
            // decodeByteArray gives null for data it cannot decode, and any exception also gives
            // null, which callers treat as failure.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }
}
