/*
 * Boots MainActivity through the base class and waits until the current UI view is an album list
 * with at least one album cell in the window. It then prints the server host, the header title,
 * the visible album cells, every album name the paging loader holds and the banner's entry count.
 */
package me.ixvelin.single.host;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;

import me.ixvelin.single.AppTestBase;
import me.ixvelin.single.ui.activity.MainActivity;
import me.ixvelin.single.ui.framework.UiConfig;
import me.ixvelin.single.ui.framework.baselistview.BannerCell;
import me.ixvelin.single.ui.view.AlbumListView;
import me.ixvelin.single.ui.view.BaseMixAlbumCell;
import me.ixvelin.single5.R;

/**
 * The start: runs the app under Robolectric against the API stand-in until the home list shows,
 * then prints what the screen shows. Run with: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        MainActivity activity = startApp();
        // Both parts must hold: the list can be the current view before any album cell has been
        // added to the window.
        waitFor("the home list", () -> UiConfig.getInstance().getCurrentView() instanceof AlbumListView
                && !find(activity.getWindow().getDecorView(), BaseMixAlbumCell.class).isEmpty());
        View screen = UiConfig.getInstance().getCurrentView().getRootView();
        System.out.println("API stand-in: " + server.getHost());
        System.out.println("Title: " + ((TextView) screen.findViewById(R.id.header_title)).getText());
        for (BaseMixAlbumCell cell : find(screen, BaseMixAlbumCell.class)) {
            // Cells that are not VISIBLE are skipped, so this lists what the screen shows, while
            // the loop below lists every album loaded.
            if (cell.getVisibility() == View.VISIBLE) {
                System.out.println("Album on screen: " + ((TextView) cell.findViewById(R.id.title)).getText());
            }
        }
        JSONArray albums = UiConfig.getInstance().getCurrentView().getPagingLoader().getItems();
        for (int i = 0; i < albums.size(); i++) {
            System.out.println("Album in the list: " + albums.getJSONObject(i).getString("name"));
        }
        // get(0) fails if no BannerCell is in the tree, since the wait above checks only for album
        // cells.
        BannerCell banner = find(screen, BannerCell.class).get(0);
        System.out.println("Banner entries: " + ((LinearLayout) banner.findViewById(R.id.layout)).getChildCount());
    }
}
