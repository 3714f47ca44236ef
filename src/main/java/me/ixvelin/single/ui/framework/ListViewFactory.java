/*
 * Builds an ExtendedListView with all list chrome turned off: transparent background and cache
 * hint, no fast scroll, scroll bars, fading edges or dividers, and the scrolling cache disabled,
 * so rows draw only what their own views draw.
 */
package me.ixvelin.single.ui.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import me.ixvelin.single.ui.framework.baselistview.ExtendedListView;

public class ListViewFactory {

    public static ListView createListView(Context context) {
        ListView listView = new ExtendedListView(context);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setFastScrollEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setScrollingCacheEnabled(false);
        // A ColorDrawable made with no arguments has color 0, which is fully transparent, so
        // pressed and selected rows get no highlight.
        listView.setSelector(new ColorDrawable());
        listView.setFadingEdgeLength(0);
        return listView;
    }
}
