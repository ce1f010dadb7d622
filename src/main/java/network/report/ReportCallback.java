/*
 * Receives each finished report object together with its response.
 */
package network.report;

import okhttp3.Response;

import org.json.JSONObject;

public interface ReportCallback {
    void onReport(Response response, JSONObject report);
}
