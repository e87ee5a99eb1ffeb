package com.app.controller;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载控制器<br>
 * 这里专门用来加载图片
 *
 */
public interface ImageController {

    /**
     * 加载图片
     *
     * @param url      图片的地址
     * @param imageView 显示图片的控件
     * @param defaultResID 默认图片
     * @param callback 加载完毕后的回调
     */
    void loadImage(String url, ImageView imageView, int defaultResID,
                   DataCallback<Boolean> callback);

    /**
     * 加载图片
     *
     * @param url       图片的地址
     * @param imageView 显示图片的控件
     * @param useCache  是否可以用缓存中的图片
     * @param callback  加载完毕后的回调
     */
    void loadImage(String url,
                   ImageView imageView,
                   boolean useCache,
                   DataCallback<Boolean> callback);

    /**
     * 加载图片
     *
     * @param url      图片的地址
     * @param callback 加载完毕后的回调
     */
    void loadBitmap(String url, DataCallback<Bitmap> callback);

}
