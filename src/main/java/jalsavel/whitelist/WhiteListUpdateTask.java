/*
 * Runs a background white-list refresh with at most one task pending. tryUpdate starts a task only
 * when the in-call UI version is at least 3, the network is available, no task is pending and the
 * daily store reports no update today. The task fetches the emergency-number feed and then, if
 * special-number access is granted for index 0 or 1, the service-number feed, handing each result
 * to WhiteListUtils for insertion. The static task field is the guard, and onPostExecute clears
 * it.
 */
package jalsavel.whitelist;

import android.content.Context;
import android.os.AsyncTask;

import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.province_list_update.ProvinceListTimeStore;
import app.jalsavel.util.VersionUtils;

public class WhiteListUpdateTask extends AsyncTask<Boolean, Boolean, Boolean> {
    private static WhiteListUpdateTask task = null;
    /**
     * Overwritten by every tryUpdate call, even one that starts no task, and read later on the
     * background thread.
     */
    private static Context appContext;

    /**
     * Synchronized, so the check of task and its assignment happen together and two callers cannot
     * both start a task.
     */
    public static synchronized void tryUpdate(Context context, boolean isKu) {
        appContext = context;
        if (VersionUtils.getIncallUiVersion() < 3) {
            WhiteListLogger.logInfo("WhiteListUpdate", "Ignore data update");
            return;
        }
        WhiteListLogger.logInfo("WhiteListUpdate", "tryUpdate, reset = " + isKu);
        if (!JalsaVelUtils.isNetworkAvailable(context)) {
            WhiteListLogger.logInfo("WhiteListUpdate", "tryUpdate, net error");
            return;
        } else if (task != null) {
            WhiteListLogger.logInfo("WhiteListUpdate", "mTask is not null");
            return;
        } else if (ProvinceListTimeStore.isWhitelistedToday(context, isKu)) {
            WhiteListLogger.logInfo("WhiteListUpdate", "today has update");
            return;
        } else {
            task = new WhiteListUpdateTask();
            // isKu goes to the daily-update check above and is passed as the task parameter, which
            // doInBackground does not read.
            task.execute(isKu);
        }
    }

    @Override
    protected Boolean doInBackground(Boolean... paramData) {
        WhiteListLogger.logInfo("WhiteListUpdate", " doInBackground");
        // Skips both fetches when the block-list and location-block counts for indexes 0 and 1 are
        // all below 1.
        if (WhiteListUtils.getBlockListCount(appContext, 0) < 1 &&
                WhiteListUtils.getBlockListCount(appContext, 1) < 1 &&
                WhiteListUtils.getLocationBlockCount(appContext, 0) < 1 &&
                WhiteListUtils.getLocationBlockCount(appContext, 1) < 1) {
            return false;
        }
        String[] data = fetchListJson(0);
        WhiteListLogger.logInfo("WhiteListUpdate", "white list json : " + data);
        // A failed fetch yields null, which is passed to the insert step as is.
        WhiteListUtils.insertDownloadData(appContext, data,
                WhiteListUris.EMERGENCY_NUMBER_URI);
        // The service-number feed is fetched only when access is granted for index 0 or index 1.
        if (!WhiteListUtils.isSpecialNumberAccess(appContext, 0) &&
                !WhiteListUtils.isSpecialNumberAccess(appContext, 1)) {
            WhiteListLogger.logInfo("WhiteListUpdate", "special number access deny");
            return false;
        }
        data = fetchListJson(1);
        WhiteListLogger.logInfo("WhiteListUpdate", "white list json : " + data);
        WhiteListUtils.insertDownloadData(appContext, data,
                WhiteListUris.SERVICE_NUMBER_URI);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread after doInBackground; clearing the field lets the next tryUpdate
        // start a new task.
        task = null;
    }

    /** fetch white list json from net
     * @param type: 0 fetch EMERGENCY_NUMBER, 1 fetch SERVICE_NUMBER
     * @return null if fetch failed, or fetch data array
     */
    public String[] fetchListJson(int type) {
        String[] data = null;
        WhiteListLogger.logInfo("WhiteListUpdate", " update");
        // Uses the shared network singleton, built from the context stored by the first call that
        // created it.
        WhiteListNetworkUpdate update = WhiteListNetworkUpdate.getInstance(appContext);
        data = update.fetchDataFromNet(type);
        WhiteListLogger.logInfo("WhiteListUpdate", "white list json is null: " + (data == null));
        return data;
    }
}
