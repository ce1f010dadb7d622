// Stand-in for the in-call UI app's number-block provider (device-side app com.android.incallui, authority
// content://com.android.incallui.numberblock). The block list lives in the provider's own database:
//   call add_black_list (extras number, name)      puts the number on the list; Bundle "result" 1
//   call remove_from_black_list (extras number)    takes it off; "result" 1 when a row went, else 0
//   query number_block[?slot_id=N]                 the list's rows (number, name); numbers added by
//                                                  add_black_list carry no slot and apply to every slot
// The user's settings in the app's preferences (file numberblock):
//   location_block_<slot>                          string set, the cities blocked for that SIM slot
//   number_and_attribution_special_access_key_<slot>  boolean, special numbers may call (off by default)
//   call location_block_list_count (extras slot_id)     "result" = cities blocked for the slot
//   call number_and_attribution_special_access_key_<slot>  "result" = that switch
// The city list for attribution blocking, pushed by the marking app, in the same preferences (attribution):
//   JSON {"version": "x.y.z" (the number-location database it belongs to), "al": [{"province", "city"}, ...]}
//   call location_block_attribution_version        "version" = the list's version, null with no list
//   call location_block_attribution_update (json)  stores the list; "result" true when it parses
//   call send_invalid_city_notification            notifies about blocked cities missing from the list;
//                                                  "result" = their count
package com.android.incallui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.SharedPreferences;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class NumberBlockProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "numberblock.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE number_block (number TEXT PRIMARY KEY, name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        String number = extras == null ? null : extras.getString("number");
        SQLiteDatabase db = helper.getWritableDatabase();
        if ("add_black_list".equals(method) && number != null) {
            ContentValues values = new ContentValues();
            values.put("number", number);
            values.put("name", extras.getString("name"));
            out.putInt("result", db.insertWithOnConflict("number_block", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE) >= 0 ? 1 : 0);
        } else if ("remove_from_black_list".equals(method) && number != null) {
            out.putInt("result", db.delete("number_block", "number=?", new String[]{number}) > 0 ? 1 : 0);
        } else if ("location_block_list_count".equals(method)) {
            out.putInt("result", blockedCities(extras == null ? 0 : extras.getInt("slot_id")).size());
        } else if (method.startsWith("number_and_attribution_special_access_key_")) {
            out.putBoolean("result", settings().getBoolean(method, false));
        } else if ("location_block_attribution_version".equals(method)) {
            JSONObject list = attributionList();
            out.putString("version", list == null ? null : list.optString("version", null));
        } else if ("location_block_attribution_update".equals(method)) {
            boolean parsed;
            try {
                parsed = new JSONObject(extras.getString("json")).has("al");
            } catch (Exception e) {
                parsed = false;
            }
            if (parsed) {
                settings().edit().putString("attribution", extras.getString("json")).commit();
            }
            out.putBoolean("result", parsed);
        } else if ("send_invalid_city_notification".equals(method)) {
            out.putInt("result", notifyInvalidCities());
        } else {
            return null;
        }
        return out;
    }

    private SharedPreferences settings() {
        return getContext().getSharedPreferences("numberblock", 0);
    }

    private Set<String> blockedCities(int slot) {
        return settings().getStringSet("location_block_" + slot, new HashSet<>());
    }

    private JSONObject attributionList() {
        try {
            return new JSONObject(settings().getString("attribution", null));
        } catch (Exception e) {
            return null;
        }
    }

    private int notifyInvalidCities() {
        JSONObject list = attributionList();
        JSONArray al = list == null ? new JSONArray() : list.optJSONArray("al");
        Set<String> cities = new HashSet<>();
        for (int i = 0; al != null && i < al.length(); i++) {
            JSONObject item = al.optJSONObject(i);
            if (item != null) {
                cities.add(item.optString("city"));
            }
        }
        Set<String> invalid = new TreeSet<>();
        for (int slot = 0; slot < 2; slot++) {
            for (String city : blockedCities(slot)) {
                if (!cities.contains(city)) {
                    invalid.add(city);
                }
            }
        }
        if (!invalid.isEmpty()) {
            NotificationManager nm = getContext().getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel("numberblock", "Call blocking", NotificationManager.IMPORTANCE_DEFAULT));
            nm.notify("invalid_city", 1, new Notification.Builder(getContext(), "numberblock")
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setContentTitle("Blocked cities no longer valid")
                    .setContentText(TextUtils.join(", ", invalid)).build());
        }
        return invalid.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"number_block".equals(uri.getLastPathSegment())) {
            return null;
        }
        return helper.getReadableDatabase().query("number_block", projection, selection, selectionArgs,
                null, null, sortOrder);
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
