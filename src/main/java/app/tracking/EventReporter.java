/*
 * Builds string maps of report parameters and passes each one to EventTracker.trackEvent under a
 * fixed event id. Most methods put their arguments directly under fixed keys. reportJson instead
 * flattens a whole JSON tree into one map through visitJsonObject and visitJsonArray, which
 * recurse into nested objects and arrays. Flattening keeps only scalar values found under object
 * keys, so a later key with the same name overwrites an earlier one, while scalars inside arrays
 * are only logged. exceptionToggle is static state that lasts across calls.
 */
package app.tracking;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import app.jalsavel.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Static and never reset per report, so which exception_info key a report fills first depends
     * on how many exception_info values earlier reports contained.
     */
    private static boolean exceptionToggle = true;

    public static void reportJson(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        try {
            HashMap<String, JSONObject> objects = new HashMap<>();
            visitJsonObject(json, map);
        } catch (Exception e) {
            LogUtils.logError("ReportUtils", "VhsNetWorkData error -- " + e);
        }
        // Sent even after an error, possibly with a partial or empty map.
        EventTracker.trackEvent("A598|10016", map);
    }

    public static void reportClick(String clickSt, String isFrom) {
        HashMap<String, String> map = new HashMap<>();
        map.put("click_st", clickSt);
        map.put("is_from", isFrom);
        EventTracker.trackEvent("A598|10010", map);
    }

    public static void reportFromSource(String isFrom) {
        HashMap<String, String> map = new HashMap<>();
        map.put("is_from", isFrom);
        EventTracker.trackEvent("A598|10011", map);
    }

    public static void reportFlStart(String frontCount, String frontTimeRange) {
        HashMap<String, String> map = new HashMap<>();
        map.put("fl_count", frontCount);
        map.put("fl_tr", frontTimeRange);
        EventTracker.trackEvent("A598|10001", map);
    }

    public static void reportFlEnd(String frontCount, String frontTimeRange) {
        HashMap<String, String> map = new HashMap<>();
        map.put("fl_count", frontCount);
        map.put("fl_tr", frontTimeRange);
        EventTracker.trackEvent("A598|10002", map);
    }

    public static void reportClickEvent(String click) {
        HashMap<String, String> map = new HashMap<>();
        map.put("click", click);
        EventTracker.trackEvent("A598|10007", map);
    }

    public static void reportExposure(String exp) {
        HashMap<String, String> map = new HashMap<>();
        map.put("exp", exp);
        EventTracker.trackEvent("A598|10008", map);
    }

    public static void reportVersion(String version) {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", version);
        EventTracker.trackEvent("A598|10017", map);
    }

    public static void reportExposureOther(String exp) {
        HashMap<String, String> map = new HashMap<>();
        map.put("exp", exp);
        EventTracker.trackEvent("A598|10005", map);
    }

    public static void reportNumberType(String oldNumberType, String newNumberType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("front_number_type", oldNumberType);
        map.put("after_number_type", newNumberType);
        EventTracker.trackEvent("A598|10006", map);
    }

    public static void reportSwitchState(String from, int state) {
        // A null or empty source sends nothing, because TextUtils.isEmpty covers both cases.
        if (!TextUtils.isEmpty(from)) {
            HashMap<String, String> map = new HashMap<>();
            // switch_n is fixed at "0". Only the state and the source vary.
            map.put("switch_n", "0");
            map.put("switch_s", String.valueOf(state));
            map.put("en_from", from);
            EventTracker.trackEvent("A598|1|4|10", map);
        }
    }

    public static void reportPageView(String from) {
        if (!TextUtils.isEmpty(from)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("br_pv", "1");
            map.put("en_from", from);
            EventTracker.trackEvent("A598|1|3|7", map);
        }
    }

    public static void reportSecondClick(String click) {
        HashMap<String, String> map = new HashMap<>();
        map.put("click", click);
        EventTracker.trackEvent("A598|10012", map);
    }

    public static void reportExpressAgreement(String exchange, boolean isAgree) {
        // The flag is inverted: agreement sends "0" and refusal sends "1".
        String val = isAgree ? "0" : "1";
        HashMap<String, String> map = new HashMap<>();
        map.put("type", exchange);
        map.put("is_express_agreement", val);
        EventTracker.trackEvent("A598|10014", map);
    }

    public static void visitJsonArray(JSONArray jsonArray, HashMap<String, String> dataMap) {
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is fetched in its own try, so one bad element is logged and the loop
            // moves on to the next.
            try {
                Object value = jsonArray.get(i);
                if (value instanceof JSONObject) {
                    visitJsonObject((JSONObject) value, dataMap);
                } else if (value instanceof JSONArray) {
                    visitJsonArray((JSONArray) value, dataMap);
                } else {
                    LogUtils.logDebug("ReportUtils", String.valueOf(value));
                }
            } catch (JSONException e) {
                LogUtils.logError("ReportUtils", "visitJSONArray -- error:" + e);
            }
        }
    }

    public static void visitJsonObject(JSONObject jsonObject, HashMap<String, String> dataMap) {
        // Nested objects and arrays are walked in place, so their leaves land in the same flat map
        // as top-level keys.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    visitJsonObject((JSONObject) value, dataMap);
                } else if (value instanceof JSONArray) {
                    visitJsonArray((JSONArray) value, dataMap);
                } else if (key.equals("exception_info") && exceptionToggle) {
                    // Repeated exception_info values alternate between two report keys
                    dataMap.put("exception_info1", value.toString());
                    exceptionToggle = false;
                } else if (key.equals("exception_info")) {
                    dataMap.put("exception_info2", value.toString());
                    exceptionToggle = true;
                } else {
                    // Other scalars are stored via toString, so a JSON null is stored as the
                    // string "null".
                    dataMap.put(key, value.toString());
                }
            } catch (JSONException e) {
                LogUtils.logError("ReportUtils", "visitJSONObject -- error:" + e);
            }
        }
    }
}
