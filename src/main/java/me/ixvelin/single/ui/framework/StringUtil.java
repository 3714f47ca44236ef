/*
 * String helpers: emptiness, MD5 keys for cache file names and a megabyte figure.
 */
package me.ixvelin.single.ui.framework;

import java.security.MessageDigest;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // cache file name of a url
    public static String toFileName(String url) {
        return hashKey(url);
    }

    public static String hashKey(String s) {
        // getBytes uses the platform default charset, so the same url can hash differently under
        // another default charset.
        return hash(s.getBytes());
    }

    // MD5 as lower-case hex
    public static String hash(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // With a Byte argument, %02x prints a negative byte as its unsigned value, so each
                // byte gives exactly two digits and the key has 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // bytes as megabytes with two decimals, e.g. "1.25"
    public static String formatMegabytes(long bytes) {
        // Uses the default locale, so the decimal separator can be a comma; 524288 bytes gives
        // 0.50.
        return String.format("%.2f", bytes / 1048576.0);
    }
}
