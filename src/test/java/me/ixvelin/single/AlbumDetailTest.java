/*
 * Drives the app against the ApiStub server, from the home list into an album's image grid and on
 * into the swipeable image detail pager. Helpers read the top screen from UiConfig and open the
 * first album by tapping its cell. They also scroll a detail page to its lower rows, because the
 * list builds only the rows it shows. The tests check the grid layout, the large image and its
 * saved file, and the related images and albums. They also cover the comment section with and
 * without comments, the upgrade dialogs, and the fetch of the album's next page from the
 * second-to-last page.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import me.ixvelin.single.ui.activity.MainActivity;
import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single.ui.framework.ClickIntentFactory;
import me.ixvelin.single.ui.framework.Navigator;
import me.ixvelin.single.ui.framework.NestViewPager;
import me.ixvelin.single.ui.framework.UiConfig;
import me.ixvelin.single.ui.framework.baselistview.SectionCell;
import me.ixvelin.single.ui.image.BitmapLruCache;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.image.ImageCacheManager;
import me.ixvelin.single.ui.image.ImageDisplayRequest;
import me.ixvelin.single.ui.view.AlbumDetailListView;
import me.ixvelin.single.ui.view.AlbumListView;
import me.ixvelin.single.ui.view.BaseMixAlbumCell;
import me.ixvelin.single.ui.view.BasePagerView;
import me.ixvelin.single.ui.view.ImageDetailView;
import me.ixvelin.single.ui.view.ImageParallaxView;
import me.ixvelin.single.ui.view.TipDialog;
import me.ixvelin.single.ui.view.parallax.CommentCell;
import me.ixvelin.single.ui.view.parallax.HorizontalListImageCell;
import me.ixvelin.single.ui.view.parallax.ImageDetailCell;
import me.ixvelin.single.ui.view.parallax.RelatedAlbumCell;
import me.ixvelin.single.ui.view.parallax.RelatedAlbumsCell;
import me.ixvelin.single5.R;

/** Opening an album, the image detail pager, its comments, related items and paging. */
public class AlbumDetailTest extends AppTestBase {

    /**
     * Each test reads this again after a tap, because taps push a new screen on top.
     */
    private static BaseView current() {
        return UiConfig.getInstance().getCurrentView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page on screen once its detail and comments are in, its list scrolled past the large image. */
    private static ImageParallaxView shownPage(ImageDetailView detail) {
        ImageParallaxView page = (ImageParallaxView) detail.getCurrentView();
        ListView list = find(page.getRootView(), ListView.class).get(0);
        waitFor("the page's comments", () -> page.getPagingLoader().getInfo() != null);
        // Selecting row 1 scrolls past the large image, so the ListView creates the detail and
        // comment rows; the second wait needs both to be present.
        list.setSelection(1);
        waitFor("the detail cell and comment section", () -> !find(list, HorizontalListImageCell.class).isEmpty()
                && text(find(list, SectionCell.class).get(0), R.id.title).startsWith("评论"));
        return page;
    }

    private static MainActivity tapFirstAlbum() {
        MainActivity activity = startApp();
        // The home list must be on top and hold at least one album cell before the tap, or get(0)
        // would throw.
        waitFor("the home list", () -> current() instanceof AlbumListView
                && !find(activity.getWindow().getDecorView(), BaseMixAlbumCell.class).isEmpty());
        find(current().getRootView(), BaseMixAlbumCell.class).get(0).performClick();
        return activity;
    }

    @Test
    public void tappingAnAlbumShowsItsImagesThreeARow() {
        tapFirstAlbum();
        BaseView album = current();
        assertTrue(album instanceof AlbumDetailListView);
        TextView title = (TextView) album.getRootView().findViewById(R.id.header_title);
        // The same title that openDetail routes album 1 with.
        assertEquals("风景壁纸", title.getText().toString());
        assertEquals(TextUtils.TruncateAt.MARQUEE, title.getEllipsize());
        // A marquee only runs on a selected TextView, so both the ellipsize mode and the selected
        // state are checked.
        assertTrue(title.isSelected());
        assertFalse(album.getPagingLoader().getRequest().buildUrl().contains("data_ref"));
        waitFor("the album's images", () -> find(album.getRootView(), CacheableImageView.class).size() >= 3);
        // The first page holds 30 items, the count the detail pager also starts with in
        // secondToLastPageFetchesTheAlbumsNextPage.
        assertEquals(30, album.getPagingLoader().getItems().size());
        // The first image's parent is its row; each row holds three image cells, all shown, each
        // tagged with its index within the row.
        ViewGroup row = (ViewGroup) find(album.getRootView(), CacheableImageView.class).get(0).getParent();
        assertEquals(3, row.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, row.getChildAt(i).getVisibility());
            assertEquals(i, row.getChildAt(i).getTag());
        }
    }

