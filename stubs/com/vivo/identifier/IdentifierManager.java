// Stand-in for the vendor device-identifier SDK com.vivo.identifier.IdentifierManager: each id (OAID, VAID, AAID)
// is a random UUID made on first request and kept in the app's private preferences, so it stays stable.
package com.vivo.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class IdentifierManager {

    public static String getOAID(Context context) {
        return getId(context, "oaid");
    }

    public static String getVAID(Context context) {
        return getId(context, "vaid");
    }

    public static String getAAID(Context context) {
        return getId(context, "aaid");
    }

    private static synchronized String getId(Context context, String key) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("identifier_manager", Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
