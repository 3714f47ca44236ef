/*
 * Shadows BitmapFactory.decodeStream. The superclass decodes as usual, and when the caller passed
 * a bitmap to reuse, the decoded pixels are copied into it and that bitmap is returned instead.
 */
package me.ixvelin.single.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

/**
 * The Robolectric host's part: Robolectric's default BitmapFactory ignores options.inBitmap, which
 * Fresco's decoder relies on; this one copies the decoded pixels into it. Named in
 * robolectric.properties.
 */
@Implements(BitmapFactory.class)
public class InBitmapShadow extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        // With no decoded bitmap, no options or no inBitmap there is nothing to reuse, so the
        // plain result passes through unchanged.
        if (decoded == null || opts == null || opts.inBitmap == null) {
            return decoded;
        }
        int w = decoded.getWidth();
        int h = decoded.getHeight();
        int[] pixels = new int[w * h];
        decoded.getPixels(pixels, 0, w, 0, 0, w, h);
        // Resizing to the decoded size while keeping the config lets the copy with stride w cover
        // the bitmap exactly; a 200x300 decode, for example, copies 60,000 pixels.
        opts.inBitmap.reconfigure(w, h, opts.inBitmap.getConfig());
        opts.inBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        // Returning the reused bitmap matches Android, where a decode into inBitmap hands back
        // that same object.
        return opts.inBitmap;
    }
}
