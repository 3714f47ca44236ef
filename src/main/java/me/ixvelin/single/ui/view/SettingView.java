/*
 * Settings list with four fixed rows, each tagged by an ItemType ordinal: clear cache, user
 * agreement, upgrade and about. The constructor starts a background task that reads the image
 * cache size into cacheSize and then redraws the list. bindItem shows that size on the cache row,
 * and the clear-cache dialog quotes it. Confirming the dialog clears the cache in the background,
 * rereads the size and redraws. onShow rebuilds the rows each time the view is shown or refreshed.
 */
package me.ixvelin.single.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.MyApplication;
import me.ixvelin.single.network.BackgroundTask;
import me.ixvelin.single.ui.framework.ClickIntentFactory;
import me.ixvelin.single.ui.framework.Navigator;
import me.ixvelin.single.ui.framework.StringUtil;
import me.ixvelin.single.ui.framework.baselistview.BaseListView;
import me.ixvelin.single.ui.framework.baselistview.DataListAdapter;
import me.ixvelin.single.ui.image.ImageCacheManager;
import me.ixvelin.single5.R;

public class SettingView extends BaseListView {
    /**
     * Cache size from ImageCacheManager.getCacheSize. It is 0 until sizeTask finishes, is written
     * in the background tasks, and is read when rows bind or the dialog opens.
     */
    private long cacheSize;

    private BackgroundTask sizeTask = new BackgroundTask() {
        @Override
        protected Object doInBackground(Object[] objects) {
            cacheSize = ImageCacheManager.getInstance().getCacheSize();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            adapter.notifyDataSetChanged();
        }
    };

    public SettingView(Context context) {
        super(context);
        // Rows bound before this task finishes use the initial cacheSize of 0.
        sizeTask.execute(new Object[0]);
    }

    private enum ItemType {
        /**
         * Rows store and compare only ordinals (ABOUT 0, AGGREMENT 1, CACHE 2, UPDATE 3), so the
         * enum order fixes each row's type code.
         */
        ABOUT, AGGREMENT, CACHE, UPDATE
    }

    private void updateApp() {
        MyApplication.startUpgrade();
    }

    private void showClearCacheDialog() {
        final TipDialog deleteDialog = new TipDialog(context);

        // A size of 0, whether the cache is empty or not yet measured, drops the line about freed
        // space.
        if (cacheSize != 0) {
            deleteDialog.setContent("删除手机中的缓存文件\n可释放" + StringUtil.formatMegabytes(cacheSize) + "MB的存储");
        } else {
            deleteDialog.setContent("删除手机中的缓存文件");
        }
        deleteDialog.setConfirmListener(new TipDialog.TipListener() {
            @Override
            public void onAction(Dialog dialog) {
                clearCache();
            }
        });

        deleteDialog.show();
    }

    private void clearCache() {
        new BackgroundTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                ImageCacheManager.getInstance().clearCache();
                // Rereading after the clear lets the cache row show the remaining size.
                cacheSize = ImageCacheManager.getInstance().getCacheSize();
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingLayout.showLoading();
            }

            @Override
            protected void onPostExecute(Object o) {
                // Redraws so the cache row picks up the new cacheSize.
                loadingLayout.showContent();
                adapter.notifyDataSetChanged();
            }
        }.execute(new Object[0]);
    }

    @Override
    public void initHeaderAndFooter() {
        super.initHeaderAndFooter();
        // Pull-to-refresh is turned off for this fixed list.
        refreshHeader.setCanPull(false);
    }

    @Override
    public DataListAdapter createAdapter() {
        return new SettingCellAdapter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_listview_with_title;
    }

    @Override
    public void refresh() {
        // Refreshing just rebuilds the four static rows.
        onShow();
    }

    /**
     * The displayed order is cache, agreement, upgrade, about, set by the order of the add calls.
     */
    @Override
    public void onShow() {
        super.onShow();
        JSONArray array = new JSONArray();
        JSONObject cache = new JSONObject();
        cache.put("name", "清除缓存");
        cache.put("type", ItemType.CACHE.ordinal());
        array.add(cache);

        JSONObject aggrement = new JSONObject();
        JSONObject upgrade = new JSONObject();
        aggrement.put("name", "用户协议");
        aggrement.put("type", ItemType.AGGREMENT.ordinal());
        array.add(aggrement);

        upgrade.put("name", "升级到高级版");
        upgrade.put("type", ItemType.UPDATE.ordinal());
        array.add(upgrade);

        JSONObject about = new JSONObject();
        about.put("name", "关于");
        about.put("type", ItemType.ABOUT.ordinal());
        array.add(about);

        adapter.setData(array);
    }

    private class SettingCellAdapter extends DataListAdapter {
        @Override
        public View createItemView() {
            return LayoutInflater.from(getContext()).inflate(R.layout.ordinary_cell, listView, false);
        }

        @Override
        public void bindItem(int position, View view) {
            JSONObject jsonItem = getDataItem(position);
            final String name = jsonItem.getString("name");
            // fastjson's getIntValue gives 0 for a missing type, which would match ABOUT.
            final int type = jsonItem.getIntValue("type");
            TextView text = (TextView) view.findViewById(R.id.text);
            // Only the cache row fills the hint view, with the size in megabytes.
            if (type == ItemType.CACHE.ordinal()) {
                TextView hint = (TextView) view.findViewById(R.id.hint);
                hint.setText(StringUtil.formatMegabytes(cacheSize) + "MB");
            }
            if (type == ItemType.UPDATE.ordinal()) {
                // The upgrade row's title is drawn in the light_red color.
                text.setTextColor(getResources().getColor(R.color.light_red));
            }
            text.setText(name);
            // A new listener is set on each bind and captures this row's type, so a recycled view
            // acts for the row it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == ItemType.ABOUT.ordinal()) {
                        Navigator.open(ClickIntentFactory.aboutIntent());
                    }
                    if (type == ItemType.CACHE.ordinal()) {
                        showClearCacheDialog();
                    }
                    if (type == ItemType.UPDATE.ordinal()) {
                        updateApp();
                    }
                    if (type == ItemType.AGGREMENT.ordinal()) {
                        Navigator.open(ClickIntentFactory.agreementIntent());
                    }
                }
            });

        }
    }

}
