package com.vivo.jalsavel.testsupport;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * On a phone the app starts in a new process; Robolectric keeps the classes, and so their static
 * state, from one test to the next. This drops the process-wide state the app keeps (singletons
 * holding the last test's Context, listener lists, in-flight flags) before the Application of the
 * next test is made (LocalServerApp's constructor). Entries: class, static field, and the value the
 * field starts with when it is not null or an emptied collection.
 */
final class FreshProcess {
    private static final String[][] STATICS = {
            {"com.vivo.third.jalsavel.ThirdJalsaVelManager", "instance"},
            {"com.vivo.third.jalsavel.ThirdJalsaVelReceiver", "listeners"},
            {"push.PushNumbersEntity", "sInstance"},
            {"app.location.CityCodeManager", "instance"},
            {"localarea.LocalAreaProvider", "instance"},
            {"app.thirdparty.crypto.ThirdPartyManager", "instance"},
            {"app.telcom.TelcomSdk", "instance"},
            {"jalsavel.update.FocusModeUtil", "downloadId", "-1"},
            {"jalsavel.update.FocusModeUtil", "updating", "false"},
            {"jalsavel.update.FileUpdateUtil", "isChecking", "false"},
            {"jalsavel.update.FileUpdateUtil", "isDownloading", "false"},
            {"com.vivo.jalsavel.update.JalsaVelUpdateUtil", "whiteRetryCount", "0"},
            {"com.vivo.jalsavel.update.JalsaVelUpdateUtil", "blackRetryCount", "0"},
            {"jalsavel.whitelist.WhiteListUpdateTask", "task"},
            {"jalsavel.whitelist.WhiteListNetworkUpdate", "instance"},
            {"com.vivo.jalsavel.province_list_update.ProvinceListUpdateTask", "runningTask"},
            {"com.vivo.jalsavel.province_list_update.NetworkUpdateManager", "instance"},
            {"com.vivo.jalsavel.province_list_update.NetConnectionHelper", "connectivityManager"},
    };

    private FreshProcess() {
    }

    static void reset() {
        try {
            for (String[] s : STATICS) {
                Field f = Class.forName(s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                Object value = f.get(null);
                if (s.length > 2) {
                    Class<?> t = f.getType();
                    f.set(null, t == long.class ? (Object) Long.parseLong(s[2]) : t == int.class ? (Object) Integer.parseInt(s[2]) : Boolean.valueOf(s[2]));
                } else if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else {
                    f.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
