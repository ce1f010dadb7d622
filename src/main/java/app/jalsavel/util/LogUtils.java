/*
 * Sends all app logging to VLog under the single tag "JalsaVel", prefixing each message with the
 * caller's tag. Error, warning and info always print; debug prints on eng or branddebug builds or
 * when either debug property is set, while verbose prints only on those build types. Both flags
 * are computed at class load and change only through refreshLogFlags.
 */
package app.jalsavel.util;

import android.os.Build;

import vivo.util.VLog;

public class LogUtils {
    private static final String TAG = "JalsaVel";
    private static boolean debugEnabled = Build.TYPE.toLowerCase().equals("eng") || Build.TYPE.toLowerCase().equals("branddebug");
    /**
     * On when the log-state property reads "on" or debug.MB.running is 1, both read through
     * SystemPropertiesCompat with off defaults.
     */
    private static boolean verboseEnabled = SystemPropertiesCompat.get("persist.sys.vivolog.state", "off").equals("on") || SystemPropertiesCompat.getInt("debug.MB.running", 0) == 1;//debug.MB.running

    public static void refreshLogFlags() {
        debugEnabled = Build.TYPE.toLowerCase().equals("eng") || Build.TYPE.toLowerCase().equals("branddebug");
        verboseEnabled = SystemPropertiesCompat.get("persist.sys.vivolog.state", "off").equals("on") || SystemPropertiesCompat.getInt("debug.MB.running", 0) == 1;
    }

    public static void logDebug(String tag, String content) {
        if (debugEnabled || verboseEnabled) {
            VLog.d(TAG, tag + ": " + content);
        }
    }

    public static void logError(String tag, String content) {
        VLog.e(TAG, tag + ": " + content);
    }

    public static void logErrorWithThrowable(String tag, String content, Throwable throwable) {
        VLog.e(TAG, tag + ": " + content, throwable);
    }

    public static void logInfo(String tag, String content) {
        VLog.i(TAG, tag + ": " + content);
    }

    /**
     * True when logDebug prints.
     */
    public static boolean isDebugEnabled() {
        return debugEnabled || verboseEnabled;
    }

    public static boolean isVerboseEnabled() {
        return verboseEnabled;
    }

    public static void logVerbose(String tag, String content) {
        // Gated on build type alone, unlike logDebug, so the properties never enable it.
        if (debugEnabled) {
            VLog.v(TAG, tag + ": " + content);
        }
    }

    public static void logWarning(String tag, String content) {
        VLog.w(TAG, tag + ": " + content);
    }
}
