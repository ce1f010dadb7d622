package com.vivo.jalsavel.whitelist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.jalsavel.util.LogUtils;

public class WhiteListDatabaseHelper extends SQLiteOpenHelper {

    public WhiteListDatabaseHelper(Context context) {
        super(context, "NumberAndLocationWhiteList.db", null, 1);
    }

    public void createEmergencyTable(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS emergency_number_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT, valid TEXT, type TEXT );");
    }

    public void createServiceTable(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS service_number_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT, valid TEXT, type TEXT );");
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        createEmergencyTable(sQLiteDatabase);
        createServiceTable(sQLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        LogUtils.logDebug("WhiteListDatabaseHelper", String.format("onDowngrade oldV=%s, newV=%s", Integer.valueOf(i), Integer.valueOf(i2)));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        LogUtils.logDebug("WhiteListDatabaseHelper", String.format("onUpgrade oldV=%s, newV=%s", Integer.valueOf(i), Integer.valueOf(i2)));
    }
}
