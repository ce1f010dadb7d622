package app.ui;

import android.view.View;

import java.lang.reflect.Method;

import app.jalsavel.util.LogUtils;

/**
 * Each method applies one mode value to every non-null view given. View.setNightMode is an OS
 * method that the platform lacks; there the views are left as they are.
 */
public class NightModeUtil {
    private static Method setNightMode;

    static {
        try {
            setNightMode = View.class.getMethod("setNightMode", int.class);
        } catch (NoSuchMethodException absent) {
            setNightMode = null;
        }
    }

    private static void setNightMode(View view, int mode) throws Exception {
        if (setNightMode != null) {
            setNightMode.invoke(view, mode);
        }
    }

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
                    setNightMode(view, 0);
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
                    setNightMode(view, 1);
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
                    setNightMode(view, 10);
                }
            }
        } catch (Throwable e) {
            LogUtils.logErrorWithThrowable("NightModeUtil", "[setNightTen] error:", e);
        }
    }
}
