/*
 * Prepares photos for upload. compressAndSave reads the EXIF rotation and decodes the image with a
 * sample size that keeps the estimated size within 2 MB. It then rotates the bitmap upright and
 * writes it as a PNG into a MyPhoto folder under the app root path. Each step is also public, and
 * saveBitmap and rotateBitmap recycle the bitmaps they consume.
 */
package com.app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.app.util.LogUtil;
import com.app.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtil {

    /**
     * Computed once at class load from PathUtil's root path.
     */
    private static final String photoDir = PathUtil.getRootPath() + "/MyPhoto";


    public static String createPhotoFile(Context context) {

        File dir = new File(photoDir);
        if (!dir.exists())
            dir.mkdirs();

        // Names have one-second resolution, so two calls within the same second return the same
        // path.
        String imageFileName = "/"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(System
                .currentTimeMillis())) + ".png";

        // The directory's path string plus "/yyyyMMddHHmmss.png".
        return dir + imageFileName;
    }

    /**
     * Returns the written path, or null if writing fails. The bitmap is recycled in every case, so
     * the caller must not use it afterwards.
     */
    public static String saveBitmap(Bitmap bitmap, Context context) {
        String image_path = createPhotoFile(context);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(image_path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
            image_path = null;
        } finally {
            try {
                if (fileOutputStream != null) fileOutputStream.close();
                if (bitmap != null) bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image_path;
    }

    /**
     * 把超大图片压缩到指定比例大小
     */
    public static Bitmap decodeSampledBitmap(String image_path) {
        Bitmap bitmap;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight for the current sample size without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;

        // The sample size goes from 1 up to at most 11, and the loop stops at the first estimate
        // of at most 2 MB (2,097,152 bytes).
        for (int i = 1; i < 12; i++) {
            BitmapFactory.decodeFile(image_path, options);
            //计算出应该的内存占用
            int byte_count = estimateBytes(options);

            // For example, 1000x600 pixels gives 2,400,000 bytes, which is over the limit, so
            // inSampleSize is raised and the bounds are read again.
            LogUtil.error("XX", "上传图片估算大小:" + (float) byte_count / (1024 * 1024) + "MB," +
                    "inSampleSize:" + options.inSampleSize);
            // 估算大小不超过 2M 时停止
            if (byte_count <= (2 * 1024 * 1024)) {
                break;
            }
            options.inSampleSize += 1;
        }
        // The real decode uses whatever sample size the loop ended with, even if 11 still exceeds
        // the limit.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(image_path, options);
        return bitmap;
    }

    private static int estimateBytes(BitmapFactory.Options options) {
        // Assumes 4 bytes per pixel, as for ARGB_8888.
        return options.outWidth * options.outHeight * 4;
    }

    public static String compressAndSave(String image_path, Context context) {
        // The rotation is read from the original file's metadata before decoding, because the
        // decoded bitmap carries no EXIF data.
        int degree = readExifRotation(image_path);

        Bitmap b = decodeSampledBitmap(image_path);
        // decodeFile returns null when the path cannot be decoded as an image.
        if (b == null)
            return null;
        b = rotateBitmap(degree, b);
        return saveBitmap(b, context);
    }

    public static int readExifRotation(String image_path) {
        int degree = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(image_path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped. Normal, mirrored or missing orientations
            // and read failures all yield 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return degree;
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();

        // The bitmap is rotated about the origin; createBitmap translates the result so it starts
        // at (0,0).
        matrix.postRotate(degree);
        // 创建新的图片
        Bitmap b;
        try {
            b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (OutOfMemoryError e) {
            // On out-of-memory the original bitmap is returned unrotated.
            b = null;
        }
        if (b == null)
            b = bitmap;
        // The source is recycled only when a new bitmap was produced; createBitmap may return the
        // source itself.
        if (bitmap != b) {
            bitmap.recycle();
        }
        return b;

    }

}
