/*
 * Forwards package added and removed broadcasts for two watched packages to every registered
 * PackageChangeListener. onReceive strips the "package:" prefix from the intent data, ignores
 * other packages and other actions, and maps PACKAGE_ADDED to true and PACKAGE_REMOVED to false.
 * The listener list is static, so it is shared by every receiver instance.
 */
package com.vivo.third.jalsavel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import app.jalsavel.util.LogUtils;

public class ThirdJalsaVelReceiver extends BroadcastReceiver {
    /**
     * Static and without locking; a listener added twice is notified twice, and removeListener
     * takes out one copy.
     */
    private static ArrayList<PackageChangeListener> listeners = new ArrayList();

    public interface PackageChangeListener {
        void onPackageChanged(String pkg, boolean exist);
    }

    public static void addListener(PackageChangeListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(PackageChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String pkg = intent.getDataString();
        // Example: "package:com.sie.mp" becomes "com.sie.mp".
        if (pkg.startsWith("package:")) {
            pkg = pkg.substring("package:".length());
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if ((!"com.vivo.third.jalsavel".equals(pkg) && !"com.sie.mp".equals(pkg)) ? false : true) {
            boolean exist = false;
            String action = intent.getAction();
            // The case values are the String hash codes of the two actions, with equals() checking
            // each match; any other action leaves 65535, which the default case returns on.
            char actionIndex = 65535;
            switch (action.hashCode()) {
                case 525384130:
                    if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                        actionIndex = 1;
                        break;
                    }
                    break;
                case 1544582882:
                    if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                        actionIndex = 0;
                        break;
                    }
                    break;
            }
            switch (actionIndex) {
                case 0:
                    exist = true;
                    break;
                case 1:
                    exist = false;
                    break;
                default:
                    return;
            }
            LogUtils.logDebug("ThirdJalsaVelReceiver", "onReceive() called with: pkg = [" + pkg + "], installed = [" + exist + "], size = " + listeners.size());
            // Listeners run in the order they were added; null entries are skipped.
            for (PackageChangeListener listener : listeners) {
                if (listener != null) {
                    listener.onPackageChanged(pkg, exist);
                }
            }
        }
    }
}
