/*
 * Grid cell that shows related album icons and opens an album when tapped. bind reads the "albums"
 * array and hides the whole cell when it is missing or empty. Otherwise it loads each album's icon
 * URL into the child at the same index. onFinishInflate makes every image square at column width
 * and gives each child a click listener. That listener maps the child's index back into the albums
 * field and routes the album's "next" link with its "name".
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.ui.framework.BannerListener;
import me.ixvelin.single.ui.framework.UrlRouter;
import me.ixvelin.single.ui.framework.baselistview.GridCellLayout;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.image.ImageDisplayRequest;
import me.ixvelin.single.ui.image.ImageLoader2;
import me.ixvelin.single5.R;

public class RelatedAlbumCell extends GridCellLayout implements BannerListener{

	private JSONArray albums;
	private String hostItemId;
	public RelatedAlbumCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	public void bind(Object data, int position) {
		JSONObject json = (JSONObject) data;
		JSONArray albums = json.getJSONArray("albums");
		this.albums = albums;
		// albums is already stored, so clicks on an empty or null list do nothing; GONE removes
		// the cell's space.
		if(albums==null||albums.size()==0){
			this.setVisibility(View.GONE);
			return;
		}
		this.setVisibility(View.VISIBLE);
		int albumCount = albums.size();
		// Child i shows album i. With 5 children and 3 albums, children 3 and 4 become INVISIBLE
		// and keep their grid slots.
		for(int i=0; i<this.getChildCount(); i++){
			View v = this.getChildAt(i);
			if(i>=albumCount){
				v.setVisibility(View.INVISIBLE);
				continue;
			}
			v.setVisibility(View.VISIBLE);
			JSONObject albumJson = albums.getJSONObject(i);
			JSONObject image = albumJson.getJSONObject("icon");
			// Each child is expected to hold a CacheableImageView with id image.
			CacheableImageView imageView = (CacheableImageView) v.findViewById(R.id.image);
			String url = image.getString("url");
			ImageDisplayRequest request = new ImageDisplayRequest(url);
			ImageLoader2.getInstance().display(request, imageView);
		}
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int w = this.getColumnWidth()  ;
		this.setChildViewSize(w, w, R.id.image);
		for(int i=0; i<this.getChildCount(); i++){
			View v = this.getChildAt(i);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks before any bind are ignored, and the index check skips children
					// beyond the album count.
					if(albums!=null){
						int index = RelatedAlbumCell.this.indexOfChild(v);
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

	@Override
	protected int getHeightAppendMargin() {
		return 0;
	}


	public void setHostItemId(String hostItemId) {
		this.hostItemId = hostItemId;
	}
}
