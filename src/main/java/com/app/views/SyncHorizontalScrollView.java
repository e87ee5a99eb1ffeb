package com.app.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The scrolling row of a tab strip. The strip's left and right arrows show whether more tabs lie
 * out of sight on that side.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    private ImageView leftArrow;
    private ImageView rightArrow;
    private int screenWidth;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the strip's arrows. The strip spans the activity's screen width, as the callers size
     * their tabs by it.
     *
     * @param navLayout the strip that holds this view and the arrows
     * @param left      arrow shown while tabs lie out of sight on the left
     * @param right     arrow shown while tabs lie out of sight on the right
     * @param activity  the activity whose screen width the strip spans
     */
    public void setupNavigation(View navLayout, ImageView left, ImageView right, Activity activity) {
        leftArrow = left;
        rightArrow = right;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        updateArrows();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateArrows();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateArrows();
    }

    private void updateArrows() {
        if (leftArrow == null || rightArrow == null) {
            return;
        }
        View content = getChildAt(0);
        int contentWidth = content == null ? 0 : content.getMeasuredWidth();
        leftArrow.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.GONE);
        rightArrow.setVisibility(getScrollX() + screenWidth < contentWidth ? View.VISIBLE : View.GONE);
    }
}
