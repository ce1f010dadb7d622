/*
 * Offers two static logging hooks whose bodies are empty, so calls to them return at once.
 */
package app.tracking;

import java.util.Map;

public class EventLogger {
    public static void logEvent(String eventId, Map<String, String> params) {
    }

    public static void logMessage(String message) {
    }
}
