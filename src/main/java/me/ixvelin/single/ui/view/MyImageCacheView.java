/*
 * Screen listing the cached image files in the image cache directory, newest first, with a delete
 * button that clears the whole cache after a confirmation dialog. onResume starts refreshList,
 * which rescans the directory in a background task and then hands the new list to the adapter.
 * clearCache wipes the cache in the background, then empties the list and shows the empty mask.
 * LoadingLayout wraps the list to switch between loading, content and empty masks; it and
 * emptyView exist only if wrap returns a layout.
 */
package me.ixvelin.single.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import me.ixvelin.single.network.BackgroundTask;
import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single.ui.framework.baselistview.LoadingLayout;
import me.ixvelin.single.ui.framework.baselistview.LoadingNothingView;
import me.ixvelin.single.ui.image.ImageCacheManager;
import me.ixvelin.single5.R;

public class MyImageCacheView extends BaseView implements View.OnClickListener {
    protected TextView titleView;
    protected ListView listView;
    protected ImageButton deleteButton;
    protected ImageButton backButton;
    protected LoadingNothingView emptyView;
    private LoadingLayout loadingLayout;
    /**
     * Replaced by each loadFiles call; refreshList then hands the new list to the adapter.
     */
    private ArrayList<FileEntry> items = new ArrayList<FileEntry>();
    private ImageCellAdapter adapter;
    /**
     * Directory scanned for entries, read from ImageCacheManager.cacheDir in init.
     */
    private String cachePath;
    /**
     * Size text shown in the delete dialog, taken from the view params. Null or the string "null"
     * means it is left out.
     */
    private String contentParam;

    public MyImageCacheView(Context context) {
        super(context);
    }

