/*
 * Forwards image loads to one ImageController. displayImage and displayImageNoCache differ only in
 * the cache flag, and displayImageWithOption passes its own default image and callback. loadBitmap
 * delivers a Bitmap to a callback instead of an ImageView.
 */
package com.app.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.controller.ImageController;
import com.app.view.BaseView;

/**
 * Wraps an ImageController chosen by defaultImageId; it has no view, so getView returns null.
 */
public class ImagePresenter extends BasePresenter {

    private ImageController imageController = null;

    public ImagePresenter(int defaultImageId) {
        this.imageController = ControllerFactory.getImageController(defaultImageId);
    }

    @Override
    public BaseView getView() {
        return null;
    }

    @Override
    public void release() {
        // After release every load method would call a null controller, so none may be used
        // afterwards.
        imageController = null;
    }

    public void displayImage(String uri, ImageView imageView) {
        loadImage(uri, imageView, true, null);
    }

    public void displayImageNoCache(String uri, ImageView imageView) {
        loadImage(uri, imageView, false, null);
    }

    private void loadImage(String uri, ImageView imageView, boolean useCache,
                           DataCallback<Boolean> callback) {
        imageController.loadImage(uri, imageView, useCache, callback);
    }

    public void loadBitmap(String url, DataCallback<Bitmap> dataCallback) {
        // A null or empty url answers the callback at once with null, on the caller's thread,
        // without calling the controller.
        if (TextUtils.isEmpty(url)) {
            dataCallback.dataCallback(null);
        } else {
            imageController.loadBitmap(url, dataCallback);
        }
    }


    public void displayImageWithOption(String uri, ImageView imageView, int defaultImage,
                                       DataCallback<Boolean> dataCallback) {
        imageController.loadImage(uri, imageView, defaultImage, dataCallback);
    }

    /**
     * Left empty, so the base destroy, which clears the AppController cache, never runs for this
     * presenter.
     */
    @Override
    public void destroy() {
    }
}
