/*
 * Album list in two columns, filled from the search API with type "album" and the "keyword" value
 * from AppProperties, and optionally topped by a banner. The banner cell is inflated in the
 * constructor so initHeaderAndFooter can add it as a header. onShow binds the banner to the loader
 * info's banner array, or removes it when that array is absent. Each cell in a row implements
 * BannerListener and binds its own JSON item. The header's left button opens settings instead of
 * going back.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.network.ApiMethod;
import me.ixvelin.single.network.ApiRequest;
import me.ixvelin.single.network.ApiResponse;
import me.ixvelin.single.ui.framework.BannerListener;
import me.ixvelin.single.ui.framework.ClickIntentFactory;
import me.ixvelin.single.ui.framework.Navigator;
import me.ixvelin.single.ui.framework.baselistview.BannerCell;
import me.ixvelin.single.ui.framework.baselistview.BaseListView;
import me.ixvelin.single.ui.framework.baselistview.DataListAdapter;
import me.ixvelin.single5.R;

public class AlbumListView extends BaseListView {

    private BannerCell banner;

    public AlbumListView(Context context) {
        super(context);
        // Inflated here so it already exists when initHeaderAndFooter adds it. With no parent
        // given, the layout's root layout params are not applied.
        banner = (BannerCell) View.inflate(getContext(), R.layout.cell_recommend_bannner, null);
    }

    @Override
    public void initHeaderAndFooter() {
        super.initHeaderAndFooter();
        // The order matters: the banner comes first and the spacing view second, so the gap sits
        // between the banner and the grid.
        listView.addHeaderView(banner);
        View header = new View(getContext());
        header.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.imageMargin));
        listView.addHeaderView(header);
    }

    @Override
    public DataListAdapter createAdapter() {
        return new AlbumAdapter();
    }

    @Override
    public void onScrollUp() {
        super.onScrollUp();
    }

    @Override
    public void onScrollDown() {
        super.onScrollDown();
    }

    @Override
    public void onSuccess(ApiRequest req, ApiResponse response) {
        super.onSuccess(req, response);
    }

    @Override
    public void applyRequestUrl() {
        super.applyRequestUrl();
        // Switches the loader to the search method and adds type and query, so the list shows
        // albums that match the configured keyword.
        this.pagingLoader.setApiMethod(ApiMethod.search);
        this.pagingLoader.getRequest().getParams().put("type", "album");
        this.pagingLoader.getRequest().getParams().put("query", AppProperties.getString("keyword"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.album_list_view;
    }

    @Override
    public void init() {
        super.init();
        ImageButton back = (ImageButton) findViewById(R.id.back);
        // The left header button gets the settings icon and opens settings.
        back.setImageResource(R.drawable.bt_setting);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Navigator.open(ClickIntentFactory.createSettingsIntent());
            }
        });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(getResources().getString(R.string.app_name));
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void onShow() {
        super.onShow();
        adapter.setData(pagingLoader.getItems());
        // getInfo must return an object here; the banner header is shown only when it contains a
        // "banner" array.
        if (pagingLoader.getInfo().getJSONArray("banner") != null) {
            banner.bind(pagingLoader.getInfo().getJSONArray("banner"), 1);
        } else {
            listView.removeHeaderView(banner);
        }
    }

    @Override
    public void release() {
        super.release();
    }

    private class AlbumAdapter extends DataListAdapter {

        public AlbumAdapter() {
            // Two cells per row; bindItem uses this through getColumns.
            columns = 2;
        }

        @Override
        public View createItemView() {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return inflater.inflate(R.layout.album_cell_grid, listView, false);
        }


        @Override
        public void bindItem(int position, View view) {
            int column = position % getColumns();
            View child = ((ViewGroup) view).getChildAt(column);
            // Each cell in album_cell_grid must implement BannerListener, or this cast throws
            // ClassCastException.
            BannerListener iv = (BannerListener) child;
            JSONObject object = getDataItem(position);

            if (object == null) {
                // A null item hides the cell but keeps its space, so the row stays aligned.
                child.setVisibility(View.INVISIBLE);
            } else {
                child.setVisibility(View.VISIBLE);
                iv.bind(object, position);
            }
        }
    }
}
