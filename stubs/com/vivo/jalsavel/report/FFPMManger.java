// Stand-in for the vendor fault-report SDK (FFPM): a report is written to the log instead of being
// sent to the vendor's fault server.
package com.vivo.jalsavel.report;

import android.util.Log;

public class FFPMManger {
    public static final Companion Companion = new Companion();
    private static final FFPMManger INSTANCE = new FFPMManger();

    public static final class Companion {
        public FFPMManger getInstance() {
            return INSTANCE;
        }
    }

    public void report(String module, int code, String message) {
        Log.w("FFPM", "report " + module + "/" + code + ": " + message);
    }

    public void reportException(String module, int code, String message) {
        Log.e("FFPM", "exception " + module + "/" + code + ": " + message);
    }
}
