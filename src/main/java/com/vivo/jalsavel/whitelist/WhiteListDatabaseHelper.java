/*
 * Opens the SQLite database NumberAndLocationWhiteList.db at schema version 1 and creates two
 * tables the first time it is opened. Both tables have the same columns, with number unique in
 * each. Upgrade and downgrade only log the two versions and leave the schema unchanged.
 */
package com.vivo.jalsavel.whitelist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.jalsavel.util.LogUtils;

public class WhiteListDatabaseHelper extends SQLiteOpenHelper {

    public WhiteListDatabaseHelper(Context context) {
        // No cursor factory is given, so the default one is used; raising the version 1 would make
        // the next open call onUpgrade.
        super(context, "NumberAndLocationWhiteList.db", null, 1);
    }

    public void createEmergencyTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run against a database that already has the table. A second row
        // with the same number fails the UNIQUE constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS emergency_number_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT, valid TEXT, type TEXT );");
    }

    public void createServiceTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS service_number_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT, valid TEXT, type TEXT );");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createEmergencyTable(db);
        createServiceTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.logDebug("WhiteListDatabaseHelper", String.format("onDowngrade oldV=%s, newV=%s", Integer.valueOf(oldVersion), Integer.valueOf(newVersion)));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.logDebug("WhiteListDatabaseHelper", String.format("onUpgrade oldV=%s, newV=%s", Integer.valueOf(oldVersion), Integer.valueOf(newVersion)));
    }
}
