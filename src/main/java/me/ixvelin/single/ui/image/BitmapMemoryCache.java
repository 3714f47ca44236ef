/*
 * Keeps AutoPlayDrawable entries in a least-recently-used cache keyed by string, sized by each
 * drawable's reported memory size, and, when the reuse policy allows it, pools drawables that
 * leave the cache so their bitmaps can be handed out again for same-size images. cachePut marks a
 * drawable as cached and stores it under its own key. LruCache's removal callback goes through
 * recycleEntry, which clears that mark and adds mutable drawables with a valid bitmap to a
 * soft-reference pool. findReusable scans the pool and takes one match out of it.
 */
package me.ixvelin.single.ui.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class BitmapMemoryCache extends LruCache
{
    /**
     * Soft references to drawables that have left the cache; null when the policy forbids reuse,
     * which disables both adding to the pool and searching it.
     */
    private final Set softRefs;
    private final BitmapLruCache.ReusePolicy reusePolicy;

    BitmapMemoryCache(int maxSize, BitmapLruCache.ReusePolicy config)
    {
        super(maxSize);
        this.reusePolicy = config;
        softRefs = !config.canReuse() ? null : Collections.synchronizedSet(new HashSet());
    }

    /**
     * The units of maxSize are whatever getMemorySize returns; LruCache evicts the least recently
     * used entries once the sum of these sizes exceeds maxSize.
     */
    protected int sizeOfEntry(String key, AutoPlayDrawable drawable)
    {
        return drawable.getMemorySize();
    }

    // returns an evicted bitmap of the given size that can be reused, or null
    Bitmap findReusable(int width, int height)
    {
        Bitmap bitmap = null;
        if (softRefs != null)
        {
            // Iterating a synchronized set needs its monitor held by hand; recycleEntry locks the
            // same set, so adding and scanning never interleave.
            synchronized (softRefs)
            {
                Iterator iterator = softRefs.iterator();
                do
                {
                    if (!iterator.hasNext())
                        break;
                    AutoPlayDrawable drawable = (AutoPlayDrawable) ((SoftReference) iterator.next()).get();
                    // Entries whose drawable was collected, or whose bitmap is no longer valid or
                    // not mutable, are pruned during the scan, so dead references do not pile up.
                    if (drawable == null || !drawable.hasValidBitmap() || !drawable.isMutable())
                    {
                        iterator.remove();
                        continue;
                    }
                    // Only an exact match on intrinsic size qualifies: a 100x80 request skips a
                    // 100x100 drawable. The match is removed from the pool so the same bitmap is
                    // never handed out twice.
                    if (drawable.getIntrinsicWidth() == width && drawable.getIntrinsicHeight() == height)
                    {
                        iterator.remove();
                        bitmap = drawable.getBitmap();
                        break;
                    }
                }
                while (true);
            }
        }
        return bitmap;
    }

    BitmapLruCache.ReusePolicy getReusePolicy()
    {
        return reusePolicy;
    }

    AutoPlayDrawable cachePut(AutoPlayDrawable drawable)
    {
        AutoPlayDrawable prev = null;
        if (drawable != null)
        {
            drawable.setCached(true);
            // put returns the drawable that was under the same key before; LruCache also reports
            // that replacement through entryRemoved, so the old drawable gets unmarked and may be
            // pooled.
            prev = (AutoPlayDrawable) put(drawable.getKey(), drawable);
        }
        return prev;
    }

    protected void recycleEntry(boolean evicted, String key, AutoPlayDrawable oldValue, AutoPlayDrawable newValue)
    {
        // Runs for evictions, explicit removals and replacements alike, because the evicted flag
        // is not checked.
        oldValue.setCached(false);
        if (softRefs != null && oldValue.hasValidBitmap() && oldValue.isMutable())
        {
            synchronized (softRefs)
            {
                softRefs.add(new SoftReference(oldValue));
            }
        }
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue)
    {
        // The superclass is used raw, so the keys and values arrive as Object and are cast before
        // being forwarded.
        recycleEntry(evicted, (String) key, (AutoPlayDrawable) oldValue, (AutoPlayDrawable) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value)
    {
        return sizeOfEntry((String) key, (AutoPlayDrawable) value);
    }
}
