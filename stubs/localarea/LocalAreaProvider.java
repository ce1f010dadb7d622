// Stand-in for the vendor location helper that reads the phone's current area from the weather
// app's provider (content://com.vivo.weather.provider/localweather, a device-side app). It reads
// the columns province, city and area of the first row.
package localarea;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class LocalAreaProvider {
    private static final Uri LOCAL_WEATHER_URI = Uri.parse("content://com.vivo.weather.provider/localweather");
    private static LocalAreaProvider instance;
    private final Context context;

    private LocalAreaProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LocalAreaProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocalAreaProvider(context);
        }
        return instance;
    }

    /**
     * "province,city,area" of the current location, or null when the weather app knows none.
     */
    public String getLocalArea() {
        try (Cursor cursor = context.getContentResolver().query(LOCAL_WEATHER_URI,
                new String[]{"province", "city", "area"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2);
        }
    }
}
