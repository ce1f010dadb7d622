/*
 * Thin wrappers that put the key before each message and send it under one shared tag to LogUtils;
 * warn logs at the verbose level, not at a warning level.
 */
package com.vivo.jalsavel.province_list_update;

import app.jalsavel.util.LogUtils;

public class H3pLog {
    public static void info(String key, String msg) {
        LogUtils.logDebug("H3P", key + ": " + msg);
    }

    public static void error(String key, String msg) {
        LogUtils.logError("H3P", key + ": " + msg);
    }

    public static void warn(String key, String msg) {
        LogUtils.logVerbose("H3P", key + ": " + msg);
    }
}
