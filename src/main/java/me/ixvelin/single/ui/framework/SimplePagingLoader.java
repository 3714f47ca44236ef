package me.ixvelin.single.ui.framework;

import com.a.a.b_2;

public class SimplePagingLoader extends PagingLoader {

	@Override
	public void onItemsLoaded(b_2 items) {
	}

	@Override
	public boolean hasMore() {
		return items == null || items.isEmpty() || total == 0;
	}
	
}
