package me.ixvelin.single.ui.framework;

import android.content.Intent;

/**
 * Opens the screen an intent names on top of the current one.
 */
public class Navigator {
    // the intent extra holding the screen's ViewParams
    public static final String KEY_VIEW_PARAMS = "kViewParams";

    public static void open(Intent intent) {
        UiConfig config = UiConfig.getInstance();
        MainViewPager pager = config.getViewPager();
        MainPagerAdapter adapter = pager.getMainAdapter();
        ViewParams params = (ViewParams) intent.getSerializableExtra(KEY_VIEW_PARAMS);
        BaseView view = config.createView(params, config.getActivity());
        view.init();
        // The new screen goes right after the current one, and screens beyond it are closed first.
        // Example: with four screens and current 1, index is 2, so screens 2 and 3 are released
        // and the new one becomes 2.
        int index = adapter.getCount() == 0 ? 0 : pager.getCurrentItem() + 1;
        config.closeFrom(index);
        adapter.add(view);
        // false switches pages without the slide animation.
        pager.setCurrentItem(index, false);
        view.refresh();
        view.onResume();
    }
}
