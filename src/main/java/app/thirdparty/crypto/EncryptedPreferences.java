/*
 * Encrypts and decrypts strings through CipherUtil, using a key string kept in a SharedPreferences
 * file opened in multi-process mode. The stored key is split on "||", and its first two parts are
 * passed to the cipher on every call. storeEncryptedKey must have saved a key with at least two
 * parts before encrypt or decrypt can succeed. Failures are logged and swallowed: encrypt returns
 * "" and decrypt returns null.
 */
package app.thirdparty.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import app.jalsavel.util.LogUtils;
import app.thirdparty.cipher.CipherUtil;

public class EncryptedPreferences implements SecureCodec {
    /**
     * Every instance uses this one preferences file name, so instances differ only in which entry
     * of the file holds their key.
     */
    private static String preferencesName = "encrypte_preferences_name";
    private final String keyName;

    public EncryptedPreferences() {
        this("sp_encrypte_preferences_key");
    }

    /**
     * A codec over another key string of the same file.
     */
    public EncryptedPreferences(String keyName) {
        this.keyName = keyName;
    }

    /**
     * encrypt data
     */
    @Override
    public String encrypt(Context context, String data) {
        try {
            // The preferences are read once here, so both parts come from the same stored key.
            String[] keyParts = getKeyParts(context);
            // With no key stored, "".split gives [""] of length 1, so encrypt returns "" without
            // calling the cipher.
            if (keyParts.length > 1) {
                return CipherUtil.getInstance().encrypt(data, keyParts[0], keyParts[1]);
            } else {
                return "";
            }
        } catch (Exception e) {
            LogUtils.logError("VMessageEncryptedImpl", e.toString());
            return "";
        }
    }

    /**
     * decrypt data
     */
    @Override
    public String decrypt(Context context, String data) {
        try {
            String[] keyParts = getKeyParts(context);
            if (keyParts.length > 1) {
                return CipherUtil.getInstance().decrypt(data, keyParts[0], keyParts[1]);
            } else {
                // Here a missing key gives null rather than "", so callers can tell a failed
                // decrypt from an empty result.
                return null;
            }
        } catch (Exception e) {
            LogUtils.logError("VMessageEncryptedImpl", e.toString());
            return null;
        }
    }

    @Override
    public String getEncryptedKey(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString(keyName, "");
    }

    @Override
    public void storeEncryptedKey(Context context, String key) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(keyName, key);
            // apply updates the in-memory preferences at once and writes to disk asynchronously,
            // so a read in this process right after sees the new key.
            editor.apply();
        } catch (Exception e) {
            LogUtils.logError("VMessageEncryptedImpl", e.toString());
        }
    }

    // The stored key holds its parts separated by "||"
    public String[] getKeyParts(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);
        String key = sharedPreferences.getString(keyName, "");
        // The pipes are escaped because split takes a regex, and trailing empty strings are
        // dropped. So "a||b" gives ["a","b"], while "a||" gives ["a"], which encrypt and decrypt
        // reject.
        return key.split("\\|\\|");
    }

}
