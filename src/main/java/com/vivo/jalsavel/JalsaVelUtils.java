/*
 * Maps between the flag-type keys, localized labels and numeric codes of the number-marking
 * feature, keeps its switches and tm values in the preferences from FbeUtils.getSharedPreferences,
 * and mirrors some of them into the Settings tables. It also queries this app's content provider
 * for block-list, third-party and police-check rows, and reads the call log for the latest call
 * with a number. The number helpers normalize, mask and expand phone numbers; buildNumberVariants
 * and buildNumberSelection produce matching arguments and placeholders for one query. Several
 * lookups are cached in static fields on first success and are not read again for the life of the
 * process. isJalsaVelEnabled and isImproveAccuracyEnabled fall back to checkSetupWizardStatus,
 * which can switch the feature on at most once after the device is provisioned.
 */
package com.vivo.jalsavel;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FtBuild;
import android.os.StatFs;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.vivo.common.provider.NumberLocalQuery;
import com.vivo.identifier.IdentifierManager;
import com.vivo.jalsavel.ui.JalsaVelExplainActivity;
import com.vivo.jalsavel.ui.JalsaVelExplainDetailActivity;
import com.vivo.jalsavel.update.JalsaVelUpdateUtil;
import com.vivo.third.jalsavel.ThirdJalsaVelManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.HashMap;

import encoder.NumberEncoder;
import app.location.CityCodeProvider;
import utils.DeviceUtils;
import app.thirdparty.crypto.ThirdPartyManager;
import app.tracking.EventReporter;
import app.jalsavel.util.FbeUtils;
import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;
import app.jalsavel.util.SystemPropertiesCompat;

/**
 * All members are static and no instance is ever created here; state shared between calls lives in
 * the static fields below and in the preferences store.
 */
public class JalsaVelUtils {

    /**
     * Shortest length, 11, that buildNumberVariants expands into prefixed variants; a shorter
     * number, or one that drops below 11 once "+86" or "0086" is removed, is looked up as given.
     */
    private static int minNumberLength = 11;

    /**
     * setIncomingGuideEnabled notifies observers of this URI, and buildIncomingGuideCursor
     * supplies the row they read back.
     */
    public static final Uri incomingGuideUri = Uri.parse("content://jalsavel/number_mark_incoming_guide");

    /**
     * Tri-state cache for isSupport360: null until this app's metadata has been read successfully,
     * then fixed for the process.
     */
    private static Boolean support360 = null;

    /**
     * Only ever null or true: isDeviceProvisioned stores true once the device reports provisioned
     * and never stores false, so an unprovisioned device is checked again on each call.
     */
    private static Boolean deviceProvisioned = null;

    /**
     * Set to true once checkSetupWizardStatus has applied or found the setup-wizard choice; after
     * that the method no longer reads or writes Settings in this process.
     */
    private static Boolean setupWizardProcessed = null;
    /**
     * Read once at class load through SystemPropertiesCompat; marketName falls back to "" when the
     * property is missing.
     */
    public static final String romType = SystemPropertiesCompat.get("ro.vivo.rom");
    public static final String marketName = SystemPropertiesCompat.get("ro.vivo.market.name", "");

    /**
     * Allowed sixth characters after the "12583" prefix, checked by isSpecialPrefixed.
     */
    private static final String[] harassmentTypeCodes = {"1", "2", "3"};

    /**
     * Reflective handle on NumberLocalQuery.splitNumber, looked up together with numberLocalQuery;
     * it stays null when the method is absent and is not looked up again after that.
     */
    private static Method splitNumberMethod = null;

    /**
     * Set through setMode and not persisted, so it is 0 after every process start; only the value
     * 2 is tested, by isModeTwo and isAltTheme.
     */
    private static int mode;

    public static final String productSeries = SystemPropertiesCompat.get("ro.vivo.product.series", "");

    /**
     * Read once at class load and true only when the property is exactly "yes". It is public and
     * not final, so other code can change it; getLogState reads it on each call.
     */
    public static boolean debugEnabled = "yes".equals(SystemPropertiesCompat.get("persist.sys.jalsavel.debug", ""));

    private static int counter = 0;

    /**
     * Product properties read once at class load; the second argument is the value used when the
     * property is missing.
     */
    public static final String productVersion = SystemPropertiesCompat.get("ro.vivo.product.version", "product.version");
    public static final String productModel = SystemPropertiesCompat.get("ro.product.model", "product.model");
    public static final String vivoProductModel = SystemPropertiesCompat.get("ro.vivo.product.model", "");
    /**
     * Read once at class load with "-1" as default; isSpecialPrefixed acts only when it is "1".
     */
    private static final String heduohaoSetting = SystemPropertiesCompat.get("persist.radio.vivo.heduohao", "-1");
    @Deprecated
    public static final boolean ctsAdbEnabled = "YES".equals(SystemPropertiesCompat.get("persist.vivo.cts.adb.enable", "").toUpperCase());
    /**
     * Tables of this app's content provider: queryFlagType reads black, queryCompanyInfo reads the
     * third-party pair, dealInfoTable and isPoliceDescriptionPassed use the other info table, and
     * setTm, setCurrentTm and applyTempTm notify tm_info.
     */
    public static final Uri customerUri = Uri.parse("content://jalsavel/customer");
    public static final Uri blackUri = Uri.parse("content://jalsavel/black");
    public static final Uri whiteUri = Uri.parse("content://jalsavel/white");
    public static final Uri thirdPartyCompaniesUri = Uri.parse("content://jalsavel/third_party_companies");
    public static final Uri thirdPartyInfoUri = Uri.parse("content://jalsavel/third_party_info");
    public static final Uri thirdPartyCompaniesOtherUri = Uri.parse("content://jalsavel/third_party_companies_other");
    public static final Uri thirdPartyInfoOtherUri = Uri.parse("content://jalsavel/third_party_info_other");
    public static final Uri carrierUri = Uri.parse("content://jalsavel/carrier");
    public static final Uri tmInfoUri = Uri.parse("content://jalsavel/tm_info");
    public static final Uri harassmentInterceptUri = Uri.parse("content://jalsavel/harassment_intercept");

    /**
     * Created on the first splitNumberByLocalQuery call for a number starting with "0", from the
     * application context, and kept for the process.
     */
    private static NumberLocalQuery numberLocalQuery;

    /**
     * Device-type property shared by isFoldableRom and isTablet; empty means not read yet, and
     * "--" marks a failed read so neither method retries.
     */
    private static String deviceType = "";

    /**
     * Column order matters: queryLastCallInfo reads index 0 as the call time and index 1 as the
     * duration.
     */
    public static final String[] callLogProjection = {"date", "duration", "type"};

    /**
     * Tried in this order by normalizeNumber, which removes only the first prefix that leaves at
     * least 11 characters behind.
     */
    private static final String[] countryCodePrefixes = {"86", "+86", "17951", "12593", "17911", "12520", "12580", "125862", "0086", "+0086"};
    /**
     * Identifiers fetched lazily through IdentifierManager; each stays null after a failed fetch,
     * so the next call tries again.
     */
    private static String oaid = null;
    private static String vaid = null;
    private static String aaid = null;

    /**
     * Guards the first fetch of oaid, vaid and aaid so concurrent callers do not each call
     * IdentifierManager; all three share this one lock.
     */
    private static final Object idLock = new Object();

    /**
     * Accepts either a localized flag label or its numeric code "1" to "12" and returns the
     * matching "flag_type_N" key; "0", empty or unmatched input gives "". Example: "5", or the
     * telecom-fraud label, gives "flag_type_5". Labels come from getAppContext, so matching
     * follows the app's current locale.
     */
    public static String getFlagTypeFromCode(String code) {
        Context appContext = getAppContext();
        return TextUtils.isEmpty(code) ? "" : code.equals("0") ? "" : (code.equals(appContext.getString(R.string.personal_advertisement_label)) || code.equals("1")) ? "flag_type_1" : (code.equals(appContext.getString(R.string.commercial_advertisement_label)) || code.equals("2")) ? "flag_type_2" : (code.equals(appContext.getString(R.string.flag_label_agency)) || code.equals("3")) ? "flag_type_3" : (code.equals(appContext.getString(R.string.flag_label_estate)) || code.equals("4")) ? "flag_type_4" : (code.equals(appContext.getString(R.string.telecom_fraud_label)) || code.equals("5")) ? "flag_type_5" : (code.equals(appContext.getString(R.string.phishing_scamming_label)) || code.equals("6")) ? "flag_type_6" : (code.equals(appContext.getString(R.string.service_cheat_label)) || code.equals("7")) ? "flag_type_7" : (code.equals(appContext.getString(R.string.include_virus_label)) || code.equals("8")) ? "flag_type_8" : (code.equals(appContext.getString(R.string.flag_label_rental)) || code.equals("9")) ? "flag_type_9" : (code.equals(appContext.getString(R.string.flag_label_property)) || code.equals("10")) ? "flag_type_10" : (code.equals(appContext.getString(R.string.subscription_label)) || code.equals("11")) ? "flag_type_11" : (code.equals(appContext.getString(R.string.expenses_label)) || code.equals("12")) ? "flag_type_12" : "";
    }

    /**
     * True only for the six masked keys "1xxx" to "6xxx"; getHarassmentInterceptLevel relies on
     * this before reading the leading digit.
     */
    private static boolean isFlagCode(String num) {
        boolean is1xxx = "1xxx".equals(num);
        boolean is2xxx = "2xxx".equals(num);
        boolean is3xxx = "3xxx".equals(num);
        boolean is4xxx = "4xxx".equals(num);
        boolean is5xxx = "5xxx".equals(num);
        boolean is6xxx = "6xxx".equals(num);
        if (is1xxx || is2xxx || is3xxx || is4xxx || is5xxx || is6xxx) {
            return true;
        }
        return false;
    }

    /**
     * Compares against the localized flag names plus the trusting block type; matching is exact,
     * so a label from another locale or with extra spaces does not count.
     */
    public static boolean isHarassmentFlag(String num, Context context) {
        return !TextUtils.isEmpty(num) && (num.equals(context.getString(R.string.flag_name_nuisance))
                || num.equals(context.getString(R.string.flag_name_promotion)) || num.equals(context.getString(R.string.flag_name_job_agency))
                || num.equals(context.getString(R.string.flag_name_property_sales)) || num.equals(context.getString(R.string.flag_name_fraud))
                || num.equals(context.getString(R.string.flag_name_phishing)) || num.equals(context.getString(R.string.flag_name_service_scam))
                || num.equals(context.getString(R.string.flag_name_virus)) || num.equals(context.getString(R.string.flag_name_real_estate))
                || num.equals(context.getString(R.string.flag_name_house_rental)) || num.equals(context.getString(R.string.flag_name_subscription))
                || num.equals(context.getString(R.string.flag_name_fees)) || num.equals(context.getString(R.string.call_block_setting_type_trusting)));
    }

