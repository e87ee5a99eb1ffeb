package com.belvodor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * The root of the tip overlay: it slides down into sight, and slides back up when the user
 * swipes it up, telling its listener at the end of each.
 */
public class TipRelativeLayout extends RelativeLayout {

    public interface AnimationEndListener {
        void onShown();

        void onHidden();
    }

    private int translateHeight;
    private AnimationEndListener listener;
    private float downY;
    private boolean hiding = false;

    public TipRelativeLayout(Context context) {
        super(context);
    }

    public TipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param px the distance in pixels the tip slides */
    public void setTranslateHeight(int px) {
        translateHeight = px;
    }

    public void setAnimationEnd(AnimationEndListener listener) {
        this.listener = listener;
    }

    /** Slides the tip down from above its place. */
    public void show() {
        hiding = false;
        slide(-translateHeight, 0, false);
    }

    private void hide() {
        hiding = true;
        slide(0, -translateHeight, true);
    }

    private void slide(int fromY, int toY, final boolean hidden) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener == null) {
                    return;
                }
                if (hidden) {
                    listener.onHidden();
                } else {
                    listener.onShown();
                }
            }
        });
        startAnimation(animation);
    }

    /** An upward swipe over the tip, even one that starts on a clickable child, hides it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSwipeUp(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isSwipeUp(event);
        return true;
    }

    private boolean isSwipeUp(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !hiding
                && downY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            hide();
            return true;
        }
        return false;
    }
}
