package com.vivo.jalsavel.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.text.TextUtils;

import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.ThreadManager;
import com.vivo.jalsavel.engine.Black;
import com.vivo.jalsavel.engine.SafeNumberTango;
import com.vivo.jalsavel.engine.White;
import com.vivo.jalsavel.report.FFPMManger;
import com.vivo.third.jalsavel.ThirdJalsaVelManager;

import app.netmodel.callback.NetQueryCallback;
import app.carrier.CarrierUtils;
import jalsavel.update.ConfigUpdateUtil;
import jalsavel.update.FocusModeUtil;
import encoder.NumberEncoder;
import app.location.CityCodeProvider;
import push.PushNumbersEntity;
import app.netmodel.JalsaVelRequester;
import sim.SimStateChecker;
import app.telcom.TelcomSdk;
import app.thirdparty.crypto.ThirdPartyManager;
import app.tracking.EventTracker;
import app.jalsavel.util.CallExtraUtils;
import app.jalsavel.util.FbeUtils;
import app.jalsavel.util.LogUtils;
import warmup.ServiceWarmer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every URI below uses the authority "jalsavel", and query, insert, delete and update all switch
 * on the same match codes; a code a switch does not list leaves that method's default result,
 * which is null for query and insert and 0 for delete and update.
 */
public class JalsaVelProvider extends ContentProvider {
    private static final String TAG = "JalsaVelProvider";
    /**
     * Created with NO_MATCH, so any URI outside the table matches -1, which none of the switches
     * handle.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Match codes only need to differ from one another, since every switch keys on them; adding a
     * URI means adding both a code here and an addURI line in the static block.
     */
    private static final int GET_RECOGNIZE_SETTING = 1;
    private static final int CUSTOMER = 2;
    private static final int BLACK = 3;
    private static final int WHITE = 4;
    private static final int FILLCURSOR_CURRENT_LOCAL = 5;
    private static final int FILLCURSOR_CURRENT_NET = 6;
    private static final int IS_HIGH_FREQUENCY = 7;
    private static final int FILLCURSOR_INCOMING_LOCAL_AND_NET = 8;
    private static final int FILLCURSOR_OUTGOING_LOCAL = 9;
    private static final int FILLCURSOR_CURRENT_DETAIL = 10;
    private static final int FILLCURSOR_TM_INFO = 11;
    private static final int FILLCURSOR_HARASSMENT_INTERCEPT = 12;
    private static final int DELETE_CLEAR_OFFLINE = 13;
    private static final int HANGUP_PUSH = 14;
    private static final int STRING_TM = 15;
    private static final int CARRIER = 16;
    private static final int CARRIER_INFO = 17;
    private static final int CARRIER_INFO_OFFLINE = 18;
    private static final int URL_CARRIER_INFO_LIST = 19;
    private static final int GET_OAID = 20;
    private static final int GUIDE_DIALOG = 21;
    private static final int INCOMING_GUIDE = 22;
    private static final int DISCOUNTED_GUIDE = 23;
    private static final int NUMBER_MARK_CITY_NUMBER = 24;
    private static final int URL_NUMBER_MARK_FROM_TOTAL_CALL_LOG = 27;
    private static final int URL_NUMBER_MARK_UPDATE_CONFIG = 28;
    private static final int URL_NUMBER_MARK_IMPROVE_SWITCH_STATUS = 40;
    private static final int URL_NUMBER_MARK_AGREEMENT_VERSION = 41;
    /**
     * Codes from 100 up serve third-party directory data and the focus-mode lexicon; most of them
     * are forwarded to thirdPartyManager instead of touching the tables here.
     */
    private static final int THIRD_PARTY_INFO = 100;
    private static final int THIRD_PARTY_COMPANY_NUMBER = 101;
    private static final int THIRD_PARTY_ENCRYPTED_KEY = 102;
    private static final int V_MESSAGE_SWITCH = 103;
    private static final int THIRD_PARTY_INFO_COUNTS = 104;
    private static final int THIRD_PARTY_TOTAL_CALL_INFO = 105;
    private static final int THIRD_PARTY_TOTAL_CALL_COMPANY = 106;
    private static final int FOCUS_MODE_LEXICON = 107;
    private static final int UPDATE_FOCUS_MODE_LEXICON = 108;
    /**
     * Static and assigned in onCreate, so it is null until the provider has been created; the same
     * helper is handed to thirdPartyManager and used by the background refresh tasks, so every
     * path reads and writes one database.
     */
    private static JalsaVelDatabaseHelper dbHelper;
    /**
     * An optional leading plus followed by at least five characters from digits, hyphens and
     * parentheses. In the text "call 010-1234 now" find() yields "010-1234"; "1234" alone is too
     * short. getIsHighFrequency uses it to pull candidate numbers out of message text.
     */
    private static Pattern NUMBER_PATTERN = Pattern.compile(
            "\\+{0,1}[0-9-\\(\\)]{5,}");
    /**
     * Set once in onCreate; carrier lookups, insertBlack, insertWhite, updateFromNet and
     * updateFromFile read this field instead of calling getContext() again.
     */
    private Context context;
    /**
     * Null until onCreate; fillCursorHangupPush checks for null and then returns a null cursor.
     */
    private PushNumbersEntity hangupPushManager = null;
    private ThirdPartyManager thirdPartyManager = null;
    /**
     * Starts at 1000 and only grows while debug logging is on; the ids just tie the begin and end
     * log lines of one query together.
     */
    private int requestCounter = 1000;
    /**
     * Guards requestCounter, since query can run on several binder threads at once.
     */
    private final Object counterLock = new Object();

    static {
        // A path ending in "*" matches exactly one extra segment, which the handlers read back as
        // getPathSegments().get(1); "local/12345" matches, but "local" alone or "local/1/2" does
        // not.
        URI_MATCHER.addURI("jalsavel", "get_recognize_setting", GET_RECOGNIZE_SETTING);
        URI_MATCHER.addURI("jalsavel", "customer", CUSTOMER);
        URI_MATCHER.addURI("jalsavel", "black", BLACK);
        URI_MATCHER.addURI("jalsavel", "white", WHITE);
        URI_MATCHER.addURI("jalsavel", "local/*", FILLCURSOR_CURRENT_LOCAL);
        URI_MATCHER.addURI("jalsavel", "net/*", FILLCURSOR_CURRENT_NET);
        URI_MATCHER.addURI("jalsavel", "high_frequency/", IS_HIGH_FREQUENCY);
        URI_MATCHER.addURI("jalsavel", "incoming/*", FILLCURSOR_INCOMING_LOCAL_AND_NET);
        URI_MATCHER.addURI("jalsavel", "outgoing/*", FILLCURSOR_OUTGOING_LOCAL);
        URI_MATCHER.addURI("jalsavel", "detail/*", FILLCURSOR_CURRENT_DETAIL);
        URI_MATCHER.addURI("jalsavel", "tm_info", FILLCURSOR_TM_INFO);
        URI_MATCHER.addURI("jalsavel", "harassment_intercept/*", FILLCURSOR_HARASSMENT_INTERCEPT);
        URI_MATCHER.addURI("jalsavel", "clear_offline_file", DELETE_CLEAR_OFFLINE);
        URI_MATCHER.addURI("jalsavel", "hangup_push/*", HANGUP_PUSH);
        URI_MATCHER.addURI("jalsavel", "string_to_type/*", STRING_TM);
        URI_MATCHER.addURI("jalsavel", "third_party_info", THIRD_PARTY_INFO);
        URI_MATCHER.addURI("jalsavel", "third_party_companies", THIRD_PARTY_COMPANY_NUMBER);
        URI_MATCHER.addURI("jalsavel", "third_encrypted_key", THIRD_PARTY_ENCRYPTED_KEY);
        URI_MATCHER.addURI("jalsavel", "v_message_switch_key", V_MESSAGE_SWITCH);
        URI_MATCHER.addURI("jalsavel", "third_party_info_count", THIRD_PARTY_INFO_COUNTS);
        URI_MATCHER.addURI("jalsavel", "get_oaid", GET_OAID);
        URI_MATCHER.addURI("jalsavel", "guide_dialog", GUIDE_DIALOG);
        URI_MATCHER.addURI("jalsavel", "number_mark_incoming_guide", INCOMING_GUIDE);
        URI_MATCHER.addURI("jalsavel", "number_mark_discounted_guide", DISCOUNTED_GUIDE);
        URI_MATCHER.addURI("jalsavel", "number_mark_city_code", NUMBER_MARK_CITY_NUMBER);
        URI_MATCHER.addURI("jalsavel", "number_mark_from_total_call_log", URL_NUMBER_MARK_FROM_TOTAL_CALL_LOG);
        URI_MATCHER.addURI("jalsavel", "third_party_companies_other", THIRD_PARTY_TOTAL_CALL_COMPANY);
        URI_MATCHER.addURI("jalsavel", "third_party_info_other", THIRD_PARTY_TOTAL_CALL_INFO);
        URI_MATCHER.addURI("jalsavel", "carrier", CARRIER);
        URI_MATCHER.addURI("jalsavel", "carrier_info", CARRIER_INFO);
        URI_MATCHER.addURI("jalsavel", "carrier_info_offline", CARRIER_INFO_OFFLINE);
        URI_MATCHER.addURI("jalsavel", "carrier_info_list", URL_CARRIER_INFO_LIST);
        URI_MATCHER.addURI("jalsavel", "improve_number_mark_switch", URL_NUMBER_MARK_IMPROVE_SWITCH_STATUS);
        URI_MATCHER.addURI("jalsavel", "number_mark_agreement_version", URL_NUMBER_MARK_AGREEMENT_VERSION);
        URI_MATCHER.addURI("jalsavel", "number_mark_update_config", URL_NUMBER_MARK_UPDATE_CONFIG);
        URI_MATCHER.addURI("jalsavel", "focus_mode", FOCUS_MODE_LEXICON);
        URI_MATCHER.addURI("jalsavel", "focus_mode_update", UPDATE_FOCUS_MODE_LEXICON);
        // The helper stays null here; onCreate assigns the real one.
        dbHelper = null;
    }

    /**
     * Returns 0 for every request while debug logging is off, without touching the counter;
     * otherwise each call takes the next value, e.g. 1000, 1001, 1002.
     */
    private int nextRequestId() {
        if (!LogUtils.isDebugEnabled()) {
            return 0;
        }
        synchronized (counterLock) {
            return requestCounter++;
        }
    }

    public JalsaVelProvider() {
    }

