/*
 * Builds one view per adapter row, places them side by side and scrolls them sideways by drag or
 * fling. Every touch is intercepted and fed to a GestureDetector. Its callbacks move the scroll,
 * start an OverScroller fling that computeScroll plays out frame by frame, or map a tap to a row.
 * onLayout sets maxScroll, which both the drag clamp and the fling bounds read, so scrolling stays
 * at 0 until the first layout.
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Horizontal list: one child per adapter row, laid out left to right, scrolled and flung by drag.
 * It takes every touch itself, so a tap reaches the OnItemClickListener with the row under it.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int maxScroll;
	private OverScroller scroller;
	private GestureDetector detector;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stopping a running fling on touch-down lets the finger catch the list; returning
				// true makes the detector report the rest of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// A mostly horizontal drag keeps the enclosing list from taking the gesture.
				if (Math.abs(dx) > Math.abs(dy)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// dx is the distance since the last event, positive when the finger moves left, so
				// it adds to scrollX; e.g. scrollX 50, dx 30, maxScroll 60 gives 60.
				scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) dx)), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Velocity is negated because a finger moving right must lower scrollX.
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children sit in content coordinates, so the touch x is shifted by the scroll
				// first; a child's index equals its adapter position because fillChildren adds
				// rows in order.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		scrollTo(0, 0);
		fillChildren();
	}

	// Rebuilds every row view from the adapter.
	private void fillChildren() {
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			addViewInLayout(child, i, params != null ? params : generateDefaultLayoutParams(), true);
		}
		// addViewInLayout was told not to request layout, so one layout pass is asked for here
		// after all rows are in.
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are measured at an unspecified width so each keeps its natural width; the
			// view's height is the tallest child plus padding.
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// E.g. paddings of 10, three children 100 wide, view 200 wide: x ends at 310, so maxScroll
		// is 310 + 10 - 200 = 120; narrower content gives 0.
		maxScroll = Math.max(0, x + getPaddingRight() - (right - left));
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children never get a touch, so a row's own click listener never fires; rows are reached
		// only through onSingleTapUp.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return true;
	}
}
