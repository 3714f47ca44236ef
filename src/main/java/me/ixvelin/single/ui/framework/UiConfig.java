/*
 * Singleton shared by the activity, Navigator and the screens. setViewPager must run before any
 * navigation, because it installs a fresh MainPagerAdapter and a listener that tracks the scroll
 * state. Screens are built by reflection from ViewParams. handleBack and Navigator.open both close
 * screens through closeFrom, from the top down.
 */
package me.ixvelin.single.ui.framework;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the activity and the main pager whose pages are the open screens, the last one on top.
 */
public class UiConfig {
    private static final UiConfig instance = new UiConfig();
    private Activity activity;
    private MainViewPager viewPager;
    // scroll state of the main pager, read from request threads too
    private volatile int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private boolean layoutDisabled = false;

    public static UiConfig getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public MainViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(MainViewPager viewPager) {
        this.viewPager = viewPager;
        // A new pager starts idle, so a state left over from an earlier pager does not make
        // isSwitching true.
        scrollState = ViewPager.SCROLL_STATE_IDLE;
        viewPager.setAdapter(new MainPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    public BaseView createView(ViewParams params, Context context) {
        try {
            // The named class must be a BaseView with a public constructor taking a Context; any
            // failure, such as an unknown name, is rethrown unchecked.
            BaseView view = (BaseView) Class.forName(params.getName())
                    .getConstructor(Context.class).newInstance(context);
            view.setParams(params);
            return view;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public BaseView getCurrentView() {
        return viewPager == null || viewPager.getMainAdapter() == null ? null
                : viewPager.getMainAdapter().getCurrentView();
    }

    // true while the main pager is dragged or settling
    public boolean isSwitching() {
        return scrollState != ViewPager.SCROLL_STATE_IDLE;
    }

    /**
     * Closes the screen on top and shows the one before it; false at the first screen.
     */
    public boolean handleBack() {
        int current = viewPager.getCurrentItem();
        if (current <= 0) {
            return false;
        }
        // Example: with screens 0 to 2 and current 2, screen 2 is closed and screen 1 is shown
        // without animation.
        closeFrom(current);
        viewPager.setCurrentItem(current - 1, false);
        return true;
    }

    // releases, destroys and removes every screen from index on
    void closeFrom(int index) {
        MainPagerAdapter adapter = viewPager.getMainAdapter();
        // Removes from the end, so the adapter positions of the remaining screens stay valid; an
        // index at or past the count closes nothing.
        while (adapter.getCount() > index) {
            BaseView view = adapter.getView(adapter.getCount() - 1);
            view.release();
            view.destroy();
            adapter.removeLast();
        }
    }

    public boolean isLayoutDisabled() {
        return layoutDisabled;
    }
}
