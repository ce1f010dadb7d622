/*
 * Sends one event to the tracker after a gate check. If the feature is disabled, the event is
 * logged as ignored and dropped. Otherwise the tracker is initialised on demand and the event goes
 * out stamped with the current time. Any exception during sending is swallowed.
 */
package app.tracking;

import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import java.util.Map;

public class EventTracker {
    public static void trackEvent(String eventId, Map<String, String> params) {
        if (isTrackingBlocked()) {
            EventLogger.logMessage("Ignore " + eventId);
            return;
        }
        try {
            EventLogger.logEvent(eventId, params);
            Tracker.onSingleEvent(new SingleEvent("A598", eventId,
                    System.currentTimeMillis(), 0L, params));
        } catch (Exception e) {
        }
    }

    /**
     * Not read-only: when the feature is enabled and the tracker is not yet initialised, calling
     * this initialises it.
     */
    private static boolean isTrackingBlocked() {
        if (!JalsaVelUtils.isJalsaVelEnabled(JalsaVelUtils.getAppContext())) {
            return true;
        }
        JalsaVelApp app = JalsaVelApp.getInstance();
        if (!app.isTrackerInited()) {
            app.initTracker(true);
        }
        return false;
    }
}
