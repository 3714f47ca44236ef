/*
 * Extends ListView so that scroll callbacks fan out to every listener passed to
 * setOnScrollListener, and over-scroll calls reach one OverScrollListener. At construction the
 * list registers itself in the superclass's scroll-listener slot. It tracks whether a touch
 * gesture is in progress and remembers the last footer that is a BasePullView. Exceptions from
 * touch dispatch and child layout are printed rather than propagated. While attached to a window
 * it is also registered for global layout callbacks.
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.ixvelin.single.ui.framework.baselistview.BasePullView;

/*
 * ListView that forwards scroll events to several registered listeners
 * and reports over-scrolling to an optional listener.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Set on down or move events and cleared only when the scroll state returns to idle.
	 */
	private boolean touching;
	private List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
	private OverScrollListener overScrollListener;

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

	void init() {
		// Goes through super so this object takes ListView's single listener slot; outside
		// listeners go into scrollListeners and never replace the fan-out.
		setInternalScrollListener(this);
	}
	
	public void setInternalScrollListener(OnScrollListener listener) {
		super.setOnScrollListener(listener);
	}

	private BasePullView footerView;

	@Override
	public void addFooterView(View v) {
		super.addFooterView(v);
		if (v instanceof BasePullView) {
			// Only the most recently added BasePullView footer is kept; other footer types leave
			// the field unchanged.
			footerView = (BasePullView) v;
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_DOWN:
					touching = true;
					break;
			}
			// An exception from the superclass dispatch is printed and the event reported as not
			// handled by returning false.
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	@Override
	protected void layoutChildren() {
		try {
			super.layoutChildren();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void measureChild(View child, int widthMeasureSpec,
			int heightMeasureSpec) {
		super.measureChild(child, widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
		super.measureChildren(widthMeasureSpec, heightMeasureSpec);
	}
	

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the removal in onDetachedFromWindow so the observer does not keep a listener
		// for a detached list.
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
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (overScrollListener != null) {
			overScrollListener.onOverScroll(scrollX, scrollY, clampedX, clampedY);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Listeners are called in the order they were added; nothing in the class removes entries,
		// so every call to setOnScrollListener adds one more, duplicates included.
		for (OnScrollListener l : scrollListeners) {
			l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Idle ends the gesture that ACTION_DOWN or ACTION_MOVE started in dispatchTouchEvent.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			touching = false;
		}
		
		for (OnScrollListener l : scrollListeners) {
			l.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// The listener sees the raw deltas before super applies them, and the superclass result is
		// returned unchanged.
		if (overScrollListener != null) {
			overScrollListener.onOverScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
					isTouchEvent);
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
				isTouchEvent);
	}
	/**
	 * Appends to scrollListeners instead of replacing the listener as ListView normally does.
	 */
	public void setOnScrollListener(OnScrollListener l) {
		scrollListeners.add(l);
	}
	
	public void setOverScrollListener(OverScrollListener overScrollListener) {
		this.overScrollListener = overScrollListener;
	}
	
	/**
	 * onOverScrollBy receives the arguments of every overScrollBy call, and onOverScroll the
	 * position and clamping flags after each onOverScrolled.
	 */
	public interface OverScrollListener {

		void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
				int scrollRangeX, int scrollRangeY, int maxOverScrollX,
				int maxOverScrollY, boolean isTouchEvent);
		
		void onOverScroll(int scrollX, int scrollY,boolean clampedX, boolean clampedY);
	}
}
