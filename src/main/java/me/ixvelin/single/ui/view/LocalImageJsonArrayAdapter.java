/*
 * Grid adapter for local image files, three cells to a row, where each row is one inflated layout
 * holding SingleImageSelectLocalCell views. setItems keeps the file list and mirrors each file as
 * a JSON item whose icon url and url_l are both the file path, which is the shape the full-screen
 * viewer reads. Tapping a cell opens that viewer at the tapped index. Checking a cell changes the
 * file's selection only when a SelectionFilter is set and accepts the change.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import me.ixvelin.single.ui.image.ImageCacheManager;
import me.ixvelin.single.ui.view.parallax.FullScreenImagePagerDialog;
import me.ixvelin.single5.R;

public class LocalImageJsonArrayAdapter extends ColumnAdapter {

	public interface SelectionFilter {
		public boolean accept(Object object, boolean selected);
	}

	protected ArrayList<FileEntry> fileEntries;
	protected Context context;
	protected JSONArray jsonItems = new JSONArray();
	private SelectionFilter selectionFilter;
	private String displayType;

	public LocalImageJsonArrayAdapter(Context context) {
		this.context = context;
		columns = 3;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public void setItems(ArrayList<FileEntry> fileEntries) {
		this.fileEntries = fileEntries;
		// Clears the list in place so the JSON items always match the latest files; null leaves
		// the list empty.
		this.jsonItems.clear();
		if (fileEntries != null) {
			for (int i = 0; i < fileEntries.size(); i++) {
				FileEntry fileEntry = fileEntries.get(i);
				JSONObject json = new JSONObject();
				JSONObject iconJson = new JSONObject();
				iconJson.put("url", fileEntry.getPath());
				iconJson.put("url_l", fileEntry.getPath());
				json.put("icon", iconJson);
				this.jsonItems.add(json);
			}
		}
	}

	protected SingleImageSelectLocalCell.SelectListener cellListener = new SingleImageSelectLocalCell.SelectListener() {

		@Override
		public void onItemClick(int index) {
			FullScreenImagePagerDialog dialog = new FullScreenImagePagerDialog(context);
			dialog.showDownloadButton(false);
			// Hides the download button when displayType contains the image cache directory and
			// shows it otherwise. displayType must therefore be set before any tap.
			dialog.getDownloadButton().setVisibility(
					displayType.contains(ImageCacheManager.CACHE_DIR) ? View.GONE : View.VISIBLE);
			dialog.showItems(jsonItems, index);
			dialog.show();
		}

		@Override
		public boolean onItemSelect(int index, boolean isChecked) {
			// With no filter, or when the filter refuses, the selection stays unchanged and false
			// is returned.
			if (selectionFilter != null && selectionFilter.accept(fileEntries.get(index), isChecked)) {
				fileEntries.get(index).setSelected(isChecked);
				return true;
			}
			return false;
		}
	};

	@Override
	public View createView() {
		return View.inflate(context, R.layout.select_local_image, null);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public FileEntry getItemAt(int position) {
		// Positions past the end return null.
		return position >= fileEntries.size() ? null : fileEntries.get(position);
	}

	@Override
	public void bindView(int position, View convertView) {
		// position is a cell index, and the cell is child position % columns of the row view:
		// position 7 with three columns is child 1. Cells past the last file are made invisible so
		// the row keeps its spacing.
		if (position < fileEntries.size()) {
			View view = ((ViewGroup) convertView).getChildAt(position % getColumns());
			SingleImageSelectLocalCell cell = (SingleImageSelectLocalCell) view;
			cell.bind(getItemAt(position), position, true, false);
			cell.setOnListener(cellListener);
			view.setVisibility(View.VISIBLE);
		} else {
			int index = position % getColumns();
			((ViewGroup) convertView).getChildAt(index).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		if (fileEntries != null) {
			if (columns == 1) {
				return fileEntries.size();
			} else {
				// Row count rounded up: 7 files in three columns give 7/3 + 1 = 3 rows. A null
				// list gives 0.
				count = (fileEntries.size() / columns + (fileEntries.size() % columns == 0 ? 0 : 1));
			}
		}
		return count;
	}

}
