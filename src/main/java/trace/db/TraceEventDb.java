/*
 * Defines the per-app trace event tables of a SQLCipher database and migrates them between schema
 * versions. Each app key gets its own table, named trace_event_ plus the key. columnArgs lists the
 * column definitions, and the upgradeToVersionN steps add the columns introduced since older
 * versions to every existing table. onUpgrade chains these steps by falling through its switch,
 * and onDowngrade drops all such tables. The two open methods return null instead of throwing when
 * the database cannot be opened.
 */
package trace.db;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Trace Event Database operator
 *
 */
class TraceEventDb extends com.vivo.vcodeimpl.db.sqlcipher.interf.b_2 {
    private static final String TAG = RuleUtil.genTag(TraceEventDb.class);

    /**
     * Must equal the highest upgrade step, since onUpgrade runs steps only up to 7. A new version
     * needs a new step, a new case and a matching columnArgs entry.
     */
    private static final int TRACE_DB_VERSION = 7;

    TraceEventDb() {
        super(
            SystemUtil.getProcessDBName(
                TrackerConfigImpl.getInstance().getContext(), "VCodeTraceEvent.db"),
            TRACE_DB_VERSION);
        LogUtil.d(TAG, "db version = 7");
    }

    /**
     * Adds rid to every existing trace_event_ table; a null or empty table list leaves nothing to
     * migrate.
     */
    private void upgradeToVersion3(SQLiteDatabase sqLiteDatabase) {
        LogUtil.d(TAG, "upgradeToVersion3");
        List<String> tableNameList = getAllTablesName(sqLiteDatabase, "trace_event_");
        if (tableNameList != null && tableNameList.size() != 0) {
            for (String tableName : tableNameList) {
                appendColumn(sqLiteDatabase, tableName, "rid", "TEXT");
            }
        }
    }

    /**
     * Same walk, appending deleted as INTEGER with "0" passed as the extra argument.
     */
    private void upgradeToVersion4(SQLiteDatabase sqLiteDatabase) {
        LogUtil.d(TAG, "upgradeToVersion4");
        List<String> tableNameList = getAllTablesName(sqLiteDatabase, "trace_event_");
        if (tableNameList != null && tableNameList.size() != 0) {
            for (String tableName : tableNameList) {
                appendColumn(sqLiteDatabase, tableName, "deleted", "INTEGER", "0");
            }
        }
    }

    /**
     * Appends two columns per table, versionInfo and delay_time.
     */
    private void upgradeToVersion5(SQLiteDatabase sqLiteDatabase) {
        LogUtil.d(TAG, "upgradeToVersion5");
        List<String> tableNameList = getAllTablesName(sqLiteDatabase, "trace_event_");
        if (tableNameList != null && tableNameList.size() != 0) {
            for (String tableName : tableNameList) {
                appendColumn(sqLiteDatabase, tableName, "versionInfo", "TEXT");
                appendColumn(sqLiteDatabase, tableName, "delay_time", "INTEGER", "0");
            }
        }
    }

    /**
     * Appends st as LONG, the type columnArgs also gives it.
     */
    private void upgradeToVersion6(SQLiteDatabase sqLiteDatabase) {
        LogUtil.d(TAG, "upgradeToVersion6");
        List<String> tableNameList = getAllTablesName(sqLiteDatabase, "trace_event_");
        if (tableNameList != null && tableNameList.size() != 0) {
            for (String tableName : tableNameList) {
                appendColumn(sqLiteDatabase, tableName, "st", "LONG", "0");
            }
        }
    }

    /**
     * Appends te as INTEGER, the last column in columnArgs.
     */
    private void upgradeToVersion7(SQLiteDatabase sqLiteDatabase) {
        LogUtil.d(TAG, "upgradeToVersion7");
        List<String> tableNameList = getAllTablesName(sqLiteDatabase, "trace_event_");
        if (tableNameList != null && tableNameList.size() != 0) {
            for (String tableName : tableNameList) {
                appendColumn(sqLiteDatabase, tableName, "te", "INTEGER", "0");
            }
        }
    }

