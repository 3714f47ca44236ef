/*
 * Passes the first item of a detail array down to every direct child that is a BannerListener, so
 * each of those cells decides for itself what to show.
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.ui.framework.BannerListener;

/**
 * Detail cell under the large image: binds the first detail item to each child cell (related
 * images, related albums).
 */
public class ImageDetailCell extends LinearLayout implements BannerListener {

	public ImageDetailCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * data is the detail response's item array.
	 */
	@Override
	public void bind(Object data, int position) {
		// Only element 0 is read; children that are not BannerListeners are skipped, and position
		// is passed on unchanged.
		JSONObject item = ((JSONArray) data).getJSONObject(0);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof BannerListener) {
				((BannerListener) child).bind(item, position);
			}
		}
	}
}
