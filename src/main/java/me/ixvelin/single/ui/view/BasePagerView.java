/*
 * Pager screen that hosts child BaseViews described by the ViewParams list in kViewParam_subviews.
 * ViewPagerAdapter builds each page only when the pager asks for it, creating it from the pending
 * params through UiConfig. It keeps live pages in a SparseArray keyed by position and forwards
 * lifecycle calls to them. PageChangeListener pauses the page that was left and resumes the new
 * one. init builds the adapter, but the adapter is attached to the pager only in restoreState,
 * which refresh calls, either at once or 500 ms later. release writes the current page back into
 * kViewParam_current_index, so a later init starts on that page.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single.ui.framework.NestViewPager;
import me.ixvelin.single.ui.framework.UiConfig;
import me.ixvelin.single.ui.framework.ViewParams;
import me.ixvelin.single.ui.framework.ViewPager;
import me.ixvelin.single5.R;

public class BasePagerView extends BaseView {

	protected List<ViewParams> subviews;

	public class ViewPagerAdapter extends PagerAdapter {

		/**
		 * pending keeps params for every position ever added, while views holds only the pages
		 * that currently exist. getView therefore returns null for a page the pager has destroyed.
		 */
		private List<ViewParams> pending = new ArrayList<ViewParams>();
		private SparseArray<BaseView> views = new SparseArray<BaseView>();
		/**
		 * count follows the size of pending and is the page count the pager sees.
		 */
		private int count;


		public BaseView getView(int index) {
			return views.get(index);
		}

		/**
		 * Stops each live page. Errors are logged per page so one failure does not skip the rest.
		 */
		public void pauseAll() {
			int size = views.size();
			for (int i = 0; i < size; i++) {
				int index = views.keyAt(i);
				try {
					BaseView view = views.get(index);
					view.onStop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void addItems(List<ViewParams> subviews) {
			// A null or empty list is ignored and does not signal a data change.
			if (subviews != null && !subviews.isEmpty()) {
				pending.addAll(subviews);
				count += subviews.size();
				notifyDataSetChanged();
			}
		}

		/**
		 * @param recycle 是否要回收View
		 */
		public void clearAll(boolean recycle) {
			// With recycle, each page is destroyed and recycled and the map is cleared. Without
			// it, pages are only released and stay in the map, although count drops to 0.
			int size = views.size();
			for (int i = 0; i < size; i++) {
				int index = views.keyAt(i);
				try {
					BaseView view = views.get(index);
					if (recycle) {
						view.destroy();
						view.recycle();
					} else {
						view.release();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			count = 0;
			pending.clear();
			if (recycle) {
				views.clear();
			}
			notifyDataSetChanged();
		}

		public BaseView getCurrentView() {
			// Relies on the map keys matching the pager's item positions.
			int currentItem = pager.getCurrentItem();
			return views.get(currentItem);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page is stopped and detached before it is released. The position is removed from
			// the map even if no page was stored there.
			BaseView view = views.get(position);
			if (view != null) {
				try {
					view.onStop();
					container.removeView(view.getRootView());
					view.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			views.remove(position);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// position indexes pending directly, so it must be below count.
			ViewParams params = pending.get(position);
			BaseView view = UiConfig.getInstance().createView(params,
					getContext());
			view.setParentView(BasePagerView.this);
			// The page's type is set to its position.
			view.setType(position);
			// The page is initialized before it is attached to the container and refreshed after.
			view.init();
			container.addView(view.getRootView(), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.refresh();
			views.put(position, view);
			// onViewAdded fires only once this view's own root view exists.
			if (rootView != null) {
				onViewAdded(view, position);
			}
			return view.getRootView();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page's root view, so identity comparison matches it.
			return view == obj;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}

	protected ViewPagerAdapter adapter;

	protected int currentIndex;

	protected NestViewPager pager;

	public BasePagerView(Context context) {
		super(context);
	}

	public int getCurrentPosition() {
		// Returns -1 until init has found the pager.
		return pager == null ? -1 : pager.getCurrentItem();
	}

	public BaseView getCurrentView() {
		return adapter == null ? null : adapter.getCurrentView();
	}

	@Override
	public int getLayoutId() {
		return R.layout.nestviewpager;
	}

	@Override
	public void refresh() {
		super.refresh();
		this.restoreState();
	}

	@Override
	public void init() {
		super.init();
		pager = (NestViewPager) findViewById(R.id.pager);
		PageChangeListener listener = new PageChangeListener();
		pager.setOnPageChangeListener(listener);
		this.subviews = (List<ViewParams>) params.getParams()
				.get("kViewParam_subviews");
		adapter = new ViewPagerAdapter();
		// kViewParam_current_index must be present, because unboxing a missing Integer throws
		// NullPointerException.
		this.currentIndex = (Integer) params.getParams().get(
				"kViewParam_current_index");
		adapter.addItems(subviews);
		pager.setBackgroundColor(AppProperties.getColor("listbgcolor"));
	}

	public void onViewAdded(BaseView view, int position) {
	}

	public void onPageSelected(int position) {
	}

	@Override
	public void loadData() {
		super.loadData();
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null && adapter.getCount() > 0) {
			BaseView currentView = adapter.getCurrentView();
			if (currentView != null) {
				currentView.onResume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses every page that still exists, not only the current one. adapter must be non-null
		// here.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getView(i) != null) {
				adapter.getView(i).onPause();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (adapter != null) {
			adapter.pauseAll();
		}
	}

	@Override
	public void release() {
		super.release();
		if (adapter != null) {
			adapter.clearAll(false);
		}
		if (pager != null) {
			// The current item is read before the views are removed, and it is stored so that the
			// next init reopens that page.
			int currentItem = pager.getCurrentItem();
			pager.removeAllViewsInLayout();
			params.getParams().put("kViewParam_current_index", currentItem);
		}

	}

	@Override
	public void destroy() {
		super.destroy();
		if (subviews != null) {
			subviews.clear();
		}
		if (adapter != null) {
			adapter.clearAll(true);
			// Nulling the adapter makes the checks in onResume, onStop and release skip it
			// afterwards.
			adapter = null;
		}
	}

	@Override
	public boolean canRefresh() {
		BaseView view = this.getCurrentView();
		// The pager can refresh if its current page can; otherwise BaseView decides.
		if (view != null && view.canRefresh()) {
			return true;
		} else {
			return super.canRefresh();
		}
	}

	@Override
	public boolean isActive() {
		// While a pager exists, the view counts as active only if swiping is not locked and the
		// base view is active.
		return pager == null ? super.isActive() : !pager.isSwipeLocked()
				&& super.isActive();
	}

	public void restoreState() {
		int type = getDepth();
		Boolean restore = (Boolean) params.getParams().get("kViewRestore");
		// A top-level view (depth 0) or one being restored attaches the adapter immediately.
		// Deeper views wait 500 ms on a Handler bound to the calling thread's looper.
		if (type == 0 || (restore != null && restore)) {
			pager.setAdapterAndItem(adapter, currentIndex);
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pager.setAdapterAndItem(adapter,
							currentIndex);
				}
			}, 500);
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * -1 means no page has been selected yet, so the first selection only resumes a page.
		 */
		private int lastPosition = -1;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int pos) {
			// The subclass hook runs on every selection, even when the same position is selected
			// again.
			BasePagerView.this.onPageSelected(pos);
			if (lastPosition != pos) {
				if (lastPosition >= 0) {
					BaseView view = adapter.getView(lastPosition);
					// The page left may already be destroyed.
					if (view != null) {
						view.onPause();
					}
				}
				BaseView currentView = adapter.getCurrentView();
				if (currentView != null) {
					currentView.onResume();
				}
				lastPosition = pos;
			}
		}
	}

}
