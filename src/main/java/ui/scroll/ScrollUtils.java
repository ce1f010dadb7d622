/*
 * Answers scroll-position questions for lists, web views and other view groups. isAtTop and
 * isAtBottom dispatch to a type-specific check, with scrollDelta acting as a pixel tolerance for
 * web views and plain scroll offsets. Also converts dp to pixels and reports screen height.
 */
package ui.scroll;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;

public class ScrollUtils {

    public static boolean canScrollUp(View view)
    {
        return view.canScrollVertically(-1);
    }

    public static boolean canScrollDown(View view)
    {
        return view.canScrollVertically(1);
    }

    public static int getScreenHeight(Context context)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        // Fall back to a default height when the display reports none
        if (metrics.heightPixels == 0) {
            // At density 2.75 the 2400 dp fallback becomes 6600 px.
            metrics.heightPixels = dpToPx(context, 2400);
        }
        return metrics.heightPixels;
    }

    public static int dpToPx(Context context, int dp)
    {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int)(dp * context.getApplicationContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    public static boolean isListAtBottom(AbsListView absListView)
    {
        boolean atBottom = false;
        if (absListView != null)
        {
            if (absListView.getAdapter() == null) {
                return false;
            }
            // Needs both the last adapter position visible and the last child's bottom within the
            // measured height; a list with no children gives false. Example: 20 items, last
            // visible 19, last child bottom 1800, height 1800 gives true.
            if (absListView.getChildCount() > 0)
            {
                int i = absListView.getLastVisiblePosition();
                int j = absListView.getAdapter().getCount() - 1;
                if (i == j)
                {
                    j = absListView.getChildAt(absListView.getChildCount() - 1).getBottom();
                    if (j <= absListView.getMeasuredHeight()) {
                        return true;
                    }
                }
            }
        }
        return atBottom;
    }

    public static boolean isListAtTop(AbsListView absListView)
    {
        boolean atTop = false;
        if (absListView != null)
        {
            int pos = 0;
            // With no children pos stays 0, so the result rests on getFirstVisiblePosition alone;
            // otherwise the first child's top must equal the top padding.
            if (absListView.getChildCount() > 0) {
                pos = absListView.getChildAt(0).getTop() - absListView.getPaddingTop();
            }
            if ((absListView.getFirstVisiblePosition() == 0) && (pos == 0)) {
                atTop = true;
            }
        }
        return atTop;
    }

    public static boolean isGroupAtBottom(ViewGroup viewGroup)
    {
        View firstChild = viewGroup.getChildAt(0);
        // Treats the first child's height as the content height: 3000 against scrollY 2000 plus
        // height 1000 is at bottom. No child gives false.
        if ((firstChild != null) && (firstChild.getMeasuredHeight() <= viewGroup.getScrollY() + viewGroup.getHeight())) {
            return true;
        }
        return false;
    }

    public static boolean isAtBottom(View scrollableView, int scrollDelta) {
        // AbsListView and WebView are both ViewGroups, so they must be tested before the ViewGroup
        // case.
        if (scrollableView instanceof AbsListView) {
            return isListAtBottom((AbsListView)scrollableView);
        }
        if (scrollableView instanceof WebView) {
            return isWebViewAtBottom((WebView)scrollableView, scrollDelta);
        }
        if (scrollableView instanceof ViewGroup) {
            return isGroupAtBottom((ViewGroup)scrollableView);
        }
        return false;
    }

    public static boolean isAtTop(View scrollableView, int scrollDelta) {
        if (scrollableView instanceof AbsListView) {
            return isListAtTop((AbsListView)scrollableView);
        }
        // For other views a scroll offset within scrollDelta counts as top, e.g. scrollY 3 with
        // delta 5; null gives false.
        return (scrollableView != null) && (Math.abs(scrollableView.getScrollY()) <= scrollDelta);
    }

    public static boolean isWebViewAtBottom(WebView webView, int tolerance)
    {
        // contentHeight times scale gives content height in screen pixels: 1000 x 2.0 = 2000,
        // minus 1500 + 490 leaves 10, so tolerance 10 gives true.
        if ((webView != null) && ((webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY()) <= tolerance))) {
            return true;
        }
        return false;
    }
}
