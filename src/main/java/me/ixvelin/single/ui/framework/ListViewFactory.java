package me.ixvelin.single.ui.framework;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import me.ixvelin.single.ui.framework.baselistview.ExtendedListView;

public class ListViewFactory {

    /**
     * Builds an ExtendedListView with scroll bars, fading edges, dividers and the row highlight
     * all turned off.
     */
    public static ListView createListView(Context context) {
        ListView res = new ExtendedListView(context);
        res.setBackgroundColor(0);
        res.setCacheColorHint(0);
        res.setFastScrollEnabled(false);
        res.setVerticalFadingEdgeEnabled(false);
        res.setVerticalScrollBarEnabled(false);
        res.setHorizontalScrollBarEnabled(false);
        res.setDividerHeight(0);
        res.setScrollingCacheEnabled(false);
        // An empty ColorDrawable is transparent, so pressed rows show no highlight.
        res.setSelector(new ColorDrawable());
        res.setFadingEdgeLength(0);
        return res;
    }
}
