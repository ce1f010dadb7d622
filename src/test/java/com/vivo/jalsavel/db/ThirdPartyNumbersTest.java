/*
 * Runs the enterprise-directory flow as one writer package, then checks lookup and per-package
 * ownership. encrypt() and md5() rebuild the payload the provider decrypts, using the same key and
 * IV the writer registers, so the cipher mode, padding or hex format here must match the
 * provider's. person() builds one bulk-insert row, and count() reads third_party_info_count, which
 * the test shows counts only the caller's rows.
 */
package com.vivo.jalsavel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.jalsavel.R;
import com.vivo.jalsavel.testsupport.ProviderCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * As an enterprise-directory app does it through content://jalsavel: it saves its key, registers
 * its company, switches the V-message lookup on and bulk-inserts its people with number, name and
 * department encrypted (AES/CBC over "key||iv", Base64; numbers as md5 first). The local/<number> lookup
 * then names the caller; the rows belong to the writing package only.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyNumbersTest {
    /**
     * KEY and IV are 16 ASCII characters each, so UTF-8 gives 16 bytes: an AES-128 key and one
     * full CBC block of IV.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";
    private static final String WRITER = "com.sie.mp";
    /**
     * An allowed caller that does not own the writer's rows.
     */
    private static final String OTHER = "com.vivo.health";
    private static final Uri INFO = Uri.parse("content://jalsavel/third_party_info");
    private static final Uri COUNT = Uri.parse("content://jalsavel/third_party_info_count");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void writerRowsAreFoundByLookupAndOwnedByTheWriter() throws Exception {
        ProviderCaller.callAs("jalsavel", WRITER);
        ContentValues key = new ContentValues();
        // Registered as key, "||", IV, the same pair encrypt() uses.
        key.put("third_encrypted_key", KEY + "||" + IV);
        resolver.insert(Uri.parse("content://jalsavel/third_encrypted_key"), key);
        ContentValues company = new ContentValues();
        // Only the description is encrypted; package_name and company_number stay plain. The
        // lookup returns the description decrypted.
        company.put("descripe", encrypt("Acme Trading"));
        company.put("package_name", WRITER);
        company.put("company_number", "4001234567");
        resolver.insert(Uri.parse("content://jalsavel/third_party_companies"), company);
        ContentValues on = new ContentValues();
        on.put("v_message_switch_key", true);
        resolver.insert(Uri.parse("content://jalsavel/v_message_switch_key"), on);
        // bulkInsert returns the number of rows stored, one per person.
        assertEquals(2, resolver.bulkInsert(INFO, new ContentValues[]{
                person("13812345678", "6123", "Zhang San", "Sales"),
                person("13987654321", "6456", "Li Si", "Finance")}));
        assertEquals(2, count());

        ProviderCaller.callAs("jalsavel", "com.android.incallui");
        try (Cursor c = resolver.query(Uri.parse("content://jalsavel/local/13812345678"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("13812345678", c.getString(c.getColumnIndex("number")));
            // name joins the decrypted name and department with "-".
            assertEquals("Zhang San-Sales", c.getString(c.getColumnIndex("name")));
            assertEquals("Acme Trading", c.getString(c.getColumnIndex("descripe")));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chat_tm_name),
                    c.getString(c.getColumnIndex("source")));
        }

        // Another allowed package neither sees, counts nor deletes the writer's rows.
        ProviderCaller.callAs("jalsavel", OTHER);
        // A query by another package returns an empty cursor, not a null one.
        try (Cursor c = resolver.query(INFO, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(0, count());
        assertEquals(0, resolver.delete(INFO, null, null));

        ProviderCaller.callAs("jalsavel", WRITER);
        // The stored number is the encrypted md5 form. With a fixed key and IV the same input
        // always encrypts the same, so recomputing it here matches exactly one row.
        assertEquals(1, resolver.delete(INFO, "number=?", new String[]{encrypt(md5("13812345678"))}));
        assertEquals(1, count());
        ProviderCaller.callAs("jalsavel", "com.android.incallui");
        // After the delete the lookup returns an empty cursor, so the caller is no longer named.
        try (Cursor c = resolver.query(Uri.parse("content://jalsavel/local/13812345678"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    private int count() {
        try (Cursor c = resolver.query(COUNT, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(c.getColumnIndex("count"));
        }
    }

    /**
     * Both numbers are hashed before encryption; name and department are encrypted as plain text.
     */
    private static ContentValues person(String number, String shortNumber, String name, String department)
            throws Exception {
        ContentValues values = new ContentValues();
        values.put("number", encrypt(md5(number)));
        values.put("short_number", encrypt(md5(shortNumber)));
        values.put("name", encrypt(name));
        values.put("department", encrypt(department));
        return values;
    }

    private static String encrypt(String text) throws Exception {
        // PKCS5 padding fills the text to a multiple of 16 bytes before CBC encryption.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits; a digest
        // starting 0x0f would otherwise print 31.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
