/*
 * A support ViewPager that reaches the pager's private mScroller by reflection at construction and
 * keeps it for subclasses, and that carries a touch-enabled flag.
 */
package me.ixvelin.single.ui.framework;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ViewPager extends android.support.v4.view.ViewPager {
    // the scroller the pager scrolls with
    protected Scroller scroller;
    protected boolean touchEnabled = true;

    public ViewPager(Context context) {
        super(context);
        readScroller();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScroller();
    }

    private void readScroller() {
        try {
            Field field = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // If the field is missing or of another type, the constructor fails with a
            // RuntimeException.
            scroller = (Scroller) field.get(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setTouchEnable(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isSwipeLocked() {
        return !touchEnabled;
    }

    public void setAdapterAndItem(PagerAdapter adapter, int item) {
        setAdapter(adapter);
        // The item is set after the adapter, since setCurrentItem needs the adapter's page count.
        setCurrentItem(item);
    }
}
