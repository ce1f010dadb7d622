// Stand-in for the vendor widget library's small helpers utils.LayoutManagerUtils.
package utils;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutManagerUtils {

    /**
     * The layout manager's class name for log messages.
     */
    public static String getName(RecyclerView.LayoutManager layoutManager) {
        return layoutManager == null ? "null" : layoutManager.getClass().getName();
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
