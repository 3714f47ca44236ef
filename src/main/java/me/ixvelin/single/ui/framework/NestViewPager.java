/*
 * Inner pager nested inside the main pager; it decides which of the two owns a horizontal swipe.
 * On touch down it stops the parent from intercepting. A drag of more than 5 pixels outward from
 * the first or last page hands the gesture back to the parent, and lifting the finger always
 * releases the parent again. The parent is taken from UiConfig when the pager is constructed, so
 * UiConfig must already hold the main pager then.
 */
package me.ixvelin.single.ui.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NestViewPager extends ViewPager{
    private float lastX;
    // 1 while this pager still handles the swipe, 0 once it has been handed to the parent pager
    private int swipeFlag = 1;
    private ViewPager parentPager;

    public NestViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLongClickable(true);
        // The parent is read only once. If UiConfig has no pager yet, the later calls on
        // parentPager throw, and the catch in dispatchTouchEvent swallows them.
        this.setParentPager(UiConfig.getInstance().getViewPager());
    }

    private void setDisallowIntercept(boolean disallowIntercept){
        parentPager.requestDisallowInterceptTouchEvent(disallowIntercept);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = true;
        try {
            float x = ev.getX();
            switch(ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Holding off the parent on touch down gives this pager the whole gesture
                    // until a handover or lift.
                    setDisallowIntercept(true);
                    swipeFlag = 1;
                    lastX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // swiping past the first or last page lets the parent pager take over
                    if(swipeFlag == 1){

                        // For example, on page 0 a move from x=100 to x=106 gives 6 > 5, so the
                        // parent may intercept. This event then returns without reaching the base
                        // pager.
                        if((x-lastX) > 5.0F && getCurrentItem() == 0){
                            swipeFlag = 0;
                            setDisallowIntercept(false);
                            return handled;
                        }else{
                            // This mirrors the check above for the last page: a leftward drag of
                            // more than 5 pixels there hands the swipe to the parent.
                            if((x-lastX) < -5.0F && this.getCurrentItem() == this.getAdapter().getCount() - 1){
                                swipeFlag = 0;
                                setDisallowIntercept(false);
                                return handled;
                            }
                        }

                    }
                    lastX = x;
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger lets the parent intercept again, whatever swipeFlag is.
                    setDisallowIntercept(false);
                    break;
            }


        } catch (Exception e) {

        }
        // Exceptions in the switch above are swallowed, so the event still reaches the base pager.
        handled = super.dispatchTouchEvent(ev);
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchEnabled && super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchEnabled && super.onTouchEvent(ev);
    }
    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setParentPager(ViewPager pager){
        this.parentPager = pager;
    }
}
