/*
 * Extends the instrumented Fresco view so that, when built, it installs a controller carrying the
 * parent's size-reporting listener with animation auto-play on, crops to padding and centre-crops.
 * Each image change through the overridden setters switches animation flags on the incoming
 * drawable and off on the outgoing one, walking into layer drawables. Detaching from the window
 * clears the drawable, so the last one is switched off too. Layout requests are dropped unless
 * layoutEnabled is set.
 */
package me.ixvelin.single.ui.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

public class CacheableImageView extends InstrumentedDraweeView {

    public CacheableImageView(Context context) {
        super(context);
        try {
            // The parent constructor has already built the controller listener, so getListener()
            // returns it here rather than null.
            initListener();
            // Cropping to padding is applied only above Honeycomb; on older levels only the scale
            // type is set.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                setCropToPadding(true);
            setScaleType(ScaleType.CENTER_CROP);
        } catch (Error e) {
        }
    }

    public CacheableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initListener();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                setCropToPadding(true);
            setScaleType(ScaleType.CENTER_CROP);
        } catch (Error e) {
        }
    }

    public CacheableImageView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        try {
            initListener();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                setCropToPadding(true);
            setScaleType(ScaleType.CENTER_CROP);
        } catch (Error e) {
        }
    }

    private void initListener() {
        // Passing the current controller lets Fresco reuse it instead of creating a fresh one.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(getController());

        builder.setControllerListener(getListener());
        builder.setAutoPlayAnimations(true);//支持gif
        setController(builder.build());
    }

    /**
     * Recurses through layer drawables, so nested layers are reached at any depth. A null drawable
     * or null layer returns at once, and types other than the three handled ones are left
     * unchanged.
     */
    private static void enableAnimation(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (drawable instanceof AutoPlayDrawable) {
            ((AutoPlayDrawable) drawable).setAutoPlay(true);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int numberOfLayers = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < numberOfLayers; i++) {
                enableAnimation(layerDrawable.getDrawable(i));
            }
        } else if (drawable instanceof ToggleDrawable) {
            ((ToggleDrawable) drawable).setToggled(true);
        }
    }

    /**
     * Mirror of enableAnimation, passing false to the same setters.
     */
    private static void disableAnimation(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (drawable instanceof AutoPlayDrawable) {
            ((AutoPlayDrawable) drawable).setAutoPlay(false);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int numberOfLayers = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < numberOfLayers; i++) {
                disableAnimation(layerDrawable.getDrawable(i));
            }
        } else if (drawable instanceof ToggleDrawable) {
            ((ToggleDrawable) drawable).setToggled(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (Throwable e) {
            // The failure is only printed, so the drawable below is still cleared.
            e.printStackTrace();
        }
        // Going through the overridden setImageDrawable with null passes the current drawable to
        // disableAnimation before it is dropped.
        setImageDrawable(null);
    }

    /**
     * Defaults to false, so every requestLayout call is ignored until a caller sets it true.
     */
    public boolean layoutEnabled = false;

    @Override
    public void requestLayout() {
        if (layoutEnabled)
            super.requestLayout();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Read before the super call, because afterwards getDrawable() returns the new drawable.
        Drawable oldDrawable = getDrawable();

        super.setImageDrawable(drawable);  // changes the return value of getDrawable()

        // When the same drawable is set again, both calls are skipped. Enabling and then disabling
        // it would leave it switched off.
        if (drawable != oldDrawable) {
            enableAnimation(drawable);
            disableAnimation(oldDrawable);
        }
    }

    @Override
    public void setImageResource(int resId) {
        Drawable oldDrawable = getDrawable();
        super.setImageResource(resId);
        // Only the outgoing drawable is switched off; the drawable loaded from the resource is not
        // enabled here.
        disableAnimation(oldDrawable);
    }

    @Override
    public void setImageURI(Uri uri) {
        Drawable oldDrawable = getDrawable();
        super.setImageURI(uri);
        // As with resources, only the old drawable is switched off.
        disableAnimation(oldDrawable);
    }
}
