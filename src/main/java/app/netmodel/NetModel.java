/*
 * Wraps a fixed set of server endpoints behind one shared instance. Each public do* method appends
 * its own path to baseUrl, posts the caller's parameter map through OkHttpUtils with a timeout
 * chosen for that endpoint, and turns the three OkHttpUtils.RequestCallback outcomes into the
 * two-method ResponseCallback. On success the raw body is logged, passed through
 * SecurityKeyUtils.decryptResponse, and the decrypted text is handed to the caller. Failure and
 * timeout both become onFailure with no detail, so the error text survives only in the debug log.
 * The methods read no instance fields; the only shared state is the lazily created singleton.
 */
package app.netmodel;

import java.util.Map;


import app.jalsavel.util.HostConfig;
import app.jalsavel.util.LogUtils;

import okhttp3.Call;

public class NetModel {
    /**
     * Evaluated once, when the class is initialised, so a URL that HostConfig reports later is not
     * picked up. Endpoint paths are concatenated straight onto it with no separator, so it must
     * already end with '/' for the URLs to form. For example, a base ending in "/api/" plus
     * "markv2" gives ".../api/markv2".
     */
    public static final String baseUrl = HostConfig.getInstance().getMdUrl();

    /**
     * Zero-length array used only as the monitor for getInstance; its contents are never read.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Declared volatile so that a thread seeing a non-null value on the unlocked first check also
     * sees the fully constructed object.
     */
    private static volatile NetModel instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static NetModel getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NetModel();
                }
            }
        }
        return instance;
    }

    /**
     * The interface the do* methods report to. onSuccess gets the decrypted response rather than
     * the raw body. onFailure takes no argument, so network errors and timeouts look the same to
     * the caller.
     */
    interface ResponseCallback {
        void onSuccess(String result);

        void onFailure();
    }

    /**
     * Posts to carrier/download with a timeout argument of 2500. Every do* method below follows
     * this same shape; they differ only in path, timeout value, which OkHttpUtils post method they
     * call, and whether the decrypted result is logged after the callback.
     */
    public void doCarrierPkgDownload(Map<String, String> params, ResponseCallback callback) {
        String url = baseUrl + "carrier/download";
        OkHttpUtils.getInstance().postDataSync(url, params, 2500, new OkHttpUtils.RequestCallback() {
            @Override
            public void onFailure(Call call, String error) {
                LogUtils.logDebug("NetModel", "doCarrierPkgDownloadRequest failed -- " + error);
                // A null callback would throw here, inside the OkHttpUtils callback, rather than
                // at the call site.
                callback.onFailure();
            }

            @Override
            public void onSuccess(Call call, String val) {
                LogUtils.logDebug("NetModel", "doCarrierPkgDownloadRequest response -- " + val);
                // The return value of decryptResponse goes to onSuccess with no check, so the
                // caller must handle whatever it yields for a body that does not decrypt as
                // expected.
                String result= SecurityKeyUtils.decryptResponse(val);
                callback.onSuccess(result);
            }

            @Override
            public void onTimeout(Call call, String error) {
                LogUtils.logDebug("NetModel", "doCarrierPkgDownloadRequest timeOut -- " + error);
                // Timeouts are folded into the same onFailure as other errors; only this log line
                // tells them apart.
                callback.onFailure();
            }
        });
    }

    /**
     * Posts to correctv2 with a timeout of 5000, twice the value used by the carrier calls.
     */
    public void doCorrectNumber(Map<String, String> params, ResponseCallback callback) {
        String url = baseUrl + "correctv2";
        OkHttpUtils.getInstance().postDataSync(url, params, 5000, new OkHttpUtils.RequestCallback() {
            @Override
            public void onFailure(Call call, String error) {
                LogUtils.logDebug("NetModel", "doCorrectNumberRequest failed -- " + error);
                callback.onFailure();
            }

            @Override
            public void onSuccess(Call call, String val) {
                LogUtils.logDebug("NetModel", "doCorrectNumberRequest response -- " + val);
                String result = SecurityKeyUtils.decryptResponse(val);
                callback.onSuccess(result);
                // Logged only after the callback returns, so if onSuccess throws, this line is
                // never reached.
                LogUtils.logDebug("NetModel", "doCorrectNumberRequest result -- " + result);
            }

            @Override
            public void onTimeout(Call call, String error) {
                LogUtils.logDebug("NetModel", "doCorrectNumberRequest timeOut -- " + error);
                callback.onFailure();
            }
        });
    }

    /**
     * Posts to downloadv2 with the largest fixed timeout in this class, 15000.
     */
    public void doDownloadNumber(Map<String, String> params, ResponseCallback callback) {
        String url = baseUrl + "downloadv2";
        OkHttpUtils.getInstance().postDataSync(url, params, 15000, new OkHttpUtils.RequestCallback() {
            @Override
            public void onFailure(Call call, String error) {
                LogUtils.logDebug("NetModel", "doDownloadNumberRequest failed -- " + error);
                callback.onFailure();
            }

            @Override
            public void onSuccess(Call call, String val) {
                LogUtils.logDebug("NetModel", "doDownloadNumberRequest response -- " + val);
                String result = SecurityKeyUtils.decryptResponse(val);
                callback.onSuccess(result);
                LogUtils.logDebug("NetModel", "doDownloadNumberRequest result -- " + result);
            }

            @Override
            public void onTimeout(Call call, String error) {
                LogUtils.logDebug("NetModel", "doDownloadNumberRequest timeOut -- " + error);
                callback.onFailure();
            }
        });
    }

    /**
     * Posts to carrier/identify with a 2500 timeout; unlike doCorrectNumber, no result log follows
     * the callback.
     */
    public void doIdentifyCarrier(Map<String, String> params, ResponseCallback callback) {
        String url = baseUrl + "carrier/identify";
        OkHttpUtils.getInstance().postDataSync(url, params, 2500, new OkHttpUtils.RequestCallback() {
            @Override
            public void onFailure(Call call, String error) {
                LogUtils.logDebug("NetModel", "doIdentifyCarrierRequest failed -- " + error);
                callback.onFailure();
            }

            @Override
            public void onSuccess(Call call, String val) {
                LogUtils.logDebug("NetModel", "doIdentifyCarrierRequest response -- " + val);
                String result = SecurityKeyUtils.decryptResponse(val);
                callback.onSuccess(result);
            }

            @Override
            public void onTimeout(Call call, String error) {
                LogUtils.logDebug("NetModel", "doIdentifyCarrierRequest timeOut -- " + error);
                callback.onFailure();
            }
        });
    }

    /**
     * The only method whose timeout comes from the caller. timeOut goes to postDataSync unchanged,
     * with no default or range check, so zero or negative values reach OkHttpUtils as given.
     */
    public void doIdentifyNumber(Map<String, String> params, int timeOut, ResponseCallback callback) {
        String url = baseUrl + "identifyv2";
        OkHttpUtils.getInstance().postDataSync(url, params, timeOut, new OkHttpUtils.RequestCallback() {
            @Override
            public void onFailure(Call call, String error) {
                LogUtils.logDebug("NetModel", "doIdentifyNumberRequest failed -- " + error);
                callback.onFailure();
            }

            @Override
            public void onSuccess(Call call, String val) {
                LogUtils.logDebug("NetModel", "doIdentifyNumberRequest response -- " + val);
                String result = SecurityKeyUtils.decryptResponse(val);
                callback.onSuccess(result);
            }

            @Override
            public void onTimeout(Call call, String error) {
                LogUtils.logDebug("NetModel", "doIdentifyNumberRequest timeOut -- " + error);
                callback.onFailure();
            }
        });
    }

    /**
     * The only method that calls postDataAsync instead of postDataSync. Code that depends on when
     * or on which thread ResponseCallback fires should check how the two differ in OkHttpUtils. It
     * also logs the decrypted result at info level rather than debug.
     */
    public void doMarkNumber(Map<String, String> params, ResponseCallback callback) {
        String url = baseUrl + "markv2";
        OkHttpUtils.getInstance().postDataAsync(url, params, 2500, new OkHttpUtils.RequestCallback() {
            @Override
            public void onFailure(Call call, String error) {
                LogUtils.logDebug("NetModel", "doMarkNumberRequest failed -- " + error);
                callback.onFailure();
            }

            @Override
            public void onSuccess(Call call, String val) {
                LogUtils.logDebug("NetModel", "doMarkNumberRequest response -- " + val);
                String result = SecurityKeyUtils.decryptResponse(val);
                callback.onSuccess(result);
                LogUtils.logInfo("NetModel", "doMarkNumberRequest result -- " + result);
            }

            @Override
            public void onTimeout(Call call, String error) {
                LogUtils.logDebug("NetModel", "doMarkNumberRequest timeOut -- " + error);
                callback.onFailure();
            }
        });
    }

    /**
     * Posts to v3/upgrade/config with a 2000 timeout; the remaining v3 methods use the same value.
     */
    public void doJalsaVelConfig(Map<String, String> params, ResponseCallback callback) {
        String url = baseUrl + "v3/upgrade/config";
        OkHttpUtils.getInstance().postDataSync(url, params, 2000, new OkHttpUtils.RequestCallback() {
            @Override
            public void onFailure(Call call, String error) {
                LogUtils.logDebug("NetModel", "doJalsaVelConfigRequest failed -- " + error);
                callback.onFailure();
            }

            @Override
            public void onSuccess(Call call, String val) {
                LogUtils.logDebug("NetModel", "doJalsaVelConfigRequest response -- " + val);
                String result = SecurityKeyUtils.decryptResponse(val);
                callback.onSuccess(result);
                LogUtils.logDebug("NetModel", "doJalsaVelConfigRequest result -- " + result);
            }

            @Override
            public void onTimeout(Call call, String error) {
                LogUtils.logDebug("NetModel", "doJalsaVelConfigRequest timeOut -- " + error);
                callback.onFailure();
            }
        });
    }

    /**
     * Posts to v3/hangPush/numberListUpdate and logs the decrypted result after the callback.
     */
    public void doPushServiceUpdateNumList(Map<String, String> params, ResponseCallback callback) {
        String url = baseUrl + "v3/hangPush/numberListUpdate";
        OkHttpUtils.getInstance().postDataSync(url, params, 2000, new OkHttpUtils.RequestCallback() {
            @Override
            public void onFailure(Call call, String error) {
                LogUtils.logDebug("NetModel", "doPushServiceUpdateNumListRequest failed -- " + error);
                callback.onFailure();
            }

            @Override
            public void onSuccess(Call call, String val) {
                LogUtils.logDebug("NetModel", "doPushServiceUpdateNumListRequest response -- " + val);
                String result = SecurityKeyUtils.decryptResponse(val);
                callback.onSuccess(result);
                LogUtils.logDebug("NetModel", "doPushServiceUpdateNumListRequest result -- " + result);
            }

            @Override
            public void onTimeout(Call call, String error) {
                LogUtils.logDebug("NetModel", "doPushServiceUpdateNumListRequest timeOut -- " + error);
                callback.onFailure();
            }
        });
    }

    /**
     * Posts to v3/hangPush/upgradeDetection; apart from the path, it matches
     * doPushServiceUpdateNumList.
     */
    public void doPushServiceUpgradeDetection(Map<String, String> params, ResponseCallback callback) {
        String url = baseUrl + "v3/hangPush/upgradeDetection";
        OkHttpUtils.getInstance().postDataSync(url, params, 2000, new OkHttpUtils.RequestCallback() {
            @Override
            public void onFailure(Call call, String error) {
                LogUtils.logDebug("NetModel", "doPushServiceUpgradeDetectionRequest failed -- " + error);
                callback.onFailure();
            }

            @Override
            public void onSuccess(Call call, String val) {
                LogUtils.logDebug("NetModel", "doPushServiceUpgradeDetectionRequest response -- " + val);
                String result = SecurityKeyUtils.decryptResponse(val);
                callback.onSuccess(result);
                LogUtils.logDebug("NetModel", "doPushServiceUpgradeDetectionRequest result -- " + result);
            }

            @Override
            public void onTimeout(Call call, String error) {
                LogUtils.logDebug("NetModel", "doPushServiceUpgradeDetectionRequest timeOut -- " + error);
                callback.onFailure();
            }
        });
    }

    /**
     * Posts to v3/download. This is a different endpoint from carrier/download above, which uses
     * 2500 rather than 2000.
     */
    public void doTecentPkgDownload(Map<String, String> params, ResponseCallback callback) {
        String url = baseUrl + "v3/download";
        OkHttpUtils.getInstance().postDataSync(url, params, 2000, new OkHttpUtils.RequestCallback() {
            @Override
            public void onFailure(Call call, String error) {
                LogUtils.logDebug("NetModel", "doTecentPkgDownloadRequest failed -- " + error);
                callback.onFailure();
            }

            @Override
            public void onSuccess(Call call, String val) {
                LogUtils.logDebug("NetModel", "doTecentPkgDownloadRequest response -- " + val);
                String result = SecurityKeyUtils.decryptResponse(val);
                callback.onSuccess(result);
                LogUtils.logDebug("NetModel", "doTecentPkgDownloadRequest result -- " + result);
            }

            @Override
            public void onTimeout(Call call, String error) {
                LogUtils.logDebug("NetModel", "doTecentPkgDownloadRequest timeOut -- " + error);
                callback.onFailure();
            }
        });
    }
}
