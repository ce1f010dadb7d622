package com.vivo.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.jalsavel.testsupport.ProviderCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.location.ProvinceHolder;
import jalsavel.whitelist.WhiteListUris;
import jalsavel.whitelist.WhiteListUtils;

/**
 * The app's start: the service-line rows go into its own provider through its own calls; the
 * whitelist seed waits for the in-call UI.
 */
@RunWith(RobolectricTestRunner.class)
public class JalsaVelAppTest {

    @Test
    public void startWritesServiceLinesAndLeavesWhitelistsWithoutInCallUi() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(JalsaVelUtils.isServiceLineNumberEnabled(app));
        List<String> lines = rows(JalsaVelUtils.whiteUri, "number", "name");
        assertTrue(lines.contains("01095033=" + app.getString(R.string.service_line)));
        assertEquals(ProvinceHolder.getInstance(app).listNames().size(), lines.size());

        // Without the in-call UI (call-block version below 3) the whitelists stay unseeded until a later
        // start (jalsavel.whitelist.WhiteListTest covers the seeding).
        ProviderCaller.callAs("whitelist", "com.android.incallui");
        assertTrue(rows(WhiteListUris.EMERGENCY_NUMBER_URI, "number", "name").isEmpty());
        assertTrue(WhiteListUtils.isFirstEnterNmApp(app));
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
}
