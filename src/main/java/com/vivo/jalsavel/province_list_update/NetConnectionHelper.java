/*
 * Opens an HTTP or HTTPS connection to a URL and returns the response body stream, choosing how to
 * connect from the network-type code that getNetWorkType reports. The open connection is kept in
 * static fields so disconnectAll can tear it down after the caller has read the stream. Only one
 * connection of each scheme is tracked at a time, and each new call replaces the previous
 * reference. Callers read the returned stream, close it, and then call disconnectAll. The
 * connectivity manager is looked up once and cached.
 */
package com.vivo.jalsavel.province_list_update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetConnectionHelper {
    /**
     * Filled on the first getConnectivityManager call and reused afterwards, whatever context
     * later callers pass.
     */
    private static ConnectivityManager connectivityManager = null;
    /**
     * Set by disconnectAll and cleared at the start of each fetch; none of the methods here read
     * it.
     */
    private static boolean cancelled = false;
    /**
     * Last connection opened by getInputStream, kept so disconnectAll can close it after the body
     * is read.
     */
    private static HttpURLConnection httpConnection = null;
    private static HttpsURLConnection httpsConnection = null;

    /**
     * Disconnects whichever connections are still held, logging and swallowing any failure. It
     * then drops both references, so a second call has nothing left to disconnect.
     */
    public static void disconnectAll() {
        try {
            HttpURLConnection httpURLConnection = httpConnection;
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            HttpsURLConnection httpsURLConnection = httpsConnection;
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        } catch (Exception e) {
            H3pLog.info("NetWorkHelper", "-error..");
        }
        httpConnection = null;
        httpsConnection = null;
        cancelled = true;
    }

    /**
     * Returns the body stream only when the server answers 200. Any other status, a network code
     * other than 1002, 1003 or 1004, or an exception gives null. The connect timeout is 20
     * seconds, and no read timeout is set.
     */
    public static InputStream getInputStream(Context context, String url) {
        InputStream inputStream = null;
        cancelled = false;
        // Cleared first so that, when the switch matches no case, the status check below sees null
        // rather than a connection left from an earlier call.
        httpConnection = null;
        int netWorkType = getNetWorkType(context);
        try {
            // Codes 1002 and 1003 connect directly and 1004 connects through the proxy. Any other
            // code leaves httpConnection null, so null is returned.
            switch (netWorkType) {
                case 1002:
                    H3pLog.info("NetWorkHelper", "getInputStream: NET_NETWORK_WIFI");
                    HttpURLConnection wifiConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpConnection = wifiConnection;
                    wifiConnection.setConnectTimeout(20000);
                    httpConnection.connect();
                    break;
                case 1003:
                    H3pLog.info("NetWorkHelper", "getInputStream: NET_NETWORK_INTERNET");
                    HttpURLConnection mobileConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpConnection = mobileConnection;
                    mobileConnection.setConnectTimeout(20000);
                    httpConnection.connect();
                    break;
                case 1004:
                    // Route through the carrier proxy, passing the original host in a header
                    String host = url.substring(url.indexOf("/", 6) + 1, url.indexOf("/", 7));
                    HttpURLConnection proxyConnection = (HttpURLConnection) new URL(url.replaceFirst(host, "10.0.0.172")).openConnection();
                    httpConnection = proxyConnection;
                    proxyConnection.setDoOutput(true);
                    httpConnection.setDoInput(true);
                    httpConnection.setUseCaches(false);
                    httpConnection.setRequestProperty("X-Online-Host", host);
                    httpConnection.setConnectTimeout(20000);
                    httpConnection.connect();
                    break;
            }
            HttpURLConnection connection = httpConnection;
            // getResponseCode blocks until the status line arrives, sending the request first if
            // that has not happened yet.
            if (connection != null && connection.getResponseCode() == 200) {
                H3pLog.info("NetWorkHelper", "connect success,begin to get data");
                inputStream = httpConnection.getInputStream();
                H3pLog.info("NetWorkHelper", "connect success,get data end,data ContentLength is  " + httpConnection.getContentLength());
                if (inputStream != null) {
                    // available() counts only the bytes readable without blocking, so this value
                    // is not the full body size.
                    H3pLog.info("NetWorkHelper", "connect success,get data end,data available size is  " + inputStream.available());
                }
            }
        } catch (Exception e) {
            H3pLog.error("NetWorkHelper", "connecting error " + e.toString());
        }
        return inputStream;
    }

    /**
     * Same flow as getInputStream, but it casts to HttpsURLConnection and stores the result in
     * httpsConnection. A non-https URL makes the cast throw, which is caught and logged, so null
     * is returned.
     */
    public static InputStream getHttpsInputStream(Context context, String url) {
        InputStream inputStream = null;
        cancelled = false;
        httpsConnection = null;
        int netWorkType = getNetWorkType(context);
        try {
            switch (netWorkType) {
                case 1002:
                    URL wifiUrl = new URL(url);
                    H3pLog.info("NetWorkHelper", "getInputStream2: NET_NETWORK_WIFI");
                    HttpsURLConnection wifiConnection = (HttpsURLConnection) wifiUrl.openConnection();
                    httpsConnection = wifiConnection;
                    wifiConnection.setConnectTimeout(20000);
                    httpsConnection.connect();
                    break;
                case 1003:
                    URL mobileUrl = new URL(url);
                    H3pLog.info("NetWorkHelper", "getInputStream2: NET_NETWORK_INTERNET");
                    HttpsURLConnection mobileConnection = (HttpsURLConnection) mobileUrl.openConnection();
                    httpsConnection = mobileConnection;
                    mobileConnection.setConnectTimeout(20000);
                    httpsConnection.connect();
                    break;
                case 1004:
                    // Route through the carrier proxy, passing the original host in a header
                    String host = url.substring(url.indexOf("/", 7) + 1, url.indexOf("/", 8));
                    HttpsURLConnection proxyConnection = (HttpsURLConnection) new URL(url.replaceFirst(host, "10.0.0.172")).openConnection();
                    httpsConnection = proxyConnection;
                    proxyConnection.setDoOutput(true);
                    httpsConnection.setDoInput(true);
                    httpsConnection.setUseCaches(false);
                    httpsConnection.setRequestProperty("X-Online-Host", host);
                    httpsConnection.setConnectTimeout(20000);
                    httpsConnection.connect();
                    break;
            }
            HttpsURLConnection connection = httpsConnection;
            if (connection != null && connection.getResponseCode() == 200) {
                H3pLog.info("NetWorkHelper", "connect success,begin to get data");
                inputStream = httpsConnection.getInputStream();
                H3pLog.info("NetWorkHelper", "connect success\n,get data end,data ContentLength is  " + httpsConnection.getContentLength());
                if (inputStream != null) {
                    H3pLog.info("NetWorkHelper", "connect success,get data end,data available size is  " + inputStream.available());
                }
            }
        } catch (Exception e) {
            H3pLog.error("NetWorkHelper", "connecting error " + e.toString());
        }
        return inputStream;
    }

    /**
     * Looks the system service up by its string name; only the first context passed in is used.
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        }
        return connectivityManager;
    }

    /**
     * Maps the active network to a code: 1001 when there is none or it is not connected; 1002 for
     * Wi-Fi, Bluetooth, Ethernet or VPN; 1003 for mobile; 1004 for any other type; 1005 if reading
     * the type throws. For example, a connected mobile network gives 1003.
     */
    public static int getNetWorkType(Context context) {
        int networkType = 1001;
        // This lookup sits outside the try, so a failure here reaches the caller instead of
        // becoming 1005.
        NetworkInfo activeNetworkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return 1001;
        }
        try {
            H3pLog.info("NetWorkHelper", "###getNetWorkType###:type=" + activeNetworkInfo.getType());
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH || activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET || activeNetworkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                return 1002;
            }
            if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                networkType = 1004;
            } else {
                networkType = 1003;
            }
            return networkType;
        } catch (Exception e) {
            H3pLog.error("NetWorkHelper", e.toString());
            return 1005;
        }
    }
}
