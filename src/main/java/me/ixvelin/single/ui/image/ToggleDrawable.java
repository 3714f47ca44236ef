/*
 * Decodes an image file straight into a new drawable for an ImageView, and frees that drawable's
 * bitmap once a view turns it off.
 */
package me.ixvelin.single.ui.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * An image file shown outside the memory cache. Its bitmap belongs to it alone and is recycled
 * when a view toggles it off.
 */
public class ToggleDrawable extends BitmapDrawable
{
    /**
     * Private, so every instance comes from show, holding a bitmap decoded just for it.
     */
    private ToggleDrawable(Resources res, Bitmap bitmap)
    {
        super(res, bitmap);
    }

    /**
     * Decodes the file at path into the view. An unreadable file clears the view.
     */
    public static void show(ImageView imageView, String path, Integer x, Integer y)
    {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        imageView.setImageDrawable(bitmap == null ? null : new ToggleDrawable(imageView.getResources(), bitmap));
    }

    public void setToggled(boolean toggled)
    {
        // Only turning off does anything; the isRecycled check lets a second off call pass without
        // touching a recycled bitmap.
        if (!toggled && getBitmap() != null && !getBitmap().isRecycled())
            getBitmap().recycle();
    }
}
