/*
 * Hands out one SqliteDatabase per database path and builds table-level selector, deleter, updater
 * and inserter objects over the wrapped SqliteHelper. getInstance looks the path up in a static
 * registry under LOCK. It returns the cached instance while that instance is open, and otherwise
 * creates a new helper and wrapper and caches them in its place. getInstanceAsync runs the same
 * lookup on the ThreadUtils worker thread and passes the result to a callback. Each factory method
 * first checks that the database is open and the table name is non-empty, and throws if not.
 */
package app.sqlite;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.network.Logger;

public class SqliteDatabase {
    /**
     * The map is concurrent, but getInstance still needs LOCK: without it, two threads could both
     * miss and each create a helper for the same path.
     */
    private static final InstanceRegistry registry = new InstanceRegistry();
    private static final Object LOCK = new Object();
    private SqliteHelper helper;

    public SqliteDatabase(SqliteHelper helper) {
        this.helper = helper;
    }

    public static SqliteDatabase getInstance(final DatabaseConfig config, final Context context) {
        synchronized (LOCK) {
            // An empty path is never stored or found, so every call with an empty path builds a
            // fresh, uncached instance.
            SqliteDatabase lastDatabase = registry.get(config.getPath());
            if (lastDatabase != null && !lastDatabase.isClosed()) {
                return lastDatabase;
            } else {
                // A closed cached instance is replaced, not reopened, and the new one overwrites
                // it in the registry.
                SqliteDatabase database = new SqliteDatabase(new SqliteHelper(config, context));
                registry.put(config.getPath(), database);
                return database;
            }
        }
    }

    /**
     * The callback runs on the worker thread, not on the caller's thread. With a null callback the
     * instance is still created and cached.
     */
    public static void getInstanceAsync(final DatabaseConfig config, final Context context, final ValueCallback<SqliteDatabase> callback) {
        ThreadUtils.postToWorker(ThreadUtils.createTask("SQLites", new Runnable() {
            @Override
            public void run() {
                SqliteDatabase database = SqliteDatabase.getInstance(config, context);
                if (callback != null) {
                    callback.onReceiveValue(database);
                }
            }
        }));
    }

    /**
     * The four new* methods share the same two guards. Each logs and then throws a plain
     * Exception, so callers must catch Exception.
     */
    public TableSelector newSelector(String tableName) throws Exception {
        if (isClosed()) {
            Logger.logError("SQLites", "SQLites is closed");
            throw new Exception("SQLites is closed");
        }
        if (TextUtils.isEmpty(tableName)) {
            Logger.logError("SQLites", "table name is empty");
            throw new Exception("table name is empty");
        }
        return new TableSelector(getHelper()).setTableName(tableName);
    }

    public TableDeleter newDeleter(String tableName) throws Exception {
        if (isClosed()) {
            Logger.logError("SQLites", "SQLites is closed");
            throw new Exception("SQLites is closed");
        }
        if (TextUtils.isEmpty(tableName)) {
            Logger.logError("SQLites", "table name is empty");
            throw new Exception("table name is empty");
        }
        return new TableDeleter(getHelper()).setTableName(tableName);
    }

    public TableUpdater newUpdater(String tableName) throws Exception {
        if (isClosed()) {
            Logger.logError("SQLites", "SQLites is closed");
            throw new Exception("SQLites is closed");
        }
        if (TextUtils.isEmpty(tableName)) {
            Logger.logError("SQLites", "table name is empty");
            throw new Exception("table name is empty");
        }
        return new TableUpdater(getHelper()).setTableName(tableName);
    }

    public TableInserter newInserter(String tableName) throws Exception {
        if (isClosed()) {
            Logger.logError("SQLites", "SQLites is closed");
            throw new Exception("SQLites is closed");
        }
        if (TextUtils.isEmpty(tableName)) {
            Logger.logError("SQLites", "table name is empty");
            throw new Exception("table name is empty");
        }
        return new TableInserter(getHelper()).setTableName(tableName);
    }

    public SqliteHelper getHelper() {
        return helper;
    }

    public boolean isClosed() {
        // A wrapper built with a null helper always counts as closed, so every factory method on
        // it throws.
        return helper == null || helper.isClosed();
    }

    /**
     * Silently ignores puts with an empty path or a null database, and answers null for an empty
     * path.
     */
    private static class InstanceRegistry {
        private Map<String, SqliteDatabase> instances = new ConcurrentHashMap<>();

        private SqliteDatabase get(String path) {
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            return instances.get(path);
        }

        private void put(String path, SqliteDatabase database) {
            if (!TextUtils.isEmpty(path) && database != null) {
                instances.put(path, database);
            }
        }
    }
}
