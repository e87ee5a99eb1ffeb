/*
 * Lazily created singleton that keeps at most one live toast: every show call first cancels the
 * previous one. It shows either plain centered text or a custom layout with optional background
 * colors. Top and bottom toasts get a vertical offset of 50 dp, converted once and reused.
 */
package com.app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.util.ApkInstaller;

public class ToastHelper {

    private static ToastHelper instance = null;
    private Toast toast = null;
    /**
     * Zero means not yet computed. It is converted with the density of the first context that
     * needs it, then kept.
     */
    private int offsetPx = 0; // 默认偏移量（自定义View）
    private final int defaultOffset = 50;

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            // Nulling the field makes later cancel calls no-ops.
            toast = null;
        }
    }

    public void showToast(Context context, String msg) {
        cancel();
        // A null or empty message shows nothing, but the previous toast has already been
        // cancelled.
        if (!TextUtils.isEmpty(msg)) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 显示自定义Toast,默认中央显示
     *
     * @param text   显示文本
     * @param layout 布局id
     */
    public void showLayoutToast(Context ctx, String text, int layout, int textId) {
        // -1 for both colors keeps the layout's own backgrounds.
        showCustomToast(ctx, text, layout, textId, Gravity.CENTER, -1, -1);
    }



    /**
     * 显示自定义Toast布局,通过提供的布局layout和文本控件id textId
     *
     * @param layout      布局id
     * @param textId      文本控件id
     * @param gravity     显示位置（注意：当传入Gravity.TOP ,Gravity.BOTTOM时 使用 高度偏移量）
     * @param bgColor     布局背景色
     * @param tvBackColor 文本控件背景色
     */
    public void showCustomToast(Context ctx, String text, int layout, int textId, int gravity,
                                int bgColor, int tvBackColor) {
        cancel();
        try {
            if (!TextUtils.isEmpty(text)) {
                View view = View.inflate(ctx, layout, null);
                // -1 is the "leave unchanged" sentinel, so opaque white (0xFFFFFFFF, which is -1
                // as an int) cannot be set as a color here.
                if (bgColor != -1) {
                    view.setBackgroundColor(bgColor);
                }
                // If textId is not in the layout, tv is null. The exception is swallowed by the
                // catch below, and no toast appears.
                TextView tv = (TextView) view.findViewById(textId);
                if (tvBackColor != -1) {
                    tv.setBackgroundColor(tvBackColor);
                }
                tv.setText(text);
                toast = new Toast(ctx);
                toast.setDuration(Toast.LENGTH_SHORT);
                // Top and bottom use the same positive y offset, which Android measures inward
                // from that edge; any other gravity gets no offset.
                if (gravity == Gravity.TOP) {
                    if (offsetPx == 0) {
                        offsetPx = (int) ApkInstaller.dpToPx(ctx,defaultOffset);
                    }
                    toast.setGravity(gravity, 0, offsetPx);
                } else if (gravity == Gravity.BOTTOM) {
                    if (offsetPx == 0) {
                        offsetPx = (int) ApkInstaller.dpToPx(ctx,defaultOffset);
                    }
                    toast.setGravity(gravity, 0, offsetPx);
                } else {
                    toast.setGravity(gravity, 0, 0);
                }

                toast.setView(view);
                toast.show();
            }
        } catch (Exception e) {

        }
    }
}