    /**
     * get create table column args
     *
     * @return create table column args
     */
    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        // LinkedHashMap keeps insertion order, so the columns keep this order. Every column an
        // upgrade step adds also appears here, so the full list matches version 7.
        LinkedHashMap<String, String> columnArgs = new LinkedHashMap<>(15);
        columnArgs.put("event_id", "TEXT NOT NULL");
        columnArgs.put("tid", "TEXT");
        columnArgs.put("sid", "TEXT");
        columnArgs.put("params", "TEXT");
        columnArgs.put("pierce_params", "TEXT");
        columnArgs.put("pre_params", "TEXT");
        columnArgs.put("net_limit", "INTEGER");
        columnArgs.put("setup", "INTEGER");
        columnArgs.put("size", "LONG");
        columnArgs.put("no", "TEXT");
        columnArgs.put("ms", "TEXT");
        columnArgs.put("event_time", "LONG NOT NULL");
        columnArgs.put("st", "LONG DEFAULT 0");
        columnArgs.put("rid", "TEXT");
        columnArgs.put("deleted", "INTEGER");
        columnArgs.put("versionInfo", "TEXT");
        columnArgs.put(
            "delay_time", "INTEGER DEFAULT 0");
        columnArgs.put("te", "INTEGER DEFAULT 0");
        return columnArgs;
    }

    /**
     * get Database Name
     *
     * @return Database Name
     */
    @Override
    public String getDBName() {
        return "VCodeTraceEvent.db";
    }

    @Override
    protected SQLiteDatabase getReadableDatabase() {
        // Stays null when opening fails with a SQLCipher SQLException, so callers must check for
        // null; other exceptions propagate.
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = dbaccess.CipherDbOpener.openReadable(mContext, this);
        } catch (net.sqlcipher.SQLException sqLiteException) {
            LogUtil.e(TAG, "SQLException: " + sqLiteException);
        }
        return sQLiteDatabase;
    }

    /**
     * get Table Name
     *
     * @param appKey appKey
     * @return Table Name
     */
    @Override
    protected String getTableName(String appKey) {
        // Each app key maps to its own table, so the upgrade and downgrade paths find tables by
        // the trace_event_ prefix instead of a fixed name.
        return "trace_event_" + appKey;
    }

    @Override
    protected SQLiteDatabase getWritableDatabase() {
        // Same null-on-failure contract as getReadableDatabase.
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = dbaccess.CipherDbOpener.openWritable(mContext, this);
        } catch (net.sqlcipher.SQLException sqLiteException) {
            LogUtil.e(TAG, "SQLException: " + sqLiteException);
        }
        return sQLiteDatabase;
    }

    /**
     * DataBase onCreate
     *
     * @param sqLiteDatabase SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Creates no table, so a fresh file starts with no trace_event_ tables.
        LogUtil.d(TAG, "Creating new TraceDB");
    }

    /**
     * DataBase onDowngrade
     *
     * @param sQLiteDatabase SQLiteDatabase
     * @param oldVersion oldVersion
     * @param newVersion newVersion
     */
    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // A downgrade discards trace data: every trace_event_ table is dropped rather than
        // converted. When there are none, it returns before calling onCreate.
        List<String> tableNameList = getAllTablesName(sQLiteDatabase, "trace_event_");
        if (tableNameList == null || tableNameList.size() == 0) {
            return;
        }

        Iterator<String> it = tableNameList.iterator();
        while (it.hasNext()) {
            dropTable(sQLiteDatabase, it.next());
        }

        onCreate(sQLiteDatabase);
    }

    /**
     * DataBase onUpgrade
     *
     * @param sQLiteDatabase SQLiteDatabase
     * @param oldVersion oldVersion
     * @param newVersion newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        LogUtil.i(
            TAG,
            StringUtil.concat(
                "onUpgrade oldVersion :", Integer.valueOf(oldVersion), ", newVersion: " + newVersion));
        // Cases have no break, so each old version runs every later step in order; from 4 it runs
        // upgradeToVersion5, 6 and then 7. Version 1 first calls dropDb and then still runs steps
        // 3 to 7. Any other old version, such as 7, changes nothing.
        switch (oldVersion) {
            case 1:
                dropDb(sQLiteDatabase);
            case 2:
                upgradeToVersion3(sQLiteDatabase);
            case 3:
                upgradeToVersion4(sQLiteDatabase);
            case 4:
                upgradeToVersion5(sQLiteDatabase);
            case 5:
                upgradeToVersion6(sQLiteDatabase);
            case 6:
                upgradeToVersion7(sQLiteDatabase);
            default:
                return;
        }
    }

}
