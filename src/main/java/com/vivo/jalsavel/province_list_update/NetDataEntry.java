/*
 * Parses the top-level service reply into a numeric retcode, four optional strings, and a data
 * array whose elements are each parsed by DataEntry.fromJson. Bad JSON is logged rather than
 * thrown, and parsing stops early, returning the fields filled so far.
 */
package com.vivo.jalsavel.province_list_update;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDataEntry implements Serializable {
    /**
     * Assigned only after every array element has been parsed; on an early return it stays null,
     * and partial results are dropped.
     */
    DataEntry[] data;
    String message;
    String redirect;
    int retcode;
    String toast;
    String upgrade;

    /**
     * When the JSON is invalid, every field keeps its default (retcode 0, the rest null). A
     * missing retcode also reads as 0 through optInt, which fetchFromNet treats as success, so the
     * data check there has to reject such replies.
     */
    public static NetDataEntry fromJson(String json) {
        NetDataEntry netDataEntry = new NetDataEntry();
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(json);
        } catch (JSONException e) {
            H3pLog.error("NetDataEntry", e.toString());
        }
        H3pLog.info("NetDataEntry", "jsonObject:  " + jSONObject);
        if (jSONObject == null) {
            return netDataEntry;
        }
        netDataEntry.retcode = jSONObject.optInt("retcode");
        netDataEntry.message = jSONObject.optString("message", null);
        netDataEntry.redirect = jSONObject.optString("redirect", null);
        netDataEntry.toast = jSONObject.optString("toast", null);
        netDataEntry.upgrade = jSONObject.optString("upgrade", null);
        JSONArray jsonArray = jSONObject.optJSONArray("data");
        int i = 0;
        int length = jsonArray == null ? 0 : jsonArray.length();
        H3pLog.info("NetDataEntry", "jsonArray length:  " + length);
        // A missing or empty array leaves data null, which fetchFromNet treats as no update.
        if (length < 1) {
            return netDataEntry;
        }
        DataEntry[] entries = new DataEntry[length];
        while (i < length) {
            try {
                // getString returns an object element as its JSON text so DataEntry can parse it
                // again. An element that cannot be read returns immediately, leaving data null.
                String string = jsonArray.getString(i);
                if (string == null) {
                    return netDataEntry;
                }
                entries[i] = DataEntry.fromJson(string);
                i++;
            } catch (JSONException e) {
                H3pLog.error("NetDataEntry", e.toString());
                return netDataEntry;
            }
        }
        netDataEntry.data = entries;
        H3pLog.info("NetDataEntry", "formJSON: success");
        return netDataEntry;
    }

    public DataEntry[] getData() {
        return this.data;
    }

    public String getRedirect() {
        return this.redirect;
    }

    public int getRetcode() {
        return this.retcode;
    }
}
