package app.ui;

import android.view.View;

import app.jalsavel.util.LogUtils;

/**
 * Each method applies one mode value to every non-null view given.
 */
public class NightModeUtil {

    /**
     * 不改变UI颜色
     *
     * @param views 待修改的view
     */
    public static void setNightModeZero(View... views) {
        // Throwable is caught so that any failure of setNightMode, Error included, is only logged.
        // Views after the failing one are left unchanged.
        try {
            for (View view : views) {
                if (view != null) {
                    view.setNightMode(0);
                }
            }
        } catch (Throwable e) {
            LogUtils.logErrorWithThrowable("NightModeUtil", "[setNotChangeColor] error:", e);
        }
    }


    /**
     * 将夜间模式设为1
     *
     * @param views 待修改的view
     */
    public static void setNightModeOne(View... views) {
        try {
            for (View view : views) {
                if (view != null) {
                    view.setNightMode(1);
                }
            }
        } catch (Throwable e) {
            LogUtils.logErrorWithThrowable("NightModeUtil", "[setNotChangeColor] error:", e);
        }
    }

    /**
     * 将夜间模式设为10
     *
     * @param views 待修改的view
     */
    public static void setNightModeTen(View... views) {
        try {
            for (View view : views) {
                if (view != null) {
                    view.setNightMode(10);
                }
            }
        } catch (Throwable e) {
            LogUtils.logErrorWithThrowable("NightModeUtil", "[setNightTen] error:", e);
        }
    }
}
