package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The crop frame drawn over a ClipImageView of the same size: the area outside the frame is
 * dimmed and the frame is outlined.
 */
public class ClipView extends View {

    private float bili = 1.f;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipView(Context context) {
        super(context);
        init();
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param bili the frame's width divided by its height (1 for a square)
     */
    public void setBili(float bili) {
        this.bili = bili;
        invalidate();
    }

    /**
     * The frame for a view of the given size: centred, 80% of the width, or of the height when
     * the ratio would make it taller than that.
     */
    static RectF frameOf(int width, int height, float bili) {
        float w = width * 0.8f;
        float h = w / bili;
        if (h > height * 0.8f) {
            h = height * 0.8f;
            w = h * bili;
        }
        float left = (width - w) / 2;
        float top = (height - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        RectF frame = frameOf(width, height, bili);
        canvas.drawRect(0, 0, width, frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, width, height, dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }
}
