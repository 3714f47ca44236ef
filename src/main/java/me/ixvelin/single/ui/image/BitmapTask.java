/*
 * Turns one ImageDisplayRequest into an AutoPlayDrawable and shows it in a weakly held ImageView.
 * loadBitmap runs in the background: it waits while the task is paused, asks the shared bitmap
 * cache, and otherwise downloads up to three times, writes the bytes to a file and builds the
 * drawable through the cache. On failure it deletes the request's file and notifies the listener.
 * onPostExecute passes the result to showBitmap, which shows it only if the view's placeholder
 * still names this task. The pause lock is shared by the waiting loader and notifyLoaded.
 */
package me.ixvelin.single.ui.image;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import me.ixvelin.single.network.FileCopier;
import me.ixvelin.single.ui.framework.StringUtil;

public class BitmapTask extends BackgroundTask
{
    // collects downloaded bytes and reports progress every 10 chunks
    private class ProgressListener extends ByteCollector
    {
        /**
         * bytesRead adds up every chunk passed to write; contentLength holds the last totalSize
         * reported to onProgress.
         */
        private long bytesRead, contentLength;
        /**
         * Held weakly, so each callback first checks that the listener has not been cleared.
         */
        private WeakReference<ImageDisplayRequest.ImageLoadListener> listener;
        private int chunkCount;

        public ProgressListener()
        {
        }

        @Override
        public void onFailed(int statusCode)
        {
            super.onFailed(statusCode);
            if (listener != null && listener.get() != null)
                listener.get().onFailed();
        }

        public void setListener(ImageDisplayRequest.ImageLoadListener listener)
        {
            this.listener = new WeakReference<ImageDisplayRequest.ImageLoadListener>(listener);
        }

        @Override
        public boolean onProgress(long bytesWritten, long totalSize)
        {
            // Once the task is cancelled this returns false instead of recording progress; write
            // does the same.
            if (BitmapTask.this.isCancelled())
                return false;
            contentLength = totalSize;
            return super.onProgress(bytesWritten, totalSize);
        }

        @Override
        public boolean write(byte buf[], int written, int size)
        {
            if (BitmapTask.this.isCancelled())
                return false;
            chunkCount++;
            bytesRead += size;
            // Progress is reported on every tenth chunk and only when the total length is known:
            // with contentLength 50000 and 20000 bytes after ten chunks, onProgress gets 0.4.
            if (chunkCount % 10 == 0 && contentLength > 0 && listener != null && listener.get() != null)
            {
                float f = bytesRead * 1.0F / contentLength;
                listener.get().onProgress(f);
            }
            return super.write(buf, written, size);
        }
    }

    public static ArrayList<String> pendingUrls = new ArrayList<String>();
    private BitmapLruCache memoryCache;
    private WeakReference<ImageView> imageViewRef;
    private ImageDisplayRequest request;
    private final Object lock = new Object();
    protected boolean paused = false;
    private static HashSet<String> loadingUrls = new HashSet<String>();

    public BitmapTask(ImageView imageView, ImageDisplayRequest request)
    {
        memoryCache = ImageCacheManager.getInstance().getBitmapCache();
        imageViewRef = new WeakReference<ImageView>(imageView);
        this.request = request;
    }

    /**
     * A recycled view that now carries another task's placeholder yields null here, so a stale
     * result never lands in the wrong view.
     */
    private ImageView getTargetView()
    {
        ImageView imageView = imageViewRef.get();
        if (this != ImageLoader.getBitmapTask(imageView))
            return null;
        else
            return imageView;
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return loadBitmap((ImageDisplayRequest[]) params);
    }

