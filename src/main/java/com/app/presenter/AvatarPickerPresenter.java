package com.app.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.app.controller.DataCallback;
import com.app.view.BaseView;
import com.app.view.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片选择: takes a photo with the camera or picks one from the album, hands it to the crop screen
 * and calls back with the path of the cropped file. When the view is a fragment the results come
 * back through the fragment, which hands them to onActivityResult.
 */
public class AvatarPickerPresenter extends BasePresenter {

    private static final int REQUEST_CAMERA = 301;
    private static final int REQUEST_ALBUM = 302;
    private static final int REQUEST_CROP = 303;

    private CameraView view;
    private Activity activity;
    private float scale = 1.0F;
    private DataCallback<String> callback;
    private Class<?> cropClass;

    public AvatarPickerPresenter(CameraView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * The width/height ratio of the crop frame (the crop screen's "bili").
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * @param cropClass the crop screen; null hands the picture on uncropped
     */
    public void setCallback(DataCallback<String> callback, Class<?> cropClass) {
        this.callback = callback;
        this.cropClass = cropClass;
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile("photo.jpg")));
        start(intent, REQUEST_CAMERA);
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(intent, REQUEST_ALBUM);
    }

    /**
     * The user chose "cancel": the callback gets null.
     */
    public void notifyCancel() {
        if (callback != null) {
            callback.dataCallback(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            crop(getFile("photo.jpg"));
        } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            File file = getFile("album.jpg");
            if (copy(data.getData(), file)) {
                crop(file);
            }
        } else if (requestCode == REQUEST_CROP && callback != null) {
            callback.dataCallback(getFile("crop.jpg").getPath());
        }
    }

    private void crop(File source) {
        if (cropClass == null) {
            if (callback != null) {
                callback.dataCallback(source.getPath());
            }
            return;
        }
        Intent intent = new Intent(activity, cropClass);
        intent.putExtra("path", source.getPath());
        intent.putExtra("new_path", getFile("crop.jpg").getPath());
        intent.putExtra("bili", scale);
        start(intent, REQUEST_CROP);
    }

    private boolean copy(Uri uri, File file) {
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            view.requestDataFail(null);
            return false;
        }
    }

    /**
     * A file in the app's external cache (the camera app writes there), else its own cache.
     */
    private File getFile(String name) {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        return new File(dir, "picker_" + name);
    }

    private void start(Intent intent, int requestCode) {
        if (view instanceof Fragment) {
            ((Fragment) view).startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