    /**
     * Turns a stored name, either a short key or a localized display name, into the localized
     * display name, so applying it to its own output gives the same value. A null or empty name
     * comes back unchanged, as does any name not listed.
     */
    public static String getTmDisplayName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        Context appContext = getAppContext();
        if (name.equals(appContext.getString(R.string.dhb_culture_name)) || name.equals("dhb")) {
            return appContext.getString(R.string.dhb_culture_name);
        }
        if (name.equals(appContext.getString(R.string.teddy_culture_name)) || name.equals("teddy") || name.equals(appContext.getString(R.string.teddy_zh))
                || name.equals("Teddy Mobile")) {
            return appContext.getString(R.string.teddy_culture_name);
        }
        if (name.equals("Tencent Cloud")) {
            return appContext.getString(R.string.tecent_culture_name);
        }
        if (name.equals("360")) {
            return "360";
        }
        return name;
    }

    /**
     * Masked keys "Nxxx" give 100+N (101 to 106), "flag_type_N" keys give 200+N (201 to 212), any
     * other non-empty string gives 107 and empty gives -1. Example: "flag_type_7" gives 207.
     */
    public static int getFlagTypeCodeNumber(String flagTypeCode) {
        if (TextUtils.isEmpty(flagTypeCode)) {
            return -1;
        }
        return flagTypeCode.equals("1xxx") ? 101 : flagTypeCode.equals("2xxx") ? 102 : flagTypeCode.equals("3xxx") ? 103 : flagTypeCode.equals("4xxx") ? 104 : flagTypeCode.equals("5xxx") ? 105 : flagTypeCode.equals("6xxx") ? 106 : flagTypeCode.equals("flag_type_1") ? 201 : flagTypeCode.equals("flag_type_2") ? 202 : flagTypeCode.equals("flag_type_3") ? 203 : flagTypeCode.equals("flag_type_4") ? 204 : flagTypeCode.equals("flag_type_5") ? 205 : flagTypeCode.equals("flag_type_6") ? 206 : flagTypeCode.equals("flag_type_7") ? 207 : flagTypeCode.equals("flag_type_8") ? 208 : flagTypeCode.equals("flag_type_9") ? 209 : flagTypeCode.equals("flag_type_10") ? 210 : flagTypeCode.equals("flag_type_11") ? 211 : flagTypeCode.equals("flag_type_12") ? 212 : 107;
    }

    /**
     * Ranks the localized block-type names 1 to 6 in the order tested below; a null context or
     * empty type gives -1.
     */
    public static int getFlagTypeRank(String type, Context context) {
        if (context == null || TextUtils.isEmpty(type)) {
            return -1;
        }
        if (context.getString(R.string.call_block_setting_type_spam).equals(type)) {
            return 1;
        }
        if (context.getString(R.string.call_block_setting_type_fraud).equals(type)) {
            return 2;
        }
        if (context.getString(R.string.call_block_setting_type_advertising).equals(type)) {
            return 3;
        }
        if (context.getString(R.string.call_block_setting_type_scare).equals(type)) {
            return 4;
        }
        if (context.getString(R.string.call_block_setting_type_shoplist).equals(type)) {
            return 5;
        }
        if (context.getString(R.string.call_block_setting_type_trusting).equals(type)) {
            return 6;
        }
        // type is known non-empty at this point, so this always yields 7 for any unmatched type.
        return !TextUtils.isEmpty(type) ? 7 : -1;
    }

    /**
     * Uses a numbering different from getFlagTypeRank and getFlagTypeCode (spam 4, advertising 1,
     * scare 5, fraud 3, shoplist 2, trusting 6), so the three must not be swapped; unmatched types
     * give -1. context must not be null.
     */
    public static int getFlagTypeNumber(String type, Context context) {
        return context.getString(R.string.call_block_setting_type_spam).equals(type) ? 4 : context.getString(R.string.call_block_setting_type_advertising).equals(type) ? 1 : context.getString(R.string.call_block_setting_type_scare).equals(type) ? 5 : context.getString(R.string.call_block_setting_type_fraud).equals(type) ? 3 : context.getString(R.string.call_block_setting_type_shoplist).equals(type) ? 2 : context.getString(R.string.call_block_setting_type_trusting).equals(type) ? 6 : -1;
    }

    /**
     * Another numbering again: spam 1, advertising 2, scare 3, fraud 4, shoplist 5; trusting and
     * anything else give 0. context must not be null.
     */
    public static int getFlagTypeCode(String key, Context context) {
        return context.getString(R.string.call_block_setting_type_spam).equals(key) ? 1 : context.getString(R.string.call_block_setting_type_advertising).equals(key) ? 2 : context.getString(R.string.call_block_setting_type_scare).equals(key) ? 3 : context.getString(R.string.call_block_setting_type_fraud).equals(key) ? 4 : context.getString(R.string.call_block_setting_type_shoplist).equals(key) ? 5 : 0;
    }

    /**
     * Severity level for a key; masked and flag_type keys share the scale 1 to 6 but in a
     * different order. Example: "4xxx" gives 2 and "flag_type_5" also gives 2, while
     * "flag_type_6", "flag_type_7" and "flag_type_8" have no level and give -1, as does empty
     * input.
     */
    public static int getFlagTypeLevel(String flagTypeLevel) {
        if (TextUtils.isEmpty(flagTypeLevel)) {
            return -1;
        }
        if (flagTypeLevel.equals("1xxx")) {
            return 1;
        }
        if (flagTypeLevel.equals("2xxx")) {
            return 3;
        }
        if (flagTypeLevel.equals("3xxx")) {
            return 4;
        }
        if (flagTypeLevel.equals("4xxx")) {
            return 2;
        }
        if (flagTypeLevel.equals("5xxx")) {
            return 5;
        }
        if (flagTypeLevel.equals("6xxx")) {
            return 6;
        }
        if (flagTypeLevel.equals("flag_type_1")) {
            return 1;
        }
        if (flagTypeLevel.equals("flag_type_5")) {
            return 2;
        }
        if (flagTypeLevel.equals("flag_type_2")) {
            return 3;
        }
        if (flagTypeLevel.equals("flag_type_3")) {
            return 4;
        }
        if (flagTypeLevel.equals("flag_type_11")) {
            return 5;
        }
        if (flagTypeLevel.equals("flag_type_12")) {
            return 5;
        }
        if (flagTypeLevel.equals("flag_type_4")) {
            return 6;
        }
        if (flagTypeLevel.equals("flag_type_9")) {
            return 6;
        }
        return flagTypeLevel.equals("flag_type_10") ? 6 : -1;
    }

    /**
     * Index 1 to 10 for a block-type or flag name, with 0 for empty, unknown or no context. Each
     * nested test negates a match, so the return after a test's closing brace is reached when any
     * name in that group matches; groups are tried outermost first and the first match wins.
     */
    public static int getFlagTypeIndex(Context context, String type) {
        Context nonNullContext = getNonNullContext(context);
        if (TextUtils.isEmpty(type) || nonNullContext == null) {
            return 0;
        }
        if (!TextUtils.equals(type, nonNullContext.getString(R.string.call_block_setting_type_spam)) && !TextUtils.equals(type, nonNullContext.getString(R.string.flag_name_nuisance))) {
            if (!TextUtils.equals(type, nonNullContext.getString(R.string.call_block_setting_type_advertising)) && !TextUtils.equals(type, nonNullContext.getString(R.string.flag_name_promotion))) {
                if (!TextUtils.equals(type, nonNullContext.getString(R.string.call_block_setting_type_scare)) && !TextUtils.equals(type, nonNullContext.getString(R.string.flag_name_job_agency))) {
                    // Four names share index 4: property sales, house rental, trusting and real
                    // estate.
                    if (!TextUtils.equals(type, nonNullContext.getString(R.string.flag_name_property_sales))
                            && !TextUtils.equals(type, nonNullContext.getString(R.string.flag_name_house_rental))
                            && !TextUtils.equals(type, nonNullContext.getString(R.string.call_block_setting_type_trusting))
                            && !TextUtils.equals(type, nonNullContext.getString(R.string.flag_name_real_estate))) {
                        if (!TextUtils.equals(type, nonNullContext.getString(R.string.call_block_setting_type_fraud)) && !TextUtils.equals(type, nonNullContext.getString(R.string.flag_name_fraud))) {
                            if (TextUtils.equals(type, nonNullContext.getString(R.string.flag_name_phishing))) {
                                return 6;
                            }
                            if (TextUtils.equals(type, nonNullContext.getString(R.string.flag_name_service_scam))) {
                                return 7;
                            }
                            if (TextUtils.equals(type, nonNullContext.getString(R.string.flag_name_virus))) {
                                return 8;
                            }
                            // Shoplist and subscription share index 9; fees gives 10, and anything
                            // left over falls to 0.
                            if (!TextUtils.equals(type, nonNullContext.getString(R.string.call_block_setting_type_shoplist)) && !TextUtils.equals(type, nonNullContext.getString(R.string.flag_name_subscription))) {
                                if (TextUtils.equals(type, nonNullContext.getString(R.string.flag_name_fees))) {
                                    return 10;
                                }
                                return 0;
                            }
                            return 9;
                        }
                        return 5;
                    }
                    return 4;
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Position of a localized tm name in a fixed order 0 to 5; getTmNameByIndex is its inverse. An
     * empty or unknown name, or no context, gives -1.
     */
    public static int getTmIndex(Context context, String tm) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext != null && !TextUtils.isEmpty(tm)) {
            if (TextUtils.equals(tm, nonNullContext.getString(R.string.dhb_culture_name))) {
                return 0;
            }
            if (TextUtils.equals(tm, nonNullContext.getString(R.string.teddy_culture_name))) {
                return 1;
            }
            if (TextUtils.equals(tm, nonNullContext.getString(R.string.tecent_culture_name))) {
                return 2;
            }
            // Matched as a literal rather than a resource string, so the same text works in every
            // locale.
            if (TextUtils.equals(tm, "360")) {
                return 3;
            }
            if (TextUtils.equals(tm, nonNullContext.getString(R.string.riyun_culture_name))) {
                return 4;
            }
            if (TextUtils.equals(tm, nonNullContext.getString(R.string.vivo_culture_name))) {
                return 5;
            }
        }
        return -1;
    }

    /**
     * Inverse of getTmIndex for indexes 0 to 5; -1 or any other index gives an empty string.
     */
    public static String getTmNameByIndex(Context context, int index) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext != null && index != -1) {
            if (index == 0) {
                return nonNullContext.getString(R.string.dhb_culture_name);
            }
            if (index == 1) {
                return nonNullContext.getString(R.string.teddy_culture_name);
            }
            if (index == 2) {
                return nonNullContext.getString(R.string.tecent_culture_name);
            }
            if (index == 3) {
                return "360";
            }
            if (index == 4) {
                return nonNullContext.getString(R.string.riyun_culture_name);
            }
            if (index == 5) {
                return nonNullContext.getString(R.string.vivo_culture_name);
            }
        }
        return "";
    }

    /**
     * Turns a masked key "1xxx" to "6xxx" or a "flag_type_N" key into its localized name. Several
     * keys share a name (flag_type_4, 9 and 10 all give the trusting name), so the mapping cannot
     * be reversed exactly; an unknown key is returned unchanged.
     */
    public static String getFlagTypeName(String key, Context context) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return "";
        }
        return key.equals("1xxx") ? nonNullContext.getString(R.string.call_block_setting_type_spam) : key.equals("2xxx") ? nonNullContext.getString(R.string.call_block_setting_type_advertising) : key.equals("3xxx") ? nonNullContext.getString(R.string.call_block_setting_type_scare) : key.equals("4xxx") ? nonNullContext.getString(R.string.call_block_setting_type_fraud) : key.equals("5xxx") ? nonNullContext.getString(R.string.call_block_setting_type_shoplist) : key.equals("6xxx") ? nonNullContext.getString(R.string.call_block_setting_type_trusting) : key.equals("flag_type_1") ? nonNullContext.getString(R.string.flag_name_nuisance) : key.equals("flag_type_2") ? nonNullContext.getString(R.string.call_block_setting_type_advertising) : key.equals("flag_type_3") ? nonNullContext.getString(R.string.call_block_setting_type_scare) : key.equals("flag_type_4") ? nonNullContext.getString(R.string.call_block_setting_type_trusting) : key.equals("flag_type_5") ? nonNullContext.getString(R.string.flag_name_fraud) : key.equals("flag_type_6") ? nonNullContext.getString(R.string.flag_name_phishing) : key.equals("flag_type_7") ? nonNullContext.getString(R.string.flag_name_service_scam) : key.equals("flag_type_8") ? nonNullContext.getString(R.string.flag_name_virus) : key.equals("flag_type_9") ? nonNullContext.getString(R.string.call_block_setting_type_trusting) : key.equals("flag_type_10") ? nonNullContext.getString(R.string.call_block_setting_type_trusting) : key.equals("flag_type_11") ? nonNullContext.getString(R.string.flag_name_subscription) : key.equals("flag_type_12") ? nonNullContext.getString(R.string.flag_name_fees) : key;
    }

    /**
     * Reverse of the masked half of getFlagTypeName: a localized block-type name becomes "1xxx" to
     * "6xxx", and any other key passes through unchanged. context must not be null.
     */
    public static String getFlagTypeMaskedName(String key, Context context) {
        return context.getString(R.string.call_block_setting_type_spam).equals(key) ? "1xxx" : context.getString(R.string.call_block_setting_type_advertising).equals(key) ? "2xxx" : context.getString(R.string.call_block_setting_type_scare).equals(key) ? "3xxx" : context.getString(R.string.call_block_setting_type_fraud).equals(key) ? "4xxx" : context.getString(R.string.call_block_setting_type_shoplist).equals(key) ? "5xxx" : context.getString(R.string.call_block_setting_type_trusting).equals(key) ? "6xxx" : key;
    }

    /**
     * Reads flag_type for an exact number match in the block-list table; a missing row, an empty
     * value, an exception, a null context or an empty number all give "". When several rows match,
     * only the first is read.
     */
    public static String queryFlagType(Context context, String number) {
        if (context != null && !TextUtils.isEmpty(number)) {
            String flagType = null;
            Cursor cursor = null;
            try {
                // The number is matched exactly as passed, so callers must use the same form that
                // was stored in the block list.
                cursor = context.getContentResolver().query(blackUri, new String[]{"flag_type"}, "number=?", new String[]{number}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("flag_type");
                    flagType = cursor.getString(index);
                }
                if (TextUtils.isEmpty(flagType)) {
                    return "";
                }
                return flagType;
            } catch (Exception e) {
                LogUtils.logError("JalsaVelUtils", e.toString());
            } finally {
                // Runs on every exit of the try, including the early returns above, so the cursor
                // is closed on each path.
                closeQuietly(cursor);
            }
            return "";
        }
        return "";
    }

    /**
     * Two-step lookup: the encoded and encrypted number finds a company id in the third-party info
     * table, and that id finds the encrypted company description and the company number. Returns
     * {description, company number}, or null when either step finds nothing or fails.
     */
    public static String[] queryCompanyInfo(Context context, SQLiteDatabase db, ThirdPartyManager dataManager, String number) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return null;
        }
        String[] orgInfo = new String[2];
        // Provider calls from here run with this process's identity rather than the binder
        // caller's; every later exit restores it, either in the branch below or in the second
        // finally.
        long callingIdentity = Binder.clearCallingIdentity();
        String companyId = null;
        Cursor cursor = null;
        try {
            // Stored numbers are encrypted, so the lookup key must pass through the same
            // NumberEncoder.encode and default-provider encrypt steps used when the rows were
            // written.
            String encryptedNumber = dataManager.getDefaultProvider().encrypt(nonNullContext, NumberEncoder.encode(number));
            cursor = nonNullContext.getContentResolver().query(thirdPartyInfoUri, new String[]{"descripe"}, "number=?", new String[]{encryptedNumber}, null);
            if (cursor != null && cursor.moveToFirst()) {
                companyId = cursor.getString(cursor.getColumnIndex("descripe"));
            }
        } catch (Exception e) {
            LogUtils.logError("JalsaVelUtils", e.toString());
        } finally {
            closeQuietly(cursor);
        }
        // With no company id the second query is skipped, so identity has to be restored here; the
        // finally of the second try is never reached on this path.
        if (TextUtils.isEmpty(companyId)) {
            if (callingIdentity != -1L) {
                Binder.restoreCallingIdentity(callingIdentity);
            }
            return null;
        }
        cursor = null;
        try {
            // The company id from the first step is the _id of the companies row.
            cursor = nonNullContext.getContentResolver().query(thirdPartyCompaniesUri, new String[]{"descripe", "company_number"}, "_id=?", new String[]{companyId}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // Only the description is decrypted; the company number is returned as stored.
            orgInfo[0] = dataManager.getDefaultProvider().decrypt(nonNullContext, cursor.getString(cursor.getColumnIndex("descripe")));
            orgInfo[1] = cursor.getString(cursor.getColumnIndex("company_number"));
            return orgInfo;
        } catch (Exception e) {
            LogUtils.logError("JalsaVelUtils", e.toString());
            return null;
        } finally {
            if (callingIdentity != -1L) {
                Binder.restoreCallingIdentity(callingIdentity);
            }
            closeQuietly(cursor);
        }
    }

    /**
     * Returns the intercept setting stored under type + "_harassment_intercept", with built-in
     * defaults for "teddy" and "dhb" and "" for any other type; the default is used when the key
     * was never written or the preferences are unavailable.
     */
    public static String getHarassmentIntercept(Context context, String type) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        String intercept_hit = "";
        if ("teddy".equals(type)) {
            intercept_hit = "1/2/3/5/11,12";
        } else if ("dhb".equals(type)) {
            intercept_hit = "1/2/3/5/0";
        }
        if (sharedPreferences == null) {
            return intercept_hit;
        }
        return sharedPreferences.getString(type + "_harassment_intercept", intercept_hit);
    }

    /**
     * Level for a flag code: a masked key gives its leading digit, so "3xxx" gives 3; a
     * "flag_type_N" key is mapped through HarassmentInterceptMapData for the current tm and the
     * category is raised by one; anything else gives 0.
     */
    public static int getHarassmentInterceptLevel(Context context, String code) {
        if (isFlagCode(code)) {
            // The substring is a single digit 1 to 6 because isFlagCode passed, so the parse
            // cannot fail.
            return Integer.valueOf(code.substring(0, 1));
        }
        String index = extractFlagTypeIndex(code);
        // "flag_type_" with nothing after it also yields "-1" here and so falls through to 0.
        if (!"-1".equals(index)) {
            String tm = getTm(context);
            return JalsaVelData.HarassmentInterceptMapData.INSTANCE.getInterceptCategory(tm, index) + 1;
        }
        return 0;
    }

    /**
     * True only when the active network is available and of Wi-Fi type; a missing
     * ConnectivityManager or no active network gives false. Unlike isNetworkAvailable, there is no
     * fallback for a null context.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        boolean wifiConnected = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiConnected = true;
            }
        }
        return wifiConnected;
    }

    /**
     * Any available active network counts, of any type; a null context falls back to
     * getAppContext.
     */
    public static boolean isNetworkAvailable(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) nonNullContext.getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Launch failures are logged and swallowed, so callers get no signal that the screen did not
     * open.
     */
    public static void startExplainDetailActivity(Context context, String type) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, JalsaVelExplainDetailActivity.class);
        intent.putExtra("type", type);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("JalsaVelUtils", e.getMessage(), e);
        }
    }

    public static void startExplainActivity(Context context, String from, String type, String extra) {
        if (context == null) {
            return;
        }
        // ThirdJalsaVelManager decides the screen: with multi-company support the list screen
        // opens with from, otherwise the detail screen opens with type, as in
        // startExplainDetailActivity.
        if (ThirdJalsaVelManager.requireInstance().isMultiCompanySupport()) {
            Intent intent = new Intent(context, JalsaVelExplainActivity.class);
            intent.putExtra("from", from);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable("JalsaVelUtils", e.getMessage(), e);
            }
        } else {
            Intent intent = new Intent(context, JalsaVelExplainDetailActivity.class);
            intent.putExtra("type", type);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable("JalsaVelUtils", e.getMessage(), e);
            }
        }
    }

    /**
     * The "tm" preference wins; when it is empty the "current_tm" value is used, so clearing "tm"
     * makes current_tm visible again. Returns "" when neither is set or the preferences are
     * unavailable.
     */
    public static String getTm(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            LogUtils.logDebug("JalsaVelUtils", "getTm : tm is null");
            return "";
        }
        String localTm = getLocalTm(nonNullContext);
        if (TextUtils.isEmpty(localTm)) {
            localTm = getCurrentTm(nonNullContext);
        }
        LogUtils.logDebug("JalsaVelUtils", "getTm() = [" + localTm + "]");
        return localTm;
    }

    public static String getLocalTm(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return "";
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
        if (sharedPreferences == null) {
            return "";
        }
        LogUtils.logDebug("JalsaVelUtils", "getLocalTm() = [" + sharedPreferences.getString("tm", "") + "]");
        return sharedPreferences.getString("tm", "");
    }

    public static String getCurrentTm(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return "";
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
        if (sharedPreferences == null) {
            return "";
        }
        LogUtils.logDebug("JalsaVelUtils", "getCurrentTm() = [" + sharedPreferences.getString("current_tm", "") + "]");
        return sharedPreferences.getString("current_tm", "");
    }

    public static String getPackageTm(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return "";
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
        if (sharedPreferences == null) {
            return "";
        }
        LogUtils.logDebug("JalsaVelUtils", "getPackageTm() = [" + sharedPreferences.getString("package_tm", "") + "]");
        return sharedPreferences.getString("package_tm", "");
    }

    /**
     * Keeps the last number the server answered for from its own source (net identify), in the
     * same preferences as the tm values.
     */
    public static void saveQueriedNumber(Context context, String number) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(getNonNullContext(context));
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString("queried_number", number).apply();
        }
    }

    /**
     * 1 while the app logs in detail (LogUtils' verbose switches or the app's debug property),
     * else 0; sent to the server with each lookup.
     */
    public static int getLogState(Context context) {
        return LogUtils.isVerboseEnabled() || debugEnabled ? 1 : 0;
    }

    /**
     * Steps, in order: drop the six-character special prefix when isSpecialPrefixed matches, let
     * CityCodeProvider normalize, strip the first country or dial prefix that leaves at least 11
     * characters, then keep only dialable characters with PhoneNumberUtils.normalizeNumber.
     */
    public static String normalizeNumber(String number, boolean isReturnInternational, Context context) {
        // substring(6) relies on isSpecialPrefixed having required more than 8 characters.
        String num = isSpecialPrefixed(number) ? number.substring(6) : number;
        LogUtils.logDebug("JalsaVelUtils", "normalizeNumber start... ");
        String normalizedNum = CityCodeProvider.normalize(num, context);
        LogUtils.logDebug("JalsaVelUtils", "normalizeNumber end... " + maskNumber(normalizedNum));
        // An empty or null result from CityCodeProvider is returned as is, before any prefix
        // handling.
        if (TextUtils.isEmpty(normalizedNum)) {
            return normalizedNum;
        }
        for (String prefix : countryCodePrefixes) {
            // Example: "+8613912345678" has 14 characters; "86" does not match, "+86" does and
            // leaves 11, so it becomes "13912345678". A short number such as "+86110" keeps its
            // prefix because too little would remain.
            if (normalizedNum.startsWith(prefix) && normalizedNum.length() - prefix.length() >= 11) {
                normalizedNum = normalizedNum.substring(prefix.length());
                break;
            }
        }
        String normalizeNumber = PhoneNumberUtils.normalizeNumber(normalizedNum);
        // With isReturnInternational a leading "+" becomes "00", so "+441234567890" becomes
        // "00441234567890".
        if (isReturnInternational && normalizeNumber.startsWith("+")) {
            normalizeNumber = normalizeNumber.replace("+", "00");
        }
        return normalizeNumber;
    }

    /**
     * Masks digits for logging while keeping the shape: up to 8 characters is returned whole; 9 to
     * 12 keeps the first and last 4; longer keeps everything except the 4 characters before the
     * last 4. Spaces are never masked, and any exception returns the input.
     */
    public static String maskNumber(String number) {
        try {
            if (TextUtils.isEmpty(number)) {
                return number;
            }
            int length = number.length();
            if (length <= 8) {
                return number;
            }
            StringBuilder stringBuilder = new StringBuilder(length);
            int i = 0;
            char c;
            // Example: "13912345678" (11 characters) gives "1391xxx5678".
            if (length <= 12) {
                while (i < length) {
                    c = number.charAt(i);
                    if (i < 4 || i >= length - 4 || c == ' ') {
                        stringBuilder.append(c);
                    } else {
                        stringBuilder.append('x');
                    }
                    i++;
                }
            } else {
                // Example: "+8613912345678" (14 characters) keeps indexes 0 to 5 and 10 to 13,
                // giving "+86139xxxx5678".
                while (i < length) {
                    c = number.charAt(i);
                    if (i < length - 8 || i >= length - 4 || c == ' ') {
                        stringBuilder.append(c);
                    } else {
                        stringBuilder.append('x');
                    }
                    i++;
                }
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            return number;
        }
    }

    /**
     * Reads an int from another package's manifest metadata; 128 is PackageManager.GET_META_DATA,
     * without which metaData stays unset. A missing key, package or bundle gives 0, the same as a
     * stored 0.
     */
    public static int getAppMetaDataInt(Context context, String key, String packageName) {
        if (context == null) {
            return 0;
        }
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return 0;
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 128);
            if (applicationInfo == null) {
                return 0;
            }
            Bundle bundle = applicationInfo.metaData;
            if (bundle == null) {
                return 0;
            }
            return bundle.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError("JalsaVelUtils", "getAppMetaData e:" + e);
        }
        return 0;
    }

    /**
     * True when the contacts package's metadata says it contains the dialer; isSupport360,
     * isSupportGafzzx and isHarassOptimize use this to decide whether to consult the contacts
     * package as well as or instead of the dialer.
     */
    public static boolean isDialerContactsSupport(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.android.contacts", 128);
            if (applicationInfo == null) {
                return false;
            }
            Bundle bundle = applicationInfo.metaData;
            if (bundle == null) {
                return false;
            }
            LogUtils.logDebug("JalsaVelUtils", "isDialerContacts : getBoolean" + bundle.getBoolean("vivo.contacts.contains_dialer", false));
            return bundle.getBoolean("vivo.contacts.contains_dialer", false);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError("JalsaVelUtils", "isDialerContacts : Error" + e.toString());
            return false;
        }
    }

    /**
     * Support holds when the dialer package, or the contacts package if it contains the dialer,
     * sets the metadata int to 1. The result is cached only when this app's own metadata bundle
     * exists; otherwise support360 stays null, the method returns false and the check runs again
     * next time.
     */
    public static boolean isSupport360(Context context) {
        if (context == null) {
            return false;
        }
        if (support360 == null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // Only the presence of this app's own bundle is tested here; the values that
                // decide support come from the dialer and contacts packages.
                if (packageManager.getApplicationInfo("com.vivo.jalsavel", 128).metaData != null) {
                    boolean contactsSupport = isDialerContactsSupport(context) && getAppMetaDataInt(context, "vivo.support.360", "com.android.contacts") == 1;
                    support360 = getAppMetaDataInt(context, "vivo.support.360", "com.android.dialer") == 1 || contactsSupport;
                }
                LogUtils.logDebug("JalsaVelUtils", "isSupport360 = " + support360);
            } catch (Exception e) {
                // The exception is not cached, so the next call retries.
                LogUtils.logErrorWithThrowable("JalsaVelUtils", "isSupport360 exception", e);
                return false;
            }
        }
        if (support360 == null || !support360.booleanValue()) {
            return false;
        }
        return true;
    }

    /**
     * Same rule as isSupport360 with a different metadata key, but nothing is cached: each call
     * reads the package metadata again.
     */
    public static boolean isSupportGafzzx(Context context) {
        if (context == null) {
            return false;
        }
        boolean contactsSupport = isDialerContactsSupport(context) && getAppMetaDataInt(context, "vivo.support.gafzzx", "com.android.contacts") == 1;
        return getAppMetaDataInt(context, "vivo.support.gafzzx", "com.android.dialer") == 1 || contactsSupport;
    }

    /**
     * Double-checked lazy load under idLock. A fetch that throws, or returns null, leaves the
     * field null and is retried on the next call; a null context falls back to getAppContext.
     */
    public static String getOaid(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return null;
        }
        if (oaid == null) {
            synchronized (idLock) {
                if (oaid == null) {
                    try {
                        oaid = IdentifierManager.getOAID(nonNullContext);
                    } catch (Exception e) {
                        LogUtils.logError("JalsaVelUtils", e.toString());
                    }
                }
            }
        }
        return oaid;
    }

    /**
     * Same pattern as getOaid with the same lock, so a first fetch of one identifier makes the
     * first fetch of another wait.
     */
    public static String getVaid(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return null;
        }
        if (vaid == null) {
            synchronized (idLock) {
                if (vaid == null) {
                    try {
                        vaid = IdentifierManager.getVAID(nonNullContext);
                    } catch (Exception e) {
                        LogUtils.logError("JalsaVelUtils", e.toString());
                    }
                }
            }
        }
        return vaid;
    }

    /**
     * Same pattern as getOaid and getVaid.
     */
    public static String getAaid(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return null;
        }
        if (aaid == null) {
            synchronized (idLock) {
                if (aaid == null) {
                    try {
                        aaid = IdentifierManager.getAAID(nonNullContext);
                    } catch (Exception e) {
                        LogUtils.logError("JalsaVelUtils", e.toString());
                    }
                }
            }
        }
        return aaid;
    }

    /**
     * Returns the first line of one of two id files, cached in preferences under "emmcId" after
     * the first successful read. If both files give nothing, the literal "emmcId" is returned and
     * nothing is cached, so the files are read again next time.
     */
    public static String getEmmcId(Context context) {
        Context nonNullContext = getNonNullContext(context);
        String emmcId = "emmcId";
        if (nonNullContext == null) {
            return "emmcId";
        }
        String id = null;
        try {
            SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
            if (sharedPreferences == null) {
                return "emmcId";
            }
            if (sharedPreferences.contains("emmcId")) {
                return sharedPreferences.getString("emmcId", "emmcId");
            }
            // The second file is read only when the first gives an empty result.
            id = readFileLine("sys/ufs/ufsid");
            if (TextUtils.isEmpty(id)) {
                id = readFileLine("sys/block/mmcblk0/device/cid");
            }
            if (!TextUtils.isEmpty(id)) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("emmcId", id);
                edit.apply();
                emmcId = id;
            }
        } catch (Exception e) {
            LogUtils.logError("JalsaVelUtils", e.toString());
            // After an exception the last value read is returned, which may be null.
            emmcId = id;
        }
        LogUtils.logVerbose("JalsaVelUtils", "emmcid: " + emmcId);
        return emmcId;
    }

    /**
     * Null is ignored and a failing close is only logged, so it can sit in finally blocks without
     * hiding an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                LogUtils.logError("JalsaVelUtils", e.toString());
            }
        }
    }

    /**
     * Stores the flag read by isServiceLineNumberEnabled, which defaults to false.
     */
    public static void setServiceLineNumberState(Context context, boolean state) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("service_line_number_state", state);
            edit.apply();
        }
    }

    public static boolean isServiceLineNumberEnabled(Context context) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean("service_line_number_state", false);
        }
        return false;
    }

    public static void setMode(int i) {
        mode = i;
    }

    public static boolean isModeTwo() {
        return mode == 2;
    }

    /**
     * Writes "current_tm" only when tm is non-empty and differs from the stored value. Observers
     * of tm_info are notified only when "tm" is empty, because only then does getTm return
     * current_tm and so reflect the change.
     */
    public static void setCurrentTm(Context context, String tm) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext != null) {
            SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
            if (sharedPreferences == null) {
                return;
            }
            if (!TextUtils.isEmpty(tm) && !TextUtils.equals(sharedPreferences.getString("current_tm", ""), tm)) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("current_tm", tm);
                edit.apply();
                if (TextUtils.isEmpty(sharedPreferences.getString("tm", ""))) {
                    nonNullContext.getContentResolver().notifyChange(Uri.parse("content://jalsavel/tm_info"), null);
                }
            }
        }
    }

    /**
     * Empties "tm" without notifying tm_info; getTm then falls back to current_tm.
     */
    public static void clearTm(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext != null) {
            SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
            if (sharedPreferences == null) {
                return;
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("tm", "");
            edit.apply();
        }
    }

    /**
     * Stored as given, empty included, with no change check and no notification.
     */
    public static void setPackageTm(Context context, String tm) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext != null) {
            SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
            if (sharedPreferences == null) {
                return;
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("package_tm", tm);
            edit.apply();
        }
    }

    /**
     * Only a non-empty, changed value is written, and each such change notifies tm_info so
     * observers reload.
     */
    public static void setTm(Context context, String tm) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext != null) {
            SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
            if (sharedPreferences == null) {
                return;
            }
            if (!TextUtils.isEmpty(tm) && !TextUtils.equals(sharedPreferences.getString("tm", ""), tm)) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("tm", tm);
                edit.apply();
                nonNullContext.getContentResolver().notifyChange(Uri.parse("content://jalsavel/tm_info"), null);
            }
        }
    }

    /**
     * Promotes a pending "temp_tm" into "tm" when it is non-empty and different, notifying tm_info
     * in that case. temp_tm is removed whether or not it was applied, so a pending value takes
     * effect at most once.
     */
    public static void applyTempTm(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext != null) {
            SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
            if (sharedPreferences == null) {
                return;
            }
            if (sharedPreferences.contains("temp_tm")) {
                String tempTm = sharedPreferences.getString("temp_tm", "");
                String currentTm = sharedPreferences.getString("tm", "");
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (!(TextUtils.isEmpty(tempTm) || TextUtils.equals(tempTm, currentTm))) {
                    edit.putString("tm", tempTm);
                    nonNullContext.getContentResolver().notifyChange(Uri.parse("content://jalsavel/tm_info"), null);
                }
                edit.remove("temp_tm");
                edit.apply();
            }
        }
    }

    /**
     * The stored switch wins; when it is off, the one-time setup-wizard check may still turn it on
     * and make this call return true.
     */
    public static boolean isJalsaVelEnabled(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return false;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
        if (sharedPreferences == null) {
            return false;
        }
        if (sharedPreferences.getBoolean("number_mark", false)) {
            return true;
        }
        return checkSetupWizardStatus(nonNullContext);
    }

    /**
     * enabled is reported as 1 or 0 only when source is non-empty. With flag true the preference is
     * left as it is, but Settings.System is still written.
     */
    public static void setJalsaVelQuery(Context context, boolean enabled, boolean flag, String source) {
        if (context == null) {
            LogUtils.logError("JalsaVelUtils", "fail to setJalsaVelQuery");
            return;
        }
        if (!TextUtils.isEmpty(source)) {
            int i;
            if (enabled) {
                i = 1;
            } else {
                i = 0;
            }
            EventReporter.reportSwitchState(source, i);
        }
        if (!flag) {
            SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
            if (sharedPreferences == null) {
                return;
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("number_mark", enabled);
            edit.apply();
        }
        // Settings.System is written on a ThreadManager worker, so it may land after this method
        // returns; the preference above is applied first.
        ThreadManager.getInstance().execute(new ThreadManager.NamedRunnable("updateSettings") {
            @Override
            public void run() {
                try {
                    LogUtils.logDebug("JalsaVelUtils", "set jalsavel_status " + enabled);
                    Settings.System.putInt(context.getContentResolver(), "jalsavel_status", enabled ? 1 : 0);
                } catch (Exception e) {
                    LogUtils.logError("JalsaVelUtils", "fail to call Settings.System.putInt(jalsavel_status), exception is " + e);
                }
            }
        });
    }

    /**
     * Defaults to true when the key is missing, the context cannot be resolved or the preferences
     * are unavailable.
     */
    public static boolean isJalsaVelIncomingGuide(Context context) {
        Context nonNullContext = getNonNullContext(context);
        boolean incomingGuide = true;
        if (nonNullContext == null) {
            return true;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
        if (sharedPreferences == null) {
            return true;
        }
        incomingGuide = sharedPreferences.getBoolean("number_mark_incoming_guide_key", incomingGuide);
        LogUtils.logInfo("JalsaVelUtils", "isJalsaVelIncomingGuide result = " + incomingGuide);
        return incomingGuide;
    }

    /**
     * Same key and default as isJalsaVelIncomingGuide, but a null context gives false instead of
     * falling back to getAppContext.
     */
    public static boolean isIncomingGuideKeyEnabled(Context context) {
        if (context == null) {
            LogUtils.logError("JalsaVelUtils", "fail to setJalsaVelQuery");
            return false;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return false;
        }
        return sharedPreferences.getBoolean("number_mark_incoming_guide_key", true);
    }

    /**
     * Saves the switch and notifies incomingGuideUri so observers can re-read it through
     * buildIncomingGuideCursor.
     */
    public static void setIncomingGuideEnabled(Context context, boolean enabled) {
        if (context == null) {
            LogUtils.logError("JalsaVelUtils", "fail to setJalsaVelQuery");
            return;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("number_mark_incoming_guide_key", enabled);
        edit.apply();
        context.getContentResolver().notifyChange(incomingGuideUri, null);
    }

    /**
     * One column and one row holding "true" or "false" as a string, taken from
     * isJalsaVelIncomingGuide and its defaults.
     */
    public static Cursor buildIncomingGuideCursor(Context context) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"number_mark_incoming_guide_key"}, 1);
        Object[] objArr = new Object[1];
        objArr[0] = String.valueOf(isJalsaVelIncomingGuide(context));
        matrixCursor.addRow(objArr);
        return matrixCursor;
    }

    /**
     * Marks a number as passed on a background thread: the number is encoded and encrypted with
     * the "Police_key" provider, then the row's descripe is set to "100" in the other third-party
     * info table. isPoliceDescriptionPassed reads this mark back.
     */
    public static void dealInfoTable(Context appContext, String number) {
        ThreadManager.getInstance().execute(new ThreadManager.NamedRunnable("dealInfoTable") {
            @Override
            public void run() {
                try {
                    ContentValues contentValues = new ContentValues();
                    Context context = JalsaVelUtils.getNonNullContext(appContext);
                    if (context == null) {
                        return;
                    }
                    // This provider differs from the default one queryCompanyInfo uses, so rows
                    // written here must be read with the same "Police_key" provider.
                    String num = ThirdPartyManager.getInstance(context).getProvider("Police_key").encrypt(context, NumberEncoder.encode(number));
                    contentValues.put("number", num);
                    contentValues.put("descripe", "100");
                    ContentResolver contentResolver = context.getContentResolver();
                    // An update count of 0 means no row for this number yet, so one is inserted;
                    // otherwise the existing row is overwritten.
                    if (contentResolver.update(JalsaVelUtils.thirdPartyInfoOtherUri, contentValues, "number=?", new String[]{num}) == 0) {
                        context.getContentResolver().insert(JalsaVelUtils.thirdPartyInfoOtherUri, contentValues);
                    }
                } catch (Exception e) {
                    LogUtils.logError("JalsaVelUtils", "dealInfoTable error: code = " + e);
                }
                LogUtils.logInfo("JalsaVelUtils", "dealInfoTable success");
            }
        });
    }

    /**
     * True only when the row for the encrypted number has descripe "100", the value dealInfoTable
     * writes. The number goes through the same encode and encrypt steps so the lookup matches;
     * provider calls run with this process's identity, restored in finally.
     */
    public static boolean isPoliceDescriptionPassed(Context context, String number) {
        String num = ThirdPartyManager.getInstance(context).getProvider("Police_key").encrypt(context, NumberEncoder.encode(number));
        long clearCallingIdentity = Binder.clearCallingIdentity();
        Cursor cursor = null;
        String description = null;
        try {
            cursor = context.getContentResolver().query(thirdPartyInfoOtherUri, new String[]{"descripe"}, "number=?", new String[]{num}, null);
            if (cursor != null && cursor.moveToFirst()) {
                description = cursor.getString(cursor.getColumnIndex("descripe"));
            }
            return description != null && description.equals("100");
        } catch (Exception e) {
            LogUtils.logError("JalsaVelUtils", e.toString());
            return false;
        } finally {
            if (clearCallingIdentity != -1L) {
                Binder.restoreCallingIdentity(clearCallingIdentity);
            }
            closeQuietly(cursor);
        }
    }

    /**
     * Reads "is_need_local_check", false by default, which setLocalTangoFileFlag writes.
     */
    public static boolean getLocalTangoFileFlag(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return false;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
        if (sharedPreferences == null) {
            return false;
        }
        boolean needLocalCheck = sharedPreferences.getBoolean("is_need_local_check", false);
        LogUtils.logDebug("JalsaVelUtils", "getLocalTangoFileFlag result: " + needLocalCheck);
        return needLocalCheck;
    }

    public static void setLocalTangoFileFlag(Context context, boolean needLocalCheck) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext != null) {
            LogUtils.logDebug("JalsaVelUtils", "setLocalTangoFileFlag value: " + needLocalCheck);
            SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
            if (sharedPreferences == null) {
                return;
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("is_need_local_check", needLocalCheck);
            edit.apply();
        }
    }

    /**
     * Defaults to false; setUpdatedOnlineConfig writes the same key.
     */
    public static boolean isUpdatedOnlineConfig(Context context) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean("is_updated_online_config", false);
        }
        return false;
    }

    public static void setUpdatedOnlineConfig(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("is_updated_online_config", enabled);
            edit.apply();
        }
    }

    /**
     * Side effects come before the read: when number mark is off, the version is reset to 2 in the
     * preference and Settings.Global, and the value read is then mirrored to Settings.Global.
     * isJalsaVelEnabled may itself run the setup-wizard check. Returns -1 without context or
     * preferences, 0 when never set.
     */
    public static int getAgreementVersion(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return -1;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
        if (sharedPreferences == null) {
            return -1;
        }
        if (!isJalsaVelEnabled(nonNullContext)) {
            setAgreementAndPrivacyVersion(nonNullContext, 2, "");
        }
        int i = sharedPreferences.getInt("agreement_and_privacy_version", 0);
        setAgreementVersionSetting(nonNullContext, i);
        LogUtils.logDebug("JalsaVelUtils", "getAgreementAndPrivacyVersion: " + i);
        return i;
    }

    /**
     * The final value depends on order: a tm equal to the literal below without isSupport360 first
     * forces false; then an agreement version of 1 or more, the tecent_culture_name tm, or number
     * mark being off forces true and overrides that. Example: that literal tm, unsupported, with
     * agreement version 2, stores true.
     */
    public static void setMultiSupport(Context context, boolean multiSupport) {
        if (context == null) {
            LogUtils.logError("JalsaVelUtils", "fail to setMultiSupport");
            return;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        if (TextUtils.equals(getTm(context), "360")) {
            if (!isSupport360(context)) {
                multiSupport = false;
            }
        }
        // getAgreementVersion is not a plain read here: it may reset the stored version and it
        // writes Settings.Global.
        if (getAgreementVersion(context) >= 1 || TextUtils.equals(getTm(context), context.getString(R.string.tecent_culture_name)) || !isJalsaVelEnabled(context)) {
            multiSupport = true;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("number_mark_multi_support", multiSupport);
        edit.apply();
    }

    /**
     * Defaults to false until setMultiSupport has run.
     */
    public static boolean getMultiSupport(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return false;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
        if (sharedPreferences == null) {
            return false;
        }
        boolean multiSupport = sharedPreferences.getBoolean("number_mark_multi_support", false);
        LogUtils.logDebug("JalsaVelUtils", "getMultiSupport: " + multiSupport);
        return multiSupport;
    }

    /**
     * Stores the version locally, then mirrors it to Settings.Global through
     * setAgreementVersionSetting.
     */
    public static void setAgreementAndPrivacyVersion(Context context, int agreementVersion, String appName) {
        if (context == null) {
            LogUtils.logError("JalsaVelUtils", "fail to setAgreementAndPrivacyVersion");
            return;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("agreement_and_privacy_version", agreementVersion);
        edit.apply();
        setAgreementVersionSetting(context, agreementVersion);
    }

    /**
     * The write runs on a ThreadManager worker, so it may complete after the caller returns;
     * failures are only logged.
     */
    public static void setAgreementVersionSetting(Context context, int version) {
        if (context != null) {
            ThreadManager.getInstance().execute(new ThreadManager.NamedRunnable("setJalsavelAgreementAndPrivacyVersion") {
                @Override
                public void run() {
                    try {
                        LogUtils.logDebug("JalsaVelUtils", "set setJalsavelSettingsAgreementAndPrivacyVersion " + version);
                        Settings.Global.putInt(context.getContentResolver(), "jalsavel_agreement_and_privacy_version", version);
                    } catch (Exception e) {
                        LogUtils.logError("JalsaVelUtils", "fail to call setJalsavelSettingsAgreementAndPrivacyVersion, exception is " + e);
                    }
                }
            });
        }
    }

    /**
     * Written to Settings.Secure on the calling thread; getAgreementStatus reads the same key.
     */
    public static void setShowFirstNewAgreementDialog(Context context, int status) {
        if (context != null) {
            try {
                Settings.Secure.putInt(context.getContentResolver(), "show_first_new_agreement_dialog", status);
            } catch (Exception e) {
                LogUtils.logError("JalsaVelUtils", "setShowFirstNewAgreementDialog exception: " + e.getMessage());
            }
        }
    }

    public static void setShowSecondNewAgreementDialog(Context context, boolean show) {
        if (context == null) {
            LogUtils.logError("JalsaVelUtils", "fail to showShowSecondNewAgreementDialog");
            return;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // The key is spelled exactly as shouldShowSecondNewAgreementDialog reads it; both must
        // change together.
        edit.putBoolean("show_second_new_ageement_dialog", show);
        edit.apply();
    }

    public static boolean shouldShowSecondNewAgreementDialog(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return false;
        }
        boolean shouldShow = sharedPreferences.getBoolean("show_second_new_ageement_dialog", false);
        LogUtils.logDebug("JalsaVelUtils", "shouldShowSecondNewAgreementDialog: " + shouldShow);
        return shouldShow;
    }

    // Applies the choice made in the setup wizard once, after the device is provisioned.
    private static boolean checkSetupWizardStatus(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // The checks run only until setupWizardProcessed is true; after that every call
            // returns false at once.
            if (setupWizardProcessed == null || !setupWizardProcessed.booleanValue()) {
                // Nothing is recorded before provisioning, so the check runs again once the device
                // is provisioned.
                if (!isDeviceProvisioned(context)) {
                    return false;
                }
                // The local processed mark lives in the default shared preferences, not in the
                // FbeUtils store used by the other settings here.
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                if (defaultSharedPreferences.getBoolean("setupwizard_jalsavel_status_processed", false)) {
                    setupWizardProcessed = Boolean.valueOf(true);
                    return false;
                } else if (Settings.Global.getInt(context.getContentResolver(), "setupwizard_jalsavel_status_processed", -1) != -1) {
                    defaultSharedPreferences.edit().putBoolean("setupwizard_jalsavel_status_processed", true).apply();
                    setupWizardProcessed = Boolean.valueOf(true);
                    return false;
                } else {
                    boolean switchTurnedOn;
                    // Only a stored 1 opens the switches: number mark, improved accuracy,
                    // first-dialog status 2 and agreement version 2 are all set. Any other value
                    // leaves them as they are.
                    if (Settings.Global.getInt(context.getContentResolver(), "setupwizard_jalsavel_status", -1) == 1) {
                        LogUtils.logDebug("JalsaVelUtils", "hasProcessedSetupwizard: open switch");
                        // An empty source means no switch event is reported for this automatic
                        // change.
                        setJalsaVelQuery(context, true, false, "");
                        setImproveJalsaVelQuery(context, true);
                        setShowFirstNewAgreementDialog(context, 2);
                        setAgreementAndPrivacyVersion(context, 2, "");
                        switchTurnedOn = true;
                    } else {
                        switchTurnedOn = false;
                    }
                    // The processed mark goes to Settings.Global and the local preference, so
                    // later calls take one of the earlier branches; only this call can return
                    // true.
                    Settings.Global.putInt(context.getContentResolver(), "setupwizard_jalsavel_status_processed", 1);
                    defaultSharedPreferences.edit().putBoolean("setupwizard_jalsavel_status_processed", true).apply();
                    setupWizardProcessed = Boolean.valueOf(true);
                    return switchTurnedOn;
                }
            }
            return false;
        } catch (Exception e) {
            LogUtils.logError("JalsaVelUtils", e.toString());
            return false;
        }
    }

    public static boolean isDeviceProvisioned(Context context) {
        boolean provisioned = true;
        if (context == null) {
            return true;
        }
        // A cached true short-circuits; false is never cached.
        if (deviceProvisioned != null) {
            return true;
        }
        try {
            // A missing setting defaults to 1 and counts as provisioned. A failed read also
            // returns true, because provisioned is still true when getInt throws.
            if (Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 1) != 1) {
                provisioned = false;
            }
            if (provisioned) {
                deviceProvisioned = Boolean.valueOf(true);
            }
            return provisioned;
        } catch (Exception e) {
            return provisioned;
        }
    }

    /**
     * Same fallback to the one-time setup-wizard choice as isJalsaVelEnabled.
     */
    public static boolean isImproveAccuracyEnabled(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return false;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
        if (sharedPreferences == null) {
            return false;
        }
        if (sharedPreferences.getBoolean("improve_number_mark_accuracy", false)) {
            return true;
        }
        return checkSetupWizardStatus(nonNullContext);
    }

    /**
     * Preference first, then Settings.Global through executeSerial, where setJalsaVelQuery uses
     * execute.
     */
    public static void setImproveJalsaVelQuery(Context context, boolean enabled) {
        if (context == null) {
            LogUtils.logError("JalsaVelUtils", "fail to setImproveJalsaVelQuery");
            return;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("improve_number_mark_accuracy", enabled);
            edit.apply();
            ThreadManager.getInstance().executeSerial(new ThreadManager.NamedRunnable("setImproveJalsaVelQuery") {
                @Override
                public void run() {
                    try {
                        LogUtils.logDebug("JalsaVelUtils", "set setImproveJalsaVelQuery " + enabled);
                        Settings.Global.putInt(context.getContentResolver(), "improve_jalsavel_status", enabled ? 1 : 0);
                    } catch (Exception e) {
                        LogUtils.logError("JalsaVelUtils", "fail to call setImproveJalsaVelQuery, exception is " + e);
                    }
                }
            });
        }
    }

    /**
     * Writes the key that getHarassmentIntercept reads for this tm, replacing its built-in
     * default.
     */
    public static void setHarassmentIntercept(Context context, String tm, String value) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(tm + "_harassment_intercept", value);
            edit.apply();
        }
    }

    /**
     * Only numbers starting with "0" are split. splitNumber is reached by reflection, so a
     * NumberLocalQuery without it gives null; the lookup happens once, when numberLocalQuery is
     * first created.
     */
    public static String[] splitNumberByLocalQuery(Context context, String number, String mobile, String imsi) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null || TextUtils.isEmpty(number) || !number.startsWith("0")) {
            return null;
        }
        if (numberLocalQuery == null) {
            // The application context is passed so the static field does not keep the caller's
            // context.
            numberLocalQuery = NumberLocalQuery.getInstance(nonNullContext.getApplicationContext());
            try {
                // If this throws, splitNumberMethod stays null and, because numberLocalQuery is
                // now set, the lookup is not tried again in this process.
                splitNumberMethod = numberLocalQuery.getClass().getDeclaredMethod("splitNumber", new Class[]{String.class, String.class, String.class});
            } catch (NoSuchMethodException e) {
                splitNumberMethod = null;
            }
        }
        Method method = splitNumberMethod;
        if (method != null) {
            try {
                // A failed invoke is logged and the method returns null.
                return (String[]) method.invoke(numberLocalQuery, number, mobile, imsi);
            } catch (Exception e) {
                LogUtils.logDebug("JalsaVelUtils", "splitNumber() called : e = ");
                LogUtils.logError("JalsaVelUtils", e.toString());
            }
        }
        return null;
    }

    /**
     * Picks the dialog status bar colour by ROM version band: 13 and up, 12 to below 13, 9 to
     * below 12, and older.
     */
    public static int getDialogStatusBarColor() {
        Context appContext = getAppContext();
        if (isRomVersion12()) {
            if (isRomVersion13()) {
                return appContext.getColor(R.color.progress_circular_background_dialog_status_bar_color13);
            }
            return appContext.getColor(R.color.progress_circular_background_dialog_status_bar_color12);
        } else if (isRomVersion9()) {
            return appContext.getColor(R.color.dialog_status_bar_color);
        } else {
            return appContext.getColor(R.color.dialog_status_bar_color_old);
        }
    }

    /**
     * Only on ROM 14 and later: themeColor 1 applies the first palette, any other value the
     * second, to the shared widget colours and the primary colour. Failures are logged and
     * ignored.
     */
    public static void setThemeColor(Context context, int themeColor) {
        try {
            if (isRomVersion14()) {
                HashMap<String, Integer> colorMap = new HashMap<>();
                if (themeColor == 1) {
                    colorMap.put("torviria.moveboolbutton.bg_endColor", context.getColor(R.color.theme_color_one_bg));
                    colorMap.put("torviria.progressbar.horizontal_color", context.getColor(R.color.theme_color_one));
                    colorMap.put("torviria.progressbar.horizontal_second_color", context.getColor(R.color.theme_color_one));
                    colorMap.put("torviria.progressbar.horizontal_bg_color", context.getColor(R.color.theme_color_one_bg));
                    colorMap.put("torviria.moveboolbutton.ring_endColor", context.getColor(R.color.theme_color_one));
                    DeviceUtils.setCustomColors(colorMap, true);
                    DeviceUtils.setPrimaryColor(context.getColor(R.color.theme_color_one), true);
                } else {
                    colorMap.put("torviria.moveboolbutton.bg_endColor", context.getColor(R.color.theme_color_two_bg));
                    colorMap.put("torviria.progressbar.horizontal_color", context.getColor(R.color.theme_color_two));
                    colorMap.put("torviria.progressbar.horizontal_second_color", context.getColor(R.color.theme_color_two));
                    colorMap.put("torviria.progressbar.horizontal_bg_color", context.getColor(R.color.theme_color_two_bg));
                    colorMap.put("torviria.moveboolbutton.ring_endColor", context.getColor(R.color.theme_color_two));
                    DeviceUtils.setCustomColors(colorMap, true);
                    DeviceUtils.setPrimaryColor(context.getColor(R.color.theme_color_two), true);
                }
            }
        } catch (Exception e) {
            LogUtils.logError("JalsaVelUtils", "setThemeColor Error  " + e.getMessage());
        }
    }

    /**
     * Phones are held in portrait (1, SCREEN_ORIENTATION_PORTRAIT), while a foldable's large inner
     * screen is left unspecified (-1) so it can rotate; tablets and a null activity are not
     * changed.
     */
    public static void adjustOrientation(Activity activity) {
        if (!isTablet() && activity != null) {
            if (!isNexInnerScreen(activity)) {
                activity.setRequestedOrientation(1);
            } else {
                activity.setRequestedOrientation(-1);
            }
        }
    }

    /**
     * Prefers the running application instance, then falls back to JalsaVelApp.getAppContext.
     */
    public static Context getAppContext() {
        Context currentContext = JalsaVelApp.getInstance();
        if (currentContext == null) {
            return JalsaVelApp.getAppContext();
        }
        return currentContext;
    }

    /**
     * Looks up createCredentialProtectedStorageContext by reflection; when the lookup or call
     * fails, the same context is returned.
     */
    public static Context getCredentialProtectedContext(Context context) {
        try {
            return (Context) context.getClass().getMethod("createCredentialProtectedStorageContext").invoke(context);
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("JalsaVelUtils", e.getMessage(), e);
            return context;
        }
    }

    /**
     * Model codes starting with the listed prefixes are unsupported; any other value, including
     * null, passes.
     */
    public static boolean isSupportedModel() {
        String model = SystemProperties.get("ro.vivo.product.model");
        if (model == null) {
            return true;
        }
        if (model.startsWith("PD18") || model.startsWith("PD19") || model.startsWith("PD20") || model.startsWith("PD21") || model.startsWith("PD22")) {
            return false;
        }
        if (model.startsWith("PD2304")) {
            return false;
        }
        if (model.startsWith("PD2303")) {
            return false;
        }
        if (model.startsWith("PD2302") || model.startsWith("PD2301")) {
            return false;
        }
        return true;
    }

    // Numbers with the heduohao sub-number prefix: "12583" followed by 1, 2 or 3.
    public static boolean isSpecialPrefixed(String number) {
        // The property is read once at class load, so this gate cannot change while the process
        // runs.
        if (!heduohaoSetting.equals("1")) {
            return false;
        }
        // Example: "12583" + "2" + "13912345678" matches, and normalizeNumber then drops the first
        // six characters.
        if (!TextUtils.isEmpty(number) && number.length() > 8 && number.startsWith("12583")) {
            String subNumber = number.substring(5, 6);
            for (String code : harassmentTypeCodes) {
                if (code.equals(subNumber)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Secure is read first, then System when Secure is empty; only the exact string "true" counts,
     * and any failure gives false.
     */
    public static boolean isInChildMode(Context context) {
        try {
            String string = Settings.Secure.getString(context.getContentResolver(), "vivo_children_mode_enable");
            if (TextUtils.isEmpty(string)) {
                string = Settings.System.getString(context.getContentResolver(), "vivo_children_mode_enable");
            }
            LogUtils.logDebug("JalsaVelUtils", "isInChildMode is " + string);
            return "true".equals(string);
        } catch (Throwable th) {
            LogUtils.logErrorWithThrowable("JalsaVelUtils", "isInChildMode exception!!!", th);
            return false;
        }
    }

    /**
     * Example: "flag_type_11" gives "11"; a non-matching string, or "flag_type_" with nothing
     * after it, gives "-1".
     */
    private static String extractFlagTypeIndex(String type) {
        if (type != null && type.startsWith("flag_type_") && type.length() > 10) {
            return type.substring(10, type.length());
        }
        return "-1";
    }

    /**
     * True when more than 62914560 bytes (60 MiB) are free on external storage; any failure counts
     * as no space.
     */
    public static boolean hasFreeSpace() {
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long free = fs.getAvailableBytes();
            LogUtils.logDebug("JalsaVelUtils", "free: " + free);
            return free > 62914560L;
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("JalsaVelUtils", "hasFreeSpace e", e);
            return false;
        }
    }

    /**
     * Each isRomVersionN compares FtBuild.getRomVersion against N as a float, so 13.5 passes
     * isRomVersion13 and isRomVersion13Point5 but not isRomVersion14.
     */
    public static boolean isRomVersion9() {
        return FtBuild.getRomVersion() >= 9.0f;
    }

    public static boolean isRomVersion11() {
        return FtBuild.getRomVersion() >= 11.0f;
    }

    public static boolean isRomVersion12() {
        return FtBuild.getRomVersion() >= 12.0f;
    }

    public static boolean isRomVersion13() {
        return FtBuild.getRomVersion() >= 13.0f;
    }

    public static boolean isRomVersion13Point5() {
        return FtBuild.getRomVersion() >= 13.5f;
    }

    public static boolean isRomVersion14() {
        return FtBuild.getRomVersion() >= 14.0f;
    }

    public static boolean isRomVersion15() {
        return FtBuild.getRomVersion() >= 15.0f;
    }

    /**
     * Style helpers the screens share. Links, hyperlinks and accents all take the app's theme
     * colour from the widget colour registry (set at start), else the theme's accent colour.
     */
    public static int getLinkColor() {
        return DeviceUtils.getThemeColor(getAppContext());
    }

    public static int getNormalColor() {
        return getLinkColor();
    }

    public static int getDefaultLinkColor() {
        return getLinkColor();
    }

    public static int getAccentColor() {
        return getLinkColor();
    }

    public static boolean isNightMode() {
        return DeviceUtils.isNightMode(getAppContext());
    }

    /**
     * Car mode (UI_MODE_TYPE_CAR), where links take the car colour.
     */
    public static boolean isHiCarMode() {
        return (getAppContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_CAR;
    }

    /**
     * ROM 14 links: no underline, no highlight, and a fading press.
     */
    public static boolean isNewLinkStyle() {
        return isRomVersion14();
    }

    /**
     * ROM 11 and later draw the newer dialogs; ROM 14 phones show them as bottom sheets.
     */
    public static boolean isOriginStyle() {
        return isRomVersion11();
    }

    public static boolean isSheetStyle(Context context) {
        return isRomVersion14() && !isTablet();
    }

    public static boolean isDividerHidden() {
        return isRomVersion13();
    }

    /**
     * ROM 13 and later let a list dialog's selection show for 300 ms before it closes.
     */
    public static boolean isDelayDismiss() {
        return isRomVersion13();
    }

    /**
     * ROM 14 draws the mark type icons in the theme colour; the alternate set goes with mode two.
     */
    public static boolean hasThemedIcons() {
        return isRomVersion14();
    }

    public static boolean isAltTheme() {
        return isModeTwo();
    }

    public static boolean isRomVersion4() {
        return FtBuild.getRomVersion() >= 4.0f;
    }

    /**
     * Shares deviceType with isTablet. An empty property leaves deviceType empty, so the property
     * is read again on the next call.
     */
    public static boolean isFoldableRom() {
        if (!TextUtils.isEmpty(deviceType)) {
            return "foldable".equals(deviceType);
        }
        try {
            deviceType = SystemPropertiesCompat.get("ro.vivo.device.type");
            LogUtils.logDebug("JalsaVelUtils", "isFoldableRom deviceType: " + deviceType);
        } catch (Exception e) {
            LogUtils.logDebug("JalsaVelUtils", "Exception: " + e.getMessage());
            deviceType = "--";
            return false;
        }
        return "foldable".equals(deviceType);
    }

    /**
     * Same cache and failure rule as isFoldableRom.
     */
    public static boolean isTablet() {
        if (TextUtils.isEmpty(deviceType)) {
            try {
                deviceType = SystemPropertiesCompat.get("ro.vivo.device.type");
                LogUtils.logDebug("JalsaVelUtils", "isFoldableRom deviceType: " + deviceType);
            } catch (Exception e) {
                LogUtils.logDebug("JalsaVelUtils", "Exception: " + e.getMessage());
                deviceType = "--";
            }
        }
        return "tablet".equals(deviceType);
    }

    /**
     * True only on a foldable whose screen is at least as wide as tall and more than 1500 pixels
     * high. width / height is integer division, so it exceeds 0 only when width is at least
     * height. Example: 1916 by 2160 gives 0, 2160 by 1916 gives 1.
     */
    public static boolean isNexInnerScreen(Context context) {
        boolean nexInnerScreen = false;
        if (context == null) {
            return false;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = (int) (displayMetrics.heightPixels * 1.0);
        boolean nexInner = (int) (width / height * 1.0) > 0 && height > 1500;
        LogUtils.logDebug("JalsaVelUtils", "isNexInnerScreen height : " + height + " width : " + width + "  isNexInner : " + nexInner);
        if (isFoldableRom() && nexInner) {
            nexInnerScreen = true;
        }
        return nexInnerScreen;
    }

    /**
     * When number mark is off, the status is forced to 2 first, so such callers read 2 unless that
     * write fails. A missing setting or a read failure gives 0.
     */
    public static int getAgreementStatus(Context context) {
        if (context == null) {
            return 0;
        }
        int i = 0;
        ContentResolver contentResolver = context.getContentResolver();
        if (!isJalsaVelEnabled(context)) {
            setShowFirstNewAgreementDialog(context, 2);
        }
        try {
            i = Settings.Secure.getInt(contentResolver, "show_first_new_agreement_dialog", 0);
        } catch (Exception e) {
            LogUtils.logError("JalsaVelUtils", "showFirstNewAgreementDialogStatus: " + e.getMessage());
        }
        return i;
    }

    public static Context getNonNullContext(Context context) {
        return context != null ? context : getAppContext();
    }

    /**
     * A null context, or an empty version from NumberLocalQuery, gives "0.0.0".
     */
    public static String getQueryVersion(Context context) {
        if (context == null) {
            return "0.0.0";
        }
        String version = NumberLocalQuery.getInstance(context).getVersion();
        LogUtils.logDebug("JalsaVelUtils", "query current version is " + version);
        return TextUtils.isEmpty(version) ? "0.0.0" : version;
    }

    /**
     * True means cleanup should still run: only a stored 1, written by
     * deleteOutDownloadCarrierFiles after a complete pass, turns it off. A null context or a read
     * failure gives true.
     */
    public static boolean isDeleteOutDownLoadCarrierFileEnable(Context context) {
        int i;
        if (context == null) {
            return true;
        }
        try {
            i = Settings.Global.getInt(context.getContentResolver(), "jalsavel_set_delete_out_download_carrier_file", 0);
        } catch (Exception e) {
            LogUtils.logError("JalsaVelUtils", "showFirstNewAgreementDialogStatus: " + e.getMessage());
            i = 0;
        }
        LogUtils.logDebug("JalsaVelUtils", "isNeedDeleteOutDownLoadCarrierFile status:" + i);
        return i != 1;
    }

    public static void setDeleteOutDownloadCarrierFile(Context context, int status) {
        if (context != null) {
            try {
                Settings.Global.putInt(context.getContentResolver(), "jalsavel_set_delete_out_download_carrier_file", status);
            } catch (Exception e) {
                LogUtils.logError("JalsaVelUtils", "setDeleteOutDownLoadCarrierFile error:" + e);
            }
        }
    }

    /**
     * True when the package named below has a version code of 6033 or more; a missing package, a
     * null context or any failure gives false.
     */
    public static boolean isSupportWeatherNewLocation(Context context) {
        if (context == null) {
            LogUtils.logError("JalsaVelUtils", "isSupportWeatherNewLocation failed cause of context empty ");
            return false;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.vivo.weather.provider", 0);
            if (packageInfo != null) {
                int i = packageInfo.versionCode;
                LogUtils.logError("JalsaVelUtils", "isSupportWeatherNewLocation versionCode " + i);
                if (i >= 6033) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("JalsaVelUtils", "catch getAppInfoMetaData: exception: ", e);
            return false;
        }
        return false;
    }

    /**
     * Writes the pair getCurThemeColor reads: themeColor 1 gives the setting pair, any other value
     * the dialer pair; nothing is written before ROM 14.
     */
    public static void putThemeExtras(Intent intent, int themeColor) {
        if (isRomVersion14()) {
            String color;
            String path;
            if (themeColor == 1) {
                color = "setting_blue";
                path = "setting";
            } else {
                color = "dialer_green";
                path = "dialer";
            }
            intent.putExtra("theme_color_key", color);
            intent.putExtra("theme_path_key", path);
        }
    }

    /**
     * Returns 2 only on ROM 14 and later when both extras carry the dialer values; missing extras,
     * other values or errors give 1. Round trip with putThemeExtras: 2 in gives 2 out, 1 in gives
     * 1 out.
     */
    public static int getCurThemeColor(Intent intent) {
        int i = 1;
        boolean equals;
        try {
            if (isRomVersion14()) {
                String colorValue = IntentUtils.getStringExtra(intent, "theme_color_key", "no_color");
                String pathValue = IntentUtils.getStringExtra(intent, "theme_path_key", "no_color");
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("pathValue: ");
                stringBuilder.append(pathValue);
                stringBuilder.append("colorValue:");
                stringBuilder.append(colorValue);
                LogUtils.logInfo("JalsaVelUtils", stringBuilder.toString());
                equals = "dialer_green".equals(colorValue) && "dialer".equals(pathValue);
                if (equals) {
                    return 2;
                }
            }
        } catch (Exception e) {
            LogUtils.logError("JalsaVelUtils", "getCurThemeColor Error : " + e.getMessage());
        }
        return i;
    }

    /**
     * Uses a numbering separate from getTmIndex (2, 4, 3 and 5 for the four names tested, 0 for
     * anything else), so the two indexes must not be mixed.
     */
    public static int getCurrentTmIndex(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext == null) {
            return 0;
        }
        String tm = getTm(nonNullContext);
        if (tm.equals(nonNullContext.getString(R.string.teddy_culture_name))) {
            return 2;
        }
        if (tm.equals(nonNullContext.getString(R.string.dhb_culture_name))) {
            return 4;
        }
        if (tm.equals(nonNullContext.getString(R.string.tecent_culture_name))) {
            return 3;
        }
        if ("360".equals(tm)) {
            return 5;
        }
        return 0;
    }

    /**
     * Only the incoming-guide key is applied from values; other keys are ignored.
     */
    public static void updateJalsaVelSpData(Context context, ContentValues values) {
        if (values == null || context == null) {
            LogUtils.logError("JalsaVelUtils", "updateJalsaVelSpData error");
        } else {
            setIncomingGuideEnabled(context, values.getAsBoolean("number_mark_incoming_guide_key"));
        }
    }

    /**
     * Deletes direct children of file whose absolute path ends with endStr and contains fileName;
     * the whole path is matched, so a directory name can satisfy fileName. An exception stops the
     * loop and is only logged.
     */
    public static void deleteOutFiles(String fileName, File file, String endStr) {
        try {
            if (file != null && file.exists()) {
                String[] list = file.list();
                if (list != null) {
                    for (String name : list) {
                        File childFile = new File(file, name);
                        String absolutePath = childFile.getAbsolutePath();
                        if (absolutePath.endsWith(endStr) && absolutePath.contains(fileName)) {
                            childFile.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("JalsaVelUtils", "deleteOutFile e: " + e);
        }
    }

    /**
     * Removes downloaded carrier_info files until one complete pass succeeds: through MediaStore
     * on API 31 and later, by listing the public Downloads folder before that. Skipped once the
     * done flag is 1.
     */
    public static void deleteOutDownloadCarrierFiles(Context context) {
        if (context == null) {
            return;
        }
        if (!isDeleteOutDownLoadCarrierFileEnable(context)) {
            return;
        }
        // -1 when the scan failed, so the flag is only set after a complete pass
        int foundCount = -1;
        int deletedCount;
        if (Build.VERSION.SDK_INT >= 31) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;
            int found = 0;
            int deleted = 0;
            try {
                cursor = contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        String data = cursor.getString(cursor.getColumnIndex("_data"));
                        // MediaStore rows are matched by title; the path comes from the _data
                        // column.
                        if (!TextUtils.isEmpty(title) && title.contains("carrier_info")) {
                            found++;
                            File file = new File(data);
                            if (file.exists()) {
                                String path = file.getPath();
                                // The file is deleted only after its MediaStore row was removed; a
                                // failed row delete leaves the file in place and it does not count
                                // as deleted.
                                if (context.getContentResolver().delete(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "_data= ?", new String[]{path}) > 0) {
                                    boolean delete = file.delete();
                                    LogUtils.logError("JalsaVelUtils", "deleteOutDownLoadCarrierFile result:" + delete);
                                    if (delete) {
                                        deleted++;
                                    }
                                } else {
                                    LogUtils.logError("JalsaVelUtils", "delete fail");
                                }
                            } else {
                                LogUtils.logError("JalsaVelUtils", "not target file");
                            }
                        }
                    }
                }
                foundCount = found;
            } catch (Exception e) {
                LogUtils.logError("JalsaVelUtils", "deleteOutDownLoadCarrierFile -- " + e);
            } finally {
                closeQuietly(cursor);
            }
            deletedCount = deleted;
        } else {
            String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            int found = 0;
            int deleted = 0;
            try {
                File directory = new File(absolutePath);
                // A missing Downloads folder returns without setting the flag.
                if (!directory.exists()) {
                    return;
                }
                String[] list = directory.list();
                if (list != null) {
                    for (String name : list) {
                        File file = new File(directory, name);
                        String filePath = file.getAbsolutePath();
                        // Before API 31 the path must also end in ".data".
                        if (filePath.endsWith(".data") && filePath.contains("carrier_info")) {
                            found++;
                            boolean delete = file.delete();
                            LogUtils.logError("JalsaVelUtils", "deleteOutDownLoadCarrierFile1 result:" + delete);
                            if (delete) {
                                deleted++;
                            }
                        }
                    }
                }
                foundCount = found;
            } catch (Exception e) {
                LogUtils.logError("JalsaVelUtils", "deleteOutDownLoadCarrierFile e: " + e);
            }
            deletedCount = deleted;
        }
        // Example: no matches, or 3 matches with 3 deleted, sets 1; 3 matches with 2 deleted
        // leaves it clear so the next call scans again.
        if (foundCount == 0 || foundCount == deletedCount) {
            setDeleteOutDownloadCarrierFile(context, 1);
        }
    }

    /**
     * Adds the query parameter "encrypt" with the fixed value shown; queryLastCallInfo applies it
     * to the call log URI.
     */
    public static Uri appendEncryptParam(Uri uri) {
        return uri.buildUpon().appendQueryParameter("encrypt", " < 2").build();
    }

    /**
     * Returns "4" when isSupport360 holds, "3" otherwise, and "" with no context.
     */
    public static String getJalsaVelFlag(Context context) {
        if (context == null) {
            return "";
        }
        if (!isSupport360(context)) {
            return "3";
        }
        return "4";
    }

    /**
     * Builds the WHERE clause for the output of buildNumberVariants: one argument equal to the
     * number gives "number=?", otherwise one placeholder per argument, so three variants give
     * "number IN (?,?,?)". A null array gives an empty string.
     */
    public static String buildNumberSelection(String number, String[] array) {
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            if (array.length == 1 && TextUtils.equals(array[0], number)) {
                sb = new StringBuilder("number=?");
            } else {
                sb = new StringBuilder("number IN (");
                for (int i = 0; i < array.length; i++) {
                    sb.append("?,");
                }
                if (sb.charAt(sb.length() - 1) == ',') {
                    sb.setLength(sb.length() - 1);
                    sb.append(')');
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the number alone when it, or what remains after removing "+86" or "0086", is shorter
     * than minNumberLength. Otherwise returns the bare number and both prefixed forms:
     * "+8613912345678" gives {"13912345678", "+8613912345678", "008613912345678"}.
     */
    public static String[] buildNumberVariants(String number) {
        if (number == null) {
            return null;
        }
        // The variants are bound as selection arguments, so the number is kept as it is.
        String num = number;
        if (num.length() < minNumberLength) {
            return new String[]{num};
        }
        String[] strArr = new String[]{"+86", "0086"};
        String bareNum = num;
        for (String prefix : strArr) {
            if (num.startsWith(prefix)) {
                bareNum = num.substring(prefix.length());
                break;
            }
        }
        // "+86110", for example, is too short once the prefix is removed, so the original form is
        // returned.
        if (bareNum.length() < minNumberLength) {
            return new String[]{num};
        }
        String[] strArr2 = new String[(strArr.length + 1)];
        LogUtils.logError("JalsaVelUtils", "arrayLength = " + strArr.length + ", number.length = " + strArr2.length);
        strArr2[0] = bareNum;
        for (int i = 1; i < strArr2.length; i++) {
            strArr2[i] = strArr[i - 1] + bareNum;
        }
        return strArr2;
    }

    /**
     * Sorted newest first, so the first row is the latest call matching any variant of the number.
     * Returns {date, duration} as strings, with "" for any missing value, and {"", ""} for an
     * empty number.
     */
    public static String[] queryLastCallInfo(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return new String[]{"", ""};
        }
        String[] callInfo = new String[2];
        LogUtils.logDebug("JalsaVelUtils", "start query call_log");
        Uri uri = appendEncryptParam(CallLog.Calls.CONTENT_URI);
        // Selection and arguments come from the same variant list, so the placeholder count
        // matches the argument count.
        String[] selectionArgs = buildNumberVariants(number);
        String selection = buildNumberSelection(number, selectionArgs);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, callLogProjection, selection, selectionArgs, "date DESC");
            if (cursor != null && cursor.moveToFirst()) {
                callInfo[0] = cursor.getString(0);
                callInfo[1] = cursor.getString(1);
                LogUtils.logDebug("JalsaVelUtils", "number: " + maskNumber(number) + "   mCallTime: " + callInfo[0] + "   mCallDuration: " + callInfo[1]);
            }
        } catch (Exception e) {
            LogUtils.logError("JalsaVelUtils", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (callInfo[0] == null) {
            callInfo[0] = "";
        }
        if (callInfo[1] == null) {
            callInfo[1] = "";
        }
        return callInfo;
    }

    public static Cursor buildSettingDialogCursor(Context context) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"pre_key_show_setting_dialog_phone"}, 1);
        Object[] objArr = new Object[1];
        // Always "false" while number mark is enabled. Otherwise JalsaVelUpdateUtil decides.
        objArr[0] = String.valueOf(isJalsaVelEnabled(context) ? false : JalsaVelUpdateUtil.shouldShowSettingDialog(context, 5));
        matrixCursor.addRow(objArr);
        return matrixCursor;
    }

    /**
     * Deletes each entry directly inside folder, without recursion; File.delete fails on a
     * non-empty subdirectory, so such entries remain.
     */
    public static void deleteFilesIn(File folder) {
        File[] files = new File(folder.getPath()).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                LogUtils.logDebug("JalsaVelUtils", "deleteFiles[" + i + "]: " + files[i].getAbsolutePath());
                files[i].delete();
            }
        }
    }

    /**
     * Clears the top level of the app's private files directory through deleteFilesIn; errors are
     * logged.
     */
    public static void clearTangoFiles(Context context) {
        Context nonNullContext = getNonNullContext(context);
        if (nonNullContext != null) {
            try {
                File filesDir = nonNullContext.getFilesDir();
                if (filesDir == null) {
                    LogUtils.logDebug("JalsaVelUtils", "clearTangoFile file is null");
                } else {
                    LogUtils.logDebug("JalsaVelUtils", "clearTangoFile: " + filesDir.getAbsolutePath());
                    deleteFilesIn(filesDir);
                }
            } catch (Exception e) {
                LogUtils.logError("JalsaVelUtils", e.toString());
            }
        }
    }

    /**
     * Returns the trimmed first line of the file, or "" when it cannot be opened or is empty; read
     * errors are logged only at verbose level.
     */
    private static String readFileLine(String filePath) {
        String line = "";
        Reader fileReader = null;
        LineNumberReader reader = null;
        try {
            fileReader = new FileReader(filePath);
            reader = new LineNumberReader(fileReader);
            String readLine = reader.readLine();
            if (readLine != null) {
                line = readLine.trim();
            }
            LogUtils.logVerbose("JalsaVelUtils", "readFile emmcId: " + line);
        } catch (Exception e) {
            LogUtils.logVerbose("JalsaVelUtils", "readFile ufs error");
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    LogUtils.logErrorWithThrowable("JalsaVelUtils", "readFile ", e);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.logErrorWithThrowable("JalsaVelUtils", "readFile", e);
                }
            }
        }
        return line;
    }

    /**
     * True only when all three hold: the first package's metadata int is at least 1, the dialer
     * package (or contacts when it contains the dialer) has a high enough version code, and the
     * third package's metadata int is at least 1. Each check counts as failed on any exception,
     * including a missing metadata bundle.
     */
    public static boolean isHarassOptimize(Context context) {
        boolean isInCallUISupport;
        try {
            isInCallUISupport = context.getPackageManager().getApplicationInfo("com.android.incallui", 128).metaData.getInt("harassment.optimize.version") >= 1;
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("JalsaVelUtils", "isHarassOptimize isInCallUISupport exception: ", e);
            isInCallUISupport = false;
        }
        boolean isDialerSupport;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(isDialerContactsSupport(context) ? "com.android.contacts" : "com.android.dialer", 0);
            if (packageInfo != null) {
                int versionCode = packageInfo.versionCode;
                LogUtils.logDebug("JalsaVelUtils", "isHarassOptimize isDialerSupport versionCode " + versionCode);
                // The second test covers the first, so any version code of 1351105 or more passes.
                isDialerSupport = versionCode >= 1353301050 || versionCode >= 1351105;
            } else {
                isDialerSupport = false;
            }
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("JalsaVelUtils", "isHarassOptimize isDialerSupport exception: ", e);
            isDialerSupport = false;
        }
        boolean isSmartAnswerSupport = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.vivo.smartanswer", 128);
            isSmartAnswerSupport = applicationInfo.metaData.getInt("harassment.optimize.version") >= 1;
            LogUtils.logDebug("JalsaVelUtils", "isHarassOptimize isSmartAnswerSupport Version: " + applicationInfo.metaData.getInt("harassment.optimize.version"));
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("JalsaVelUtils", "isHarassOptimize isSmartAnswerSupport exception: ", e);
        }
        LogUtils.logDebug("JalsaVelUtils", "isHarassOptimize isInCallUISupport= " + isInCallUISupport + " isDialerSupport= " + isDialerSupport + "isSmartAnswerSupport= " + isSmartAnswerSupport);
        return isInCallUISupport && isDialerSupport && isSmartAnswerSupport;
    }
}
