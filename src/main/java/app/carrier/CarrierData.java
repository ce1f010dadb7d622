/*
 * Holds the description of a downloadable carrier file (version, URL, hash, size) and a numeric
 * id, and converts it to and from JSON text. fromJsonString parses the text and hands off to
 * fromJson, and toJsonString writes the same five keys that fromJson reads.
 */
package app.carrier;

import android.text.TextUtils;

import app.jalsavel.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CarrierData {

    /**
     * Stays 0 unless the JSON has an "id" key; CarrierUpdateUtil compares it with a
     * DownloadManager download id.
     */
    public long id;

    public String version;
    public String fileUrl;
    public String fileHash;
    public int fileSize;

    public long getId() {
        return id;
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * 从Json字符串构造对象
     */
    public static CarrierData fromJsonString(String jsonString) throws JSONException {
        return fromJson(new JSONObject(jsonString));
    }

    /**
     * Absent keys do not throw: optString yields "" and optInt yields 0, so a partial object gives
     * a partly empty record.
     */
    public static CarrierData fromJson(JSONObject jsonObject) {
        CarrierData data = new CarrierData();

        data.version = jsonObject.optString("version");
        data.fileUrl = jsonObject.optString("fileUrl");
        if (!TextUtils.isEmpty(data.fileUrl) && data.fileUrl.startsWith("http:")) {
            data.fileUrl = data.fileUrl.replace("http:", "https:");
        }
        data.fileHash = jsonObject.optString("fileHash");
        data.fileSize = jsonObject.optInt("fileSize");

        if (jsonObject.has("id")) {
            data.id = jsonObject.optInt("id");
        }

        return data;
    }

    /**
     * 转换成Json字符串
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();

        // On Android, put with a null value drops that key, so a null field is left out of the
        // output; a JSONException is only logged and the object built so far is still returned.
        try {
            jsonObject.put("version", version);
            jsonObject.put("fileUrl", fileUrl);
            jsonObject.put("fileHash", fileHash);
            jsonObject.put("fileSize", fileSize);
            jsonObject.put("id", id);
        } catch (JSONException e) {
            LogUtils.logError("CarrierData", e.toString());
        }

        return jsonObject.toString();
    }
}
