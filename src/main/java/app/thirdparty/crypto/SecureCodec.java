package app.thirdparty.crypto;

import android.content.Context;

/**
 * Encrypts and decrypts text with a stored key. Equal input and key give equal output, so
 * encrypted values can be matched in SQL.
 */
public interface SecureCodec {
    String encrypt(Context context, String data);

    String decrypt(Context context, String data);

    String getEncryptedKey(Context context);

    void storeEncryptedKey(Context context, String key);
}
