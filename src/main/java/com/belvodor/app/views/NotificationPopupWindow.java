package com.belvodor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

/**
 * The notification pop-up that PopupTipManager checks (isShowing) before it queues a tip; while
 * one is showing, tips are dropped.
 */
public class NotificationPopupWindow extends PopupWindow {

    public NotificationPopupWindow(Context context) {
        super(context);
    }

    public NotificationPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
