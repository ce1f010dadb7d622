/*
 * Probes foldable hardware through reflection: the device type comes from a static call on a
 * device-info class, and the open state from the aspect ratio of the maximum window bounds. Both
 * methods return false on any exception.
 */
package app.jalsavel.util;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.vivo.jalsavel.JalsaVelApp;

import java.lang.reflect.Method;

public class NexFoldUtil {
    public static boolean isDeviceTypeFold() {
        try {
            Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            // getDeviceType is invoked statically; any result but "foldable", null included, gives
            // false.
            if ("foldable".equals((String) cls.getMethod("getDeviceType").invoke(null))) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils.logError("NexFoldUtil", "[isDeviceTypeFold]: Exception = " + e.getMessage());
            return false;
        }
    }

    @SuppressLint("NewApi")
    public static boolean isOpenState() {
        try {
            WindowManager wm = (WindowManager) JalsaVelApp.getInstance().getApplicationContext().getSystemService("window");
            // getDeclaredMethod searches only the WindowManager's runtime class, and setAccessible
            // permits the call even if the method is not public.
            Method windowMetricsMethod = wm.getClass().getDeclaredMethod("getMaximumWindowMetrics");
            windowMetricsMethod.setAccessible(true);
            WindowMetrics windowMetrics = (WindowMetrics) windowMetricsMethod.invoke(wm);
            Rect boundRect = windowMetrics.getBounds();
            int boundHeight = boundRect.height();
            int boundWidth = boundRect.width();
            float ratio = 0.0f;
            // The ratio is always long side over short side, so orientation does not matter:
            // 1080x2400 gives 2.22, not open, and 1916x2160 gives 1.13, open. A zero side makes
            // float division give Infinity or NaN, and both compare false.
            if (boundHeight > boundWidth) {
                ratio = ((float) boundHeight) / ((float) boundWidth);
            } else {
                ratio = ((float) boundWidth) / ((float) boundHeight);
            }
            // A nearly square window means the foldable is unfolded
            boolean isOpenState = ratio < 1.67f;
            LogUtils.logInfo("NexFoldUtil", "[isOpenState] windowMetrics.bound=" + boundRect + " ,ratio=" + ratio);
            return isOpenState;
        } catch (Exception e) {
            LogUtils.logError("NexFoldUtil", "[isOpenState]: Exception = " + e.getMessage());
            return false;
        }
    }
}
