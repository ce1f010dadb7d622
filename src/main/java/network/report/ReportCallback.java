package network.report;

import com.vivo.network.okhttp3.z_2;

import org.json.JSONObject;

public interface ReportCallback {
    /**
     * Called from ReportManager.sendReport with the finished report, after all extra fields have
     * been added.
     */
    void onReport(z_2 response, JSONObject report);
}
