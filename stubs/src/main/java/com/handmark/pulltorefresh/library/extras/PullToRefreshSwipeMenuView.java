package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Stand-in for a pull-to-refresh extra that the served library lacks (not a published class): a
 * pull-to-refresh wrapper around a SwipeMenuListView, built like the library's own list wrappers.
 */
public class PullToRefreshSwipeMenuView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

    public PullToRefreshSwipeMenuView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeMenuListView listView = new SwipeMenuListView(context, attrs);
        // its own id, not the one the layout gave this wrapper
        listView.setId(android.R.id.list);
        return listView;
    }
}
