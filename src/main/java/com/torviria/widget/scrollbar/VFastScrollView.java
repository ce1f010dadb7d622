/*
 * A ScrollView that hides the platform vertical scrollbar and delegates its scrollbar to a
 * FastScroller. setFastScrollBarEnabled or setScrollBarEnabled create that scroller, and the other
 * setters are ignored until then. cachedScrollRange is set after each layout and again whenever
 * computeScroll finds the view at the top, and getVerticalScrollRange chooses between it and the
 * live range. onScrollChanged uses that range to either redraw the thumb or shift it, and touches
 * go to the scroller before the ScrollView.
 */
package com.torviria.widget.scrollbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import fastscroll.FastScroller;
import fastscroll.FastScrollerBuilder;

public class VFastScrollView extends ScrollView {
    /**
     * Null until an enabling setter runs; every other use checks for it first.
     */
    private FastScroller fastScroller = null;
    /**
     * Baseline range that onScrollChanged compares against the live range.
     */
    private int cachedScrollRange = 0;

    public VFastScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        configureScrollBehavior();
    }

    public VFastScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        configureScrollBehavior();
    }

    private FastScroller createFastScroller() {
        // Zero padding, then the builder's defaults; the scroller is bound to this view.
        return new FastScrollerBuilder(this).setPadding(0, 0, 0, 0).applyDefaults().build();
    }

    private void configureScrollBehavior() {
        // Turns off the built-in vertical bar so it is not drawn alongside the scroller's.
        setVerticalScrollBarEnabled(false);
        setScrollContainer(true);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // getVerticalScrollRange returns the old cache unless the cache exceeds the extent, so
        // this re-cache changes the value only in that case.
        if (getScrollY() == 0) {
            this.cachedScrollRange = getVerticalScrollRange();
        }
    }

    /**
     * Public wrappers around View's protected scroll computations.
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
        // Returns the live range when the cache exceeds the visible extent and the cache
        // otherwise, e.g. cached 600 with extent 800 returns 600.
        return this.cachedScrollRange > computeVerticalScrollExtent() ? computeVerticalScrollRange() : this.cachedScrollRange;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recorded after super.onLayout so the range is measured on the laid-out content.
        this.cachedScrollRange = computeVerticalScrollRange();
        FastScroller fastScroller = this.fastScroller;
        if (fastScroller != null) {
            fastScroller.updateThumb();
        }
    }

    // Shifts the thumb while the content is scrolled beyond its top or its cached range.
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.fastScroller != null) {
            // A negative scrollY offsets the thumb by its magnitude, e.g. -40 gives +40, and the
            // range check is skipped.
            if (getScrollY() < 0) {
                this.fastScroller.offsetThumb(-getScrollY());
                return;
            }
            int verticalScrollRange = getVerticalScrollRange();
            int cachedRange = this.cachedScrollRange;
            // True only when the cache exceeds the extent and the live range has grown past it,
            // e.g. cached 2000 and live 2100 offset the thumb by -100.
            if (verticalScrollRange > cachedRange) {
                this.fastScroller.offsetThumb(cachedRange - getVerticalScrollRange());
            } else {
                // With no growth past the cache, the thumb is recomputed normally.
                this.fastScroller.updateThumb();
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionEvent) {
        FastScroller fastScroller = this.fastScroller;
        // The ScrollView handles the touch only when the scroller is absent or declines it.
        if (fastScroller == null || !fastScroller.handleTouchEvent(motionEvent)) {
            return super.onTouchEvent(motionEvent);
        }
        return true;
    }

    public void setFastScrollBarEnabled(boolean enabled) {
        // Creates the scroller lazily; later calls reuse the same one.
        if (this.fastScroller == null) {
            this.fastScroller = createFastScroller();
        }
        this.fastScroller.setFastScrollEnabled(enabled);
    }

    public void setFastScrollBarShow(boolean show) {
        FastScroller fastScroller = this.fastScroller;
        if (fastScroller == null) {
            return;
        }
        fastScroller.setFastScrollShow(show);
    }

    public void setPopupViewAnimationDelta(int delta) {
        FastScroller fastScroller = this.fastScroller;
        if (fastScroller == null) {
            return;
        }
        fastScroller.setPopupAnimationDelta(delta);
    }

    public void setScrollBarEnabled(boolean enabled) {
        if (this.fastScroller == null) {
            this.fastScroller = createFastScroller();
        }
        this.fastScroller.setScrollBarEnabled(enabled);
    }

    public void setScrollBarShow(boolean show) {
        FastScroller fastScroller = this.fastScroller;
        if (fastScroller == null) {
            return;
        }
        fastScroller.setScrollBarShow(show);
    }

    public void setTextPopupViewEnabled(boolean enabled) {
        FastScroller fastScroller = this.fastScroller;
        if (fastScroller == null) {
            return;
        }
        fastScroller.setTextPopupEnabled(enabled);
    }
}
