/*
 * Supplies the settings for a SQLite store of cached host entries: a file name resolved through
 * StoragePaths, schema version 1, and a callback for database lifecycle events. On creation the
 * callback builds one table whose rows hold a host string, an integer connection type, an address
 * string and a long ttl. Upgrades and downgrades drop all tables through the helper and log any
 * failure instead of throwing it. A reported corruption deletes the database through the helper.
 * Every callback does nothing when handed a null helper.
 */
package hostcache;

import app.sqlite.DatabaseConfig;
import app.sqlite.SqliteDatabase;
import app.sqlite.SqliteHelper;

import netsdk.Logger;
import netsdk.StoragePaths;

public class HostCacheDb {
    public static final DatabaseConfig hostCacheHelper = new DatabaseConfig() {
        DatabaseConfig.Callback callback = new DatabaseConfig.Callback() {
            @Override
            public void onUpgrade(SqliteHelper helper, int oldVersion, int newVersion) {
                if (helper != null) {
                    try {
                        helper.dropAllTables();
                    } catch (Exception e) {
                        // A failed drop is only logged, so the upgrade callback never throws back
                        // to its caller.
                        Logger.error("DbNetCache", e);
                    }
                }
            }

            @Override
            public void onCorruption(SqliteHelper helper, Throwable error) {
                if (helper != null) {
                    helper.deleteDatabase();
                }
            }

            @Override
            public void onDowngrade(SqliteHelper helper, int oldVersion, int newVersion) {
                if (helper != null) {
                    try {
                        Logger.debug("DbNetCache", "db.dropAllTables()");
                        helper.dropAllTables();
                    } catch (Exception e) {
                        Logger.error("DbNetCache", e);
                    }
                }
            }

            @Override
            public void onCreate(SqliteHelper helper) {
                if (helper != null) {
                    // The helper is wrapped in a SqliteDatabase because the table builder lives on
                    // that wrapper.
                    HostCacheSchema.createTable(new SqliteDatabase(helper));
                }
            }
        };

        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public Callback getCallback() {
            return callback;
        }

        @Override
        public String getDatabaseName() {
            // Returns a path resolved under the shared storage location, not a bare file name.
            return StoragePaths.getInstance().resolve("host_cache.db");
        }
    };

    public static class HostCacheSchema {
        /**
         * Private, yet reachable from the outer class's onCreate callback because nested-class
         * members are visible inside the enclosing class.
         */
        private static void createTable(SqliteDatabase db) {
            if (db == null) {
                return;
            }
            // Any builder failure is caught and logged, so onCreate finishes even when the table
            // is not made.
            try {
                db.tableBuilder("NetworkSDK_host_cache")
                        .addColumn("host", String.class)
                        .addColumn("conn_type", Integer.class)
                        .addColumn("address", String.class)
                        .addColumn("ttl", Long.class)
                        .create();
            } catch (Exception e) {
                Logger.error("DbNetCache", e);
            }
        }
    }
}
