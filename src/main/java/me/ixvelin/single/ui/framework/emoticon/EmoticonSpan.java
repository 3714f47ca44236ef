/*
 * Draws an emoticon drawable inside text as a square of the given size that sits on the baseline.
 * getDrawable loads the resource once and keeps it; the inherited DynamicDrawableSpan measurement
 * reads its bounds for the width. draw goes through getCachedDrawable, which keeps a weak
 * reference to the same object.
 */
package me.ixvelin.single.ui.framework.emoticon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

public class EmoticonSpan extends DynamicDrawableSpan {
    /** 引用Context上下文 */
    private final Context context;
    /** 表情的资源ID */
    private final int resId;
    /** 表情的大小 */
    private final int size;
    private Drawable drawable;
    private WeakReference<Drawable> drawableRef;

    public EmoticonSpan(Context context, int resId, int size) {
        super(DynamicDrawableSpan.ALIGN_BASELINE);
        this.context = context;
        this.resId = resId;
        this.size = size;
    }

    @Override
    public Drawable getDrawable() {
        if (this.drawable != null) return drawable;
        Drawable drawable;
        // If loading throws, the field stays null and the next call tries again; until then an
        // empty square of the same size stands in, so measuring and drawing go on.
        try {
            drawable = context.getResources().getDrawable(resId);
            this.drawable = drawable;
        } catch (Exception e) {
            drawable = new ColorDrawable(Color.TRANSPARENT);
        }
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null) {
            d = wr.get();
        }
        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getCachedDrawable();

        canvas.save();

        // Moves the drawable's bottom edge to the line bottom, then lifts it by the font descent
        // so it rests on the baseline. Bottom 60, size 40 and descent 8 give a transY of 12.
        int transY = bottom - drawable.getBounds().bottom;

        // The constructor always passes ALIGN_BASELINE, so the descent is always subtracted.
        if (mVerticalAlignment == ALIGN_BASELINE) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            transY -= fm.descent;
        }

        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

}
