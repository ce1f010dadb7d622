/*
 * Checks the attribution city-list refresh that the refresh.attr.data broadcast starts. setUp
 * installs the call apps and a number-location database at 1.0.2, serves a 1.0.2 list from
 * LocalServerApp, and records a Hangzhou block in the in-call UI's preferences. push() seeds the
 * in-call UI's provider with a list it already holds, and inCallVersion() reads that version back.
 */
package com.vivo.jalsavel.province_list_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.vivo.jalsavel.testsupport.Await;
import com.vivo.jalsavel.testsupport.DeviceApps;
import com.vivo.jalsavel.testsupport.LocalServerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jalsavel.whitelist.WhiteListUtils;

/**
 * On refresh.attr.data the city list for attribution blocking comes from the local server's
 * zip/api1.do and goes into the in-call UI's number-block provider when the OS number-location
 * database is newer than the list the in-call UI holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvinceListUpdateTest {
    /**
     * The in-call UI's number-block provider, reached only through ContentResolver.call.
     */
    private static final Uri NUMBER_BLOCK = Uri.parse("content://com.android.incallui.numberblock");
    /**
     * An older list, at 1.0.1, that still holds Hangzhou.
     */
    private static final String OLD_LIST = "{\"version\": \"1.0.1\", \"al\": [{\"province\": \"浙江\", \"city\": \"杭州\"}]}";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceApps.installCallApps();
        // Newer than OLD_LIST and equal to the served list, so only the first test should trigger
        // a push.
        DeviceApps.installNumberDb("1.0.2");
        LocalServerApp.put("api1/Phone_Interception_City/7.json",
                "{\"version\": \"1.0.2\", \"al\": [{\"province\": \"广东\", \"city\": \"深圳\"}, {\"province\": \"广东\", \"city\": \"广州\"}]}");
        // The user blocks calls from Hangzhou on SIM 1 in the in-call UI.
        app.getSharedPreferences("numberblock", 0).edit()
                .putStringSet("location_block_0", Collections.singleton("杭州")).commit();
    }

    @Test
    public void refreshPushesServerListIntoInCallUi() {
        push(OLD_LIST);
        // setPackage limits delivery to this app's receiver.
        app.sendBroadcast(new Intent("refresh.attr.data").setPackage(app.getPackageName()));
        // The update runs off the main thread, so Await runs the looper until the in-call UI
        // reports 1.0.2.
        Await.until(() -> "1.0.2".equals(inCallVersion()));
        // The stored update version matches the 7 in the served file's path.
        Await.until(() -> "7".equals(WhiteListUtils.getVersionFromSp(app, "LOCATION_UPDATE_VER")));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The new list drops Hangzhou, which the user blocks; the test expects a notification with
        // tag invalid_city and id 1.
        assertNotNull(Shadows.shadowOf(nm).getNotification("invalid_city", 1));
    }

    @Test
    public void equalVersionPushesNothing() throws Exception {
        // Same version as the number-location database, so nothing should be fetched or pushed.
        String current = "{\"version\": \"1.0.2\", \"al\": [{\"province\": \"浙江\", \"city\": \"杭州\"}]}";
        push(current);
        app.sendBroadcast(new Intent("refresh.attr.data").setPackage(app.getPackageName()));
        // Delivers the broadcast so any update task is handed to the executor.
        ShadowLooper.idleMainLooper();
        // Any update task started runs on the serial executor before this marker.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // Waits up to 20 s; a timeout throws and fails the test.
        marker.get(20, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        // No update version is stored when nothing was pushed.
        assertEquals(null, WhiteListUtils.getVersionFromSp(app, "LOCATION_UPDATE_VER"));
        // The in-call UI's stored list is still the exact string pushed above.
        assertEquals(current, app.getSharedPreferences("numberblock", 0).getString("attribution", null));
    }

    /** What the in-call UI holds from an earlier push. */
    private void push(String json) {
        // The provider reads the list from the "json" extra.
        Bundle extras = new Bundle();
        extras.putString("json", json);
        app.getContentResolver().call(NUMBER_BLOCK, "location_block_attribution_update", null, extras);
    }

    private String inCallVersion() {
        // The version comes back in the result Bundle under "version".
        return app.getContentResolver().call(NUMBER_BLOCK, "location_block_attribution_version", null, null).getString("version");
    }
}
