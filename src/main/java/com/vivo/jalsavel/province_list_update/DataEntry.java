/*
 * Turns one JSON object into an entry holding six optional string fields, with getters for the
 * four fields the download code reads (ext, md5, url, ver).
 */
package com.vivo.jalsavel.province_list_update;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DataEntry implements Serializable {
    String ext;
    String len;
    String md5;
    String tag;
    String url;
    String ver;

    /**
     * Malformed JSON is logged and yields an entry whose fields are all null. Keys missing from
     * valid JSON also stay null, because each optString call is given null as its fallback.
     */
    public static DataEntry fromJson(String json) {
        DataEntry dataEntry = new DataEntry();
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(json);
        } catch (JSONException e) {
            H3pLog.error("DataEntry", e.toString());
        }
        if (jSONObject == null) {
            return dataEntry;
        }
        dataEntry.tag = jSONObject.optString("tag", null);
        dataEntry.url = jSONObject.optString("url", null);
        dataEntry.md5 = jSONObject.optString("md5", null);
        dataEntry.len = jSONObject.optString("len", null);
        dataEntry.ext = jSONObject.optString("ext", null);
        dataEntry.ver = jSONObject.optString("ver", null);
        return dataEntry;
    }

    public String getExt() {
        return this.ext;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVer() {
        return this.ver;
    }
}
