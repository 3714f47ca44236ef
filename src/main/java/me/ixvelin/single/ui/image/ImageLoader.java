/*
 * Binds ImageDisplayRequests to ImageViews. A memory-cache hit is shown at once, with the listener
 * callbacks. Otherwise a BitmapTask is started, and a TaskDrawable placeholder set into the view
 * records which task owns it. getBitmapTask reads that placeholder back: cancelPotentialWork uses
 * it to cancel an older task loading a different URL into the same view, and BitmapTask uses it to
 * detect that its view was reassigned.
 */
package me.ixvelin.single.ui.image;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import me.ixvelin.single.ui.framework.StringUtil;

public class ImageLoader
{
    /**
     * This one transparent drawable is the only layer of every placeholder.
     */
    private static final Drawable emptyDrawable = new ColorDrawable(Color.TRANSPARENT);
    private BitmapLruCache cache;

    // placeholder drawable that keeps a weak reference to the task loading into the view
    private static class TaskDrawable extends TransitionDrawable
    {
        /**
         * The view's drawable refers to its task only weakly, so getTask returns null once the
         * task has been collected.
         */
        private final WeakReference<BitmapTask> taskRef;

        public TaskDrawable(Drawable[] layers, BitmapTask task)
        {
            super(layers);
            taskRef = new WeakReference<BitmapTask>(task);
        }

        public BitmapTask getTask()
        {
            return taskRef.get();
        }
    }

    public ImageLoader()
    {
        cache = ImageCacheManager.getInstance().getBitmapCache();
    }

    public static BitmapTask getBitmapTask(ImageView imageView)
    {
        if (imageView != null)
        {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof TaskDrawable)
            {
                return ((TaskDrawable) drawable).getTask();
            }
        }
        return null;
    }

    public void load(ImageDisplayRequest req,  ImageView imageView)
    {
        String key = req.getFileName();
        // Only memory is checked here; disk and network are left to the background task.
        AutoPlayDrawable drw = cache.getFromMemory(key);
        if (drw != null)
        {
            // Calls onLoaded before setting the drawable, then onSizeKnown and onLoadedInto
            // afterwards, the same order BitmapTask.showBitmap uses.
            if(req.getListener() != null)
                req.getListener().onLoaded(drw);
            imageView.setImageDrawable(drw);
            if (req != null && req.getListener() != null)
            {
                req.getListener().onSizeKnown(drw.getIntrinsicWidth(), drw.getIntrinsicHeight(), imageView);
                req.getListener().onLoadedInto(drw, imageView);
            }
        }
        else if (cancelPotentialWork(req, imageView))
        {
            // The placeholder goes in before the task starts, so the task's getTargetView finds
            // itself in the view.
            BitmapTask task = new BitmapTask(imageView, req);
            if(!req.isCircle() && imageView.getBackground() == null)
            imageView.setBackgroundColor(0xffF2F2F2);// placeholder background while loading
            TaskDrawable taskDrawable = new TaskDrawable(new Drawable[] { emptyDrawable }, task);
            imageView.setImageDrawable(taskDrawable);
            task.executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR, new ImageDisplayRequest[] { req });
            Log.i("Tile",">>>>>>" + imageView.getTag());
        }
        else
        {
            Log.i("Tile",""+imageView.getTag());
        }
    }

    public boolean cancelPotentialWork(ImageDisplayRequest request, ImageView imageView)
    {
        BitmapTask task = getBitmapTask(imageView);
        if (task != null)
        {
            ImageDisplayRequest cur = task.getRequest();
            // Loading the same URL again keeps the running task and returns false, so no duplicate
            // starts. A view loading a.jpg that gets a request for b.jpg, or a task with a missing
            // or empty URL, is cancelled and true is returned.
            if (cur == null || StringUtil.isEmpty(cur.getUrl()) || !cur.getUrl().equals(request.getUrl()))
            {
                Log.e("HugoBitmap", ">>>>cancel>>"+(cur == null ? null : cur.getUrl()));
                task.cancel(true);
            }
            else
            {
                return false;
            }
        }
        return true;
    }
}
