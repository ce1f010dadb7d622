// Stand-in for the vendor widget library's resource helper (utils.ResourceUtils; the app also
// names getIdentifier as device.StatusBarUtils.getGlobalIdentifier).
package utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtils {

    public static int getColor(Context context, int resId) {
        return context.getColor(resId);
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
