/*
 * Robolectric tests of the cached-images screen. cacheImages copies four images from the test
 * server into ImageCacheManager.cacheDir and gives them staggered modification times. open then
 * starts the app and navigates to MyImageCacheView, with an optional size text. Each test then
 * drives the file grid, the delete button with its confirmation dialog, a resume, or the
 * full-screen preview. cacheImages must run before open in every test that expects files.
 * emptyFolderShowsEmptyViewWithoutDelete calls open with nothing cached, so its wait is met
 * without any file rows.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single.ui.framework.Navigator;
import me.ixvelin.single.ui.framework.UiConfig;
import me.ixvelin.single.ui.framework.ViewParams;
import me.ixvelin.single.ui.framework.baselistview.LoadingNothingView;
import me.ixvelin.single.ui.image.ImageCacheManager;
import me.ixvelin.single.ui.view.FileEntry;
import me.ixvelin.single.ui.view.MyImageCacheView;
import me.ixvelin.single.ui.view.SingleImageDownloadCell;
import me.ixvelin.single.ui.view.parallax.FullScreenImagePagerDialog;
import me.ixvelin.single.ui.view.parallax.photoview.PhotoView;
import me.ixvelin.single5.R;

public class CachedImagesTest extends AppTestBase {
    // the newest file first
    private static final String[] NEWEST_FIRST = {"c.jpg", "a.png", "d.jpg", "b.png"};

    /** Earlier downloads: images from the API stand-in, c the newest and b the oldest. */
    private static void cacheImages() throws Exception {
        for (int i = 0; i < NEWEST_FIRST.length; i++) {
            String name = NEWEST_FIRST[i];
            File f = new File(ImageCacheManager.cacheDir, name);
            // Index i fetches image 10(i+1) at 60x40 with the extension cut from the name. For i =
            // 0, "c.jpg" gives "/img/101_60x40.jpg".
            try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/img/10" + (i + 1)
                    + "_60x40" + name.substring(1)).openStream()) {
                Files.copy(in, f.toPath());
            }
            // i = 0 gets the base time and i = 3 gets 180000 ms less, three minutes earlier. This
            // is what makes NEWEST_FIRST the newest-first order.
            f.setLastModified(1600000000000L - i * 60000L);
        }
    }

    /** Starts the app and opens the cached-images screen as Navigator does; content may be null. */
    private static View open(String content) {
        startApp();
        ViewParams params = new ViewParams();
        params.setName(MyImageCacheView.class.getName());
        if (content != null) {
            // This parameter carries the size text that the delete dialog appends. With null, the
            // dialog shows only its first line, as deleteWithoutSizeAndCancel checks.
            params.getParams().put("kViewParam_content", content);
        }
        Navigator.open(new Intent().putExtra(Navigator.KEY_VIEW_PARAMS, params));
        BaseView view = UiConfig.getInstance().getCurrentView();
        assertTrue(view instanceof MyImageCacheView);
        ListView list = (ListView) view.findViewById(R.id.list);
        // The list counts as loaded only once its adapter has been wrapped for header views and it
        // has laid out children.
        waitFor("the cached files", () -> list.getAdapter() instanceof HeaderViewListAdapter
                && list.getChildCount() > 0);
        return view.getRootView();
    }

    private static boolean emptyShown(View root) {
        // The first LoadingNothingView on the screen counts as shown only when it is visible and
        // carries the expected title text.
        LoadingNothingView empty = find(root, LoadingNothingView.class).get(0);
        return empty.isShown() && "哎呀，这里什么都没有".equals(
                ((TextView) empty.findViewById(R.id.title)).getText().toString());
    }

    private static View dialogView() {
        // The latest dialog's decor view serves both the delete confirmation and the full-screen
        // preview.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void listsNewestFirstAndDeletes() throws Exception {
        cacheImages();
        View root = open("2.50MB");
        assertEquals("缓存图片", ((TextView) root.findViewById(R.id.header_title)).getText().toString());
        ListAdapter adapter = ((HeaderViewListAdapter) ((ListView) root.findViewById(R.id.list)).getAdapter())
                .getWrappedAdapter();
        // Four files at three cells a row make two rows. getCount counts rows, while getItem below
        // still indexes files 0 to 3.
        assertEquals(2, adapter.getCount());
        for (int i = 0; i < NEWEST_FIRST.length; i++) {
            assertEquals(new File(ImageCacheManager.cacheDir, NEWEST_FIRST[i]).getAbsolutePath(),
                    ((FileEntry) adapter.getItem(i)).getPath());
        }
        View delete = root.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The dialog text is the fixed first line plus the size text passed to open. Here that is
        // "2.50MB".
        assertEquals("删除手机中的缓存文件\n可释放2.50MB的存储",
                ((TextView) dialogView().findViewById(R.id.content)).getText().toString());
        dialogView().findViewById(R.id.confirm).performClick();
        // Confirming deletes every cached file, then the screen switches to its empty view and
        // hides the delete button.
        waitFor("the empty view", () -> emptyShown(root));
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(0, new File(ImageCacheManager.cacheDir).list().length);
    }

    @Test
    public void resumeKeepsOneSpacerAndTheLastRowHidesCellsPastTheEnd() throws Exception {
        cacheImages();
        View root = open(null);
        ListView list = (ListView) root.findViewById(R.id.list);
        // The list starts with two header views. The same count after onResume shows that a
        // refresh adds no extra header.
        assertEquals(2, list.getHeaderViewsCount());
        ListAdapter shown = list.getAdapter();
        UiConfig.getInstance().getCurrentView().onResume();
        // A new adapter instance shows that onResume really reloaded the list.
        waitFor("the list refreshed", () -> list.getAdapter() != shown);
        assertEquals(2, list.getHeaderViewsCount());

        // four files, three a row: a full row view reused for the last row shows one cell
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // getView(0) builds a full row of three cells. Passing it back as convertView for row 1
        // reuses it. Row 1 holds only file 3, so cells 1 and 2 turn INVISIBLE, which keeps their
        // space in the row.
        ViewGroup row = (ViewGroup) adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, row.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());
    }

    @Test
    public void tapPreviewsWithoutDownload() throws Exception {
        cacheImages();
        View root = open(null);
        // The first row is the parent of the first cell and holds three cells.
        ViewGroup firstRow = (ViewGroup) find(root, SingleImageDownloadCell.class).get(0).getParent();
        assertEquals(3, firstRow.getChildCount());
        // Tapping the second cell, file index 1, opens the pager on item 1 of all four files. The
        // download button is GONE there.
        firstRow.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenImagePagerDialog);
        View dialog = dialogView();
        ViewPager pager = find(dialog, ViewPager.class).get(0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, dialog.findViewById(R.id.download).getVisibility());
        waitFor("the full-screen image", () -> find(dialog, PhotoView.class).stream()
                .anyMatch(p -> p.getDrawable() != null));
    }

    @Test
    public void deleteWithoutSizeAndCancel() throws Exception {
        cacheImages();
        View root = open(null);
        // open(null) passed no size, so the dialog shows only its first line.
        root.findViewById(R.id.delete).performClick();
        assertEquals("删除手机中的缓存文件", ((TextView) dialogView().findViewById(R.id.content)).getText().toString());
        dialogView().findViewById(R.id.cancel).performClick();
        // Cancel deletes nothing and leaves the delete button visible.
        assertEquals(4, new File(ImageCacheManager.cacheDir).list().length);
        assertEquals(View.VISIBLE, root.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void emptyFolderShowsEmptyViewWithoutDelete() {
        // Nothing is cached here.
        View root = open(null);
        waitFor("the empty view", () -> emptyShown(root));
        assertEquals(View.GONE, root.findViewById(R.id.delete).getVisibility());
    }
}
