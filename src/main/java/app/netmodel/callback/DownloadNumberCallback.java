package app.netmodel.callback;

import org.json.JSONArray;

/**
 * Result of downloadv2, made only when the server answers status true.
 */
public interface DownloadNumberCallback {
    void onResult(JSONArray pis, String tmr, String snr, String anr, int dt, String tm);
}
