package app.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.vivo.jalsavel.JalsaVelUtils;

import app.jalsavel.util.FbeUtils;
import app.jalsavel.util.LogUtils;

/**
 * Keeps the dial code of the city the phone is in (from the local area "province,city,district")
 * and prefixes it to local fixed-line numbers, which are dialled without it.
 */
public class CityCodeProvider {
    private static final String TAG = "CityCodeProvider";
    private static final String KEY_CITY_CODE = "number_mark_city_code";

    public static String getCityCode(Context context) {
        SharedPreferences sp = FbeUtils.getSharedPreferences(context);
        return sp == null ? "" : sp.getString(KEY_CITY_CODE, "");
    }

    /**
     * A local fixed-line number (7 or 8 digits, not starting with 0 or 1) gets the city code in
     * front, e.g. 87654321 becomes 02087654321 in a city with code 020. Any other number is
     * returned as it is.
     */
    public static String normalize(String number, Context context) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        String digits = PhoneNumberUtils.normalizeNumber(number);
        String cityCode = getCityCode(context);
        if (!TextUtils.isEmpty(cityCode) && digits.matches("[2-9][0-9]{6,7}")) {
            return cityCode + digits;
        }
        return number;
    }

    /**
     * Looks the local area up in the province list and stores its dial code. An unknown area keeps
     * the code stored before.
     */
    public static void updateCityCode(String localArea) {
        Context context = JalsaVelUtils.getAppContext();
        if (context == null || TextUtils.isEmpty(localArea)) {
            return;
        }
        String[] parts = localArea.split(",", -1);
        Area area = ProvinceHolder.getInstance(context).findArea(parts[0],
                parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
        LogUtils.logDebug(TAG, "updateCityCode area: " + area);
        SharedPreferences sp = FbeUtils.getSharedPreferences(context);
        if (area != null && !TextUtils.isEmpty(area.getValue()) && sp != null) {
            sp.edit().putString(KEY_CITY_CODE, area.getValue()).apply();
        }
    }
}
