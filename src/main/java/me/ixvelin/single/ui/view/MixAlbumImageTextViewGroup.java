/*
 * Lays out a square album tile. Children 0 to 3 form a two by two grid of equal squares, and child
 * 4 is one square covering the whole grid, all inside the padding. When the tag is JSON whose
 * displayType is MixAlbumImageView or MixCategoryImageView and the shadow child is not gone, the
 * shadow is also placed over the lower half.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single5.R;

public class MixAlbumImageTextViewGroup extends ViewGroup {
	private View shadowView;

	public MixAlbumImageTextViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		shadowView = findViewById(R.id.shadow);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Needs at least five children. Cells are square, so the measured width also gives the
		// vertical offsets: with a size of 150, child 3 spans 150 to 300 both across and down.
		for (int i = 0; i < 4; i++) {
			int left = i % 2 == 0 ? 0 : getChildAt(i).getMeasuredWidth();
			int top = i < 2 ? 0 : getChildAt(i).getMeasuredWidth();
			int right = i % 2 == 0 ? getChildAt(i).getMeasuredWidth() : getChildAt(i).getMeasuredWidth() * 2;
			int bottom = i < 2 ? getChildAt(i).getMeasuredWidth() : getChildAt(i).getMeasuredWidth() * 2;
			// Offsets start inside the padding, which onMeasure took off the cell size.
			getChildAt(i).layout(left + getPaddingLeft(), top + getPaddingTop(), right + getPaddingLeft(), bottom + getPaddingTop());
		}

		getChildAt(4).layout(getPaddingLeft(), getPaddingTop(), getChildAt(4).getMeasuredWidth() + getPaddingLeft(), getChildAt(4).getMeasuredHeight() + getPaddingTop());
		if (getTag() == null) {
			return;
		}
		JSONObject json = (JSONObject) getTag();
		String displayType = json.getString("displayType");
		if (!("MixAlbumImageView".equals(displayType)
				|| "MixCategoryImageView".equals(displayType))
				|| shadowView == null || shadowView.getVisibility() == View.GONE) {
			return;
		}
		// Places the shadow over the lower half of this view, in its own coordinates. With a height
		// of 400, top is -200 and the shadow spans 200 to 400.
		int top = (t - b) / 2;
		shadowView.layout(0, top + b - t, r - l, b - t);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cell size is half the inner width: 620 wide with 10 padding on each side gives cells 300
		// square, and child 4 is 600 square.
		int size = (getMeasuredWidth() - getPaddingRight() - getPaddingLeft()) / 2;
		int smallWidthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		int smallHeightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		for (int i = 0; i < 4; i++) {
			getChildAt(i).measure(smallWidthMeasureSpec, smallHeightMeasureSpec);
		}
		int largeWidthMeasureSpec = MeasureSpec.makeMeasureSpec(size * 2, MeasureSpec.EXACTLY);
		int largeHeightMeasureSpec = MeasureSpec.makeMeasureSpec(size * 2, MeasureSpec.EXACTLY);
		getChildAt(4).measure(largeWidthMeasureSpec, largeHeightMeasureSpec);
		// When the superclass measured a height of zero, the view is measured again with an exact
		// height of two cells.
		if (getMeasuredHeight() == 0) {
			smallHeightMeasureSpec = MeasureSpec.makeMeasureSpec(size * 2, MeasureSpec.EXACTLY);
			measure(widthMeasureSpec, smallHeightMeasureSpec);
		}
	}
}
