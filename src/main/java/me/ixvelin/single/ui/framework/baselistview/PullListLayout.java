/*
 * Wraps a ListView in a frame that adds pull-to-refresh at the top and automatic load-more at the
 * bottom. A downward drag made while the list is at its top is intercepted, and half of each
 * finger move is added to the header's top padding. Past maxDistance the header turns Ready; on
 * release it becomes Loading, animates to maxDistance and then calls onRefresh. Scrolling near the
 * end sets the footer to Loading and calls onLoadMore. Callers end either load with finishLoading,
 * which returns the header to Normal at zero padding.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import me.ixvelin.single.ui.framework.ListViewFactory;

public class PullListLayout extends FrameLayout implements AbsListView.OnScrollListener {

    public interface PullListener {
        public void onRefresh();

        public void onLoadMore();
    }

    public static enum PullState {
        /**
         * Normal is idle, Ready means a release will start loading, Loading blocks new pulls and
         * repeated triggers, and Nothing stops load-more in canLoadMore.
         */
        Normal, Ready, Loading, Nothing;
    }

    private PullListener pullListener;
    private RefreshHeaderView refreshHeader;
    private LoadMoreFooterView loadMoreFooter;
    private ListView listView;
    private Scroller scroller;
    /**
     * Pull distance in pixels that a header must pass to become Ready, and the padding it rests at
     * while loading.
     */
    private int maxDistance;
    /**
     * Set once a downward drag is recognised; while it is true, every later move of the gesture is
     * intercepted and fed to onTouchEvent.
     */
    private boolean dragging = false;

    private float lastTouchX;
    private float lastTouchY;
    private int touchSlop;
    private PaddingAnimator animator;
    private Interpolator interpolator;

    public PullListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullListLayout(Context context) {
        super(context);
        init(context);
    }

    public void setPullListListener(PullListener l) {
        this.pullListener = l;
    }

    public void setRefreshHeaderView(RefreshHeaderView header) {
        this.refreshHeader = header;
        // The header becomes the list's first row, which canRefresh checks through position 0 and
        // the top child.
        listView.addHeaderView(refreshHeader);
    }

    public RefreshHeaderView getRefreshHeaderView() {
        return refreshHeader;
    }

    public void setLoadMoreFooterView(LoadMoreFooterView footer) {
        this.loadMoreFooter = footer;
        listView.addFooterView(loadMoreFooter);
    }

    public LoadMoreFooterView getLoadMoreFooterView() {
        return loadMoreFooter;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        if (loadMoreFooter != null) {
            loadMoreFooter.setState(enabled ? PullState.Nothing : PullState.Normal);
        }
    }

    protected void offsetHeader(int offset) {
        // Scrolls the whole frame's content, list included, by the given vertical offset.
        scrollTo(0, offset);
        if (refreshHeader != null)
            refreshHeader.onPullProgress(offset);
    }

    private void init(Context context) {
        interpolator = new DecelerateInterpolator();
        // 48 dp in pixels, e.g. 96 on a density-2 screen.
        this.maxDistance = (int) (48 * getResources().getDisplayMetrics().density);
        this.scroller = new Scroller(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        listView = createListView();
        listView.setOnScrollListener(this);
        addView(listView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    }

    public ListView createListView() {
        return ListViewFactory.createListView(getContext());
    }

    public boolean canLoadMore() {
        if (loadMoreFooter == null || listView == null)
            return false;
        boolean can = loadMoreFooter.getCanPull() && loadMoreFooter.getState() != PullState.Nothing
                && loadMoreFooter.getState() != PullState.Loading;
        // A missing or empty adapter leaves nothing to load after, so load-more is refused.
        if (can) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null && !adapter.isEmpty())
                can = true;
            else
                can = false;
        }
        return can;
    }

    public boolean canRefresh() {
        if (refreshHeader == null || listView == null) {
            return false;
        }

        if (!refreshHeader.getCanPull())
            return false;

        if (refreshHeader.getState() == PullState.Loading)
            return false;

        if (listView.getChildCount() > 0) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            View firstVisibleChild = listView.getChildAt(0);

            // Only a list showing its first row, with that row flush to the top, may be pulled.
            return firstVisiblePosition == 0 && firstVisibleChild != null
                    && firstVisibleChild.getTop() == 0;

        } else {
            // With no rows laid out, the list counts as being at its top, so a pull is allowed.
            return true;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Moves content only while the scroller runs, and keeps requesting frames until it ends.
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                final int oldY = getScrollY();
                final int y = scroller.getCurrY();
                if (oldY != y) {
                    offsetHeader(y);
                }
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    public void resetHeader() {
        if (refreshHeader != null)
            refreshHeader.setState(PullState.Normal);
        animateHeader(0);
    }

    /**
     * Ends the header's and the footer's loading state.
     */
    public void finishLoading() {
        // Each side changes only if it is currently Loading, so calling this when idle does
        // nothing.
        if (refreshHeader != null && refreshHeader.getState() == PullState.Loading)
            resetHeader();
        if (loadMoreFooter != null && loadMoreFooter.getState() == PullState.Loading)
            loadMoreFooter.setState(PullState.Normal);
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the frame loop so it does not keep posting to a detached view.
        if (animator != null)
            animator.cancel();
    }

    private boolean canTouch = true;

    /**
     * When false, both touch handlers defer to FrameLayout and no pull can start.
     */
    public void setCanTouch(boolean can) {
        canTouch = can;
    }

    private boolean verticalOnly = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canTouch) {
            return super.onInterceptTouchEvent(ev);
        }

        int action = ev.getAction();
        // Up and cancel end any drag, so the next gesture starts fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragging = false;
            return false;
        }
        // Once a drag has begun, the rest of the gesture goes to onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && dragging) {
            return true;
        }

        switch (action) {
        case MotionEvent.ACTION_MOVE:
            float y = ev.getY();
            float x = ev.getX();
            float diff = y - lastTouchY;
            float dx = x - lastTouchX;
            float yDiff = Math.abs(diff);

            // The move must pass the touch slop, be more vertical than horizontal while
            // verticalOnly is set, and happen with the list at its top.
            if (yDiff > touchSlop && (!verticalOnly || yDiff > Math.abs(dx)) && canRefresh()) {
                // Only a downward move starts a drag; the last point is reset so that onTouchEvent
                // measures from here.
                if (diff >= 1f) {
                    lastTouchY = y;
                    lastTouchX = x;
                    dragging = true;
                }
            }
            break;
        case MotionEvent.ACTION_DOWN:
            lastTouchY = ev.getY();
            lastTouchX = ev.getX();
            dragging = false;
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (!canTouch) {
            return super.onTouchEvent(ev);
        }

        // Once the list is off its top, the header is settled and the event is left to other
        // handlers.
        if (!canRefresh()) {
            release();
            return false;
        }
        // A touch that starts on a screen edge is not taken as a pull.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            release();
            return false;
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            scroller.abortAnimation();
            lastTouchY = ev.getY();
            lastTouchX = ev.getX();
            listView.requestFocus();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                // Half the finger travel with the sign flipped: a 40 px downward move gives -20,
                // so the padding grows by 20.
                int y = (int) ((lastTouchY - ev.getY()) / 2f);
                lastTouchY = ev.getY();
                lastTouchX = ev.getX();
                // Compared before this move is applied, using the padding plus any scroll offset
                // left by offsetHeader.
                if (Math.abs(getScrollY()) + refreshHeader.getPaddingTop() >= maxDistance) {
                    refreshHeader.setState(PullState.Ready);
                } else {
                    refreshHeader.setState(PullState.Normal);
                }
                y = refreshHeader.getPaddingTop() - y;
                refreshHeader.setPadding(refreshHeader.getPaddingLeft(), y,
                        refreshHeader.getPaddingRight(), refreshHeader.getPaddingBottom());
                refreshHeader.onPullProgress(y);
                return true;
            }
            break;
        }

        // Up or cancel after a drag lands here and releases the header.
        if (dragging) {
            dragging = false;
            release();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A Ready header becomes Loading and settles at maxDistance, which fires onRefresh when the
     * animation ends; any other header goes back to Normal at zero padding. A missing header
     * throws inside the try, and the error is printed.
     */
    private void release() {
        try {
            if (refreshHeader.state == PullState.Ready)
                refreshHeader.setState(PullState.Loading);
            // A header pulled beyond maxDistance animates back down to it. A Loading header with
            // less padding than that is reset to Normal.
            if (refreshHeader.getPaddingTop() >= maxDistance && refreshHeader.state == PullState.Loading) {
                animateHeader(maxDistance);
            } else {
                resetHeader();
            }
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateHeader(final int toValue) {
        // Nothing happens without a header or when it already sits at the target, so in that case
        // onFinished, and with it onRefresh, never fires.
        if (refreshHeader == null || refreshHeader.getPaddingTop() == toValue)
            return;

        // Stops a running animation, so that two animators never write the padding at once.
        if (animator != null) {
            animator.cancel();
        }
        // Duration in milliseconds equals the current padding, e.g. 96 px takes 96 ms.
        int duration = Math.max(refreshHeader.getPaddingTop(), 1);// 至少为1，避免动画时长为0

        animator = new PaddingAnimator(this, refreshHeader.getPaddingTop(), toValue, duration,
                new PaddingAnimator.OffsetListener() {

                    @Override
                    public void onFinished() {
                        // Only an animation toward a non-zero target, with the header still
                        // Loading, asks for a refresh; resets to 0 never do.
                        if (toValue != 0 && refreshHeader.state == PullState.Loading && pullListener != null) {
                            pullListener.onRefresh();
                        }
                    }

                    @Override
                    public void onOffsetChanged(int offset) {
                        refreshHeader.setPadding(refreshHeader.getPaddingLeft(), offset,
                                refreshHeader.getPaddingRight(), refreshHeader.getPaddingBottom());
                        refreshHeader.onPullProgress(offset);
                    }
                });
        // The first run only records the start time, so movement begins on the following frame.
        post(animator);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // Requires rows on screen, more than 5 entries in the adapter the list reports (header
            // and footer rows included once added), and a footer.
            if (listView.getChildCount() > 0 && listView.getAdapter().getCount() > 5 && loadMoreFooter != null) {
                // Fires when fewer than two screens of items remain: total 20, first 12, visible 5
                // gives 8 < 10. Setting Loading first makes canLoadMore false, so later scroll
                // callbacks cannot fire again before finishLoading.
                if (canLoadMore() && (totalItemCount - firstVisibleItem) < visibleItemCount * 2) {
                    loadMoreFooter.setState(PullState.Loading);
                    if (pullListener != null)
                        pullListener.onLoadMore();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Any error thrown while measuring is printed and not rethrown.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private ImageButton topButton;

    public void setMaxDistance(int distance) {
        // In pixels; it sets both the Ready threshold and the loading rest position.
        maxDistance = distance;
    }

    public void setTopButton(ImageButton button) {
        topButton = button;

    }

    public ImageButton getTopButton() {
        return topButton;
    }

}
