/*
 * Extends a list view with an optional floating panel that tracks the scroll position and reports
 * which list row sits beside it. The panel comes from a layout attribute or from
 * setScrollBarPanel. It starts hidden, and awakenScrollBars makes it visible once
 * showPanelOnScroll is set. onMeasure measures the panel against the list's own specs. onScroll
 * uses that measured height to place the panel proportionally along the list, finds the child
 * under its midpoint, and notifies the PositionChangedListener when that adapter position changes.
 * Scroll events go to the superclass first and then to the optional scrollListener.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

public class ExtendedListView extends CustomListView implements AbsListView.OnScrollListener {

    protected View scrollBarPanel = null;

    private OnScrollListener scrollListener = null;

    private int lastPanelOffset = 0;

    /**
     * Last adapter position reported to positionListener; starting at -1 means the first matching
     * child always fires a callback.
     */
    private int currentPosition = -1;

    private PositionChangedListener positionListener;

    private int lastWidthSpec;

    private int lastHeightSpec;

    private int panelTopMargin = 0;

    private ScrollBarPanelClickListener panelClickListener;

    private int panelBottomMargin = 0;

    private boolean showPanelOnScroll;

    public ExtendedListView(Context context) {
        this(context, null);
    }

    public ExtendedListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ExtendedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // elvShowPanelOnScroll turns the panel on while scrolling. elvPanelLayout names a layout to
        // inflate as the panel, and is -1 when absent.
        TypedArray a = context.obtainStyledAttributes(attrs,
                me.ixvelin.single.R.styleable.ExtendedListView);
        showPanelOnScroll = a.getBoolean(me.ixvelin.single.R.styleable.ExtendedListView_elvShowPanelOnScroll, false);
        int panelViewId = a.getResourceId(me.ixvelin.single.R.styleable.ExtendedListView_elvPanelLayout, -1);
        a.recycle();

        // The margin fields are still 0 here, so a panel inflated from the attribute always gets
        // zero top and bottom margins.
        if (panelViewId != -1) {
            inflateScrollBarPanel(panelViewId, panelTopMargin, panelBottomMargin);
        }
    }

    public void inflateScrollBarPanel(int resId, int topMargin, int bottomMargin) {
        setScrollBarPanel(
                LayoutInflater.from(getContext()).inflate(resId, this, false), topMargin,
                bottomMargin);
    }

    public void setScrollBarPanel(View panelView, int topMargin, int bottomMargin) {
        this.scrollBarPanel = panelView;
        this.panelTopMargin = topMargin;
        this.panelBottomMargin = bottomMargin;

        // The panel stays GONE until awakenScrollBars shows it on the first scroll.
        scrollBarPanel.setVisibility(View.GONE);

        requestLayout();

        // The listener field is read at click time, so setScrollBarPanelClickListener may be
        // called before or after the panel is set.
        scrollBarPanel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               
               if (panelClickListener != null) {
                   panelClickListener.onPanelClick();
               }
               
            }
        });

    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        boolean result = super.awakenScrollBars(startDelay, invalidate);
        // Only a GONE panel is shown, with alpha reset to 1, so a panel that is already visible
        // keeps its current alpha.
        if (showPanelOnScroll && scrollBarPanel != null
                && scrollBarPanel.getVisibility() == View.GONE) {
            scrollBarPanel.setVisibility(View.VISIBLE);
            ViewCompat.setAlpha(scrollBarPanel, 1f);
        }
        return result;
    }

    public View getScrollBarPanel() {
        return scrollBarPanel;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an adapter the panel is not measured here, and onScroll works with whatever
        // measured height it last had.
        if (showPanelOnScroll && scrollBarPanel != null && getAdapter() != null) {
            lastWidthSpec = widthMeasureSpec;
            lastHeightSpec = heightMeasureSpec;
            measureChild(scrollBarPanel, widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (showPanelOnScroll && scrollBarPanel != null) {
            if (totalItemCount > 0) {

                // The track is the list height minus both margins and the panel height, and the
                // panel top moves along it in proportion to offset / (range - extent). Example:
                // height 1000, margins 0 and panel 100 give a track of 900; offset 300, range 2000
                // and extent 1000 give 900 * 300 / 1000 = 270, so top is 270.
                int totalHeight = getMeasuredHeight() - panelTopMargin - panelBottomMargin
                        - scrollBarPanel.getMeasuredHeight();

                // The division is done in float, so when range equals extent and the offset is 0
                // the result is NaN, which Math.round turns into 0.
                int offset = Math.round((float) totalHeight * computeVerticalScrollOffset()
                        / (computeVerticalScrollRange() - computeVerticalScrollExtent()));
                int top = offset + panelTopMargin;

                int count = getChildCount();

                final int mid = scrollBarPanel.getMeasuredHeight() / 2;
                // find the child under the middle of the panel
                for (int i = 0; i < count; i++) {
                    View v = getChildAt(i);
                    // The panel midpoint (top + mid, 320 in the example with a 100 panel) is
                    // compared with each child's top and bottom. The inequalities are strict, so a
                    // midpoint exactly on a boundary matches no child and the position is left
                    // unchanged.
                    if (v != null && top + mid > v.getTop() && top + mid < v.getBottom()) {
                        // firstVisibleItem + i turns the child index into an adapter position; the
                        // listener fires only when that position differs from the last reported
                        // one.
                        if (currentPosition != firstVisibleItem + i) {
                            currentPosition = firstVisibleItem + i;
                            if (positionListener != null) {
                                positionListener.onPositionChanged(this, currentPosition,
                                        scrollBarPanel);
                            }
                        }
                        break;
                    }

                }
                lastPanelOffset = panelTopMargin;
            }

        }

        // The external listener is called even when the panel is off or missing, after the panel
        // logic has run.
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
       super.onScrollStateChanged(view, scrollState);
       
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setOnPositionChangedListener(PositionChangedListener listener) {
        this.positionListener = listener;
    }

    public void setScrollBarPanelClickListener(ScrollBarPanelClickListener listener){
        this.panelClickListener = listener;
    }
    
    public interface PositionChangedListener {
        void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanelView);
    }
    
    public interface ScrollBarPanelClickListener{
        void onPanelClick();
    }
}
