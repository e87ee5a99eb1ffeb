/*
 * Lets the user crop an image file to a fixed ratio and saves the result as a new JPEG. The caller
 * passes the ratio, source path and target path as intent extras. onAfterCreate hands the ratio to
 * both the clip view and the image view, then a background thread waits one second and signals a
 * main-thread handler. That handler asks for storage write permission on API 23 and later, or
 * loads the image directly. Loading downsamples the file through decodeFile and keeps the bitmap
 * in a field so it can be recycled on reload or destroy, while the title bar's right button runs
 * crop, which writes the clipped bitmap to the target path and returns that path as the result
 * Uri.
 */
package com.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.app.util.LogUtil;
import com.app.widget.ClipImageView;
import com.app.widget.ClipView;
import com.base.app.edu.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropBaseActivity extends SimpleCoreActivity {

    private ClipImageView imgClipView;// 图片裁剪画板
    private String img_path;// 原图地址
    private String img_path_new;// 保存新图地址
    /**
     * Ratio handed to both clip views; the intent extra "bili" overwrites it in onAfterCreate,
     * defaulting to 1, so a value set through the constructor or setBili before then is replaced.
     */
    private float bili=1.f;

    private String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final int PERMS_REQUEST_CODE = 0x00c8;   // 权限请求码
    private Handler handler = null;
    private Bitmap bitmap = null;

    public CropBaseActivity() {
    }

    public CropBaseActivity(float bili) {
        this.bili = bili;
    }

    public void setBili(float bili) {
        this.bili = bili;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Set before super, so the title bar is found and addViewAction binds its buttons.
        setContentView(R.layout.activity_cropbase);
        super.onCreateContent(savedInstanceState);
        setTitle(R.string.crop_title);
        setTitleTextSize(14, false);
        setTitleBackgroundResource(R.mipmap.title_bg_black);
    }


    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        // Created on the main thread, so handleMessage runs there and can touch views and request
        // permissions; the loader thread only posts message 0 to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                hideProgress();
                if (msg.what == 0) {
                    // Runtime permission requests exist only from API 23, so older versions go
                    // straight to loading the image.
                    if (Build.VERSION.SDK_INT > 22) {
                        requestPermissions(perms, PERMS_REQUEST_CODE);
                    } else {
                        getPermissionsSuccess();
                    }
                }
            }
        };
        showProgress(R.string.crop_loding, false);
        super.onAfterCreate(savedInstanceState);
        Intent intent = getIntent();
        bili=intent.getFloatExtra("bili", 1.f);
        img_path = intent.getStringExtra("path");
        img_path_new = intent.getStringExtra("new_path");
        imgClipView = (ClipImageView) findViewById(R.id.src_pic);
        imgClipView.setBili(bili);
        ((ClipView)findViewById(R.id.clipview)).setBili(bili);
        if (!TextUtils.isEmpty(img_path)) {
            // 延迟一秒后再加载图片
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Sent even when the sleep was interrupted, so the image is still loaded.
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    /**
     * 获取权限成功
     */
    private void getPermissionsSuccess() {
        try {
            File file = new File(img_path);
            // The earlier bitmap is recycled before being replaced, so a second load frees the old
            // pixel memory.
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = decodeFile(file);
            imgClipView.setImageBitmap(bitmap);
        } catch (Exception e) {
            if (LogUtil.DEBUG) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionsResult = false;
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                // Only the first result is checked, since perms holds a single permission.
                permissionsResult = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionsResult) {
                    getPermissionsSuccess();
                } else {
                    showToast(R.string.no_permissions);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setRightText(R.string.crop_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        showLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void crop() {
        try {
            // This local bitmap is separate from the field, so recycling it below leaves the
            // displayed image alone.
            Bitmap bitmap = imgClipView.clip();
            if (LogUtil.DEBUG) {
                LogUtil.error("XX", "bitmap宽高:" + bitmap.getWidth() + "," + bitmap.getHeight());
            }
            FileOutputStream fos = new FileOutputStream(new File(img_path_new));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            bitmap.recycle();
            Intent data = new Intent();
            // Parsing a plain path gives a Uri with no scheme whose path is the target file.
            data.setData(Uri.parse(img_path_new));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failure; in that case setResult was never called and the caller
        // receives RESULT_CANCELED.
        finish();
    }

    protected void zoomIn() {
        imgClipView.zoomIn();
    }

    protected void zoomOut() {
        imgClipView.zoomOut();
    }

    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {
            final int REQUIRED_SIZE = 720 ;
            int scale = 1;
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions, not the pixels, so a sample factor can be
            // picked before the real decode.
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
                // Rounds the base-2 logarithm of the size ratio and turns it into a power of two.
                // For 3000x2000: 720/3000 = 0.24, log ratio ≈ 2.06, rounds to 2, scale 4, decoded
                // as 750x500. For a 1000 px image: 0.72 gives ≈ 0.47, rounding to 0, scale 1, so
                // images up to about 1018 px keep full size.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(REQUIRED_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            // The stream is reopened because the bounds-only decode already consumed the first
            // one.
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    protected void onDestroy() {
        super.onDestroy();
        imgClipView.clearFocus();
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
