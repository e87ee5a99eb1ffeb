/*
 * A ListView that wraps each adapter view in a row with its swipe menu just beyond the right edge.
 * A sideways drag past the touch slop moves the row, and the menu opens or closes when the finger
 * lifts.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Stand-in for the swipe-menu list library's SwipeMenuListView (not the real library): a ListView
 * whose rows, swiped to the left, slide aside to show the buttons that the SwipeMenuCreator put
 * into their menu. A tap on a button calls the OnMenuItemClickListener; the menu closes unless the
 * listener returns true, on a touch on another row, and when the row is bound again.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    private float downX, downY, startOffset;
    private MenuRow touchedRow, openRow;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
            if (openRow != null && (openRow != touchedRow || downX < openRow.getWidth() - openRow.menuWidth)) {
                openRow.setOffset(0);
                openRow = null;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !swiping)
            startSwipe(ev);
        if (!swiping)
            return super.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_MOVE) {
            float offset = startOffset + ev.getX() - downX;
            touchedRow.setOffset(Math.max(-touchedRow.menuWidth, Math.min(0, offset)));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            boolean open = -touchedRow.offset * 2 > touchedRow.menuWidth;
            // The menu opens when the row was dragged past half the menu's width (90 of 160 pixels
            // opens, 70 closes). The row then jumps straight to its end offset, where the library
            // slides it there with an animation.
            touchedRow.setOffset(open ? -touchedRow.menuWidth : 0);
            openRow = open ? touchedRow : null;
        }
        return true;
    }

    /** Starts a swipe when the finger moved sideways over a row that has a menu. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (touchedRow == null || touchedRow.menuWidth == 0 || Math.abs(dx) <= touchSlop
                || Math.abs(dx) <= Math.abs(ev.getY() - downY) || (dx > 0 && touchedRow.offset == 0))
            return false;
        swiping = true;
        startOffset = touchedRow.offset;
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        // the list forgets the press or scroll it had begun
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /** A row: the adapter's view, with its menu's buttons just beyond its right edge. */
    private class MenuRow extends FrameLayout implements View.OnClickListener {
        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        int viewType, position, menuWidth;
        float offset;

        MenuRow(Context context) {
            super(context);
        }

        void bind(View newContent, int newPosition, int newViewType) {
            position = newPosition;
            if (content != newContent) {
                if (content != null)
                    removeView(content);
                if (newContent.getParent() instanceof ViewGroup)
                    ((ViewGroup) newContent.getParent()).removeView(newContent);
                ViewGroup.LayoutParams lp = newContent.getLayoutParams();
                content = newContent;
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                        lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
            }
            if (menuView == null || viewType != newViewType) {
                if (menuView != null)
                    removeView(menuView);
                viewType = newViewType;
                menu = new SwipeMenu(viewType);
                if (menuCreator != null)
                    menuCreator.create(menu);
                menuView = new LinearLayout(getContext());
                menuWidth = 0;
                for (int i = 0; i < menu.items.size(); i++) {
                    SwipeMenuItem item = menu.items.get(i);
                    TextView button = new TextView(getContext());
                    button.setGravity(Gravity.CENTER);
                    button.setText(item.title);
                    button.setTextColor(item.titleColor);
                    if (item.titleSize > 0)
                        button.setTextSize(item.titleSize);
                    button.setBackgroundDrawable(item.background);
                    button.setTag(i);
                    button.setOnClickListener(this);
                    menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                    menuWidth += item.width;
                }
                addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            }
            setOffset(0);
        }

        void setOffset(float offset) {
            this.offset = offset;
            content.setTranslationX(offset);
            menuView.setTranslationX(menuWidth + offset);
        }

        @Override
        public void onClick(View button) {
            int index = (Integer) button.getTag();
            if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                // The menu closes when the listener returns false, as in the library, but it
                // closes at once rather than sliding shut.
                setOffset(0);
                if (openRow == this)
                    openRow = null;
            }
        }
    }

    /** Wraps each of the app adapter's views in a MenuRow. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            if (row == openRow)
                openRow = null;
            row.bind(adapter.getView(position, row.content, parent), position, adapter.getItemViewType(position));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
