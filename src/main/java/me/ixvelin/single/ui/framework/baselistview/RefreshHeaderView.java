/*
 * Provides the pull-down header type that PullListLayout pads, animates and moves between pull
 * states; it only forwards both constructors to BasePullView.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull down view
 */
public class RefreshHeaderView extends BasePullView {

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshHeaderView(Context context) {
        super(context);
    }

}
