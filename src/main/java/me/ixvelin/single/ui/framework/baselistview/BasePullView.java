/*
 * Base layout for pull header and footer views. It holds the current pull state, which every
 * constructor sets to Normal through init, and a canPull flag that starts true. onPullProgress
 * does nothing here; subclasses override it. An override of init should call super so that the
 * state is still set.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BasePullView extends RelativeLayout {
    protected PullListLayout.PullState state;
    protected boolean canPull = true;

    public BasePullView(Context context) {
        super(context);
        init();
    }

    public BasePullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasePullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        state = PullListLayout.PullState.Normal;
    }

    public void onPullProgress(int progress) {

    }

    public void setState(PullListLayout.PullState state) {
        this.state = state;
    }

    public boolean getCanPull() {
        return canPull;
    }

    public PullListLayout.PullState getState() {
        return state;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }
}
