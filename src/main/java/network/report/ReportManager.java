/*
 * Singleton that decides when a request's metrics JSON reaches the call's ReportCallback.
 * reportResponse sends at once when the response has no body or a zero length. Otherwise it parks
 * the metrics in a store keyed by request_id. reportDownload and reportDownloadFailure later fetch
 * that entry, add download figures and HTTP/2 connection stats, and send it. sendReport stamps the
 * end time and network availability and merges the call's extra fields before calling onReport.
 */
package network.report;

import android.text.TextUtils;

import com.vivo.network.okhttp3.o_2;
import com.vivo.network.okhttp3.u_2;
import com.vivo.network.okhttp3.v_2;
import com.vivo.network.okhttp3.z_2;

import connection.RouteConnection;

import java.util.Map;

import store.DefaultReportStore;
import store.ReportStore;
import stream.StreamCodec;

import util.AppInfo;
import util.Logger;
import util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {

    protected static final u_2 MEDIA_TYPE_OCTET_STREAM = u_2.d("application/octet-stream");
    /**
     * Created in the private constructor. Holds metrics waiting for their body to be read.
     */
    private ReportStore store = null;
    private String tag = "";

    public static ReportManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance call, under class
     * initialization locking.
     */
    private static class SingletonHolder {
        private static final ReportManager INSTANCE = new ReportManager();
    }

    // ========== 上报模块 ==========
    public void reportResponse(v_2 client, com.vivo.network.okhttp3.d_2 call, z_2 response, JSONObject metrics, MetricsListener listener) {
        // A null client, response or metrics drops the report silently.
        if (client == null) {
            return;
        }

        if (response == null) {
            return;
        }

        if (metrics == null) {
            return;
        }

        try {
            // 无响应Body时直接上报；否则先按 request_id 暂存，待 body 读取时再上报
            if (markEndIfBodyEmpty(response, listener)) {
                sendReport(client, call, response, metrics);
                return;
            }

            // Metrics with no request_id, or an empty one, are neither sent nor stored, so no
            // download report can find them later.
            if (metrics.has("request_id")) {
                String requestId = metrics.getString("request_id");
                if (!TextUtils.isEmpty(requestId)) {
                    store.put(requestId, metrics);
                }
            }
        } catch (Exception e) {
            // Exceptions, including JSON errors thrown inside sendReport, are logged and
            // swallowed.
            Logger.error("ReportManager", e.toString());
        }
    }

    /**
     * Returns true when there is no body or b() is 0. A length of -1 counts as a body, so those
     * metrics are parked. b() of 0 gives true, and b() of -1 gives false.
     */
    private boolean markEndIfBodyEmpty(z_2 response, o_2 listener) {
        if (response == null || response.a() == null) {
            listener.K(System.currentTimeMillis());
            return true;
        }
        if (response.a().b() == 0) {
            listener.K(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    public void reportDownload(v_2 client, com.vivo.network.okhttp3.d_2 call, z_2 response, String requestId, long totalBytes, long readTime, long startTimeDiff) {

        // 避免出现空指针
        if (client == null) {
            return;
        }

        if (TextUtils.isEmpty(requestId)) {
            return;
        }

        // An id with no stored entry ends the call without a report.
        JSONObject metrics = store.get(requestId);
        if (metrics == null) {
            return;
        }

        try {
            // Stats go in before the download fields and the send. A JSONException here skips the
            // send and is logged below.
            addConnectionStats(call, metrics);

            // Total bytes, time spent inside reads, and time since the source wrapper was made.
            metrics.put("download_size", totalBytes);
            metrics.put("download_read_time", readTime);
            metrics.put("download_time", startTimeDiff);

            sendReport(client, call, response, metrics);
        } catch (Exception e) {
            Logger.error("ReportManager", e.toString());
        }
    }

    public void reportDownloadFailure(v_2 client, com.vivo.network.okhttp3.d_2 call, z_2 response, String requestId, long totalBytes, long readTime, long startTimeDiff, String exceptionDesc) {

        if (client == null) {
            return;
        }

        // A failure report also needs a non-empty exception description.
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(exceptionDesc)) {
            return;
        }

        JSONObject metrics = store.get(requestId);
        if (metrics == null) {
            return;
        }

        try {
            addConnectionStats(call, metrics);

            metrics.put("download_size", totalBytes);
            metrics.put("download_read_time", readTime);
            metrics.put("download_time", startTimeDiff);
            metrics.put("download_exception", exceptionDesc);

            sendReport(client, call, response, metrics);
        } catch (Exception e) {
            Logger.error("ReportManager", e.toString());
        }
    }


    private ReportManager() {
        store = new DefaultReportStore();
    }

    public void sendReport(v_2 client, com.vivo.network.okhttp3.d_2 call, z_2 response, JSONObject report) throws JSONException {
        // Null or empty reports are ignored, and so is a call with no callback from l().
        if (report == null || report.length() <= 0) {
            return;
        }

        if (call == null || call.l() == null) {
            return;
        }

        // 补齐
        report.put("request_end_time", System.currentTimeMillis());

        if (NetworkUtils.isNetworkAvailable(AppInfo.getContext())) {
            report.put("network_available", 1);
        } else {
            report.put("network_available", 0);
        }
        // Entries from call.a() overwrite any same-named keys already in the report.
        if (call != null && call.a() != null) {
            Map<String, Object> log_meta = call.a();
            for (Map.Entry<String, Object> entry : log_meta.entrySet()) {
                report.put(entry.getKey(), entry.getValue());
            }
        }
        call.l().onReport(response, report);
    }

    /**
     * Works only on multiplexed connections. It then requires a requests_info array in the
     * metrics, because getJSONArray throws if the array is absent.
     */
    private void addConnectionStats(com.vivo.network.okhttp3.d_2 call, JSONObject metrics) throws JSONException {
        if (call.h() == null || call.h().getConnection() == null) {
            return;
        }

        RouteConnection connection = call.h().getConnection();
        if (!connection.isMultiplexed()) {
            return;
        }

        JSONArray requestsInfo = metrics.getJSONArray("requests_info");
        for (int i = 0; i < requestsInfo.length(); i++) {
            // Entries are matched by the connection's hashCode, and every matching entry is
            // extended.
            if (requestsInfo.getJSONObject(i).getInt("connection_id") == connection.hashCode()) {
                // Append connection state impl
                JSONObject jsonObject = requestsInfo.getJSONObject(i);
                jsonObject.put("h2_connection_concurrent_stream_count", connection.getHttp2Connection().getConcurrentStreamCount());
                jsonObject.put("h2_connection_unacknowledged_bytes_read", connection.getHttp2Connection().getUnacknowledgedBytesRead());
                jsonObject.put("h2_connection_bytes_write_in_left_window", connection.getHttp2Connection().getBytesLeftInWriteWindow());

                // Append stream state impl
                if (call.h().getStreamCodec() != null) {
                    StreamCodec stream = call.h().getStreamCodec();
                    jsonObject.put("h2_stream_id", stream.getStream().hashCode());
                    jsonObject.put("h2_stream_unacknowledged_bytes_read", stream.getStream().getUnacknowledgedBytesRead());
                    jsonObject.put("h2_stream_bytes_write_in_left_window", stream.getStream().getBytesLeftInWriteWindow());
                }
            }
        }
    }
}
