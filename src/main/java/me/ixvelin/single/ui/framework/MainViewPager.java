/*
 * Top-level pager that guards touch handling. It consumes every touch while the inherited scroller
 * is still running, refuses touches when the inherited touchEnabled is false, and catches
 * exceptions thrown by the base pager's touch code, reporting the event as unhandled.
 */
package me.ixvelin.single.ui.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager{

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            // During a page scroll every event is consumed here, so neither the pager nor its
            // children see input until the scroll ends.
            if(!this.scroller.isFinished()){
                handled = true;
            }else{
                handled = super.dispatchTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }


    /**
     * The adapter must be a MainPagerAdapter, or this cast throws.
     */
    public MainPagerAdapter getMainAdapter(){
        return (MainPagerAdapter)this.getAdapter();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean handled = false;
        try {
            if(!touchEnabled)return handled;
            if(super.onInterceptTouchEvent(ev))handled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean handled = false;
        try {
            if(!touchEnabled)return handled;
            if(super.onTouchEvent(ev))handled = true;
        } catch (Exception e) {

        }
        return handled;
    }



    @Override
    public void setTouchEnable(boolean enabled) {
        super.setTouchEnable(enabled);
    }
}
