/*
 * A ListView that fans scroll events out to many listeners and forwards over-scroll to one
 * OverScrollListener. The constructors install the view itself as the framework's single scroll
 * listener through setBaseScrollListener. setOnScrollListener is overridden to append to a list,
 * so onScroll and onScrollStateChanged relay each event to every listener added. Touch dispatch
 * and child layout catch and log exceptions instead of letting them escape.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    private BasePullView footerPullView;
    private boolean touching;

    /**
     * Receivers of relayed scroll events, notified in the order they were added.
     */
    private List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<AbsListView.OnScrollListener>();
    private OverScrollListener overScrollListener;

    void init() {
        // Must go to super directly. The overridden setOnScrollListener only appends to the list
        // and never reaches the framework, so no scroll events would arrive.
        setBaseScrollListener(this);
    }


    public void setBaseScrollListener(OnScrollListener l) {
        super.setOnScrollListener(l);
    }

    @Override
    public void addFooterView(View v) {
        super.addFooterView(v);
        // Only the last BasePullView footer added is kept here; other footers are added normally.
        if (v instanceof BasePullView) {
            footerPullView = (BasePullView) v;
        }
    }

    public CustomListView(Context context) {
        super(context);
        init();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * onOverScrollBy receives every overScrollBy call with its raw arguments. onOverScroll
     * receives the resulting scroll position and whether each axis was clamped.
     */
    public interface OverScrollListener {
        public void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent);

        public void onOverScroll(int scrollX, int scrollY,
                                    boolean clampedX, boolean clampedY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // touching is set on down and move and is cleared only when scrolling goes
                    // idle, not on up or cancel.
                    touching = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        // When dispatch throws, the event is reported as not handled.
        return false;
    }

    @Override
    protected void layoutChildren() {
        try {
            // Exceptions and errors from the framework layout pass are logged and dropped.
            super.layoutChildren();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal in onDetachedFromWindow, so the observer drops
        // this view when it leaves the window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        super.onGlobalLayout();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Called after the framework applies the new scroll position.
        if (overScrollListener != null) {
            overScrollListener.onOverScroll(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (OnScrollListener scrollListener : scrollListeners) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Idle ends the gesture and any fling, so touching is cleared before listeners hear of
            // it.
            touching = false;
        }
        for (OnScrollListener scrollListener : scrollListeners) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (overScrollListener != null) {
            // The listener is notified on every call before the framework scrolls, and it has no
            // effect on the returned result.
            overScrollListener.onOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Each call adds a listener and none are removed; null adds nothing. Adding the same
        // listener twice delivers every event twice.
        if (l != null) {
            scrollListeners.add(l);
        }
    }

    /**
     * Only one over-scroll listener is kept. A new one replaces the old one, and null stops
     * forwarding.
     */
    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }
}