    protected AutoPlayDrawable loadBitmap(ImageDisplayRequest params[])
    {
        AutoPlayDrawable drawable=null;
        String url;
        ImageDisplayRequest req;
        String key;
        if (isCancelled())
            return null;
        try
        {
            // An empty or malformed params array throws here, and the task ends with null.
            req = params[0];
            url = req.getUrl();
            key = req.getFileName();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        if(lock == null)
            return null;
        // wait while loading is paused
        synchronized (lock)
        {
            // Waits in a loop until paused is false, checking again after each wake-up; cancelling
            // the task also ends the wait. notifyLoaded wakes the waiters with notifyAll.
            while (paused && !isCancelled())
            {
                try
                {
                    lock.wait();
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        drawable = memoryCache.get(key,req, null);
        // The network is tried only when the cache gives nothing and the request has a non-empty
        // URL.
        if (drawable == null && !StringUtil.isEmpty(request.getUrl()))
        {
            File targetFile = null;
            try
            {
                targetFile = new File(req.getFullUrl());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            ProgressListener listener = new ProgressListener();
            if(req.getListener() != null)
                listener.setListener(req.getListener());
            int retryCount = 0;
            // At most three attempts. An exception or an empty body only uses up an attempt, and
            // the loop stops as soon as the cache builds a drawable.
            while(drawable == null && retryCount++ < 3)
            {
                byte[] bytes = new byte[0];
                try
                {
                    bytes = ImageDownloadHelper.downloadBytes(url,listener);
                }
                catch (Exception e)
                {
                   e.printStackTrace();
                }
                if(bytes != null && bytes.length > 0){
                    Log.i("HugoBitmap", "download ok --> "+ url);
                    if (isCancelled())
                    {
                        return null;
                    }
                    try
                    {
                        // Thumbnails go under THUMBNAIL_DIR with the target's file name, other
                        // images to the full target path. If writing fails the target file is
                        // deleted, but the drawable is still built from the downloaded bytes.
                        FileCopier.writeToFile(req.isThumbnail()
                                ? new File(ImageCacheManager.THUMBNAIL_DIR + targetFile.getName())
                                : targetFile, bytes);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        targetFile.delete();
                    }
                    drawable = memoryCache.put(url, req, bytes);
                }
            }
        }
        if (isCancelled())
            return null;
        // After a failure, any file at the request's full path is removed before the listener's
        // onFailed is called.
        if (drawable == null)
        {
            Log.e("Bitmap",">>>NULL>>"+url);
            File f = new File(req.getFullUrl());
            if(f.exists()){
                f.delete();
            }
        }
        if (drawable == null && req.getListener() != null)
            req.getListener().onFailed();
        return drawable;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        showBitmap((AutoPlayDrawable) result);
    }

    /**
     * Publishes through the base progress hook, then wakes any loader thread blocked in the pause
     * loop.
     */
    protected void notifyLoaded(AutoPlayDrawable drawable)
    {
        super.onProgressUpdate(drawable);
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }

    @Override
    protected void onProgressUpdate(Object value)
    {
        notifyLoaded((AutoPlayDrawable) value);
    }

    protected void showBitmap(AutoPlayDrawable drawable)
    {
        // The base onPostExecute runs first, before the cancellation check, so it runs even for
        // cancelled tasks.
        super.onPostExecute(drawable);
        try
        {
            if (isCancelled())
                return;
            ImageView imageView = getTargetView();
            if (drawable != null && imageView!= null)
            {
                if (drawable.getRequest() != null && drawable.getRequest().getListener() != null)
                    drawable.getRequest().getListener().onLoaded(drawable);
                if (drawable.isDisplayable())
                {
                    // Cache-enabled requests fade in from transparent over 200 ms; all others are
                    // set directly.
                    if (drawable.getRequest().isCacheEnabled())
                    {
                        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { colorDrawable,
                                drawable });
                        transitionDrawable.startTransition(200);
                        imageView.setImageDrawable(transitionDrawable);
                    }
                    else
                        imageView.setImageDrawable(drawable);
                }
                else
                {
                    ImageDisplayRequest imageRequest = drawable.getRequest();
                    // A drawable that cannot be displayed, and whose request has both width and
                    // height at Integer.MAX_VALUE, is handed to ToggleDrawable with its full path;
                    // otherwise the view is cleared.
                    if (imageRequest != null && imageRequest.getWidth() == Integer.MAX_VALUE
                            && imageRequest.getHeight() == Integer.MAX_VALUE)
                    {
                        String url = imageRequest.getFullUrl();
                        try
                        {
                            ToggleDrawable.show(imageView, url, null, null);
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        imageView.setImageDrawable(null);
                    }
                }
                if (drawable.getRequest() != null && drawable.getRequest().getListener() != null)
                    drawable.getRequest().getListener().onSizeKnown(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), imageView);
            }
            // onLoadedInto fires whenever there is a drawable, even if the view is gone or reused,
            // unlike onLoaded and onSizeKnown.
            if (drawable != null && drawable.getRequest() != null && drawable.getRequest().getListener() != null)
                drawable.getRequest().getListener().onLoadedInto(drawable, imageView);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public ImageDisplayRequest getRequest()
    {
        return request;
    }
}
