package com.vivo.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.jalsavel.testsupport.DeviceApps;
import com.vivo.jalsavel.testsupport.ProviderCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.location.ProvinceHolder;
import jalsavel.whitelist.WhiteListUris;

/**
 * J1, the app's start: the service-line rows go into its own provider, and the emergency and
 * service whitelists are seeded from the assets once the in-call UI (block version 3 or more) is
 * on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class JalsaVelAppTest {

    @Test
    public void startWritesServiceLinesAndSeedsWhitelistsForTheInCallUi() {
        Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> JalsaVelUtils.isServiceLineNumberEnabled(app));
        List<String> lines = rows(JalsaVelUtils.whiteUri, "number", "name");
        assertTrue(lines.contains("01095033=" + app.getString(R.string.service_line)));
        assertEquals(ProvinceHolder.getInstance(app).listNames().size(), lines.size());

        // No in-call UI at the first start: nothing seeded. It is installed, and the next start seeds.
        ProviderCaller.callAs("whitelist", "com.android.incallui");
        assertTrue(rows(WhiteListUris.EMERGENCY_NUMBER_URI, "number", "name").isEmpty());
        DeviceApps.installCallApps();
        ((JalsaVelApp) app).onCreate();
        waitFor(() -> !rows(WhiteListUris.SERVICE_NUMBER_URI, "number", "name").isEmpty());
        assertTrue(rows(WhiteListUris.EMERGENCY_NUMBER_URI, "number", "name").contains("110=报警电话"));
        assertTrue(rows(WhiteListUris.SERVICE_NUMBER_URI, "number", "name").contains("10086=中国移动客服"));
    }

    private static List<String> rows(Uri uri, String key, String value) {
        List<String> out = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                out.add(c.getString(c.getColumnIndex(key)) + "=" + c.getString(c.getColumnIndex(value)));
            }
        }
        return out;
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
