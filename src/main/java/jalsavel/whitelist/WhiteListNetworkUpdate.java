/*
 * Downloads one white-list data set in two network steps and returns its version together with its
 * text. A call type of 0 picks the emergency-number feed and 1 the service-number feed.
 * buildServiceUrl appends that feed's locally stored version to a query URL, on a test host when a
 * system property marks test mode and otherwise on the configured server host, which overseas
 * builds withhold. fetchDataFromNet parses the query response, takes the first data entry's
 * version, md5 and download path, then streams the download through an md5 digest and keeps the
 * result only on a match. Exits from the response check onward call
 * NetConnectionHelper.disconnectAll.
 */
package jalsavel.whitelist;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.jalsavel.province_list_update.DataEntry;
import com.vivo.jalsavel.province_list_update.NetConnectionHelper;
import com.vivo.jalsavel.province_list_update.NetDataEntry;
import com.vivo.jalsavel.province_list_update.ReflectionUtil;
import com.vivo.jalsavel.report.FFPMManger;
import app.jalsavel.util.SystemPropertiesCompat;
import app.jalsavel.util.HostConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.DigestInputStream;

import encoder.NumberEncoder;

/**
 * give helper func to fetch data from network
 */
public class WhiteListNetworkUpdate {
    /**
     * True when the product property reads "yes" in any letter case, read once at class load; when
     * true, getDefaultHost yields null, so no URL is built outside test mode.
     */
    public static boolean overseas = "yes".equalsIgnoreCase(SystemPropertiesCompat.get("ro.vivo.product.overseas", ""));
    /**
     * Read once at class load, so later changes to HostConfig are not seen.
     */
    private static final String defaultHost = HostConfig.getInstance().getServerHost();
    /**
     * Created lazily by getInstance and shared by every later caller.
     */
    private static WhiteListNetworkUpdate instance = null;
    private Context context;

    private WhiteListNetworkUpdate(Context context) {
        // Keeps the application context of whatever is passed in; a null context throws here.
        this.context = context.getApplicationContext();
    }

