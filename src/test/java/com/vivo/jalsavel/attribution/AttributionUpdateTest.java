/*
 * Checks the number-location database screen and its updates. Setup installs database version
 * 1.0.1 and a mounted external storage with free space. The secret code must resolve to exactly
 * one receiver, which opens AttributionQueryActivity showing the version. The screen's update
 * button starts AttributionUpgradeService with update_opiton, and the service installs the
 * server's 1.0.2 database and then broadcasts refresh.attr.data. An explicit start without that
 * extra posts notification 100, whose second action stores a timestamp and removes the
 * notification.
 */
package com.vivo.jalsavel.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.vivo.common.provider.NumberLocalQuery;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.testsupport.Await;
import com.vivo.jalsavel.testsupport.DeviceApps;
import com.vivo.jalsavel.testsupport.LocalServerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The number-location database screen opened by the secret code, its update through
 * AttributionUpgradeService against the local server's phoneUpgrade and the daemon stand-in, and
 * the update notification's "later".
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionUpdateTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Version 1.0.1 is the starting point that the version texts and the update are checked
        // against.
        DeviceApps.installNumberDb("1.0.1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage is mounted and reports 50000 free blocks, so the update's space and storage
        // checks can pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @Test
    public void secretCodeOpensScreenWithVersion() {
        // Robolectric registers manifest receivers by action only; the package manager resolves the
        // secret code against the manifest's full filter, as Android's broadcast delivery does.
        Intent wrongCode = new Intent("android.provider.Telephony.VIVO_SECRET_CODE", Uri.parse("vivo_secret_code://1234"));
        // A code with other digits resolves to no receiver, so the data part of the filter is what
        // selects the receiver.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(wrongCode, 0).isEmpty());
        Intent code = new Intent("android.provider.Telephony.VIVO_SECRET_CODE", Uri.parse("vivo_secret_code://2886"));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(code, 0);
        assertEquals(1, receivers.size());
        // Naming the resolved receiver's class makes the broadcast reach it directly.
        app.sendBroadcast(code.setClassName(app, receivers.get(0).activityInfo.name));
        ShadowLooper.idleMainLooper();
        // The receiver must start the screen; the screen is then built from that same started
        // intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AttributionQueryActivity.class.getName(), started.getComponent().getClassName());
        AttributionQueryActivity screen = Robolectric.buildActivity(AttributionQueryActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(versionText(screen).endsWith(":1.0.1"));
    }

    @Test
    public void updateFromScreenInstallsServerDatabase() throws Exception {
        // Installs the daemon app that the database update goes through.
        DeviceApps.installAttributionDaemon();
        // The served file's first line is the version the installed database should report.
        LocalServerApp.put("attribution/1.0.2.bin", "1.0.2\n86138 Beijing\n");
        AttributionQueryActivity screen = Robolectric.buildActivity(AttributionQueryActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();

        screen.findViewById(R.id.btnUpdate).performClick();
        // The click starts the service off the main thread, so the test polls for it. The started
        // intent must carry update_opiton as true.
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertTrue(service.getBooleanExtra("update_opiton", false));
        // Robolectric does not run started services by itself, so the service is built with the
        // captured intent and given start id 1.
        Robolectric.buildService(AttributionUpgradeService.class, service).create().startCommand(0, 1);

        // The refresh broadcast marks the end of the install. Idling then lets the screen update
        // its version text before the checks.
        Await.until(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "refresh.attr.data".equals(i.getAction())));
        ShadowLooper.idleMainLooper();
        assertEquals("1.0.2", NumberLocalQuery.getInstance(app).getVersion());
        assertTrue(versionText(screen).endsWith(":1.0.2"));
        assertEquals(app.getString(R.string.attribution_update_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterOnUpdateNotificationStoresItsTime() {
        // Stores a found version and a data size in the update preferences, so the daily check has
        // an update to notify about.
        app.getSharedPreferences("update", 0).edit().putString("last_checked_version", "1.0.2")
                .putLong("data_size", 2048).commit();
        // The daily check is started from outside the app: an explicit intent without update_opiton.
        Intent daily = new Intent().setClassName(app, AttributionUpgradeService.class.getName());
        // The service must be exported, because the daily check starts it from outside the app.
        assertTrue(app.getPackageManager().resolveService(daily, 0).serviceInfo.exported);
        Robolectric.buildService(AttributionUpgradeService.class, daily).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Await.until(() -> shadowOf(nm).getNotification(100) != null);
        Notification notice = shadowOf(nm).getNotification(100);

        long before = System.currentTimeMillis();
        try {
            // Fires the second action of the notification. A failed send becomes an
            // AssertionError, so the test fails with its cause.
            notice.actions[1].actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        long stored = app.getSharedPreferences("update", 0).getLong("new_verison_found_timestamp", 0);
        // The stored time must fall between the moments just before and just after the send, and
        // the notification must be gone.
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
        assertNull(shadowOf(nm).getNotification(100));
    }

    /**
     * Reads the text of the version view, which the tests expect to end with ":" and the version.
     */
    private static String versionText(AttributionQueryActivity screen) {
        return ((TextView) screen.findViewById(R.id.cur_att_version)).getText().toString();
    }
}
