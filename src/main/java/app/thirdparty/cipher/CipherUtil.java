/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, exchanging cipher text
 * as unwrapped Base64. Both public methods build a fresh Cipher through init, so the one shared
 * instance holds no per-call state.
 */
package app.thirdparty.cipher;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with the key and IV given as text (16, 24 or 32 and 16 bytes in UTF-8). Plain text is
 * UTF-8, cipher text is Base64 without line breaks.
 */
public class CipherUtil {
    private static final CipherUtil INSTANCE = new CipherUtil();

    public static CipherUtil getInstance() {
        return INSTANCE;
    }

    public String encrypt(String data, String key, String iv) throws GeneralSecurityException {
        byte[] out = init(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String data, String key, String iv) throws GeneralSecurityException {
        // Input that is not whole 16-byte blocks, or whose padding does not check out after
        // decryption, as often happens with a wrong key or IV, makes doFinal throw.
        byte[] out = init(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private Cipher init(int mode, String key, String iv) throws GeneralSecurityException {
        // A new Cipher on each call, because a Cipher holds state between init and doFinal and is
        // not meant to be shared across threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