    /**
     * Called once before any other entry point, on the main thread, so the fields set here are
     * ready for query, insert, delete, update and call. The database file is not opened here;
     * SQLiteOpenHelper opens it, running its onCreate or onUpgrade, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {
        long startTime = System.currentTimeMillis();
        LogUtils.logDebug(TAG, "onCreate");
        context = JalsaVelUtils.getNonNullContext(getContext());
        dbHelper = new JalsaVelDatabaseHelper(context);
        hangupPushManager = PushNumbersEntity.getInstance();
        thirdPartyManager = ThirdPartyManager.getInstance(context);
        // Must follow the helper's construction, so thirdPartyManager's own table operations use
        // the same database this provider writes.
        thirdPartyManager.setDatabaseHelper(dbHelper);
        // Points the carrier SDK at a data file under this app's files directory, with true as the
        // last argument.
        TelcomSdk.initWithLogging(context, context.getFilesDir().getAbsolutePath() +
                "/carrier_info.data", true);
        LogUtils.logDebug(TAG, "[TimeCost] provider = " + (System.currentTimeMillis() - startTime));

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Every query is screened by package first; a caller not on the list gets null, never a
        // cursor.
        if (!isCallerAllowed()) {
            LogUtils.logError(TAG, "[query] permission deny pkg for: "
                    + getCallingPackage());
            return null;
        }

        // An unknown URI gives -1 and lands in the default branch.
        int match = URI_MATCHER.match(uri);
        int requestId = nextRequestId();
        LogUtils.logDebug(TAG, "[query][" + requestId + "] begin , match = " + match);
        try {
            // callType passed to fillCursorByNumber: 5 for the local and net paths, 1 for incoming
            // and harassment intercept, 2 for outgoing, 4 for detail. queryNumberFromNet stamps 5,
            // 1 and 2 with the current time and reads the call log for 4.
            switch (match) {
                case GET_RECOGNIZE_SETTING:
                    return fillCursorRecognizeSetting();
                case CUSTOMER:
                    return fillCursorNormalCustomer(projection, selection, selectionArgs, sortOrder);
                case BLACK:
                    return fillCursorNormalOther(false, projection, selection, selectionArgs, sortOrder);
                case WHITE:
                    return fillCursorNormalOther(true, projection, selection, selectionArgs, sortOrder);
                // Only the local path passes isQueryNet false, so it stops after the database,
                // third-party and file steps and never reaches the network or schedules a
                // background refresh.
                case FILLCURSOR_CURRENT_LOCAL:
                    return fillCursorByNumber(uri, false, 5, false, 0);
                case FILLCURSOR_CURRENT_NET:
                    return fillCursorByNumber(uri, true, 5, false, 0);
                case IS_HIGH_FREQUENCY:
                    return getIsHighFrequency(uri);
                case FILLCURSOR_INCOMING_LOCAL_AND_NET:
                    return fillCursorByNumber(uri, true, 1, false, 0);
                // The outgoing path passes isQueryNet true, so it can reach the network like the
                // incoming path; only callType differs.
                case FILLCURSOR_OUTGOING_LOCAL:
                    return fillCursorByNumber(uri, true, 2, false, 0);
                case FILLCURSOR_CURRENT_DETAIL:
                    return fillCursorByNumber(uri, true, 4, false, 0);
                case FILLCURSOR_TM_INFO:
                    return queryTmTag(uri.getQueryParameter("number"));
                // The focus type comes from the "focus_type" query parameter, while the number
                // still comes from the second path segment.
                case FILLCURSOR_HARASSMENT_INTERCEPT: {
                    String focusTypeStr = uri.getQueryParameter("focus_type");
                    int focusType;
                    try {
                        // A missing parameter reaches parseInt as null and throws just like
                        // non-numeric text, so both fall back to focusType 0.
                        focusType = Integer.parseInt(focusTypeStr);
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "query URL_HARASSMENT_INTERCEPT parse focus type exception " + e);
                        focusType = 0;
                    }
                    LogUtils.logDebug(TAG, "query URL_HARASSMENT_INTERCEPT focusType: " + focusType);
                    // needLevel true fills intercepted_type with the harassment level instead of
                    // "0" and makes queryNumberFromNet pass 2000 instead of 5000.
                    return fillCursorByNumber(uri, true, 1, true, focusType);
                }
                case HANGUP_PUSH:
                    return fillCursorHangupPush(uri);
                case STRING_TM:
                    return fillCursorTmInfo(uri);
                case CARRIER:
                    return fillCursorCarrier(projection, selection, selectionArgs, sortOrder);
                case CARRIER_INFO:
                    return fillCursorCarrierInfo(uri);
                case CARRIER_INFO_OFFLINE:
                    return fillCursorCarrieInfoOffline(uri);
                case GET_OAID:
                    return fillCursorOaid();
                case GUIDE_DIALOG:
                    return fillCursorSmartAnswerGuide();
                case INCOMING_GUIDE:
                    return JalsaVelUtils.buildIncomingGuideCursor(getContext());
                case DISCOUNTED_GUIDE:
                    return JalsaVelUtils.buildSettingDialogCursor(getContext());
                case NUMBER_MARK_CITY_NUMBER: {
                    // Built before the lookup, so a failed city-code read still returns a cursor,
                    // just with zero rows.
                    MatrixCursor cursor = new MatrixCursor(new String[]{"city_code"}, 1);
                    try {
                        cursor.addRow(new String[]{CityCodeProvider.getCityCode(getContext())});
                    } catch (Exception e) {
                        LogUtils.logErrorWithThrowable(TAG, "URI_NUMBER_MARK_CITY_NUMBER_", e);
                    }
                    return cursor;
                }
                case URL_NUMBER_MARK_FROM_TOTAL_CALL_LOG: {
                    // Compared after upper-casing, so "true", "True" and "TRUE" all enable the
                    // file lookup; a missing parameter or any other text such as "1" does not.
                    String isNeedFindInFile = uri.getQueryParameter("isNeedFindInFile");
                    boolean isFind = isNeedFindInFile != null
                            && TextUtils.equals("TRUE", isNeedFindInFile.toUpperCase());
                    return fillCursorFromCallLog(getContext(), isFind);
                }
                case URL_NUMBER_MARK_UPDATE_CONFIG:
                    // Calls ConfigUpdateUtil.updateConfig(false) before running the same lookup as
                    // the net path with callType 5.
                    ConfigUpdateUtil.updateConfig(false);
                    return fillCursorByNumber(uri, true, 5, false, 0);
                case URL_NUMBER_MARK_IMPROVE_SWITCH_STATUS:
                    return fillCursorImproveSwitch();
                case URL_NUMBER_MARK_AGREEMENT_VERSION:
                    return fillCursorAgreementVersion();
                // Both info URIs share one manager query, as do both company URIs below; insert,
                // update and delete are where the pairs are treated differently.
                case THIRD_PARTY_INFO:
                case THIRD_PARTY_TOTAL_CALL_INFO:
                    return thirdPartyManager.queryThirdPartyInfo(projection, selection, selectionArgs, sortOrder);
                case THIRD_PARTY_COMPANY_NUMBER:
                case THIRD_PARTY_TOTAL_CALL_COMPANY:
                    return thirdPartyManager.queryThirdPartyCompanies(projection, selection, selectionArgs, sortOrder);
                case THIRD_PARTY_ENCRYPTED_KEY:
                    return thirdPartyManager.queryEncryptedKey();
                case V_MESSAGE_SWITCH:
                    return thirdPartyManager.queryVMessageSwitch();
                case THIRD_PARTY_INFO_COUNTS:
                    // The count is scoped to the calling package name.
                    return thirdPartyManager.queryThirdPartyInfoCount(getCallingPackage());
                case FOCUS_MODE_LEXICON:
                    // A second gate on top of isCallerAllowed: only the package named here may
                    // read the lexicon, and other allowed callers get null.
                    if (!TextUtils.equals("com.vivo.jalsavel", getCallingPackage())) {
                        return null;
                    }
                    return fillCursorFocusMode(projection, selection, selectionArgs, sortOrder);
                case UPDATE_FOCUS_MODE_LEXICON: {
                    String packageName = getCallingPackage();
                    // Only the settings package starts the lexicon update, on ThreadManager rather
                    // than the binder thread. Every caller reaching this case is tracked with its
                    // package name, and the query always yields null.
                    if ("com.android.settings".equals(packageName)) {
                        LogUtils.logDebug(TAG, "query update focus mode lexicon when zen mode on");
                        ThreadManager.getInstance().execute(new ThreadManager.NamedRunnable("update_focus_mode_lexicon") {
                            @Override
                            public void run() {
                                FocusModeUtil.requestUpdateLexicon(JalsaVelProvider.this.context);
                                EventTracker.trackEvent("A598|10019", new HashMap<String, String>());
                            }
                        });
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("pkgName", packageName);
                    EventTracker.trackEvent("A598|10018", params);
                    return null;
                }
                default:
                    return null;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
            return null;
        } finally {
            LogUtils.logDebug(TAG, "[query][" + requestId + "] end");
        }
    }

    /**
     * Reads the number from the second path segment, e.g. "incoming/12345678" gives "12345678",
     * plus optional "country" and "iccid" query parameters. Returns null when the segment is
     * missing or empty; otherwise returns a cursor, which holds zero rows if no source knows the
     * number.
     */
    private Cursor fillCursorByNumber(Uri uri, boolean isQueryNet, int callType, boolean needLevel, int focusType) {
        List<String> paths = uri.getPathSegments();
        String number = null;
        if (paths != null && paths.size() > 1) {
            number = paths.get(1);
        }
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String countryIso = uri.getQueryParameter("country");
        String subIccid = uri.getQueryParameter("iccid");
        Context ctx = JalsaVelUtils.getNonNullContext(getContext());
        // When the split array has at least three slots, slot 1 equals "86" and slot 2 is not
        // empty, slot 2 is normalized in place of the raw number; any other result normalizes the
        // raw number.
        String[] number86Splits = JalsaVelUtils.splitNumberByLocalQuery(ctx, number, countryIso, subIccid);
        String numberNet = JalsaVelUtils.normalizeNumber(
                number86Splits != null && number86Splits.length > 2
                        && "86".equals(number86Splits[1])
                        && !TextUtils.isEmpty(number86Splits[2]) ? number86Splits[2] : number,
                false, ctx);
        String numberLocal = numberNet;
        // numberLocal is the form used for every table and file lookup, numberNet the form sent to
        // the network. Every "+" becomes "00", so "+441234567" turns into "00441234567", while a
        // number without a plus is the same in both.
        if (numberNet.startsWith("+")) {
            numberLocal = numberNet.replace("+", "00");
        }
        LogUtils.logDebug(TAG, "fillCursor  numberLocal : " + JalsaVelUtils.maskNumber(numberLocal)
                + ", numberNet : " + JalsaVelUtils.maskNumber(numberNet) + ", callType: " + callType
                + ", isQueryNet:" + isQueryNet + ", focusType: " + focusType);
        // Twelve columns; every row added through fillCursor must supply exactly twelve values in
        // this order, because MatrixCursor.addRow throws when the count differs.
        MatrixCursor cursor = new MatrixCursor(new String[]{
                "number",
                "flag_type",
                "flag_count",
                "name",
                "descripe",
                "logo",
                "vip",
                "intercepted_type",
                "int_flag_type",
                "number_mark_switch",
                "is_from",
                "source",
        }, 1);

        // The raw number goes along so fillCursor can also validate the text as the caller gave
        // it.
        fillCursor(cursor, numberLocal, numberNet, isQueryNet, callType, needLevel, focusType, number);
        return cursor;
    }

