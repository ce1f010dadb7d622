/*
 * Reads a string list from a Bundle of extras, returning the given default when the Bundle is null
 * or the read throws, and logging the exception.
 */
package app.jalsavel.util;

import android.os.Bundle;

import java.util.ArrayList;

public class CallExtraUtils {

    public static ArrayList<String> getStringArrayList(Bundle extra, String firstBlockBeep, ArrayList<String> def) {
        if (extra != null) {
            try {
                return extra.getStringArrayList(firstBlockBeep);
            } catch (Exception e) {
                LogUtils.logError("CallExtraUtils", e.toString());
                return def;
            }
        }
        return def;
    }

}
