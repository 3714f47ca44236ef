/*
 * Backs the multi-column adapter with a fastjson JSONArray. setData swaps the array and notifies
 * the list, getCount rounds its size up to whole rows, and getItem returns the element at a flat
 * index.
 */
package me.ixvelin.single.ui.framework.baselistview;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public abstract class DataListAdapter extends BaseColumnAdapter {
    protected JSONArray data;

    public JSONObject getDataItem(int position) {
        // A missing array or an index past the end gives null instead of throwing.
        if (data == null || position >= data.size())
            return null;

        return data.getJSONObject(position);
    }

    public void setData(JSONArray data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int result = 0;
        if (data == null)
            result = 0;
        else if (columns == 1)
            result = data.size();
        else {
            result = data.size() / columns;
            if (data.size() % columns != 0)
                result++;
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        return getDataItem(position);
    }

}
