/*
 * Decides whether the local number-attribution data needs a refresh and runs the refresh off the
 * main thread. tryUpdate checks the in-call UI version, compares the local version with the
 * provider's, then checks the network, any already-running task and the daily limit before
 * starting one task. The task downloads data through NetworkUpdateManager and hands the JSON to
 * the content provider. On success it asks the provider to send a notification and stores the new
 * version. runningTask is cleared in onPostExecute so a later tryUpdate can start again.
 */
package com.vivo.jalsavel.province_list_update;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.vivo.common.provider.NumberLocalQuery;
import com.vivo.jalsavel.JalsaVelUtils;

import app.jalsavel.util.LogUtils;
import app.jalsavel.util.VersionUtils;
import jalsavel.whitelist.WhiteListUtils;

public class ProvinceListUpdateTask extends AsyncTask<Boolean, Boolean, Boolean> {
    /**
     * Provider used for all three calls: reading the attribution version, pushing the update and
     * sending the notification.
     */
    private static final Uri numberBlockUri = Uri.parse("content://com.android.incallui.numberblock");
    /**
     * Set under the class lock in tryUpdate and cleared in onPostExecute; while it is set, new
     * update requests are only logged.
     */
    private static ProvinceListUpdateTask runningTask;

    /**
     * A missing reply bundle, a missing "version" key or any exception gives null.
     */
    static String getAttributionVersion(Context context) {
        try {
            Bundle call = context.getContentResolver().call(numberBlockUri, "location_block_attribution_version", null, null);
            if (call != null) {
                return call.getString("version", null);
            }
            return null;
        } catch (Exception e) {
            LogUtils.logError("ProvinceListUpdate", "getAttributionVersion Error : " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns true when the provider reports no version, or when the local version is strictly
     * newer than the provider's. Both must be three dot-separated integers; any other shape or a
     * non-numeric part gives false. Example: local "3.2.0" and provider "3.1.9" give numbers
     * {3,2,0,3,1,9}, and since 2 is greater than 1 the result is true.
     */
    public static boolean hasNewVersion() {
        Context nonNullContext = JalsaVelUtils.getNonNullContext(null);
        String version = NumberLocalQuery.getInstance(nonNullContext).getVersion();
        if (version == null) {
            return false;
        }
        String attributionVersion = getAttributionVersion(nonNullContext);
        if (attributionVersion == null) {
            return true;
        }
        H3pLog.info("ProvinceListUpdate", "hasNewVersion: localVersion = " + version + ", attributionVersion = " + attributionVersion);
        String[] versionParts = version.split("\\.");
        String[] attributionParts = attributionVersion.split("\\.");
        if (versionParts == null || versionParts.length != 3 || attributionParts == null || attributionParts.length != 3) {
            return false;
        }
        try {
            int[] numbers = new int[6];
            for (int i = 0; i < 3; i++) {
                numbers[i] = Integer.parseInt(versionParts[i]);
                numbers[i + 3] = Integer.parseInt(attributionParts[i]);
            }
            return NetworkUpdateManager.isNewerVersion(numbers, 0, 3);
        } catch (Exception e) {
            return false;
        }
    }

    private void sendNotification() {
        Context nonNullContext = JalsaVelUtils.getNonNullContext(null);
        try {
            nonNullContext.getContentResolver().call(numberBlockUri, "send_invalid_city_notification", null, null);
        } catch (Exception e) {
            H3pLog.error("ProvinceListUpdate", "sendNotification: " + e.toString());
        }
    }

    /**
     * The method is already static synchronized, so the inner block takes the same class lock
     * again.
     */
    public static synchronized void tryUpdate(Context context, boolean reset) {
        synchronized (ProvinceListUpdateTask.class) {
            if (VersionUtils.getIncallUiVersion() < 3) {
                H3pLog.info("ProvinceListUpdate", "Ignore data update");
            } else if (!hasNewVersion()) {
                H3pLog.info("ProvinceListUpdate", "local attribution block version is newest");
            } else {
                H3pLog.info("ProvinceListUpdate", "tryUpdate, reset = " + reset);
                if (!JalsaVelUtils.isNetworkAvailable(context)) {
                    H3pLog.info("ProvinceListUpdate", "tryUpdate, net error");
                } else if (runningTask != null) {
                    H3pLog.info("ProvinceListUpdate", "mTask is not null");
                } else {
                    // Checked last because it increments the stored attempt count; checks that
                    // fail earlier do not use up an attempt.
                    if (ProvinceListTimeStore.isOverDailyLimit(context, reset)) {
                        H3pLog.info("ProvinceListUpdate", "check Times > 3");
                    } else {
                        runningTask = new ProvinceListUpdateTask();
                        runningTask.execute(new Boolean[]{Boolean.valueOf(reset)});
                    }
                }
            }
        }
    }

    /**
     * Sends the JSON in a Bundle under "json"; success requires a reply carrying result true, and
     * a missing reply or an exception counts as failure.
     */
    private static boolean updateAttribution(Context context, String json) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Bundle bundle = new Bundle();
            bundle.putString("json", json);
            Bundle call = contentResolver.call(numberBlockUri, "location_block_attribution_update", null, bundle);
            return call != null && call.getBoolean("result", false);
        } catch (Exception e) {
            LogUtils.logError("ProvinceListUpdate", "updateAttribution Error : " + e.getMessage());
            return false;
        }
    }

    @Override // android.os.AsyncTask
    protected Boolean doInBackground(Boolean... params) {
        String[] fetchCityJson = fetchCityJson();
        if (fetchCityJson == null) {
            H3pLog.info("ProvinceListUpdate", "json is null");
            return null;
        }
        Context nonNullContext = JalsaVelUtils.getNonNullContext(null);
        boolean updateAttribution = updateAttribution(nonNullContext, fetchCityJson[1]);
        H3pLog.info("ProvinceListUpdate", "updateAttribution result: " + updateAttribution);
        if (updateAttribution) {
            sendNotification();
            // Index 0 of the fetched pair is the version and index 1 is the content that was
            // pushed.
            WhiteListUtils.saveStringToPrefs(JalsaVelUtils.getNonNullContext(null), "LOCATION_UPDATE_VER", fetchCityJson[0]);
        }
        return Boolean.valueOf(updateAttribution);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread once the task finishes, allowing the next tryUpdate to start a
        // task.
        runningTask = null;
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
    }

    public String[] fetchCityJson() {
        String[] fetchFromNet = NetworkUpdateManager.getInstance(JalsaVelUtils.getNonNullContext(null)).fetchFromNet();
        H3pLog.info("ProvinceListUpdate", "city json is null: " + (fetchFromNet == null));
        return fetchFromNet;
    }
}