    /**
     * An empty path gives null, which the caller treats as failure, and an empty base gives the
     * path alone. Example: base "h" and path "p.zip" give "h/p.zip"; if the base ends with "/" or
     * the path starts with one, the two are joined unchanged.
     */
    private String joinUrl(String base, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!TextUtils.isEmpty(base)) {
            if (!base.endsWith("/") && !path.startsWith("/")) {
                return base + "/" + path;
            }
            return base + path;
        }
        return path;
    }

    /**
     * Logs the chosen host before returning it, including the null returned on overseas builds.
     */
    public static String getDefaultHost() {
        String host;
        if (overseas) {
            host = null;
        } else {
            host = defaultHost;
        }
        WhiteListLogger.logInfo("WhiteListNetworkUpdate", "defaultHost = " + host);
        return host;
    }

    /**
     * Not synchronized; the context of any call after the first is ignored.
     */
    public static WhiteListNetworkUpdate getInstance(Context context) {
        if (instance == null) {
            instance = new WhiteListNetworkUpdate(context);
        }
        return instance;
    }

    /**
     * Call type 0 uses the emergency version key and tag, 1 uses the service ones, and any other
     * value gives null. Test mode targets the test host over plain http, and other builds target
     * the default host over https. Example: type 1 outside test mode with a host set gives an
     * https URL carrying the service tag followed by the stored SERVICE_NUMBER_UPDATE_VER value.
     */
    private String buildServiceUrl(int callType) {
        String url;
        String version;
        if (isTestMode()) {
            if (callType != 0) {
                if (callType != 1) {
                    url = null;
                    version = null;
                } else {
                    version = WhiteListUtils.getVersionFromSp(this.context, "SERVICE_NUMBER_UPDATE_VER");
                    url = "http://update-test.example/zip/api1.do?tag=%5B%7B%22tag%22:%22Phone_Interception_Service_Number%22,%22ver%22:%22";
                }
            } else {
                version = WhiteListUtils.getVersionFromSp(this.context, "KEY_EMERGENCY_NUMBER_UPDATE_VER");
                url = "http://update-test.example/zip/api1.do?tag=%5B%7B%22tag%22:%22Phone_Interception_Emergency_Number%22,%22ver%22:%22";
            }
        } else {
            String host = getDefaultHost();
            // On overseas builds this returns before any stored version is read.
            if (host == null) {
                return null;
            }
            if (callType != 0) {
                if (callType != 1) {
                    url = null;
                    version = null;
                } else {
                    version = WhiteListUtils.getVersionFromSp(this.context, "SERVICE_NUMBER_UPDATE_VER");
                    url = "https://" + host + "/zip/api1.do?tag=%5B%7B%22tag%22:%22Phone_Interception_Service_Number%22,%22ver%22:%22";
                }
            } else {
                version = WhiteListUtils.getVersionFromSp(this.context, "KEY_EMERGENCY_NUMBER_UPDATE_VER");
                url = "https://" + host + "/zip/api1.do?tag=%5B%7B%22tag%22:%22Phone_Interception_Emergency_Number%22,%22ver%22:%22";
            }
        }
        if (url == null) {
            return null;
        }
        // The stored version sits between the fixed encoded prefix and the fixed encoded suffix.
        url = url + version + "%22%7D%5D%0A%0A%0A";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getServiceUrl:url = ");
        stringBuilder.append(url);
        WhiteListLogger.logInfo("WhiteListNetworkUpdate", stringBuilder.toString());
        return url;
    }

    /** Returns {version, data} for the call type, or null on failure. */
    public String[] fetchDataFromNet(int callType) {
        StringBuilder sb;
        // Slot 0 receives the data version and slot 1 the downloaded text.
        String[] result = new String[2];
        WhiteListLogger.logInfo("WhiteListNetworkUpdate", "getDataFromNet: call = " + callType);
        String requestUrl = buildServiceUrl(callType);
        WhiteListLogger.logInfo("WhiteListNetworkUpdate", "getDataFromNet: requestUrl = " + requestUrl);
        if (requestUrl == null) {
            return null;
        }
        String response = null;
        String md5 = null;
        InputStream inputStream = null;
        try {
            // The URL scheme chooses between the https and plain stream helpers; the same check is
            // used again for the download.
            if (requestUrl.startsWith("https")) {
                inputStream = NetConnectionHelper.getHttpsInputStream(this.context, requestUrl);
            } else {
                inputStream = NetConnectionHelper.getInputStream(this.context, requestUrl);
            }
            // Returns without calling disconnectAll, unlike the later failure exits.
            if (inputStream == null) {
                return null;
            }
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buffer = new StringBuffer();
            // Lines are appended without separators, so line breaks in the response are dropped
            // before parsing.
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                buffer.append(line);
            }
            response = buffer.toString();
        } catch (Exception e) {
            // Failures here are reported with stage code 1 and leave response null, so the check
            // below returns null.
            FFPMManger.Companion.getInstance().report("3", 1, "getDataFromNet Exception:" + e.getMessage());
            sb = new StringBuilder();
            sb.append("encryptUrl = ");
            sb.append(e.toString());
            WhiteListLogger.logDebug("WhiteListNetworkUpdate", sb.toString());
            WhiteListLogger.logDebug("WhiteListNetworkUpdate", e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    WhiteListLogger.logDebug("WhiteListNetworkUpdate", e.toString());
                }
            }
        }
        if (response == null) {
            NetConnectionHelper.disconnectAll();
            return null;
        }

        String dataUri = null;
        try {
            NetDataEntry netDataEntry = null;
            if (requestUrl.startsWith("https")) {
                netDataEntry = NetDataEntry.fromJson(response);
            } else {
                netDataEntry = NetDataEntry.fromJson(response);
            }
            WhiteListLogger.logInfo("WhiteListNetworkUpdate", "getRetcode" + (netDataEntry == null ? null : netDataEntry.getData()));
            // A parse result of null or a non-zero return code is reported with stage code 2 and
            // ends the fetch.
            if (netDataEntry == null || netDataEntry.getRetcode() != 0) {
                FFPMManger.Companion.getInstance().report("3", 2, "netDataEntry is null or getRetCode != 0");
                NetConnectionHelper.disconnectAll();
                return null;
            }
            String redirect = netDataEntry.getRedirect();
            DataEntry[] entries = netDataEntry.getData();
            // Only the first entry is read; an empty array, a null first entry or one with a null
            // ext ends the fetch.
            if (entries != null && entries.length > 0) {
                if (entries[0] == null) {
                    NetConnectionHelper.disconnectAll();
                    return null;
                } else if (entries[0].getExt() == null) {
                    NetConnectionHelper.disconnectAll();
                    return null;
                } else {
                    result[0] = entries[0].getVer();
                    md5 = entries[0].getMd5();
                    WhiteListLogger.logInfo("WhiteListNetworkUpdate", "data ver = " + result[0]);
                    // The entry's path is resolved against the response's redirect base; see
                    // joinUrl for how the slash is placed.
                    dataUri = joinUrl(redirect, entries[0].getUrl());
                    if (TextUtils.isEmpty(dataUri)) {
                        NetConnectionHelper.disconnectAll();
                        return null;
                    }
                    WhiteListLogger.logInfo("WhiteListNetworkUpdate", "dataUri = " + dataUri);
                }
            } else {
                WhiteListLogger.logInfo("WhiteListNetworkUpdate", "data is null");
                NetConnectionHelper.disconnectAll();
                return null;
            }
        } catch (Exception e) {
            // Parse failures are reported with stage code 3 and fall through with dataUri still
            // null, so the zipInput check below returns null.
            FFPMManger.Companion.getInstance().report("3", 3, "NetDataEntry Exception :" + e.getMessage());
            sb = new StringBuilder();
            sb.append("dataUri = ");
            sb.append(e.toString());
            WhiteListLogger.logInfo("WhiteListNetworkUpdate", sb.toString());
        }

        InputStream zipInput = null;
        if (dataUri != null) {
            if (dataUri.startsWith("https")) {
                zipInput = NetConnectionHelper.getHttpsInputStream(this.context, dataUri);
            } else {
                zipInput = NetConnectionHelper.getInputStream(this.context, dataUri);
            }
        }
        if (zipInput == null) {
            WhiteListLogger.logInfo("WhiteListNetworkUpdate", "zipInput is null");
            NetConnectionHelper.disconnectAll();
            return null;
        }
        // Reading through the DigestInputStream feeds every byte into its digest, so readStream
        // must drain the stream before the md5 comparison.
        DigestInputStream digestStream = NumberEncoder.md5Stream(zipInput);
        result[1] = WhiteListUtils.readStream(digestStream);
        // The data is used only when its bytes match the md5 that the entry gave.
        if (!NumberEncoder.md5Matches(digestStream, md5)) {
            WhiteListLogger.logInfo("WhiteListNetworkUpdate", "data md5 mismatch");
            // On a mismatch the whole array is dropped, version included, so the caller gets null.
            result = null;
        }
        WhiteListLogger.logInfo("WhiteListNetworkUpdate", "copy zip");
        // Closes the raw download stream; a close failure is only logged and the result is still
        // returned.
        try {
            zipInput.close();
        } catch (Exception e) {
            WhiteListLogger.logDebug("WhiteListNetworkUpdate", e.toString());
        }
        NetConnectionHelper.disconnectAll();
        return result;
    }

    /**
     * Matches the property value "yes" case-sensitively, unlike the overseas check.
     */
    public boolean isTestMode() {
        return "yes".equals(ReflectionUtil.getSystemPropertyString("vivo.bbktools.test", ""));
    }
}
