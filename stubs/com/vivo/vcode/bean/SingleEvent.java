// Stand-in for the vendor tracker SDK's event bean com.vivo.vcode.bean.SingleEvent: module id, event id and the
// event's parameters (time and duration are taken and not kept: nothing reads them).
package com.vivo.vcode.bean;

import java.util.HashMap;
import java.util.Map;

public class SingleEvent {
    private final String moduleId;
    private final String eventId;
    private final Map<String, String> params;

    public SingleEvent(String moduleId, String eventId, long eventTime, long duration, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
