/*
 * Keeps two throttling records in one private SharedPreferences file: a last-attempt time with its
 * same-day attempt count, and a separate last whitelist time. Both checks compare calendar days in
 * the device's default time zone, and both also record the current call as a side effect.
 */
package com.vivo.jalsavel.province_list_update;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class ProvinceListTimeStore {
    /**
     * Returns true once three attempts have been counted today. For example, a stored count of 2
     * from today becomes 3 and the call returns false; the next call sees 3 and returns true. A
     * stored time from an earlier day, including the default 0, restarts the count at 1. When
     * reset is true, the method returns false and records nothing.
     */
    public static boolean isOverDailyLimit(Context context, boolean reset) {
        Date date = new Date();
        if (reset) {
            return false;
        }
        UpdateRecord record = getRecord(context);
        // getRecord never returns null, and the stored time defaults to 0, so this early return is
        // reached only for a negative stored time.
        if (record == null || record.lastTime < 0) {
            return false;
        }
        if (isSameDay(new Date(record.lastTime), date)) {
            if (record.times >= 3) {
                return true;
            }
            record.times++;
            saveRecord(context, new UpdateRecord(date.getTime(), record.times));
            return false;
        }
        saveRecord(context, new UpdateRecord(date.getTime(), 1));
        return false;
    }

    /**
     * Missing keys read as time 0 and count 0; if the preferences cannot be read, the same
     * defaults are returned.
     */
    public static UpdateRecord getRecord(Context context) {
        UpdateRecord updateRecord = new UpdateRecord();
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SP_LOCATION_UPDATE", Context.MODE_PRIVATE);
            updateRecord.lastTime = sharedPreferences.getLong("KEY_LAST", 0L);
            updateRecord.times = sharedPreferences.getInt("KEY_TIMES", 0);
        } catch (Exception e) {
            H3pLog.error("ProvinceListTime", e.toString());
        }
        return updateRecord;
    }

    public static long getWhitelistLast(Context context) {
        long lastTime = 0;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SP_LOCATION_UPDATE", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                lastTime = sharedPreferences.getLong("KEY_WHITELIST_LAST", 0L);
            }
        } catch (Exception e) {
            H3pLog.error("ProvinceListTime", e.toString());
        }
        return lastTime;
    }

    public static boolean isSameDay(Date date, Date otherDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar otherCalendar = Calendar.getInstance();
        otherCalendar.setTime(otherDate);
        // Fields 1 and 6 are Calendar.YEAR and Calendar.DAY_OF_YEAR, so two times match only on
        // the same calendar date.
        return calendar.get(1) == otherCalendar.get(1) && calendar.get(6) == otherCalendar.get(6);
    }

    /**
     * Returns true if a whitelist time from today is already stored. Otherwise it stores the
     * current time and returns false, so only the first call of a day gets false.
     */
    public static boolean isWhitelistedToday(Context context, boolean reset) {
        if (reset) {
            return false;
        }
        Date date = new Date();
        long whitelistLast = getWhitelistLast(context);
        if (isSameDay(new Date(whitelistLast), date)) {
            return true;
        }
        saveWhitelistTime(context, date.getTime());
        return false;
    }

    public static void saveRecord(Context context, UpdateRecord updateRecord) {
        if (updateRecord == null) {
            return;
        }
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences("SP_LOCATION_UPDATE", Context.MODE_PRIVATE).edit();
            edit.putLong("KEY_LAST", updateRecord.lastTime);
            edit.putInt("KEY_TIMES", updateRecord.times);
            // apply writes to disk asynchronously, but the in-memory preferences are updated at
            // once, so the next read sees the new values.
            edit.apply();
        } catch (Exception e) {
            H3pLog.error("ProvinceListTime", e.toString());
        }
    }

    public static void saveWhitelistTime(Context context, long time) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences("SP_LOCATION_UPDATE", Context.MODE_PRIVATE).edit();
            edit.putLong("KEY_WHITELIST_LAST", time);
            edit.apply();
        } catch (Exception e) {
            H3pLog.error("ProvinceListTime", e.toString());
        }
    }
}
