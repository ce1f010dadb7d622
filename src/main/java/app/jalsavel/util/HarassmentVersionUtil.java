/*
 * Derives one call-block feature level as the lowest call_block_version metadata value across four
 * packages and caches it in a static field. getHarassVersion loads it on first use through
 * initHarassVersion, which calls readHarassVersion for each package, which reads application
 * metadata through getAppInfoMetaData. A package without the entry counts as level 3.
 * supportsFourFunctions needs level 4 or more on a build that is not overseas.
 */
package app.jalsavel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.jalsavel.JalsaVelApp;


public class HarassmentVersionUtil {
    /**
     * True only when the overseas product property reads "yes" in any letter case; the empty
     * default makes it false.
     */
    public static boolean overseas = "yes".equalsIgnoreCase(SystemPropertiesCompat.get("ro.vivo.product.overseas", ""));
    /**
     * Stays 0 until initHarassVersion runs; getHarassVersion's below-1 test treats 0 as not
     * loaded.
     */
    private static int harassVersion;

    public static Object getAppInfoMetaData(Context context, String packageName, String key) {
        // A missing input returns null, the same result as a package without metadata or a failed
        // lookup such as a package that is not installed.
        if ((context == null) || (TextUtils.isEmpty(packageName)) || (TextUtils.isEmpty(key))) {
            LogUtils.logError("HarassmentVersionUtil", "getAppInfoMetaData failed cause of context/package/key empty ");
            return null;
        }
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                LogUtils.logError("HarassmentVersionUtil", "getAppInfoMetaData failed cause of cur package metaData null ");
                return null;
            }
            return metaData.get(key);
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("HarassmentVersionUtil", "catch getAppInfoMetaData: exception: ", e);
        }
        return null;
    }

    public static int getHarassVersion() {
        // If the computed minimum is itself below 1, for example a package declaring 0, all four
        // packages are read again on every call.
        if (harassVersion < 1) {
            initHarassVersion(JalsaVelApp.getInstance().getApplicationContext());
        }
        return harassVersion;
    }

    public static int readHarassVersion(Context context, String packageName, String key) {
        Object value = getAppInfoMetaData(context, packageName, key);//pkg, key
        // 3 is used when the entry is missing or is not an Integer; a string value "4" still gives
        // 3.
        int x = 3;
        if (value != null) {
            if ((value instanceof Integer)) {
                x = (Integer) value;
            }
            LogUtils.logInfo("HarassmentVersionUtil", "  getHarassVersion =  " + x);
        } else {
            LogUtils.logInfo("HarassmentVersionUtil", "  harassVersion is null :  " + packageName);
        }
        return x;
    }

    public static boolean supportsFourFunctions() {
        boolean hasFourFunctions = false;
        // Example: levels 4, 4, 3 and 4 give a minimum of 3, so this stays false.
        if (!overseas && getHarassVersion() >= 4) {
            hasFourFunctions = true;
        }
        LogUtils.logInfo("HarassmentVersionUtil", "hasHarassFourFunc " + hasFourFunctions);
        return hasFourFunctions;
    }

    public static final void initHarassVersion(Context context) {
        int inCallUiHarassVersion = readHarassVersion(context, "com.android.incallui", "call_block_version");
        int jalsaVelHarassVersion = readHarassVersion(context, "com.vivo.jalsavel", "call_block_version");
        int telecomHarassVersion = readHarassVersion(context, "com.android.server.telecom", "call_block_version");
        int telephonyHarassVersion = readHarassVersion(context, "com.android.phone", "call_block_version");
        // Taking the minimum keeps the shared level no higher than the least capable of the four
        // packages.
        harassVersion = Math.min(Math.min(inCallUiHarassVersion, jalsaVelHarassVersion), Math.min(telecomHarassVersion, telephonyHarassVersion));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("initHarassVersion : sHarassVersion = ");
        stringBuilder.append(harassVersion);
        stringBuilder.append(" ,inCallUiHarassVersion = ");
        stringBuilder.append(inCallUiHarassVersion);
        stringBuilder.append(" ,jalsaVelHarassVersion = ");
        stringBuilder.append(jalsaVelHarassVersion);
        stringBuilder.append(" ,telecomHarassVersion = ");
        stringBuilder.append(telecomHarassVersion);
        stringBuilder.append(" ,telephonyHarassVersion = ");
        stringBuilder.append(telephonyHarassVersion);
        LogUtils.logInfo("HarassmentVersionUtil", stringBuilder.toString());
    }
}
