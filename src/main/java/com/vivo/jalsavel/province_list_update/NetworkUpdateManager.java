/*
 * Runs the two-step download of the city data. It builds a query URL carrying the stored data
 * version, fetches and parses the service reply, and resolves the first entry's URL against the
 * reply's redirect base. It then downloads that file while hashing it, and returns a {version,
 * content} pair only when the digest matches the entry's md5. Most failures call
 * NetConnectionHelper.disconnectAll and return null, so callers see null for every kind of
 * failure. A single shared instance holds only the application context.
 */
package com.vivo.jalsavel.province_list_update;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.DigestInputStream;

import org.json.JSONObject;

import encoder.NumberEncoder;

import jalsavel.whitelist.WhiteListNetworkUpdate;
import jalsavel.whitelist.WhiteListUtils;

public class NetworkUpdateManager {
    /**
     * Created by the first getInstance call; later calls ignore the context they pass.
     */
    private static NetworkUpdateManager instance = null;
    private final String tag = "NetworkUpdate";
    private Context context;

    private NetworkUpdateManager(Context context) {
        // Keeps the application context so that the long-lived instance does not hold a
        // shorter-lived context.
        this.context = context.getApplicationContext();
    }

    private String resolveUrl(String baseUrl, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("http")) {
            return path;
        }
        if (!TextUtils.isEmpty(baseUrl)) {
            if (baseUrl.endsWith("/") && path.startsWith("/")) {
                return baseUrl + path.substring(1);
            }
            if (baseUrl.endsWith("/") || path.startsWith("/")) {
                return baseUrl + path;
            }
            return baseUrl + "/" + path;
        }
        return path;
    }

    public static NetworkUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUpdateManager(context);
        }
        return instance;
    }

    /**
     * Returns null only outside test mode, when no default host is available. In test mode a fixed
     * plain-http host is used. Either way, the version stored in preferences is spliced into the
     * already-encoded query between a fixed prefix and suffix.
     */
    private String getServiceUrl() {
        String baseUrl;
        String versionFromSp = WhiteListUtils.getVersionFromSp(this.context, "LOCATION_UPDATE_VER");
        if (isTestMode()) {
            baseUrl = "http://update-test.example/zip/api1.do?tag=%5B%7B%22tag%22:%22Phone_Interception_City%22,%22ver%22:%22";
        } else {
            String defaultHost = WhiteListNetworkUpdate.getDefaultHost();
            if (defaultHost == null) {
                return null;
            }
            baseUrl = "https://" + defaultHost + "/zip/api1.do?tag=%5B%7B%22tag%22:%22Phone_Interception_City%22,%22ver%22:%22";
        }
        String serviceUrl = baseUrl + versionFromSp + "%22%7D%5D%0A%0A%0A";
        H3pLog.info("NetworkUpdate", "getServiceUrl:url = " + serviceUrl);
        return serviceUrl;
    }

    /**
     * Joins all lines without their line terminators, so any newlines in the downloaded content
     * are lost. Returns null if reading fails partway.
     */
    private String readStream(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer stringBuffer = new StringBuffer();
        while (true) {
            try {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    stringBuffer.append(readLine);
                } else {
                    return stringBuffer.toString();
                }
            } catch (IOException e) {
                return null;
            }
        }
    }

    /** Compares the three version parts starting at first with those starting at second; equal is not newer. */
    public static boolean isNewerVersion(int[] versions, int first, int second) {
        // Example: versions {3,2,0,3,1,9} with first 0 and second 3: 3 equals 3, then 2 is greater
        // than 1, so the result is true.
        for (int i = 0; i < 3; i++) {
            int left = versions[first + i];
            int right = versions[second + i];
            if (left != right) {
                return left > right;
            }
        }
        return false;
    }

    /**
     * Logs close failures instead of throwing, and accepts null, so it can be called from finally
     * blocks on any path.
     */
    public void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                H3pLog.error("NetworkUpdate", e.toString());
            }
        }
    }

    /**
     * Returns {version, content} or null. Only one fetch should run at a time, because
     * NetConnectionHelper tracks connections in shared static fields.
     */
    public String[] fetchFromNet() {
        String response;
        H3pLog.info("NetworkUpdate", "getDataFromNet");
        String serviceUrl = getServiceUrl();
        if (serviceUrl == null) {
            return null;
        }
        String version = null;
        String dataUrl = null;
        String md5 = null;
        InputStream responseStream = null;
        try {
            // The scheme decides which helper is used, because the HTTPS helper casts the
            // connection to HttpsURLConnection.
            if (serviceUrl.startsWith("https")) {
                responseStream = NetConnectionHelper.getHttpsInputStream(this.context, serviceUrl);
            } else {
                responseStream = NetConnectionHelper.getInputStream(this.context, serviceUrl);
            }
            if (responseStream == null) {
                return null;
            }
            InputStreamReader inputStreamReader = new InputStreamReader(responseStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    stringBuffer.append(readLine);
                } else {
                    response = stringBuffer.toString();
                    break;
                }
            }
        } catch (Exception e) {
            H3pLog.error("NetworkUpdate", e.toString());
            response = null;
        } finally {
            // Runs on every path, including the early return when no stream was obtained.
            closeQuietly(responseStream);
        }
        if (response == null) {
            NetConnectionHelper.disconnectAll();
            return null;
        }
        try {
            // Both branches call the same parser.
            NetDataEntry fromJson = serviceUrl.startsWith("https") ? NetDataEntry.fromJson(response) : NetDataEntry.fromJson(response);
            H3pLog.info("NetworkUpdate", "getRetcode" + fromJson.getData());
            if (fromJson.getRetcode() != 0) {
                NetConnectionHelper.disconnectAll();
                return null;
            }
            String redirect = fromJson.getRedirect();
            DataEntry[] data = fromJson.getData();
            if (data == null || data.length <= 0) {
                H3pLog.info("NetworkUpdate", "data is null");
                NetConnectionHelper.disconnectAll();
                return null;
            }
            // Only the first entry is used; any further entries are ignored.
            DataEntry dataEntry = data[0];
            if (dataEntry == null) {
                NetConnectionHelper.disconnectAll();
                return null;
            }
            String ext = dataEntry.getExt();
            if (ext == null) {
                NetConnectionHelper.disconnectAll();
                return null;
            }
            // ext must itself be JSON with a non-empty "version" key, or the entry is rejected. If
            // ext is not valid JSON, the exception falls into the catch below and dataUrl stays
            // null.
            if (TextUtils.isEmpty(new JSONObject(ext).optString("version", null))) {
                NetConnectionHelper.disconnectAll();
                return null;
            }
            version = data[0].getVer();
            md5 = data[0].getMd5();
            H3pLog.info("NetworkUpdate", "data ver = " + version);
            // The reply's redirect acts as the base for an entry url that is not absolute.
            dataUrl = resolveUrl(redirect, data[0].getUrl());
            if (TextUtils.isEmpty(dataUrl)) {
                NetConnectionHelper.disconnectAll();
                return null;
            }
            H3pLog.info("NetworkUpdate", "dataUri = " + dataUrl);
        } catch (Exception e) {
            // Any exception here leaves dataUrl null, so the download is skipped and the null
            // check below returns null.
            H3pLog.error("NetworkUpdate", e.toString());
        }
        InputStream dataStream = null;
        if (dataUrl != null) {
            dataStream = dataUrl.startsWith("https") ? NetConnectionHelper.getHttpsInputStream(this.context, dataUrl) : NetConnectionHelper.getInputStream(this.context, dataUrl);
        }
        if (dataStream == null) {
            H3pLog.info("NetworkUpdate", "zipInput is null");
            NetConnectionHelper.disconnectAll();
            return null;
        }
        // Wraps the stream so its bytes are hashed as readStream consumes them; the digest can
        // only be compared after the whole stream has been read.
        DigestInputStream digestStream = NumberEncoder.md5Stream(dataStream);
        String content = readStream(digestStream);
        // The data is used only when its bytes match the md5 that the entry gave.
        String[] result = NumberEncoder.md5Matches(digestStream, md5) ? new String[]{version, content} : null;
        H3pLog.info("NetworkUpdate", "copy zip");
        closeQuietly(dataStream);
        NetConnectionHelper.disconnectAll();
        return result;
    }

    public boolean isTestMode() {
        return "yes".equals(ReflectionUtil.getSystemPropertyString("vivo.bbktools.test", ""));
    }
}
