/*
 * Routes a clicked URL: it removes every data_ref query parameter, opens the album page when the
 * "method" parameter is album.get, and otherwise shows the upgrade dialog. For example,
 * "x?method=album.get&data_ref=a&id=1" becomes "x?method=album.get&id=1" and opens an album page
 * titled with the given title. An empty URL does nothing.
 */
package me.ixvelin.single.ui.framework;

import android.net.Uri;

import me.ixvelin.single.MyApplication;
import me.ixvelin.single.ui.activity.TopActivity;

public class UrlRouter {
    public static void route(String url,String title){
        if(!StringUtil.isEmpty(url)){
            url = url.replaceAll("((/?|&)data_ref=(?:[^&]*)(?=&|$))", "");
            if("album.get".equals(Uri.parse(url).getQueryParameter("method"))){
                Navigator.open(ClickIntentFactory.createAlbumIntent(title,url));
            }else{
                MyApplication.showUpgradeDialog(TopActivity.getInstance(), null, null);
            }
        }
    }
}
