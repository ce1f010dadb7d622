/*
 * Reads the incallui package's call_block_version metadata as an int, using -1 when the value is
 * missing, not an Integer or unreadable.
 */
package app.jalsavel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.jalsavel.JalsaVelUtils;

public class VersionUtils {
    /**
     * Returns null for empty inputs, a package with no metadata, or a failed lookup such as an
     * uninstalled package; callers cannot tell these apart.
     */
    private static Object getAppInfoMetaData(Context context, String packageName, String key) {
        if ((context == null) || (TextUtils.isEmpty(packageName)) || (TextUtils.isEmpty(key))) {
            LogUtils.logError("VersionUtils", "getAppInfoMetaData failed cause of context/package/key empty ");
            return null;
        }
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                LogUtils.logError("VersionUtils", "getAppInfoMetaData failed cause of cur package metaData null ");
                return null;
            }
            Object localObject = metaData.get(key);
            return localObject;
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("VersionUtils", "getAppInfoMetaData: ", e);
        }
        return null;
    }

    public static int getIncallUiVersion() {//get from incallui
        // The context comes from JalsaVelUtils.getNonNullContext given null; a null result falls
        // into getAppInfoMetaData's input check and yields -1.
        return getVersion(JalsaVelUtils.getNonNullContext(null), "com.android.incallui", "call_block_version");//incallui pkg
    }

    private static int getVersion(Context context, String packageName, String key) {
        Object value = getAppInfoMetaData(context, packageName, key);
        // -1 is the fallback: an Integer 4 gives 4, while a string "4" gives -1 along with a "not
        // int" warning.
        int x = -1;
        if (value != null) {
            if ((value instanceof Integer)) {
                x = (Integer) value;
            } else {
                LogUtils.logWarning("VersionUtils", "getVersion not int");
            }
            LogUtils.logWarning("VersionUtils", "getVersion =  " + x);
        } else {
            LogUtils.logWarning("VersionUtils", "getVersion = null  ");
        }
        return x;
    }
}
