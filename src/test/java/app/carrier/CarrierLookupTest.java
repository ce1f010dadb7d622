/*
 * Runs the jalsavel provider under Robolectric as the contacts app. One test checks that an online
 * answer fills the cache used by offline lookups; the other serves a newer trie file, runs the job
 * and download chain, and checks that lookups use it.
 */
package app.carrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.vivo.jalsavel.testsupport.DownloadManagerRun;
import com.vivo.jalsavel.testsupport.JobRun;
import com.vivo.jalsavel.testsupport.LocalServerApp;
import com.vivo.jalsavel.testsupport.ProviderCaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carrier lookup through content://jalsavel as the contacts app asks it: carrier 1-4 from the cache table, the
 * trie (files/carrier_info.data, else the asset ted/ted_telcom.data) or the server's
 * carrier/identify; job 152 fetches a newer trie file from carrier/download. Test data
 * carrier/5.data: the asset's prefix table plus 162 as China Unicom (same trie format, version 3).
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierLookupTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void callAsContacts() {
        // Before each test, provider calls report com.android.contacts as their caller.
        ProviderCaller.callAs("jalsavel", "com.android.contacts");
    }

    @Test
    public void lookupAsksTheCacheThenTheTrieThenTheServer() throws Exception {
        // The server maps prefix 140 to carrier 3, while the offline sources do not know it, so
        // the offline lookup below returns no row.
        LocalServerApp.put("carrier/prefixes.txt", "140,3\n");
        assertEquals(Integer.valueOf(1), carrier("carrier_info_offline", "+86 138 1234 5678"));
        assertNull(carrier("carrier_info_offline", "14012345678"));
        assertEquals(Integer.valueOf(3), carrier("carrier_info", "14012345678"));
        // The server's answer is cached, so the offline lookup (no server) now has it.
        assertEquals(Integer.valueOf(3), carrier("carrier_info_offline", "14012345678"));

        Bundle extras = new Bundle();
        extras.putStringArrayList("numbers", new ArrayList<>(Arrays.asList("14012345678", "+8619212345678", "16212345678")));
        Bundle out = resolver.call(Uri.parse("content://jalsavel"), "carrier_info_list", null, extras);
        Map<String, String> expected = new HashMap<>();
        expected.put("14012345678", "3");
        expected.put("+8619212345678", "4");
        // The result nests the number-to-carrier map two lists deep. 16212345678 has no entry,
        // since neither the asset trie nor the server's prefix list knows 162, and +8619212345678
        // stays the key in its +86 form.
        assertEquals(expected, ((List<?>) ((List<?>) out.get("list")).get(0)).get(0));
    }

    @Test
    public void job152FetchesTheTrieFileThatLookupsThenUse() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/carrier/5.data")) {
            LocalServerApp.put("carrier/5.data", in.readAllBytes());
        }
        assertNull(carrier("carrier_info_offline", "16212345678"));
        // Reports 100000 blocks with 50000 free on external storage, so the storage has free space
        // for the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);

        app.sendBroadcast(new Intent("com.vivo.jalsavel.ShowDialogReceiver").setPackage(app.getPackageName()));
        // Idling the main looper delivers the broadcast before job 152 is started.
        ShadowLooper.idleMainLooper();
        assertTrue(JobRun.startJob(152));
        assertTrue(JobRun.runEnqueuedWork().contains("com.vivo.jalsavel.action.update_carrier_local_file"));
        assertEquals(1, DownloadManagerRun.completeAll(app).size());
        assertTrue(JobRun.runEnqueuedWork().contains("com.vivo.jalsavel.action.carrier_update"));

        // 162 now resolves to carrier 2 offline, which only the fetched file provides.
        assertEquals(Integer.valueOf(2), carrier("carrier_info_offline", "16212345678"));
        assertEquals("5", CarrierUtils.getCarrierPkgVersion(app));
    }

    private Integer carrier(String path, String number) {
        // The number is URL-encoded as a query parameter, so "+86 138 1234 5678" arrives with its
        // plus and spaces intact; an empty cursor maps to null.
        Uri uri = Uri.parse("content://jalsavel/" + path).buildUpon().appendQueryParameter("number", number).build();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.moveToFirst() ? Integer.valueOf(c.getInt(0)) : null;
        }
    }
}
