/*
 * Provides an abstract SQLiteOpenHelper base that builds, extends, counts and drops tables from
 * column definitions supplied by subclasses. onCreate and onUpgrade do nothing here, so tables
 * appear only when subclass code calls createTable, which drops any existing table of that name
 * and then builds it from getColumnDefinitions behind a fixed autoincrement _id column. The two
 * count queries share one per-table failure map through checkTableErrors, which rebuilds a table
 * after repeated failed counts. The context and database path both come from the tracker config
 * singleton, so that singleton must already hold a context before any subclass is constructed.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import collection.MapUtils;

public abstract class TableDbHelper extends SQLiteOpenHelper {
  private static final String TAG = RuleUtil.genTag(TableDbHelper.class);
  protected Context context;

  protected File databaseFile;

  /**
   * Failure counts keyed by table name; concurrent because the count methods can run on any
   * thread, while checkTableErrors itself is synchronized.
   */
  private Map<String, Integer> tableErrorCounts = new ConcurrentHashMap<>();

  public TableDbHelper(String dbName, int dbVersion) {
    this(dbName, null, dbVersion);
  }

  /**
   * The superclass and the context field both read the singleton's context; databaseFile is only
   * the path where a database of this name would live, and it is not checked or created here.
   */
  public TableDbHelper(String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
    super(TrackerConfigImpl.getInstance().getContext(), dbName, factory, dbVersion);
    context = TrackerConfigImpl.getInstance().getContext();
    databaseFile = context.getDatabasePath(dbName);
  }

  /**
   * Keys are column names and values their SQL type text; the map's insertion order becomes the
   * column order after _id in createTable.
   */
  protected abstract LinkedHashMap<String, String> getColumnDefinitions();

  protected abstract String resolveTableName(String tag);

  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * sqlite_sequence is excluded because it is SQLite's internal AUTOINCREMENT counter table, not a
   * user table. A query failure propagates to the caller, while each dropTable call logs and
   * swallows its own error.
   */
  protected void dropAllTables(SQLiteDatabase db) {
    Cursor cursor = null;
    try {
      LogUtil.i(TAG, "dropDb " + getClass().getName());
      cursor = db.query("sqlite_master", new String[]{ "name" }, "type =? AND name != ?", new String[]{ "table", "sqlite_sequence" }, null, null, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          String tbName = cursor.getString(0);
          dropTable(db, tbName);
        }
      }
    } finally {
      IoUtil.closeQuietly(cursor);
    }
  }

  /**
   * Any failure, such as a column that already exists, is logged and swallowed, so upgrade code
   * can call this repeatedly without aborting.
   */
  protected void addColumn(SQLiteDatabase db, String tableName, String column, String type) {
    try {
      StringBuilder sb = new StringBuilder();
      sb.append("ALTER TABLE ").append(tableName)
        .append(" ADD COLUMN ").append(column)
        .append(" ").append(type);
      db.execSQL(sb.toString());
    } catch (Exception e) {
      LogUtil.e(TAG, "appendColumn error!! ", e);
    }
  }

  /**
   * The default is appended verbatim, so a text default needs its own quotes; for example column
   * c, type INTEGER, default 0 gives ALTER TABLE t ADD COLUMN c INTEGER DEFAULT 0.
   */
  protected void addColumnWithDefault(SQLiteDatabase db, String tableName, String column, String type, String iDefault) {
    try {
      StringBuilder sb = new StringBuilder();
      sb.append("ALTER TABLE ").append(tableName)
        .append(" ADD COLUMN ").append(column)
        .append(" ").append(type).append(" DEFAULT ").append(iDefault);
      db.execSQL(sb.toString());
    } catch (Exception e) {
      LogUtil.e(TAG, "appendColumn error!! ", e);
    }
  }

  protected void createTable(SQLiteDatabase db, String tableName) {
    LogUtil.d(TAG, "createTable: " + tableName);
    // Existing rows are discarded here; if the definition map is empty, the method returns after
    // this drop and the table is left absent.
    db.execSQL("DROP TABLE IF EXISTS " + tableName);
    LinkedHashMap<String, String> map = getColumnDefinitions();
    if (map.isEmpty()) {
      return;
    }
    Map.Entry<String, String> entry;
    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
    // Every column is written with a leading comma, which works only because the start always
    // contains _id. For example, a map {event: TEXT, delay_time: INTEGER} yields CREATE TABLE IF
    // NOT EXISTS t(_id INTEGER PRIMARY KEY AUTOINCREMENT,event TEXT,delay_time INTEGER);
    StringBuilder builder = buildCreateTableStart(tableName);
    while (iterator.hasNext()) {
      entry = iterator.next();
      builder.append(",");
      builder.append(entry.getKey());
      builder.append(" ");
      builder.append(entry.getValue());
    }
    builder.append(");");
    db.execSQL(builder.toString());
  }

  public void dropTable(SQLiteDatabase db, String tableName) {
    try {
      db.execSQL("DROP TABLE IF EXISTS " + tableName);
      LogUtil.d(TAG, "DROP TABLE " + tableName);
    } catch (Exception e) {
      LogUtil.e(TAG, "dropTable error " + e.getMessage());
    }
  }

  /**
   * Returns null when db is null, when no tables exist at all, or when the query fails, and
   * returns an empty list when tables exist but none start with the prefix; callers must handle
   * both.
   */
  public List<String> getTableNamesWithPrefix(SQLiteDatabase db, String prefix) {
    if (db == null) return null;
    Cursor cursor = null;
    List<String> tables = null;
    try {
      cursor = db.query(
              "sqlite_master",
              new String[] { "name" },
              " type =? ",
              new String[] { "table" },
              null,
              null,
              null
      );
      if (cursor != null && cursor.getCount() > 0) {
        tables = new ArrayList<>();
        while (cursor.moveToNext()) {
          String name = cursor.getString(0);
          if (name.startsWith(prefix)) {
            tables.add(name);
          }
        }
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "getAllTablesName error " + e.getMessage());
      tables = null;
    } finally {
      IoUtil.closeQuietly(cursor);
    }
    return tables;
  }

  /**
   * Returns 0 on a null db, an empty cursor or a failed query; only the failure path counts toward
   * the rebuild in checkTableErrors.
   */
  protected int getRowCount(SQLiteDatabase db, String tableName) {
    if (db == null) return 0;
    Cursor cursor = null;
    try {
      cursor = db.query(tableName, new String[]{ "COUNT(*)" }, null, null, null, null, null);
      if (cursor == null || !cursor.moveToFirst()) return 0;
      return cursor.getInt(0);
    } catch (Exception e) {
      LogUtil.e(TAG, "get count error from " + tableName + ", " + e.getMessage());
      checkTableErrors(db, tableName);
    } finally {
      IoUtil.closeQuietly(cursor);
    }
    return 0;
  }

  protected int getDelayedRowCount(SQLiteDatabase db, String tableName) {
    if (db == null) return 0;
    Cursor cursor = null;
    try {
      // The table must have a delay_time column; on a table without one the query throws, and that
      // failure also counts toward the rebuild.
      cursor = db.query(tableName, new String[]{ "COUNT(*)" }, "delay_time > 0", null, null, null, null);
      if (cursor == null || !cursor.moveToFirst()) return 0;
      return cursor.getInt(0);
    } catch (Exception e) {
      LogUtil.e(TAG, "get reguCount error from " + tableName + ", " + e.getMessage());
      checkTableErrors(db, tableName);
    } finally {
      IoUtil.closeQuietly(cursor);
    }
    return 0;
  }

  // After three failed reads of a table, the table is dropped and created anew.
  private synchronized void checkTableErrors(SQLiteDatabase db, String errorTable) {
    try {
      // Re-creates the map if it is null, so the put below never meets a missing map.
      if (tableErrorCounts == null) {
        tableErrorCounts = new ConcurrentHashMap<>();
      }
      Integer count = MapUtils.get(tableErrorCounts, errorTable);
      count = count == null ? 1 : count + 1;
      // On the third failure the table is rebuilt through createTable and its counter goes back to
      // 0, so the next rebuild needs three more failures. Successful reads never reset the
      // counter, so failures accumulate even when they are not consecutive.
      if (count >= 3) {
        LogUtil.e(TAG, "delete and create table");
        dropTable(db, errorTable);
        createTable(db, errorTable);
        count = 0;
      }
      tableErrorCounts.put(errorTable, count);
    } catch (Exception e) {
      LogUtil.e(TAG, "checkError failed ", e);
    }
  }

  public boolean isTableExist(SQLiteDatabase db, String tableName) {
    if (tableName == null) return false;
    if (db == null) return false;
    boolean res = false;
    Cursor cursor = null;
    try {
      cursor = db.query(
              "sqlite_master",
              new String[] { "COUNT(*)" },
              " type =? and name = ? ",
              new String[] { "table", tableName.trim() },
              null,
              null,
              null
      );
      if (cursor.moveToNext()) {
        int count = cursor.getInt(0);
        if (count > 0) {
          res = true;
        }
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "isTableExist error " + e.getMessage());
    } finally {
      IoUtil.closeQuietly(cursor);
    }
    return res;
  }

  /**
   * Always emits _id INTEGER PRIMARY KEY AUTOINCREMENT first and leaves the parenthesis open for
   * createTable to append columns and close it.
   */
  private StringBuilder buildCreateTableStart(String tableName) {
    StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + "(");
    builder.append("_id").append(" ").append("INTEGER PRIMARY KEY AUTOINCREMENT");
    return builder;
  }
}
