/*
 * Watches a global system setting for the comm-share capability and tells registered listeners
 * when its lowest bit is cleared. Adding a listener while no observer exists registers one
 * ContentObserver on the main looper. Removing the last listener unregisters that observer and
 * clears the static reference, so a later add registers a fresh one. The listener list and
 * observer are static and shared by every caller, and no lock guards them.
 */
package com.vivo.jalsavel.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.jalsavel.JalsaVelApp;

import java.util.ArrayList;
import java.util.List;

import app.jalsavel.util.LogUtils;

public class CommShareManager {

    private static final List<CommShareListener> listeners = new ArrayList<>();
    private static ContentObserver observer;

    public interface CommShareListener {
        void onCommShareChanged();
    }

    public static boolean isCommShareEnabled(Context context) {
        // Only bit 0 counts: a stored 3 gives 3 & 1 = 1, so enabled, while 2 gives 0, so disabled.
        // A missing setting reads as 0, and a null context also returns false.
        return context != null && (Settings.Global.getInt(context.getContentResolver(), "vivo_comm_share_capability", 0) & 1) == 1;
    }

    private static void notifyListenersDisconnected() {
        List<CommShareListener> list = listeners;
        if (list != null) {
            // Listeners run in the order they were added, and one added twice is called twice,
            // since the list keeps duplicates.
            list.forEach(listener -> {
                if (listener != null) {
                    listener.onCommShareChanged();
                }
            });
        }
    }

    private static void registerObserver() {
        final Context context = JalsaVelApp.getAppContext();
        if (observer == null) {
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // Only a change to disabled is reported; a change that leaves bit 0 set
                    // notifies nobody.
                    if (!isCommShareEnabled(context)) {
                        LogUtils.logInfo("CallCommShareManager", "commshare is disconnected.");
                        notifyListenersDisconnected();
                    }
                }
            };
            // Passing false for descendants means only this exact setting URI triggers onChange.
            context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("vivo_comm_share_capability"), false, observer);
        }
    }

    public static void addListener(CommShareListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        if (observer == null) {
            registerObserver();
        }
    }

    public static void removeListener(CommShareListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
        // The observer is released only once the list is empty; removing a listener that was never
        // added still runs this check.
        if (listeners.isEmpty() && observer != null) {
            JalsaVelApp.getAppContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
