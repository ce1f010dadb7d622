package com.vivo.jalsavel.whitelist;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.jalsavel.JalsaVelUtils;

import jalsavel.whitelist.WhiteListLogger;
import app.jalsavel.util.LogUtils;

public class WhiteListProvider extends ContentProvider {

    private static UriMatcher uriMatcher;
    private WhiteListDatabaseHelper dbHelper;
    private Context context;

    static {
        UriMatcher uriMatcher2 = new UriMatcher(-1);
        uriMatcher = uriMatcher2;
        uriMatcher2.addURI("whitelist", "emergency_number", 100);
        uriMatcher.addURI("whitelist", "service_number", 101);
    }

    public boolean isCallerAllowed() {
        String callingPackage = getCallingPackage();
        return TextUtils.equals("com.android.server.telecom", callingPackage) || TextUtils.equals("com.android.incallui", callingPackage) || TextUtils.equals("com.vivo.car.phone", callingPackage) || TextUtils.equals("com.vivo.car.networking", callingPackage) || TextUtils.equals("com.vivo.smartanswer", callingPackage) || TextUtils.equals("com.vivo.jalsavel", callingPackage) || (TextUtils.equals("com.android.contacts", callingPackage) && JalsaVelUtils.isDialerContactsSupport(context)) || (TextUtils.equals("com.android.dialer", callingPackage) && !JalsaVelUtils.isDialerContactsSupport(context));
    }

    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        int i;
        int match = uriMatcher.match(uri);
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        if (match != 100) {
            if (match != 101) {
                WhiteListLogger.logInfo("WhiteListProvider", "delete uri error!");
                i = 0;
            } else {
                i = writableDatabase.delete("service_number_table", str, strArr);
            }
        } else {
            i = writableDatabase.delete("emergency_number_table", str, strArr);
        }
        return i;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long j;
        int match = uriMatcher.match(uri);
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        if (match == 100) {
            j = writableDatabase.insert("emergency_number_table", null, contentValues);
            context.getContentResolver().notifyChange(uri, null);
            uri = ContentUris.withAppendedId(uri, j);
        } else if (match != 101) {
            WhiteListLogger.logInfo("WhiteListProvider", "insert uri error!");
        } else {
            j = writableDatabase.insert("service_number_table", null, contentValues);
            context.getContentResolver().notifyChange(uri, null);
            uri = ContentUris.withAppendedId(uri, j);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        this.context = getContext();
        WhiteListLogger.logInfo("WhiteListProvider", "onCreate:");
        WhiteListDatabaseHelper whiteListDatabaseHelper = new WhiteListDatabaseHelper(this.context);
        this.dbHelper = whiteListDatabaseHelper;
        whiteListDatabaseHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        Cursor cursor;
        WhiteListLogger.logInfo("WhiteListProvider", "query:");
        if (!isCallerAllowed()) {
            return null;
        }
        int match = uriMatcher.match(uri);
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        if (match != 100) {
            cursor = null;
            if (match != 101) {
                LogUtils.logDebug("WhiteListProvider", "query uri error!");
            } else {
                cursor = writableDatabase.query("service_number_table", strArr, str, strArr2, null, null, str2);
            }
        } else {
            cursor = writableDatabase.query("emergency_number_table", strArr, str, strArr2, null, null, str2);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        return 0;
    }
}