    private void clearCache() {
        // Both callbacks call loadingLayout directly, so this path needs LoadingLayout.wrap to
        // have returned a layout in init.
        new BackgroundTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                ImageCacheManager.getInstance().clearCache();
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingLayout.showLoading();
            }


            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                loadingLayout.showContent();
                // items, the adapter's list, is emptied here on the main thread, so the
                // notifyDataSetChanged rebinds to an empty list.
                items.clear();
                adapter.notifyDataSetChanged();
                // Nothing is left to delete, so the button stays hidden until a later refresh
                // finds files.
                deleteButton.setVisibility(View.GONE);
                showEmptyView();
            }
        }.execute(new Object[0]);
    }

    /**
     * Builds a new items list from the regular, non-hidden files directly inside cachePath, so
     * subdirectories are skipped and the list the adapter holds is not touched off the main
     * thread. listFiles returns null when the path is not a readable directory, and items then
     * stays empty.
     */
    private void loadFiles() {
        items = new ArrayList<FileEntry>();
        File file = new File(cachePath);
        final File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            // Files are visited in reverse listing order and then re-sorted below.
            // Collections.sort is stable, so entries with equal times keep this reversed order.
            for (int i = files.length - 1; i >= 0; i--) {
                File f = files[i];
                if (f.exists() && !f.isHidden() && f.isFile()) {
                    FileEntry entry = new FileEntry();
                    entry.setPath(f.getAbsolutePath());
                    entry.modifiedTime = f.lastModified();
                    entry.setSelected(false);
                    items.add(entry);
                }
            }

            try {
                Collections.sort(items);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void refreshList() {
        new BackgroundTask() {

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                loadingLayout.showContent();
                // The spacer is added once, before the list first gets its adapter.
                if (listView.getAdapter() == null) {
                    View header = new View(getContext());
                    header.setMinimumHeight((int) (getContext().getResources().getDimension(R.dimen.commonHalfMargin)));
                    listView.addHeaderView(header);
                }
                adapter.setItems(items);
                if (adapter != null) {
                    // setAdapter runs on each refresh, so every onResume rebinds the list to the
                    // adapter.
                    listView.setAdapter(adapter);
                }
                // An empty scan shows the empty mask, and the delete button keeps whatever
                // visibility it already had.
                if (items.size() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    showEmptyView();
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                loadFiles();
                return null;
            }
        }.execute(new Object[0]);

    }

    /**
     * Does nothing unless LoadingLayout.wrap returned a layout. emptyView is created in that
     * same branch of init, so it is set whenever this body runs.
     */
    public void showEmptyView() {
        if (loadingLayout != null) {
            emptyView.setTitleTxt(getEmptyTitle());
            emptyView.setSubtitleTxt(getEmptySubtitle());
            emptyView.setNothingImageRes(getEmptyImageRes());
            loadingLayout.showEmpty();
        }
    }

    /**
     * The empty-mask title, subtitle and image are public so a subclass can override them.
     */
    public String getEmptyTitle() {
        return "哎呀，这里什么都没有";
    }

    public String getEmptySubtitle() {
        return "";
    }

    public int getEmptyImageRes() {
        return R.drawable.bg_empty;
    }


    @Override
    public int getLayoutId() {
        return R.layout.select_list_view_layout;
    }

    @Override
    public void init() {
        super.init();
        cachePath = ImageCacheManager.cacheDir;
        // The value is cast, so a non-String stored under kViewParam_content throws
        // ClassCastException.
        contentParam = (String) params.getParams().get("kViewParam_content");
        titleView = (TextView) findViewById(R.id.header_title);
        listView = (ListView) findViewById(R.id.list);
        deleteButton = (ImageButton) findViewById(R.id.delete);
        backButton = (ImageButton) findViewById(R.id.back);
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        // createAdapter already assigns the field and returns it, so this assignment repeats the
        // one inside it.
        adapter = createAdapter();
        adapter.setDisplayType(cachePath);
        // When wrap returns null, the list gets no loading or empty masks.
        loadingLayout = LoadingLayout.wrap(listView);
        if (loadingLayout != null) {
            loadingLayout.setLoadingMask(View.inflate(getContext(), R.layout.loadinglayout_progress, null));
            emptyView = (LoadingNothingView) View.inflate(getContext(), R.layout.loading_nothing, null);
            loadingLayout.setEmptyMaskView(emptyView);
        }
        titleView.setText("缓存图片");
        // This spacer is sized to the title bar and is added on every init. It comes ahead of the
        // half-margin spacer that refreshList adds before the first setAdapter.
        View header = new View(getContext());
        header.setMinimumHeight((int) (getResources().getDimension(R.dimen.titleBarHeight)));
        listView.addHeaderView(header);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every return to the screen, so files added while away show up.
        refreshList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((Activity) getContext()).onBackPressed();
                break;
            case R.id.delete:
                final TipDialog deleteDialog = new TipDialog(context);
                // A contentParam such as "1.2MB" adds a second line to the message that quotes
                // that size.
                if (contentParam != null && !contentParam.equals("null")) {
                    deleteDialog.setContent("删除手机中的缓存文件\n可释放" + contentParam + "的存储");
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
                break;
        }
    }

    @Override
    public String getRequestParam() {
        return "缓存图片";
    }

    public ImageCellAdapter createAdapter() {
        adapter = new ImageCellAdapter(context);
        return adapter;
    }

    private class ImageCellAdapter extends LocalImageJsonArrayAdapter {
        /**
         * Always false here, so cells bind in single-select mode and their clicks go to
         * onItemClick.
         */
        private boolean selectable = false;

        public ImageCellAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView() {
            // The inflated layout's direct children must be SingleImageDownloadCell views, one per
            // column, since bindView casts getChildAt.
            return View.inflate(context, R.layout.select_download_image, null);
        }

        @Override
        public void bindView(int position, View view) {
            // ColumnAdapter calls this once per column with a flat item index, so the last row can
            // ask for indices past the end. Those cells are hidden, as the base adapter does.
            if (position < fileEntries.size()) {
                // Picks the cell within the row. With 3 columns, item 7 goes to child 7 % 3 = 1.
                int firstIndex = position % getColumns();
                SingleImageDownloadCell cell = (SingleImageDownloadCell) ((ViewGroup) view).getChildAt(firstIndex);
                cell.setOnListener(cellListener);
                cell.bind(getItemAt(position), position, selectable, false);
                cell.setVisibility(View.VISIBLE);
            } else {
                super.bindView(position, view);
            }


        }
    }
}
