/*
 * Registers itself as its own over-scroll listener. Each downward drag past the top then enlarges
 * the image given to setParallaxView. On lift or cancel, a PaddingAnimator brings that image's
 * height back to parallaxHeight. The animator field is shared, so a new pull cancels a shrink
 * still running.
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import me.ixvelin.single.ui.framework.baselistview.PaddingAnimator;

/**
 * List whose header image grows while the list is pulled down past its top, and goes back to
 * parallaxHeight when the finger lifts.
 */
public class ParallaxListView extends CustomListView implements CustomListView.OverScrollListener {

	public int parallaxHeight;
	private ImageView parallaxView;
	private PaddingAnimator animator;

	public ParallaxListView(Context context) {
		super(context);
		setOverScrollListener(this);
	}

	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollListener(this);
	}

	public void addParallaxHeader(View header) {
		addHeaderView(header);
	}

	public void setParallaxView(ImageView view) {
		parallaxView = view;
	}

	@Override
	public void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// A negative delta from a drag means the list is pulled down past its top. The image grows
		// by half the pull.
		if (parallaxView != null && isTouchEvent && deltaY < 0) {
			if (animator != null) {
				animator.cancel();
			}
			// The height grows from the current laid-out height on each event, and integer
			// division truncates, so a deltaY of -7 adds 3 pixels.
			parallaxView.getLayoutParams().height = parallaxView.getHeight() - deltaY / 2;
			parallaxView.requestLayout();
		}
	}

	@Override
	public void onOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// The shrink starts only when the image is taller than parallaxHeight, a public field the
		// caller sets; a lift without a pull animates nothing.
		if (parallaxView != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& parallaxView.getHeight() > parallaxHeight) {
			animator = new PaddingAnimator(parallaxView, parallaxView.getHeight(), parallaxHeight, 300,
					new PaddingAnimator.OffsetListener() {
						@Override
						public void onOffsetChanged(int offset) {
							parallaxView.getLayoutParams().height = offset;
							parallaxView.requestLayout();
						}

						@Override
						public void onFinished() {
						}
					});
			parallaxView.post(animator);
		}
		// The event still reaches the list afterwards, so its own scrolling and item clicks work
		// as before.
		return super.onTouchEvent(ev);
	}
}