    /** Empties the own loader's memory cache, as a cold start does; Robolectric keeps it between tests. */
    private static void emptyMemoryCache() throws Exception {
        // Reflection is needed because memoryCache is a private field.
        Field cache = BitmapLruCache.class.getDeclaredField("memoryCache");
        cache.setAccessible(true);
        ((LruCache<?, ?>) cache.get(ImageCacheManager.getInstance().getBitmapCache())).evictAll();
    }

    @Test
    public void tappingAnImageShowsItsDetailAndSwipingChangesPage() throws Exception {
        // Runs before the app starts, so this test's image loads begin with an empty memory cache.
        emptyMemoryCache();
        MainActivity activity = tapFirstAlbum();
        waitFor("the album's images", () -> find(current().getRootView(), CacheableImageView.class).size() >= 3);
        // The second grid image is tapped, so the pager opens at position 1, whose item id is 102.
        find(current().getRootView(), CacheableImageView.class).get(1).performClick();
        ImageDetailView detail = (ImageDetailView) current();
        waitFor("the detail pager", () -> detail.getCurrentView() != null);
        assertEquals(1, detail.getCurrentPosition());
        ImageParallaxView page = (ImageParallaxView) detail.getCurrentView();
        assertEquals("102", page.getItemId());

        // the large image, from url_l (600x900), takes the screen width
        ImageView large = (ImageView) page.getRootView().findViewById(R.id.image);
        // The expected height keeps the 600x900 aspect at screen width, multiplied before dividing
        // so integer division loses nothing; a 480-pixel screen gives 720.
        int height = activity.getResources().getDisplayMetrics().widthPixels * 900 / 600;
        waitFor("the large image at screen width", () -> large.getDrawable() != null
                && large.getLayoutParams().height == height);
        // An intrinsic width of 600 shows the drawable is the full url_l image.
        assertEquals(600, large.getDrawable().getIntrinsicWidth());
        // saved where a thumbnail request of its url_l reads it back
        ImageDisplayRequest saved = new ImageDisplayRequest(detail.getPagingLoader().getItems().getJSONObject(1).getJSONObject("icon").getString("url_l"));
        saved.setThumbnail(true);
        // A thumbnail request's full URL is a local file path here, so the file existing proves
        // the large image was written to disk under that name.
        assertTrue(new File(saved.getFullUrl()).exists());

        shownPage(detail);
        View root = page.getRootView();
        // images 101..107 of album 1 but 102; this album and the next
        assertEquals(6, find(root, HorizontalListImageCell.class).size());
        ViewGroup albums = (ViewGroup) find(root, RelatedAlbumsCell.class).get(0).findViewById(R.id.list);
        assertEquals(View.VISIBLE, albums.getChildAt(1).getVisibility());
        assertEquals(View.GONE, albums.getChildAt(2).getVisibility());

        SectionCell section = find(root, SectionCell.class).get(0);
        assertEquals("评论 2", text(section, R.id.title));
        // With comments present, the title carries their count of 2 and the section's empty-text
        // content stays hidden.
        assertEquals(View.GONE, section.getContent().getVisibility());
        List<CommentCell> comments = find(root, CommentCell.class);
        assertEquals(2, comments.size());
        assertEquals("用户1: 第1条评论", text(comments.get(0), R.id.txt));
        assertEquals(View.GONE, comments.get(0).findViewById(R.id.user_type).getVisibility());
        assertEquals("用户2: 第2条评论", text(comments.get(1), R.id.txt));
        ImageView badge = (ImageView) comments.get(1).findViewById(R.id.user_type);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(R.drawable.icn_original, shadowOf(badge.getDrawable()).getCreatedFromResId());
        CacheableImageView avatar = (CacheableImageView) comments.get(0).findViewById(R.id.image);
        // The avatar's drawee hierarchy must round it as a circle.
        assertTrue(avatar.getHierarchy().getRoundingParams().getRoundAsCircle());

        // image 103 has no comments
        ((NestViewPager) detail.getRootView().findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals(2, detail.getCurrentPosition());
        // shownPage waits again because the new page loads its own detail and comments.
        section = find(shownPage(detail).getRootView(), SectionCell.class).get(0);
        assertEquals("103", ((ImageParallaxView) detail.getCurrentView()).getItemId());
        // Without comments, the title has no count and the section's content shows the empty-list
        // text.
        assertEquals("评论", text(section, R.id.title));
        assertEquals(View.VISIBLE, section.getContent().getVisibility());
        assertEquals("暂时没有评论", section.getContent().getText().toString());
    }

    private static boolean detailIn(NestViewPager pager, int position) {
        // The adapter returns null until it has built the page at that position.
        BaseView page = ((BasePagerView.ViewPagerAdapter) pager.getAdapter()).getView(position);
        if (page == null) {
            return false;
        }
        ListView list = find(page.getRootView(), ListView.class).get(0);
        // Row 1 is built fresh through the adapter, not taken from the screen, so this also works
        // for a page off screen; an adapter on its inner list is taken as the sign that the detail
        // is bound.
        View cell = list.getAdapter().getView(1, null, list);
        return ((AdapterView<?>) cell.findViewById(R.id.list)).getAdapter() != null;
    }

    @Test
    public void secondToLastPageFetchesTheAlbumsNextPage() {
        ImageDetailView detail = openDetail(0);
        NestViewPager pager = (NestViewPager) detail.getRootView().findViewById(R.id.pager);
        // The pager starts with the 30 items of album 1's first page.
        assertEquals(30, pager.getAdapter().getCount());
        // Selecting 27 makes the pager build its neighbour 28, whose detail is awaited before 28
        // itself is selected.
        pager.setCurrentItem(27);
        // the next page's own detail, which also runs the selection logic when it is current, is in
        waitFor("page 29's detail", () -> detailIn(pager, 28));
        // Sitting on 27 with 28 built fetches nothing; only selecting 28, the second to last of
        // 30, does.
        assertEquals(30, pager.getAdapter().getCount());
        pager.setCurrentItem(28);
        waitFor("the album's next page", () -> pager.getAdapter().getCount() > 30);
        // Ten more items arrive, and the loader and the pager adapter agree at 40.
        assertEquals(40, pager.getAdapter().getCount());
        assertEquals(40, detail.getPagingLoader().getItems().size());
        pager.setCurrentItem(39);
        // The wait compares the current view's type with 39 to know the last page is on screen;
        // afterwards the count stays 40, so reaching it fetches nothing more.
        waitFor("page 40", () -> detail.getCurrentView() != null && detail.getCurrentView().getType() == 39);
        assertEquals("140", ((ImageParallaxView) detail.getCurrentView()).getItemId());
        assertEquals(40, pager.getAdapter().getCount());
    }

    @Test
    public void pageWithoutALargeImageUrlTakesItFromTheItemsDetail() {
        startApp();
        // The item has only a small url and a next link, so the page has to fetch the item's
        // detail through next to learn its url_l.
        JSONObject icon = new JSONObject();
        icon.put("url", "http://127.0.0.1:" + server.getPort() + "/img/104_200x300.png");
        JSONObject item = new JSONObject();
        item.put("icon", icon);
        item.put("next", "http://gateway.example/?method=item.get&id=104");
        JSONArray items = new JSONArray();
        items.add(item);
        Navigator.open(ClickIntentFactory.createDetailIntent(null, items, 0));
        // The page writes url_l into this same JSONObject, which is why the wait can watch item
        // itself.
        waitFor("the page's detail", () -> item.containsKey("url_l"));
        // The expected URL is the same image path at the 600x900 size.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/img/104_600x900.png", item.getString("url_l"));
    }

    private static JSONArray detailItems(JSONObject item) {
        // Wraps one item in an array because ImageDetailCell.bind reads element 0 of a JSONArray.
        JSONArray items = new JSONArray();
        items.add(item);
        return items;
    }

    @Test
    public void detailCellsShowAgainForAnItemWithRelatedImagesAfterOneWithout() {
        MainActivity activity = startApp();
        ImageDetailCell cell = (ImageDetailCell) View.inflate(activity, R.layout.cell_image_detail, null);
        // RelatedAlbumCell is bound with the item itself rather than an array, and is built with
        // no attributes.
        RelatedAlbumCell albumTiles = new RelatedAlbumCell(activity, null);
        // An empty item has neither related_items nor albums, so both child cells and the album
        // tiles are hidden.
        cell.bind(detailItems(new JSONObject()), 0);
        albumTiles.bind(new JSONObject(), 0);
        assertEquals(View.GONE, cell.getChildAt(0).getVisibility());
        assertEquals(View.GONE, cell.getChildAt(1).getVisibility());
        assertEquals(View.GONE, albumTiles.getVisibility());

        JSONObject icon = new JSONObject();
        icon.put("url", "http://127.0.0.1:" + server.getPort() + "/img/105_200x300.jpg");
        JSONObject image = new JSONObject();
        image.put("icon", icon);
        JSONObject item = new JSONObject();
        item.put("related_items", detailItems(image));
        item.put("albums", detailItems(image));
        // Binding the same cells again with one related image and one album must show them again,
        // so the hidden state from the first bind must not stick.
        cell.bind(detailItems(item), 0);
        albumTiles.bind(item, 0);
        assertEquals(View.VISIBLE, cell.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, cell.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, albumTiles.getVisibility());
    }

    @Test
    public void tappingACommentOrItsAvatarOffersTheUpgrade() {
        ImageDetailView detail = openDetail(0);
        CommentCell comment = find(shownPage(detail).getRootView(), CommentCell.class).get(0);
        comment.performClick();
        // getLatestDialog returns the most recently shown dialog, so the second lookup below finds
        // the one opened by the avatar tap.
        TipDialog tip = (TipDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("下载更多高清美图，请升级到高级版", text(tip.getWindow().getDecorView(), R.id.content));
        tip.findViewById(R.id.cancel).performClick();
        // Cancel closes the dialog without starting a download.
        assertFalse(tip.isShowing());

        comment.findViewById(R.id.image).performClick();
        tip = (TipDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        DownloadManager dm = (DownloadManager) detail.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // The avatar tap alone queues nothing; only confirm adds one DownloadManager request,
        // after which the dialog closes.
        assertEquals(0, shadowOf(dm).getRequestCount());
        tip.findViewById(R.id.confirm).performClick();
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertFalse(tip.isShowing());
    }

    @Test
    public void tappingARelatedAlbumOpensIt() {
        ImageDetailView detail = openDetail(0);
        ViewGroup albums = (ViewGroup) find(shownPage(detail).getRootView(), RelatedAlbumsCell.class).get(0)
                .findViewById(R.id.list);
        // The second entry of the related albums list opens album 2; its title shows at once and
        // its 6 items after they load.
        albums.getChildAt(1).performClick();
        BaseView album = current();
        assertTrue(album instanceof AlbumDetailListView);
        assertEquals("城市夜景", text(album.getRootView(), R.id.header_title));
        waitFor("album 2", () -> album.getPagingLoader().getItems() != null);
        assertEquals(6, album.getPagingLoader().getItems().size());
    }
}
