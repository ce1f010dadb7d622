/*
 * Wrappers for reading Intent extras that tolerate a null Intent: it returns the caller's default,
 * and any exception thrown while reading is logged and also turns into the default.
 */
package app.jalsavel.util;

import android.content.Intent;
import android.os.Bundle;

public class IntentUtils {

    public static boolean getBooleanExtra(Intent intent, String key, boolean defaultValue) {
        if (intent != null) {
            try {
                // The Intent's own default covers a missing key or a value stored under another
                // type.
                return intent.getBooleanExtra(key, defaultValue);
            } catch (Exception e) {
                // e.toString() logs the exception class and message without a stack trace.
                LogUtils.logError("IntentUtils", e.toString());
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static Bundle getBundleExtra(Intent intent, String key, Bundle defaultValue) {
        if (intent != null) {
            try {
                return intent.getBundleExtra(key);
            } catch (Exception e) {
                LogUtils.logError("IntentUtils", e.toString());
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static int getIntExtra(Intent intent, String key, int defaultValue) {
        if (intent != null) {
            try {
                // defaultValue comes back both for a missing key and, through the catch, for a
                // read that throws.
                return intent.getIntExtra(key, defaultValue);
            } catch (Exception e) {
                LogUtils.logError("IntentUtils", e.toString());
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static long getLongExtra(Intent intent, String key, long defaultValue) {
        if (intent != null) {
            try {
                return intent.getLongExtra(key, defaultValue);
            } catch (Exception e) {
                LogUtils.logError("IntentUtils", e.toString());
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static String getStringExtra(Intent intent, String key, String defaultValue) {
        if (intent != null) {
            try {
                return intent.getStringExtra(key);
            } catch (Exception e) {
                LogUtils.logError("IntentUtils", e.toString());
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
