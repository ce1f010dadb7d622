package app.netmodel;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.network.okhttp3.Call;
import com.vivo.network.okhttp3.Callback;
import com.vivo.network.okhttp3.FormBody;
import com.vivo.network.okhttp3.Interceptor;
import com.vivo.network.okhttp3.OkHttpClient;
import com.vivo.network.okhttp3.Request;
import com.vivo.network.okhttp3.RequestBody;
import com.vivo.network.okhttp3.Response;
import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.JalsaVelUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.jalsavel.util.LogUtils;
import app.ssl.SslConfig;
import app.tracking.EventReporter;
import network.report.ReportCallback;

import org.json.JSONObject;

/**
 * Process-wide holder of one client. Posts form bodies and reports each outcome to a
 * RequestCallback, keeping timeouts apart from other failures.
 */
public class OkHttpUtils {
    private static final String TAG = "OkHttpResponseUtils";
    /**
     * Zero-length array used only as the monitor for getInstance.
     */
    private static final byte[] LOCK_BYTES = new byte[0x0];
    private static OkHttpUtils LOCK;

    private OkHttpClient client;

    /**
     * A request reports through at most one of these methods.
     */
    public interface RequestCallback {
        public void onFailure(Call call, String msg);

        public void onSuccess(Call call, String response);

        public void onTimeout(Call call, String msg);
    }

