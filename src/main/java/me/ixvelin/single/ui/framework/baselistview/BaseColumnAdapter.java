/*
 * Lays list rows out as groups of several items. Each row index covers `columns` consecutive item
 * positions, and the row count is rounded up. getView builds a row view once through subclass
 * hooks, then calls bindItem for each slot in it. Subclasses supply createItemView and bindItem,
 * and may raise columns to widen rows.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 多列适配器
 */
public abstract class BaseColumnAdapter extends BaseAdapter {
    /**
     * Items per row; it must be at least 1, since getCount divides by it and getView loops over
     * it.
     */
    protected int columns = 1;

    private List<JSONObject> items;

    public int getColumns() {
        return columns;
    }

    public void onPrepareView(int position, View convertView) {

    }

    public abstract View createItemView();

    public View createDefaultView(int position) {
        return null;
    }

    public abstract void bindItem(int position, View view);

    @Override
    public int getCount() {
        int result = 0;
        if (items == null)
            result = 0;
        else if (columns == 1)
            result = items.size();
        else {
            // Rounds up: 7 items in 3 columns gives 7/3 = 2, plus 1 for the remainder, so 3 rows.
            result = items.size() / columns;
            if (items.size() % columns != 0)
                result++;
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        if (items == null || position >= items.size())
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView();
            // Runs before the null check, so onPrepareView may receive a null view; it gets the
            // row's first item position, e.g. row 2 with 3 columns gives 6.
            onPrepareView(position * columns, convertView);
            if (convertView == null) {
                convertView = createDefaultView(position);
            }
        }

        // Row 2 with 3 columns binds positions 6, 7 and 8; a slot that throws is printed and
        // skipped, so the others still bind.
        for (int i = 0; i < columns; i++) {
            try {
                bindItem(position * columns + i, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }
}
