/*
 * Covers a list with a loading mask or an empty mask. wrap moves the list into a new frame at its
 * old place, and the masks added after it draw above it, hidden until a show method runs. Both
 * masks must be set before any show or hide call, since those calls use them without null checks.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Frame put in a list's place, so a loading mask or an empty mask can cover the list.
 */
public class LoadingLayout extends FrameLayout {

    private View loadingMask;
    private View emptyMask;
    private boolean useLoading = true;

    public LoadingLayout(Context context) {
        super(context);
    }

    /**
     * Moves the view under a new LoadingLayout that takes the view's index and layout params in
     * its parent. Returns null when the view has no parent.
     */
    public static LoadingLayout wrap(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return null;
        }
        int index = parent.indexOfChild(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The view must leave its parent before it can be added to the new frame; the saved index
        // and params then put the frame exactly where the view was.
        parent.removeView(view);
        LoadingLayout layout = new LoadingLayout(view.getContext());
        layout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        parent.addView(layout, index, params);
        return layout;
    }

    public void setLoadingMask(View mask) {
        loadingMask = mask;
        addMask(mask);
    }

    public void setEmptyMaskView(View mask) {
        emptyMask = mask;
        addMask(mask);
    }

    // Masks cover the whole list and start hidden.
    private void addMask(View mask) {
        mask.setVisibility(View.GONE);
        addView(mask, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * With false, showLoading shows nothing.
     */
    public void setUseLoading(boolean use) {
        useLoading = use;
    }

    public void showLoading() {
        if (useLoading) {
            loadingMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides regardless of setUseLoading, so a mask shown earlier can still be hidden.
     */
    public void hideLoading() {
        loadingMask.setVisibility(View.GONE);
    }

    /**
     * The empty mask replaces the loading mask.
     */
    public void showEmpty() {
        hideLoading();
        emptyMask.setVisibility(View.VISIBLE);
    }

    public void hideEmpty() {
        emptyMask.setVisibility(View.GONE);
    }

    /**
     * Hides both masks, leaving the list visible.
     */
    public void showContent() {
        hideLoading();
        hideEmpty();
    }
}
