/*
 * Builds the parameter map for each of a series of server calls, sends it, and turns the JSON
 * reply into values for a caller-supplied callback. The calls cover carrier package lookup, number
 * correction, number data download, carrier identification, number query and marking, config, two
 * upgrade checks and package URL mapping. Each public method fills a HashMap, passes it through
 * toSecurityMap, hands the result to a NetModel singleton method with an anonymous
 * ResponseCallback, and parses the reply in onSuccess. Results go back only through the callbacks
 * or through caller-owned containers such as carrierList and mappedPkgUrl. queryNumber stores the
 * reply's tm through JalsaVelUtils.setTm and setCurrentTm, and downloadNumberData compares those
 * two saved values to decide which versions it sends.
 */
package app.netmodel;

import android.content.Context;
import android.text.TextUtils;

import app.carrier.CarrierData;
import app.netmodel.NetModel.ResponseCallback;
import app.netmodel.callback.CarrierListCallback;
import app.netmodel.callback.CarrierTypeCallback;
import app.netmodel.callback.ConfigCallback;
import app.netmodel.callback.ServiceUpgradeCallback;
import app.netmodel.callback.CorrectNumberCallback;
import app.netmodel.callback.DownloadNumberCallback;
import app.netmodel.callback.MarkNumberCallback;
import app.netmodel.callback.NetQueryCallback;
import app.netmodel.callback.PkgDownloadCallback;
import app.netmodel.callback.UpgradeDetectCallback;

import com.vivo.jalsavel.db.JalsaVelProvider.NetQueryResult;
import com.vivo.jalsavel.engine.AbsNumberTango;

import app.jalsavel.util.LogUtils;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import push.PushNumbersEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static app.netmodel.SecurityKeyUtils.toSecurityMap;

/**
 * Has no instance fields, so every instance behaves the same whether it comes from getInstance or
 * from the public constructor.
 */
public class JalsaVelRequester {
    private static final String TAG_NETPRENSENTER_STR = "NetPresenter";

    /**
     * volatile makes a thread that reads a non-null instance in getInstance see a fully
     * constructed object, which double-checked locking needs.
     */
    private static volatile JalsaVelRequester instance;

    /**
     * A zero-length array used only as the monitor for getInstance's synchronized block.
     */
    private static final byte[] lock = new byte[0];

    /**
     * Public, so getInstance does not stop callers from creating more instances; with no instance
     * state this makes no difference to results.
     */
    public JalsaVelRequester() {
    }

