/*
 * Concrete monitor created once as the shared instance. It treats the verbose log flag as the
 * foreground condition and registers a receiver so that a change of the system log setting
 * refreshes the log flags and reruns check. isEnabled returns false, so check returns before
 * starting or stopping the daemon.
 */
package app.torteto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.jalsavel.util.BroadcastUtils;
import app.jalsavel.util.LogUtils;

public class VivoLogAnrChecker extends AnrMonitor {
    // Re-evaluates the check whenever the system log setting changes
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logInfo(AnrMonitor.TAG, "onReceive: " + intent.getAction());
            if ("android.vivo.bbklog.action.CHANGED".equals(intent.getAction())) {
                // Flags are refreshed first so isInForeground reads the new verbose state.
                LogUtils.refreshLogFlags();
                check();
            }
        }
    };

    VivoLogAnrChecker(Context context) {
        super(context);
        LogUtils.logInfo(TAG, "create");
        init();
    }

    /**
     * Double-checked locking on the class; only the first caller's context is kept, and later
     * contexts are ignored.
     */
    public static AnrMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (VivoLogAnrChecker.class) {
                if (instance == null) {
                    instance = new VivoLogAnrChecker(context);
                }
            }
        }
        return instance;
    }

    @Override
    boolean isEnabled() {
        return false;
    }

    @Override
    void onStop() {
        LogUtils.logInfo(TAG, "onStop");
    }

    @Override
    boolean isInForeground() {
        // Verbose logging on starts the daemon; off schedules a stop.
        return LogUtils.isVerboseEnabled();
    }

    void init() {
        LogUtils.logInfo(TAG, "init");
        // With a null context no receiver is registered, so setting changes never rerun check.
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.vivo.bbklog.action.CHANGED");
            BroadcastUtils.registerReceiver(context, changeReceiver, filter);
        }
    }
}
