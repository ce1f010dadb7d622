/*
 * Sends the query version as a usage event at most about once a week, driven by the dialog
 * broadcast. checkAndReport moves the work to the fast pool. There, canReport compares the current
 * time with the last upload time in the default shared preferences. report sends the version and
 * then always stamps a new upload time.
 */
package com.vivo.jalsavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.jalsavel.util.LogUtils;

import app.tracking.EventReporter;

public class WeekEventUtils {


    /**
     * A missing key reads as 0, so the first call after install always reports. Any exception
     * returns false, so no report is sent.
     */
    private static boolean canReport(Context context) {
        try {
            if (context == null) {
                return false;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            long lastUploadTime = prefs.getLong("KEY_LAST_UPLOAD", 0);
            // six days in milliseconds
            boolean flag = System.currentTimeMillis() - lastUploadTime > 518400000L;
            LogUtils.logDebug("WeekEventUtils", "moreThanSix: " + flag);
            return flag;
        } catch (Exception e) {
            LogUtils.logError("WeekEventUtils", "canReport: " + e.toString());
        }
        return false;
    }

    public static void checkAndReport(final Context context) {
        // The preference read and the reporting run off the caller's thread, because the caller is
        // a broadcast receiver.
        ThreadManager.getInstance().executeFast(new ThreadManager.NamedRunnable("checkReport") {
            @Override
            public void run() {
                try {
                    if (context == null) {
                        return;
                    }
                    if (canReport(context)) {
                        report(context);
                    } else {
                        LogUtils.logDebug("WeekEventUtils", "can't report!");
                    }
                } catch (Exception e) {
                    LogUtils.logError("WeekEventUtils", "previewInquire error:" + e);
                }
            }
        });
    }

    private static void report(Context context) {
        try {
            if (context == null) {
                return;
            }
            String version = JalsaVelUtils.getQueryVersion(context);
            EventReporter.reportVersion(version);
        } catch (Exception e) {
            LogUtils.logError("WeekEventUtils", "report -- error:" + e.toString());
        } finally {
            // The time is stamped in finally, so even a failed report waits the full interval
            // before the next try.
            updateUploadTime(context);
        }
    }

    private static void updateUploadTime(Context context) {
        try {
            if (context == null) {
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // apply writes asynchronously; the new time is visible to later reads in the same
            // process at once.
            prefs.edit().putLong("KEY_LAST_UPLOAD", System.currentTimeMillis()).apply();
        } catch (Exception e) {
            LogUtils.logError("WeekEventUtils", "updateUploadTime -- error:" + e.toString());
        }
    }

}
