/*
 * Covers the paging, request-URL and link-routing rules that the list screens depend on. A helper
 * builds a fake page response with the total under info.num and a run of items with consecutive
 * ids. The loader test walks one whole cycle: a first-page request asks from offset 0 and its
 * answer replaces the items, a next-page request asks from an offset equal to the items held and
 * its answer appends, and canLoadMore turns false once the items reach the total. The routing test
 * opens an album link, checks that the loading mask hides once images arrive, then routes a
 * non-album link that must show a dialog and leave the screen unchanged.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import me.ixvelin.single.network.ApiRequest;
import me.ixvelin.single.network.ApiUrls;
import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single.ui.framework.PagingLoader;
import me.ixvelin.single.ui.framework.SimplePagingLoader;
import me.ixvelin.single.ui.framework.UiConfig;
import me.ixvelin.single.ui.framework.UrlRouter;
import me.ixvelin.single.ui.framework.baselistview.LoadingLayout;
import me.ixvelin.single.ui.view.AlbumDetailListView;
import me.ixvelin.single.ui.view.TipDialog;

/** The paging, request-url and link rules the list screens rest on. */
public class PagingAndRoutingTest extends AppTestBase {

    /**
     * num is the total across all pages, so page(40, 30, 10) gives a total of 40 and items with
     * ids 30 through 39.
     */
    private static JSONObject page(int num, int first, int count) {
        JSONObject json = new JSONObject();
        JSONObject info = new JSONObject();
        info.put("num", num);
        json.put("info", info);
        JSONArray items = new JSONArray();
        for (int i = first; i < first + count; i++) {
            JSONObject item = new JSONObject();
            item.put("id", i);
            items.add(item);
        }
        json.put("item", items);
        return json;
    }

    @Test
    public void firstPageReplacesNextPageAppendsEmptyFirstPageClears() {
        PagingLoader loader = new SimplePagingLoader();
        loader.setUrl("http://gateway.example/?method=album.get&id=1");
        assertEquals("0", loader.getFirstPageRequest().getParams().get("offset"));
        loader.handleResponse(page(40, 0, 30));
        assertEquals(30, loader.getItems().size());
        assertEquals(40, loader.getTotal());
        assertTrue(loader.canLoadMore());

        // Offset 30 equals the 30 items already held, so the next page starts right after them.
        assertEquals("30", loader.getNextPageRequest().getParams().get("offset"));
        loader.handleResponse(page(40, 30, 10));
        assertEquals(40, loader.getItems().size());
        // The last item has id 39, which shows the second page was appended after the first and
        // did not replace it.
        assertEquals(39, loader.getItems().getJSONObject(39).getIntValue("id"));
        assertFalse(loader.canLoadMore());

        // The request is discarded, but asking for it puts the loader back into first-page mode,
        // so the next answer replaces the 40 items with 30 instead of appending.
        loader.getFirstPageRequest();
        loader.handleResponse(page(40, 0, 30));
        assertEquals(30, loader.getItems().size());
        assertEquals(0, loader.getItems().getJSONObject(0).getIntValue("id"));

        loader.getFirstPageRequest();
        // An empty first page with a total of 0 leaves the loader empty, with nothing more to
        // load.
        loader.handleResponse(page(0, 0, 0));
        assertTrue(loader.isEmpty());
        assertEquals(0, loader.getTotal());
        assertFalse(loader.canLoadMore());
    }

    @Test
    public void requestUrlCarriesParamsParsedFromALink() {
        ApiRequest request = ApiRequest.fromUrl("http://gateway.example/?method=album.get&id=3&offset=0");
        assertEquals("3", request.getParams().get("id"));
        // The dotted method from the link comes back as the underscored method name.
        assertEquals("album_get", request.getMethodName());
        String url = request.buildUrl();
        // The built URL starts at the default host with build as the first parameter, whatever
        // host the link named, and then carries the parsed parameters.
        assertTrue(url, url.startsWith(ApiUrls.getDefaultHost() + "build="));
        assertTrue(url, url.contains("&method=album.get") && url.contains("&id=3") && url.contains("&offset=0"));
    }

    @Test
    public void albumLinkOpensWithLoadingMaskOtherLinkOffersUpgrade() {
        startApp();
        UrlRouter.route("http://gateway.example/?method=album.get&id=3&data_ref=search", "动漫壁纸");
        BaseView album = UiConfig.getInstance().getCurrentView();
        assertTrue(album instanceof AlbumDetailListView);
        // the loading mask covers the list until the page arrives
        LoadingLayout loading = find(album.getRootView(), LoadingLayout.class).get(0);
        // Child 1 of the loading layout is the mask, which is visible right after routing, before
        // the page has arrived.
        assertEquals(View.VISIBLE, loading.getChildAt(1).getVisibility());
        waitFor("the album's images", () -> album.getPagingLoader().getItems() != null);
        assertEquals(3, album.getPagingLoader().getItems().size());
        assertEquals(View.GONE, loading.getChildAt(1).getVisibility());

        UrlRouter.route("http://gateway.example/?method=item.get&id=301&data_ref=x", "x");
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(UiConfig.getInstance().getCurrentView() == album);
    }
}
