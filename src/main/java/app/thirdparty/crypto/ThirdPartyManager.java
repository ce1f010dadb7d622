package app.thirdparty.crypto;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.HashMap;

import app.jalsavel.util.LogUtils;

/**
 * Owns the rows that third-party apps push into third_party_info and third_party_companies, and
 * hands out the codecs. A writer first saves its key ("key||iv") through third_encrypted_key and
 * then stores number and short_number as encrypt(NumberEncoder.encode(number)), name, department
 * and its company's descripe as encrypt(text), the same way this app encrypts its lookups. Each
 * info row is tied to its writer: descripe holds the _id of the company row whose package_name
 * is the calling package. Other callers see, count and delete only their own rows; this app sees
 * all of them.
 */
public class ThirdPartyManager {
    private static final String TAG = "ThirdPartyManager";
    private static final String KEY_ENCRYPTED_KEY = "third_encrypted_key";
    private static final String KEY_V_MESSAGE_SWITCH = "v_message_switch_key";
    private static volatile ThirdPartyManager instance;
    private final Context context;
    private final SecureCodec cipher = new EncryptedPreferences();
    private final HashMap<String, SecureCodec> providers = new HashMap<>();
    private final ThreadLocal<String> callingPackage = new ThreadLocal<>();
    private SQLiteOpenHelper dbHelper;

    private ThirdPartyManager(Context context) {
        this.context = context;
    }

    public static ThirdPartyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ThirdPartyManager.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new ThirdPartyManager(appContext != null ? appContext : context);
                }
            }
        }
        return instance;
    }

    /**
     * Turns the third-party (V-message) lookup on or off, e.g. off while no SIM is ready.
     */
    public static void updateState(Context context, boolean on) {
        getInstance(context).prefs().edit().putBoolean(KEY_V_MESSAGE_SWITCH, on).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE);
    }

    public void setDatabaseHelper(SQLiteOpenHelper helper) {
        dbHelper = helper;
    }

    /**
     * Remembers the caller of the provider call running on this thread.
     */
    public void checkCallingPackage(String packageName) {
        callingPackage.set(packageName);
    }

    /**
     * The codec of the third-party rows, over the key their writers saved.
     */
    public SecureCodec getCipher() {
        return cipher;
    }

    public SecureCodec getDefaultProvider() {
        return cipher;
    }

    /**
     * A codec over this app's own key of that name, made on first use, for rows only this app
     * writes (carrier cache, police numbers).
     */
    public synchronized SecureCodec getProvider(String name) {
        SecureCodec provider = providers.get(name);
        if (provider == null) {
            provider = new EncryptedPreferences(name);
            if (TextUtils.isEmpty(provider.getEncryptedKey(context))) {
                provider.storeEncryptedKey(context, randomText() + "||" + randomText());
            }
            providers.put(name, provider);
        }
        return provider;
    }

    private static String randomText() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private String getCompanyId(SQLiteDatabase db, String column, String value) {
        Cursor cursor = null;
        try {
            cursor = db.query("third_party_companies", new String[]{"_id"}, column + "=?",
                    new String[]{String.valueOf(value)}, null, null, null);
            return cursor.moveToFirst() ? cursor.getString(0) : "-1";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Cursor queryRows(String table, String[] projection, String selection, String[] selectionArgs,
                             String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String packageName = callingPackage.get();
        if (!TextUtils.equals(packageName, context.getPackageName())) {
            boolean isInfo = "third_party_info".equals(table);
            selection = DatabaseUtils.concatenateWhere(selection, isInfo ? "descripe=?" : "package_name=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{
                    isInfo ? getCompanyId(db, "package_name", packageName) : String.valueOf(packageName)});
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public Cursor queryThirdPartyInfo(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return queryRows("third_party_info", projection, selection, selectionArgs, sortOrder);
    }

    public Cursor queryThirdPartyCompanies(String[] projection, String selection, String[] selectionArgs,
                                           String sortOrder) {
        return queryRows("third_party_companies", projection, selection, selectionArgs, sortOrder);
    }

    public Cursor queryEncryptedKey() {
        MatrixCursor cursor = new MatrixCursor(new String[]{KEY_ENCRYPTED_KEY}, 1);
        cursor.addRow(new String[]{cipher.getEncryptedKey(context)});
        return cursor;
    }

    public Cursor queryVMessageSwitch() {
        MatrixCursor cursor = new MatrixCursor(new String[]{KEY_V_MESSAGE_SWITCH}, 1);
        cursor.addRow(new String[]{String.valueOf(isVMessageSwitchOn())});
        return cursor;
    }

    public Cursor queryThirdPartyInfoCount(String packageName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        MatrixCursor cursor = new MatrixCursor(new String[]{"count"}, 1);
        cursor.addRow(new Object[]{DatabaseUtils.queryNumEntries(db, "third_party_info", "descripe=?",
                new String[]{getCompanyId(db, "package_name", packageName)})});
        return cursor;
    }

    /**
     * Ties the row to the caller's company.
     */
    public void prepareThirdPartyInfo(ContentValues values, SQLiteDatabase db, String packageName) {
        if (values != null) {
            values.put("descripe", getCompanyId(db, "package_name", packageName));
        }
    }

    /**
     * Ties the row to the company with that company_number.
     */
    public void prepareOtherThirdPartyInfo(ContentValues values, SQLiteDatabase db, String companyNumber) {
        if (values != null) {
            values.put("descripe", getCompanyId(db, "company_number", companyNumber));
        }
    }

    public int bulkInsertThirdPartyInfo(Uri uri, ContentValues[] values, SQLiteDatabase db, int num,
                                        boolean result, String packageName) {
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                prepareThirdPartyInfo(value, db, packageName);
                if (db.insert("third_party_info", null, value) >= 0) {
                    num++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logError(TAG, "bulkInsertThirdPartyInfo error: " + e);
            num = 0;
        } finally {
            db.endTransaction();
        }
        result = num > 0;
        if (result) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return num;
    }

    public int deleteThirdPartyInfo(String selection, String[] selectionArgs, SQLiteDatabase db, int num,
                                    String packageName, String companyId) {
        num = db.delete("third_party_info", DatabaseUtils.concatenateWhere(selection, "descripe=?"),
                DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{companyId}));
        LogUtils.logDebug(TAG, "deleteThirdPartyInfo " + packageName + ": " + num);
        return num;
    }

    public void saveEncryptedKey(ContentValues values) {
        if (values != null) {
            cipher.storeEncryptedKey(context, values.getAsString(KEY_ENCRYPTED_KEY));
        }
    }

    /**
     * Null values, as the delete URI passes, turn the switch off.
     */
    public void setVMessageSwitch(ContentValues values) {
        Boolean on = values == null ? null : values.getAsBoolean(KEY_V_MESSAGE_SWITCH);
        updateState(context, Boolean.TRUE.equals(on));
    }

    public boolean isVMessageSwitchOn() {
        return prefs().getBoolean(KEY_V_MESSAGE_SWITCH, false);
    }

    /**
     * The decrypted descripe of the company row with that _id, or null.
     */
    public String getDescription(String companyId, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("third_party_companies", new String[]{"descripe"}, "_id=?",
                    new String[]{String.valueOf(companyId)}, null, null, null);
            return cursor.moveToFirst() ? cipher.decrypt(context, cursor.getString(0)) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
