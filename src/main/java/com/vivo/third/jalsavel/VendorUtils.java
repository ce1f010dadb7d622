/*
 * Resolves, stores and announces the vendor id, where 1001 to 1004 are known vendors and -1 means
 * unresolved. resolveVendor reads the server id from FBE preferences and lets 1003 stand only when
 * both device flags are true. saveVendor writes the server or local id and the display names,
 * toggles multi-support, and broadcasts the change to the dialer or contacts package. Missing
 * preferences make resolveVendor fall back to the flags and saveVendor do nothing.
 */
package com.vivo.third.jalsavel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

import java.io.File;
import java.util.Locale;

import app.jalsavel.util.FbeUtils;
import app.jalsavel.util.LogUtils;

public class VendorUtils {
    /**
     * Any id other than 1001 to 1004, -1 included, maps to an empty string.
     */
    private static String getVendorName(int tm) {
        Context context = JalsaVelUtils.getNonNullContext(null);
        String vendorName = "";
        switch (tm) {
            case 1001:
                return context.getString(R.string.company_name_dhb);
            case 1002:
                return context.getString(R.string.company_name_teddy);
            case 1003:
                return context.getString(R.string.company_name_tencent);
            case 1004:
                return "360";
            default:
                return vendorName;
        }
    }

    static int getServerVendorId(Context context) {
        SharedPreferences preferences = FbeUtils.getSharedPreferences(context);
        if (preferences != null) {
            return preferences.getInt("server_vendor_id", -1);
        }
        return -1;
    }

