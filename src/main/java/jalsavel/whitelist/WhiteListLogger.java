/*
 * Sends info and debug messages to LogUtils under one fixed tag, prefixing each with the caller's
 * tag.
 */
package jalsavel.whitelist;

import app.jalsavel.util.LogUtils;

public class WhiteListLogger {
    public static void logInfo(String tag, String msg) {
        LogUtils.logInfo("H3W:", tag + ": " + msg);
    }

    public static void logDebug(String tag, String msg) {
        LogUtils.logDebug("H3W:", tag + ": " + msg);
    }
}
