/*
 * Static predicates that match an event id, and for most of them a click id, against fixed
 * strings. Each one calls equals on the constant, so a null argument yields false instead of
 * throwing.
 */
package app.tracking;

public class EventMatcher {
    /**
     * clickId is ignored here. Either of the two event ids matches.
     */
    public static boolean isJalsaVelEvent(String eventId, String clickId) {
        return "jalsavel".equals(eventId) || "dialer_jalsavel".equals(eventId);
    }

    public static boolean isHarassmentInterceptClick(String eventId, String clickId) {
        return "harassment_intercept".equals(eventId) && "11".equals(clickId);
    }

    public static boolean isDialerGuideClick(String eventId, String clickId) {
        return "dialer_guide".equals(eventId) && "12".equals(clickId);
    }

    public static boolean isGlobalSearchClick(String eventId, String clickId) {
        return "globalsearch".equals(eventId) && "102".equals(clickId);
    }

    public static boolean isSettingsSearchClick(String eventId, String clickId) {
        return "settings_search".equals(eventId) && "104".equals(clickId);
    }

    public static boolean isIManagerClick(String eventId, String clickId) {
        return "iManager".equals(eventId) && "107".equals(clickId);
    }

    public static boolean isSettingsSecurityClick(String eventId, String clickId) {
        return "settings_security".equals(eventId) && "106".equals(clickId);
    }

    /**
     * clickId is ignored, so any click on this event id matches.
     */
    public static boolean isPhoneSettings(String eventId, String clickId) {
        return "phone_settings".equals(eventId);
    }

    /**
     * Checks the event id alone against one fixed value.
     */
    public static boolean isSpecialId(String eventId) {
        return "102363".equals(eventId);
    }
}
