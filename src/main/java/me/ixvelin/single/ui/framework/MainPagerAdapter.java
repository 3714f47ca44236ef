/*
 * Backs the main pager with the list of open screens. Navigator and UiConfig add and remove only
 * at the end, and each change calls notifyDataSetChanged so the pager rebuilds its pages.
 */
package me.ixvelin.single.ui.framework;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens of the main pager, in order. A page's key object is its screen's root view.
 */
public class MainPagerAdapter extends PagerAdapter {
    private List<BaseView> views = new ArrayList<BaseView>();

    public void add(BaseView view) {
        views.add(view);
        notifyDataSetChanged();
    }

    public void removeLast() {
        // Throws IndexOutOfBoundsException on an empty list; UiConfig.closeFrom only calls it
        // while pages remain at or above its index.
        views.remove(views.size() - 1);
        notifyDataSetChanged();
    }

    public BaseView getView(int position) {
        return position >= 0 && position < views.size() ? views.get(position) : null;
    }

    public BaseView getCurrentView() {
        return getView(UiConfig.getInstance().getViewPager().getCurrentItem());
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View root = views.get(position).getRootView();
        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * After notifyDataSetChanged the pager asks this for every live page; a removed screen's root
     * gives POSITION_NONE, which makes the pager call destroyItem and drop it from the container.
     */
    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).getRootView() == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