    /**
     * Checks the two install locations in order and returns true on the first one found.
     */
    public static boolean isSystemApkPresent() {
        String[] paths = {"/system/custom/app/ThirdJalsaVel/ThirdJalsaVel.apk", "/system/app/ThirdJalsaVel/ThirdJalsaVel.apk"};
        for (String apkPath : paths) {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                return true;
            }
        }
        return false;
    }

    static int resolveVendor(Context context, boolean isSystemApkPresent, boolean simCardPresent) {
        int vendor;
        boolean isSystemTencentReady = isSystemApkPresent && simCardPresent;
        SharedPreferences preferences = FbeUtils.getSharedPreferences(context);
        // Without preferences, 1003 is returned straight away when both flags are true, else -1.
        if (preferences == null) {
            return isSystemTencentReady ? 1003 : -1;
        }
        // Example: stored 1003 with both flags true gives 1003, with either flag false gives 1002;
        // an unknown id such as 1005 also gives 1002.
        int serverVendor = preferences.getInt("server_vendor_id", -1);
        if (serverVendor == -1) {
            LogUtils.logDebug("ThirdCompanyUtils", "loadLocalCp: Exist = " + isSystemApkPresent + ", installed = " + simCardPresent + ", actualTm = -1");
            // Stores -1 as the local id, which also rewrites the multi-support flag and sends a
            // change broadcast.
            saveVendor(context, false, simCardPresent, -1);
            LogUtils.logDebug("ThirdCompanyUtils", "init: currentCp = -1");
            return -1;
        }
        switch (serverVendor) {
            case 1001:
                vendor = 1001;
                break;
            case 1002:
            default:
                vendor = 1002;
                break;
            case 1003:
                vendor = isSystemTencentReady ? 1003 : 1002;
                break;
            case 1004:
                vendor = 1004;
                break;
        }
        LogUtils.logDebug("ThirdCompanyUtils", "loadServerCp: Exist = " + isSystemApkPresent + ", installed = " + simCardPresent + ", serverTm = " + serverVendor + ", actualTm = " + vendor);
        return vendor;
    }

    /**
     * An unknown id still sends the broadcast, with empty extras; any exception is swallowed so
     * that saving continues.
     */
    private static void sendVendorChangedBroadcast(Context context, int vendorId) {
        try {
            Intent intent = new Intent("com.vivo.jalsavel.source.changed");
            // Exactly one receiving package is chosen, depending on whether contacts support for
            // the dialer is reported.
            if (JalsaVelUtils.isDialerContactsSupport(context)) {
                intent.setPackage("com.android.contacts");
            } else {
                intent.setPackage("com.android.dialer");
            }
            Bundle bundle = new Bundle();
            // Only language and country zh_CN, whatever the script, get localized names. Any other
            // locale gets the fixed Latin names.
            boolean isLangZh = Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())
                    && Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry());
            switch (vendorId) {
                case 1001:
                    bundle.putString("company", isLangZh ? context.getString(R.string.company_name_dhb) : "dhb");
                    bundle.putString("tel", "4000618800");
                    break;
                case 1002:
                    bundle.putString("company", isLangZh ? context.getString(R.string.company_name_teddy) : "teddy");
                    bundle.putString("tel", "4008253666");
                    break;
                case 1003:
                    bundle.putString("company", isLangZh ? context.getString(R.string.company_name_tencent) : "Tencent Cloud");
                    bundle.putString("tel", "95716");
                    break;
                case 1004:
                    bundle.putString("company", "360");
                    bundle.putString("tel", "360");
                    break;
            }
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * isFromServer writes the raw id under "server_vendor_id" and then turns 1003 into 1002 when
     * the readiness flag is false; otherwise the id goes under "local_vendor_id" as given.
     */
    static void saveVendor(Context context, boolean isFromServer, boolean isSystemTencentReady, int vendorId) {
        SharedPreferences preferences = FbeUtils.getSharedPreferences(context);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (isFromServer) {
            if (preferences.getInt("server_vendor_id", -1) != vendorId) {
                editor.putInt("server_vendor_id", vendorId);
            }
            if (vendorId == 1003 && !isSystemTencentReady) {
                LogUtils.logDebug("ThirdCompanyUtils", "update tm from server: correct tm to 1002");
                vendorId = 1002;
            }
        } else if (preferences.getInt("local_vendor_id", -1) != vendorId) {
            editor.putInt("local_vendor_id", vendorId);
        }
        // The multi-support flag is rewritten only when the vendor's name differs from the stored
        // one; -1 compares as an empty name.
        if (!TextUtils.equals(getVendorName(vendorId), JalsaVelUtils.getTm(context))) {
            if (vendorId == 1002 && JalsaVelUtils.getAgreementVersion(context) == 0) {
                JalsaVelUtils.setMultiSupport(context, false);
            } else {
                JalsaVelUtils.setMultiSupport(context, true);
            }
        }
        // Unknown ids, -1 included, leave "tm" and "current_tm" as they were.
        switch (vendorId) {
            case 1001:
                editor.putString("tm", context.getString(R.string.company_name_dhb));
                editor.putString("current_tm", context.getString(R.string.company_name_dhb));
                LogUtils.logDebug("ThirdCompanyUtils", "update tm: " + vendorId + ", tm: " + context.getString(R.string.company_name_dhb));
                break;
            case 1002:
                editor.putString("tm", context.getString(R.string.company_name_teddy));
                editor.putString("current_tm", context.getString(R.string.company_name_teddy));
                LogUtils.logDebug("ThirdCompanyUtils", "update tm: " + vendorId + ", tm: " + context.getString(R.string.company_name_teddy));
                break;
            case 1003:
                editor.putString("tm", context.getString(R.string.company_name_tencent));
                editor.putString("current_tm", context.getString(R.string.company_name_tencent));
                LogUtils.logDebug("ThirdCompanyUtils", "update tm: " + vendorId + ", tm: " + context.getString(R.string.company_name_tencent));
                break;
            case 1004:
                editor.putString("tm", "360");
                editor.putString("current_tm", "360");
                LogUtils.logDebug("ThirdCompanyUtils", "update tm: " + vendorId + ", tm: 360");
                break;
        }
        // The broadcast is sent before apply(), so the edits are queued only after it goes out.
        sendVendorChangedBroadcast(context, vendorId);
        editor.apply();
    }
}
