/*
 * Resolves the carrier type of phone numbers and keeps a content-provider cache of those results,
 * keyed by an encrypted form of each number. Single lookups in getCarrier try the cached row
 * first, then the local TelcomSdk data, and then, if the network is up, a remote request; file and
 * network hits are written back through insertCarrier so later lookups hit the cache.
 * getCarrierList does the same for a set of numbers in two passes, cache then local data, removing
 * each resolved number from the caller's set. checkAndUpdateCarrier asks the server for carrier
 * packages newer than the version stored in shared preferences, downloads each one and records its
 * metadata. Only types 1 to 4 are ever returned or stored.
 */
package app.carrier;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Binder;
import android.text.TextUtils;

import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.JalsaVelUtils;

import app.netmodel.callback.CarrierListCallback;
import app.netmodel.callback.CarrierTypeCallback;
import encoder.NumberEncoder;
import app.thirdparty.crypto.ThirdPartyManager;
import app.netmodel.JalsaVelRequester;
import app.telcom.NumberLookup;
import app.telcom.TelcomSdk;
import app.jalsavel.util.FbeUtils;
import app.jalsavel.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CarrierUtils {
    /**
     * Returns 0 when the package query succeeds and every listed file downloads and is saved, and
     * -1 otherwise; on any failure the stored carrier data is removed.
     */
    public static int checkAndUpdateCarrier() {
        if (!JalsaVelUtils.isRomVersion13()) {
            LogUtils.logDebug("CarrierUtils", "carrierCheckUpadate is old Rom version return");
            return -1;
        }
        JalsaVelApp jalsaVelApp = JalsaVelApp.getInstance();
        if (jalsaVelApp == null) {
            return -1;
        }
        // Filled by requestCarrierResult as a side effect of the query; the returned code alone
        // does not carry the package list.
        ArrayList<CarrierData> carrierDataList = new ArrayList<>();
        int requestCarrierResult = requestCarrierResult(carrierDataList);
        LogUtils.logDebug("CarrierUtils", "carrierCheckUpadate--requestCarrierResult:" + requestCarrierResult);
        // Both a non-empty list and a 0 result are needed: a 0 result with no packages still
        // counts as failure and clears stored data.
        if (carrierDataList.size() > 0 && requestCarrierResult == 0) {
            try {
                for (int i = 0; i < carrierDataList.size(); i++) {
                    CarrierData carrierData = carrierDataList.get(i);
                    // The id field is overwritten with whatever downloadCarrierFile returns, and
                    // every package is saved under the same preference key, so after the loop only
                    // the last package's data is kept.
                    carrierData.id = CarrierUpdateUtil.downloadCarrierFile(jalsaVelApp, carrierData.fileUrl, "carrier_info.data");
                    saveCarrierData(jalsaVelApp, carrierData);
                    LogUtils.logDebug("CarrierUtils", "carrierCheckUpadate " + carrierData);
                }
                requestCarrierResult = 0;
            } catch (Exception e) {
                // An exception from any download or save aborts the remaining packages and removes
                // the carrier data.
                CarrierUpdateUtil.removeCarrierData(jalsaVelApp);
                LogUtils.logError("CarrierUtils", "carrierCheckUpadate Exception: " + e.toString());
                requestCarrierResult = -1;
            }
        } else {
            CarrierUpdateUtil.removeCarrierData(jalsaVelApp);
            requestCarrierResult = -1;
        }
        LogUtils.logDebug("CarrierUtils", "carrierCheckUpadate1--requestCarrierResult:" + requestCarrierResult);
        return requestCarrierResult;
    }

    /**
     * Forwards the selection and its arguments unchanged to the carrier URI; errors are logged,
     * not thrown.
     */
    public static void deleteCarrier(Context context, String selection, String[] selectionArgs) {
        if (context == null) {
            return;
        }
        // The delete runs under this process's identity rather than the binder caller's; the
        // finally block restores the caller's identity even when the delete fails.
        long clearCallingIdentity = Binder.clearCallingIdentity();
        try {
            try {
                context.getContentResolver().delete(JalsaVelUtils.carrierUri, selection, selectionArgs);
            } catch (Exception e) {
                LogUtils.logError("CarrierUtils", "deleteCarrier error:" + e);
            }
        } finally {
            if (clearCallingIdentity != -1) {
                Binder.restoreCallingIdentity(clearCallingIdentity);
            }
        }
    }

    /**
     * Sends the stored package version to the requester and returns the code delivered to the
     * callback; packages found are added to carrierDataList.
     */
    public static int requestCarrierResult(ArrayList<CarrierData> carrierDataList) {
        JalsaVelApp jalsaVelApp = JalsaVelApp.getInstance();
        // A one-element array lets the anonymous callback write the result, since a local captured
        // by an inner class must be effectively final; it starts at -1, which is returned if the
        // callback has not run by the time queryCarrierPkg returns.
        final int[] resultHolder = {-1};
        if (jalsaVelApp == null) {
            return -1;
        }
        // Defaults to "0" when no version has been stored.
        String carrierPkgVersion = getCarrierPkgVersion(jalsaVelApp);
        LogUtils.logDebug("CarrierUtils", "fetchCarrierPkgUrl--oldVersion:" + carrierPkgVersion);
        JalsaVelRequester.getInstance().queryCarrierPkg(jalsaVelApp, carrierPkgVersion, "teddy", carrierDataList, new CarrierListCallback() {
            @Override
            public void onResult(int result) {
                resultHolder[0] = result;
            }
        });
        return resultHolder[0];
    }

    /**
     * Looks the number up in the local TelcomSdk data; on a type of 1 to 4 it adds one cursor row
     * and caches the type in the provider, else leaves the cursor untouched.
     */
    static Boolean fillCursorFromFile(MatrixCursor matrixCursor, String number, Context context) {
        if (context == null) {
            return Boolean.FALSE;
        }
        NumberLookup.LookupResult carrier = TelcomSdk.search(number);
        int index = carrier.getIndex();
        LogUtils.logDebug("CarrierUtils", "fillCursorCarrierFromFile type:" + index + " name:" + carrier.getText());
        if (index == 1 || index == 2 || index == 3 || index == 4) {
            matrixCursor.newRow().add("carrier", Integer.valueOf(index));
            insertCarrier(number, context, index);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Asks the requester to identify the number's carrier; like requestCarrierResult it returns -1
     * unless the callback has stored a value before identifyCarrier returns.
     */
    static int requestCarrierType(String number) {
        JalsaVelApp jalsaVelApp = JalsaVelApp.getInstance();
        final int[] resultHolder = {-1};
        if (jalsaVelApp == null) {
            return -1;
        }
        JalsaVelRequester.getInstance().identifyCarrier(jalsaVelApp, number, new CarrierTypeCallback() {
            @Override
            public void onResult(int result) {
                resultHolder[0] = result;
            }
        });
        return resultHolder[0];
    }

    /**
     * Adds at most one "carrier" row to the cursor for a single number, trying the cache, then
     * local data, then the network; it returns silently on an old ROM, an agreement version of 0,
     * a null context or an empty number.
     */
    public static void getCarrier(MatrixCursor matrixCursor, String number, Context context) {
        if (!JalsaVelUtils.isRomVersion13()) {
            LogUtils.logDebug("CarrierUtils", "getCarrier is old Rom version return");
            return;
        }
        if (JalsaVelUtils.getAgreementVersion(context) == 0) {
            LogUtils.logDebug("CarrierUtils", "getAgreementAndPrivacyVersion is old version return");
            return;
        }
        if (context == null || TextUtils.isEmpty(number)) {
            return;
        }
        // Strip spaces and the Chinese country code
        String replace = number.replace(" ", "");
        if (replace.startsWith("+86")) {
            replace = replace.substring(3);
        } else if (replace.startsWith("0086")) {
            replace = replace.substring(4);
        }
        // For example "+86 123 4567 8901" loses its spaces to "+8612345678901", then its prefix to
        // "12345678901", which has 11 characters and passes; a 12-character result is rejected
        // here.
        if (!isValidNumber(replace) || replace.length() > 11) {
            LogUtils.logDebug("CarrierUtils", "number is inValid: " + replace);
            return;
        }
        // Any cache or local-data hit stops here, so the network is only asked when neither knows
        // the number.
        if (fillCursorFromDbOrFile(matrixCursor, replace, context)) {
            return;
        }
        if (!JalsaVelUtils.isNetworkAvailable(context)) {
            LogUtils.logDebug("CarrierUtils", "getCarrier -- network is not available for fillCursor");
        } else {
            queryCarrierFromNet(matrixCursor, replace, context);
        }
    }

    /**
     * Accepts any string of 5 or more characters without '*', '#', ',' or ';'; digits are not
     * otherwise checked, and the upper length limit is left to callers.
     */
    private static boolean isValidNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        if (number.length() < 5) {
            return false;
        }
        return !number.contains("*") && !number.contains("#") && !number.contains(",") && !number.contains(";");
    }

    /**
     * Reads the cached type for a number that has already been normalised; the query key is built
     * the same way insertCarrier builds it, so only rows written by that method match.
     */
    static boolean fillCursorFromDb(MatrixCursor matrixCursor, String number, Context context) {
        if (context == null) {
            return false;
        }
        long clearCallingIdentity = Binder.clearCallingIdentity();
        // The number is encoded and then encrypted with the "Carrier_key" provider before it is
        // used as the selection argument, so plain numbers never reach the provider query.
        String encryptedNumber = ThirdPartyManager.getInstance(context).getProvider("Carrier_key").encrypt(context, NumberEncoder.encode(number));
        Cursor cursor = null;
        try {
            // Stays 0 when no row matches, and 0 falls outside 1 to 4, so a missing row returns
            // false.
            int carrierType = 0;
            String[] projection = {"carrier"};
            cursor = context.getContentResolver().query(JalsaVelUtils.carrierUri, projection, "number=?", new String[]{encryptedNumber}, null);
            if (cursor != null && cursor.moveToFirst()) {
                carrierType = cursor.getInt(cursor.getColumnIndex("carrier"));
            }
            // Only carrier types 1 to 4 are valid
            if (carrierType != 1 && carrierType != 2 && carrierType != 3 && carrierType != 4) {
                return false;
            }
            matrixCursor.newRow().add("carrier", Integer.valueOf(carrierType));
            return true;
        } catch (Exception e) {
            LogUtils.logError("CarrierUtils", e.toString());
            return false;
        } finally {
            if (clearCallingIdentity != -1) {
                Binder.restoreCallingIdentity(clearCallingIdentity);
            }
            JalsaVelUtils.closeQuietly(cursor);
        }
    }

    /**
     * Normalises the number as getCarrier does and, on a cached type of 1 to 4, stores it as a
     * string in the map; returns false for invalid numbers, missing rows or errors.
     */
    static boolean getCarrierMapFromDb(Map<String, String> map, String number, Context context) {
        if (context == null) {
            return false;
        }
        String replace = number.replace(" ", "");
        if (replace.startsWith("+86")) {
            replace = replace.substring(3);
        } else if (replace.startsWith("0086")) {
            replace = replace.substring(4);
        }
        if (isValidNumber(replace)) {
            long clearCallingIdentity = Binder.clearCallingIdentity();
            String encryptedNumber = ThirdPartyManager.getInstance(context).getProvider("Carrier_key").encrypt(context, NumberEncoder.encode(replace));
            Cursor cursor = null;
            try {
                String[] projection = {"carrier"};
                int carrierType = 0;
                cursor = context.getContentResolver().query(JalsaVelUtils.carrierUri, projection, "number=?", new String[]{encryptedNumber}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    carrierType = cursor.getInt(cursor.getColumnIndex("carrier"));
                }
                if (carrierType != 1 && carrierType != 2 && carrierType != 3 && carrierType != 4) {
                    return false;
                }
                // The map key is the caller's original string, with spaces and prefix, so callers
                // can find each result under the value they passed in.
                map.put(number, String.valueOf(carrierType));
                LogUtils.logDebug("CarrierUtils", "getCarrierFromDb num:" + JalsaVelUtils.maskNumber(replace) + " carrierType:" + carrierType);
                return true;
            } catch (Exception e) {
                LogUtils.logError("CarrierUtils", "getCarrierFromDb error:" + e);
                return false;
            } finally {
                if (clearCallingIdentity != -1) {
                    Binder.restoreCallingIdentity(clearCallingIdentity);
                }
                JalsaVelUtils.closeQuietly(cursor);
            }
        }
        return false;
    }

    /**
     * Tries the cache first and falls back to local data; only the local path writes a new cache
     * row.
     */
    static boolean fillCursorFromDbOrFile(MatrixCursor matrixCursor, String number, Context context) {
        if (context == null) {
            return false;
        }
        if (fillCursorFromDb(matrixCursor, number, context)) {
            LogUtils.logDebug("CarrierUtils", "getCarrierFromDb return");
            return true;
        }
        if (fillCursorFromFile(matrixCursor, number, context)) {
            LogUtils.logDebug("CarrierUtils", "fillCursorCarrierFromFile return");
            return true;
        }
        return false;
    }

    /**
     * Runs the same checks and normalisation as getCarrier, without its 11-character limit and
     * without the network fallback, so a number unknown to both cache and local data leaves the
     * cursor empty.
     */
    public static void createUpdateCarrierJob(MatrixCursor matrixCursor, String number, Context context) {
        if (!JalsaVelUtils.isRomVersion13()) {
            LogUtils.logDebug("CarrierUtils", "createUpadteCarrierJob is old Rom version return");
            return;
        }
        if (JalsaVelUtils.getAgreementVersion(context) == 0) {
            LogUtils.logDebug("CarrierUtils", "getAgreementAndPrivacyVersion is old version return");
            return;
        }
        if (context == null || TextUtils.isEmpty(number)) {
            return;
        }
        String replace = number.replace(" ", "");
        if (replace.startsWith("+86")) {
            replace = replace.substring(3);
        } else if (replace.startsWith("0086")) {
            replace = replace.substring(4);
        }
        if (isValidNumber(replace)) {
            fillCursorFromDbOrFile(matrixCursor, replace, context);
        } else {
            LogUtils.logDebug("CarrierUtils", "number is inValid: " + replace);
        }
    }

    /**
     * Resolves many numbers into map, keyed by the caller's strings with types as strings; the
     * caller's set is mutated and ends up holding only the numbers that neither pass could
     * resolve.
     */
    public static void getCarrierList(Set<String> set, Context context, Map<String, String> map) {
        if (!JalsaVelUtils.isRomVersion13()) {
            LogUtils.logDebug("CarrierUtils", "getCarrierList is old Rom version return");
            return;
        }
        if (JalsaVelUtils.getAgreementVersion(context) == 0) {
            LogUtils.logDebug("CarrierUtils", "getCarrierList getAgreementAndPrivacyVersion is old version return");
            return;
        }
        if (context == null) {
            LogUtils.logDebug("CarrierUtils", "getCarrierList context is null");
            return;
        }
        if (set == null || set.size() <= 0) {
            LogUtils.logDebug("CarrierUtils", "getCarrierList numbers is null");
            return;
        }
        // Returns the same set object with cache hits already removed, so only the rest are passed
        // to the local lookup.
        Set<String> carrierListFromDb = getCarrierListFromDb(set, context, map);
        if (carrierListFromDb != null && !carrierListFromDb.isEmpty()) {
            getCarrierListFromFile(carrierListFromDb, context, map);
        } else {
            LogUtils.logDebug("CarrierUtils", "getCarrierList nothing left");
        }
    }

    /**
     * Removing through the iterator is what allows the set to shrink while it is walked; an
     * exception ends the walk early and the set is returned with whatever is left.
     */
    static Set<String> getCarrierListFromDb(Set<String> set, Context context, Map<String, String> map) {
        try {
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String next = it.next();
                if (getCarrierMapFromDb(map, next, context)) {
                    it.remove();
                }
            }
        } catch (Exception e) {
            LogUtils.logError("CarrierUtils", "getCarrierListFromDb e:" + e);
        }
        return set;
    }

    /**
     * Errors from the local lookup are logged and swallowed, and the success message is logged
     * either way.
     */
    private static void getCarrierListFromFile(Set<String> set, Context context, Map<String, String> map) {
        if (context == null) {
            return;
        }
        try {
            queryCarrierListFromFile(map, set, context);
        } catch (Exception e) {
            LogUtils.logError("CarrierUtils", "getCarrierListFromFile error: code = " + e);
        }
        LogUtils.logDebug("CarrierUtils", "getCarrierListFromFile success");
    }

    /**
     * Looks up all remaining numbers in one TelcomSdk call and returns the set with the resolved
     * ones removed, or null when the context is null or the set is empty.
     */
    static Set<String> queryCarrierListFromFile(Map<String, String> map, Set<String> set, Context context) {
        if (context == null) {
            return null;
        }
        if (set == null || set.size() <= 0) {
            return null;
        }
        // Copying to an array lets the second loop remove entries from the set without disturbing
        // the loop.
        String[] numbers = set.toArray(new String[0]);
        LogUtils.logInfo("CarrierUtils", "queryCarrierListFromFile start query ");
        String[] normalizedNumbers = new String[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            // The prefix is stripped before spaces are removed, the reverse of getCarrier's order,
            // so "+86 123" becomes " 123" and then "123".
            if (numbers[i].startsWith("+86")) {
                normalizedNumbers[i] = numbers[i].substring(3);
            } else if (numbers[i].startsWith("0086")) {
                normalizedNumbers[i] = numbers[i].substring(4);
            } else {
                normalizedNumbers[i] = numbers[i];
            }
            normalizedNumbers[i] = normalizedNumbers[i].replace(" ", "");
        }
        // Results are keyed by normalised number, which is why the parallel normalizedNumbers
        // array is kept for the lookup below.
        Map<String, NumberLookup.LookupResult> searchAll = TelcomSdk.searchAll(Arrays.asList(normalizedNumbers));
        // Each number is paired with the result of its normalized form; empty numbers have none.
        for (int i = 0; i < numbers.length; i++) {
            NumberLookup.LookupResult result = searchAll.get(normalizedNumbers[i]);
            if (result == null) {
                continue;
            }
            int index = result.getIndex();
            LogUtils.logDebug("CarrierUtils", "queryCarrierListFromFile type:" + index + " name:" + result.getText() + " num:" + JalsaVelUtils.maskNumber(numbers[i]));
            if (index == 1 || index == 2 || index == 3 || index == 4) {
                // The map key and the set entry removed are the original string, while the cache
                // row is written under the normalised number so that later single lookups find it.
                map.put(numbers[i], String.valueOf(index));
                insertCarrier(normalizedNumbers[i], context, index);
                set.remove(numbers[i]);
            }
        }
        return set;
    }

    /**
     * Adds a row and caches the type only when the remote answer is 1 to 4; errors are logged, and
     * the elapsed time is logged in every case.
     */
    static void queryCarrierFromNet(MatrixCursor matrixCursor, String number, Context context) {
        LogUtils.logDebug("CarrierUtils", "queryCarrierFromNet start");
        if (context == null) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        try {
            int requestCarrierType = requestCarrierType(number);
            LogUtils.logDebug("CarrierUtils", "queryCarrierFromNet type:" + requestCarrierType);
            if (requestCarrierType == 1 || requestCarrierType == 2 || requestCarrierType == 3 || requestCarrierType == 4) {
                matrixCursor.newRow().add("carrier", Integer.valueOf(requestCarrierType));
                insertCarrier(number, context, requestCarrierType);
            }
        } catch (Exception e) {
            LogUtils.logError("CarrierUtils", "queryCarrierFromNet error:" + e);
        }
        LogUtils.logDebug("CarrierUtils", "[TimeCost] queryCarrierFromNet = " + (System.currentTimeMillis() - currentTimeMillis));
    }

    /**
     * Upserts the carrier type for a number under its encrypted key; failures are logged and
     * swallowed, so callers cannot tell whether the row was written.
     */
    static void insertCarrier(String number, Context context, int carrierType) {
        if (context == null) {
            return;
        }
        long clearCallingIdentity = Binder.clearCallingIdentity();
        try {
            try {
                // The same encode-then-encrypt transform as the reads, which keeps stored keys and
                // query keys equal for the same number.
                String encryptedNumber = ThirdPartyManager.getInstance(context).getProvider("Carrier_key").encrypt(context, NumberEncoder.encode(number));
                ContentValues contentValues = new ContentValues();
                contentValues.put("number", encryptedNumber);
                contentValues.put("carrier", Integer.valueOf(carrierType));
                // Update an existing row, insert when none matched
                if (context.getContentResolver().update(JalsaVelUtils.carrierUri, contentValues, "number=?", new String[]{encryptedNumber}) == 0) {
                    context.getContentResolver().insert(JalsaVelUtils.carrierUri, contentValues);
                }
            } catch (Exception e) {
                LogUtils.logError("CarrierUtils", "insertCarrier error:" + e);
            }
        } finally {
            if (clearCallingIdentity != -1) {
                Binder.restoreCallingIdentity(clearCallingIdentity);
            }
        }
    }

    /**
     * Returns "0" when there is no usable context, no preferences or a read error, which the
     * package query then sends as the current version.
     */
    public static String getCarrierPkgVersion(Context context) {
        Context nonNullContext = JalsaVelUtils.getNonNullContext(context);
        String version = "0";
        if (nonNullContext == null) {
            return "0";
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(nonNullContext);
        if (sharedPreferences == null) {
            return "0";
        }
        try {
            version = sharedPreferences.getString("carrier_pkg_version", "0");
        } catch (Exception e) {
            LogUtils.logError("CarrierUtils", "getCarrierPkgVersion error:" + e.toString());
        }
        return version;
    }

    /**
     * Stores the version read back by getCarrierPkgVersion; apply() writes asynchronously, so the
     * value is in memory at once but may not yet be on disk.
     */
    public static void setCarrierPkgVersion(Context context, String version) {
        if (context == null) {
            LogUtils.logError("CarrierUtils", "fail to setCarrierPkgVersion");
            return;
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        try {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("carrier_pkg_version", version);
            edit.apply();
        } catch (Exception e) {
            LogUtils.logError("CarrierUtils", "setCarrierPkgVersion error:" + e.toString());
        }
    }

    /**
     * Serialises the package data as JSON under one fixed key, replacing any earlier value.
     */
    private static void saveCarrierData(Context context, CarrierData carrierData) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        try {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("CarrierData", carrierData.toJsonString());
            edit.apply();
        } catch (Exception e) {
            LogUtils.logError("CarrierUtils", "saveCarrierData error:" + e.toString());
        }
    }

    /**
     * Returns the result of available() on a fresh stream for the path, or 0 when the file cannot
     * be opened or read; the stream is always closed.
     */
    public static int getFileSize(String filePath) {
        FileInputStream fis = null;
        int signature = 0;
        try {
            File signatureFile = new File(filePath);
            fis = new FileInputStream(signatureFile);
            signature = fis.available();
        } catch (Exception e) {
            LogUtils.logError("CarrierUtils", "getFileSize--e:" + e);
        } finally {
            JalsaVelUtils.closeQuietly(fis);
        }
        return signature;
    }
}
