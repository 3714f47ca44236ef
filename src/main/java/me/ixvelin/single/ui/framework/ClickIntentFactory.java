/*
 * Builds the intents that Navigator.open reads: each names a screen class and carries its settings
 * in a ViewParams map under Navigator.KEY_VIEW_PARAMS. The detail intent also nests one ViewParams
 * per item for the pages inside it.
 */
package me.ixvelin.single.ui.framework;

import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import me.ixvelin.single.ui.view.AboutView;
import me.ixvelin.single.ui.view.AggrementView;
import me.ixvelin.single.ui.view.AlbumDetailListView;
import me.ixvelin.single.ui.view.AlbumListView;
import me.ixvelin.single.ui.view.ImageDetailView;
import me.ixvelin.single.ui.view.ImageParallaxView;
import me.ixvelin.single.ui.view.SettingView;

/**
 * Intents for Navigator.open, each carrying the ViewParams of the screen to open.
 */
public class ClickIntentFactory {

    /**
     * The screen is named by its fully qualified class name, which UiConfig.createView later loads
     * by reflection; a null title leaves the title key out.
     */
    private static ViewParams params(Class<?> view, String title) {
        ViewParams params = new ViewParams();
        params.setName(view.getName());
        if (title != null) {
            params.getParams().put("kViewParam_title", title);
        }
        return params;
    }

    private static Intent intent(ViewParams params) {
        Intent intent = new Intent();
        intent.putExtra(Navigator.KEY_VIEW_PARAMS, params);
        return intent;
    }

    public static Intent createMainIntent() {
        return intent(params(AlbumListView.class, null));
    }

    public static Intent createAlbumIntent(String title, String url) {
        ViewParams params = params(AlbumDetailListView.class, title);
        params.getParams().put("kViewParam_requestUrl", url);
        return intent(params);
    }

    /**
     * One detail page per item, opened at position; the pages page on with a copy of the loader.
     */
    public static Intent createDetailIntent(PagingLoader loader, JSONArray items, int position) {
        ViewParams params = params(ImageDetailView.class, null);
        List<ViewParams> subviews = new ArrayList<ViewParams>();
        // Example: three items and position 1 give three ImageParallaxView pages, each with its
        // item and the item's "next" URL, and the detail screen starts at the second.
        for (int i = 0; i < items.size(); i++) {
            JSONObject json = items.getJSONObject(i);
            ViewParams sub = params(ImageParallaxView.class, null);
            sub.getParams().put("kViewParam_json", json);
            // A missing "next" field stores null under the request URL key.
            sub.getParams().put("kViewParam_requestUrl", json.getString("next"));
            subviews.add(sub);
        }
        params.getParams().put("kViewParam_json", items);
        // Callers must pass a position within items; it is stored unchecked.
        params.getParams().put("kViewParam_current_index", position);
        params.getParams().put("kViewParam_subviews", subviews);
        // The handler key is set only when there is a loader, and then holds loader.copy() rather
        // than the caller's own loader.
        if (loader != null) {
            params.getParams().put("kViewParam_handler", loader.copy());
        }
        return intent(params);
    }

    public static Intent createSettingsIntent() {
        return intent(params(SettingView.class, "设置"));
    }

    public static Intent aboutIntent() {
        return intent(params(AboutView.class, "关于"));
    }

    public static Intent agreementIntent() {
        return intent(params(AggrementView.class, "用户协议"));
    }
}
