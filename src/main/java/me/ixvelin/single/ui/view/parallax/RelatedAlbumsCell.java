/*
 * Related albums section: a LinearLayout wrapping a GridCellLayout with id list. bind hides the
 * section when "albums" is missing or empty. Otherwise it loads album icons into the grid's
 * children in order. onFinishInflate finds the grid, squares its images to column width and
 * attaches click listeners that route to the tapped album's "next" link with its "name". bind
 * dereferences list, so it relies on inflation having finished.
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.ui.framework.BannerListener;
import me.ixvelin.single.ui.framework.UrlRouter;
import me.ixvelin.single.ui.framework.baselistview.GridCellLayout;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.image.ImageDisplayRequest;
import me.ixvelin.single.ui.image.ImageLoader2;
import me.ixvelin.single5.R;

/**
 * "相关画集"
 */
public class RelatedAlbumsCell  extends LinearLayout implements BannerListener{

	/**
	 * Assigned in onFinishInflate and used by bind and every click listener.
	 */
	private GridCellLayout list;
	private JSONArray albums;
	
	public RelatedAlbumsCell(Context context) {
		super(context);
	}

	public RelatedAlbumsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	public void bind(Object data, int position) {
		JSONObject json = (JSONObject) data;
		JSONArray albums = json.getJSONArray("albums");
		this.albums = albums;
		if(albums==null||albums.size()==0){
			this.setVisibility(View.GONE);
			return;
		}
		this.setVisibility(View.VISIBLE);
		int albumCount = albums.size();
		for(int i=0; i<list.getChildCount(); i++){
			View v = list.getChildAt(i);
			if(i>=albumCount){
				// Unlike the single-grid cell, spare children become GONE, so they take no space.
				v.setVisibility(View.GONE);
				continue;
			}
			v.setVisibility(View.VISIBLE);
			JSONObject albumJson = albums.getJSONObject(i);
			JSONObject image = albumJson.getJSONObject("icon");
			CacheableImageView imageView = (CacheableImageView) v.findViewById(R.id.image);
			String url = image.getString("url");
			ImageDisplayRequest request = new ImageDisplayRequest(url);
			ImageLoader2.getInstance().display(request, imageView);
		}
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		list = (GridCellLayout) this.findViewById(R.id.list);
		int w = list.getColumnWidth()  ;
		list.setChildViewSize(w, w, R.id.image);
		for(int i=0; i<list.getChildCount(); i++){
			View v = list.getChildAt(i);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(albums!=null){
						// The index is looked up in the inner grid, matching the order bind used
						// for albums.
						int index = list.indexOfChild(v);
						if(index<albums.size()){
							JSONObject albumJson = albums.getJSONObject(index);
							String next = albumJson.getString("next");
							UrlRouter.route(next,albumJson.getString("name"));
						}
					}
				}
			});
		}
	}
}
