package app.jalsavel.util;

/**
 * Runtime permissions the settings screen asks for together: the call log (mark lookups use the last
 * call) and storage (offline data and carrier downloads).
 */
public class PermissionUtils {

    public static String[] getRequiredPermissions() {
        return new String[]{"android.permission.READ_CALL_LOG", "android.permission.READ_EXTERNAL_STORAGE"};
    }
}
