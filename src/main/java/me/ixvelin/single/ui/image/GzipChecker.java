/*
 * Tells whether an HTTP entity is gzip-encoded.
 */
package me.ixvelin.single.ui.image;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GzipChecker {

    /**
     * True when the entity's Content-Encoding names gzip.
     */
    public static boolean isGzipped(HttpEntity entity) {
        Header encoding = entity.getContentEncoding();
        // Matching ignores case and looks for a substring, so "GZIP" and "x-gzip" both count; an
        // entity without the header gives false.
        return encoding != null && encoding.getValue().toLowerCase().contains("gzip");
    }
}
