// Stand-in for the vendor tracker SDK's event entry com.vivo.vcode.Tracker: instead of uploading, it records each
// single event sent after TrackerConfig.init (earlier ones are dropped, as the SDK does) in memory, where
// getRecordedEvents shows them.
package com.vivo.vcode;

import com.vivo.vcode.bean.SingleEvent;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private static final List<SingleEvent> events = new ArrayList<>();

    public static boolean onSingleEvent(SingleEvent event) {
        if (event == null || !TrackerConfig.isInited()) {
            return false;
        }
        synchronized (events) {
            events.add(event);
        }
        return true;
    }

    public static List<SingleEvent> getRecordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