    /**
     * Decides from message text whether it is high-frequency content and queues data for upload in
     * shared preferences. The downloaded content patterns form a JSON array whose slot 0 is a
     * fallback, while slots 1 onward are checked first. Returns one row holding "true" or "false",
     * or null when the preferences cannot be opened.
     */
    private Cursor getIsHighFrequency(Uri uri) {
        String number = uri.getQueryParameter("number");
        String contents = uri.getQueryParameter("contents");

        LogUtils.logDebug(TAG, String.format("getIsHighFrequency number:%s, contents:%s", number, contents));
        boolean isHighFrequency = false;
        // The row is added after the try, so an exception below still yields a cursor, holding
        // "false" unless isHighFrequency was already set.
        MatrixCursor cursor = new MatrixCursor(new String[]{"is_high_frequency"}, 1);
        try {
            Context context = JalsaVelUtils.getNonNullContext(getContext());
            SharedPreferences sp = FbeUtils.getSharedPreferences(context);
            if (sp == null) {
                return null;
            }
            // With the default "[]" the loop does not run and the fallback's get(0) throws a
            // JSONException, so an empty download yields "false".
            JSONArray contentsRegularArray = new JSONArray(sp.getString("pre_key_download_high_frequency_contents_regular",
                    "[]"));
            // stays true unless a number from the contents was queued for upload
            boolean noNumberUploaded = true;
            // Slot 0 is skipped here because it is the fallback pattern checked after the loop.
            for (int i = 1; i < contentsRegularArray.length(); i++) {
                String contentRegular = contentsRegularArray.get(i).toString();
                Pattern contentPattern = Pattern.compile(contentRegular);
                // A null contents throws here, and the outer catch turns that into "false".
                Matcher contentMatcher = contentPattern.matcher(contents);
                if (contentMatcher.find()) {
                    // Candidate numbers are searched in the same text only once one of the content
                    // patterns has matched.
                    Matcher matcher = NUMBER_PATTERN.matcher(contents);
                    String avoidNumberRegular = sp.getString(
                            "pre_key_download_high_frequency_avoid_number_regular",
                            "");
                    Pattern avoidNumberPattern = Pattern.compile(avoidNumberRegular);
                    String sendNumberRegular = sp.getString(
                            "pre_key_download_high_frequency_send_number_regular",
                            "");
                    Pattern sendNumberPattern = Pattern.compile(sendNumberRegular);
                    String uploadHighFrequencyNumber = sp.getString(
                            "pre_key_upload_high_frequency_number",
                            "[]");
                    JSONArray uploadHighFrequencyNumberJsonArray = new JSONArray(uploadHighFrequencyNumber);
                    LogUtils.logVerbose(TAG, "contentsRegularArray.get(i): " + contentsRegularArray.get(i).toString()
                            + "  avoidNumberRegular: " + avoidNumberRegular
                            + "  sendNumberRegular: " + sendNumberRegular
                            + "  uploadHighFrequencyNumber: " + uploadHighFrequencyNumber);

                    // An empty or missing number counts as allowed; otherwise the send-number
                    // pattern must be found in it. This alone decides the returned flag, even if
                    // every extracted number is filtered out afterwards.
                    boolean isNeedSendHighFrequencyNumber = TextUtils.isEmpty(number)
                            || sendNumberPattern.matcher(number).find();
                    isHighFrequency = isNeedSendHighFrequencyNumber;
                    if (isNeedSendHighFrequencyNumber) {
                        while (matcher.find()) {
                            // Each candidate is normalized before the avoid check, so the avoid
                            // pattern sees the form that would be uploaded.
                            String highFrequencyNumber = JalsaVelUtils.normalizeNumber(matcher.group(), false, context);
                            LogUtils.logVerbose(TAG, "highFrequencyNumber: " + highFrequencyNumber);
                            Matcher avoidNumberMatcher = avoidNumberPattern.matcher(highFrequencyNumber);
                            boolean isAvoidNumber = avoidNumberMatcher.find();
                            // Matching candidates are skipped, not uploaded, and do not clear
                            // noNumberUploaded.
                            if (isAvoidNumber) {
                                LogUtils.logVerbose(TAG, "avoidNumber: " + avoidNumberMatcher.group());
                                continue;
                            }
                            // Appended to the list read from preferences; numbers already queued
                            // by earlier calls are not de-duplicated.
                            uploadHighFrequencyNumberJsonArray.put(highFrequencyNumber);
                            noNumberUploaded = false;
                        }
                    }

                    // The list is written back even when nothing was appended; apply() stores it
                    // asynchronously.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("pre_key_upload_high_frequency_number",
                            uploadHighFrequencyNumberJsonArray.toString());
                    editor.apply();
                    // Only the first matching content pattern is processed.
                    break;
                }
            }
            // Reached when no pattern from slot 1 onward matched, or one matched but no number was
            // queued; the slot 0 pattern then decides whether the whole message is queued instead.
            if (noNumberUploaded) {
                String contentRegular = contentsRegularArray.get(0).toString();
                LogUtils.logVerbose(TAG, "contentRegular: " + contentRegular);
                Pattern contentPattern = Pattern.compile(contentRegular);
                Matcher contentMatcher = contentPattern.matcher(contents);
                if (contentMatcher.find()) {
                    String uploadHighFrequencyContents = sp.getString(
                            "pre_key_upload_high_frequency_contents",
                            "[]");
                    LogUtils.logVerbose(TAG, "uploadHighFrequencyContents: " + uploadHighFrequencyContents);
                    JSONArray uploadHighFrequencyContentsJsonArray = new JSONArray(uploadHighFrequencyContents);
                    JSONObject obj = new JSONObject();
                    obj.put("content", contents);
                    // org.json drops a key whose value is null, so a missing number leaves the
                    // object with only "content".
                    obj.put("number", number);
                    uploadHighFrequencyContentsJsonArray.put(obj);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("pre_key_upload_high_frequency_contents",
                            uploadHighFrequencyContentsJsonArray.toString());
                    editor.apply();
                }
            }
        } catch (Exception e) {
            // Errors are logged at debug level only, and the row below is still added.
            LogUtils.logDebug(TAG, "isHighFrequency exception " + e.toString());
        }
        cursor.addRow(new String[]{
                isHighFrequency ? "true" : "false",
        });
        return cursor;
    }

    /**
     * Rejects text that is empty, shorter than five characters, or contains "*", "#", "," or ";".
     * "12345" passes; "1234" and "*21#" do not.
     */
    private boolean isValidNumber(String numberNet) {
        if (TextUtils.isEmpty(numberNet)) {
            return false;
        }

        if (numberNet.length() < 5) {
            return false;
        }

        if (numberNet.contains("*") || numberNet.contains("#") ||
                numberNet.contains(",") || numberNet.contains(";")) {
            return false;
        }

        return true;
    }

    /**
     * One row of two strings: whether number mark is enabled, and the setting-dialog show count
     * from the FbeUtils preferences with 0 as default. Null when those preferences are
     * unavailable.
     */
    private Cursor fillCursorRecognizeSetting() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"recognize_setting", "show_count"}, 1);
        Context context = JalsaVelUtils.getNonNullContext(getContext());
        boolean isOpen = JalsaVelUtils.isJalsaVelEnabled(context);
        SharedPreferences sp = FbeUtils.getSharedPreferences(context);
        if (sp == null) {
            return null;
        }
        int showCount = sp.getInt("pre_key_show_setting_dialog_phone", 0);
        LogUtils.logDebug(TAG, "JalsaVelProvider--getSetting isOpen: " + isOpen + " , count : " + showCount);
        cursor.addRow(new String[]{
                Boolean.toString(isOpen),
                Integer.toString(showCount),
        });
        return cursor;
    }

    /**
     * One row with the value from JalsaVelUtils.getOaid.
     */
    private Cursor fillCursorOaid() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"oaid"}, 1);
        cursor.addRow(new String[]{
                JalsaVelUtils.getOaid(JalsaVelUtils.getNonNullContext(getContext())),
        });
        return cursor;
    }

    /**
     * Decides whether the number-mark guide should be shown. Unlike the other settings readers it
     * uses the default shared preferences. Enabled gives "0","1"; disabled with a show count of 0
     * gives "1","0"; disabled with a count of 1 or more gives "0","0". A null context returns the
     * cursor with no rows.
     */
    private Cursor fillCursorSmartAnswerGuide() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"is_number_mark_dialog_showing",
                "is_number_mark_setting_on"}, 1);
        Context context = getContext();
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String isShow = "0";
            String isOn = "0";
            if (JalsaVelUtils.isJalsaVelEnabled(context)) {
                isOn = "1";
                isShow = "0";
            } else {
                int showCnt = sp.getInt("pre_key_show_setting_dialog_dialer", 0);
                if (showCnt < 1) {
                    isShow = "1";
                }
            }
            LogUtils.logInfo(TAG, "smartAnswer guide showStatus: " + isShow);
            cursor.addRow(new String[]{
                    isShow,
                    isOn,
            });
        }
        return cursor;
    }

    /**
     * One row, "1" when improve accuracy is enabled and "0" otherwise.
     */
    private Cursor fillCursorImproveSwitch() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"improve_switch_status"}, 1);
        cursor.addRow(new String[]{
                JalsaVelUtils.isImproveAccuracyEnabled(JalsaVelUtils.getNonNullContext(getContext())) ? "1" : "0",
        });
        return cursor;
    }

    /**
     * One row holding the agreement version as text.
     */
    private Cursor fillCursorAgreementVersion() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"agreement_version"}, 1);
        cursor.addRow(new String[]{
                String.valueOf(JalsaVelUtils.getAgreementVersion(JalsaVelUtils.getNonNullContext(getContext()))),
        });
        return cursor;
    }

    /**
     * CarrierUtils.createUpdateCarrierJob fills the one-column cursor itself for the "number"
     * query parameter; this method only times the call. It passes the field context, not
     * getContext().
     */
    private Cursor fillCursorCarrieInfoOffline(Uri uri) {
        LogUtils.logDebug(TAG, "query carrier_info_offline start ");
        long startTime = System.currentTimeMillis();
        MatrixCursor cursor = new MatrixCursor(new String[]{"carrier"}, 1);
        String number = uri.getQueryParameter("number");
        CarrierUtils.createUpdateCarrierJob(cursor, number, context);
        LogUtils.logDebug(TAG, "[TimeCost] query carrier_info_offline = " + (System.currentTimeMillis() - startTime));

        return cursor;
    }

    /**
     * Same shape as the offline variant, but the cursor is filled through CarrierUtils.getCarrier.
     */
    private Cursor fillCursorCarrierInfo(Uri uri) {
        LogUtils.logDebug(TAG, "query carrier_info start ");
        long startTime = System.currentTimeMillis();
        MatrixCursor cursor = new MatrixCursor(new String[]{"carrier"}, 1);
        String number = uri.getQueryParameter("number");
        CarrierUtils.getCarrier(cursor, number, context);
        LogUtils.logDebug(TAG, "[TimeCost] query carrier_info = " + (System.currentTimeMillis() - startTime));

        return cursor;
    }

    /**
     * Passes the caller's projection, selection, arguments and order straight to the carrier
     * table; SQLite errors give null.
     */
    private Cursor fillCursorCarrier(String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        Cursor cursor;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        try {
            cursor = database.query("carrier",
                    projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
            cursor = null;
        }
        return cursor;
    }

    /**
     * Null when the manager is missing or no number segment is given; otherwise one row, "true"
     * only when the push feature is enabled and checkNumber accepts the number. The && means
     * checkNumber is not called while the feature is off.
     */
    private Cursor fillCursorHangupPush(Uri uri) {
        List<String> paths = uri.getPathSegments();
        String number = null;
        if (paths != null && paths.size() > 1) {
            number = paths.get(1);
        }

        MatrixCursor cursor = null;
        if (hangupPushManager != null && !TextUtils.isEmpty(number)) {
            cursor = new MatrixCursor(new String[]{"hangup_push"}, 1);
            boolean ret = hangupPushManager.isEnabled()
                    && hangupPushManager.checkNumber(dbHelper, number);
            cursor.addRow(new String[]{
                    String.valueOf(ret),
            });
        }
        return cursor;
    }

    /**
     * Finds the source tag and contact value to show for a number. The police tag wins when its
     * check passes and both the enabled switch and the feature are on; otherwise, with a ready
     * SIM, company info from the third-party tables supplies tag and number, and the stored black
     * or white source is the fallback.
     */
    private Cursor queryTmTag(String numberString) {
        Context context = JalsaVelUtils.getNonNullContext(getContext());
        if (context == null || TextUtils.isEmpty(numberString)) {
            return null;
        }
        // A leading "+86" or "0086" is stripped before any lookup, so "+8612345678" and
        // "008612345678" both become "12345678".
        String normalizeNumber = JalsaVelUtils.normalizeNumber(numberString, false, context);
        if (normalizeNumber.startsWith("+86")) {
            normalizeNumber = normalizeNumber.substring(3);
        } else if (normalizeNumber.startsWith("0086")) {
            normalizeNumber = normalizeNumber.substring(4);
        }
        boolean isPass = JalsaVelUtils.isPoliceDescriptionPassed(context, normalizeNumber);
        boolean isFeatureSupport = JalsaVelUtils.isSupportGafzzx(context);
        String tmNumber = "";
        String tmTag;
        if (isPass && JalsaVelUtils.isJalsaVelEnabled(context) && isFeatureSupport) {
            tmTag = context.getString(R.string.police_description_tm);
        } else if (SimStateChecker.isSimReady(context)) {
            String[] strings = JalsaVelUtils.queryCompanyInfo(context, dbHelper.getReadableDatabase(),
                    thirdPartyManager, normalizeNumber);
            // queryCompanyInfo gives a tag in slot 0 and a number in slot 1, or null when nothing
            // matches.
            if (strings != null) {
                tmTag = strings[0];
                tmNumber = strings[1];
            } else {
                tmTag = getTmSource(context, normalizeNumber);
            }
        } else {
            tmTag = getTmSource(context, normalizeNumber);
        }
        LogUtils.logDebug(TAG, "JalsaVelProvider--getTm: " + tmTag);
        // A tag equal to one of the known resource strings gets a fixed contact value, replacing
        // any number taken from company info; other tags keep what was found.
        if (tmTag.equals(context.getString(R.string.soso_tm))) {
            tmNumber = "4008253666";
        } else if (tmTag.equals(context.getString(R.string.feixin_tm))) {
            tmNumber = "4000618800";
        } else if (tmTag.equals(context.getString(R.string.usin_tm))) {
            tmNumber = "95716";
        } else if (tmTag.equals(context.getString(R.string.police_description_tm))) {
            tmNumber = "gjfzzx@cert.org.cn";
        } else if ("360".equals(tmTag)) {
            tmNumber = "01089180702";
        }
        // One row of two columns, even when the tag is empty.
        MatrixCursor cursor = new MatrixCursor(new String[]{
                "tm_tag",
                "tm_number",
        }, 1);
        cursor.addRow(new String[]{
                tmTag,
                tmNumber,
        });
        return cursor;
    }

    /**
     * Looks up the stored source index for a number, first through JalsaVelUtils.blackUri, then
     * through whiteUri when black had no row, and maps it to a name with getTmNameByIndex; no row
     * in either gives index -1. Errors return "".
     */
    private String getTmSource(Context context, String number) {
        Context appContext = JalsaVelUtils.getNonNullContext(context);
        if (appContext == null) {
            return "";
        }
        // Clearing the identity makes the nested resolver queries run as this process instead of
        // the external caller; the finally block restores it on every path.
        long identity = Binder.clearCallingIdentity();
        Cursor cursor = null;
        try {
            String[] projection = {"source"};
            cursor = appContext.getContentResolver()
                    .query(JalsaVelUtils.blackUri, projection, "number=?", new String[]{number}, null);
            int source;
            if (cursor != null && cursor.moveToFirst()) {
                source = cursor.getInt(cursor.getColumnIndex("source"));
            } else {
                source = -1;
            }
            if (source == -1) {
                // The black cursor is closed before the variable is reused; the finally block
                // closes whichever cursor is left.
                JalsaVelUtils.closeQuietly(cursor);
                cursor = null;
                cursor = appContext.getContentResolver()
                        .query(JalsaVelUtils.whiteUri, projection, "number=?", new String[]{number}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    source = cursor.getInt(cursor.getColumnIndex("source"));
                }
            }
            return JalsaVelUtils.getTmNameByIndex(appContext, source);
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
            return "";
        } finally {
            if (identity != -1L) {
                Binder.restoreCallingIdentity(identity);
            }
            JalsaVelUtils.closeQuietly(cursor);
        }
    }

    /**
     * One row of two Integers: the flag type index for the number in the second path segment and
     * the current source index. A URI without that segment passes null to getFlagTypeIndex.
     */
    private Cursor fillCursorTmInfo(Uri uri) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                "tm_tag",
                "flag_type",
        }, 1);
        List<String> paths = uri.getPathSegments();
        String number = null;
        if (paths != null && paths.size() > 1) {
            number = paths.get(1);
        }
        Context context = JalsaVelUtils.getNonNullContext(getContext());
        int flagType = JalsaVelUtils.getFlagTypeIndex(context, number);
        int tmInt = JalsaVelUtils.getCurrentTmIndex(context);
        cursor.addRow(new Integer[]{
                tmInt,
                flagType,
        });
        return cursor;
    }

    /**
     * Refuses to touch the database on the main thread, returning null; on any other thread it
     * passes the caller's arguments to the focus_mode table, and SQLite errors also give null.
     */
    private Cursor fillCursorFocusMode(String[] projection, String selection, String[] selectionArgs,
                                       String sortOrder) {
        Cursor cursor = null;
        Thread currentThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        if (currentThread == mainThread) {
            LogUtils.logDebug(TAG, "getFocusModeLexiconData in main thread, return null");
            return null;
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        try {
            cursor = database.query("focus_mode",
                    projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        }
        return cursor;
    }

    /**
     * With selection arguments present, the caller's selection is replaced by "number=?" bound to
     * the normalized first argument, and any further arguments are dropped. Without arguments the
     * selection is used as given.
     */
    private Cursor fillCursorNormalCustomer(String[] projection, String selection, String[] selectionArgs,
                                            String sortOrder) {
        Cursor cursor;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Context context = JalsaVelUtils.getNonNullContext(getContext());
        try {
            if (selectionArgs != null && selectionArgs.length > 0) {
                cursor = database.query("customer",
                        projection, "number=?", new String[]{JalsaVelUtils.normalizeNumber(selectionArgs[0], true, context)}, null, null, sortOrder);
            } else {
                cursor = database.query("customer",
                        projection, selection, selectionArgs, null, null, sortOrder);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
            cursor = null;
        }
        return cursor;
    }

    /**
     * Owns JalsaVel.db at schema version 20. onCreate builds the current schema directly, while
     * onUpgrade replays each step from the old version.
     */
    public static class JalsaVelDatabaseHelper extends SQLiteOpenHelper {
        private static final String TAG = "JalsaVelLocalDBHelper";

        /**
         * Database file name and version 20; raising the version needs a matching branch in
         * onUpgrade, which only runs steps for versions below the one it checks.
         */
        public JalsaVelDatabaseHelper(Context context) {
            super(context, "JalsaVel.db", null, 20);
        }

        /**
         * Every create helper uses IF NOT EXISTS, so onUpgrade can call it on a database that
         * already has the table.
         */
        private void createCustomerTable(SQLiteDatabase db) {
            final String createTableSql = "CREATE TABLE IF NOT EXISTS customer" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "number TEXT," +
                    "flag_type TEXT);";
            db.execSQL(createTableSql);
        }

        private void createFocusModeTable(SQLiteDatabase db) {
            final String createTableSql = "CREATE TABLE IF NOT EXISTS focus_mode" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "entry TEXT," +
                    "badcase TEXT," +
                    "type TEXT);";
            db.execSQL(createTableSql);
        }

        /**
         * The black and white tables get their source column only later, through
         * addBlackSourceColumn and addWhiteSourceColumn.
         */
        private void createBlackTable(SQLiteDatabase db) {
            final String createTableSql = "CREATE TABLE IF NOT EXISTS black" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "number TEXT," +
                    "flag_type TEXT," +
                    "flag_count TEXT);";
            db.execSQL(createTableSql);
        }

        private void createWhiteTable(SQLiteDatabase db) {
            final String createTableSql = "CREATE TABLE IF NOT EXISTS white" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "number TEXT," +
                    "name TEXT," +
                    "descripe TEXT," +
                    "logo TEXT," +
                    "vip TEXT);";
            db.execSQL(createTableSql);
        }

        private void createPushServiceTables(SQLiteDatabase db) {
            String bs = "CREATE TABLE IF NOT EXISTS push_service_black" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "number TEXT," +
                    "is_regex INTEGER);";
            db.execSQL(bs);
            String ws = "CREATE TABLE IF NOT EXISTS push_service_white" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "number TEXT," +
                    "is_regex INTEGER);";
            db.execSQL(ws);
        }

        private void createThirdPartyTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS third_party_info" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "number TEXT," +
                    "name TEXT," +
                    "descripe TEXT," +
                    "logo TEXT," +
                    "vip TEXT," +
                    "job_number TEXT," +
                    "department TEXT," +
                    "short_number TEXT," +
                    "position TEXT," +
                    "come_from TEXT," +
                    "landline_number TEXT);";
            db.execSQL(sql);

            // package_name and company_number are UNIQUE, so the CONFLICT_REPLACE inserts in
            // insert() replace an existing row sharing either value instead of adding a second.
            String relationTableSql = "CREATE TABLE IF NOT EXISTS third_party_companies" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "descripe TEXT," +
                    "package_name TEXT UNIQUE," +
                    "company_number TEXT UNIQUE);";
            db.execSQL(relationTableSql);
        }

        /**
         * Adds a fixed row with _id 100 to third_party_companies. SQLiteDatabase.insert returns -1
         * instead of throwing on a key conflict, so calling this again on an upgraded database
         * leaves the existing row as it is.
         */
        private void insertPolice(SQLiteDatabase db) {
            Context context = JalsaVelUtils.getAppContext();
            ContentValues contentValues = new ContentValues();
            String pId = "100";
            contentValues.put("_id", pId);
            contentValues.put("descripe", context.getString(R.string.police_description_tm));
            contentValues.put("company_number", "gjfzzx@cert.org.cn");
            db.insert("third_party_companies", null, contentValues);
        }

        private void createCarrierTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS carrier" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "number TEXT," +
                    "carrier TEXT);";
            db.execSQL(sql);
        }

        /**
         * Builds the schema for a new install in one pass, then applies the same column and
         * settings steps that onUpgrade runs for version 20. The source columns can only be added
         * after the black and white tables exist.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.logInfo(TAG, "create table");
            createCustomerTable(db);
            createWhiteTable(db);
            createBlackTable(db);
            createPushServiceTables(db);
            createThirdPartyTable(db);
            insertPolice(db);
            createCarrierTable(db);
            initAgreementVersion();
            addWhiteSourceColumn(db);
            addBlackSourceColumn(db);
            refreshRecognizeSetting(JalsaVelUtils.getAppContext());
            createFocusModeTable(db);
        }

        /**
         * Only calls getAgreementVersion; the returned value is not used here.
         */
        private void initAgreementVersion() {
            JalsaVelUtils.getAgreementVersion(JalsaVelUtils.getAppContext());
        }

        /**
         * Adds black.source once, since isColumnExist keeps the ALTER from running twice. When the
         * current source has an index, say 3, the column is added with default 3, so rows already
         * in the table read back as 3; otherwise existing rows get null.
         */
        private void addBlackSourceColumn(SQLiteDatabase db) {
            Context context = JalsaVelUtils.getAppContext();
            int tmIndex = JalsaVelUtils.getTmIndex(context, JalsaVelUtils.getTm(context));
            if (!isColumnExist(db, "black", "source")) {
                if (tmIndex != -1) {
                    db.execSQL("ALTER TABLE black ADD COLUMN source INTEGER  default " + tmIndex);
                } else {
                    db.execSQL("ALTER TABLE black ADD COLUMN source INTEGER ");
                }
            }
        }

        /**
         * Same as addBlackSourceColumn, for the white table.
         */
        private void addWhiteSourceColumn(SQLiteDatabase db) {
            Context context = JalsaVelUtils.getAppContext();
            int tmIndex = JalsaVelUtils.getTmIndex(context, JalsaVelUtils.getTm(context));
            if (!isColumnExist(db, "white", "source")) {
                if (tmIndex != -1) {
                    db.execSQL("ALTER TABLE white ADD COLUMN source INTEGER  default " + tmIndex);
                } else {
                    db.execSQL("ALTER TABLE white ADD COLUMN source INTEGER ");
                }
            }
        }

        /**
         * Reads column names from a one-row select, which works on an empty table because a cursor
         * knows its columns without rows. A missing table throws, is logged and gives false.
         */
        private boolean isColumnExist(SQLiteDatabase db, String tableName, String columnName) {
            Cursor cursor = null;
            boolean result = false;
            try {
                cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
                if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                    result = true;
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "isColumnExist..." + e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return result;
        }

        /**
         * Each step runs only when the database is older than it, then raises oldVersion so the
         * next check sees the new level. Upgrading from 3 runs the steps for 4, 10, 12 and 20 in
         * that order; upgrading from 12 runs only the last.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.logInfo(TAG, String.format("onUpgrade oldV=%s, newV=%s", oldVersion, newVersion));
            // Only this step uses a transaction. A Throwable escaping upgradeFlagTypes is logged,
            // the transaction ends without being marked successful so its changes roll back, and
            // the upgrade carries on with the remaining steps.
            if (oldVersion < 2) {
                db.beginTransaction();
                try {
                    upgradeFlagTypes(db);
                    db.setTransactionSuccessful();
                } catch (Throwable e) {
                    LogUtils.logError(TAG, e.toString());
                } finally {
                    db.endTransaction();
                }
                oldVersion = 2;
            }
            if (oldVersion < 3) {
                createPushServiceTables(db);
                oldVersion = 3;
            }
            if (oldVersion < 4) {
                createThirdPartyTable(db);
                oldVersion = 4;
            }
            if (oldVersion < 10) {
                insertPolice(db);
                oldVersion = 10;
            }
            if (oldVersion < 12) {
                createCarrierTable(db);
                initAgreementVersion();
                oldVersion = 12;
            }
            // The last step leaves oldVersion unchanged, since nothing follows it.
            if (oldVersion < 20) {
                addWhiteSourceColumn(db);
                addBlackSourceColumn(db);
                refreshRecognizeSetting(JalsaVelUtils.getAppContext());
                updateConfig(JalsaVelUtils.getAppContext());
                createFocusModeTable(db);
            }
        }

        /**
         * Turns multi support off only when the current source equals the soso_tm string and the
         * agreement version is 0; any other combination turns it on. A null context does nothing.
         */
        private static void refreshRecognizeSetting(Context context) {
            if (context == null) {
                return;
            }
            if (TextUtils.equals(JalsaVelUtils.getTm(context), context.getString(R.string.soso_tm)) &&
                    JalsaVelUtils.getAgreementVersion(context) == 0) {
                JalsaVelUtils.setMultiSupport(context, false);
            } else {
                JalsaVelUtils.setMultiSupport(context, true);
            }
        }

        /**
         * Copies the current source into the package-level setting.
         */
        private static void updateConfig(Context context) {
            JalsaVelUtils.setPackageTm(context, JalsaVelUtils.getTm(context));
        }

        /**
         * Overriding this stops SQLiteOpenHelper's default, which throws on a downgrade; here a
         * lower version only logs, and the existing tables stay as they are.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.logInfo(TAG, String.format("onDowngrade oldV=%s, newV=%s", oldVersion, newVersion));
        }

        /**
         * Rewrites black.flag_type from the localized label strings to what getFlagTypeFromCode
         * returns for each, one UPDATE per label. An exception stops the remaining labels but is
         * caught here, so the caller's transaction is still marked successful and the updates made
         * before it are kept.
         */
        private void upgradeFlagTypes(SQLiteDatabase db) {
            final Context context = JalsaVelUtils.getAppContext();
            LogUtils.logDebug(TAG, "upgrade database to version 2.");
            try {
                String[] cn_flags = new String[] {
                        context.getString(R.string.commercial_advertisement_label),
                        context.getString(R.string.personal_advertisement_label),
                        context.getString(R.string.phishing_scamming_label),
                        context.getString(R.string.service_cheat_label),
                        context.getString(R.string.include_virus_label),
                        context.getString(R.string.subscription_label),
                        context.getString(R.string.expenses_label),
                        context.getString(R.string.telecom_fraud_label)
                };

                for (String old_flag : cn_flags) {
                    String new_flag = JalsaVelUtils.getFlagTypeFromCode(old_flag);
                    String sql = String.format(" update %s set %s = '%s' where %s = '%s';",
                            "black", "flag_type", new_flag, "flag_type", old_flag);
                    db.execSQL(sql);
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, e.toString());
            }
        }
    }

    /**
     * thirdPartyManager.checkCallingPackage is called for every caller, allowed or not, before the
     * list is checked. The dialer is accepted only while isDialerContactsSupport is false. A null
     * package name matches nothing and is denied.
     */
    private boolean isCallerAllowed() {
        String packageName = getCallingPackage();
        thirdPartyManager.checkCallingPackage(packageName);
        return TextUtils.equals("com.android.server.telecom", packageName)
                || TextUtils.equals("com.iqoo.secure", packageName)
                || TextUtils.equals("com.android.phone", packageName)
                || TextUtils.equals("com.android.mms", packageName)
                || TextUtils.equals("com.vivo.agent", packageName)
                || TextUtils.equals("com.android.settings", packageName)
                || TextUtils.equals("com.android.incallui", packageName)
                || TextUtils.equals("com.vivo.car.phone", packageName)
                || TextUtils.equals("com.vivo.car.networking", packageName)
                || TextUtils.equals("com.android.mms.service", packageName)
                || TextUtils.equals("com.vivo.smartanswer", packageName)
                || TextUtils.equals("com.vivo.daemonService", packageName)
                || TextUtils.equals("com.vivo.jalsavel", packageName)
                || TextUtils.equals("com.vivo.aiengine", packageName)
                || TextUtils.equals("com.sie.mp", packageName)
                || TextUtils.equals("com.vivo.health", packageName)
                || TextUtils.equals("com.vivo.third.jalsavel", packageName)
                || TextUtils.equals("com.android.contacts", packageName)
                || (TextUtils.equals("com.android.dialer", packageName) && !JalsaVelUtils.isDialerContactsSupport(context));
    }

    /**
     * The same string comes back for every URI, matched or not, with no caller check.
     */
    @Override
    public String getType(Uri uri) {
        return "jalsavel";
    }

    /**
     * Returns the new row's URI, or null when the caller is denied, the URI is unknown, the insert
     * fails, or the case stores data without a row. Change notification goes out only for cases
     * that set result.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isCallerAllowed()) {
            LogUtils.logError(TAG, "[insert] permission deny pkg for: "
                    + getCallingPackage());
            return null;
        }

        boolean result = false;
        Uri resultUri = null;
        Context cnt = JalsaVelUtils.getNonNullContext(getContext());
        // Opened before the switch, so even cases that write nothing to the tables open the
        // database.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        // For the carrier, third-party, key and switch cases only the URI and match code are
        // logged, not the values.
        logInsert(match, uri, values);
        String packageName = getCallingPackage();
        switch (match) {

            case CUSTOMER:
                long uriId = db.insert("customer", null, values);
                if (uriId >= 0) {
                    resultUri = ContentUris.withAppendedId(uri, uriId);
                    result = true;
                }
                break;
            case BLACK:
                // Black, white and focus-mode inserts are further limited to one package, and
                // other allowed callers get null. These cases return the row's URI without setting
                // result, so no change notification is sent for them.
                if (TextUtils.equals("com.vivo.jalsavel", packageName)) {
                    uriId = db.insert("black", null, values);
                    if (uriId >= 0) {
                        resultUri = ContentUris.withAppendedId(uri, uriId);
                    }
                }
                break;
            case WHITE:
                if (TextUtils.equals("com.vivo.jalsavel", packageName)) {
                    uriId = db.insert("white", null, values);
                    if (uriId >= 0) {
                        resultUri = ContentUris.withAppendedId(uri, uriId);
                    }
                }
                break;
            case CARRIER:
                try {
                    uriId = db.insert("carrier", null, values);
                    if (uriId >= 0) {
                        resultUri = ContentUris.withAppendedId(uri, uriId);
                        result = true;
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "insert carrier error:" + e);
                }
                break;
            case THIRD_PARTY_INFO:
                // The manager adjusts the values using the caller's package before they are
                // inserted.
                thirdPartyManager.prepareThirdPartyInfo(values, db, packageName);
                uriId = db.insert("third_party_info", null, values);
                if (uriId >= 0) {
                    resultUri = ContentUris.withAppendedId(uri, uriId);
                    result = true;
                }
                break;
            case THIRD_PARTY_COMPANY_NUMBER:
                // With CONFLICT_REPLACE, an insert whose package_name or company_number already
                // exists deletes that row and inserts this one under a new _id.
                uriId = db.insertWithOnConflict("third_party_companies", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (uriId >= 0) {
                    resultUri = ContentUris.withAppendedId(uri, uriId);
                    result = true;
                }
                break;
            case FOCUS_MODE_LEXICON:
                if (TextUtils.equals("com.vivo.jalsavel", packageName)) {
                    uriId = db.insert("focus_mode", null, values);
                    if (uriId >= 0) {
                        resultUri = ContentUris.withAppendedId(uri, uriId);
                    }
                }
                break;
            case THIRD_PARTY_ENCRYPTED_KEY:
                // These two cases hand the values to the manager and return null.
                thirdPartyManager.saveEncryptedKey(values);
                break;
            case V_MESSAGE_SWITCH:
                thirdPartyManager.setVMessageSwitch(values);
                break;
            case THIRD_PARTY_TOTAL_CALL_INFO:
                // Like the info case, but the values are prepared against the fixed company value
                // that insertPolice stores, not the caller's package.
                thirdPartyManager.prepareOtherThirdPartyInfo(values, db, "gjfzzx@cert.org.cn");
                uriId = db.insert("third_party_info", null, values);
                if (uriId >= 0) {
                    resultUri = ContentUris.withAppendedId(uri, uriId);
                    result = true;
                }
                break;
            case THIRD_PARTY_TOTAL_CALL_COMPANY:
                uriId = db.insertWithOnConflict("third_party_companies", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (uriId >= 0) {
                    resultUri = ContentUris.withAppendedId(uri, uriId);
                    result = true;
                }
                break;
        }
        // Only customer, carrier and the third-party info and company cases can set result, and
        // only after producing a row.
        if (result) {
            cnt.getContentResolver().notifyChange(uri, null);
        }
        return resultUri;
    }

    /**
     * Keeps values out of the debug log for carrier, third-party, key and switch inserts;
     * customer, black, white and focus-mode values are logged in full.
     */
    private void logInsert(int match, Uri uri, ContentValues values) {
        switch (match) {
            case CARRIER:
            case THIRD_PARTY_INFO:
            case THIRD_PARTY_TOTAL_CALL_INFO:
            case THIRD_PARTY_TOTAL_CALL_COMPANY:
            case THIRD_PARTY_COMPANY_NUMBER:
            case THIRD_PARTY_ENCRYPTED_KEY:
            case V_MESSAGE_SWITCH:
                LogUtils.logDebug(TAG, "[insert] begin uri: " + uri
                        + ", matchID: " + match);
                break;
            default:
                LogUtils.logDebug(TAG, "[insert] begin uri: " + uri
                        + ", values: " + values);
                break;
        }
    }

    /**
     * Only the third-party info URI is handled: the manager receives the starting count 0 and
     * result false and returns the number inserted. Any other URI returns 0, and no change
     * notification is sent here.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (!isCallerAllowed()) {
            LogUtils.logError(TAG, "[bulkInsert] permission deny pkg for: "
                    + getCallingPackage());
            return 0;
        }

        boolean result = false;
        int num = 0;
        LogUtils.logDebug(TAG, "[bulkInsert] begin uri: " + uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        String packageName = getCallingPackage();
        switch (match) {
            case THIRD_PARTY_INFO:
                num = thirdPartyManager.bulkInsertThirdPartyInfo(uri, values, db, num, result, packageName);
                break;
        }
        return num;
    }

    /**
     * Returns the number of rows deleted. Change notification goes out only when result is true
     * and at least one row went, which only the customer and third-party info cases can cause.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isCallerAllowed()) {
            LogUtils.logError(TAG, "[delete] permission deny pkg for: "
                    + getCallingPackage());
            return 0;
        }

        LogUtils.logDebug(TAG, "[delete] begin uri: " + uri);
        boolean result = false;
        int num = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        String packageName = getCallingPackage();
        Context ctx = JalsaVelUtils.getNonNullContext(getContext());
        switch (match) {
            case CUSTOMER:
                try {
                    // As in fillCursorNormalCustomer, selection arguments replace the selection
                    // with "number=?" on the normalized first argument.
                    if (selectionArgs != null && selectionArgs.length > 0) {
                        num = db.delete("customer", "number=?",
                                new String[]{JalsaVelUtils.normalizeNumber(selectionArgs[0], true, ctx)});
                    } else {
                        num = db.delete("customer", selection,
                                selectionArgs);
                    }
                    result = true;
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                break;
            case BLACK:
                try {
                    num = db.delete("black", selection,
                            selectionArgs);
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                break;
            case WHITE:
                try {
                    num = db.delete("white", selection,
                            selectionArgs);
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                break;
            case CARRIER:
                try {
                    num = db.delete("carrier", selection,
                            selectionArgs);
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                break;
            case THIRD_PARTY_COMPANY_NUMBER:
            case THIRD_PARTY_TOTAL_CALL_COMPANY:
                try {
                    num = db.delete("third_party_companies", selection, selectionArgs);
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                break;
            case THIRD_PARTY_INFO: {
                Cursor companyCursor = null;
                try {
                    // Finds the company row for the calling package; if several match, the last
                    // one read wins, and none leaves "-1". The manager then deletes info rows
                    // scoped to that company.
                    companyCursor = db.query("third_party_companies", null, "package_name=?",
                            new String[]{packageName}, null, null, null);
                    String companyId = "-1";
                    if (companyCursor.getCount() > 0) {
                        while (companyCursor.moveToNext()) {
                            companyId = companyCursor.getString(companyCursor.getColumnIndex("_id"));
                        }
                    }
                    num = thirdPartyManager.deleteThirdPartyInfo(selection, selectionArgs, db, 0, packageName,
                            companyId);
                    result = true;
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                } finally {
                    JalsaVelUtils.closeQuietly(companyCursor);
                }
                break;
            }
            case THIRD_PARTY_TOTAL_CALL_INFO:
                num = db.delete("third_party_info", selection, selectionArgs);
                break;
            case THIRD_PARTY_ENCRYPTED_KEY:
                thirdPartyManager.getCipher().storeEncryptedKey(ctx, "");
                break;
            case V_MESSAGE_SWITCH:
                thirdPartyManager.setVMessageSwitch(null);
                break;
            // Clears the tango files and the current source; returns 0.
            case DELETE_CLEAR_OFFLINE:
                JalsaVelUtils.clearTangoFiles(ctx);
                JalsaVelUtils.clearTm(ctx);
                break;
            // Focus-mode deletes are limited to one package, as in insert.
            case FOCUS_MODE_LEXICON:
                if (TextUtils.equals("com.vivo.jalsavel", packageName)) {
                    try {
                        num = db.delete("focus_mode", selection,
                                selectionArgs);
                    } catch (Exception e) {
                        LogUtils.logError(TAG, e.toString());
                    }
                }
                break;
        }
        if (num > 0 && result) {
            ctx.getContentResolver().notifyChange(uri, null);
        }
        return num;
    }

    /**
     * Returns the number of rows updated. Change notification goes out only for the customer case,
     * the only one that sets result.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isCallerAllowed()) {
            LogUtils.logError(TAG, "[insert] permission deny pkg for: "
                    + getCallingPackage());
            return 0;
        }

        Context ctx = JalsaVelUtils.getNonNullContext(getContext());
        LogUtils.logDebug(TAG, "[update] begin uri: " + uri
                + ", getCallingPackage = " + getCallingPackage());
        boolean result = false;
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String packageName = getCallingPackage();
        int num = 0;
        switch (match) {
            // Applies the recognize setting from the values and returns 0.
            case GET_RECOGNIZE_SETTING:
                setRecognizeSetting(values);
                break;
            case CUSTOMER:
                try {
                    num = db.update("customer", values, selection,
                            selectionArgs);
                    result = true;
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                break;
            case BLACK:
                try {
                    num = db.update("black", values, selection,
                            selectionArgs);
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                break;
            case WHITE:
                try {
                    num = db.update("white", values, selection,
                            selectionArgs);
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                break;
            case CARRIER:
                try {
                    num = db.update("carrier", values, selection,
                            selectionArgs);
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                break;
            case THIRD_PARTY_COMPANY_NUMBER:
            case THIRD_PARTY_TOTAL_CALL_COMPANY:
                try {
                    num = db.update("third_party_companies", values, selection, selectionArgs);
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                break;
            case THIRD_PARTY_INFO:
                try {
                    // The manager prepares the values with the caller's package before the update,
                    // as in insert.
                    thirdPartyManager.prepareThirdPartyInfo(values, db, packageName);
                    num = db.update("third_party_info", values, selection, selectionArgs);
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                break;
            case FOCUS_MODE_LEXICON:
                if (TextUtils.equals("com.vivo.jalsavel", packageName)) {
                    try {
                        db.update("focus_mode", values, selection, selectionArgs);
                    } catch (Exception e) {
                        LogUtils.logError(TAG, e.toString());
                    }
                }
                break;
            case V_MESSAGE_SWITCH:
                thirdPartyManager.setVMessageSwitch(values);
                break;
            case THIRD_PARTY_TOTAL_CALL_INFO:
                try {
                    thirdPartyManager.prepareOtherThirdPartyInfo(values, db, "gjfzzx@cert.org.cn");
                    num = db.update("third_party_info", values, selection, selectionArgs);
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                break;
            case THIRD_PARTY_ENCRYPTED_KEY:
                thirdPartyManager.saveEncryptedKey(values);
                break;
            // Writes the given values into preferences through updateJalsaVelSpData and returns 0.
            case INCOMING_GUIDE:
                JalsaVelUtils.updateJalsaVelSpData(ctx, values);
                break;
        }

        if (num > 0 && result) {
            ctx.getContentResolver().notifyChange(uri, null);
        }
        return num;
    }

    /**
     * Only the "carrier_info_list" method is served. It reads a "numbers" string list from extras,
     * collapses duplicates into a set, and lets CarrierUtils fill a number-to-carrier map, which
     * is wrapped in a list inside another list under key "list". Denied callers, other methods,
     * missing extras and errors all get an empty Bundle.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Logged before the package check, so denied calls are logged too.
        LogUtils.logDebug(TAG, "call method: " + method + "  arg: " + arg + "  extras: " + extras);
        if (!isCallerAllowed()) {
            return result;
        }
        if ("carrier_info_list".equals(method) && extras != null) {
            try {
                LogUtils.logInfo(TAG, "query url_carrier_info_list start ");
                ArrayList<String> list = CallExtraUtils.getStringArrayList(extras, "numbers", null);
                long startTime = System.currentTimeMillis();
                // A missing "numbers" list arrives as null and throws here; the catch leaves the
                // Bundle empty.
                HashSet<String> allNumbers = new HashSet<>(list);
                HashMap<String, String> numberCarrierMap = new HashMap<String, String>();
                CarrierUtils.getCarrierList(allNumbers, context, numberCarrierMap);
                List innerList = new ArrayList<>();
                innerList.add(numberCarrierMap);
                ArrayList outerList = new ArrayList<>();
                outerList.add(innerList);
                result.putParcelableArrayList("list", outerList);
                LogUtils.logDebug(TAG, "[TimeCost] query url_carrier_info_list = " + (System.currentTimeMillis() - startTime));
            } catch (Exception e) {
                LogUtils.logError(TAG, "something error happens: " + e);
            }
        }
        return result;
    }

    /**
     * Looks the number up in the local tables and adds at most one row, returning true when it
     * did. Number mark enabled adds black and white to the query; the message switch, ignored for
     * police numbers, adds third_party_info matched by the encrypted encoded number in number or
     * short_number. Each source tags its rows with od: customer 0, third-party 0.5, white 1, black
     * 2, and ORDER BY od makes the first row the winner.
     */
    boolean fillCursorFromDbSingle(final MatrixCursor cursor, final String numberLocal, final String numberNet,
                                   final boolean isQueryNet, final int callType, final boolean needLevel,
                                   final int focusType) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Context context = JalsaVelUtils.getNonNullContext(getContext());
        // Police numbers skip the third-party part even when the message switch is on.
        boolean isPolice = JalsaVelUtils.isPoliceDescriptionPassed(context, numberNet);
        LogUtils.logDebug(TAG, "fillCursorFromDb isJalsaVelQueryOn :" + JalsaVelUtils.isJalsaVelEnabled(context));
        String[] selectionArgs;
        String sql_query;
        if (JalsaVelUtils.isJalsaVelEnabled(context)) {
            if (thirdPartyManager.isVMessageSwitchOn() && !isPolice) {
                LogUtils.logDebug(TAG, "fillCursorFromDb isVMessageSwitch open");
                String value = thirdPartyManager.getCipher().encrypt(context, NumberEncoder.encode(numberLocal));
                LogUtils.logDebug(TAG, "fillCursorFromDb isVMessageSwitch open encryptShortNumber :" + value);
                // Three plain binds for black, white and customer, then the encrypted value twice,
                // for number and short_number.
                selectionArgs = new String[]{numberLocal, numberLocal, numberLocal, value, value};
                sql_query = "SELECT * FROM (  SELECT number,flag_type AS ft , flag_count AS cnt,NULL AS name,NULL AS descripe,NULL AS logo,'false' AS vip,2 AS od,source AS sr FROM black WHERE black.number=? "
                        + " UNION SELECT number,NULL AS ft,0 AS cnt,name,descripe,logo,vip ,1 AS od,source AS sr FROM white WHERE number=? "
                        + " UNION SELECT number , flag_type AS ft, 0 AS cnt,NULL AS name,NULL AS descripe,NULL AS logo,'false' AS vip, 0 AS od,NULL AS sr  FROM customer WHERE customer.number=? "
                        + " UNION SELECT number,NULL AS ft,0 AS cnt,name,descripe ,department AS logo,'false' AS vip,0.5 AS od,NULL AS sr FROM third_party_info WHERE (number=? OR short_number=? ) ) ORDER BY od;";
            } else {
                selectionArgs = new String[]{numberLocal, numberLocal, numberLocal};
                sql_query = "SELECT * FROM (  SELECT number,flag_type AS ft , flag_count AS cnt,NULL AS name,NULL AS descripe,NULL AS logo,'false' AS vip,2 AS od ,source AS sr FROM black WHERE black.number=? "
                        + " UNION SELECT number,NULL AS ft,0 AS cnt,name,descripe,logo,vip ,1 AS od,source AS sr  FROM white WHERE number=? "
                        + " UNION SELECT number , flag_type AS ft, 0 AS cnt,NULL AS name,NULL AS descripe,NULL AS logo,'false' AS vip, 0 AS od  ,NULL AS sr FROM customer WHERE customer.number=?  ) ORDER BY od;";
            }
        } else if (thirdPartyManager.isVMessageSwitchOn() && !isPolice) {
            LogUtils.logDebug(TAG, "fillCursorFromDb mThirdPartyManager isVMessageSwitch");
            String value = thirdPartyManager.getCipher().encrypt(context, NumberEncoder.encode(numberLocal));
            selectionArgs = new String[]{numberLocal, value, value};
            sql_query = "SELECT * FROM (  SELECT number , flag_type AS ft, 0 AS cnt,NULL AS name,NULL AS descripe,NULL AS logo,'false' AS vip, 0 AS od ,NULL AS sr FROM customer WHERE customer.number=? "
                    + " UNION SELECT number,NULL AS ft,0 AS cnt,name,descripe ,department AS logo,'false' AS vip,0.5 AS od,NULL AS sr FROM third_party_info WHERE (number=? OR short_number=? ) ) ORDER BY od;";
        } else {
            selectionArgs = new String[]{numberLocal};
            sql_query = " SELECT number , flag_type AS ft, 0 AS cnt,NULL AS name,NULL AS descripe,NULL AS logo,'false' AS vip, 0 AS od,NULL AS sr FROM customer WHERE customer.number=? ";
        }
        Cursor db_cursor = null;
        try {
            db_cursor = db.rawQuery(sql_query, selectionArgs);
            // No match in any table returns false, so fillCursor moves on to the next source.
            if (db_cursor == null || db_cursor.getCount() <= 0) {
                return false;
            }
            db_cursor.moveToFirst();
            // Result columns by index: 0 number, 1 flag type, 2 count, 3 name, 4 description, 5
            // logo or department, 6 vip, 7 od, 8 source index. 0.5 is exact in a float, so the
            // test below cleanly separates third-party rows; a number in both customer and black
            // comes back as the customer row, od 0.
            float opinion = db_cursor.getFloat(7);
            if (opinion != 0.5) {
                String tmName = db_cursor.getString(3);
                int flagTypeCodeNumber = JalsaVelUtils.getFlagTypeCodeNumber(db_cursor.getString(1));
                // A named row with no known flag type may still get a focus-mode code from its
                // name; -1 from getFocusModeCode keeps -1.
                if (!TextUtils.isEmpty(tmName) && flagTypeCodeNumber == -1) {
                    int focusModeFlag = FocusModeUtil.getFocusModeCode(context, focusType, db_cursor.getString(3));
                    if (focusModeFlag != -1) {
                        flagTypeCodeNumber = focusModeFlag;
                    }
                }
                // logo and vip are sent as null even though the query selected them; is_from "0"
                // marks a local answer, and a null source column maps through index -1.
                cursor.addRow(new String[]{
                        db_cursor.getString(0),
                        JalsaVelUtils.getFlagTypeName(db_cursor.getString(1), context),
                        db_cursor.getString(2),
                        db_cursor.getString(3),
                        db_cursor.getString(4),
                        null,
                        null,
                        String.valueOf((needLevel ? JalsaVelUtils.getHarassmentInterceptLevel(context, db_cursor.getString(1)) : 0)),
                        String.valueOf(flagTypeCodeNumber),
                        String.valueOf(JalsaVelUtils.isJalsaVelEnabled(context)),
                        "0",
                        JalsaVelUtils.getTmNameByIndex(context, db_cursor.isNull(8) ? -1 : db_cursor.getInt(8)),
                });
                // Only cached white (od 1) and black (od 2) rows are refreshed, and only when the
                // caller allowed the network; customer rows are never refreshed. The row just
                // added stays as it is, and the refresh only changes the tables for the next
                // query.
                if (isQueryNet && opinion > 0.0F) {
                    // refresh the stored mark in the background
                    ThreadManager.getInstance().execute(new ThreadManager.NamedRunnable("NetQuery") {
                        @Override
                        public void run() {
                            if (ThirdJalsaVelManager.requireInstance().isCustomVendor()) {
                                // Like updateFromFile, this only refreshes the tables: the cursor
                                // already returned gets no second row.
                                if (fillCursorFromThirdJalsaVel(new MatrixCursor(cursor.getColumnNames()), numberLocal, needLevel, focusType)) {
                                    return;
                                }
                            } else {
                                // Local lookup is paused while the file refresh runs and resumed
                                // on both outcomes, the same pairing fillCursor uses.
                                SafeNumberTango.get().setIsNeedContinueFindLocal(false);
                                if (updateFromFile(numberLocal)) {
                                    SafeNumberTango.get().setIsNeedContinueFindLocal(true);
                                    return;
                                }
                                SafeNumberTango.get().setIsNeedContinueFindLocal(true);
                            }
                            // The network is tried only when neither the vendor lookup nor the
                            // file produced an answer.
                            if (!JalsaVelUtils.isNetworkAvailable(context)) {
                                LogUtils.logDebug(TAG, "network is not available for update");
                                return;
                            }
                            updateFromNet(numberLocal, numberNet, callType, needLevel);
                        }
                    });
                }
            } else {
                // Third-party row: name, description and department are stored encrypted and are
                // decrypted here.
                LogUtils.logDebug(TAG, "fillCursorFromDb getEncrypted");
                String encryptedTmName = db_cursor.getString(3);
                String encryptedDes = db_cursor.getString(4);
                // A description of "100", the same value as the _id insertPolice gives its company
                // row, makes this lookup report no hit, so the chain continues.
                if (encryptedDes.equals("100")) {
                    return false;
                }
                String encryptedDepartment = db_cursor.getString(5);
                String tmName = thirdPartyManager.getCipher().decrypt(context, encryptedTmName);
                String des = thirdPartyManager.getDescription(encryptedDes, db);
                // The name column becomes name and department joined by "-", e.g. "Support" and
                // "Billing" give "Support-Billing", and the source column is the chat_tm_name
                // string.
                cursor.addRow(new String[]{
                        numberLocal,
                        null,
                        "0",
                        tmName + "-" + thirdPartyManager.getCipher().decrypt(context, encryptedDepartment),
                        des,
                        null,
                        null,
                        String.valueOf((needLevel ? JalsaVelUtils.getHarassmentInterceptLevel(context, db_cursor.getString(1)) : 0)),
                        String.valueOf(JalsaVelUtils.getFlagTypeCodeNumber(db_cursor.getString(1))),
                        String.valueOf(JalsaVelUtils.isJalsaVelEnabled(context)),
                        "0",
                        context.getString(R.string.chat_tm_name),
                });
            }
            LogUtils.logDebug(TAG, "fillCursorFromDb retrun true");
            return true;
        } catch (Exception e) {
            // Failures are reported under category "1" with code 1 and then read as a miss.
            FFPMManger.Companion.getInstance().reportException("1", 1, "fillCursorFromDb Exception:" + e.getMessage());
            LogUtils.logError(TAG, e.toString());
            return false;
        } finally {
            if (db_cursor != null) {
                db_cursor.close();
            }
        }
    }

    /**
     * Batch form used for the call log. Every number found in any table gets an eight-column row
     * and is removed from the given set, which is then returned: with {A, B} and only A in black,
     * a row for A is added and {B} comes back. Unlike fillCursorFromDbSingle, every matched row is
     * kept, so a number in two tables gets two rows.
     */
    Set<String> fillCursorFromDb(MatrixCursor cursor, Set<String> numbers) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] realNumber = numbers.toArray(new String[0]);
        Context context = JalsaVelUtils.getNonNullContext(getContext());
        // Each number is quoted with sqlEscapeString and the trailing comma trimmed, so {A, B}
        // becomes " IN ('A','B')".
        StringBuilder builder = new StringBuilder(" IN (");
        for (int i = 0; i < realNumber.length; i++) {
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(realNumber[i])) + ",");
        }

        if (builder.charAt(builder.length() - 1) == ',') {
            builder.setLength(builder.length() - 1);
        }
        builder.append(")");

        String sql;
        HashMap<String, String> mMap = new HashMap<String, String>();
        // Same choice of tables as fillCursorFromDbSingle, except that police numbers are not kept
        // out of the third-party part here.
        if (JalsaVelUtils.isJalsaVelEnabled(context)) {
            if (thirdPartyManager.isVMessageSwitchOn()) {
                String[] strNums = new String[realNumber.length];
                String[] newStrNums = new String[realNumber.length];
                // Each number is encoded, then encrypted for matching third_party_info; mMap maps
                // the encoded key back to the raw number so a matched row can be reported under
                // the number the call log holds.
                for (int i = 0; i < realNumber.length; i++) {
                    String key = NumberEncoder.encode(realNumber[i]);
                    String value = thirdPartyManager.getCipher().encrypt(context, key);
                    mMap.put(key, realNumber[i]);
                    newStrNums[i] = value;
                    strNums[i] = value;
                }
                StringBuilder st = new StringBuilder(" IN (");
                StringBuilder stShort = new StringBuilder(" IN (");
                for (int i = 0; i < realNumber.length; i++) {
                    st.append(DatabaseUtils.sqlEscapeString(String.valueOf(newStrNums[i])) + ",");
                    stShort.append(DatabaseUtils.sqlEscapeString(String.valueOf(strNums[i])) + ",");
                }
                if (st.charAt(st.length() - 1) == ',') {
                    st.setLength(st.length() - 1);
                }
                st.append(")");
                if (stShort.charAt(stShort.length() - 1) == ',') {
                    stShort.setLength(stShort.length() - 1);
                }
                stShort.append(")");
                sql = "SELECT * FROM (  SELECT number,flag_type AS ft , flag_count AS cnt,NULL AS name,NULL AS descripe,NULL AS logo,'false' AS vip,2 AS od FROM black WHERE black.number"
                        + builder
                        + " UNION SELECT number,NULL AS ft,0 AS cnt,name,descripe,logo,vip ,1 AS od FROM white WHERE number"
                        + builder
                        + " UNION SELECT number , flag_type AS ft, 0 AS cnt,NULL AS name,NULL AS descripe,NULL AS logo,'false' AS vip, 0 AS od FROM customer WHERE customer.number "
                        + builder
                        + " UNION SELECT number,NULL AS ft,0 AS cnt,name,descripe ,department AS logo,'false' AS vip,0.5 AS od FROM third_party_info WHERE (number"
                        + st + " OR short_number" + stShort + " ) ) ORDER BY od;";
            } else {
                sql = "SELECT * FROM (  SELECT number,flag_type AS ft , flag_count AS cnt,NULL AS name,NULL AS descripe,NULL AS logo,'false' AS vip,2 AS od FROM black WHERE black.number"
                        + builder
                        + " UNION SELECT number,NULL AS ft,0 AS cnt,name,descripe,logo,vip ,1 AS od FROM white WHERE number"
                        + builder
                        + " UNION SELECT number , flag_type AS ft, 0 AS cnt,NULL AS name,NULL AS descripe,NULL AS logo,'false' AS vip, 0 AS od FROM customer WHERE customer.number"
                        + builder + " ) ORDER BY od;";
            }
        } else if (thirdPartyManager.isVMessageSwitchOn()) {
            StringBuilder st = new StringBuilder(" IN (");
            for (int i = 0; i < realNumber.length; i++) {
                String key = NumberEncoder.encode(realNumber[i]);
                String value = thirdPartyManager.getCipher().encrypt(context, key);
                mMap.put(key, realNumber[i]);
                st.append(i > 0 ? "," : "").append(DatabaseUtils.sqlEscapeString(value));
            }
            st.append(")");
            // Third-party rows are matched on both number and short_number with the same encrypted
            // list.
            sql = "SELECT * FROM (  SELECT number , flag_type AS ft, 0 AS cnt,NULL AS name,NULL AS descripe,NULL AS logo,'false' AS vip, 0 AS od FROM customer WHERE customer.number"
                    + builder
                    + " UNION SELECT number,NULL AS ft,0 AS cnt,name,descripe ,department AS logo,'false' AS vip,0.5 AS od FROM third_party_info WHERE (number "
                    + st + " OR short_number" + st + " ) ) ORDER BY od;";
        } else {
            sql = " SELECT number , flag_type AS ft, 0 AS cnt,NULL AS name,NULL AS descripe,NULL AS logo,'false' AS vip, 0 AS od FROM customer WHERE customer.number"
                    + builder;
        }
        Cursor db_cursor = null;
        try {
            // The values are already inline in the SQL, so no bind arguments are passed.
            db_cursor = db.rawQuery(sql, null);
            LogUtils.logDebug(TAG, "fillCursorFromDb sql -- " + sql);
            // getCount and moveToFirst both gate the do-while, which reads the first row before
            // advancing.
            if (db_cursor != null && db_cursor.getCount() > 0 && db_cursor.moveToFirst()) {
                do {
                    // od 0.5 marks a third-party row; its number column is encrypted, so it is
                    // decrypted and mapped back through mMap. A key missing from mMap gives a null
                    // number and removes nothing from the set.
                    if (db_cursor.getFloat(7) == 0.5) {
                        String encryptedValue = db_cursor.getString(0);
                        String value = mMap.get(thirdPartyManager.getCipher().decrypt(context, encryptedValue));
                        LogUtils.logDebug(TAG, "fillCursorFromDb vChat number-- " + JalsaVelUtils.maskNumber(value));
                        String encryptedTmName = db_cursor.getString(3);
                        String encryptedDes = db_cursor.getString(4);
                        String encryptedDepartment = db_cursor.getString(5);
                        String tmName = thirdPartyManager.getCipher().decrypt(context, encryptedTmName);
                        String des = thirdPartyManager.getDescription(encryptedDes, db);
                        cursor.addRow(new String[]{
                                value,
                                null,
                                "0",
                                tmName + "-" + thirdPartyManager.getCipher().decrypt(context, encryptedDepartment),
                                des,
                                null,
                                null,
                                String.valueOf(JalsaVelUtils.getFlagTypeCodeNumber(db_cursor.getString(1))),
                        });
                        numbers.remove(value);
                    } else {
                        // Table rows keep their stored number, which is the form the set holds, so
                        // remove() takes them out.
                        String number = db_cursor.getString(0);
                        cursor.addRow(new String[]{
                                number,
                                JalsaVelUtils.getFlagTypeName(db_cursor.getString(1), context),
                                db_cursor.getString(2),
                                db_cursor.getString(3),
                                db_cursor.getString(4),
                                null,
                                null,
                                String.valueOf(JalsaVelUtils.getFlagTypeCodeNumber(db_cursor.getString(1))),
                        });
                        numbers.remove(number);
                        LogUtils.logDebug(TAG, "fillCursorFromDb not vChat -- " + JalsaVelUtils.maskNumber(number));
                    }
                } while (db_cursor.moveToNext());

            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            JalsaVelUtils.closeQuietly(db_cursor);
        }
        return numbers;
    }

    /**
     * Asks the network and adds one row on a hit: with neither name nor description it is a black
     * mark if its type maps to a flag type, otherwise a white entry. Each row is also cached with
     * insertBlack or insertWhite under the source the network named. A null result, a miss, or a
     * type with no flag type adds nothing and changes no table.
     */
    void fillCursorFromNet(MatrixCursor cursor, String numberLocal, String numberNet, int callType, boolean needLevel, int focusType) {
        NetQueryResult netResult = queryNumberFromNet(numberNet, callType, needLevel);
        Context context = JalsaVelUtils.getNonNullContext(getContext());
        if (netResult != null) {
            try {
                if (netResult.found) {
                    if (TextUtils.isEmpty(netResult.name) && TextUtils.isEmpty(netResult.description)) {
                        String flagType = JalsaVelUtils.getFlagTypeFromCode(netResult.type);
                        if (!TextUtils.isEmpty(flagType)) {
                            // is_from "1" marks a network answer; the count is passed through as
                            // received.
                            cursor.addRow(new String[]{
                                    numberLocal,
                                    JalsaVelUtils.getFlagTypeName(flagType, context),
                                    netResult.count,
                                    null,
                                    null,
                                    null,
                                    null,
                                    String.valueOf((needLevel ? JalsaVelUtils.getHarassmentInterceptLevel(context, flagType) : 0)),
                                    String.valueOf(JalsaVelUtils.getFlagTypeCodeNumber(flagType)),
                                    String.valueOf(JalsaVelUtils.isJalsaVelEnabled(context)),
                                    "1",
                                    netResult.source
                            });
                            insertBlack(numberLocal, flagType, netResult.count, netResult.source);
                        }
                    } else {
                        // White answers get a focus-mode code from their name and an intercept
                        // level of "0".
                        int tangoFlagType = FocusModeUtil.getFocusModeCode(context, focusType, netResult.name);
                        cursor.addRow(new String[]{
                                numberLocal,
                                null,
                                null,
                                netResult.name,
                                netResult.description,
                                null,
                                null,
                                "0",
                                String.valueOf(tangoFlagType),
                                String.valueOf(JalsaVelUtils.isJalsaVelEnabled(context)),
                                "1",
                                netResult.source,
                        });
                        insertWhite(numberLocal, netResult.name, netResult.description, netResult.source);
                    }
                }
            } catch (Exception e) {
                // Failures are reported under category "1" with code 2.
                FFPMManger.Companion.getInstance().reportException("1", 2, "fillCursorFromNet Exception:" + e.getMessage());
                LogUtils.logError(TAG, e.toString());
            }
        }
    }

    /**
     * Checks the tango white file, then the black file, for numberLocal. A white hit needs result
     * 0 and a non-empty description or detail; a black hit needs result 0 and a type that maps to
     * a flag type. Either hit adds a row, caches it under the current source and returns true;
     * everything else, exceptions included, returns false.
     */
    boolean fillCursorFromLocal(MatrixCursor cursor, String numberLocal, boolean needLevel, int focusType) {
        try {
            White white = new White();
            white.num = numberLocal;
            int tangoResult = SafeNumberTango.checkWhite(white);
            LogUtils.logDebug(TAG, "tangoResult white: " + tangoResult);
            Context context = JalsaVelUtils.getNonNullContext(getContext());
            if (tangoResult == 0 && (!TextUtils.isEmpty(white.detail) || !TextUtils.isEmpty(white.desc))) {
                int tangoFlagType = FocusModeUtil.getFocusModeCode(context, focusType, white.desc);
                // The source column holds the current source name from getTm, not an index.
                cursor.addRow(new String[]{
                        numberLocal,
                        null,
                        "0",
                        white.desc,
                        white.detail,
                        null,
                        null,
                        "0",
                        String.valueOf(tangoFlagType),
                        String.valueOf(JalsaVelUtils.isJalsaVelEnabled(context)),
                        "0",
                        JalsaVelUtils.getTm(context),

                });
                insertWhite(numberLocal, white.desc, white.detail, null);
                return true;
            }
            Black black = new Black();
            black.num = numberLocal;
            tangoResult = SafeNumberTango.checkBlack(black);
            LogUtils.logDebug(TAG, "tangoResult black: " + tangoResult);

            if (tangoResult == 0) {
                LogUtils.logVerbose(TAG, "black.type: " + black.type + "   black.cnt: " + black.cnt);
                String flagType = JalsaVelUtils.getFlagTypeFromCode(black.type);
                if (!TextUtils.isEmpty(flagType)) {
                    cursor.addRow(new String[]{
                            numberLocal,
                            JalsaVelUtils.getFlagTypeName(flagType, context),
                            String.valueOf(black.cnt),
                            null,
                            null,
                            null,
                            null,
                            String.valueOf((needLevel ? JalsaVelUtils.getHarassmentInterceptLevel(context, flagType) : 0)),
                            String.valueOf(JalsaVelUtils.getFlagTypeCodeNumber(flagType)),
                            String.valueOf(JalsaVelUtils.isJalsaVelEnabled(context)),
                            "0",
                            JalsaVelUtils.getTm(context),
                    });
                    insertBlack(numberLocal, flagType, String.valueOf(black.cnt), null);
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        }
        return false;
    }

    /**
     * For each number the white file is checked before the black file; a hit adds an eight-column
     * row, caches it, and removes the number from the given set, which is returned holding the
     * misses. White rows carry int_flag_type "-1". An exception for one number is logged and the
     * loop moves on to the next.
     */
    Set<String> fillCursorFromFile(MatrixCursor cursor, Set<String> numbers) {
        String[] realNumber = numbers.toArray(new String[0]);
        LogUtils.logDebug(TAG, "fillCursorFromFile start query ");
        Context context = JalsaVelUtils.getNonNullContext(getContext());
        int i = 0;
        // a number is only consumed once local lookup is allowed to continue
        while (i < realNumber.length) {
            LogUtils.logDebug(TAG, "fillCursorFromFile query begin circle " + i);
            if (SafeNumberTango.get().isNeedContinueFindLocal()) {
                try {
                    White white = new White();
                    white.num = realNumber[i];
                    int tangoResult = SafeNumberTango.checkWhite(white);
                    LogUtils.logDebug(TAG, "fillCursorFromFile white : " + tangoResult);
                    if (tangoResult == 0 && (!TextUtils.isEmpty(white.detail) || !TextUtils.isEmpty(white.desc))) {
                        cursor.addRow(new String[]{
                                realNumber[i],
                                null,
                                "0",
                                white.desc,
                                white.detail,
                                null,
                                null,
                                "-1",
                        });
                        insertWhite(realNumber[i], white.desc, white.detail, null);
                        numbers.remove(realNumber[i]);
                    } else {
                        Black black = new Black();
                        black.num = realNumber[i];
                        tangoResult = SafeNumberTango.checkBlack(black);
                        LogUtils.logDebug(TAG, "fillCursorFromFile black: " + tangoResult);
                        if (tangoResult == 0) {
                            LogUtils.logVerbose(TAG, "fillCursorFromFile black.type: " + black.type + "   black.cnt: " + black.cnt);
                            String flagType = JalsaVelUtils.getFlagTypeFromCode(black.type);
                            if (!TextUtils.isEmpty(flagType)) {
                                cursor.addRow(new String[]{
                                        realNumber[i],
                                        JalsaVelUtils.getFlagTypeName(flagType, context),
                                        String.valueOf(black.cnt),
                                        null,
                                        null,
                                        null,
                                        null,
                                        String.valueOf(JalsaVelUtils.getFlagTypeCodeNumber(flagType)),
                                });
                                insertBlack(realNumber[i], flagType, String.valueOf(black.cnt), null);
                                numbers.remove(realNumber[i]);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                i++;
            }
        }
        if (context != null) {
            // Observers of the call-log mark URI are told to re-query, because these results were
            // cached after fillCursorFromCallLog had already returned the cursor.
            context.getContentResolver().notifyChange(Uri.parse("content://jalsavel/number_mark_from_total_call_log"), null);
        }
        return numbers;
    }

    /**
     * Sends all numbers at once as selection arguments to the external "thirdnumbermark" provider
     * and reads every returned row: a non-empty name makes a white row, otherwise a non-empty
     * flag_type makes a black row, and each hit is cached and removed from the set. Columns are
     * read with getColumnIndexOrThrow, so a missing column ends the loop at that row while earlier
     * hits stay. A null context returns the set unchanged, and unlike fillCursorFromFile no change
     * notification is sent.
     */
    private Set<String> fillCursorFromThirdJalsaVelBatch(MatrixCursor cursor, Set<String> numbers, boolean isFroCallLog) {
        Context context = getContext();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor nCursor = null;
            try {
                Uri uri = Uri.parse("content://thirdnumbermark/query_number").buildUpon().build();
                nCursor = resolver.query(uri, null, null, numbers.toArray(new String[0]), null);
                if (nCursor != null && nCursor.moveToFirst()) {
                    do {
                        String number = nCursor.getString(nCursor.getColumnIndexOrThrow("number"));
                        String flagType = nCursor.getString(nCursor.getColumnIndexOrThrow("flag_type"));
                        String cnt = nCursor.getString(nCursor.getColumnIndexOrThrow("flag_count"));
                        String name = nCursor.getString(nCursor.getColumnIndexOrThrow("name"));
                        if (!TextUtils.isEmpty(name)) {
                            LogUtils.logDebug(TAG, "third result white: " + name);
                            cursor.addRow(new String[]{
                                    number,
                                    null,
                                    "0",
                                    name,
                                    null,
                                    null,
                                    null,
                                    "-1",
                            });
                            insertWhite(number, name, "", null);
                            numbers.remove(number);

                        } else {
                            if (!TextUtils.isEmpty(flagType)) {
                                LogUtils.logDebug(TAG, "third result black: " + flagType);
                                cursor.addRow(new String[]{
                                        number,
                                        JalsaVelUtils.getFlagTypeName(flagType, context),
                                        cnt,
                                        null,
                                        null,
                                        null,
                                        null,
                                        String.valueOf(JalsaVelUtils.getFlagTypeCodeNumber(flagType)),
                                });
                                insertBlack(number, flagType, String.valueOf(cnt), null);
                                numbers.remove(number);

                            } else {
                                LogUtils.logDebug(TAG, "third result nothing: ");
                            }
                        }
                    } while (nCursor.moveToNext());
                }
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable(TAG, "fillCursorFromThirdJalsaVel error -- ", e);
            } finally {
                JalsaVelUtils.closeQuietly(nCursor);
            }
        }
        return numbers;

    }

    /**
     * Single-number form of the batch lookup: the number goes in the "number" query parameter and
     * only the first row is read, with a non-empty name winning over flag_type. Returns true after
     * adding and caching a row. A null context also returns true, which makes fillCursor stop
     * without trying the network.
     */
    private boolean fillCursorFromThirdJalsaVel(MatrixCursor cursor, String numberNet, boolean needLevel, int focusType) {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor nCursor = null;
        try {
            Uri uri = Uri.parse("content://thirdnumbermark/query_number").buildUpon()
                    .appendQueryParameter("number", numberNet).build();
            nCursor = resolver.query(uri, null, null, null, null);
            if (nCursor != null && nCursor.moveToFirst()) {
                String flagType = nCursor.getString(nCursor.getColumnIndexOrThrow("flag_type"));
                String cnt = nCursor.getString(nCursor.getColumnIndexOrThrow("flag_count"));
                String name = nCursor.getString(nCursor.getColumnIndexOrThrow("name"));
                if (!TextUtils.isEmpty(name)) {
                    LogUtils.logDebug(TAG, "third result white: " + name);
                    // number_mark_switch is fixed to "true" here instead of being read from
                    // settings, and the source column is the current source name.
                    cursor.addRow(new String[]{
                            numberNet,
                            null,
                            "0",
                            name,
                            null,
                            null,
                            null,
                            "0",
                            String.valueOf(FocusModeUtil.getFocusModeCode(context, focusType, name)),
                            "true",
                            "0",
                            JalsaVelUtils.getTm(context),
                    });
                    insertWhite(numberNet, name, "", null);
                    return true;
                } else {
                    if (!TextUtils.isEmpty(flagType)) {
                        cursor.addRow(new String[]{
                                numberNet,
                                JalsaVelUtils.getFlagTypeName(flagType, context),
                                cnt,
                                null,
                                null,
                                null,
                                null,
                                String.valueOf(needLevel ? JalsaVelUtils.getHarassmentInterceptLevel(context, flagType) : 0),
                                String.valueOf(JalsaVelUtils.getFlagTypeCodeNumber(flagType)),
                                "true",
                                "0",
                                JalsaVelUtils.getTm(context),
                        });
                        insertBlack(numberNet, flagType, String.valueOf(cnt), null);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are reported under category "1" with code 3.
            FFPMManger.Companion.getInstance().reportException("1", 3, "fillCursorFromThirdJalsaVel Exception:" + e.getMessage());
            LogUtils.logErrorWithThrowable(TAG, "fillCursorFromThirdJalsaVel error -- ", e);
        } finally {
            JalsaVelUtils.closeQuietly(nCursor);
        }
        return false;
    }

    /**
     * Builds marks for every distinct number in the call log. Returns null when the context is
     * null, number mark is off, or the call log yields no number. The database answers first; the
     * rest is either handed to the asynchronous file or vendor lookup or added as placeholder rows
     * with int_flag_type "-1".
     */
    public Cursor fillCursorFromCallLog(Context context, boolean isFind) {
        if (context == null) {
            LogUtils.logDebug(TAG, "fillCursorFromCallLog context == null");
            return null;
        }
        if (!JalsaVelUtils.isJalsaVelEnabled(context)) {
            LogUtils.logDebug(TAG, "fillCursorFromCallLog JalsaVel is Off");
            return null;
        }

        MatrixCursor cursor = new MatrixCursor(new String[]{
                "number",
                "flag_type",
                "flag_count",
                "name",
                "descripe",
                "logo",
                "vip",
                "int_flag_type",
        }, 1);
        Set<String> allNumber = new HashSet<String>();
        // The call-log URI gets an extra parameter from appendEncryptParam before the query.
        Uri uri = JalsaVelUtils.appendEncryptParam(CallLog.Calls.CONTENT_URI);
        ArrayList<String> numbers = new ArrayList<>();
        Cursor cursorCallLog = null;
        try {
            cursorCallLog = context.getContentResolver().query(uri,
                    new String[]{"number"}, null, null, "date DESC");
            if (cursorCallLog != null && cursorCallLog.moveToFirst()) {
                do {
                    int index = cursorCallLog.getColumnIndexOrThrow("number");
                    String number = cursorCallLog.getString(index);
                    // Normalizing with true gives the same form the customer lookups use, and the
                    // set collapses duplicate numbers.
                    number = JalsaVelUtils.normalizeNumber(number, true, context);
                    allNumber.add(number);
                } while (cursorCallLog.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable(TAG, "fillCursorFromCallLog -- ", e);
        } finally {
            JalsaVelUtils.closeQuietly(cursorCallLog);
        }
        // Also reached when the call-log query failed, since the catch leaves the set empty.
        if (allNumber.size() == 0) {
            LogUtils.logDebug(TAG, "fillCursorFromCallLog numbers == null ");
            return null;
        }
        Set<String> numbers_set = fillCursorFromDb(cursor, allNumber);

        // Stops with the database rows when every number was found, or when number mark was turned
        // off in the meantime.
        if (numbers_set == null || numbers_set.isEmpty() || !JalsaVelUtils.isJalsaVelEnabled(context)) {

            LogUtils.logDebug(TAG, "fillCursorFromCallLog nothing left or switch is off");
            return cursor;
        }
        LogUtils.logDebug(TAG, "fillCursorFromCallLog cursor" + cursor.getCount());
        if (isFind) {
            // The async task fills its own cursor and caches its results in the tables, so the
            // returned cursor is never written to again. fillCursorFromFile notifies the
            // call-log mark URI when it finishes.
            executeQueryFileAsync(new MatrixCursor(cursor.getColumnNames()), numbers_set);
        } else {
            // Without the file lookup, each remaining number gets a row holding only its number
            // and int_flag_type "-1".
            Iterator<String> iterator = numbers_set.iterator();
            while (iterator.hasNext()) {
                cursor.addRow(new String[]{
                        iterator.next(),
                        null, null, null, null, null, null, "-1"
                });
            }
        }
        return cursor;
    }

    /**
     * Lookup chain for one number: the local database first. Then the third-party provider when
     * the current source is usin, or the local file for any other non-empty source. The network
     * comes last. The first source that adds a row ends the chain. Nothing beyond the database is
     * tried while number mark is disabled or numberNet or the number as given fails isValidNumber.
     */
    private void fillCursor(MatrixCursor cursor, String numberLocal, String numberNet, boolean isQueryNet, int callType, boolean needLevel, int focusType, String number) {
        LogUtils.logDebug(TAG, "fillCursor start ");
        // A database hit ends the chain; fillCursorFromDbSingle may already have scheduled a
        // background refresh.
        if (fillCursorFromDbSingle(cursor, numberLocal, numberNet, isQueryNet, callType, needLevel, focusType)) {
            LogUtils.logDebug(TAG, "fillCursorFromDb return");
            return;
        }
        Context context = JalsaVelUtils.getNonNullContext(getContext());
        // With number mark off, only the customer and third-party rows the database step checked
        // can answer.
        if (!JalsaVelUtils.isJalsaVelEnabled(context)) {
            LogUtils.logDebug(TAG, "fillCursor jalsavel is off");
            return;
        }
        // Normalizing drops * # , and ;, so those are looked for in the number as given.
        if (!isValidNumber(numberNet) || !isValidNumber(number)) {
            LogUtils.logDebug(TAG, "numberNet is inValid: " + numberNet);
            return;
        }
        // The usin source goes to the third-party provider, any other non-empty source to the
        // local tango files, and an empty source skips both.
        if (TextUtils.equals(JalsaVelUtils.getTm(context), context.getString(R.string.usin_tm))) {
            LogUtils.logDebug(TAG, "fillCursor for usingThird ");
            if (fillCursorFromThirdJalsaVel(cursor, numberLocal, needLevel, focusType)) {
                LogUtils.logDebug(TAG, "fillCursorFromThirdJalsaVel return ");
                return;
            }
        } else if (!TextUtils.isEmpty(JalsaVelUtils.getTm(context))) {
            // The flag is turned off before the file lookup and back on whichever way it ends;
            // fillCursorFromFile processes no number while it is off.
            SafeNumberTango.get().setIsNeedContinueFindLocal(false);
            if (fillCursorFromLocal(cursor, numberLocal, needLevel, focusType)) {
                SafeNumberTango.get().setIsNeedContinueFindLocal(true);
                LogUtils.logDebug(TAG, "fillCursorLocal return ");
                return;
            }
            SafeNumberTango.get().setIsNeedContinueFindLocal(true);
        }
        // Local-only queries end here.
        if (!isQueryNet) {
            return;
        }
        if (!JalsaVelUtils.isNetworkAvailable(context)) {
            LogUtils.logDebug(TAG, "network is not available for fillCursor");
            return;
        }
        fillCursorFromNet(cursor, numberLocal, numberNet, callType, needLevel, focusType);
    }


    /**
     * Refreshes the cache for numberLocal from the network in the background. A hit without name
     * or description becomes a black row, with any white row for the number deleted first; a named
     * hit becomes a white row, with any black row deleted. A miss deletes both rows, so a number
     * the network no longer knows drops out of the cache, and a null result changes nothing.
     */
    void updateFromNet(String numberLocal, String numberNet, int callType, boolean needLevel) {
        LogUtils.logDebug(TAG, "updateFromNet");

        NetQueryResult netResult = queryNumberFromNet(numberNet, callType, needLevel);
        if (netResult != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor nCursor = null;
            try {
                if (netResult.found) {
                    ContentValues values;
                    String[] id = new String[]{"number"};
                    String[] para = new String[]{numberLocal};
                    // Existence is checked with a query, then update or insert; the number column
                    // is put into values only for an insert.
                    if (TextUtils.isEmpty(netResult.name) && TextUtils.isEmpty(netResult.description)) {
                        String flagType = JalsaVelUtils.getFlagTypeFromCode(netResult.type);
                        if (!TextUtils.isEmpty(flagType)) {
                            values = new ContentValues();
                            values.put("flag_type", flagType);
                            values.put("flag_count", netResult.count);
                            // The network's source name is stored as its index.
                            values.put("source", JalsaVelUtils.getTmIndex(context, netResult.source));
                            db.delete("white", "number=?", para);
                            nCursor = db.query("black", id,
                                    "number=?", para, null, null, null);
                            if (nCursor != null && nCursor.getCount() > 0) {
                                db.update("black", values, "number=?", para);
                            } else {
                                values.put("number", numberLocal);
                                db.insert("black", null, values);
                            }
                        }
                    } else {
                        values = new ContentValues();
                        values.put("name", netResult.name);
                        values.put("descripe", netResult.description);
                        values.put("source", JalsaVelUtils.getTmIndex(context, netResult.source));
                        // Deleting the black row first keeps the number out of the black table
                        // once it has a white entry.
                        db.delete("black", "number=?", para);
                        nCursor = db.query("white", id, "number=?", para, null, null, null);
                        if (nCursor != null && nCursor.getCount() > 0) {
                            db.update("white", values, "number=?", para);
                        } else {
                            values.put("number", numberLocal);
                            db.insert("white", null, values);
                        }
                    }
                } else {
                    db.delete("black", "number=?",
                            new String[]{numberLocal});
                    db.delete("white", "number=?",
                            new String[]{numberLocal});
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, e.toString());
            } finally {
                if (nCursor != null) {
                    nCursor.close();
                }
            }
        }
    }

    /**
     * Background-refresh form of fillCursorFromLocal: the same white-then-black file checks, but a
     * hit is written with the same delete-other-table and upsert steps as updateFromNet. Returns
     * true after a write. The source column is set only when the current source has an index;
     * otherwise a row keeps its previous source or gets the column default.
     */
    boolean updateFromFile(String numberNet) {
        LogUtils.logDebug(TAG, "updateFromFile, number: " + JalsaVelUtils.maskNumber(numberNet));

        Cursor nCursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values;
            White white = new White();
            white.num = numberNet;
            int tangoResult = SafeNumberTango.checkWhite(white);
            LogUtils.logDebug(TAG, "tangoResult white: " + tangoResult);
            if (tangoResult == 0 && (!TextUtils.isEmpty(white.detail) || !TextUtils.isEmpty(white.desc))) {
                String[] id = new String[]{"number"};
                String[] para = new String[]{numberNet};
                LogUtils.logDebug(TAG, "tangoResult white.logo: " + white.logo);
                values = new ContentValues();
                values.put("name", white.desc);
                values.put("descripe", white.detail);
                int tmIndex = JalsaVelUtils.getTmIndex(context, JalsaVelUtils.getTm(context));
                if (tmIndex != -1) {
                    values.put("source", tmIndex);
                }
                db.delete("black", "number=?", para);
                nCursor = db.query("white", id, "number=?", para, null, null, null);
                if (nCursor != null && nCursor.getCount() > 0) {
                    db.update("white", values, "number=?", para);
                } else {
                    values.put("number", numberNet);
                    db.insert("white", null, values);
                }
                return true;
            } else {
                Black black = new Black();
                black.num = numberNet;
                tangoResult = SafeNumberTango.checkBlack(black);
                LogUtils.logDebug(TAG, "tangoResult black: " + tangoResult);
                if (tangoResult == 0) {
                    LogUtils.logDebug(TAG, "black.type: " + black.type + "   black.cnt: " + black.cnt);
                    String[] id = new String[]{"number"};
                    String[] para = new String[]{numberNet};
                    String flagType = JalsaVelUtils.getFlagTypeFromCode(black.type);
                    if (!TextUtils.isEmpty(flagType)) {
                        values = new ContentValues();
                        values.put("flag_type", flagType);
                        values.put("flag_count", Long.valueOf(black.cnt));
                        int tmIndex = JalsaVelUtils.getTmIndex(context, JalsaVelUtils.getTm(context));
                        if (tmIndex != -1) {
                            values.put("source", tmIndex);
                        }
                        db.delete("white", "number=?", para);
                        nCursor = db.query("black", id, "number=?", para, null, null, null);
                        if (nCursor != null && nCursor.getCount() > 0) {
                            db.update("black", values, "number=?", para);
                        } else {
                            values.put("number", numberNet);
                            db.insert("black", null, values);
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            if (nCursor != null) {
                nCursor.close();
            }
        }
        return false;
    }

    /**
     * Calls the network for one number and returns what the callback delivered, or null. callType
     * 5, 1 and 2 send the current time as the date; 4 sends the date of the newest matching
     * call-log entry, plus its index-1 long as the answered value for incoming or outgoing calls
     * or as the missed value for missed calls. Any other callType sends no date.
     */
    NetQueryResult queryNumberFromNet(String numberNet, int callType, boolean needLevel) {
        LogUtils.logDebug(TAG, "queryNumberFromNet, numberNet: " + JalsaVelUtils.maskNumber(numberNet)
                + ", callType: " + callType);

        // A one-slot array lets the anonymous callback store the result in a local variable.
        final NetQueryResult[] result = new NetQueryResult[1];
        result[0] = null;
        String date = null;
        String answeredValue = null;
        String missedValue = null;
        Context localContext = JalsaVelUtils.getNonNullContext(getContext());

        if (callType == 5 || callType == 1 || callType == 2) {
            date = String.valueOf(System.currentTimeMillis());
        } else if (callType == 4) {
            Uri uri = JalsaVelUtils.appendEncryptParam(CallLog.Calls.CONTENT_URI);
            // The variants serve as the bind arguments for the selection built from them.
            String[] splitNumbers = JalsaVelUtils.buildNumberVariants(numberNet);
            String selection = JalsaVelUtils.buildNumberSelection(numberNet, splitNumbers);
            Cursor logCursor = null;
            try {
                if (localContext != null) {
                    logCursor = localContext.getContentResolver().query(uri, JalsaVelUtils.callLogProjection,
                            selection, splitNumbers, "date DESC");
                }
                if (logCursor != null && logCursor.getCount() > 0 && logCursor.moveToFirst()) {
                    // Columns are read by index, so this depends on the order of
                    // JalsaVelUtils.callLogProjection: 0 is taken as the date, 1 as a long sent
                    // as the answered or missed value, 2 as the call type.
                    date = logCursor.getString(0);
                    int type = logCursor.getInt(2);
                    if (type == CallLog.Calls.OUTGOING_TYPE || type == CallLog.Calls.INCOMING_TYPE) {
                        answeredValue = String.valueOf(logCursor.getLong(1));
                    } else if (type == CallLog.Calls.MISSED_TYPE) {
                        missedValue = String.valueOf(logCursor.getLong(1));
                    }
                }
            } catch (Exception e) {
                // A failed call-log read drops the answered and missed values but keeps a date
                // already read.
                LogUtils.logError(TAG, e.toString());
                answeredValue = null;
                missedValue = null;
            } finally {
                if (logCursor != null) {
                    logCursor.close();
                }
            }
        }
        // Called before every request.
        ServiceWarmer.warmUp();
        // needLevel selects 2000 instead of 5000 as the fourth argument.
        JalsaVelRequester.getInstance().queryNumber(localContext, numberNet, callType,
                needLevel ? 2000 : 5000,
                date, answeredValue, missedValue, new NetQueryCallback() {
                    @Override
                    public void onResult(NetQueryResult netQueryResult) {
                        result[0] = netQueryResult;
                    }
                });
        // Read as soon as requestJalsaVel returns. Only a result handed to onResult before that
        // point is seen; otherwise this is null and every caller treats it as no answer.
        return result[0];
    }

    /**
     * Plain holder filled by the network callback. found separates a hit from a miss; on a hit,
     * empty name and description mean a black mark given by type and count, otherwise a white
     * entry. source is a source name, turned into an index with getTmIndex when stored.
     */
    public static class NetQueryResult {
        public String name;
        public String description;
        public String type;
        public String count;
        public boolean found;
        public String source;
    }

    /**
     * Upsert keyed on number: an UPDATE first, and an INSERT only when it touched no row. An empty
     * source falls back to the current one, and the name is stored as its index. Unlike
     * updateFromNet it leaves any white row for the same number in place. Errors are logged and
     * dropped.
     */
    void insertBlack(String number, String type, String cnt, String source) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("flag_type", type);
        values.put("flag_count", cnt);
        if (TextUtils.isEmpty(source)) {
            source = JalsaVelUtils.getTm(context);
        }
        values.put("source", JalsaVelUtils.getTmIndex(context, source));
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                return;
            }
            int res = db.update("black", values, "number=?",
                    new String[]{number});
            if (res == 0) {
                db.insert("black", null, values);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "insertBlackInner error:" + e);
        }
    }

    /**
     * Same upsert for the white table; any black row for the number is left in place.
     */
    void insertWhite(String number, String name, String describe, String source) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("name", name);
        values.put("descripe", describe);
        if (TextUtils.isEmpty(source)) {
            source = JalsaVelUtils.getTm(context);
        }
        values.put("source", JalsaVelUtils.getTmIndex(context, source));
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                return;
            }
            int res = db.update("white", values, "number=?",
                    new String[]{number});
            if (res == 0) {
                db.insert("white", null, values);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "insertWhiteInner error:" + e);
        }
    }

    /**
     * Applies the recognize_setting flag to both the query switch and the improve-accuracy switch,
     * passing en_from along, then sets the agreement and privacy version to 2. Null values do
     * nothing.
     */
    private void setRecognizeSetting(ContentValues values) {
        if (values == null) {
            return;
        }
        boolean isRecognizeSet = values.getAsBoolean("recognize_setting");
        LogUtils.logDebug(TAG, "JalsaVelProvider--setRecognizeSetting setting: "
                + isRecognizeSet);
        Context ctx = JalsaVelUtils.getNonNullContext(getContext());
        JalsaVelUtils.setJalsaVelQuery(ctx, isRecognizeSet, false, values.getAsString("en_from"));
        JalsaVelUtils.setImproveJalsaVelQuery(ctx, isRecognizeSet);
        JalsaVelUtils.setAgreementAndPrivacyVersion(ctx, 2, "");
    }

    /**
     * Queries the white or the black table by flag with the caller's arguments passed through;
     * SQLite errors give null.
     */
    private Cursor fillCursorNormalOther(boolean isWhite, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        try {
            cursor = database.query(isWhite ? "white" : "black", projection,
                    selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
            cursor = null;
        }
        return cursor;
    }

    /**
     * Runs after fillCursorFromCallLog has returned the cursor, so its results reach callers
     * through the tables on a later query. Custom
     * vendors use the batch third-party lookup; all others use the local file.
     */
    private void executeQueryFileAsync(final MatrixCursor cursor, final Set<String> numberSet) {
        ThreadManager.getInstance().execute(new ThreadManager.NamedRunnable("ExecuteQueryFile") {
            @Override
            public void run() {
                try {
                    if (ThirdJalsaVelManager.requireInstance().isCustomVendor()) {
                        LogUtils.logDebug(TAG, "fillCursorFromCallLog find tecent");
                        fillCursorFromThirdJalsaVelBatch(cursor, numberSet, false);
                    } else {
                        LogUtils.logDebug(TAG, "fillCursorFromCallLog find another");
                        fillCursorFromFile(cursor, numberSet);
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "executeQueryFile error: code = " + e);
                }
                // Logged after the try, whether or not the lookup threw.
                LogUtils.logInfo(TAG, "executeQueryFile success");
            }
        });
    }
}
