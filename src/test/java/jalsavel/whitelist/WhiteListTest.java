package jalsavel.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.jalsavel.testsupport.Await;
import com.vivo.jalsavel.testsupport.DeviceApps;
import com.vivo.jalsavel.testsupport.LocalServerApp;
import com.vivo.jalsavel.testsupport.ProviderCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The emergency/service whitelist, seeded from the assets when the app starts on a phone with
 * the in-call UI, read by the in-call UI, and replaced by the local server's zip/api1.do lists on
 * the in-call UI's whitelist_download broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WhiteListTest.PhoneApp.class)
public class WhiteListTest {
    /** The app started on a phone where the in-call UI is already installed. */
    public static class PhoneApp extends LocalServerApp {
        @Override
        public void onCreate() {
            DeviceApps.installCallApps();
            super.onCreate();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void seededAtStartReadableByInCallUiOnly() {
        assertEquals("110,119,120,122,12110,12395,999", numbers(WhiteListUris.EMERGENCY_NUMBER_URI));
        assertEquals("10086,10010,10000,10099,12315,12345,12306,96110", numbers(WhiteListUris.SERVICE_NUMBER_URI));
        ProviderCaller.callAs("whitelist", "com.example.other");
        assertNull(app.getContentResolver().query(WhiteListUris.EMERGENCY_NUMBER_URI, null, null, null, null));
    }

    @Test
    public void downloadBroadcastReplacesListsWithServers() throws Exception {
        LocalServerApp.put("api1/Phone_Interception_Emergency_Number/3.json",
                "{\"version\": \"3\", \"al\": [{\"number\": \"110\", \"name\": \"Police\"}, {\"number\": \"96110\", \"name\": \"Anti-fraud\"}]}");
        LocalServerApp.put("api1/Phone_Interception_Service_Number/4.json",
                "{\"version\": \"4\", \"al\": [{\"number\": \"95555\", \"name\": \"Bank\"}]}");
        Bundle number = new Bundle();
        number.putString("number", "13800000000");
        app.getContentResolver().call(Uri.parse("content://com.android.incallui.numberblock"), "add_black_list", null, number);
        app.getSharedPreferences("numberblock", 0).edit().putBoolean("number_and_attribution_special_access_key_1", true).commit();

        app.sendBroadcast(new Intent("com.android.incallui.whitelist_download").setPackage(app.getPackageName()));
        // The service list's version is the update's last write.
        Await.until(() -> "4".equals(WhiteListUtils.getVersionFromSp(app, "SERVICE_NUMBER_UPDATE_VER")));
        assertEquals("95555", numbers(WhiteListUris.SERVICE_NUMBER_URI));
        assertEquals("110,96110", numbers(WhiteListUris.EMERGENCY_NUMBER_URI));
    }

    /** The numbers of a whitelist table in row order, as the in-call UI reads them. */
    private String numbers(Uri uri) {
        ProviderCaller.callAs("whitelist", "com.android.incallui");
        StringBuilder sb = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"number"}, null, null, "_id")) {
            while (c != null && c.moveToNext()) {
                sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
            }
        }
        return sb.toString();
    }
}
