/*
 * Reads Android system properties by reflection on android.os.SystemProperties, returning the
 * supplied default whenever the class or method cannot be found or invoked.
 */
package com.vivo.jalsavel.province_list_update;

import java.lang.reflect.Method;

public class ReflectionUtil {
    public static Method getAccessibleMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method declaredMethod = cls.getDeclaredMethod(name, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod;
    }

    /**
     * Only overloads taking (String, String) are looked up, so methodName must name one of those;
     * the caller casts the result.
     */
    public static Object getSystemProperty(String methodName, String key, Object defaultValue) {
        try {
            return getAccessibleMethod(Class.forName("android.os.SystemProperties"), methodName, String.class, String.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            H3pLog.warn("ReflectionUnit", "getSystemProperties exception, e = " + e);
            return defaultValue;
        }
    }

    public static String getSystemPropertyString(String key, String defaultValue) {
        return (String) getSystemProperty("get", key, defaultValue);
    }
}
