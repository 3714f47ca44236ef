package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import me.ixvelin.single.ui.framework.baselistview.PullListLayout;

/**
 * PullListLayout whose list is a ParallaxListView, set up like ListViewFactory's lists.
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
		ListView res = new ParallaxListView(getContext());
		res.setBackgroundColor(0);
		res.setCacheColorHint(0);
		res.setFastScrollEnabled(false);
		res.setVerticalFadingEdgeEnabled(false);
		res.setVerticalScrollBarEnabled(false);
		res.setHorizontalScrollBarEnabled(false);
		res.setDividerHeight(0);
		res.setScrollingCacheEnabled(false);
		res.setSelector(new ColorDrawable());
		res.setFadingEdgeLength(0);
		return res;
	}
}
