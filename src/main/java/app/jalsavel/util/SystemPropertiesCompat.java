/*
 * Reads Android system properties by reflection on android.os.SystemProperties. initMethods, which
 * every accessor calls first, looks up the four Method handles once and keeps them in static
 * fields. Each accessor then invokes its handle statically and falls back to "" or the caller's
 * default when the handle is missing or the call fails, logging the failure.
 */
package app.jalsavel.util;

import android.annotation.SuppressLint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertiesCompat {

    /**
     * Non-null once the class has loaded; initMethods uses it as its done flag.
     */
    private static Class systemPropertiesClass;
    private static Method getBooleanMethod;
    private static Method getIntMethod;
    private static Method getStringDefaultMethod;
    private static Method getStringMethod;

    /**
     * Returns an empty string when the handle is missing or the invocation throws.
     */
    public static String get(String key) {
        initMethods();
        if (getStringMethod != null) {
            try {
                // A static method takes a null receiver, and the key goes in an Object array as
                // the argument list.
                return (String) getStringMethod.invoke(null, new Object[]{key});
            } catch (IllegalAccessException e) {
                LogUtils.logError("SystemPropertiesCompat", "IllegalAccessException: " + e.getMessage());
                return "";
            } catch (InvocationTargetException e2) {
                LogUtils.logError("SystemPropertiesCompat", "InvocationTargetException: " + e2.getMessage());
                return "";
            }
        } else {
            return "";
        }
    }

    /** The overloads below return the default when the handle is missing or the invocation throws. */
    public static String get(String key, String def) {
        initMethods();
        try {
            // For an unset property the platform itself returns def; the local def only covers a
            // missing handle or a throw.
            return getStringDefaultMethod != null ? (String) getStringDefaultMethod.invoke(null, key, def) : def;
        } catch (Exception e) {
            LogUtils.logError("SystemPropertiesCompat", "get: " + e);
            return def;
        }
    }

    public static int getInt(String key, int def) {
        initMethods();
        try {
            // The boxed result is cast and unboxed; anything thrown lands in the catch and returns
            // def.
            return getIntMethod != null ? (Integer) getIntMethod.invoke(null, key, def) : def;
        } catch (Exception e) {
            LogUtils.logError("SystemPropertiesCompat", "getInt: " + e);
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        initMethods();
        try {
            return getBooleanMethod != null ? (Boolean) getBooleanMethod.invoke(null, key, def) : def;
        } catch (Exception e) {
            LogUtils.logError("SystemPropertiesCompat", "getBoolean: " + e);
            return def;
        }
    }

    @SuppressLint("PrivateApi")
    private static synchronized void initMethods() {
        // synchronized keeps concurrent first calls from racing. The class is assigned before the
        // lookups, which run in the order getBoolean, get, get with default, getInt, so a failing
        // lookup leaves it and every later handle null, and later calls skip the lookups. A
        // missing class is looked up again on each call.
        if (systemPropertiesClass == null) {
            try {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getBooleanMethod = systemPropertiesClass.getMethod("getBoolean", String.class, Boolean.TYPE);
                getStringMethod = systemPropertiesClass.getMethod("get", String.class);
                getStringDefaultMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
                getIntMethod = systemPropertiesClass.getMethod("getInt", String.class, Integer.TYPE);
            } catch (ClassNotFoundException e) {
                LogUtils.logErrorWithThrowable("SystemPropertiesCompat", "ClassNotFoundException: ", e);
            } catch (NoSuchMethodException e2) {
                LogUtils.logErrorWithThrowable("SystemPropertiesCompat", "NoSuchMethodException: ", e2);
            }
        }
    }
}
