/*
 * Makes PullListLayout build its list as a ParallaxListView, through the createListView override.
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import me.ixvelin.single.ui.framework.baselistview.PullListLayout;

/**
 * PullListLayout whose list is a ParallaxListView.
 */
public class ParallaxPullListLayout extends PullListLayout {

	public ParallaxPullListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParallaxPullListLayout(Context context) {
		super(context);
	}

	@Override
	public ListView createListView() {
		// Built from the context alone, so no XML attributes given to this layout reach the list.
		return new ParallaxListView(getContext());
	}
}