    private OkHttpUtils() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.i(20, TimeUnit.SECONDS);
        builder.f(5, TimeUnit.SECONDS);
        builder.j(60, TimeUnit.SECONDS);
        builder.g(SslConfig.create());
        Interceptor interceptor = new LogInterceptor();
        builder.a(new TimeoutInterceptor());
        builder.b(interceptor);
        builder.c(JalsaVelApp.getAppContext());
        builder.e(false);
        client = builder.d();
    }

    /**
     * Always puts param into bodyParam, with "" when no context is found or a lookup throws.
     * Precedence is oaid, then vaid, then aaid, then the fixed fallback. A non-empty vaid is also
     * stored under "vaid". bodyParam must be non-null and writable.
     */
    public static void putDeviceId(String param, Map<String, String> bodyParam) {
        String identification = "";
        try {
            Context context = JalsaVelUtils.getNonNullContext(null);
            if (context != null) {
                String instanceId = JalsaVelUtils.getOaid(context);
                String vaid = JalsaVelUtils.getVaid(context);
                String aaid = JalsaVelUtils.getAaid(context);
                if (!TextUtils.isEmpty(vaid)) {
                    bodyParam.put("vaid", vaid);
                }
                if (!TextUtils.isEmpty(instanceId)) {
                    identification = instanceId;
                } else if (!TextUtils.isEmpty(vaid)) {
                    identification = vaid;
                } else if (!TextUtils.isEmpty(aaid)) {
                    identification = aaid;
                } else {
                    identification = "000000000000000";
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        }
        bodyParam.put(param, identification);
    }

    /**
     * Double-checked lazy creation; the lock stops a second thread from building another client.
     */
    public static OkHttpUtils getInstance() {
        if (LOCK == null) {
            synchronized (LOCK_BYTES) {
                if (LOCK == null) {
                    LOCK = new OkHttpUtils();
                }
            }
        }
        return LOCK;
    }

    /**
     * Renders a request body for debug logs only. Form entries are joined by '=' and separated by
     * '&', with the trailing '&' dropped. A null request, a missing body or an empty form yields
     * "".
     */
    private String getRequestBodyString(Request request) {
        if (request == null) {
            return "";
        }
        String bodyString = "";
        RequestBody body = request.a();
        if (body != null) {
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < formBody.j(); i++) {
                    sb.append(formBody.i(i));
                    sb.append("=");
                    sb.append(formBody.k(i));
                    sb.append("&");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1); // delete last "&"
                }
                bodyString = sb.toString();
            } else {
                bodyString = body.b().toString();
            }
        }
        return bodyString;
    }

    /**
     * For log text only; a missing URL shows as the word "null".
     */
    private String getRequestUrl(Request request) {
        if (request.h() != null) {
            return request.h().toString();
        }
        return "null";
    }

    /**
     * A null map gives an empty form; field order follows the map's iteration order.
     */
    private RequestBody buildFormBody(Map<String, String> bodyParams) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (bodyParams != null) {
            for (String key : bodyParams.keySet()) {
                formBuilder.a(key, bodyParams.get(key));
            }
        }
        RequestBody formBody = formBuilder.b();
        return formBody;
    }

    /**
     * connectionTime travels as request headers that TimeoutInterceptor applies in milliseconds,
     * for this call only.
     */
    public void postDataAsync(String url, Map<String, String> bodyParam, int connectionTime,
            final RequestCallback callback) {
        LogUtils.logDebug(TAG, " postDataAsyncToNet: ");
        TimeoutConfig.Builder timeoutBuilder = TimeoutConfig.newBuilder().setConnectTimeout(connectionTime);
        RequestBody body = buildFormBody(bodyParam);
        Request request = new Request.Builder()
                .e(TimeoutConfig.toHeaders(timeoutBuilder)).g(body)
                .j(url).b();
        // Forwards the client's response analysis JSON to EventReporter.
        Call call = client.E(request, new ReportCallback() {
            @Override
            public void onReport(Response response, JSONObject responseAnalysisJson) {
                EventReporter.reportJson(responseAnalysisJson);
            }
        });
        call.e(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logInfo(TAG, " postDataAsyncToNet: -- onFailure: " + e.toString());
                // Only SocketTimeoutException counts as a timeout; every other I/O error goes to
                // onFailure.
                if (e instanceof SocketTimeoutException) {
                    callback.onTimeout(call, e.toString());
                } else {
                    callback.onFailure(call, e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.logDebug(TAG, " postDataAsyncToNet: -- onResponse: " + response.toString());
                if (response.h()) {
                    if (response.a() != null) {
                        callback.onSuccess(call, response.a().g());
                    }
                } else {
                    // HTTP 408 is reported as a timeout, not a failure.
                    if (response.c() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                        callback.onTimeout(call, "response is time out");
                    } else {
                        callback.onFailure(call, "response is not available");
                    }
                }
            }
        }, true);
    }

    /**
     * Blocks the calling thread, and the callback runs on it before this returns. Unlike
     * postDataAsync, any unsuccessful response, 408 included, goes to onFailure.
     */
    public void postDataSync(String url, Map<String, String> bodyParam, int connectionTime,
            final RequestCallback callback) {
        Response response = null;
        final String respErrorString = "response is not available";
        try {
            TimeoutConfig.Builder timeoutBuilder = TimeoutConfig.newBuilder().setConnectTimeout(connectionTime);
            RequestBody body = buildFormBody(bodyParam);
            Request requestBuilder = new Request.Builder()
                    .e(TimeoutConfig.toHeaders(timeoutBuilder))
                    .g(body)
                    .j(url).b();
            Call call = client.E(requestBuilder, new ReportCallback() {
                @Override
                public void onReport(Response response, JSONObject responseAnalysisJson) {
                    EventReporter.reportJson(responseAnalysisJson);
                }
            });

            try {
                response = call.c(true);
            } catch (Exception e) {
                if (e instanceof SocketTimeoutException) {
                    callback.onTimeout(call, e.toString());
                } else {
                    callback.onFailure(call, e.toString());
                }
                // Return so the caller gets no second callback.
                return;
            }

            if (response != null) {
                LogUtils.logDebug(TAG, " postDataSyncToNet: -- onResponse: " + response.toString());
            }

            if (response == null || !response.h()) {
                callback.onFailure(call, respErrorString);
                return;
            }
            if (response.a() != null) {
                callback.onSuccess(call, response.a().g());
            } else {
                callback.onFailure(call, respErrorString);
            }
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable(TAG, "postDataSyncToNet -- error ", e);
            // No Call is in scope here, so onFailure receives null.
            callback.onFailure(null, respErrorString);
        }
    }

    /**
     * Logs each request and its duration. Never returns null: a null response, or any exception
     * from proceed, is logged and replaced by IOException("Response is null"), so callers see that
     * exception and not the original type.
     */
    public class LogInterceptor implements Interceptor {
        private String TAG = "LogInterceptor";

        @Override
        public Response intercept(Chain chain) throws IOException {
            if (chain == null) {
                throw new IOException("Chain in null");
            }
            Request request = null;
            Response response = null;
            try {
                request = chain.request();
                long startTime = System.currentTimeMillis();
                if (request != null) {
                    LogUtils.logDebug(TAG, String.format("Sending request %s on %s%n%s", getRequestUrl(request),
                            chain.connection(), request.d()));
                    response = chain.proceed(request);
                    long duration = System.currentTimeMillis() - startTime;
                    if (response != null && response.a() != null) {
                        // Body parameters are logged only for POST requests that got a response
                        // body.
                        if ("POST".equalsIgnoreCase(request.f())) {
                            LogUtils.logDebug(TAG, "| RequestParams:{" + getRequestBodyString(request) + "}");
                        }
                    }
                    LogUtils.logDebug(TAG, "LogInterceptor " + " duration:" + duration + " response:" + response);
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "LogInterceptor error:" + e);
            }
            if (response != null) {
                return response;
            } else {
                throw new IOException("Response is null");
            }
        }
    }
}
