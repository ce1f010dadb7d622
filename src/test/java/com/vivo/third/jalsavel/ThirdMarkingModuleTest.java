/*
 * Checks how the vendor named by the config server reaches the app. The first test serves vendorId
 * 1003 with the outside app installed. It waits for the id to be stored and for a source.changed
 * broadcast with the expected tel, then removes the app and expects a different tel and company
 * name while the stored id stays. The second test serves a module and a URL mapping and names the
 * package through a system property. It then runs scheduled job 19 and compares the installed file
 * with the served bytes.
 */
package com.vivo.third.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.testsupport.Await;
import com.vivo.jalsavel.testsupport.DeviceApps;
import com.vivo.jalsavel.testsupport.JobRun;
import com.vivo.jalsavel.testsupport.LocalServerApp;
import com.vivo.jalsavel.ui.NumberTagSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The vendor the config server names is stored and announced, follows the outside marking
 * app's install state, and for that app's vendor the update job updates its module through the
 * app's bound update service and the v3/download URL mapping.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdMarkingModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences hold server_vendor_id, number_mark and the last download time.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The last com.vivo.jalsavel.source.changed broadcast's number. */
    private String announcedTel() {
        // Robolectric records broadcasts in send order, so scanning from the end finds the newest
        // match.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.vivo.jalsavel.source.changed".equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra("tel");
            }
        }
        // Stays null until a source.changed broadcast is sent, which keeps the callers'
        // Await.until polling.
        return null;
    }

    @Test
    public void vendorFromConfigIsStoredAndBroadcast() throws Exception {
        LocalServerApp.put("config.json", "{\"nextRequestIntervalMinutes\":360,\"pkgUpgradeFrequency\":1,\"vendorId\":1003}");
        DeviceApps.installThirdApp();
        // The activity is only built so the config request runs. It is not used afterwards.
        Robolectric.buildActivity(NumberTagSettingActivity.class).setup();
        Await.until(() -> prefs.getInt("server_vendor_id", -1) == 1003);
        // Waits for the newest announcement to carry the tel expected while the outside app is
        // installed.
        Await.until(() -> "95716".equals(announcedTel()));
        assertEquals(app.getString(R.string.company_name_tencent), JalsaVelUtils.getTm(app));
        assertTrue(ThirdJalsaVelManager.requireInstance().isThirdVendor());

        // Without the outside app the server's choice falls back to the second vendor.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.vivo.third.jalsavel")));
        // Delivers the removal broadcast before the checks read the new state.
        ShadowLooper.idleMainLooper();
        assertEquals("4008253666", announcedTel());
        assertEquals(app.getString(R.string.company_name_teddy), JalsaVelUtils.getTm(app));
        assertEquals(1003, prefs.getInt("server_vendor_id", -1));
    }

    @Test
    public void updateJobUpdatesTheOutsideAppsModule() throws Exception {
        // Marking is turned on first, since the prompt test shows the broadcast schedules no job
        // while marking is off.
        prefs.edit().putBoolean("number_mark", true).commit();
        // Gives external storage a size and free blocks, so download space checks see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        LocalServerApp.put("config.json", "{\"nextRequestIntervalMinutes\":360,\"pkgUpgradeFrequency\":1,\"vendorId\":1003}");
        byte[] module = "module v2".getBytes("UTF-8");
        LocalServerApp.put("third/a.bin", module);
        // Maps the package URI to the module's URL on the local server. The jalsavel.md.url
        // property supplies the server base.
        LocalServerApp.put("vendor_urls.txt", "vendor://pkg/a " + System.getProperty("jalsavel.md.url") + "files/third/a.bin\n");
        // Lists the one package to update, and it is cleared in finally so later tests never see
        // it.
        System.setProperty("third.jalsavel.packages", "vendor://pkg/a");
        try {
            runUpdateJob(module);
        } finally {
            System.clearProperty("third.jalsavel.packages");
        }
    }

    private void runUpdateJob(byte[] module) throws Exception {
        DeviceApps.installThirdApp();
        // With marking on, this broadcast leads to job 19 being scheduled.
        app.sendBroadcast(new Intent("com.vivo.jalsavel.ShowDialogReceiver").setPackage(app.getPackageName()));
        Await.until(() -> JobRun.scheduler().getPendingJob(19) != null);
        // The job enqueues update_local_file work, and runEnqueuedWork performs it and returns the
        // actions it ran.
        assertTrue(JobRun.startJob(19));
        assertTrue(JobRun.runEnqueuedWork().contains("com.vivo.jalsavel.action.update_local_file"));
        // The download-success time is set once the module download completes.
        Await.until(() -> prefs.getLong("tencent_last_download_success_time", -1) > 0);
        assertTrue(ThirdJalsaVelManager.requireInstance().isThirdVendor());
        File installed = new File(app.getFilesDir(), "third_app/package_0");
        // The file under third_app holds exactly the bytes the server served.
        assertEquals(new String(module, "UTF-8"), new String(Files.readAllBytes(installed.toPath()), "UTF-8"));
    }
}
