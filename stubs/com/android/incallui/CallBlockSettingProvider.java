// Stand-in for the in-call UI app's call-block settings provider (device-side app com.android.incallui,
// authority content://call_block_setting). query harassment_block_key gives one row whose column
// harassment_block_key is "true" or "false": the app's harassment-block switch, kept in its preferences
// (file call_block_setting, boolean harassment_block_key, off until the user turns it on there).
package com.android.incallui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class CallBlockSettingProvider extends ContentProvider {
    private static final String KEY = "harassment_block_key";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!KEY.equals(uri.getLastPathSegment())) {
            return null;
        }
        boolean on = getContext().getSharedPreferences("call_block_setting", 0).getBoolean(KEY, false);
        MatrixCursor cursor = new MatrixCursor(new String[]{KEY});
        cursor.addRow(new Object[]{String.valueOf(on)});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
