/*
 * Tests the app's start and the home album list on a shown window. startHome turns on touch mode,
 * starts the app, shows its window and waits until AlbumListView has album cells. The tests cover
 * the settings button, the two-a-row album cells, the wrapping banner and pull-to-refresh through
 * real touch events. They also cover a tap with a few pixels of jitter, the empty answer with
 * reload on tap, and the back-to-top button. server.setNoAlbums is shared state, so albumsBack
 * resets it after each test.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import me.ixvelin.single.network.ApiRequest;
import me.ixvelin.single.ui.activity.MainActivity;
import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single.ui.framework.NestViewPager;
import me.ixvelin.single.ui.framework.UiConfig;
import me.ixvelin.single.ui.framework.baselistview.BannerCell;
import me.ixvelin.single.ui.framework.baselistview.LoadingNothingView;
import me.ixvelin.single.ui.framework.baselistview.PullListLayout;
import me.ixvelin.single.ui.framework.baselistview.RefreshHeaderView;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.image.ImageCacheManager;
import me.ixvelin.single.ui.view.AlbumDetailListView;
import me.ixvelin.single.ui.view.AlbumListView;
import me.ixvelin.single.ui.view.BaseMixAlbumCell;
import me.ixvelin.single.ui.view.SettingView;
import me.ixvelin.single5.R;

/** The start, and the home screen: albums for the keyword, the banner, refresh, empty answer, back to top. */
public class HomeTest extends AppTestBase {

    /**
     * Set by startHome, or directly by the empty-answer test, which starts the app without waiting
     * for albums.
     */
    private MainActivity activity;

    @After
    public void albumsBack() {
        server.setNoAlbums(false);
    }

    private static BaseView current() {
        return UiConfig.getInstance().getCurrentView();
    }

    private View screen() {
        return current().getRootView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void startHome() {
        // a finger, as on a phone
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        activity = startApp();
        // The window is shown so views get real sizes and positions, which the drags and location
        // lookups below rely on.
        showWindow(activity);
        waitFor("the home list", () -> current() instanceof AlbumListView
                && !find(screen(), BaseMixAlbumCell.class).isEmpty());
    }

    /** A finger drag on the view from y0 to y1 in steps of 20 px. */
    private static void drag(View v, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        int step = y1 > y0 ? 20 : -20;
        for (int y = y0 + step; y != y1 + step; y += step) {
            t += 20;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        t += 300;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y1, 0));
    }

    @Test
    public void appStartsOnTheHomeScreen() {
        startHome();
        // ApiRequest's static fields and the original-image directory are set up during start, so
        // they can be checked once the home list is up.
        assertEquals("official", ApiRequest.channel);
        assertEquals("1.0", ApiRequest.buildVersion);
        assertEquals("1", ApiRequest.appVersion);
        assertEquals("single5", ApiRequest.appName);
        assertTrue(ImageCacheManager.ORIGINAL_DIR.startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
        assertTrue(new File(ImageCacheManager.ORIGINAL_DIR).isDirectory());

        View home = screen();
        assertEquals(activity.getString(R.string.app_name), text(home, R.id.header_title));
        assertEquals(Color.parseColor("#3a6ea5"), ((ColorDrawable) home.findViewById(R.id.header).getBackground()).getColor());
        ImageButton back = (ImageButton) home.findViewById(R.id.back);
        // The header's back button shows the settings icon and opens SettingView. Back then
        // returns to the album list.
        assertEquals(R.drawable.bt_setting, shadowOf(back.getDrawable()).getCreatedFromResId());
        CacheableImageView image = (CacheableImageView) find(home, BaseMixAlbumCell.class).get(0).findViewById(R.id.image1);
        // This waits until Fresco has set an image in the first cell's hierarchy.
        waitFor("a picture through Fresco", () -> image.getHierarchy().hasImage());

        back.performClick();
        assertTrue(current() instanceof SettingView);
        activity.onBackPressed();
        assertTrue(current() instanceof AlbumListView);
    }

    @Test
    public void homeListsAlbumsTwoARowWithAnEndlessBanner() {
        startHome();
        JSONArray albums = current().getPagingLoader().getItems();
        assertEquals(4, albums.size());
        ViewGroup row = (ViewGroup) find(screen(), BaseMixAlbumCell.class).get(0).getParent();
        // The two cells of a row use different layouts. The first shows thumbnails image1 to
        // image4 with image5 hidden, while the second hides image1 and shows image5 as a cover.
        BaseMixAlbumCell grid = (BaseMixAlbumCell) row.getChildAt(0);
        BaseMixAlbumCell cover = (BaseMixAlbumCell) row.getChildAt(1);
        assertEquals("风景壁纸", text(grid, R.id.title));
        assertEquals("37", text(grid, R.id.favedCont));
        assertEquals("40", text(grid, R.id.num));
        assertEquals(View.VISIBLE, grid.findViewById(R.id.image4).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.image5).getVisibility());
        assertEquals("动漫壁纸", text(cover, R.id.title));
        assertEquals(View.GONE, cover.findViewById(R.id.image1).getVisibility());
        assertEquals(View.VISIBLE, cover.findViewById(R.id.image5).getVisibility());

        BannerCell banner = find(screen(), BannerCell.class).get(0);
        LinearLayout dots = (LinearLayout) banner.findViewById(R.id.layout);
        // The banner has three pages and one dot each, with the first dot selected at start.
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        NestViewPager pager = (NestViewPager) banner.findViewById(R.id.pager);
        // Paging back from the first page wraps to the third, so dot 2 becomes selected and dot 0
        // clears.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        View first = pageOnScreen(pager);
        // The new page must be on screen before it is clicked. Otherwise the click could reach the
        // old page.
        waitFor("the banner page", () -> pageOnScreen(pager) != null && pageOnScreen(pager) != first);
        pageOnScreen(pager).performClick();
        waitFor("the album page", () -> current() instanceof AlbumDetailListView);
        assertEquals("星空壁纸", text(screen(), R.id.header_title));
        activity.onBackPressed();
        assertTrue(current() instanceof AlbumListView);
    }

