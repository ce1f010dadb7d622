// Stand-in for the vendor spring kit's over-scroll container
// (com.vivo.springkit.nestedScroll.NestedScrollLayout): when its nested-scrolling child (such as a
// RecyclerView) is pulled past an end, the child follows the finger at half speed and glides back
// when the finger lifts.
package com.vivo.springkit.nestedScroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import nestedscroll.NestedScrollListener;

public class NestedScrollLayout extends FrameLayout {
    private NestedScrollListener listener;
    private float offset;

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedListener(NestedScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        boolean vertical = (axes & SCROLL_AXIS_VERTICAL) != 0;
        if (vertical && listener != null) {
            listener.onStart();
        }
        return vertical;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // A pull is taken back before the child scrolls again.
        if (offset > 0 && dy > 0 || offset < 0 && dy < 0) {
            float next = offset > 0 ? Math.max(0, offset - dy) : Math.min(0, offset - dy);
            consumed[1] = (int) (offset - next);
            setOffset(next);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyUnconsumed != 0) {
            setOffset(offset - dyUnconsumed / 2f);
        }
        if (listener != null) {
            listener.onScrollChanged(target, 0, dyConsumed, 0, 0);
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        if (offset != 0) {
            ValueAnimator back = ValueAnimator.ofFloat(offset, 0f).setDuration(250);
            back.addUpdateListener(animation -> setOffset((Float) animation.getAnimatedValue()));
            back.start();
        }
        if (listener != null) {
            listener.onStop();
        }
    }

    private void setOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(value);
        }
        if (listener != null) {
            listener.onOffsetChanged(value);
        }
    }
}
