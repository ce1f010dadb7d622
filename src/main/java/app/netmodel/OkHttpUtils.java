/*
 * Sends form-encoded POST requests through one shared OkHttp client and reports each outcome to a
 * RequestCallback as success with the body text, a timeout, or a failure. postDataAsync and
 * postDataSync both turn a map into a form body and add TimeoutConfig headers built from the
 * caller's connect timeout. Both create the call through newCall, which adds a network interceptor
 * that sends host, status and timing to EventReporter. On the shared client, TimeoutInterceptor
 * applies per-call timeouts, and LogInterceptor then logs each network request. putDeviceId is a
 * static helper that puts a device identifier into a parameter map.
 */
package app.netmodel;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.jalsavel.JalsaVelUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.jalsavel.util.LogUtils;
import app.tracking.EventReporter;
import network.report.ReportCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtils {
    private static final String TAG = "OkHttpResponseUtils";
    /**
     * Monitor for the double-checked creation in getInstance. LOCK holds the instance itself and
     * is volatile, so a thread that sees it non-null also sees it fully built.
     */
    private static final byte[] LOCK_BYTES = new byte[0x0];
    private static volatile OkHttpUtils LOCK;

    private OkHttpClient client;

    /**
     * One method is called per post, with msg set to the exception text or a fixed message.
     */
    public interface RequestCallback {
        public void onFailure(Call call, String msg);

        public void onSuccess(Call call, String response);

        public void onTimeout(Call call, String msg);
    }

    /**
     * Connect is 5 s, read 20 s and write 60 s unless TimeoutInterceptor finds timeout headers.
     * TimeoutInterceptor runs once per call as an application interceptor. LogInterceptor is a
     * network interceptor, so it runs for every network request, including each followed redirect.
     */
    private OkHttpUtils() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        Interceptor interceptor = new LogInterceptor();
        builder.addInterceptor(new TimeoutInterceptor());
        builder.addNetworkInterceptor(interceptor);
        client = builder.build();
    }

    /**
     * Puts one identifier under the key param: the first non-empty result of getOaid, getVaid and
     * getAaid, or else a fixed all-zero string. For example, an empty getOaid result and a getVaid
     * result of "v1" put "v1" under both "vaid" and param. With no context, or when a lookup
     * throws, param is still put with an empty value.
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
     * Renders a form body as name=value pairs joined by "&", with the trailing "&" removed. For
     * example, fields a=1 and b=2 give "a=1&b=2". Any other body is shown only by its content
     * type.
     */
    private String getRequestBodyString(Request request) {
        if (request == null) {
            return "";
        }
        String bodyString = "";
        RequestBody body = request.body();
        if (body != null) {
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < formBody.size(); i++) {
                    sb.append(formBody.name(i));
                    sb.append("=");
                    sb.append(formBody.value(i));
                    sb.append("&");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1); // delete last "&"
                }
                bodyString = sb.toString();
            } else {
                bodyString = body.contentType().toString();
            }
        }
        return bodyString;
    }

    private String getRequestUrl(Request request) {
        if (request.url() != null) {
            return request.url().toString();
        }
        return "null";
    }

    /**
     * Fields are added in the map's iteration order, and a null map gives an empty form body.
     */
    private RequestBody buildFormBody(Map<String, String> bodyParams) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (bodyParams != null) {
            for (String key : bodyParams.keySet()) {
                formBuilder.add(key, bodyParams.get(key));
            }
        }
        RequestBody formBody = formBuilder.build();
        return formBody;
    }

    /**
     * Returns at once, and OkHttp calls the callback later on one of its dispatcher threads. Among
     * non-2xx answers, only HTTP 408 is reported as a timeout.
     */
    public void postDataAsync(String url, Map<String, String> bodyParam, int connectionTime,
            final RequestCallback callback) {
        LogUtils.logDebug(TAG, " postDataAsyncToNet: ");
        TimeoutConfig.Builder timeoutBuilder = TimeoutConfig.newBuilder().setConnectTimeout(connectionTime);
        RequestBody body = buildFormBody(bodyParam);
        Request request = new Request.Builder()
                .headers(TimeoutConfig.toHeaders(timeoutBuilder)).post(body)
                .url(url).build();
        Call call = newCall(request, new ReportCallback() {
            @Override
            public void onReport(Response response, JSONObject responseAnalysisJson) {
                EventReporter.reportJson(responseAnalysisJson);
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logInfo(TAG, " postDataAsyncToNet: -- onFailure: " + e.toString());
                // Only a SocketTimeoutException becomes onTimeout; every other IO error goes to
                // onFailure with its text.
                if (e instanceof SocketTimeoutException) {
                    callback.onTimeout(call, e.toString());
                } else {
                    callback.onFailure(call, e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtils.logDebug(TAG, " postDataAsyncToNet: -- onResponse: " + response.toString());
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String bodyString;
                        try {
                            bodyString = response.body().string();
                        } catch (IOException e) {
                            // A body that fails partway is reported like a failed call.
                            onFailure(call, e);
                            return;
                        }
                        callback.onSuccess(call, bodyString);
                    } else {
                        callback.onFailure(call, "response is not available");
                    }
                } else {
                    // The body is not read on this path, so the response is closed to release its
                    // connection before the callback runs.
                    response.close();
                    if (response.code() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                        callback.onTimeout(call, "response is time out");
                    } else {
                        callback.onFailure(call, "response is not available");
                    }
                }
            }
        });
    }

    /**
     * Blocks the calling thread and runs the callback on it before returning. Unlike
     * postDataAsync, a 408 or any other non-2xx answer goes to onFailure, not onTimeout. An
     * exception thrown anywhere outside execute, including while reading the body, ends in
     * onFailure with a null Call, so callbacks must accept a null call.
     */
    public void postDataSync(String url, Map<String, String> bodyParam, int connectionTime,
            final RequestCallback callback) {
        Response response = null;
        final String respErrorString = "response is not available";
        try {
            TimeoutConfig.Builder timeoutBuilder = TimeoutConfig.newBuilder().setConnectTimeout(connectionTime);
            RequestBody body = buildFormBody(bodyParam);
            Request requestBuilder = new Request.Builder()
                    .headers(TimeoutConfig.toHeaders(timeoutBuilder))
                    .post(body)
                    .url(url).build();
            Call call = newCall(requestBuilder, new ReportCallback() {
                @Override
                public void onReport(Response response, JSONObject responseAnalysisJson) {
                    EventReporter.reportJson(responseAnalysisJson);
                }
            });

            try {
                // Only an exception from execute keeps the real Call and can be reported through
                // onTimeout.
                response = call.execute();
            } catch (Exception e) {
                if (e instanceof SocketTimeoutException) {
                    callback.onTimeout(call, e.toString());
                } else {
                    callback.onFailure(call, e.toString());
                }
                return;
            }

            if (response != null) {
                LogUtils.logDebug(TAG, " postDataSyncToNet: -- onResponse: " + response.toString());
            }

            if (response == null || !response.isSuccessful()) {
                if (response != null) {
                    response.close();
                }
                callback.onFailure(call, respErrorString);
                return;
            }
            if (response.body() != null) {
                // string() reads the whole body into memory and closes it.
                callback.onSuccess(call, response.body().string());
            } else {
                callback.onFailure(call, respErrorString);
            }
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable(TAG, "postDataSyncToNet -- error ", e);
            callback.onFailure(null, respErrorString);
        }
    }

    /**
     * A call whose network exchange is analysed when its response arrives: host, protocol, status
     * and the send and receive times go to reportCallback as one JSON object.
     */
    private Call newCall(Request request, final ReportCallback reportCallback) {
        // newBuilder gives a client that shares the base client's connection pool and settings.
        // The added interceptor sits after LogInterceptor, so LogInterceptor's timing includes it.
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                JSONObject report = new JSONObject();
                try {
                    report.put("host", response.request().url().host());
                    report.put("protocol", response.protocol().toString());
                    report.put("code", response.code());
                    report.put("sent_at", response.sentRequestAtMillis());
                    report.put("received_at", response.receivedResponseAtMillis());
                    // The duration is received minus sent. For example, sent at 1000 and received
                    // at 1250 gives 250 ms.
                    report.put("duration", response.receivedResponseAtMillis() - response.sentRequestAtMillis());
                } catch (JSONException e) {
                    LogUtils.logError(TAG, "report error:" + e);
                }
                // The report is sent even if building it failed partway, with whatever fields were
                // set. It runs before the response goes back up the chain, once per network
                // request.
                reportCallback.onReport(response, report);
                return response;
            }
        }).build().newCall(request);
    }

    /**
     * Logs each request and its duration. Never returns null: a null response, or any exception
     * from proceed other than a timeout, is logged and replaced by IOException("Response is null"),
     * so callers see that exception and not the original type. A timeout is logged and rethrown.
     */
    public class LogInterceptor implements Interceptor {
        /**
         * Shadows the outer TAG, so these lines log under the interceptor's own tag.
         */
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
                    // chain.connection() is available here because this class is registered only
                    // as a network interceptor.
                    LogUtils.logDebug(TAG, String.format("Sending request %s on %s%n%s", getRequestUrl(request),
                            chain.connection(), request.headers()));
                    response = chain.proceed(request);
                    long duration = System.currentTimeMillis() - startTime;
                    // Request parameters are logged only for POST and only after a response with a
                    // body has come back.
                    if (response != null && response.body() != null) {
                        if ("POST".equalsIgnoreCase(request.method())) {
                            LogUtils.logDebug(TAG, "| RequestParams:{" + getRequestBodyString(request) + "}");
                        }
                    }
                    // The duration covers the rest of the chain, including the report interceptor,
                    // measured by wall-clock time.
                    LogUtils.logDebug(TAG, "LogInterceptor " + " duration:" + duration + " response:" + response);
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "LogInterceptor error:" + e);
                // A timeout keeps its type, so the caller can report it as a timeout.
                if (e instanceof SocketTimeoutException) {
                    throw (SocketTimeoutException) e;
                }
            }
            if (response != null) {
                return response;
            } else {
                throw new IOException("Response is null");
            }
        }
    }
}
