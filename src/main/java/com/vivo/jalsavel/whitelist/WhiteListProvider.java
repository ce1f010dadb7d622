/*
 * Exposes the emergency and service number tables through a content provider under the authority
 * "whitelist". A static UriMatcher maps emergency_number to code 100 and service_number to code
 * 101. delete, insert and query choose the table from that code and log any URI that does not
 * match. query first checks the calling package against a fixed list and returns null for any
 * other caller; update changes nothing and returns 0.
 */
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
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher = matcher;
        matcher.addURI("whitelist", "emergency_number", 100);
        uriMatcher.addURI("whitelist", "service_number", 101);
    }

    /**
     * Accepts a fixed set of caller packages. The contacts app passes only when
     * isDialerContactsSupport is true and the dialer only when it is false, so exactly one of the
     * two is ever accepted.
     */
    public boolean isCallerAllowed() {
        String callingPackage = getCallingPackage();
        return TextUtils.equals("com.android.server.telecom", callingPackage) || TextUtils.equals("com.android.incallui", callingPackage) || TextUtils.equals("com.vivo.car.phone", callingPackage) || TextUtils.equals("com.vivo.car.networking", callingPackage) || TextUtils.equals("com.vivo.smartanswer", callingPackage) || TextUtils.equals("com.vivo.jalsavel", callingPackage) || (TextUtils.equals("com.android.contacts", callingPackage) && JalsaVelUtils.isDialerContactsSupport(context)) || (TextUtils.equals("com.android.dialer", callingPackage) && !JalsaVelUtils.isDialerContactsSupport(context));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedCount;
        int match = uriMatcher.match(uri);
        // The writable database is opened even for an unmatched URI, which then deletes nothing
        // and returns 0.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        if (match != 100) {
            if (match != 101) {
                WhiteListLogger.logInfo("WhiteListProvider", "delete uri error!");
                deletedCount = 0;
            } else {
                deletedCount = writableDatabase.delete("service_number_table", selection, selectionArgs);
            }
        } else {
            deletedCount = writableDatabase.delete("emergency_number_table", selection, selectionArgs);
        }
        return deletedCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long rowId;
        int match = uriMatcher.match(uri);
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        if (match == 100) {
            rowId = writableDatabase.insert("emergency_number_table", null, contentValues);
            // Observers of the collection URI are notified before the row id is appended. A failed
            // insert makes SQLite return -1, giving a URI that ends in /-1.
            context.getContentResolver().notifyChange(uri, null);
            uri = ContentUris.withAppendedId(uri, rowId);
        } else if (match != 101) {
            WhiteListLogger.logInfo("WhiteListProvider", "insert uri error!");
        } else {
            rowId = writableDatabase.insert("service_number_table", null, contentValues);
            context.getContentResolver().notifyChange(uri, null);
            uri = ContentUris.withAppendedId(uri, rowId);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        // The context is cached for the notifyChange calls in insert and for isCallerAllowed.
        this.context = getContext();
        WhiteListLogger.logInfo("WhiteListProvider", "onCreate:");
        WhiteListDatabaseHelper whiteListDatabaseHelper = new WhiteListDatabaseHelper(this.context);
        this.dbHelper = whiteListDatabaseHelper;
        // Opening the database here runs the helper's onCreate when the file does not yet exist,
        // so both tables are there before the first request.
        whiteListDatabaseHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        WhiteListLogger.logInfo("WhiteListProvider", "query:");
        if (!isCallerAllowed()) {
            return null;
        }
        int match = uriMatcher.match(uri);
        // Queries use the writable handle. An unmatched URI returns a null cursor after logging.
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        if (match != 100) {
            cursor = null;
            if (match != 101) {
                LogUtils.logDebug("WhiteListProvider", "query uri error!");
            } else {
                cursor = writableDatabase.query("service_number_table", projection, selection, selectionArgs, null, null, sortOrder);
            }
        } else {
            cursor = writableDatabase.query("emergency_number_table", projection, selection, selectionArgs, null, null, sortOrder);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // No row is ever changed, and the result is always 0.
        return 0;
    }
}
