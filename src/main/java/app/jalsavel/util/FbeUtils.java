/*
 * Resolves a context through JalsaVelUtils.getNonNullContext and returns its default
 * SharedPreferences, or null rather than throwing when no context comes back or the lookup fails.
 */
package app.jalsavel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vivo.jalsavel.JalsaVelUtils;

public class FbeUtils {

    public static SharedPreferences getSharedPreferences(Context context) {
        Context nonNullContext = JalsaVelUtils.getNonNullContext(context);
        // This failure logs at debug level only, so it is silent unless debug logging is on.
        if (nonNullContext == null) {
            LogUtils.logDebug("FbeUtils", "getSharedPreferences error");
            return null;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(nonNullContext);
        } catch (Exception e) {
            LogUtils.logError("FbeUtils", "getSharedPreferences error: " + e.toString());
            return null;
        }
    }
}
