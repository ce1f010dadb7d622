package encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lowercase hex: of a string (numbers are hashed before they are encrypted or compared with a server md5)
 * and of a file (downloads are checked against the server's md5). Null when the input is null or unreadable.
 */
public class NumberEncoder {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    public static String computeFileMd5(File file) {
        return getFileMd5(file);
    }

    /** Wraps in so that md5Matches can check what has been read through it. */
    public static DigestInputStream md5Stream(InputStream in) {
        try {
            return new DigestInputStream(in, MessageDigest.getInstance("MD5"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the bytes read through stream have the given md5 (hex, either case). */
    public static boolean md5Matches(DigestInputStream stream, String md5) {
        return toHex(stream.getMessageDigest().digest()).equalsIgnoreCase(md5);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
