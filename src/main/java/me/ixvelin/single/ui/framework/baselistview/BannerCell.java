/*
 * Shows a horizontally paging image banner with a row of indicator dots. bind takes a JSON array
 * of items and gives the pager an adapter that reports Integer.MAX_VALUE pages. It starts near the
 * middle so the user can swipe either way, and every page index maps back to an item by modulo the
 * array size. onPageSelected applies the same modulo to light the matching dot. onFinishInflate
 * must run before bind or onPageSelected, since it looks up the pager and dot container they use,
 * and it sizes the pager from the screen width.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.ui.framework.BannerListener;
import me.ixvelin.single.ui.framework.NestViewPager;
import me.ixvelin.single.ui.framework.UrlRouter;
import me.ixvelin.single.ui.framework.ViewPager;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.image.ImageDisplayRequest;
import me.ixvelin.single.ui.image.ImageLoader2;
import me.ixvelin.single5.R;

public class BannerCell extends RelativeLayout implements ViewPager.OnPageChangeListener, BannerListener {
    /**
     * The banner height last computed in onFinishInflate, shared by every instance, so the most
     * recently inflated banner sets it.
     */
    public static int bannerHeight = 0;
    private NestViewPager pager;
    private LinearLayout indicator;

    /**
     * The item index the banner opens on. bind reduces it modulo the item count, so it must be set
     * before bind to take effect.
     */
    private int initPosition;

    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
    }

    public BannerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageSelected(int position) {
        int cnt = indicator.getChildCount();
        if (cnt == 0) return;
        // Virtual pages far outnumber dots. For example, page 1073741825 with 3 dots selects dot
        // 1073741825 % 3 = 2.
        int index = position % cnt;
        for (int i = 0; i < cnt; i++) {
            indicator.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void bind(Object data, int position) {
        // The array must hold at least one item, because every modulo by list.size() below would
        // divide by zero on an empty one.
        JSONArray list = (JSONArray) data;
        BannerAdapter adapter = new BannerAdapter(list);

        // 从中间位置开始，找到与初始位置对应的页
        int i = 1073741823;
        // The loop walks forward to the first page whose item matches. With 3 items and
        // initPosition 4, realIndex is 1; 1073741823 % 3 is 0, so i steps once to 1073741824.
        int realIndex = initPosition % list.size();
        while (i % list.size() != realIndex) i++;
        pager.setAdapterAndItem(adapter, i);

        // Dots are rebuilt on every bind so their count tracks the new array size and only
        // realIndex starts selected.
        indicator.removeAllViews();
        int size = list.size();
        int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.pager_indicator_width);
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.pager_indicator_height);
        for (int i1 = 0; i1 < size; i1++) {
            View v = new View(getContext());
            v.setBackgroundResource(R.drawable.icon_pager_indicator);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            // Half a dot width on each side leaves a gap of one full dot width between
            // neighbouring dots.
            p.leftMargin = indicatorWidth / 2;
            p.rightMargin = indicatorWidth / 2;
            indicator.addView(v, p);

            v.setSelected(i1 == realIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class BannerAdapter extends PagerAdapter implements View.OnClickListener {

        private JSONArray data;

        public BannerAdapter(JSONArray array) {
            data = array;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reports an effectively endless page count; instantiateItem folds each position back
            // onto the data with a modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            CacheableImageView iv = new CacheableImageView(getContext());
            iv.setBackgroundResource(R.drawable.default_image);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(iv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            int realPosition = position % data.size();
            JSONObject o = data.getJSONObject(realPosition);
            iv.setTag(realPosition);
            // Each item is read as a JSON object with icon.url for the image, and with next and
            // name that are used when it is tapped.
            String url = o.getJSONObject("icon").getString("url");
            iv.setTag(o);
            iv.setOnClickListener(this);
            ImageDisplayRequest imageDisplayRequest = new ImageDisplayRequest(url);
            ImageLoader2.getInstance().display(imageDisplayRequest, iv);
            // On tap, the item's JSON object stored as the view tag supplies the next url and the
            // name passed to UrlRouter.route.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject action = (JSONObject) v.getTag();
                    String url = action.getString("next");
                    String name = action.getString("name");
                    UrlRouter.route(url, name);
                }
            });
            return iv;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = (NestViewPager) findViewById(R.id.pager);
        indicator = (LinearLayout) findViewById(R.id.layout);
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.width = width;
        // Banner height is 0.375 of the screen width; for example, 1080 px wide gives 405 px tall.
        params.height = (int) (width * 0.375f);
        bannerHeight = params.height;
        pager.setLayoutParams(params);
        // Registers this cell so that page changes update the indicator dots.
        pager.setOnPageChangeListener(this);
    }
}
