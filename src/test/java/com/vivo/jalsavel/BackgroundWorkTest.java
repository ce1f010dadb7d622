/*
 * Starts the background work the way Android does: broadcasts, provider inserts, scheduled jobs
 * and the work items those jobs enqueue. It then checks the stored results. Helpers send the
 * broadcasts and poll until a job id is pending. JobRun starts a job, and runEnqueuedWork runs the
 * queued work and returns its actions. The checked results are the harassment-intercept mapping,
 * the hang-up push numbers, the update job's downloads, the config interval and the clearing of
 * pending downloads when the date changes.
 */
package com.vivo.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.vivo.jalsavel.testsupport.Await;
import com.vivo.jalsavel.testsupport.DeviceApps;
import com.vivo.jalsavel.testsupport.DownloadManagerRun;
import com.vivo.jalsavel.testsupport.JobRun;
import com.vivo.jalsavel.testsupport.LocalServerApp;
import com.vivo.jalsavel.update.JalsaVelUpdateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import jalsavel.update.ConfigUpdateUtil;
import jalsavel.update.FocusModeUtil;

/**
 * The background work, started as Android starts it: broadcasts to JalsaVelReceiver, jobs of
 * JalsaVelJobService, and the JalsaVelJobIntentService work they enqueue.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void send(Intent intent) {
        // setPackage makes the broadcast reach only this app's receivers. Idling the main looper
        // runs them before send returns.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    private void markingOn() {
        // commit writes the preference at once, so the next broadcast or job reads marking as on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("number_mark", true).commit();
    }

    private static void waitForJob(int jobId) {
        // Jobs are scheduled off the main thread, so the test polls until the job id is pending
        // before starting it.
        Await.until(() -> JobRun.scheduler().getPendingJob(jobId) != null);
    }

    /**
     * Builds the intercept config with one item per tm. The five attributes of each item come back
     * joined with "/" in their written order, as in "1,2/3/4/5/6". Only the dhb insurance value
     * changes between calls.
     */
    private static String xml(String dhbInsurance) {
        return "<HarassmentIntercept>"
                + "<item tm=\"dhb\" harassing_call=\"1,2\" advertising=\"3\" estate_agent=\"4\" voice_phishing=\"5\" insurance=\"" + dhbInsurance + "\"/>"
                + "<item tm=\"teddy\" harassing_call=\"7\" advertising=\"8\" estate_agent=\"9\" voice_phishing=\"10\" insurance=\"11,12\"/>"
                + "</HarassmentIntercept>";
    }

    /**
     * Inserts the config row into the unified config provider, with module, type, version, an
     * identifier built from the content's length and the XML bytes, then runs the main looper.
     */
    private void daemonStoresConfig(String version, String content) {
        ContentValues values = new ContentValues();
        values.put("module", "HarassmentInterceptUpdate");
        values.put("type", "1");
        values.put("version", version);
        values.put("identifier", "intercept-" + content.length());
        values.put("filecontent", content.getBytes());
        app.getContentResolver().insert(Uri.parse("content://com.vivo.daemonservice.unifiedconfigprovider/configs"), values);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void harassmentInterceptConfigFollowsTheDaemonsUpdate() throws Exception {
        DeviceApps.installUnifiedConfig();
        daemonStoresConfig("1.0", xml("6"));
        // The insert must lead to enqueued harassment_intercept_update work. Running it stores the
        // joined values for each tm. For dhb, code "6" falls in the insurance slot, which maps to
        // category 4.
        assertTrue(JobRun.runEnqueuedWork().contains("com.vivo.jalsavel.action.harassment_intercept_update"));
        assertEquals("1,2/3/4/5/6", JalsaVelUtils.getHarassmentIntercept(app, "dhb"));
        assertEquals("7/8/9/10/11,12", JalsaVelUtils.getHarassmentIntercept(app, "teddy"));
        assertEquals(4, JalsaVelData.HarassmentInterceptMapData.INSTANCE.getInterceptCategory("dhb", "6"));

        // A config of another version is not the one the app asks for; an invalid one (hour 13)
        // keeps the values in force.
        daemonStoresConfig("2.0", xml("0"));
        // Each stored config is processed before the next one is inserted.
        JobRun.runEnqueuedWork();
        daemonStoresConfig("1.0", xml("13"));
        JobRun.runEnqueuedWork();
        // After both rejected configs, dhb still has the values from the first update.
        assertEquals("1,2/3/4/5/6", JalsaVelUtils.getHarassmentIntercept(app, "dhb"));
        assertEquals(4, JalsaVelData.HarassmentInterceptMapData.INSTANCE.getInterceptCategory("dhb", "6"));
    }

    private void pushList(int version, String list, int type) throws Exception {
        // Writes the hang-up push settings the local server returns: list version, number list,
        // and the enable, type, frequency and networkType fields.
        LocalServerApp.put("hangpush.properties", "numberVer=" + version + "\nnumberList=" + list
                + "\nenable=1\ntype=" + type + "\nfrequency=1\nnetworkType=0\n");
    }

    private String hangupPush(String number) {
        // Reads the row for one number from the app's hangup_push path. A row must exist, and its
        // first column is the answer as text.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://jalsavel/hangup_push/" + number), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void pushNumbersSyncOnRequestAndAfterTheNetworkReturns() throws Exception {
        markingOn();
        // The list, joined by "_", holds 10086 and a pattern for numbers that start with 95. The
        // doubled backslashes survive both Java and properties escaping as \d.
        pushList(3, "10086_^95\\\\d+$", 1);
        // switchOpened 1 asks for an immediate sync, which schedules job 22.
        Intent now = new Intent("com.vivo.jalsavel.action.pushservice_update_immediately").putExtra("switchOpened", 1);
        send(now);
        waitForJob(22);
        assertTrue(JobRun.startJob(22));
        assertTrue(JobRun.runEnqueuedWork().contains("com.vivo.jalsavel.action.pushservice_checkUpdate"));
        // 10086 also matches with the +86 prefix, 95123 matches the pattern, and a number on
        // neither answers false.
        assertEquals("true", hangupPush("+8610086"));
        assertEquals("true", hangupPush("95123"));
        assertEquals("false", hangupPush("13800000000"));

        // A newer list while offline: the check schedules the sync job, which fetches it once the
        // network is back.
        pushList(4, "13800000000", 0);
        // The list is now version 4, and the check job 21 is waited for before it runs.
        waitForJob(21);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, job 21's check leaves the old list in force, so 10086 still
        // answers true, and it schedules job 23.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(JobRun.startJob(21));
        JobRun.runEnqueuedWork();
        assertEquals("true", hangupPush("10086"));
        waitForJob(23);
        // Restoring the saved network lets job 23 enqueue updateData as its first work item. After
        // it runs, 13800000000 still answers false and 10086 true.
        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(JobRun.startJob(23));
        assertEquals("com.vivo.jalsavel.action.pushservice_updateData", JobRun.runEnqueuedWork().get(0));
        assertEquals("false", hangupPush("13800000000"));
        assertEquals("true", hangupPush("10086"));
    }

    @Test
    public void updateJobFetchesConfigLexiconAndNumberData() throws Exception {
        markingOn();
        // Registers external storage with 100000 blocks, 50000 free and 50000 available, so the
        // download space check has room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The server offers a config with a 360-minute interval and vendor 1001, version 1 of the
        // white and black number data, and focus-mode lexicon version 7.
        LocalServerApp.put("config.json", "{\"nextRequestIntervalMinutes\":360,\"pkgUpgradeFrequency\":1,\"vendorId\":1001}");
        LocalServerApp.put("server.properties", "tm=dhb\nsource=dhb\ndt=1\n");
        LocalServerApp.putGzip("numberdata/white/1.gz", "TANGO\tW\t1\n95555\tbank\tBank\t\t1\n");
        LocalServerApp.putGzip("numberdata/black/1.gz", "TANGO\tB\t1\n13900000000\t1\t20\n");
        LocalServerApp.putZip("focus_mode/7.zip", "lexicon.txt", "parcel locker,0,1\n");

        // The daily broadcast schedules update job 19, and running it enqueues update_local_file
        // work.
        send(new Intent("com.vivo.jalsavel.ShowDialogReceiver"));
        waitForJob(19);
        assertTrue(JobRun.startJob(19));
        assertTrue(JobRun.runEnqueuedWork().contains("com.vivo.jalsavel.action.update_local_file"));
        // Waits until the focus-mode update has finished, a pending download is recorded, and
        // BlackData is stored.
        Await.until(() -> !FocusModeUtil.updating && JalsaVelUpdateUtil.hasLocalData(app)
                && PreferenceManager.getDefaultSharedPreferences(app).contains("BlackData"));
        assertEquals(1001, PreferenceManager.getDefaultSharedPreferences(app).getInt("server_vendor_id", -1));
        // Exactly three downloads must be pending. Completing them enqueues the work that the next
        // line runs, after which no pending download record is left.
        assertEquals(3, DownloadManagerRun.completeAll(app).size());
        JobRun.runEnqueuedWork();

        assertFalse(JalsaVelUpdateUtil.hasLocalData(app));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(7, prefs.getInt("focus-mode_version", -1));
        // The provider answers focus_mode lookups off the main thread only, as callers reach it.
        int[] code = {0};
        // The lookup runs on its own thread, and join waits for it, so the result is read only
        // after the thread has stored it.
        Thread caller = new Thread(() -> code[0] = FocusModeUtil.getFocusModeCode(app, 3, "parcel locker"));
        caller.start();
        caller.join();
        assertEquals(301, code[0]);
        assertTrue(new java.io.File(app.getFilesDir(), "tango_w.bin").isFile());
        assertTrue(new java.io.File(app.getFilesDir(), "tango_b.bin").isFile());
    }

    @Test
    public void configReplyWithoutAnIntervalKeepsTheOneInUse() throws Exception {
        LocalServerApp.put("config.json", "{\"vendorId\":1001}");
        // The first request succeeds. The reply sets no interval, so the second request made
        // straight after it is refused.
        assertTrue(ConfigUpdateUtil.updateConfig(true));
        // The default six hours still hold the next check back.
        assertFalse(ConfigUpdateUtil.updateConfig(true));
    }

    @Test
    public void dateChangeDropsPendingDownloads() {
        // Stores a pending white download record and a download_black entry. The date-change
        // broadcast must remove both.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WhiteData", "{\"tp\":1,\"id\":5}")
                .putInt("download_black", 2).commit();
        send(new Intent(Intent.ACTION_DATE_CHANGED));
        assertFalse(JalsaVelUpdateUtil.hasLocalData(app));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("download_black"));
    }
}
