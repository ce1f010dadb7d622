/*
 * Refreshes remote settings at most once per stored interval, unless the caller skips that check.
 * updateConfig checks the app instance, the network, the time since the last successful check and
 * a retry counter. It then asks the requester for config, and on code "0" with data it stores the
 * vendor and intervals through saveConfig2. Success stamps the check time and zeroes the counter
 * through recordCheckSuccess; a failure adds one to the counter through incrementRetryTimes.
 */
package jalsavel.update;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.third.jalsavel.ThirdJalsaVelManager;

import app.netmodel.JalsaVelRequester;
import app.jalsavel.util.FbeUtils;
import app.jalsavel.util.LogUtils;

import app.netmodel.callback.ConfigCallback;

import org.json.JSONObject;

public class ConfigUpdateUtil {
    /**
     * Counts one failed attempt; updateConfig stops trying once this count exceeds 3.
     */
    private static void incrementRetryTimes(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        int preValue = sp.getInt("check_retry_times", 0);
        editor.putInt("check_retry_times", preValue + 1);
        editor.apply();
    }

    /**
     * Passes the vendor to the manager singleton and stores both intervals. A key missing from the
     * response arrives here as 0 for frequency and vendor.
     */
    private static void saveConfig2(SharedPreferences sp,
                                   int vendor,
                                   int nextRequestIntervalMinutes,
                                   int pkgUpgradeFrequency) {
        LogUtils.logDebug("ConfigUpdateUtil",
                "saveConfig() called with: sp = [" + sp + "], vendorId = [" + vendor + "], nextRequestIntervalMinutes = [" + nextRequestIntervalMinutes + "], pkgUpgradeFrequency = [" + pkgUpgradeFrequency + "]");
        ThirdJalsaVelManager.requireInstance().setVendor(vendor);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("nextRequestIntervalMinutes", nextRequestIntervalMinutes);
        editor.putInt("pkgUpgradeFrequency", pkgUpgradeFrequency);
        editor.apply();
    }

    /**
     * Returns true only when a "0" response with non-null data was stored. With checkDayLimit
     * false the interval test is skipped, but the retry cap still applies.
     */
    public static boolean updateConfig(boolean checkDayLimit) {
        final JalsaVelApp application = JalsaVelApp.getInstance();
        if (null == application) {
            return false;
        }
        if (!JalsaVelUtils.isNetworkAvailable(application)) {
            LogUtils.logDebug("ConfigUpdateUtil", "update config: network error");
            return false;
        }
        long now = System.currentTimeMillis();
        final SharedPreferences sp = FbeUtils.getSharedPreferences(application);
        if (null == sp) {
            return false;
        }
        final int requestIntervalMinutes = sp.getInt("nextRequestIntervalMinutes",
                6 * 60);// 默认6小时
        // With the default of 360 minutes this is 21,600,000 ms; the 1000L makes the last product
        // a long.
        long requestIntervalMillis = requestIntervalMinutes * 60 * 1000L;
        // This is -1 when no check has succeeded yet, so now minus it exceeds any interval.
        long lastDownloadTime = sp.getLong("last_check_success_time",
                -1);
        if (checkDayLimit && (now - lastDownloadTime) < requestIntervalMillis) {
            LogUtils.logError("ConfigUpdateUtil", "update config: no need");
            return false;
        }

        int retryTimesValue = sp.getInt("check_retry_times",
                0);
        // Counter values 0 to 3 each allow one attempt, so after four failures the value is 4.
        // This branch then zeroes it and stamps the time, so the next interval-checked call waits
        // a full interval.
        if (retryTimesValue > 3) {
            LogUtils.logError("ConfigUpdateUtil", "update config: no more retry");
            recordCheckSuccess(sp);
            return false;
        }

        // An array so the callback can write to it. It is read right after updateConfig returns,
        // so only a callback that has already run can make it true.
        final boolean[] result = new boolean[]{false};
        JalsaVelRequester.getInstance().updateConfig(application, new ConfigCallback() {
            @Override
            public void onResult(String retCode, JSONObject data) {
                if (!TextUtils.isEmpty(retCode) && "0".equals(retCode)) {
                    if (null == data) {
                        result[0] = false;
                        return;
                    }
                    result[0] = true;
                    // A missing key keeps the interval already in use. An interval of 0 lets
                    // every later check pass the interval test.
                    int nextRequestIntervalMinutes = data.optInt("nextRequestIntervalMinutes",
                            requestIntervalMinutes);
                    int pkgUpgradeFrequency = data.optInt("pkgUpgradeFrequency");
                    int vendor = data.optInt("vendorId");
                    saveConfig2(sp, vendor, nextRequestIntervalMinutes, pkgUpgradeFrequency);
                } else {
                    result[0] = false;
                }
            }
        });
        // Every attempt that gets past the checks ends with either the success stamp or one more
        // counted failure.
        if (result[0]) {
            recordCheckSuccess(sp);
        } else {
            incrementRetryTimes(sp);
        }
        return result[0];
    }

    private static void recordCheckSuccess(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("last_check_success_time",
                System.currentTimeMillis());
        editor.putInt("check_retry_times", 0);
        editor.apply();
    }
}
