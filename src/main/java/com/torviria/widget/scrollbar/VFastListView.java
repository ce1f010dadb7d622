/*
 * A ListView that hides the platform vertical scrollbar and hands its scrollbar to a FastScroller.
 * setFastScrollBarEnabled or setScrollBarEnabled must run first, because they create the scroller
 * and the other setters do nothing until it exists. Layout, scroll and touch callbacks keep the
 * thumb in step, and touches reach the scroller before the list. The public getters expose scroll
 * metrics, and the vertical range is partly served from a value cached at each layout.
 */
package com.torviria.widget.scrollbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import fastscroll.FastScroller;
import fastscroll.FastScrollerBuilder;

public class VFastListView extends ListView {
    /**
     * Null until an enabling setter runs; each use checks for it.
     */
    private FastScroller fastScroller = null;
    /**
     * Vertical range recorded at the last layout; it is 0 before the first one.
     */
    private int cachedScrollRange = 0;

    public VFastListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        configureScrollBehavior();
    }

    public VFastListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        configureScrollBehavior();
    }

    private FastScroller createFastScroller(ListView listView) {
        return new FastScrollerBuilder(listView).setPadding(0, 0, 0, 0).applyDefaults().build();
    }

    private void configureScrollBehavior() {
        setVerticalScrollBarEnabled(false);
        setScrollContainer(true);
    }

    // Maps the vertical position on the scroll track to a list item and selects it.
    public void scrollToThumbPosition(int thumbTop, int thumbBottom) {
        // Thumb bottom relative to the track top, e.g. thumbBottom 260 with a top inset of 20
        // gives 240.
        int topInset = thumbBottom - fastScroller.getTopInset();
        // Track length is the height less both insets and the padding, e.g. 1000 - 20 - 20 - 0 =
        // 960.
        int totalScrollableHeight = getHeight() - fastScroller.getBottomInset() - fastScroller.getTopInset() - fastScroller.getScrollBarPadding();
        // Proportional index: 100 items * 240 / 960 = 25, rounded down by integer division.
        int targetPosition = getCount() * topInset / totalScrollableHeight;
        // A thumb at or above the track top selects item 0.
        if (topInset <= 0) targetPosition = 0;
        setSelection(targetPosition);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (getScrollY() != 0 && fastScroller != null) {
            // The thumb moves by the opposite of scrollY, e.g. a scrollY of -30 shifts it by +30.
            fastScroller.offsetThumb(-getScrollY());
        }
    }

    /**
     * These getters make View's protected scroll computations public and return them unchanged.
     */
    public int getHorizontalScrollOExtent() {
        return computeHorizontalScrollExtent();
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    public int getVerticalScrollRange() {
        // Returns the live range only when the cache exceeds the visible extent and the cache
        // otherwise, e.g. cached 500 with extent 800 returns 500.
        return cachedScrollRange > computeVerticalScrollExtent() ? computeVerticalScrollRange() : cachedScrollRange;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Taken after super.onLayout so the range is measured on the freshly laid-out children.
        cachedScrollRange = computeVerticalScrollRange();
        if (fastScroller != null) {
            fastScroller.updateThumb();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (fastScroller != null) {
            fastScroller.updateThumb();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The list handles the touch only when the scroller is absent or returns false.
        if (fastScroller == null || !fastScroller.handleTouchEvent(motionEvent)) {
            return super.onTouchEvent(motionEvent);
        }
        return true;
    }

    public void setFastScrollBarEnabled(boolean enabled) {
        // Creates the scroller lazily; later calls reuse the same one.
        if (fastScroller == null) fastScroller = createFastScroller(this);
        fastScroller.setFastScrollEnabled(enabled);
    }

    public void setFastScrollBarShow(boolean show) {
        if (fastScroller == null) return;
        fastScroller.setFastScrollShow(show);
    }

    public void setPopupViewAnimationDelta(int delta) {
        if (fastScroller == null) return;
        fastScroller.setPopupAnimationDelta(delta);
    }

    public void setScrollBarEnabled(boolean enabled) {
        if (fastScroller == null) fastScroller = createFastScroller(this);
        fastScroller.setScrollBarEnabled(enabled);
    }

    public void setScrollBarShow(boolean show) {
        if (fastScroller == null) return;
        fastScroller.setScrollBarShow(show);
    }

    public void setTextPopupViewEnabled(boolean enabled) {
        if (fastScroller == null) return;
        fastScroller.setTextPopupEnabled(enabled);
    }
}
