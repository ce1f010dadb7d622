// Stand-in for the vendor widget library's themed resource lookup (utils.ThemeResUtils): the OS
// resource of a name replaces the widget's own one when system resources are on and it exists.
package utils;

import android.content.Context;

public class ThemeResUtils {

    /**
     * System resources are on when the OS resource package "vivo" is present.
     */
    public static boolean isSystemResEnabled(Context context) {
        return context.getResources().getIdentifier("vigour_text_color_primary_light", "color", "vivo") != 0;
    }

    public static int resolveResId(Context context, int resId, boolean useSystem, String name, String type, String packageName) {
        if (useSystem) {
            int systemId = context.getResources().getIdentifier(name, type, packageName);
            if (systemId != 0) {
                return systemId;
            }
        }
        return resId;
    }
}
