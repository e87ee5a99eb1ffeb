package com.belvodor.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker of strings. It shows the selected row between two lines with `offset` rows
 * above and below it, snaps to a row when scrolling stops and tells its listener which one.
 */
public class WheelScrollView extends ScrollView {

    public interface OnWheelViewListener {
        /**
         * @param selectedIndex the position of the item in the list given to setItems
         * @param item          the item
         */
        void onSelected(int selectedIndex, String item);
    }

    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;

    private final LinearLayout container;
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private List<String> items = new ArrayList<String>();
    private int offset = 1;
    private int selectedIndex = 0;
    private int lastY;
    private OnWheelViewListener listener;

    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastY) {
                // still moving
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            int index = Math.round(y / (float) itemHeight);
            if (index * itemHeight != y) {
                smoothScrollTo(0, index * itemHeight);
                lastY = -1;
                postDelayed(this, 50);
                return;
            }
            select(index);
        }
    };

    public WheelScrollView(Context context) {
        this(context, null);
    }

    public WheelScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        linePaint.setColor(0xFF83CDE6);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    /** @param offset the number of rows shown above and below the selected one */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** Shows these items (none for null), with the first one selected. */
    public void setItems(List<String> list) {
        items = list == null ? new ArrayList<String>() : list;
        selectedIndex = 0;
        container.removeAllViews();
        for (int i = 0; i < offset; i++) {
            container.addView(createRow(""));
        }
        for (String item : items) {
            container.addView(createRow(item));
        }
        for (int i = 0; i < offset; i++) {
            container.addView(createRow(""));
        }
        requestLayout();
        updateRows();
    }

    /** Selects the item at this position of the list, without telling the listener. */
    public void setSeletion(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        selectedIndex = position;
        updateRows();
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, selectedIndex * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(text);
        return tv;
    }

    private void updateRows() {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == selectedIndex + offset ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private void select(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        selectedIndex = index;
        updateRows();
        if (listener != null) {
            listener.onSelected(index, items.get(index));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as the selected row and the offset rows around it.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            lastY = -1;
            removeCallbacks(scrollCheck);
            postDelayed(scrollCheck, 50);
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas scrolls with the content: the lines stay around the middle row on screen.
        float top = getScrollY() + offset * itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
