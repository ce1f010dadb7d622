/*
 * Static helpers that fill whitelist content-provider tables with number lists and query the
 * numberblock provider. insertFileData reads a bundled asset with readAssetFile and parses it with
 * parseDataJson. insertDownloadData parses a downloaded two-element array with parseDownloadData.
 * Both parsed groups go to insertDataToDb, which empties the target table, batch-inserts every
 * item, and then records the group's region in the "SP_LOCATION_UPDATE" preferences. That
 * preferences file is state shared with getVersionFromSp, saveStringToPrefs and the first-enter
 * flag methods. The remaining methods call or query the provider behind authorityUri for per-slot
 * block counts and an access flag.
 */
package jalsavel.whitelist;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.report.FFPMManger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhiteListUtils {
    /**
     * Target of the provider call() requests in getLocationBlockCount and isSpecialNumberAccess;
     * numberBlockUri below is instead queried for rows.
     */
    public static final Uri authorityUri = Uri.parse("content://com.android.incallui.numberblock");
    public static final Uri numberBlockUri = Uri.parse("content://com.android.incallui.numberblock/number_block");

    /**
     * Builds a per-slot key, e.g. ("key", 1) gives "key_1"; a null or empty key gives ""
     * regardless of slotId.
     */
    public static String appendSlotId(String key, int slotId) {
        return TextUtils.isEmpty(key) ? "" : key + "_" + slotId;
    }

    /**
     * Concatenates every line of the asset with its line terminators dropped, which suits
     * single-object JSON. Any open or read failure is only logged, so the result is whatever was
     * read before the failure, possibly "". The reader is closed before the underlying stream.
     */
    public static String readAssetFile(Context context, String fileId) {
        StringBuffer stringBuffer = new StringBuffer();
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            InputStream ins = context.getAssets().open(fileId);
            inputStream = ins;
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                stringBuffer.append(line);
            }
        } catch (Exception e) {
            WhiteListLogger.logDebug("WhiteListUtils", e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e2) {
                    WhiteListLogger.logDebug("WhiteListUtils", e2.toString());
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e3) {
                    WhiteListLogger.logDebug("WhiteListUtils", e3.toString());
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Same line-joining as readAssetFile, but for a caller-supplied stream; the stream is closed
     * here, so the caller must not read from it afterwards.
     */
    public static String readStream(InputStream inputStream) {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                stringBuffer.append(line);
            }
        } catch (Exception e) {
            WhiteListLogger.logDebug("WhiteListUtils", e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e2) {
                    WhiteListLogger.logDebug("WhiteListUtils", e2.toString());
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e3) {
                    WhiteListLogger.logDebug("WhiteListUtils", e3.toString());
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Returns null only when the text is not a JSON object. A missing "number" or "name" key
     * becomes "" through optString, e.g. {"number":"123"} yields code "123" and name "".
     */
    public static WhiteListItem parseItem(String itemJsonStr) {
        WhiteListItem item = new WhiteListItem();
        JSONObject dataJson;
        try {
            dataJson = new JSONObject(itemJsonStr);
        } catch (Exception e) {
            WhiteListLogger.logDebug("WhiteListUtils", e.toString());
            return null;
        }
        item.setCode(dataJson.optString("number"));
        item.setName(dataJson.optString("name"));
        return item;
    }

    /**
     * Counts provider rows for one SIM slot. Any failure, including a query that throws, is logged
     * and yields 0, so 0 does not distinguish an empty list from a failed query.
     */
    public static int getBlockListCount(Context context, int slotId) {
        Cursor cursor = null;
        int result = 0;
        Uri queryUri = numberBlockUri.buildUpon().appendQueryParameter("slot_id", String.valueOf(slotId)).build();
        try {
            cursor = context.getContentResolver().query(queryUri, null, null, null, null);
            result = cursor.getCount();
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    WhiteListLogger.logDebug("WhiteListUtils", e.toString());
                }
            }
        } catch (Exception e2) {
            WhiteListLogger.logDebug("WhiteListUtils", e2.toString());
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e3) {
                    WhiteListLogger.logDebug("WhiteListUtils", e3.toString());
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e4) {
                    WhiteListLogger.logDebug("WhiteListUtils", e4.toString());
                }
            }
            throw th;
        }
        WhiteListLogger.logInfo("WhiteListUtils", "getBlockListCount" + result);
        return result;
    }

    /**
     * Counts all rows at the given URI, closing the cursor on every path. Failures are logged and
     * return 0, which insertFileData treats as an empty table.
     */
    public static int getRowCount(Context context, Uri uri) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null);
            count = cursor.getCount();
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    WhiteListLogger.logDebug("WhiteListUtils", e.toString());
                }
            }
        } catch (Exception e2) {
            WhiteListLogger.logDebug("WhiteListUtils", e2.toString());
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e3) {
                    WhiteListLogger.logDebug("WhiteListUtils", e3.toString());
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e4) {
                    WhiteListLogger.logDebug("WhiteListUtils", e4.toString());
                }
            }
            throw th;
        }
        return count;
    }

    /**
     * Returns the string stored under spKey, or null when the key was never written.
     * insertDataToDb writes region values here under its version keys.
     */
    public static String getVersionFromSp(Context ctx, String spKey) {
        SharedPreferences preference;
        try {
            preference = ctx.getSharedPreferences("SP_LOCATION_UPDATE", Context.MODE_PRIVATE);
        } catch (Exception e) {
            WhiteListLogger.logDebug("WhiteListUtils", e.toString());
            preference = null;
        }
        String version = preference.getString(spKey, null);
        WhiteListLogger.logInfo("WhiteListUtils", "getVerFromSp: " + spKey + " result = " + version);
        return version;
    }

    /**
     * apply() persists asynchronously, so a read that follows immediately sees the new value in
     * memory; failures are only logged.
     */
    public static void saveStringToPrefs(Context ctx, String key, String val) {
        try {
            SharedPreferences.Editor editor = ctx.getSharedPreferences("SP_LOCATION_UPDATE", Context.MODE_PRIVATE).edit();
            editor.putString(key, val);
            editor.apply();
        } catch (Exception e) {
            WhiteListLogger.logDebug("WhiteListUtils", e.toString());
        }
    }

    /**
     * Replaces the whole table content: a null group does nothing, otherwise every row is deleted
     * (null selection) before the new rows are inserted in one batch under the "whitelist"
     * authority.
     */
    public static void insertDataToDb(Context context, WhiteListGroup group, Uri uri) {
        WhiteListLogger.logInfo("WhiteListUtils", "insertDownloadDataToDb");
        if (group != null) {
            // A null item list leaves the loop empty, so the batch applied later inserts nothing
            // after the table was cleared.
            ArrayList<WhiteListItem> items = (ArrayList) group.getItems();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            try {
                context.getContentResolver().delete(uri, null, null);
                // Null entries are skipped; parseDataJson and parseDownloadData add null for
                // elements that are not JSON objects.
                for (int i = 0; items != null && i < items.size(); i++) {
                    WhiteListItem item = items.get(i);
                    if (item == null) {
                        continue;
                    }
                    // Every inserted row is marked valid with "1" and maps code to "number" and
                    // name to "name".
                    operations.add(ContentProviderOperation.newInsert(uri).withValue("number", item.getCode()).withValue("name", item.getName()).withValue("valid", "1").build());
                }
            } catch (Exception e) {
                FFPMManger.Companion.getInstance().reportException("3", 4, "delete Exception :" + e.getMessage());
                WhiteListLogger.logDebug("WhiteListUtils", e.toString());
            } finally {
                // The collected operations are applied even when clearing the table failed
                try {
                    // Region saving sits after applyBatch inside the same try, so a failed batch
                    // leaves the stored version unchanged and the next run still sees the old
                    // version.
                    context.getContentResolver().applyBatch("whitelist", operations);
                    if (group.getRegion() != null) {
                        // Selection uses reference equality, so the caller must pass the
                        // WhiteListUris constants themselves; an equal Uri built elsewhere reaches
                        // the "uri wrong!" branch and stores no version.
                        if (uri == WhiteListUris.EMERGENCY_NUMBER_URI) {
                            saveStringToPrefs(context, "KEY_EMERGENCY_NUMBER_UPDATE_VER", group.getRegion());
                        } else if (uri == WhiteListUris.SERVICE_NUMBER_URI) {
                            saveStringToPrefs(context, "SERVICE_NUMBER_UPDATE_VER", group.getRegion());
                        } else {
                            WhiteListLogger.logInfo("WhiteListUtils", "uri wrong!");
                        }
                    }
                } catch (Exception e2) {
                    FFPMManger manger = FFPMManger.Companion.getInstance();
                    StringBuilder sb = new StringBuilder();
                    sb.append("WhiteListUtils insertVerToSp Exception:");
                    sb.append(e2.getMessage());
                    manger.reportException("3", 5, sb.toString());
                    WhiteListLogger.logDebug("WhiteListUtils", e2.toString());
                }
                // Emptied after the batch so the operation list does not keep references to the
                // parsed items.
                operations.clear();
            }
        }
    }

    /**
     * Parses asset JSON of the form {"version": ..., "al": [item, ...]}. Null input or malformed
     * JSON returns null. "version" is stored through setProvince, and no region is set, so
     * insertDataToDb saves no version for file data.
     */
    public static WhiteListGroup parseDataJson(String dataJson) {
        String tag;
        if (dataJson == null) {
            return null;
        }
        WhiteListGroup group = new WhiteListGroup();
        ArrayList<WhiteListItem> items = new ArrayList<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(dataJson);
        } catch (Exception e2) {
            WhiteListLogger.logDebug("WhiteListUtils", e2.toString());
            return null;
        }
        group.setProvince(jsonObject.optString("version"));
        JSONArray array = jsonObject.optJSONArray("al");
        int length = 0;
        if (array != null) {
            length = array.length();
        }
        int count = length;
        // With "al" missing or empty the group is returned without setItems, leaving whatever
        // default WhiteListGroup holds.
        if (count == 0) {
            return group;
        }
        for (int i = 0; i < count; i++) {
            String itemStr = null;
            try {
                itemStr = array.getString(i);
                // An element that is not a JSON object still adds an entry, a null from parseItem;
                // insertDataToDb later skips it.
                items.add(parseItem(itemStr));
            } catch (Exception e) {
                WhiteListLogger.logDebug("WhiteListUtils", e.toString());
            }
        }
        group.setItems(items);
        tag = "WhiteListUtils";
        StringBuilder sb = new StringBuilder();
        sb.append("parseString: version = ");
        sb.append(group.getProvince());
        WhiteListLogger.logInfo(tag, sb.toString());
        return group;
    }

    /**
     * Defaults to true when the flag was never written, but returns false if reading preferences
     * throws.
     */
    public static boolean isFirstEnterNmApp(Context context) {
        try {
            SharedPreferences preference = context.getSharedPreferences("SP_LOCATION_UPDATE", Context.MODE_PRIVATE);
            boolean isFirst = true;
            if (preference != null) {
                isFirst = preference.getBoolean("IS_FIRST_ENTER_NM_APP", true);
            }
            return isFirst;
        } catch (Exception e) {
            WhiteListLogger.logDebug("WhiteListUtils", e.toString());
            return false;
        }
    }

    /**
     * Uses the context from JalsaVelUtils rather than a caller's context.
     */
    public static void setFirstEnterNmApp(boolean flag) {
        // Writes the same key that isFirstEnterNmApp reads, asynchronously through apply().
        Context context = JalsaVelUtils.getNonNullContext(null);
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("SP_LOCATION_UPDATE", Context.MODE_PRIVATE).edit();
            editor.putBoolean("IS_FIRST_ENTER_NM_APP", flag);
            editor.apply();
        } catch (Exception e) {
            WhiteListLogger.logDebug("WhiteListUtils", e.toString());
        }
    }

    /**
     * Asks the provider for a slot's block-list count through call(). The results are not mixed:
     * -100 when the call threw or returned no Bundle, -10 when the Bundle lacks "result", else the
     * provider's value.
     */
    public static int getLocationBlockCount(Context context, int slotId) {
        Bundle bundle = new Bundle();
        bundle.putInt("slot_id", slotId);
        Bundle response = null;
        try {
            response = context.getContentResolver().call(authorityUri, "location_block_list_count", null, bundle);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("isBlocked exception: ");
            sb.append(e);
            WhiteListLogger.logDebug("WhiteListUtils", sb.toString());
        }
        int result = response == null ? -100 : response.getInt("result", -10);
        StringBuilder sb = new StringBuilder();
        sb.append("getLocationBlockCount result = ");
        sb.append(result);
        WhiteListLogger.logInfo("WhiteListUtils", sb.toString());
        return result;
    }

    public static boolean isSpecialNumberAccess(Context context, int slotId) {
        // The slot is encoded in the call method name, e.g. slot 0 calls
        // "number_and_attribution_special_access_key_0" with no extras.
        String key = appendSlotId("number_and_attribution_special_access_key", slotId);
        Bundle result = null;
        try {
            result = context.getContentResolver().call(authorityUri, key, null, null);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("isBlocked exception: ");
            sb.append(e);
            WhiteListLogger.logDebug("WhiteListUtils", sb.toString());
        }
        // Both a failed call and a missing Bundle report no access; a Bundle without "result" also
        // yields false.
        if (result == null) {
            return false;
        }
        boolean isAcesss = result.getBoolean("result", false);
        StringBuilder sb = new StringBuilder();
        sb.append("getSpecialNumberAccess: result = ");
        sb.append(isAcesss);
        WhiteListLogger.logDebug("WhiteListUtils", sb.toString());
        return isAcesss;
    }

    /**
     * A null array returns early. A parse failure gives insertDataToDb a null group, which leaves
     * the existing table untouched rather than clearing it.
     */
    public static void insertDownloadData(Context context, String[] data, Uri uri) {
        if (data == null) {
            WhiteListLogger.logInfo("WhiteListUtils", "insertDownloadDataToDb: downloadData is null ");
            return;
        }
        insertDataToDb(context, parseDownloadData(data), uri);
    }

    /**
     * Expects data[0] to be the region and data[1] the JSON text, so at least two elements are
     * required. The region is set first but the group is discarded when the JSON is malformed.
     */
    public static WhiteListGroup parseDownloadData(String[] data) {
        if (data == null) {
            return null;
        }
        WhiteListGroup group = new WhiteListGroup();
        group.setRegion(data[0]);
        ArrayList<WhiteListItem> items = new ArrayList<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data[1]);
        } catch (Exception e2) {
            WhiteListLogger.logDebug("WhiteListUtils", e2.toString());
            return null;
        }
        // As in parseDataJson, "version" goes to the province field while the region comes from
        // data[0]; only the region is later saved to preferences.
        group.setProvince(jsonObject.optString("version"));
        JSONArray array = jsonObject.optJSONArray("al");
        int length = 0;
        if (array != null) {
            length = array.length();
        }
        int count = length;
        if (count == 0) {
            return group;
        }
        for (int i = 0; i < count; i++) {
            String itemStr = null;
            try {
                itemStr = array.getString(i);
                items.add(parseItem(itemStr));
            } catch (Exception e) {
                WhiteListLogger.logDebug("WhiteListUtils", e.toString());
            }
        }
        group.setItems(items);
        StringBuilder sb = new StringBuilder();
        sb.append("parseString");
        sb.append(group.getProvince());
        WhiteListLogger.logInfo("WhiteListUtils", sb.toString());
        return group;
    }

    /**
     * Seeds the table from an asset only when it currently has no rows, so downloaded data already
     * present is never overwritten. Because getRowCount returns 0 on a failed query, a failing
     * query also leads to seeding.
     */
    public static void insertFileData(String file, Uri uri) {
        Context context;
        context = JalsaVelUtils.getNonNullContext(null);
        WhiteListLogger.logInfo("WhiteListUtils", "insertFileDataToDb");
        if (getRowCount(context, uri) > 0) {
            WhiteListLogger.logInfo("WhiteListUtils", "insertFileDataToDb count > 0");
            return;
        }
        try {
            // Clears the table before insertDataToDb, which deletes all rows again itself; a
            // failure here is only logged and does not stop the insert.
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            WhiteListLogger.logDebug("WhiteListUtils", e.toString());
        }
        insertDataToDb(context, parseDataJson(readAssetFile(context, file)), uri);
    }
}
