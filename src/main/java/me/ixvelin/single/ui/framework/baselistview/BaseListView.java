/*
 * Base screen for paged lists with pull-to-refresh, load-more, a loading and empty mask, and a
 * fading back-to-top button. init builds these pieces from the inflated layout. loadData starts
 * the first request through onRefresh, and onLoadMore asks for later pages. onSuccess feeds each
 * response to the inherited pagingLoader and then chooses between the empty view, onShow and
 * onFailure. onScroll turns list movement into onScrollUp and onScrollDown hooks and updates the
 * top button. release saves the scroll position into the view params and drops the adapter, and
 * onHide restores that position.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.ixvelin.single.network.ApiRequest;
import me.ixvelin.single.network.ApiResponse;
import me.ixvelin.single.network.NetworkUtil;
import me.ixvelin.single.ui.activity.TopActivity;
import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single.ui.framework.ToastUtil;
import me.ixvelin.single.ui.view.AppProperties;
import me.ixvelin.single5.R;

public abstract class BaseListView extends BaseView implements AbsListView.OnScrollListener, PullListLayout.PullListener {

    protected ListView listView;
    protected DataListAdapter adapter;

    protected PullListLayout pullListLayout;
    protected ImageButton topButton;
    protected LoadingLayout loadingLayout;
    protected LoadingNothingView nothingView;
    /**
     * When false, refresh, showEmptyView, onFailure and onShow leave the loading and empty masks
     * untouched.
     */
    protected boolean loadingEnabled = true;

    /**
     * The top offset of the first visible child and its adapter position from the previous
     * onScroll call, used to tell scroll direction.
     */
    private int lastTop;
    private int lastFirstVisible;

    protected RefreshHeaderView refreshHeader;
    protected LoadMoreFooterView loadMoreFooter;

    public BaseListView(Context context) {
        super(context);
    }

    /**
     * Must run after pullListLayout is set, as init does. A subclass that returns null from either
     * factory gets no header or no footer.
     */
    public void initHeaderAndFooter() {
        refreshHeader = createRefreshHeader();
        if (refreshHeader != null) {
            pullListLayout.setRefreshHeaderView(refreshHeader);
            refreshHeader.onPullProgress(0);
        }
        loadMoreFooter = createLoadMoreFooter();
        if (loadMoreFooter != null) {
            pullListLayout.setLoadMoreFooterView(loadMoreFooter);
        }
    }

    public RefreshHeaderView createRefreshHeader() {
        return (RefreshHeaderView) View.inflate(getContext(), R.layout.refresh_header, null);
    }

    public LoadMoreFooterView createLoadMoreFooter() {
        return (LoadMoreFooterView) View.inflate(getContext(), R.layout.load_more_view, null);
    }

    /**
     * May return null. init then sets no adapter, and onSuccess skips responses because hasAdapter
     * is false.
     */
    public abstract DataListAdapter createAdapter();

    /**
     * Sends a request only when the paging loader has a url.
     */
    @Override
    public void onRefresh() {
        try {
            if (!pagingLoader.hasNoRequest()) {
                requestSender.send(pagingLoader.getFirstPageRequest());
            }
            // Load-more is turned back on whether or not a request was sent. Exceptions are only
            // logged, so a failed refresh does not escape to the caller.
            pullListLayout.setLoadMoreEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // Sends nothing once the loader reports no further pages.
        if (pagingLoader.hasMore()) {
            requestSender.send(pagingLoader.getNextPageRequest());
        }
    }

    protected boolean hasAdapter() {
        return adapter != null;
    }

    /**
     * Hooks for subclasses. Returning true from either one lets onSuccess call onShow even when
     * the response has no items, and isNothingDisabled also skips the empty view.
     */
    public boolean isLoadMoreDisabled() {
        return false;
    }

    public boolean isNothingDisabled() {
        return false;
    }

    /**
     * Needs init to have created loadingLayout, which also creates nothingView. The texts and
     * image are read from the getters each time, so subclasses can vary them.
     */
    public void showEmptyView() {
        if (loadingLayout != null && loadingEnabled) {
            nothingView.setTitleTxt(getEmptyTitle());
            nothingView.setSubtitleTxt(getEmptySubtitle());
            nothingView.setNothingImageRes(getEmptyImageRes());
            loadingLayout.showEmpty();
        }
    }

    public void scrollToTop() {
        if (listView != null) {
            // A synthetic ACTION_CANCEL ends any touch gesture the list is tracking before it
            // jumps to the first row.
            listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            listView.setSelection(0);
            listView.setSelected(true);
            listView.requestFocus();
        }
    }

    public void onScrollUp() {

    }

    public void onScrollDown() {

    }

    /**
     * Default empty-state title; subclasses can override this and the two getters below.
     */
    public String getEmptyTitle() {
        return "这里空空如也";
    }

    public String getEmptySubtitle() {
        return "";
    }

    public int getEmptyImageRes() {
        return R.drawable.bg_empty;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pulllist;
    }

    @Override
    public void refresh() {
        // Shows the loading mask before handing off to the inherited refresh.
        if (loadingLayout != null && loadingEnabled) {
            loadingLayout.showLoading();
        }
        super.refresh();
    }

    protected void updateTopButton(int visibleItemCount, int firstVisibleItem) {
        // Alpha is the first visible row divided by at least 10 rows, clamped to 0..1. First row
        // 12 with 15 visible gives 0.8 and shows the button; first row 5 with 8 visible gives 5/10
        // = 0.5, which hides it.
        ImageButton topButton = pullListLayout.getTopButton();
        if (topButton != null) {
            // 滚动到下方时显示返回顶部按钮，否则隐藏。
            float alpha = Math.max(0, Math.min(1, firstVisibleItem * 1.0f / Math.max(visibleItemCount, 10)));
            // Visibility changes only when alpha changes, so repeated scroll callbacks at the same
            // position do nothing.
            if (alpha != ViewCompat.getAlpha(topButton)) {
                ViewCompat.setAlpha(topButton, alpha);
                if (alpha > 0.5) {
                    topButton.setVisibility(View.VISIBLE);
                } else {
                    topButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void init() {
        super.init();
        View closeButton = findViewById(R.id.back);
        TextView header = (TextView) findViewById(R.id.header_title);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopActivity.getInstance().onBackPressed();
                }
            });
        }
        // The title comes from the view params. With no header view or no title, the header text
        // stays as inflated.
        String title = (String) params.getParams().get("kViewParam_title");
        if (header != null && title != null) {
            header.setText(title);
        }
        // listView, the header, the footer and the adapter all hang off pullListLayout, so it must
        // be found before any of them.
        pullListLayout = (PullListLayout) findViewById(R.id.pull_list_layout);
        pullListLayout.setMaxDistance(getResources().getDimensionPixelOffset(R.dimen.MinTouchSize));
        pullListLayout.setPullListListener(this);
        pullListLayout.setBackgroundColor(AppProperties.getColor("listbgcolor"));
        listView = pullListLayout.getListView();
        initHeaderAndFooter();
        adapter = createAdapter();
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        listView.setOnScrollListener(this);
        // Subclasses may return null from createLoadingLayout to run with no masks. Every mask
        // call in this class checks for null.
        loadingLayout = createLoadingLayout();
        if (loadingLayout != null) {
            loadingLayout.setLoadingMask(View.inflate(getContext(), R.layout.loadinglayout_progress, null));
            nothingView = (LoadingNothingView) View.inflate(getContext(), R.layout.loading_nothing, null);
            loadingLayout.setEmptyMaskView(nothingView);
            // Tapping the empty view resets the paging loader and reloads from the first page.
            nothingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingLayout.hideEmpty();
                    loadingLayout.showLoading();
                    pagingLoader.reset();
                    requestSender.send(pagingLoader.getFirstPageRequest());
                }
            });
        }
        // A button already in this.topButton is used as given. Otherwise a button is built only
        // when the root view is a RelativeLayout, and it is pinned to the bottom right.
        ImageButton topButton = this.topButton;
        if (topButton == null && rootView instanceof RelativeLayout) {
            topButton = new ImageButton(getContext());
            int padding = getResources().getDimensionPixelSize(R.dimen.commonMargin);
            topButton.setImageResource(R.drawable.backtop);
            topButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            topButton.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            topButton.setLayoutParams(layoutParams);
            getRootView().addView(topButton);
        }
        // May be null here, in which case updateTopButton skips all work.
        pullListLayout.setTopButton(topButton);
        if (pullListLayout.getTopButton() != null) {
            // The button starts hidden and fully transparent; updateTopButton fades it in as the
            // list scrolls down.
            ViewCompat.setAlpha(topButton, 0);
            topButton.setVisibility(View.GONE);
            pullListLayout.getTopButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollToTop();
                }
            });
        }
    }

    public LoadingLayout createLoadingLayout() {
        return LoadingLayout.wrap(listView);
    }

    @Override
    public void loadData() {
        try {
            // onRefresh sends the first page request after the inherited load. Exceptions from
            // either call are logged and swallowed.
            super.loadData();
            onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(ApiRequest request, ApiResponse response) {
        super.onSuccess(request, response);
        // Responses that arrive while the view is detached, or after release has cleared the
        // adapter, get only the inherited handling.
        if (rootView != null && rootView.getParent() != null && hasAdapter()) {
            try {
                pullListLayout.finishLoading();

                Object objToFront = request.getParams().get("refreshHeader");
                if (objToFront != null) {
                    pagingLoader.handleResponse(response.getJson());
                } else {
                    pagingLoader.handleResponse(response.getJson());
                }
                pullListLayout.setLoadMoreEnabled(!pagingLoader.hasMore());

                // An empty loader sets its total to 0 and shows the empty view, unless a subclass
                // disabled the empty view.
                if (pagingLoader.isEmpty() && !isNothingDisabled()) {
                    pagingLoader.setTotal(0);
                    showEmptyView();
                } else if (response.hasItems() || isLoadMoreDisabled() || isNothingDisabled()) {
                    onShow();
                } else {
                    // A non-empty loader with a response that has no items is turned into a
                    // failure with code 3 and passed through onFailure.
                    response.setCode(3);
                    this.onFailure(request, response);
                }
            } catch (Exception e) {
                // Any exception while handling the response is routed to onFailure as well, so
                // pull loading is still finished.
                e.printStackTrace();
                this.onFailure(request, response);
            }
        }
    }

    @Override
    public void onFailure(ApiRequest request, ApiResponse response) {
        super.onFailure(request, response);
        pullListLayout.finishLoading();
        pullListLayout.setLoadMoreEnabled(!pagingLoader.hasMore());
        // The empty view appears on failure only when the loader holds nothing, so a failed
        // load-more keeps the rows already shown.
        if (loadingLayout != null && loadingEnabled && pagingLoader.isEmpty()) {
            nothingView.setTitleTxt(getEmptyTitle());
            nothingView.setSubtitleTxt(getEmptySubtitle());
            nothingView.setNothingImageRes(getEmptyImageRes());
            loadingLayout.showEmpty();
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            // The inherited context must be an Activity for this cast.
            ToastUtil.show((Activity) context, "无法连接到网络，请检查你的手机设置");
        }
    }


    @Override
    public void onShow() {
        super.onShow();
        try {
            if (loadingLayout != null && loadingEnabled) {
                // Hides both masks so the list rows become visible.
                loadingLayout.hideLoading();
                loadingLayout.hideEmpty();
            }
            pullListLayout.finishLoading();
            pullListLayout.setLoadMoreEnabled(!pagingLoader.hasMore());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (listView != null) {
            // Restores the position saved by release. Both keys must be present; otherwise the
            // list is left where it is.
            Integer firstPosition = (Integer) params.getParams().get("kViewRestore_list_first_position");
            Integer top = (Integer) params.getParams().get("kViewRestore_list_top");
            if (firstPosition != null && top != null) {
                listView.setSelectionFromTop(firstPosition, top);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (listView != null) {
                // A synthetic cancel makes the list drop any touch it is still tracking.
                listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no children there is no top offset to compare, so the previous values are kept.
        if (view.getChildCount() == 0) return;
        int firstChildTop;
        View firstChild = view.getChildAt(0);
        firstChildTop = firstChild.getTop();
        // When the first row is the same, direction comes from how far its top moved, and moves
        // within the touch slop are ignored. Content moving up lowers the top: a top going from 0
        // to -20 with a slop of 16 calls onScrollUp.
        if (lastFirstVisible == firstVisibleItem) {
            if (firstChildTop - lastTop < -ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                onScrollUp();
            } else if (firstChildTop - lastTop > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                onScrollDown();
            }
        } else if (firstVisibleItem > lastFirstVisible) {
            // When the first row changed, a higher index means the content moved up and a lower
            // one means it moved down.
            onScrollUp();
        } else {
            onScrollDown();
        }
        lastTop = firstChildTop;
        lastFirstVisible = firstVisibleItem;
        updateTopButton(visibleItemCount, firstVisibleItem);
    }

    @Override
    public void release() {
        super.release();
        // Saves the first visible position and its top offset into params for onHide. With no
        // children nothing is saved, and earlier values stay.
        if (listView != null && listView.getChildCount() > 0) {
            int firstPosition = listView.getFirstVisiblePosition();
            int top = listView.getChildAt(0).getTop();
            params.getParams().put("kViewRestore_list_first_position", firstPosition);
            params.getParams().put("kViewRestore_list_top", top);
        }
        // release must follow init, since pullListLayout and listView are used here without null
        // checks.
        pullListLayout.removeAllViewsInLayout();
        listView.removeAllViewsInLayout();
        // Dropping the adapter makes hasAdapter false, so onSuccess skips any response that
        // arrives afterwards.
        listView.setAdapter(null);
        adapter = null;
    }
}
