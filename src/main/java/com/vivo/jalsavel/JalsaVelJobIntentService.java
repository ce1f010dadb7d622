/*
 * Background worker that carries out update tasks by intent action. enqueueUpdate puts every
 * intent under JobIntentService job id 1000, and onHandleWork runs each one on a background
 * thread. It covers the local data file, carrier files, intercept config, push-service numbers and
 * the focus-mode lexicon. Any action not listed falls through every branch, and nothing happens.
 */
package com.vivo.jalsavel;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.carrier.CarrierUpdateUtil;
import app.carrier.CarrierUtils;
import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;
import jalsavel.update.FileUpdateUtil;
import jalsavel.update.FocusModeUtil;
import push.PushNumbersEntity;
import push.PushServiceUpdateUtil;

import com.vivo.jalsavel.db.JalsaVelProvider;
import com.vivo.jalsavel.update.JalsaVelUpdateUtil;
import com.vivo.third.jalsavel.ThirdJalsaVelManager;

import org.json.JSONObject;

public class JalsaVelJobIntentService extends JobIntentService {
    /**
     * Every caller shares job id 1000, so all update work goes through this one service.
     */
    public static void enqueueUpdate(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, JalsaVelJobIntentService.class, 1000, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String action = intent.getAction();
        LogUtils.logDebug("JalsaVelJobIntentService", "onHandleWork intent: " + action);
        if ("com.vivo.jalsavel.action.update_local_file".equals(action)) {
            // Local-file updates are skipped when storage is low or child mode is on. Third-vendor
            // builds update only when shouldUpdateInBackground allows it. Other builds update only
            // when there is no local data and the daily update is due.
            if (JalsaVelUtils.hasFreeSpace() && !JalsaVelUtils.isInChildMode(this)) {
                if (ThirdJalsaVelManager.requireInstance().isThirdVendor()) {
                    if (FileUpdateUtil.shouldUpdateInBackground(this)) {
                        ThirdJalsaVelManager.requireInstance().triggerUpdate();
                    }
                } else if (!JalsaVelUpdateUtil.hasLocalData(this)
                        && JalsaVelUpdateUtil.needsDailyUpdate(this)) {
                    ThirdJalsaVelManager.requireInstance().triggerUpdate();
                }
            }
        } else if ("com.vivo.jalsavel.action.update_update_downloaded_file".equals(action)) {
            // The download id comes from the "id" extra; it is -1 when the extra is missing.
            JalsaVelUpdateUtil.updateDataFile(this, IntentUtils.getLongExtra(intent, "id", -1L));
        } else if ("com.vivo.jalsavel.action.carrier_update".equals(action)) {
            CarrierUpdateUtil.updateCarrierFileAfterDownload(this, IntentUtils.getLongExtra(intent, "id", -1L));
        } else if ("com.vivo.jalsavel.action.harassment_intercept_update".equals(action)) {
            JalsaVelUpdateUtil.updateInterceptConfig(this);
        } else if ("com.vivo.jalsavel.action.pushservice_checkUpdate".equals(action)) {
            // Needs needUpdateFromServer. It downloads now if the entity's network type is 1 or a
            // network is available, and otherwise schedules a sync job to try later.
            if (PushServiceUpdateUtil.needUpdateFromServer()) {
                PushNumbersEntity pushNumbers = PushNumbersEntity.getInstance();
                if (pushNumbers.getNetworkType() == 1 || JalsaVelUtils.isNetworkAvailable(this)) {
                    LogUtils.logDebug("JalsaVelJobIntentService", "network is available, download data now.");
                    JSONObject configJson = PushServiceUpdateUtil.fetchConfigFromServer();
                    // A null response from the server leaves the stored numbers unchanged.
                    if (configJson != null) {
                        JalsaVelProvider.JalsaVelDatabaseHelper
                                dbHelper = new JalsaVelProvider.JalsaVelDatabaseHelper(this);
                        pushNumbers.updateFromJson(configJson, dbHelper);
                        // The helper is created for this single update and closed right after it.
                        dbHelper.close();
                    }
                } else {
                    LogUtils.logDebug("JalsaVelJobIntentService",
                            "network is not available, start job schedule.");
                    PushServiceUpdateUtil.scheduleNumberSyncJob(this);
                }
            }
        } else if ("com.vivo.jalsavel.action.pushservice_updateData".equals(action)) {
            // Unlike the check-update action, this fetches straight away with no update-needed or
            // network check.
            PushNumbersEntity pushNumbers = PushNumbersEntity.getInstance();
            JSONObject configJson = PushServiceUpdateUtil.fetchConfigFromServer();
            if (configJson != null) {
                JalsaVelProvider.JalsaVelDatabaseHelper dbHelper = new JalsaVelProvider.JalsaVelDatabaseHelper(this);
                pushNumbers.updateFromJson(configJson, dbHelper);
                dbHelper.close();
            }
        } else if ("com.vivo.jalsavel.action.update_carrier_local_file".equals(action)) {
            // Carrier checks are skipped in child mode, in power-save mode, or when free space is
            // low.
            if (!JalsaVelUtils.isInChildMode(this) && !JalsaVelUpdateUtil.isPowerSaveMode()
                    && JalsaVelUtils.hasFreeSpace()) {
                CarrierUtils.checkAndUpdateCarrier();
            }
        } else if ("com.vivo.jalsavel.action.focus_mode_update".equals(action)) {
            FocusModeUtil.updateLexiconFileAfterDownload(this);
        }
    }
}
