package com.vivo.jalsavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.carrier.CarrierUtils;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.testsupport.Await;
import com.vivo.jalsavel.testsupport.DownloadManagerRun;
import com.vivo.jalsavel.testsupport.JobRun;
import com.vivo.jalsavel.testsupport.LocalServerApp;
import com.vivo.jalsavel.engine.SafeNumberTango;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * "Update offline data" on the main screen against the local server: a full black file, then
 * a patch over it, each downloaded, checked and installed through the number engine; a lookup
 * then finds a number only the patched file holds. The first update also brings the carrier
 * file and (focus mode on) the lexicon, whose downloads finish first.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataUpdateTest {
    private static final String V1 = "TANGO\tB\t1\n13900000000\t1\t20\n";
    private static final String PATCH = "TANGOPATCH\tB\t2\n+13900000002\t2\t35\n";
    private static final String V2 = "TANGO\tB\t2\n13900000000\t1\t20\n13900000002\t2\t35\n";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fullFileThenPatchFromTheSettingsScreen() throws Exception {
        JalsaVelUtils.setJalsaVelQuery(app, true, false, "");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        LocalServerApp.put("config.json", "{\"nextRequestIntervalMinutes\":360,\"pkgUpgradeFrequency\":1,\"vendorId\":1001}");
        LocalServerApp.put("server.properties", "tm=dhb\nsource=dhb\ndt=1\n");
        LocalServerApp.putGzip("numberdata/black/1.gz", V1);
        // The update also refreshes the carrier file and, in focus mode, the focus-mode lexicon.
        LocalServerApp.put("carrier/5.data", "carrier file v5".getBytes("UTF-8"));
        LocalServerApp.putZip("focus_mode/7.zip", "lexicon.txt", "parcel locker,0,1\n");
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 1);
        NumberTagSettingActivity screen = Robolectric.buildActivity(NumberTagSettingActivity.class).setup().get();

        update(screen, null, 3, R.string.number_note_tip_set_new_success);
        assertEquals(1, SafeNumberTango.getBlackVersion());
        assertFalse(lookupFinds("13900000002"));
        assertEquals("5", CarrierUtils.getCarrierPkgVersion(app));
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app).getInt("focus-mode_version", -1));

        LocalServerApp.putGzip("numberdata/black/2.gz", V2);
        LocalServerApp.put("numberdata/black/1-2.patch", PATCH.getBytes("UTF-8"));
        update(screen, null, 1, R.string.number_note_tip_set_new_success);
        assertEquals(2, SafeNumberTango.getBlackVersion());
        assertTrue(lookupFinds("13900000002"));

        // Nothing newer on the server: "already up to date".
        ShadowToast.reset();
        MainScreen.tap(screen, "update_offline_data");
        Await.until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.is_newest_version), ShadowToast.getTextOfLatestToast());

        // A patch that arrives other than listed (md5) is not applied.
        LocalServerApp.putGzip("numberdata/black/3.gz", V2.replace("\tB\t2", "\tB\t3") + "13900000003\t3\t5\n");
        LocalServerApp.put("numberdata/black/2-3.patch", "TANGOPATCH\tB\t3\n+13900000003\t3\t5\n".getBytes("UTF-8"));
        update(screen, "TANGOPATCH\tB\t3\n+13900000004\t3\t5\n", 1, R.string.number_note_tip_set_new_failed);
        assertEquals(2, SafeNumberTango.getBlackVersion());
    }

    /**
     * Taps the row, waits for the queued download, lets it finish (changed on the way when
     * tampered is given), and checks the toasts.
     */
    private void update(NumberTagSettingActivity screen, String tampered, int downloads, int result) throws Exception {
        ShadowToast.reset();
        MainScreen.tap(screen, "update_offline_data");
        Await.until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.need_update_data), ShadowToast.getTextOfLatestToast());
        if (tampered != null) {
            LocalServerApp.put("numberdata/black/2-3.patch", tampered.getBytes("UTF-8"));
        }
        assertEquals(downloads, DownloadManagerRun.completeAll(app).size());
        assertTrue(JobRun.runEnqueuedWork().contains("com.vivo.jalsavel.action.update_update_downloaded_file"));
        assertEquals(app.getString(result), ShadowToast.getTextOfLatestToast());
    }

    private boolean lookupFinds(String number) {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://jalsavel/local/" + number), null, null, null, null)) {
            return c != null && c.moveToFirst() && "35".equals(c.getString(c.getColumnIndexOrThrow("flag_count")));
        }
    }
}
