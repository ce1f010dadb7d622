// Stand-in for the vendor widget library's scroll bar builder (fastscroll.FastScrollerBuilder; the
// app also names it scrolling.ScrollControllerBuilder).
package fastscroll;

import android.view.View;

public class FastScrollerBuilder {
    private final View view;

    public FastScrollerBuilder(View view) {
        this.view = view;
    }

    /**
     * The platform bar sits at the view's edge and takes no padding of its own.
     */
    public FastScrollerBuilder setPadding(int left, int top, int right, int bottom) {
        return this;
    }

    /**
     * The bar is drawn over the content, inside the view's padding.
     */
    public FastScrollerBuilder applyDefaults() {
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        return this;
    }

    public FastScroller build() {
        return new FastScroller(view);
    }
}
