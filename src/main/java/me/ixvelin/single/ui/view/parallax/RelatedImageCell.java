/*
 * Horizontal strip of related item images. bind reads "related_items" and hides the strip when it
 * is missing or empty. Otherwise it builds a fresh ImageAdapter carrying the item's "id" as host
 * id and installs it on the HorizontalListView. getView binds the shared relatedItems array and a
 * position to each HorizontalListImageCell. Item clicks are turned into performClick on the row
 * view with its click sound turned off.
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.ui.activity.MainActivity;
import me.ixvelin.single.ui.framework.BannerListener;
import me.ixvelin.single5.R;

public class RelatedImageCell extends LinearLayout implements BannerListener{

	private HorizontalListView list;
	private ImageAdapter adapter;
	/**
	 * Shared with the inner adapter, which reads it in getView. It is replaced on every non-empty
	 * bind.
	 */
	private JSONArray relatedItems;
	public RelatedImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	public void bind(Object data, int position) {
		JSONObject json = (JSONObject) data;
		JSONArray relatedItems = json.getJSONArray("related_items");
		if(relatedItems==null||relatedItems.size()==0){
			this.setVisibility(View.GONE);
			return;
		}
		this.setVisibility(View.VISIBLE);
		if(relatedItems!=null){
			this.relatedItems = relatedItems;
			// The array of nulls only sets the adapter's count; the row content comes from
			// relatedItems.
			adapter = new ImageAdapter(MainActivity.getInstance(), new String[this.relatedItems.size()]);
			adapter.setHostItemId(json.getString("id"));
			list.setAdapter(adapter);
		}
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		list = (HorizontalListView) this.findViewById(R.id.list);
		try{
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Turning the sound off first stops the click sound; performClick then runs
					// the row view's own click listener.
					view.setSoundEffectsEnabled(false);
					view.performClick();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public class ImageAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;
		private String hostItemId;
		public ImageAdapter(Context context, String[] objects) {
			super(context,R.layout.cell_horizontall_list_image, objects);
			inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setHostItemId(String hostItemId) {
			this.hostItemId = hostItemId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Rows are reused when given. The cast relies on the layout's root being a
			// HorizontalListImageCell.
			if(convertView==null){
				view = inflater.inflate(R.layout.cell_horizontall_list_image, parent, false);
			}else{
				view = convertView;
			}
			HorizontalListImageCell cell = (HorizontalListImageCell) view;
			// The full array plus position lets the cell pick its own item.
			cell.bind(null, relatedItems, position);
			cell.setHostItemId(hostItemId);
			return view;
		}
	}
}
