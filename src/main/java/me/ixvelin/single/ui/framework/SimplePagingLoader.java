/*
 * Minimal loader that ignores each loaded page and reports more data while nothing is loaded or
 * the total is zero.
 */
package me.ixvelin.single.ui.framework;

import com.alibaba.fastjson.JSONArray;

public class SimplePagingLoader extends PagingLoader {

	@Override
	public void onItemsLoaded(JSONArray items) {
	}

	@Override
	public boolean hasMore() {
		return items == null || items.isEmpty() || total == 0;
	}
	
}
