/*
 * Shows one image of a JSONArray as a clickable cell and opens a detail screen for it on click.
 * bind picks the item at the given position and loads its icon url into the image view found in
 * onFinishInflate, keeping the array, position and loader for the click handler.
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.ui.framework.ClickIntentFactory;
import me.ixvelin.single.ui.framework.Navigator;
import me.ixvelin.single.ui.framework.PagingLoader;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.image.ImageDisplayRequest;
import me.ixvelin.single.ui.image.ImageLoader2;
import me.ixvelin.single5.R;

public class HorizontalListImageCell extends LinearLayout implements View.OnClickListener {
	private CacheableImageView image;
	private int position;
	private PagingLoader source;
	private JSONArray items;
	private JSONObject item;
	
	/**
	 * The item argument is the whole array, not one item. Only the first non-null loader passed is
	 * kept; later binds with another loader do not replace it.
	 */
	public void bind(PagingLoader source, Object item, int pagingPosition) {
		this.position = pagingPosition;
		if(this.source == null){
			this.source = source;
		}
		this.items = (JSONArray) item;
		this.item = this.items.getJSONObject(pagingPosition);
		
		String url = this.item.getJSONObject("icon").getString("url");
		ImageDisplayRequest img = new ImageDisplayRequest(url);
		
		ImageLoader2.getInstance().display(img, image);
		
	}

	public HorizontalListImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {
		// The detail intent gets the kept loader, the whole array and this cell's position.
		Intent intent = ClickIntentFactory.createDetailIntent(source, this.items, this.position);
		Navigator.open(intent);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The image view is looked up only here, so bind must not run before inflation finishes.
		this.image = (CacheableImageView) findViewById(R.id.image);

		this.setOnClickListener(this);
	}
	private String hostItemId;
	public void setHostItemId(String itemId) {
		this.hostItemId = itemId;
		
	}
	
}
