/*
 * Checks, under Robolectric, that usage events reach the tracker's recorded list only while the
 * number-marking query switch is on. Each test first notes the size of the recorded list. It then
 * counts, through since, only the events added after that point with one event id, so events
 * recorded earlier in the same run do not change the counts. Events come from three paths: opening
 * the main settings screen, the daily broadcast that reports the number-location version, and a
 * config request to the local server.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.testsupport.Await;
import com.vivo.jalsavel.testsupport.DeviceApps;
import com.vivo.jalsavel.testsupport.LocalServerApp;
import com.vivo.jalsavel.ui.NumberTagSettingActivity;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.netmodel.JalsaVelRequester;

/**
 * The screens' and the provider's usage events reach the tracker SDK only while number marking is on.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageEventsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void pageViewReachesTrackerOnlyWhileMarkingIsOn() {
        int before = Tracker.getRecordedEvents().size();
        // Marking is switched on before the screen opens. Opening from settings_search with source
        // 104 must then record the page-view event exactly once, with module A598 and en_from "6".
        JalsaVelUtils.setJalsaVelQuery(app, true, false, "");
        openMainScreen("settings_search", "104");
        List<SingleEvent> sent = since(before, "A598|1|3|7");
        assertEquals(1, sent.size());
        assertEquals("A598", sent.get(0).getModuleId());
        assertEquals("6", sent.get(0).getParams().get("en_from"));

        // With marking off, a second opening from another entry adds nothing, so the count from
        // the same snapshot stays at one.
        JalsaVelUtils.setJalsaVelQuery(app, false, false, "");
        openMainScreen("globalsearch", "102");
        assertEquals(1, since(before, "A598|1|3|7").size());
    }

    /** The daily broadcast reports the number-location version at most once in six days. */
    @Test
    public void versionReportedOncePerSixDays() throws Exception {
        // The installed number-location database version is the value the report must carry in its
        // version parameter.
        DeviceApps.installNumberDb("1.0.7");
        int before = Tracker.getRecordedEvents().size();
        JalsaVelUtils.setJalsaVelQuery(app, true, false, "");
        daily();
        // The first report is sent off the main thread, so the test polls until it appears.
        Await.until(() -> since(before, "A598|10017").size() >= 1);
        // The report's time is stored after the event is sent.
        Await.backgroundIdle();
        // A second broadcast straight after the first must not report again, because of the time
        // stored by the first report.
        daily();
        Await.backgroundIdle();
        assertEquals(1, since(before, "A598|10017").size());

        // Moving KEY_LAST_UPLOAD back seven days puts it past the six-day window, so the third
        // broadcast reports again. Its event is the second one found and carries version 1.0.7.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("KEY_LAST_UPLOAD", System.currentTimeMillis() - 7 * 24 * 3600 * 1000L).commit();
        daily();
        Await.until(() -> since(before, "A598|10017").size() >= 2);
        assertEquals("1.0.7", since(before, "A598|10017").get(1).getParams().get("version"));
    }

    /** Each exchange with the server is analysed and reported, again only while marking is on. */
    @Test
    public void serverExchangeReportedWhileMarkingIsOn() throws Exception {
        LocalServerApp.put("config.json", "{\"vendorId\":1001}");
        int before = Tracker.getRecordedEvents().size();
        // With marking off, the config request still runs but must record no A598|10016 event.
        JalsaVelUtils.setJalsaVelQuery(app, false, false, "");
        JalsaVelRequester.getInstance().updateConfig(app, (code, data) -> { });
        assertEquals(0, since(before, "A598|10016").size());

        JalsaVelUtils.setJalsaVelQuery(app, true, false, "");
        JalsaVelRequester.getInstance().updateConfig(app, (code, data) -> { });
        List<SingleEvent> sent = since(before, "A598|10016");
        assertEquals(1, sent.size());
        assertEquals("127.0.0.1", sent.get(0).getParams().get("host"));
        assertEquals("200", sent.get(0).getParams().get("code"));
    }

    /**
     * Starts the main screen through the same action string an outside caller uses, with come_from
     * and source_id extras. setup runs its creation, which records the page-view event.
     */
    private void openMainScreen(String comeFrom, String sourceId) {
        Intent intent = new Intent("com.vivo.jalsavel.NumberTagSettingActivity")
                .putExtra("come_from", comeFrom).putExtra("source_id", sourceId);
        Robolectric.buildActivity(NumberTagSettingActivity.class, intent).setup();
    }

    private void daily() {
        // setPackage limits the broadcast to this app's receivers. Idling the main looper then
        // runs the receiver before the method returns.
        app.sendBroadcast(new Intent("com.vivo.jalsavel.ShowDialogReceiver").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns, in order, the events recorded after index before whose id equals eventId. subList
     * needs before to be no greater than the list's current size.
     */
    private static List<SingleEvent> since(int before, String eventId) {
        List<SingleEvent> all = Tracker.getRecordedEvents();
        List<SingleEvent> found = new ArrayList<>();
        for (SingleEvent event : all.subList(before, all.size())) {
            if (eventId.equals(event.getEventId())) {
                found.add(event);
            }
        }
        return found;
    }
}
