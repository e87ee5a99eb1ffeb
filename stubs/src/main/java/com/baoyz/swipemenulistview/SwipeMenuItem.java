package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the swipe-menu list library's menu item (not the real library): one button of a
 * swipe menu.
 */
public class SwipeMenuItem {
    private final Context context;
    Drawable background;
    int width;
    CharSequence title;
    int titleSize;
    int titleColor = Color.BLACK;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /** Sets the background. */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Sets the title size, in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /** Sets the title colour. */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** Sets the title from a string resource. */
    public void setTitle(int titleRes) {
        this.title = context.getText(titleRes);
    }

    /** Sets the width, in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }
}