    private static View pageOnScreen(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page counts only if it sits at the current scroll offset and has been laid out
            // with a width.
            if (page.getLeft() == pager.getScrollX() && page.getWidth() > 0) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void pullPastTheThresholdRefreshes() {
        startHome();
        PullListLayout pull = (PullListLayout) screen().findViewById(R.id.pull_list_layout);
        RefreshHeaderView header = pull.getRefreshHeaderView();
        JSONArray before = current().getPagingLoader().getItems();

        // A 60 px pull stays under the refresh threshold. The header springs back to padding 0 and
        // state Normal, and the loader keeps the same item array.
        drag(pull, 100, 160);
        waitFor("the header back", () -> header.getPaddingTop() == 0);
        assertEquals(PullListLayout.PullState.Normal, header.getState());
        assertSame(before, current().getPagingLoader().getItems());

        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A 160 px pull, from 100 to 260 with no time passing, reaches Ready.
        for (int y = 120; y <= 260; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertEquals(PullListLayout.PullState.Ready, header.getState());
        assertEquals("可以松手了", text(header, R.id.title));
        // Releasing in Ready starts Loading. When the reload ends, the loader holds a new array of
        // four albums and the header is back to Normal.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 260, 0));
        assertEquals(PullListLayout.PullState.Loading, header.getState());
        assertEquals("正在加载", text(header, R.id.title));
        waitFor("the list replaced", () -> current().getPagingLoader().getItems() != before);
        assertEquals(4, current().getPagingLoader().getItems().size());
        assertEquals(PullListLayout.PullState.Normal, header.getState());
    }

    @Test
    public void tapWithASmallJitterAtTheTopOpensTheAlbum() {
        startHome();
        PullListLayout pull = (PullListLayout) screen().findViewById(R.id.pull_list_layout);
        int[] at = new int[2];
        int[] cell = new int[2];
        pull.getLocationInWindow(at);
        find(screen(), BaseMixAlbumCell.class).get(0).getLocationInWindow(cell);
        // The touch point lies 30 px inside the first cell, in the pull layout's coordinates. The
        // 3 px move within 60 ms must still count as a tap that opens the album rather than start
        // a pull.
        float x = cell[0] - at[0] + 30, y = cell[1] - at[1] + 30;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, y + 3, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + 3, 0));
        waitFor("the album", () -> current() instanceof AlbumDetailListView);
    }

    @Test
    public void emptyAnswerShowsTheEmptyViewAndATapLoadsAgain() {
        server.setNoAlbums(true);
        activity = startApp();
        // The wait needs both the album screen and a visible empty view, since the empty answer
        // arrives after the screen is shown.
        waitFor("the empty view", () -> current() instanceof AlbumListView
                && find(screen(), LoadingNothingView.class).get(0).getVisibility() == View.VISIBLE);
        LoadingNothingView empty = find(screen(), LoadingNothingView.class).get(0);
        assertEquals("这里空空如也", text(empty, R.id.title));

        server.setNoAlbums(false);
        // The flag is cleared before the tap, so the reload the tap starts gets the four albums
        // and the empty view hides.
        empty.performClick();
        waitFor("the albums", () -> !find(screen(), BaseMixAlbumCell.class).isEmpty());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(4, current().getPagingLoader().getItems().size());
    }

    /** The home list has too few rows to scroll that far, so this runs on the 40-image album. */
    @Test
    public void backToTopShowsAfterScrollingDownAndGoesBackToTop() {
        startHome();
        find(screen(), BaseMixAlbumCell.class).get(0).performClick();
        waitFor("the album", () -> current() instanceof AlbumDetailListView && current().getPagingLoader().getItems() != null);
        PullListLayout pull = (PullListLayout) screen().findViewById(R.id.pull_list_layout);
        ListView list = pull.getListView();
        ImageButton top = pull.getTopButton();
        waitFor("the rows", () -> list.getChildCount() > 2);
        assertEquals(View.GONE, top.getVisibility());
        // Up to three 340 px upward drags, stopping as soon as the button shows. The always-true
        // wait gives pending scroll work a turn before the next drag.
        for (int i = 0; i < 3 && top.getVisibility() != View.VISIBLE; i++) {
            drag(list, 400, 60);
            waitFor("the scroll", () -> true);
        }
        assertEquals(View.VISIBLE, top.getVisibility());
        assertTrue(list.getFirstVisiblePosition() > 5);
        // The button scrolls the list back to position 0 and hides again.
        top.performClick();
        waitFor("the top", () -> list.getFirstVisiblePosition() == 0);
        assertEquals(View.GONE, top.getVisibility());
    }
}
