// Stand-in for the vendor widget library's resource helper (utils.ResourceUtils; the app also
// names getIdentifier as device.StatusBarUtils.getGlobalIdentifier).
package utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class ResourceUtils {

    public static int getColor(Context context, int resId) {
        return context.getColor(resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return context.getColorStateList(resId);
    }

    /**
     * The colour with its alpha replaced by alpha (0-255).
     */
    public static int adjustAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * Null for the id 0.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return resId == 0 ? null : context.getDrawable(resId);
    }

    /**
     * 0 when the package has no such resource.
     */
    public static int getIdentifier(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static boolean isValidResId(int resId) {
        return resId != 0 && resId != -1;
    }
}
