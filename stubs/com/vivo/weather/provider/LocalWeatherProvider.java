// Stand-in for the weather app's provider (device-side app com.vivo.weather.provider, authority
// content://com.vivo.weather.provider, path localweather). It keeps the phone's current area as one
// row (province, city, area); an update replaces that row and notifies the URI, as the weather app
// does when the phone's location changes.
package com.vivo.weather.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class LocalWeatherProvider extends ContentProvider {
    private static final String[] COLUMNS = {"province", "city", "area"};
    private Object[] currentArea;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"localweather".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (currentArea != null) {
            cursor.addRow(currentArea);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!"localweather".equals(uri.getLastPathSegment())) {
            return 0;
        }
        synchronized (this) {
            currentArea = new Object[]{values.getAsString("province"), values.getAsString("city"), values.getAsString("area")};
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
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
}
