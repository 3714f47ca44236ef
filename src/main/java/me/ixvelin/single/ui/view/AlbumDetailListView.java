/*
 * Grid list of image cells, three per row, fed by the PagingLoader from BaseListView. onShow
 * pushes the loader's items into the adapter. bindItem maps each item position to one cell inside
 * its row view and loads that item's icon url through ImageLoader2. Tapping a cell opens a detail
 * screen built from the loader, its items and the tapped position, which is stored as the cell's
 * tag.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.ui.framework.ClickIntentFactory;
import me.ixvelin.single.ui.framework.Navigator;
import me.ixvelin.single.ui.framework.PagingLoader;
import me.ixvelin.single.ui.framework.baselistview.BaseListView;
import me.ixvelin.single.ui.framework.baselistview.DataListAdapter;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.image.ImageDisplayRequest;
import me.ixvelin.single.ui.image.ImageLoader2;
import me.ixvelin.single5.R;

public class AlbumDetailListView extends BaseListView {

    public AlbumDetailListView(Context context) {
        super(context);
    }

    @Override
    public void initHeaderAndFooter() {
        super.initHeaderAndFooter();
        View header = new View(getContext());
        // A blank header of imageMargin height adds spacing above the first row.
        header.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.imageMargin));
        listView.addHeaderView(header);
    }

    @Override
    public DataListAdapter createAdapter() {
        return new AlbumDetailAdapter(pagingLoader);
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_listview_with_title;
    }

    @Override
    public void init() {
        super.init();
        TextView header = (TextView) findViewById(R.id.header_title);
        // A marquee only scrolls while its TextView is selected, hence setSelected(true).
        header.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        header.setSelected(true);
    }

    @Override
    public void onShow() {
        super.onShow();
        adapter.setData(pagingLoader.getItems());
    }

    private class AlbumDetailAdapter extends DataListAdapter {

        private PagingLoader loader;

        AlbumDetailAdapter(PagingLoader loader) {
            this.loader = loader;
            // Each row holds three cells, and bindItem reads this count back through getColumns.
            this.columns = 3;
        }

        @Override
        public View createItemView() {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return inflater.inflate(R.layout.image_cell_grid, listView, false);
        }


        @Override
        public void bindItem(int position, View view) {
            // The position modulo the column count picks the cell within the row. For example,
            // position 7 with 3 columns gives index 1, the second cell.
            int column = position % getColumns();
            CacheableImageView iv = (CacheableImageView) ((ViewGroup) view).getChildAt(column);
            JSONObject object = getDataItem(position);
            if (object == null) {
                // INVISIBLE rather than GONE keeps the empty cell's space, so the other cells in
                // the row stay aligned.
                iv.setVisibility(View.INVISIBLE);
            } else {
                // Each item must carry an icon object that has a url.
                String url = object.getJSONObject("icon").getString("url");
                ImageDisplayRequest request = new ImageDisplayRequest(url);
                ImageLoader2.getInstance().display(request, iv);
                iv.setVisibility(View.VISIBLE);
                // The shared click listener reads this tag back to know which item was tapped.
                iv.setTag(position);
                iv.setOnClickListener(clickListener);
            }
        }

        /**
         * One listener serves every cell. It relies on the Integer tag that bindItem sets.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                Navigator.open(ClickIntentFactory.createDetailIntent(loader,
                        loader.getItems(), position));
            }
        };
    }
}
