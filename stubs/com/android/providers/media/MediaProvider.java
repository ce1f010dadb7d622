// Stand-in for the OS media provider (app com.android.providers.media, authority media), its Downloads
// collection content://media/external/downloads only: insert keeps a row (_id, _display_name, title,
// mime_type, relative_path) whose file _data is <external storage>/<relative_path>/<_display_name>;
// query and delete take a selection over those columns; openFile opens a row's file.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
    private static final String DOWNLOADS = "downloads";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows live in an in-memory database, so they vanish when the provider's process ends,
        // unlike the real media provider, whose database persists.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, relative_path TEXT, _data TEXT)");
        return true;
    }

    private static boolean isDownloads(Uri uri) {
        return uri.getPathSegments().size() >= 2 && DOWNLOADS.equals(uri.getPathSegments().get(1));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isDownloads(uri) || values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) == null) {
            return null;
        }
        String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File dir = new File(Environment.getExternalStorageDirectory(), relative == null ? Environment.DIRECTORY_DOWNLOADS : relative);
        dir.mkdirs();
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns.DATA, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getAbsolutePath());
        return ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, db.insert(DOWNLOADS, null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any collection other than downloads gives null in this stub, whereas the real provider
        // also serves images, audio, video and files.
        return isDownloads(uri) ? db.query(DOWNLOADS, projection, where(uri, selection), selectionArgs, null, null, sortOrder) : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return isDownloads(uri) ? db.delete(DOWNLOADS, where(uri, selection), selectionArgs) : 0;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 3) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are ignored and report 0 rows here, unlike the real provider, which changes the
        // matching rows.
        return 0;
    }
}
