/*
 * Lazily builds one ContextSocketFactory per hostname from the tracker's context and caches it for
 * the life of the process. It also hands out one shared hostname verifier.
 */
package net.selladex;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * 按主机名缓存 SSLSocketFactory
 */
public class SslFactoryCache {
    private static final Map<String, SSLSocketFactory> factoryCache = new ConcurrentHashMap<>();

    private static class DefaultHostnameVerifier implements HostnameVerifier {
        private static final DefaultHostnameVerifier instance = new DefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The platform default is fetched on each call, so a later
            // HttpsURLConnection.setDefaultHostnameVerifier takes effect here too.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return DefaultHostnameVerifier.instance;
    }

    /**
     * The first get is lock-free. The re-check under the lock ensures that threads racing on a new
     * hostname create only one factory. A null hostname makes ConcurrentHashMap.get throw
     * NullPointerException.
     */
    public static SSLSocketFactory getSocketFactory(String hostname) {
        SSLSocketFactory factory = factoryCache.get(hostname);
        if (factory == null) {
            synchronized (factoryCache) {
                factory = factoryCache.get(hostname);
                if (factory == null) {
                    factory = new ContextSocketFactory(TrackerConfigImpl.getInstance().getContext());
                    factoryCache.put(hostname, factory);
                }
            }
        }

        return factory;
    }
}
