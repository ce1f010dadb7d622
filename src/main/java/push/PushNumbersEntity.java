/*
 * Keeps the push number list and its server config for the process, loads the config from the
 * "push_service" preferences at construction, and decides whether a given number passes.
 * updateFromJson takes a server reply and checks the list against its md5 through NumberEncoder.
 * It then rewrites the black and white SQLite tables in one transaction and reads type and version
 * back from preferences, so memory matches what was committed. checkNumber looks a number up by
 * exact match first, then by regex rows, in the table picked by type. init must run before
 * getInstance returns non-null, and isNeedCheckUpdateToday shares lastCheckUpdateTime with
 * updateLastCheckTime.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.vivo.jalsavel.JalsaVelUtils;

import app.jalsavel.util.LogUtils;

import encoder.NumberEncoder;

import org.json.JSONObject;

public class PushNumbersEntity {

    private static final String TAG = "PushNumbersEntity";

    /**
     * Server config: type 0 selects the black table and 1 the white one, and any other value
     * selects no table, so checkNumber returns false; enable 1 means on; frequency is the number
     * of days between update checks.
     */
    class PushConfig {
        int enable;// 开关，0/1
        int type; // 读取类型：黑名单/白名单/关闭
        int networkType;
        int frequency;// 读取版本的频率
    }

    private static PushNumbersEntity sInstance;
    private String md5;
    private String numberList;
    private long lastCheckUpdateTime;
    private int version;
    private Context context;
    private PushConfig config = new PushConfig();

    /**
     * Defaults apply when nothing is stored: enable 1, type -1 (no mode), frequency 1, networkType
     * 0, version -1 and lastCheckUpdateTime -1. md5 and numberList start empty, so
     * saveNumbersToLocal rejects everything until updateFromJson fills them.
     */
    private PushNumbersEntity(Context context) {
        this.context = context;
        SharedPreferences mLocalConfig = context
                .getSharedPreferences("push_service", Context.MODE_PRIVATE);
        this.config.enable = mLocalConfig.getInt("enable", 1);
        this.config.type = mLocalConfig.getInt("type", -1);
        this.config.frequency = mLocalConfig.getInt("frequency", 1);
        this.config.networkType = mLocalConfig.getInt("network_type", 0);
        this.md5 = "";
        this.numberList = "";
        this.version = mLocalConfig.getInt("version", -1);
        this.lastCheckUpdateTime = mLocalConfig
                .getLong("last_check_update_time", -1);
    }

    /**
     * Returns null when type is neither 0 nor 1; callers test the result with TextUtils.isEmpty.
     */
    private String getTableName() {
        String table = null;
        if (this.isBlackMode()) {
            table = "push_service_black";
        } else if (this.isWhiteMode()) {
            table = "push_service_white";
        }
        return table;
    }

    public static PushNumbersEntity getInstance() {
        return sInstance;
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, are
     * ignored.
     */
    @Deprecated
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new PushNumbersEntity(context);
        }
    }

    /**
     * Any character other than a digit after an optional leading '+' marks the entry as a pattern:
     * "+8613800" gives false and "138.*" gives true. A lone "+" skips the loop and gives false, as
     * do null and empty input.
     */
    public static boolean isRegex(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        int i = 0;
        if (number.charAt(0) == '+') {
            i = 1;
        }
        for (; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                return true;
            }
        }
        return false;
    }

    private void saveNumbersToLocal(SQLiteOpenHelper helper) {
        LogUtils.logDebug(TAG, "updateData : saveToLocal start");
        if (helper == null) {
            return;
        }
        // The hash of the received list must equal the server md5, ignoring case; on a mismatch or
        // an empty list or md5, the method returns before any preference or table is touched.
        String localMd5 = NumberEncoder.encode(numberList);
        LogUtils.logDebug(TAG, "mNumberList = " + numberList);
        if (TextUtils.isEmpty(numberList) || TextUtils.isEmpty(md5)
                || !TextUtils.equals(localMd5.toUpperCase(), md5.toUpperCase())) {
            LogUtils.logDebug(TAG,
                    "Wrong md5 for mNumberList, localMd5 = " + localMd5 + ", serverMd5 = " + md5);
            return;
        }
        SharedPreferences mLocalConfig = this.context
                .getSharedPreferences("push_service", Context.MODE_PRIVATE);
        SQLiteStatement statement = null;
        SQLiteDatabase db = null;
        boolean flag = false;
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable(TAG, "SQLiteCantOpenDatabaseException Error ",
                    e);
        }
        // enable and frequency are written once the checksum passes, even if the database fails to
        // open or the transaction fails; type and version are written only after a commit.
        SharedPreferences.Editor editor = mLocalConfig.edit();
        editor.putInt("enable", this.config.enable);
        editor.putInt("frequency", this.config.frequency);
        if (db != null) {
            db.beginTransaction();
            try {
                LogUtils.logDebug(TAG, "updateData : delete table start");
                // Both tables are cleared, so only the table of the current mode holds rows
                // afterwards.
                db.delete("push_service_black", null, null);
                db.delete("push_service_white", null, null);
                LogUtils.logDebug(TAG, "updateData : delete table end");
                // For example, "10086_123.*" gives an exact row "10086" with is_regex 0 and a
                // pattern row "123.*" with is_regex 1.
                String[] strs = numberList.split("_");
                // A list made only of underscores splits to an empty array, and a type that is
                // neither black nor white has no table; both leave the tables empty.
                String tableName = this.getTableName();
                if (strs.length > 0 && !TextUtils.isEmpty(tableName)) {
                    String sql = "insert into " + tableName + "(number,is_regex) values(?,?)";
                    statement = db.compileStatement(sql);
                    LogUtils.logDebug(TAG, "updateData : insert table start");
                    for (String s : strs) {
                        statement.bindString(1, s);
                        if (isRegex(s)) {
                            statement.bindLong(2, 1);
                        } else {
                            statement.bindLong(2, 0);
                        }
                        statement.executeInsert();
                    }
                    LogUtils.logDebug(TAG, "updateData : insert table end");
                }
                db.setTransactionSuccessful();
                flag = true;
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "save data error");
                LogUtils.logError(TAG, e.toString());
            } finally {
                if (statement != null) {
                    statement.close();
                }
                // Without setTransactionSuccessful this rolls back the deletes as well, so the old
                // rows stay.
                db.endTransaction();
            }
        }
        if (flag) {
            editor.putInt("type", this.config.type);
            editor.putInt("version", this.version);
        }
        // The list is dropped whatever the outcome, so a later save needs a fresh server reply.
        this.numberList = "";
        // apply updates the in-memory preferences at once, which lets updateFromJson read the new
        // type and version back right after this call.
        editor.apply();
        LogUtils.logDebug(TAG, "updateData : saveToLocal end");
    }

    public Context getContext(){
        return context;
    }

    /**
     * Maps 0 to 2 and any other value to 1; these go to JobInfo.setRequiredNetworkType, where 2 is
     * NETWORK_TYPE_UNMETERED and 1 is NETWORK_TYPE_ANY.
     */
    public int getNetworkType() {
        return (this.config.networkType == 0) ? 2 : 1;
    }

    public int getVersion() {
        return this.version;
    }

    public boolean isBlackMode() {
        return this.config.type == 0;
    }

    public boolean isEnabled() {
        return this.config.enable == 1;
    }

    /**
     * Compares days of the year: a last check on day 40, today day 42 and frequency 1 gives |2| >=
     * 1, so true; frequency 3 gives false. A different year always gives true, and so does a
     * stored time of -1. A frequency of 0 or less always gives true.
     */
    public boolean isNeedCheckUpdateToday() {
        long lastTime = this.lastCheckUpdateTime;
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(lastTime);
        int oldTime = lastCalendar.get(Calendar.DAY_OF_YEAR);
        int lastYear = lastCalendar.get(Calendar.YEAR);

        Calendar calendar = Calendar.getInstance();
        int curTime = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);

        LogUtils.logDebug(TAG, "curDayOfYear: " + curTime + "   lastDayOfYear: " + oldTime + "  frequency: " + this.config.frequency);

        boolean re = (Math.abs(curTime - oldTime) >= this.config.frequency);
        re = re || lastYear != currentYear;
        LogUtils.logDebug(TAG, "isNeedCheckUpdateToday: " + re);
        return re;
    }

    public boolean isNeedUpdateByVersion(int version1) {
        // A missing or negative server version never triggers an update; a stored -1 against a
        // server 5 does.
        boolean ret = (version1 >= 0 && this.version < version1);
        LogUtils.logError(TAG, "isNeedUpdateByVersion: " + ret);
        return ret;
    }

    /**
     * In white mode a match returns true and no match returns false; in black mode a match returns
     * false and no match returns true. Being disabled, a null helper, an empty number or no mode
     * table all give false.
     */
    public boolean checkNumber(SQLiteOpenHelper helper, String number) {
        if (!this.isEnabled()) {
            LogUtils.logInfo(TAG, "Server has close hangup push.");
            return false;
        }
        if (helper == null || TextUtils.isEmpty(number)) {
            return false;
        }
        boolean result = false;
        String tableName = this.getTableName();
        LogUtils.logDebug(TAG, "table is " + tableName);
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        // Strips a "+86" or "0086" prefix, so "+8613800" is compared as "13800"; a number that is
        // only the prefix returns false.
        if (number.length() >= 3 && number.startsWith("+86")) {
            number = number.substring(3, number.length());
            if ("".equals(number)) {
                return false;
            }
        } else if (number.length() >= 4 && number.startsWith("0086")) {
            number = number.substring(4, number.length());
            if ("".equals(number)) {
                return false;
            }
        }
        Cursor cursor = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // First Step : is fit exact match
            String sql = "select * from " + tableName + " where number=? AND is_regex=? limit 1;";
            cursor = db.rawQuery(sql, new String[]{number, "0"});
            // An exact hit decides at once; a failed query is logged and the regex step still
            // runs.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                if (isWhiteMode()) {
                    LogUtils.logDebug(TAG, "query success from white normal");
                    return true;
                } else if (isBlackMode()) {
                    LogUtils.logDebug(TAG, "query success from black normal");
                    return false;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Second Step : is fit regex
        try {
            String pattern;
            String sql = "select * from " + tableName + " where is_regex=?;";
            cursor = db.rawQuery(sql, new String[]{"1"});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    pattern = cursor.getString(cursor.getColumnIndex("number"));
                    Pattern p;
                    try {
                        p = Pattern.compile(pattern);
                    } catch (PatternSyntaxException e) {
                        LogUtils.logError(TAG, e.toString());
                        // In a do-while, continue jumps to the moveToNext test, so the next
                        // pattern is still tried.
                        continue;
                    }
                    Matcher m = p.matcher(number);
                    // find accepts a match anywhere in the number: pattern "1.5" matches "0125"
                    // through "125".
                    if (m.find()) {
                        LogUtils.logDebug(TAG, "matches for " + pattern);
                        if (isWhiteMode()) {
                            return true;
                        } else if (isBlackMode()) {
                            return false;
                        }
                    } else {
                        LogUtils.logDebug(TAG, "no matches for " + pattern);
                    }
                } while (cursor.moveToNext());
            } else {
                LogUtils.logDebug(TAG, "no data found");
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached with no match: false in white mode, true in black mode.
        return (isWhiteMode() ? result : (isBlackMode() ? true : result));
    }

    public boolean isSwitchOpen() {
        boolean open = JalsaVelUtils.isJalsaVelEnabled(context);
        LogUtils.logError(TAG, "isSwitchOpen: " + open);
        return open;
    }

    public boolean isWhiteMode() {
        return this.config.type == 1;
    }

    public void updateFromJson(JSONObject jsonObject, SQLiteOpenHelper helper) {

        JSONObject configJson;
        LogUtils.logDebug(TAG, "updateData: Start");
        if (jsonObject == null) {
            return;
        }

        LogUtils.logDebug(TAG, "updateData : updateObject start");
        this.md5 = jsonObject.optString("md5");
        this.numberList = jsonObject.optString("numberList", "");
        // The in-memory version is read back from the stored one if saveNumbersToLocal then
        // rejects the list.
        this.version = jsonObject.optInt("numberVer", -1);
        configJson = jsonObject.optJSONObject("config");
        if (configJson != null) {
            // Without a config object the previous config stays; missing keys inside it fall back
            // to the defaults.
            this.config.enable = configJson.optInt("enable", 1);
            this.config.type = configJson.optInt("type", -1);
            this.config.frequency = configJson.optInt("frequency", 1);
        }
        LogUtils.logDebug(TAG, "updateData : updateObject finish: " + this.toString());
        this.saveNumbersToLocal(helper);
        // The stored type and version advance only after a committed write, so the in-memory
        // ones follow them.
        SharedPreferences mLocalConfig = this.context
                .getSharedPreferences("push_service", Context.MODE_PRIVATE);
        this.config.type = mLocalConfig.getInt("type", -1);
        this.version = mLocalConfig.getInt("version", -1);
        LogUtils.logDebug(TAG, "updateData: End");
    }

    /**
     * Sets the baseline day that isNeedCheckUpdateToday compares against and stores it so it
     * survives a restart.
     */
    public void updateLastCheckTime() {
        this.lastCheckUpdateTime = System.currentTimeMillis();
        SharedPreferences mLocalConfig = this.context.getSharedPreferences("push_service",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mLocalConfig.edit();
        editor.putLong("last_check_update_time", this.lastCheckUpdateTime);
        editor.apply();
    }

    /**
     * Stored so that the constructor restores it; getNetworkType maps it for the sync job.
     */
    public void setNetworkType(int networkType) {
        LogUtils.logDebug(TAG, "updateNetWorkType: " + networkType);
        this.config.networkType = networkType;
        SharedPreferences mLocalConfig = this.context.getSharedPreferences(
                "push_service", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mLocalConfig.edit();
        editor.putInt("network_type", this.config.networkType);
        editor.apply();
    }

    @Override
    public String toString() {
        return String.format(
                "enable = %s, frequency = %s, type = %s, mVersion = %s, mLastCheckUpdateTime = %s",
                this.config.enable, this.config.frequency, this.config.type, this.version,
                this.lastCheckUpdateTime);
    }
}
