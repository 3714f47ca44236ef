/*
 * Base adapter that lays a flat list of JSON items out in rows of a fixed column count. getCount
 * reports rows, and getView binds every cell of a row through the subclass's bindView by flat item
 * index.
 */
package me.ixvelin.single.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public abstract class ColumnAdapter extends BaseAdapter {
	protected int columns = 1; // 默认为单列
	private List<JSONObject> items;

	public int getColumns() {
		return columns;
	}

	public View getHeaderView(int position) {
		return null;
	}

	public void onHeaderBind(int position, View headerView) {

	}

	public abstract View createView();

	public abstract void bindView(int index, View rowView);

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		if (columns == 1) {
			return items.size();
		}
		// Rows round up. For example, 7 items in 3 columns give 7/3 = 2, plus 1 for the remainder,
		// so 3 rows.
		int count = items.size();
		int unit = count / columns;
		if (count % columns != 0) {
			unit++;
		}
		return unit;
	}

	@Override
	public Object getItem(int position) {
		if (position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = createView();
			onHeaderBind(position * columns, convertView);
			// fall back to the header view when no row view was created
			if (convertView == null) {
				convertView = getHeaderView(position);
			}
		}

		// Row 2 with 3 columns binds flat indexes 6, 7 and 8. With 7 items, 7 and 8 lie past the
		// end, so bindView must tolerate them. A failing cell is logged and the remaining cells
		// still bind.
		for (int index = 0; index < columns; index++) {
			try {
				bindView(index + position * columns, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
}
