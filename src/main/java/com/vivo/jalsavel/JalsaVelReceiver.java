/*
 * Routes incoming broadcasts by their action string to the app's update jobs. The dialog action
 * first checks two things: power-save mode must be off and the device must be provisioned. If the
 * feature is on, it then schedules the number-data update; if not, it shows the setting dialog. In
 * both cases it starts the other periodic checks and the weekly report. Download-complete
 * broadcasts are matched by download id against pending number data, carrier data and the
 * focus-mode lexicon, whose id is held in the shared static FocusModeUtil.downloadId. Each match
 * is handed to JalsaVelJobIntentService. Most other actions start a single forced update each.
 */
package com.vivo.jalsavel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.carrier.CarrierUpdateUtil;
import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;

import com.vivo.jalsavel.province_list_update.ProvinceListUpdateTask;
import com.vivo.jalsavel.update.JalsaVelUpdateUtil;

import jalsavel.update.FocusModeUtil;
import jalsavel.whitelist.WhiteListUpdateTask;

import push.PushServiceUpdateUtil;

public class JalsaVelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent carries no action, so nothing is routed.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        LogUtils.logDebug("JalsaVelReceiver", "onReceive: " + action);
        if ("com.vivo.jalsavel.ShowDialogReceiver".equals(action)) {
            // When power-save is on or the device is not yet provisioned, this whole branch is
            // skipped, including every follow-up check below.
            if (!JalsaVelUpdateUtil.isPowerSaveMode() && JalsaVelUtils.isDeviceProvisioned(context)) {
                boolean isJalsaVelEnabled = JalsaVelUtils.isJalsaVelEnabled(context);
                if (isJalsaVelEnabled) {
                    JalsaVelUpdateUtil.scheduleUpdateJob(context);
                } else {
                    // The dialog is shown only when the intent carries the request bundle; its int
                    // picks the action passed to the dialog.
                    Bundle tagOnlineRequest = IntentUtils.getBundleExtra(intent, "number_tag_online_request", null);
                    if (tagOnlineRequest != null) {
                        JalsaVelUpdateUtil.showSettingDialog(context, tagOnlineRequest.getInt("number_tag_online_action"));
                    }
                }
                // These checks run whether or not the feature is enabled, each with false, where
                // the dedicated actions further down pass true.
                PushServiceUpdateUtil.scheduleCheckUpdateJobSafely(context, false, -1);
                ProvinceListUpdateTask.tryUpdate(context, false);
                WhiteListUpdateTask.tryUpdate(context, false);
                CarrierUpdateUtil.scheduleCarrierJob(context, false);
                WeekEventUtils.checkAndReport(context);
            }
        } else if ("android.intent.action.DATE_CHANGED".equals(action)) {
            // On a date change the stored download state is cleared.
            JalsaVelUpdateUtil.clearAllDownloadState(context);
        } else if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
            // A download of a pending number-data entry updates that file; any other id but the
            // focus-mode lexicon's goes to the carrier update when carrier data is pending (that
            // update drops the pending carrier entry whatever id it gets).
            if (JalsaVelUpdateUtil.isPendingDownload(context, IntentUtils.getLongExtra(intent, "extra_download_id", -1L))) {
                // A missing extra yields -1.
                long downloadId = IntentUtils.getLongExtra(intent, "extra_download_id", -1L);
                Intent updateIntent = new Intent("com.vivo.jalsavel.action.update_update_downloaded_file");
                updateIntent.putExtra("id", downloadId);
                JalsaVelJobIntentService.enqueueUpdate(context, updateIntent);
            } else if (IntentUtils.getLongExtra(intent, "extra_download_id", -1L) != FocusModeUtil.downloadId) {
                boolean hasCarrierData = CarrierUpdateUtil.hasCarrierData(context);
                if (hasCarrierData) {
                    long downloadId = IntentUtils.getLongExtra(intent, "extra_download_id", -1L);
                    Intent carrierIntent = new Intent("com.vivo.jalsavel.action.carrier_update");
                    carrierIntent.putExtra("id", downloadId);
                    JalsaVelJobIntentService.enqueueUpdate(context, carrierIntent);
                }
            }
            // This check is separate from the chain above, so a focus-mode id is handled here
            // whatever branch ran before.
            long downloadId = IntentUtils.getLongExtra(intent, "extra_download_id", -1L);
            if (downloadId == FocusModeUtil.downloadId) {
                // Resetting the shared id means a later broadcast with the same id no longer
                // triggers the lexicon update.
                FocusModeUtil.downloadId = -1L;
                JalsaVelJobIntentService.enqueueUpdate(context, new Intent("com.vivo.jalsavel.action.focus_mode_update"));
            }
        } else if ("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_HarassmentInterceptUpdate".equals(action)) {
            JalsaVelJobIntentService.enqueueUpdate(context, new Intent("com.vivo.jalsavel.action.harassment_intercept_update"));
        } else if ("com.vivo.jalsavel.action.pushservice_update_immediately".equals(action)) {
            // Passes true, plus the switchOpened extra, which is -1 when absent.
            PushServiceUpdateUtil.scheduleCheckUpdateJobSafely(context, true, IntentUtils.getIntExtra(intent, "switchOpened", -1));
        } else if ("refresh.attr.data".equals(action)) {
            // Forced province-list refresh, in contrast to the false used on the dialog path.
            ProvinceListUpdateTask.tryUpdate(context, true);
        } else if ("com.android.incallui.whitelist_download".equals(action)) {
            // Forced whitelist download.
            WhiteListUpdateTask.tryUpdate(context, true);
        }
    }
}
