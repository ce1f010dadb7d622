/*
 * Reads Conscrypt's per-host-and-port session lists through reflection, asks each session whether
 * it is still valid, and removes the invalid ones through the context's private removeSession.
 * clearInvalidSessions is the only entry point. It resolves the classes, field and methods lazily
 * and caches them in fields, collects invalid sessions into invalidSessions, and then removes them
 * in a second pass. The method is synchronized, so two calls never share that map at the same
 * time.
 */
package net.selladex;

import app.jalsavel.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSessionContext;

/**
 * 该类的主要作用是通过反射主动判断系统SSLSessionContext中的会话是否真的有效，
 * 并删除无效的会话。需要注意，系统代码底层可能会更改，导致该功能失效。
 */
public class ClientSessionContextWrapper {
    private SSLSessionContext sessionContext;
    private Class sessionContextClass;
    private Class sslSessionImplClass;
    private Class sslSessionClass;
    private Class hostAndPortClass;
    private Method isValidMethod;
    private Method removeSessionMethod;
    private Field sessionsByHostAndPortField;
    /**
     * Maps each host-and-port key object to the sessions found invalid for it. It is filled by
     * collectInvalidSessions and emptied at the end of every run.
     */
    private Map<Object, List<Object>> invalidSessions = new HashMap<>();

    public ClientSessionContextWrapper(SSLSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    /**
     * Each lookup runs only while its field is still null. After a partial failure, the members
     * already found stay cached and the next call retries only the rest. Any failure returns
     * false, and clearInvalidSessions then does nothing.
     */
    private boolean initReflection() {
        try {
            if (sessionContextClass == null) {
                sessionContextClass = Class.forName("com.android.org.conscrypt.ClientSessionContext");
            }

            if (sslSessionImplClass == null) {
                sslSessionImplClass = Class.forName("com.android.org.conscrypt.NativeSslSession$Impl");
            }

            if (hostAndPortClass == null) {
                hostAndPortClass = Class.forName("com.android.org.conscrypt.ClientSessionContext$HostAndPort");
            }

            if (sslSessionClass == null) {
                sslSessionClass = Class.forName("com.android.org.conscrypt.NativeSslSession");
            }

            if (sessionsByHostAndPortField == null) {
                sessionsByHostAndPortField = sessionContextClass.getDeclaredField("sessionsByHostAndPort");
                sessionsByHostAndPortField.setAccessible(true);
            }

            if (isValidMethod == null) {
                isValidMethod = sslSessionImplClass.getDeclaredMethod("isValid");
                isValidMethod.setAccessible(true);
            }

            if (removeSessionMethod == null) {
                // The parameter types come from the HostAndPort and NativeSslSession lookups
                // above, so those must be resolved first.
                removeSessionMethod = sessionContextClass.getDeclaredMethod("removeSession", hostAndPortClass, sslSessionClass);
                removeSessionMethod.setAccessible(true);
            }

        } catch (Exception e) {
            LogUtils.logWarning("ClientSessionContextWrap", "can't find class or method or field " + e);
            return false;
        }

        return true;
    }

    private void collectInvalidSessions() throws IllegalAccessException, InvocationTargetException {
        // This is an unchecked cast of the context's private map. Its keys are passed back
        // unchanged to removeSession later.
        Map<Object, List<Object>> sessionsMap = (Map) sessionsByHostAndPortField.get(sessionContext);
        for (Map.Entry<Object, List<Object>> objEntry : sessionsMap.entrySet()) {
            Object host = objEntry.getKey();
            // Every host gets an entry even when none of its sessions are invalid, so the removal
            // pass may loop over empty lists.
            List<Object> invalidList = invalidSessions.get(objEntry.getKey());
            if (invalidList == null) {
                invalidList = new ArrayList<>();
                invalidSessions.put(host, invalidList);
            }

            List<Object> sessionList = objEntry.getValue();
            for (Object session : sessionList) {
                // isValid is declared on NativeSslSession$Impl. A session of any other type makes
                // invoke throw IllegalArgumentException, which aborts the whole run in
                // clearInvalidSessions.
                boolean isValid = (boolean) isValidMethod.invoke(session);
                if (!isValid) {
                    invalidList.add(session);
                }
            }
            LogUtils.logInfo("ClientSessionContextWrap", String.format("all SslSession size = %d invalid SslSession size = %d", sessionList.size(), invalidList.size()));
        }
    }

    /**
     * Removal is a separate pass, so the context's map is not changed while collectInvalidSessions
     * is still iterating it.
     */
    private void removeInvalidSessions() throws IllegalAccessException, InvocationTargetException {
        if (!invalidSessions.isEmpty()) {
            for (Map.Entry<Object, List<Object>> entry : invalidSessions.entrySet()) {
                Object host = entry.getKey();
                for (Object session : entry.getValue()) {
                    removeSessionMethod.invoke(sessionContext, host, session);
                    LogUtils.logInfo("ClientSessionContextWrap", "removeInvalidSslSession");
                }
            }
        }

        invalidSessions.clear();
    }

    public synchronized void clearInvalidSessions() {
        if (initReflection()) {
            try {
                collectInvalidSessions();
                removeInvalidSessions();
            } catch (Exception e) {
                LogUtils.logWarning("ClientSessionContextWrap", "clearInvalidSslSession failed " + e);
            } finally {
                // Clearing again here covers an exception partway through, so sessions collected
                // in a failed run are never removed by a later call.
                invalidSessions.clear();
            }
        }
    }
}
