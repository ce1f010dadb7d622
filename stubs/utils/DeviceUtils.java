// Stand-in for the vendor widget library's device and colour helper (utils.DeviceUtils; the app
// also imports it as theme.DeviceUtils/theme.ThemeColorUtils, device.DeviceUtils,
// common.DeviceUtils/common.ThemeUtils and tools.DeviceUtils). It keeps the widget colour registry
// the app fills at start, and answers the device and theme questions the widgets ask.
package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.FtBuild;

import java.util.HashMap;
import java.util.Map;

public class DeviceUtils {
    private static Integer primaryColor;
    private static final Map<String, Integer> customColors = new HashMap<>();

    /**
     * Told which colour set applies: the ROM 14 day or night palette, the older ROMs' single
     * colour, or the widget's own default.
     */
    public interface SystemColorCallback {
        void setSystemColorByDayModeRom14(int[] colors);

        void setSystemColorRom13AndLess(float romVersion);

        void applyDefaultColor();

        void setSystemColorNightModeRom14(int[] colors);
    }

    /**
     * The primary colour widgets use while following the system colour; enable false removes it.
     */
    public static void setPrimaryColor(int color, boolean enable) {
        primaryColor = enable ? Integer.valueOf(color) : null;
    }

    /**
     * Colours by widget key, such as "torviria.moveboolbutton.bg_endColor". With enable true they
     * are added to the registry, with false their keys are removed.
     */
    public static void setCustomColors(Map<String, Integer> colors, boolean enable) {
        if (enable) {
            customColors.putAll(colors);
        } else {
            customColors.keySet().removeAll(colors.keySet());
        }
    }

    public static int getSystemColor(Context context, String key, int fallback) {
        Integer color = customColors.get(key);
        return color != null ? color : fallback;
    }

    /**
     * The registered primary colour, else the theme's accent colour.
     */
    public static int getThemeColor(Context context) {
        if (primaryColor != null) {
            return primaryColor;
        }
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, 0xFF0078D7);
        a.recycle();
        return color;
    }

    public static boolean isFollowSystemColor() {
        return true;
    }

    /**
     * A system colour exists once the app has registered a primary colour.
     */
    public static boolean isSystemColorSupported() {
        return primaryColor != null;
    }

    public static int getLegacySystemColor() {
        return primaryColor != null ? primaryColor : 0xFF0078D7;
    }

    /**
     * The palette passed to the callback holds the primary colour at indexes 0 to 2 for day and at
     * index 3 for night.
     */
    public static void applySystemColor(Context context, boolean follow, SystemColorCallback callback) {
        if (!follow || primaryColor == null) {
            callback.applyDefaultColor();
        } else if (FtBuild.getRomVersion() < 14.0f) {
            callback.setSystemColorRom13AndLess(FtBuild.getRomVersion());
        } else {
            int[] colors = {primaryColor, primaryColor, primaryColor, primaryColor};
            if (isNightMode(context)) {
                callback.setSystemColorNightModeRom14(colors);
            } else {
                callback.setSystemColorByDayModeRom14(colors);
            }
        }
    }

    public static boolean hasNightModeColor(int[] colors) {
        return colors != null && colors.length > 3;
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The system corner-radius level (0 to 3); this device uses the default level 1.
     */
    public static int getCornerLevel() {
        return 1;
    }

    public static boolean useHigherDisabledAlpha(Context context) {
        return FtBuild.getRomVersion() >= 14.0f;
    }

    /**
     * Whether a downloaded theme or skin is applied; this device runs the default theme.
     */
    public static boolean isCustomTheme() {
        return false;
    }

    /**
     * Whether this model takes the special privacy-link colour; this device is a plain model.
     */
    public static boolean isSpecialDevice() {
        return false;
    }

    /**
     * The colour a pressed link fades from.
     */
    public static int getSpanTouchConfig(Context context) {
        return getThemeColor(context);
    }

    /**
     * The OS supplies a status-bar colour only when its "vivo" resource package is present.
     */
    public static boolean isStatusBarColorEnabled(Context context) {
        return context.getResources().getIdentifier("vivo_window_statusbar_bg_color", "color", "vivo") != 0;
    }
}
