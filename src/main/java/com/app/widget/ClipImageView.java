/*
 * Keeps one Matrix that maps the drawable to the view, and checks it against the crop frame that
 * ClipView.frameOf computes from the view size and bili. fitImage sets the matrix anew when the
 * image, the size or the ratio changes, while touch moves and zoom steps only post changes onto
 * it. Every change passes through applyMatrix, which scales the image up and shifts it until it
 * covers the frame. clip draws through the same matrix, so the crop matches what is on screen.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The image under a ClipView: one finger moves it, two fingers zoom it, and clip() returns the
 * part inside the crop frame. The image always covers the frame.
 */
public class ClipImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private float bili = 1.f;
    /**
     * Centre and finger spread of the last move event, the base for the next move's delta.
     */
    private float lastX, lastY, lastDist;
    /**
     * True until the first move after the set of fingers changes; that move only records a base,
     * so the image does not jump.
     */
    private boolean rebase = true;

    public ClipImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * @param bili the crop frame's width divided by its height, as given to the ClipView
     */
    public void setBili(float bili) {
        this.bili = bili;
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Refitting discards any pan or zoom the user made to the previous image.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame depends on the view size, so refit; fitImage does nothing while the width is
        // 0.
        fitImage();
    }

    public void zoomIn() {
        zoom(1.25f);
    }

    public void zoomOut() {
        zoom(0.8f);
    }

    /**
     * @return a new bitmap of the image inside the crop frame, at the frame's size on screen
     */
    public Bitmap clip() {
        RectF frame = frame();
        // Frame size rounded to whole pixels, e.g. a 480x640 view with bili 1 gives a 384x384
        // frame and bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(frame.width()), Math.round(frame.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White shows through wherever the drawable has transparent pixels.
        canvas.drawColor(Color.WHITE);
        // Moves the frame's top-left corner to the bitmap's origin, so with the screen matrix
        // applied after it the bitmap holds exactly the framed pixels.
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(matrix);
        getDrawable().draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The fingers changed: the next move starts from where they are then.
                rebase = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first two pointers count; with one finger the centre is that finger and
                // the spread is 0, so only a pan happens.
                int n = Math.min(event.getPointerCount(), 2);
                float x = 0, y = 0;
                for (int i = 0; i < n; i++) {
                    x += event.getX(i) / n;
                    y += event.getY(i) / n;
                }
                float dist = n > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1),
                        event.getY(0) - event.getY(1)) : 0;
                if (!rebase) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    // The lastDist check keeps a zero spread from becoming the divisor.
                    if (n > 1 && lastDist > 0) {
                        // Scales about the current centre by the change in spread, e.g. fingers
                        // going from 200px to 300px apart give 1.5.
                        matrix.postScale(dist / lastDist, dist / lastDist, x, y);
                    }
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                lastDist = dist;
                rebase = false;
                break;
            default:
                break;
        }
        // Claims every event so the rest of the gesture keeps coming here.
        return true;
    }

    private RectF frame() {
        return ClipView.frameOf(getWidth(), getHeight(), bili);
    }

    /** Scales the image to just cover the frame and centres it on the frame. */
    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF frame = frame();
        // The larger ratio makes both sides at least the frame's, e.g. a 1000x500 image in a
        // 384x384 frame gives max(0.384, 0.768) = 0.768, so it becomes 768x384.
        float scale = Math.max(frame.width() / d.getIntrinsicWidth(), frame.height() / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - d.getIntrinsicWidth() * scale / 2,
                frame.centerY() - d.getIntrinsicHeight() * scale / 2);
        applyMatrix();
    }

    private void zoom(float factor) {
        RectF frame = frame();
        // Zooms about the frame centre; a zoom out that would uncover the frame is scaled back up
        // by applyMatrix.
        matrix.postScale(factor, factor, frame.centerX(), frame.centerY());
        applyMatrix();
    }

    /** Keeps the frame covered by the image, then shows the matrix. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF frame = frame();
        RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(image);
        // If the image is too small on either side, scale it up about the frame centre by the
        // larger shortfall, then remap it to get the new bounds.
        if (image.width() < frame.width() || image.height() < frame.height()) {
            float s = Math.max(frame.width() / image.width(), frame.height() / image.height());
            matrix.postScale(s, s, frame.centerX(), frame.centerY());
            image.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(image);
        }
        float dx = 0, dy = 0;
        // Closes a gap at a frame edge; the image is now at least as large as the frame, so each
        // axis can show a gap on one side only.
        if (image.left > frame.left) {
            dx = frame.left - image.left;
        } else if (image.right < frame.right) {
            dx = frame.right - image.right;
        }
        if (image.top > frame.top) {
            dy = frame.top - image.top;
        } else if (image.bottom < frame.bottom) {
            dy = frame.bottom - image.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
