/*
 * Opens one private SharedPreferences file once, in the static initializer, using the context held
 * by the tracker configuration singleton. Nested static store classes group typed getters and
 * setters over that one shared field, so every key lives in the same file and key names must stay
 * distinct across stores. Most setters use apply(), which returns at once and writes to disk in
 * the background. The setters keyed by an event id use commit(), which blocks until the write
 * finishes. Getters return "" or 0 for an absent key, so callers cannot tell an unset key from a
 * stored empty string or zero.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import app.vcode.VersionUtils;

public class TrackerPrefs {
    /**
     * Shared by every nested store. Any nested store that touches this field first initialises
     * TrackerPrefs, so the static block below runs before any store read or write.
     */
    private static final SharedPreferences prefs;

    static {
        // The tracker configuration must already be able to supply a context when the first store
        // is used, or class initialisation cannot open the file.
        prefs = TrackerConfigImpl.getInstance()
                .getContext()
                .getSharedPreferences("vcode_impl_common", Context.MODE_PRIVATE);
    }

    /**
     * Commits an editor that holds no changes, synchronously on the calling thread. It puts and
     * removes nothing.
     */
    @SuppressLint("ApplySharedPref")
    public static void commitPrefs() {
        prefs.edit().commit();
    }

    /**
     * Keeps two strings under secret_key and secret_iv exactly as passed in, with "" returned when
     * they were never set.
     */
    public static class SecretStore {
        private static final String KEY_SECRET_KEY = "secret_key";
        private static final String KEY_SECRET_IV = "secret_iv";

        public static void setSecretKey(String key) {
            prefs.edit().putString(KEY_SECRET_KEY, key).apply();
        }

        public static String getSecretKey() {
            return prefs.getString(KEY_SECRET_KEY, "");
        }

        public static void setSecretIv(String iv) {
            prefs.edit().putString(KEY_SECRET_IV, iv).apply();
        }

        public static String getSecretIv() {
            return prefs.getString(KEY_SECRET_IV, "");
        }
    }

    /**
     * Works the same way as SecretStore, but under its own two keys, so the values here and there
     * never overwrite each other.
     */
    public static class SqlCipherStore {
        private static final String KEY_CIPHER_KEY = "sql_cipher_key";
        private static final String KEY_CIPHER_IV = "sql_cipher_iv";

        public static void setSqlCipherKey(String key) {
            prefs.edit().putString(KEY_CIPHER_KEY, key).apply();
        }

        public static String getSqlCipherKey() {
            return prefs.getString(KEY_CIPHER_KEY, "");
        }

        public static void setSqlCipherIv(String iv) {
            prefs.edit().putString(KEY_CIPHER_IV, iv).apply();
        }

        public static String getSqlCipherIv() {
            return prefs.getString(KEY_CIPHER_IV, "");
        }
    }

    /**
     * Builds each key by appending the event id to a prefix, for example eventId "E1" gives
     * "fuse_file_fused_day_E1". There is one key per event, and each prefix has its own key space.
     */
    public static class FuseStore {
        private static final String FUSE_FILE_DAY = "fuse_file_fused_day_";
        private static final String FUSE_DAY = "fuse_fused_day_";

        @SuppressLint("ApplySharedPref")
        public static void setFusedFileDay(String eventId, String day, boolean isFused) {
            // When isFused is false the day argument is ignored and the key is removed, so the
            // matching getter then returns "" for that event.
            if (isFused) {
                prefs.edit().putString(FUSE_FILE_DAY + eventId, day).commit();
            } else {
                prefs.edit().remove(FUSE_FILE_DAY + eventId).commit();
            }
        }

        public static String getFusedFileDay(String eventId) {
            return prefs.getString(FUSE_FILE_DAY + eventId, "");
        }

        @SuppressLint("ApplySharedPref")
        public static void setFusedDay(String eventId, String day, boolean isFused) {
            if (isFused) {
                prefs.edit().putString(FUSE_DAY + eventId, day).commit();
            } else {
                prefs.edit().remove(FUSE_DAY + eventId).commit();
            }
        }

        public static String getFusedDay(String eventId) {
            return prefs.getString(FUSE_DAY + eventId, "");
        }
    }

    /**
     * clearAccount removes only the id and the type. account_iv is kept, so after a clear
     * getAccountId returns "", getAccountType returns 0 and getAccountIv still returns the old
     * value.
     */
    public static class AccountStore {
        private static final String KEY_ACCOUNT_IV = "account_iv";
        private static final String KEY_ACCOUNT_ID = "account_id";
        private static final String KEY_ACCOUNT_TYPE = "account_type";

        public static void clearAccount() {
            prefs.edit()
                    .remove(KEY_ACCOUNT_ID)
                    .remove(KEY_ACCOUNT_TYPE)
                    .apply();
        }

        public static void setAccountType(int type) {
            prefs.edit().putInt(KEY_ACCOUNT_TYPE, type).apply();
        }

        public static void setAccountId(String accountId) {
            prefs.edit().putString(KEY_ACCOUNT_ID, accountId).apply();
        }

        public static String getAccountId() {
            return prefs.getString(KEY_ACCOUNT_ID, "");
        }

        public static void setAccountIv(String iv) {
            prefs.edit().putString(KEY_ACCOUNT_IV, iv).apply();
        }

        public static String getAccountIv() {
            return prefs.getString(KEY_ACCOUNT_IV, "");
        }

        public static int getAccountType() {
            return prefs.getInt(KEY_ACCOUNT_TYPE, 0);
        }
    }

    /**
     * Stores the reported flag as a free-form string rather than a boolean, with "" when never
     * set.
     */
    public static class FirstLaunchStore {
        private static final String KEY_FIRST_LAUNCH_REPORTED = "first_launch_reported";

        public static void setFirstLaunchReported(String reported) {
            prefs.edit().putString(KEY_FIRST_LAUNCH_REPORTED, reported).apply();
        }

        public static String getFirstLaunchReported() {
            return prefs.getString(KEY_FIRST_LAUNCH_REPORTED, "");
        }
    }

    public static class CommonParamsStore {
        private static final String KEY_COMMON_PARAMS_UUID = "common_params_uuid";

        public static void setCommonParamsUuid(String uuid) {
            prefs.edit().putString(KEY_COMMON_PARAMS_UUID, uuid).apply();
        }

        public static String getCommonParamsUuid() {
            return prefs.getString(KEY_COMMON_PARAMS_UUID, "");
        }
    }

    /**
     * Keeps two dates per event under separate prefixes, written with commit() so the value is on
     * disk before the setter returns.
     */
    public static class FirstLaunchDateStore {
        private static final String FIRST_LAUNCH_DATE = "first_launch_date_";
        private static final String PUB_FIRST_LAUNCH_DATE = "pub_first_launch_date_";

        @SuppressLint("ApplySharedPref")
        public static void setFirstLaunchDate(String eventId, String date) {
            prefs.edit().putString(FIRST_LAUNCH_DATE + eventId, date).commit();
        }

        public static String getFirstLaunchDate(String eventId) {
            return prefs.getString(FIRST_LAUNCH_DATE + eventId, "");
        }

        @SuppressLint("ApplySharedPref")
        public static void setPubFirstLaunchDate(String eventId, String date) {
            prefs.edit().putString(PUB_FIRST_LAUNCH_DATE + eventId, date).commit();
        }

        public static String getPubFirstLaunchDate(String eventId) {
            return prefs.getString(PUB_FIRST_LAUNCH_DATE + eventId, "");
        }
    }

    public static class SdkVersionStore {
        private static final String KEY_SDK_VERSION = "sdk_version";

        /**
         * Records the SDK version code current at call time. getSdkVersion returns 0 until this
         * has run once.
         */
        public static void saveSdkVersion() {
            prefs.edit()
                    .putLong(KEY_SDK_VERSION, VersionUtils.getSdkVersionCode())
                    .apply();
        }

        public static long getSdkVersion() {
            return prefs.getLong(KEY_SDK_VERSION, 0L);
        }
    }

    public static class FileClearStore {
        private static final String FILE_CLEAR_TIME = "file_clear_time";

        /**
         * A single long timestamp-like value, read back as 0 until it is first set.
         */
        public static void setFileClearTime(long time) {
            prefs.edit().putLong(FILE_CLEAR_TIME, time).apply();
        }

        public static long getFileClearTime() {
            return prefs.getLong(FILE_CLEAR_TIME, 0L);
        }
    }
}
