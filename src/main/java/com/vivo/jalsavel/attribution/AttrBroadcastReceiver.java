/*
 * Handles the choice a user makes on the attribution-update notification, sent as an int extra on
 * one broadcast action. Option 1 removes the notification and starts the upgrade service to
 * download now. Option 2 removes it and records the current time under
 * "new_verison_found_timestamp" in the "update" preferences. A missing option reads as 0, and any
 * option other than 1 or 2 does nothing, as does any other action.
 */
package com.vivo.jalsavel.attribution;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;

public class AttrBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is used without a null check.
        String action = intent.getAction();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if ("com.vivo.settings.attribution.UPGRADE".equals(action)) {
            int notiOption = IntentUtils.getIntExtra(intent, "update_noti_option", 0);
            switch (notiOption) {
                case 1:
                    // 开始下载
                    LogUtils.logInfo("AttrBroadcastReceiver", "get update_now broadcast");
                    if (nm != null) {
                        // The same notification id is cancelled in both handled cases.
                        nm.cancel(100);
                    }
                    Intent updateService = new Intent(context, AttributionUpgradeService.class);
                    // Extras passed to the upgrade service, keyed exactly as the service reads
                    // them, including the spelling "update_opiton".
                    updateService.putExtra("update_opiton", true);
                    updateService.putExtra("notification_now", false);
                    context.startService(updateService);
                    break;
                case 2:
                    // 稍后提醒
                    long time = System.currentTimeMillis();
                    LogUtils.logInfo("AttrBroadcastReceiver", "get update_later broadcast, currentTime="
                            + AttributionUpgradeService.formatTime(time));
                    if (nm != null) {
                        nm.cancel(100);
                    }
                    SharedPreferences prefs = context.getSharedPreferences("update",
                            Context.MODE_PRIVATE);
                    // The stored time is the moment the user tapped "later"; apply writes it
                    // asynchronously.
                    prefs.edit().putLong("new_verison_found_timestamp", time).apply();
                    break;
                default:
                    break;
            }
        }
    }
}
