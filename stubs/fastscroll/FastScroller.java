// Stand-in for the vendor widget library's scroll bar (fastscroll.FastScroller; the app also names
// it scrolling.ScrollController). It drives the platform's own vertical scroll bar, which follows
// the scroll position by itself; there is no draggable thumb or text popup.
package fastscroll;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public class FastScroller {
    private final View view;

    FastScroller(View view) {
        this.view = view;
    }

    public void setScrollBarEnabled(boolean enabled) {
        view.setVerticalScrollBarEnabled(enabled);
    }

    /**
     * true keeps the bar shown, false lets it fade out when scrolling stops.
     */
    public void setScrollBarShow(boolean show) {
        view.setScrollbarFadingEnabled(!show);
    }

    /**
     * Lists get the platform's fast-scroll thumb; other views have none.
     */
    public void setFastScrollEnabled(boolean enabled) {
        if (view instanceof AbsListView) {
            ((AbsListView) view).setFastScrollEnabled(enabled);
        }
    }

    public void setFastScrollShow(boolean show) {
        if (view instanceof AbsListView) {
            ((AbsListView) view).setFastScrollAlwaysVisible(show);
        }
    }

    /**
     * The platform bar is redrawn with the view, so nothing is left to update.
     */
    public void updateThumb() {
        view.invalidate();
    }

    /**
     * The platform bar stays inside the view while the content is pulled past its ends.
     */
    public void offsetThumb(int offset) {
    }

    /**
     * The platform bar takes no touches of its own, so every touch goes to the view.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * The platform bar's track runs inside the view's padding (the builder's inside-overlay style).
     */
    public int getTopInset() {
        return view.getPaddingTop();
    }

    public int getBottomInset() {
        return view.getPaddingBottom();
    }

    /**
     * The platform bar takes no padding of its own.
     */
    public int getScrollBarPadding() {
        return 0;
    }

    public void setPopupAnimationDelta(int delta) {
    }

    public void setTextPopupEnabled(boolean enabled) {
    }
}
