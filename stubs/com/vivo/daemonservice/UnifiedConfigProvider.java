// Stand-in for the OS daemon's unified config provider (device-side app com.vivo.daemonService, authority
// content://com.vivo.daemonservice.unifiedconfigprovider). The daemon keeps the config files its server hands out,
// one per module, type and version, in its own database, and tells apps when one changed:
//   insert configs {module, type, version, identifier, filecontent (bytes)}  stores a config file (what the
//        daemon's own download does), replacing the one of that module/type/version, then broadcasts
//        com.vivo.daemonService.unifiedconfig.update_finish_broadcast_<module>
//   query configs, selectionArgs {module, type, version}  that config: columns id, identifier, filecontent
package com.vivo.daemonservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class UnifiedConfigProvider extends ContentProvider {
    private SQLiteOpenHelper db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "unified_config.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE configs (id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT, type TEXT,"
                        + " version TEXT, identifier TEXT, filecontent BLOB, UNIQUE (module, type, version) ON CONFLICT REPLACE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (selectionArgs == null || selectionArgs.length < 3) {
            return null;
        }
        return db.getReadableDatabase().query("configs", new String[]{"id", "identifier", "filecontent"},
                "module=? AND type=? AND version=?", new String[]{selectionArgs[0], selectionArgs[1], selectionArgs[2]},
                null, null, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.getWritableDatabase().insert("configs", null, values);
        if (id < 0) {
            return null;
        }
        getContext().sendBroadcast(new Intent("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_"
                + values.getAsString("module")));
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
