/*
 * Lookups check memory first and fall back to decoding the request's file, while downloads are
 * decoded straight from bytes. Every decode reads the bounds first and picks a power-of-two sample
 * size from the requested size. On API 11 and up, with reuse enabled, it also asks the memory
 * cache for a bitmap to decode into before adding the result.
 */
package me.ixvelin.single.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import me.ixvelin.single.MyApplication;
import me.ixvelin.single.network.AndroidVersion;

/**
 * The own loader's cache: decoded images in memory, keyed by the request's file name, and the
 * files on disk at the request's full path.
 */
public class BitmapLruCache
{
    // whether bitmaps of entries that left the memory cache may be decoded into again
    enum ReusePolicy
    {
        DISABLED, ENABLED;

        boolean canReuse()
        {
            return this == ENABLED;
        }
    }

    // an eighth of the heap, in bytes
    private final BitmapMemoryCache memoryCache = new BitmapMemoryCache(
            (int) (Runtime.getRuntime().maxMemory() / 8), ReusePolicy.ENABLED);

    public AutoPlayDrawable getFromMemory(String key)
    {
        return (AutoPlayDrawable) memoryCache.get(key);
    }

    /**
     * From memory, else decoded from the request's file on disk and kept. Null when neither has it.
     */
    public AutoPlayDrawable get(String key, ImageDisplayRequest request, BitmapFactory.Options options)
    {
        AutoPlayDrawable drawable = getFromMemory(key);
        // The caller's options are reused and changed by the decode.
        if (drawable == null && new File(request.getFullUrl()).exists())
            drawable = decode(key, request, null, request.getFullUrl(), options);
        return drawable;
    }

    /**
     * Decodes downloaded bytes and keeps them. Null when they are no image.
     */
    public AutoPlayDrawable put(String url, ImageDisplayRequest request, byte[] bytes)
    {
        return decode(request.getFileName(), request, bytes, null, null);
    }

    // decodes bytes, or the file at path when bytes is null, sampled down to the request's size
    private AutoPlayDrawable decode(String key, ImageDisplayRequest request, byte[] bytes, String path,
            BitmapFactory.Options options)
    {
        if (options == null)
            options = new BitmapFactory.Options();
        // The first pass decodes only the size into outWidth and outHeight, so the sample size can
        // be chosen before any pixels are allocated.
        options.inJustDecodeBounds = true;
        decode(bytes, path, options);
        options.inJustDecodeBounds = false;
        int sample = sampleSize(options.outWidth, options.outHeight, request);
        options.inSampleSize = sample;
        if (AndroidVersion.isApiLevel11OrAbove() && memoryCache.getReusePolicy().canReuse())
        {
            // Decoding into a reused bitmap needs a mutable target.
            options.inMutable = true;
            // The target size is the bounds divided by the sample, rounded up: a width of 1001
            // pixels at sample 2 gives 501.
            BitmapOptionsHelper.setInBitmap(options, memoryCache.findReusable(
                    (options.outWidth + sample - 1) / sample, (options.outHeight + sample - 1) / sample));
        }
        Bitmap bitmap = decode(bytes, path, options);
        // Bytes or a file that are not an image decode to null, and then nothing is cached.
        if (bitmap == null)
            return null;
        AutoPlayDrawable drawable = new AutoPlayDrawable(MyApplication.getInstance().getResources(), bitmap,
                key, request);
        memoryCache.cachePut(drawable);
        return drawable;
    }

    private static Bitmap decode(byte[] bytes, String path, BitmapFactory.Options options)
    {
        return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options)
                : BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest power of two that keeps the image at least as large as the request. A request
     * without a size, or of Integer.MAX_VALUE, is not sampled.
     */
    private static int sampleSize(int width, int height, ImageDisplayRequest request)
    {
        if (request.getWidth() <= 0 || request.getHeight() <= 0)
            return 1;
        // Example: a 1000 by 800 image for a 300 by 300 request gives ratios 3.33 and 2.67, so the
        // smaller, 2.67, decides.
        float ratio = Math.min(width / (float) request.getWidth(), height / (float) request.getHeight());
        // The clamp keeps the shift between 0 and 30, so the sample runs from 1 to 2^30 and the
        // shift never overflows an int; a shift below 0 becomes 0, which means no sampling.
        return 1 << ImageMath.clamp(ImageMath.floorLog2(ratio), 0, 30);
    }
}
