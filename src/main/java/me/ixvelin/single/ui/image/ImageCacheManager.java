/*
 * Sets up the image cache folders and reports or clears their total size. init must run before the
 * folder fields or the size methods are used, since the fields stay null until then. The
 * BitmapLruCache lives as long as the singleton.
 */
package me.ixvelin.single.ui.image;

import java.io.File;

import me.ixvelin.single.MyApplication;

/**
 * The image folders under the app's cache dir, and the memory cache of the own loader.
 * CACHE_DIR holds original/ and thumbnail/; cacheDir is original/, the downloaded originals that
 * the cached-images screen lists. THUMBNAIL_DIR, where thumbnails are written, and CIRCLE_DIR,
 * where they are read back, are that one thumbnail/ folder.
 */
public class ImageCacheManager {
    public static String CACHE_DIR;
    public static String ORIGINAL_DIR;
    public static String THUMBNAIL_DIR;
    public static String CIRCLE_DIR;
    public static String cacheDir;

    private static final ImageCacheManager instance = new ImageCacheManager();
    private final BitmapLruCache bitmapCache = new BitmapLruCache();

    public static void init() {
        CACHE_DIR = MyApplication.getInstance().getCacheDir().getAbsolutePath() + "/images/";
        ORIGINAL_DIR = CACHE_DIR + "original/";
        THUMBNAIL_DIR = CACHE_DIR + "thumbnail/";
        CIRCLE_DIR = THUMBNAIL_DIR;
        cacheDir = ORIGINAL_DIR;
        // mkdirs also creates the images folder and does nothing for folders already there.
        new File(ORIGINAL_DIR).mkdirs();
        new File(THUMBNAIL_DIR).mkdirs();
    }

    public static ImageCacheManager getInstance() {
        return instance;
    }

    public BitmapLruCache getBitmapCache() {
        return bitmapCache;
    }

    /**
     * Bytes of all files under CACHE_DIR.
     */
    public long getCacheSize() {
        return walk(new File(CACHE_DIR), false);
    }

    /**
     * Deletes the files under CACHE_DIR; the folders stay for later downloads.
     */
    public void clearCache() {
        walk(new File(CACHE_DIR), true);
    }

    // sums the sizes of the files under dir, deleting each one when delete is set
    private static long walk(File dir, boolean delete) {
        long size = 0;
        // listFiles gives null for a missing folder or for a path that is not a directory, which
        // counts as 0 bytes.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Folders recurse, so the sum covers original/ and thumbnail/; folders
                    // themselves are never deleted and add no size.
                    size += walk(f, delete);
                } else {
                    size += f.length();
                    if (delete)
                        f.delete();
                }
            }
        }
        return size;
    }
}
