/*
 * Describes one downloadable list update: whether it targets a white or black list, whether it is
 * a full list or a diff, and its link, source name, checksums, id and background flag.
 * fromJsonObject and toJson map the fields to the short keys tp, lk, sn, md5, fmd, id and bg. tp
 * stores the enum position plus one, so an entity survives a round trip except that http links
 * come back as https.
 */
package com.vivo.jalsavel.update;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import jalsavel.whitelist.WhiteListLogger;

public class DataEntity {
    public String description = "";
    /**
     * md5 of the downloaded file or patch; description ("fmd") is the md5 of the finished file.
     */
    public String md5 = "";
    public boolean background;
    public long id;
    public DataType type;
    public String link;
    public String sourceName;

    /**
     * An id of -1 stands for an entity without one, and fromJsonObject keeps it when the "id" key
     * is absent.
     */
    public DataEntity() {
        this.id = -1;
        this.background = false;
    }

    public static DataEntity fromJson(String json) throws JSONException {
        return fromJsonObject(new JSONObject(json));
    }

    public static DataEntity fromJsonObject(JSONObject jSONObject) {
        DataEntity dataEntity = new DataEntity();
        // tp is 1-based: tp 3 gives index 2, which is WhiteDiff. A missing tp reads as 0, and any
        // value outside 1 to 4 throws ArrayIndexOutOfBoundsException.
        dataEntity.type = DataType.values()[jSONObject.optInt("tp") - 1];
        dataEntity.link = jSONObject.optString("lk");
        if (!TextUtils.isEmpty(dataEntity.link) && dataEntity.link.startsWith("http:")) {
            dataEntity.link = dataEntity.link.replace("http:", "https:");
        }
        dataEntity.sourceName = jSONObject.optString("sn");
        // Absent keys keep the defaults: md5 and description stay empty, id stays -1 and
        // background stays false.
        if (jSONObject.has("md5")) {
            dataEntity.md5 = jSONObject.optString("md5");
        }
        if (jSONObject.has("fmd")) {
            dataEntity.description = jSONObject.optString("fmd");
        }
        if (jSONObject.has("id")) {
            dataEntity.id = jSONObject.optLong("id", -1);
        }

        if (jSONObject.has("bg")) {
            dataEntity.background = jSONObject.optBoolean("bg");
        }
        return dataEntity;
    }

    public boolean isDiff() {
        if (this.type == DataType.WhiteDiff || this.type == DataType.BlackDiff) {
            return true;
        }
        return false;
    }

    public boolean isWhiteList() {
        if (this.type == DataType.WhiteAll || this.type == DataType.WhiteDiff) {
            return true;
        }
        return false;
    }

    public String toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            // Writes ordinal + 1, the inverse of the index taken when reading, so WhiteAll is
            // written as 1.
            jSONObject.put("tp", this.type.ordinal() + 1);
            jSONObject.put("lk", this.link);
            jSONObject.put("sn", this.sourceName);
            jSONObject.put("md5", this.md5);
            jSONObject.put("fmd", this.description);
            jSONObject.put("id", this.id);
            jSONObject.put("bg", this.background);
        } catch (JSONException e) {
            WhiteListLogger.logDebug("DataEntity", e.toString());
        }
        return jSONObject.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares id, type, link, sourceName, description and background; md5 plays no part in
        // equality.
        if (obj != null && (obj instanceof DataEntity)) {
            DataEntity dataEntity = (DataEntity) obj;
            if (this.id == dataEntity.id && this.type == dataEntity.type && this.link.equals(dataEntity.link) && this.sourceName.equals(dataEntity.sourceName) && this.description.equals(dataEntity.description) && this.background == dataEntity.background) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return String.format("[%s#%s#%s#%s#%s#%b]", this.type.toString(), this.link, this.sourceName, this.description, String.valueOf(this.id), background);
    }

    public enum DataType {
        WhiteAll(1),
        BlackAll(2),
        WhiteDiff(3),
        BlackDiff(4);

        /**
         * nType equals ordinal + 1 for every constant, so toString prints values such as
         * WhiteDiff(3).
         */
        private int nType;

        private DataType(int type) {
            this.nType = type;
        }

        @Override
        public String toString() {
            return String.format("%s(%d)", name(), Integer.valueOf(this.nType));
        }
    }
}
