/*
 * Subclass of BasePullView that adds no behavior of its own and passes both constructors through;
 * FootLoadMore builds on it.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.util.AttributeSet;

public class LoadMoreFooterView extends BasePullView {

    public LoadMoreFooterView(Context context) {
        super(context);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
