/*
 * Load-more footer that turns each PullState change into a title text and icon visibility: Loading
 * shows the icon, Nothing clears the title, and every other state shows the fetch-more text.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.ixvelin.single5.R;

public class FootLoadMore extends LoadMoreFooterView {

    private TextView titleView;

    private ImageView iconView;

    public FootLoadMore(Context context) {
        super(context);
    }

    public FootLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setState(PullListLayout.PullState newState) {
        PullListLayout.PullState oldState = getState();
        // A repeated call with the current state changes nothing, not even the text.
        if (newState != oldState) {
            super.setState(newState);
            if (newState == PullListLayout.PullState.Loading) {
                titleView.setText("正在加载");
                iconView.setVisibility(View.VISIBLE);
            } else if (newState == PullListLayout.PullState.Nothing) {
                titleView.setText("");
                // INVISIBLE keeps the icon's space, so the footer height does not change between
                // states.
                iconView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setText("获取更多");
                iconView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setState relies on these lookups, so the footer must be inflated from a layout
        // containing the title and icon ids.
        titleView = (TextView) findViewById(R.id.title);
        iconView = (ImageView) findViewById(R.id.icon);

    }

}
