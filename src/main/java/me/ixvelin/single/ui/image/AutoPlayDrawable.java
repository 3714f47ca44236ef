/*
 * Bitmap drawable tagged with its cache key and request. It tracks whether the memory cache holds
 * it and how many views show it, so the cache can tell when its bitmap may be decoded into again.
 */
package me.ixvelin.single.ui.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A decoded image of the own loader, with the request it came from. Its bitmap may be decoded into
 * again only while it is neither in the memory cache nor shown by a view.
 */
public class AutoPlayDrawable extends BitmapDrawable
{
    private final String key;
    private final ImageDisplayRequest request;
    private boolean cached;
    // how many views show it; CacheableImageView turns autoplay on and off as it sets drawables
    private int playing;

    public AutoPlayDrawable(Resources res, Bitmap bitmap, String key, ImageDisplayRequest request)
    {
        super(res, bitmap);
        this.key = key;
        this.request = request;
    }

    // bytes held by the bitmap
    public int getMemorySize()
    {
        // Example: a 100 by 100 ARGB_8888 bitmap has 400 bytes per row, so it holds 40,000 bytes.
        return getBitmap().getRowBytes() * getBitmap().getHeight();
    }

    public boolean hasValidBitmap()
    {
        return getBitmap() != null && !getBitmap().isRecycled();
    }

    public synchronized boolean isMutable()
    {
        // Synchronized with setCached and setAutoPlay, so the flag and the counter are read
        // together while other threads change them.
        return getBitmap().isMutable() && !cached && playing <= 0;
    }

    public boolean isDisplayable()
    {
        return hasValidBitmap();
    }

    public String getKey()
    {
        return key;
    }

    public ImageDisplayRequest getRequest()
    {
        return request;
    }

    public synchronized void setCached(boolean cached)
    {
        this.cached = cached;
    }

    public synchronized void setAutoPlay(boolean play)
    {
        // Each true must be matched by a false; a count below zero still counts as not shown.
        playing += play ? 1 : -1;
    }
}