    /**
     * Double-checked locking: the first null test skips locking once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each creating one.
     */
    public static JalsaVelRequester getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new JalsaVelRequester();
                }
            }
        }
        return instance;
    }

    /**
     * 请求运营商安装包和版本号
     */
    public void queryCarrierPkg(final Context context, final String requestFrom, final String imsi
            , final ArrayList<CarrierData> carrierList, final CarrierListCallback callback) {
        // Sends only two fields: the imsi under "tm" and requestFrom under "version".
        HashMap<String, String> params = new HashMap();
        params.put("tm", imsi);
        params.put("version", requestFrom);
        Map<String, String> securityParams = toSecurityMap(params);
        // The callback reports 0 when the reply holds both a version and a fileUrl, 1 when either
        // is empty, and -1 for any error, failure or missing data.
        NetModel.getInstance().doCarrierPkgDownload(securityParams,
        new ResponseCallback() {

            @Override
            public void onSuccess(String responseString) {
                // A null response string reaches no callback in this method.
                if (responseString != null) {
                    try {
                        JSONObject response = new JSONObject(responseString);
                        LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doCarrierPkgDownloadRequest response: " + responseString);
                        // optString gives "" when "code" is absent, so the isEmpty test sends a
                        // missing code to the error branch along with any value other than "0".
                        final String errCode = response.optString("code");
                        if (!TextUtils.isEmpty(errCode) && errCode.equals("0")) {
                            // optJSONObject returns null when "data" is missing or is not a JSON
                            // object, and that gives -1.
                            JSONObject responseResult = response.optJSONObject("data");
                            if (responseResult == null || responseResult.equals("")) {
                                callback.onResult(-1);
                            } else {
                                // The parsed carrier is added to the caller's list before version
                                // and fileUrl are checked, so the list also grows when the result
                                // is 1. For example, data {"version":"3","fileUrl":""} appends one
                                // entry and reports 1.
                                carrierList.add(CarrierData.fromJson(responseResult));
                                String serverVersion = responseResult.optString("version");
                                String apkDownloadUrl = responseResult.optString("fileUrl");
                                if(TextUtils.equals("", serverVersion) || TextUtils.equals("", apkDownloadUrl)) {
                                    callback.onResult(1);
                                } else {
                                    callback.onResult(0);
                                }
                            }
                        } else {
                            LogUtils.logError(TAG_NETPRENSENTER_STR, "response error: "
                                    + response.optString("msg"));
                            callback.onResult(-1);
                        }
                    } catch (JSONException e) {
                        LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doCarrierPkgDownloadRequest -- " + e);
                        callback.onResult(-1);
                    } catch (Exception ex) {
                        LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doCarrierPkgDownloadRequest error:" + ex);
                        callback.onResult(-1);
                    }
                }
            }

            // A transport failure reports -1, the same code as a bad reply.
            @Override
            public void onFailure() {
                LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doCarrierPkgDownloadRequest2");
                callback.onResult(-1);
            }

        });
    }

    /**
     * 请求纠错
     * @param number 纠错号码
     * @param correctName 纠正后的内容
     * @param oldMsgId 旧消息Id
     * @param numberType 原类型码
     * @param correctionType 纠错类型
     * @param imsi 运营商短码
     */
    public void correctNumber(final Context context, String number, String correctName, String oldMsgId
            , String numberType, String correctionType, String imsi, final CorrectNumberCallback callback) {
        // Sends the number, the corrected name and the old message id together with fixed device
        // and product fields. "av" is the constant 8, the same value the download, query and mark
        // requests send.
        HashMap<String, String> params = new HashMap();
        params.put("tel", number);
        params.put("ct", correctName);
        params.put("ot", oldMsgId);
        params.put("sv", JalsaVelUtils.productVersion);
        params.put("av", String.valueOf(8));
        params.put("md", JalsaVelUtils.productModel);
        params.put("pd", JalsaVelUtils.vivoProductModel);
        params.put("tm", imsi);
        // This request, queryNumber and markNumber pass the key "im" to putDeviceId, while the
        // config, upgrade and package URL requests pass "imei".
        OkHttpUtils.putDeviceId("im", params);
        params.put("em", JalsaVelUtils.getEmmcId(context));
        params.put("tp", numberType);
        params.put("on", correctionType);
        params.put("serialName", JalsaVelUtils.productSeries);
        params.put("marketName", JalsaVelUtils.marketName);
        Map<String, String> securityParams = toSecurityMap(params);

        NetModel.getInstance().doCorrectNumber(securityParams,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        if (responseString != null) {
                            try {
                                JSONObject response = new JSONObject(responseString);
                                // The reply's "status" alone decides the result; when it is
                                // missing, optBoolean's default of false applies.
                                boolean status = response.optBoolean("status", false);
                                callback.onResult(status);
                            } catch (Exception e) {
                                LogUtils.logErrorWithThrowable(TAG_NETPRENSENTER_STR, "doCorrectNumberRequest -- ", e);
                                callback.onResult(false);
                            }
                        }
                    }
                    @Override
                    public void onFailure() {
                        callback.onResult(false);
                    }
                });
    }

    public void downloadNumberData(final Context context, String ipType, String hsTagType, final DownloadNumberCallback callback) {
        // The white and black list versions come from the AbsNumberTango instance and are sent as
        // "wv" and "bv", unless they are reset below.
        AbsNumberTango absTango = AbsNumberTango.get();
        long whiteVersion = absTango.getWhiteVersion();
        long blackVersion = absTango.getBlackVersion();
        HashMap<String, String> params = new HashMap();
        params.put("av", String.valueOf(8));

        // The saved tm and the current tm are read separately. queryNumber sets both to the same
        // server value, which keeps the stored versions in use here.
        String imsi = JalsaVelUtils.getTm(context);
        String tmpImsi = JalsaVelUtils.getCurrentTm(context);
        // When the current imsi differs from the saved one both versions go out as 0.
        if (!TextUtils.equals(tmpImsi, imsi)) {
            whiteVersion = 0;
            blackVersion = 0;
        }
        // For example, with a saved tm "A", a current tm "B" and stored versions 12 and 7, the
        // request goes out with wv=0 and bv=0.
        params.put("wv", String.valueOf(whiteVersion));
        LogUtils.logDebug(TAG_NETPRENSENTER_STR, "requestDownloadData   whiteVersion: " + whiteVersion + "     blackVersion: " + blackVersion);
        // "tm" is omitted entirely when no tm has been saved, not sent as an empty value.
        if (!TextUtils.isEmpty(imsi)) {
            params.put("tm", imsi);
        }
        params.put("md", JalsaVelUtils.productModel);
        params.put("pd", JalsaVelUtils.vivoProductModel);
        params.put("bv", String.valueOf(blackVersion));
        // ipType and hsTagType are sent as given under "hfc" and "hft", with no empty check.
        params.put("hfc", ipType);
        params.put("hft", hsTagType);
        params.put("serialName", JalsaVelUtils.productSeries);
        params.put("marketName", JalsaVelUtils.marketName);
        Map<String, String> securityParams = toSecurityMap(params);
        NetModel.getInstance().doDownloadNumber(securityParams,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        // The callback runs only when the reply is non-null, status is true and
                        // parsing succeeds. Every other outcome, including onFailure, only logs
                        // and leaves the caller without a result.
                        if (responseString != null) {
                            try {
                                JSONObject response = new JSONObject(responseString);
                                LogUtils.logDebug(TAG_NETPRENSENTER_STR, "requestDownloadData response:" + responseString);
                                boolean status = response.optBoolean("status", false);
                                if (status) {
                                    String result = response.optString("result");
                                    // "result" holds JSON as a string, so it is parsed a second
                                    // time. A missing result gives "", and parsing "" throws,
                                    // which is caught below.
                                    JSONObject resultJsonObj = new JSONObject(result);

                                    // getInt, unlike the opt calls, throws when "dt" is missing or
                                    // not numeric, so that reply delivers nothing.
                                    final int versionCode = resultJsonObj.getInt("dt");

                                    // optJSONArray returns null for a missing or non-array "pis",
                                    // and the callback receives that null. The three string fields
                                    // fall back to "" when missing.
                                    JSONArray pisJsonArray = resultJsonObj.optJSONArray("pis");

                                    String tmrJsonArrayStr = resultJsonObj.optString("tmr");
                                    String snrJsonArrayStr = resultJsonObj.optString("snr");
                                    final String anrJsonArrayStr = resultJsonObj.optString("anr");

                                    String tmImsi = resultJsonObj.optString("tm");
                                    callback.onResult(pisJsonArray, tmrJsonArrayStr, snrJsonArrayStr,
                                            anrJsonArrayStr, versionCode, tmImsi);
                                }
                            } catch (Exception e) {
                                LogUtils.logError(TAG_NETPRENSENTER_STR, "doDownloadNumberRequest -- " + e);
                            }
                        }
                    }
                    @Override
                    public void onFailure() {
                        LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doDownloadNumberRequest -- failed");
                    }
                });
    }

    public void identifyCarrier(final Context context, String number, final CarrierTypeCallback callback) {
        // Sends only "vaid" and the number.
        HashMap<String, String> params = new HashMap();
        params.put("vaid", JalsaVelUtils.getVaid(context));
        params.put("tel", number);
        Map<String, String> securityParams = toSecurityMap(params);

        NetModel.getInstance().doIdentifyCarrier(securityParams,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        if (responseString != null) {
                            try {
                                JSONObject response = new JSONObject(responseString);
                                LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doIdentifyCarrierRequest response: " + responseString);
                                final String errCode = response.optString("code");
                                // Carrier codes from 1 to 4 pass through. A code outside that
                                // range, a missing data object or a non-"0" code reports -1.
                                // optInt gives 0 for a missing carrier, so {"code":"0","data":{}}
                                // reports -1, and so does carrier 5.
                                if (!TextUtils.isEmpty(errCode) && errCode.equals("0")) {
                                    JSONObject responseResult = response.optJSONObject("data");
                                    if (responseResult == null) {
                                        callback.onResult(-1);
                                    } else {
                                        int carrier = responseResult.optInt("carrier");
                                        LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doIdentifyCarrierRequest response carrier :" + carrier);
                                        if (carrier > 0 && carrier <= 4) {
                                            callback.onResult(carrier);
                                        } else {
                                            LogUtils.logError(TAG_NETPRENSENTER_STR, "response error: "
                                                    + response.optString("msg"));
                                            callback.onResult(-1);
                                        }
                                    }
                                } else {
                                    LogUtils.logError(TAG_NETPRENSENTER_STR, "response error: "
                                            + response.optString("msg"));
                                    callback.onResult(-1);
                                }
                            } catch (JSONException e) {
                                LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doIdentifyNumberRequest -- " + e);
                                callback.onResult(-1);
                            }
                        }
                    }
                    @Override
                    public void onFailure() {
                        callback.onResult(-1);
                    }
                });
    }

    /**
     * 号码标记，获取结果
     */
    public void queryNumber(final Context context, final String number, int supportType, int lang,
                            String callTime, String cityCode, String requestTag, final NetQueryCallback callback) {
        // callTime, cityCode and requestTag are added only when non-empty, so the server sees
        // those keys only when values exist.
        HashMap<String, String> params = new HashMap();
        params.put("tel", number);
        params.put("tp", String.valueOf(supportType));
        if (!TextUtils.isEmpty(callTime)) {
            params.put("ctm", callTime);
        }
        if (!TextUtils.isEmpty(cityCode)) {
            params.put("cd", cityCode);
        }
        if (!TextUtils.isEmpty(requestTag)) {
            params.put("rt", requestTag);
        }
        params.put("sv", JalsaVelUtils.productVersion);
        params.put("av", String.valueOf(8));
        params.put("md", JalsaVelUtils.productModel);

        OkHttpUtils.putDeviceId("im", params);
        params.put("em", JalsaVelUtils.getEmmcId(context));
        params.put("log", String.valueOf(JalsaVelUtils.getLogState(context)));

        // "tm" is read before the request is sent, and the reply's tm may overwrite the saved
        // value in onSuccess.
        String imsi = JalsaVelUtils.getTm(context);
        params.put("multiSupported", String.valueOf(JalsaVelUtils.getMultiSupport(context)));
        params.put("maxSupportedIndex", JalsaVelUtils.getJalsaVelFlag(context));
        LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doIdentifyNumberRequest multiSupport:"+String.valueOf(JalsaVelUtils.getMultiSupport(context))+" supportType:"+JalsaVelUtils.getJalsaVelFlag(context));
        if (!TextUtils.isEmpty(imsi)) {
            params.put("tm", imsi);
        }
        params.put("pd", JalsaVelUtils.vivoProductModel);
        params.put("serialName", JalsaVelUtils.productSeries);
        params.put("marketName", JalsaVelUtils.marketName);
        Map<String, String> securityParams = toSecurityMap(params);

        // lang goes to doIdentifyNumber as its own argument, not inside the secured parameter map.
        NetModel.getInstance().doIdentifyNumber(securityParams, lang,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        // Stays null for a null response, status false or a parse error before the
                        // result object is created. In each of those cases the callback receives
                        // null, just as it does in onFailure.
                        NetQueryResult netQueryResult = null;
                        if (responseString != null) {
                            try {
                                JSONObject response = new JSONObject(responseString);
                                boolean status = response.optBoolean("status", false);
                                if (status) {
                                    String result = response.optString("result");
                                    // "result" is a JSON string nested in the reply and is parsed
                                    // again. "ct" is also kept as a string and parsed only in the
                                    // tp 2 and tp 3 branches.
                                    JSONObject resultJsonObj = new JSONObject(result);
                                    int tp = resultJsonObj.optInt("tp");
                                    String ctJsonStr = resultJsonObj.optString("ct");
                                    String tm = resultJsonObj.optString("tm");
                                    String source = resultJsonObj.optString("source");
                                    // A source equal to the local_source string resource records
                                    // the queried number. Any other source, including a missing
                                    // one, stores the reply's tm as both the saved and the current
                                    // tm, and that keeps downloadNumberData from resetting its
                                    // versions to 0.
                                    if (source != null && source.equals(context.getString(R.string.local_source))) {
                                        JalsaVelUtils.saveQueriedNumber(context, number);
                                    } else {
                                        JalsaVelUtils.setTm(context, tm);
                                        JalsaVelUtils.setCurrentTm(context, tm);
                                    }
                                    LogUtils.logDebug(TAG_NETPRENSENTER_STR, "queryNumberFromNet response tp :" + tp + " tm : " + tm);
                                    // Created before the tp branches run, so a JSONException
                                    // thrown later, such as from an unparseable ct or an entry
                                    // without "num", still delivers this object with only the
                                    // fields set so far.
                                    netQueryResult = new NetQueryResult();
                                    // tp 2 fills name and description, tp 3 fills a flag type and
                                    // count, and tp 1 marks not found. Any other tp leaves found
                                    // at NetQueryResult's default, with no fields set.
                                    if (tp == 2) {
                                        netQueryResult.source = source;
                                        JSONObject ctJsonObj = new JSONObject(ctJsonStr);
                                        String name = ctJsonObj.optString("mn");
                                        JSONArray tagsJsonArray = ctJsonObj.optJSONArray("tels");
                                        String others = null;
                                        if (tagsJsonArray != null) {
                                            // Each entry's "num" is normalized and compared with
                                            // the number exactly as the caller passed it. The
                                            // first match supplies "des" and stops the loop, and
                                            // with no match the description stays null.
                                            for (int i = 0; i < tagsJsonArray.length(); i++) {
                                                JSONObject jsonObj = tagsJsonArray.optJSONObject(i);
                                                LogUtils.logDebug(TAG_NETPRENSENTER_STR, "queryNumberFromNet response num: " + jsonObj.optString("num") + " numberNet: " + JalsaVelUtils.maskNumber(number));
                                                if (JalsaVelUtils.normalizeNumber(jsonObj.getString("num"), false, context).equals(number)) {
                                                    others = jsonObj.optString("des");
                                                    break;
                                                }

                                            }
                                        }
                                        LogUtils.logDebug(TAG_NETPRENSENTER_STR, "queryNumberFromNet response name:" + name);
                                        netQueryResult.found = true;
                                        netQueryResult.name = name;
                                        netQueryResult.description = others;
                                    } else if (tp == 3) {
                                        netQueryResult.source = source;
                                        JSONObject ctJsonObj = new JSONObject(ctJsonStr);
                                        String flagType = ctJsonObj.optString("tp");
                                        // The value read from ct's "num" becomes the result's
                                        // count, while ct's "tp" becomes the type.
                                        String des = ctJsonObj.optString("num");
                                        LogUtils.logDebug(TAG_NETPRENSENTER_STR, "queryNumberFromNet response flagType: " + flagType);
                                        // A flag type counts as found only when getFlagTypeFromCode knows
                                        // it; unknown types give found = false.
                                        if (!TextUtils.isEmpty(JalsaVelUtils.getFlagTypeFromCode(flagType))) {
                                            netQueryResult.found = true;
                                            netQueryResult.type = flagType;
                                            netQueryResult.count = des;
                                        } else {
                                            netQueryResult.found = false;
                                        }
                                    } else if (tp == 1) {
                                        netQueryResult.found = false;
                                    }
                                }
                            } catch (JSONException jsonEx) {
                                LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doIdentifyNumberRequest -- " + jsonEx);
                            }
                        }
                        callback.onResult(netQueryResult);
                    }
                    @Override
                    public void onFailure() {
                        // A transport failure gives null, the same value as an unusable reply.
                        callback.onResult(null);
                    }
                });
    }

    /**
     * 号码标记，发送结果
     */
    public void markNumber(final Context context, String number, String numberFlag, String numberType,
                           String[] markInfo, final MarkNumberCallback callback) {
        LogUtils.logInfo(TAG_NETPRENSENTER_STR, "doMarkNumberRequest -- ");
        // markInfo must hold at least two elements: index 0 is sent as "ct" and index 1 as "cd". A
        // shorter array throws before any request is made.
        HashMap<String, String> params = new HashMap();
        params.put("tel", number);
        OkHttpUtils.putDeviceId("im", params);
	    // This "fg" is a first value that the branch below may replace.
	    params.put("fg", String.valueOf(numberFlag));
        params.put("sv", JalsaVelUtils.productVersion);
        params.put("av", String.valueOf(8));
        params.put("md", JalsaVelUtils.productModel);
        params.put("pd", JalsaVelUtils.vivoProductModel);
        params.put("em", JalsaVelUtils.getEmmcId(context));
        params.put("ct", markInfo[0]);
        params.put("cd", markInfo[1]);

        // The saved tm here decides both whether "tm" is sent and which flag encoding the branch
        // below uses.
        String imsiStr = JalsaVelUtils.getTm(context);
        params.put("multiSupported", String.valueOf(JalsaVelUtils.getMultiSupport(context)));
        params.put("maxSupportedIndex", JalsaVelUtils.getJalsaVelFlag(context));
        if (!TextUtils.isEmpty(imsiStr)) {
            params.put("tm", imsiStr);
        }

        int markTag;
        // An empty imsi, or one equal to the string resource, sends the value from getFlagTypeCode as
        // fg; any other imsi sends getFlagTypeNumber as itype and keeps the fg put above unless itype
        // is -1, in which case fg becomes the raw numberType.
        if (TextUtils.isEmpty(imsiStr) || context.getString(R.string.default_tm).equals(imsiStr)) {
            // For example, with no saved tm, fg holds getFlagTypeCode(numberType) and numberFlag
            // is discarded.
            markTag = JalsaVelUtils.getFlagTypeCode(numberType, context);
            params.put("fg", String.valueOf(markTag));
        } else {
            // With a saved tm that differs from default_tm, itype is always sent. fg keeps
            // numberFlag unless the lookup returns -1, and in that case the raw numberType
            // replaces it.
            markTag = JalsaVelUtils.getFlagTypeNumber(numberType, context);
            params.put("itype", String.valueOf(markTag));
            if (markTag == -1) {
                params.put("fg", numberType);
            }
        }
        params.put("serialName", JalsaVelUtils.productSeries);
        params.put("marketName", JalsaVelUtils.marketName);
        Map<String, String> securityParams = toSecurityMap(params);

        NetModel.getInstance().doMarkNumber(securityParams,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        // Starts false, so a null response, a parse exception or any status other
                        // than "true" all report false.
                        boolean result = false;
                        if (responseString != null) {
                            try {
                                JSONObject response = new JSONObject(responseString);
                                // optString turns a JSON boolean true into "true" as well, so both
                                // {"status":true} and {"status":"true"} count as success.
                                result = response.optString("status", "").equals("true") ? true : false;
                            } catch (Exception e) {
                                LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doMarkNumberRequest -- " + "Exception " + e);
                            }
                        }
                        callback.onResult(result);
                    }
                    @Override
                    public void onFailure() {
                        callback.onResult(false);
                    }
                });
    }

    public void updateConfig(final Context context, final ConfigCallback callback) {
        HashMap<String, String> params = new HashMap();
        // Sends a timestamp in milliseconds from System.currentTimeMillis along with device and
        // product fields.
        OkHttpUtils.putDeviceId("imei", params);
        params.put("model", JalsaVelUtils.productModel);
        params.put("vaid", JalsaVelUtils.getVaid(context));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doJalsaVelConfigRequest -- model: " + JalsaVelUtils.productModel);
        params.put("serialName", JalsaVelUtils.productSeries);
        params.put("marketName", JalsaVelUtils.marketName);
        Map<String, String> securityParams = toSecurityMap(params);

        NetModel.getInstance().doJalsaVelConfig(securityParams,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        if (responseString != null) {
                            try {
                                JSONObject response = new JSONObject(responseString);
                            if (response != JSONObject.NULL) {
                                LogUtils.logDebug(TAG_NETPRENSENTER_STR, "updateJalsaVelConfig response: " + responseString);
                                // The code is not checked here: the raw code string and the "data"
                                // object, which may be null, go to the caller, and the caller
                                // decides what counts as success.
                                final String errCode = response.optString("code");
                                JSONObject responseResult = response.optJSONObject("data");
                                callback.onResult(errCode, responseResult);
                            } else {
                                callback.onResult(null, null);
                            }
                        } catch (Exception e) {
                            LogUtils.logErrorWithThrowable(TAG_NETPRENSENTER_STR, "doJalsaVelConfigRequest -- ", e);
                            callback.onResult(null, null);
                        }
                    }
                }
                @Override
                public void onFailure() {
                    callback.onResult(null, null);
                }
            });
    }

    public void checkServiceUpgrade(Context context, final ServiceUpgradeCallback callback) {
        // The number list version from the PushNumbersEntity singleton is sent as "numberVer".
        PushNumbersEntity numbersEntity = PushNumbersEntity.getInstance();

        HashMap<String, String> params = new HashMap();

        // getNonNullContext gives the context used for the emmc id, while the other fields come
        // from static JalsaVelUtils values.
        Context appContext = JalsaVelUtils.getNonNullContext(context);

        OkHttpUtils.putDeviceId("imei", params);
        params.put("model", JalsaVelUtils.productModel);
        params.put("emmcid", JalsaVelUtils.getEmmcId(appContext));
        params.put("romVer", JalsaVelUtils.romType);

        params.put("numberVer", String.valueOf(numbersEntity.getVersion()));
        Map<String, String> securityParams = toSecurityMap(params);

        NetModel.getInstance().doPushServiceUpdateNumList(securityParams,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        if (responseString != null) {
                            try {
                                JSONObject response = new JSONObject(responseString);
                                LogUtils.logDebug(TAG_NETPRENSENTER_STR, "queryNumberFromNet response: " + responseString);
                                final String errCode = response.optString("code");
                                // Code "0" passes the "data" object, which is null when missing or
                                // not an object. Any other code passes null.
                                if (!TextUtils.isEmpty(errCode) && errCode.equals("0")) {
                                    JSONObject data = response.optJSONObject("data");
                                    LogUtils.logError(TAG_NETPRENSENTER_STR, "data = " + data);
                                    callback.onResult(data);
                                } else {
                                    LogUtils.logError(TAG_NETPRENSENTER_STR, "response error: " + response.optString("msg"));
                                    callback.onResult(null);
                                }
                            } catch (Exception e) {
                                LogUtils.logErrorWithThrowable(TAG_NETPRENSENTER_STR, "doPushServiceUpgradeDetection -- ", e);
                                callback.onResult(null);
                            }
                        }
                    }
                    @Override
                    public void onFailure() {
                        callback.onResult(null);
                    }
                });
    }

    public void checkUpgradeDetect(Context context, final UpgradeDetectCallback callback) {
        // Builds the same parameters as checkServiceUpgrade but sends them through
        // doPushServiceUpgradeDetection.
        PushNumbersEntity numbersEntity = PushNumbersEntity.getInstance();

        HashMap<String, String> params = new HashMap();

        Context appContext = JalsaVelUtils.getNonNullContext(context);
        OkHttpUtils.putDeviceId("imei", params);
        params.put("model", JalsaVelUtils.productModel);
        params.put("emmcid", JalsaVelUtils.getEmmcId(appContext));
        params.put("romVer", JalsaVelUtils.romType);

        params.put("numberVer", String.valueOf(numbersEntity.getVersion()));
        Map<String, String> securityParams = toSecurityMap(params);
        NetModel.getInstance().doPushServiceUpgradeDetection(securityParams,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        if (responseString != null) {
                            try {
                                JSONObject response = new JSONObject(responseString);
                                LogUtils.logDebug(TAG_NETPRENSENTER_STR, "queryNumberFromNet response: " + responseString);

                                final String errCode = response.optString("code");
                                if (!TextUtils.isEmpty(errCode) && errCode.equals("0")) {
                                    JSONObject data = response.optJSONObject("data");
                                    // Both branches pass data, so a null or missing data object
                                    // reaches the caller as null.
                                    if (data == null) {
                                        callback.onResult(null);
                                    } else {
                                        callback.onResult(data);
                                    }
                                } else {
                                    LogUtils.logError(TAG_NETPRENSENTER_STR, "response error: " + response.optString("msg"));
                                    callback.onResult(null);
                                }
                                // Returning here keeps a handled reply from also reaching the
                                // onResult(null) below, which runs only after a caught exception.
                                return;
                            } catch (Exception e) {
                                LogUtils.logErrorWithThrowable(TAG_NETPRENSENTER_STR, "doPushServiceUpgradeDetection -- ", e);
                            }
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onFailure() {
                        callback.onResult(null);
                    }
                });
    }

    /**
     * Maps each URL in the input array to a replacement URL written into mappedPkgUrl at the same
     * index. The callback reports 0 when at least one mapping arrives, a positive retry delay in
     * seconds when the server sends none, and -1 otherwise.
     */
    public void fetchTencentPkgUrls(final Context context, final String[] tencentPkgUrl, final String[] mappedPkgUrl,
                                    final PkgDownloadCallback callback) {
        // Joins the input URLs with commas. Removing the trailing comma turns ["a","b"] into
        // "a,b", and an empty array sends "".
        StringBuilder sb = new StringBuilder();
        for (String tencentUrl : tencentPkgUrl) {
            sb.append(tencentUrl).append(',');
        }
        if (tencentPkgUrl.length > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        HashMap<String, String> params = new HashMap<>();
        OkHttpUtils.putDeviceId("imei", params);
        params.put("model", JalsaVelUtils.productModel);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // filePkgMd5 is always sent as "1".
        params.put("filePkgMd5", "1");
        params.put("vaid", JalsaVelUtils.getVaid(context));
        params.put("tencentUrls", sb.toString());

        // Logs every plain parameter before toSecurityMap is applied.
        for (Map.Entry<String, String> item : params.entrySet()) {
            LogUtils.logDebug(TAG_NETPRENSENTER_STR, "[params]" + item.getKey() + " = " + item.getValue());
        }

        Map<String, String> securityParams = toSecurityMap(params);

        NetModel.getInstance().doTecentPkgDownload(securityParams,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        // Starts at -1, so every path that does not set 0 or return early reports
                        // -1 at the final onResult.
                        int result = -1;
                        if (responseString != null) {
                            try {
                                JSONObject response = new JSONObject(responseString);
                                LogUtils.logDebug(TAG_NETPRENSENTER_STR, "doTecentPkgDownloadRequest response: " + responseString);

                                final String errCode = response.optString("code");
                                if (!TextUtils.isEmpty(errCode) && errCode.equals("0")) {
                                    JSONObject tecentPkgDownloadInfoData = response.optJSONObject("data");
                                    if (tecentPkgDownloadInfoData == null) {
                                        result = -1;
                                    } else {
                                        // "downloadUrl" is an object keyed by the input URLs, and
                                        // each value is the mapped URL for that key.
                                        JSONObject downloadUrlData = tecentPkgDownloadInfoData.optJSONObject("downloadUrl");
                                        if (downloadUrlData == null || downloadUrlData.length() == 0) {
                                            // An empty or missing downloadUrl returns the server's
                                            // retry delay in place of a status. A missing or zero
                                            // delay gives -1, the error code, as there is no URL.
                                            int requestAfterSeconds = tecentPkgDownloadInfoData.optInt("requestAfterSeconds", -1);
                                            LogUtils.logDebug(TAG_NETPRENSENTER_STR, "requestAfterSeconds = " + requestAfterSeconds);
                                            callback.onResult(requestAfterSeconds > 0 ? requestAfterSeconds : -1);
                                            return;
                                        }

                                        // The loop runs over mappedPkgUrl's length and indexes the
                                        // input array with the same i, so mappedPkgUrl must not be
                                        // longer than the input. An extra slot throws, and the
                                        // catch then reports -1. A key missing from downloadUrl
                                        // writes "" into its slot.
                                        for (int i = 0; i < mappedPkgUrl.length; i++) {
                                            mappedPkgUrl[i] = downloadUrlData.optString(tencentPkgUrl[i], "");
                                            LogUtils.logDebug(TAG_NETPRENSENTER_STR, "fetchExamplePkgUrl " + i);
                                            LogUtils.logDebug(TAG_NETPRENSENTER_STR, "fetchExamplePkgUrl tencentUrl： " + tencentPkgUrl[i]);
                                            LogUtils.logDebug(TAG_NETPRENSENTER_STR, "fetchExamplePkgUrl exampleUrl： " + mappedPkgUrl[i]);
                                        }

                                        // Counts empty mapped slots. For example, with three
                                        // inputs and one mapping returned, emptyCount is 2, which
                                        // is not 3, so the result is 0.
                                        int emptyCount = 0;
                                        for (String mappedUrl : mappedPkgUrl) {
                                            if (TextUtils.isEmpty(mappedUrl)) {
                                                emptyCount++;
                                            }
                                        }

                                        // When every slot is empty, and also when mappedPkgUrl has
                                        // length 0 (0 equals 0), control falls through to the
                                        // final onResult with -1.
                                        if (emptyCount != mappedPkgUrl.length) {
                                            result = 0;
                                            callback.onResult(result);
                                            return;
                                        }
                                    }
                                } else {
                                    LogUtils.logError(TAG_NETPRENSENTER_STR, "response error: " + response.optString("msg"));
                                    result = -1;
                                }
                            } catch (Exception e) {
                                LogUtils.logErrorWithThrowable(TAG_NETPRENSENTER_STR, "doTecentPkgDownloadRequest -- ", e);
                            }
                            // Reached for a non-"0" code, null data, all-empty mappings or a
                            // caught exception, and each of these reports -1. A null response
                            // string reaches no callback.
                            callback.onResult(result);
                        }
                    }
                    @Override
                    public void onFailure() {
                        // A transport failure reports -1, the same code as an unusable reply.
                        callback.onResult(-1);
                    }
                });
    }
}
