package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the swipe-menu list library's menu (not the real library): the buttons of one
 * row's swipe menu, for the adapter's view type of that row.
 */
public class SwipeMenu {
    private final int viewType;
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    /** Adds a button. */
    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
