/*
 * Opens the settings screen from the home list and checks its four rows in order: clear cache,
 * agreement, upgrade and about. Helpers collect the rows as the parents of the TextViews with id
 * text on the current view. Another helper seeds the image cache directory with a file of a chosen
 * size, so the cache row shows a known figure. Confirming the clear dialog deletes the file and
 * resets the figure, cancelling keeps both, and an empty cache asks without a size. The upgrade
 * tests read the download request that the upgrade row enqueues, checking the server's apk url or
 * the fallback used when that url is empty.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single.ui.framework.PrefHelper;
import me.ixvelin.single.ui.framework.UiConfig;
import me.ixvelin.single.ui.image.ImageCacheManager;
import me.ixvelin.single.ui.view.AboutView;
import me.ixvelin.single.ui.view.AggrementView;
import me.ixvelin.single.ui.view.AlbumListView;
import me.ixvelin.single.ui.view.SettingView;
import me.ixvelin.single5.R;

public class SettingsTest extends AppTestBase {
    /**
     * Set by openSettings, and used by the tests to read resources, the package info and system
     * services.
     */
    private Activity activity;

    private static BaseView current() {
        return UiConfig.getInstance().getCurrentView();
    }

    /** Starts the app and taps the home screen's settings button. */
    private void openSettings() {
        activity = startApp();
        waitFor("the home screen", () -> current() instanceof AlbumListView);
        // On the home screen, the view with id back leads to settings, as the wait that follows
        // shows.
        current().findViewById(R.id.back).performClick();
        // The screen change alone is not enough, because later steps pick rows by index and need
        // all four present.
        waitFor("the settings rows", () -> current() instanceof SettingView && rows().size() == 4);
    }

    /** The rows of the settings list on screen, in order. */
    private static List<View> rows() {
        List<View> out = new ArrayList<View>();
        for (TextView t : find(current().getRootView(), TextView.class)) {
            if (t.getId() == R.id.text) {
                // The row is the TextView's parent, so clicks and hint lookups act on the whole
                // row.
                out.add((View) t.getParent());
            }
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static File cachedFile(int bytes) throws Exception {
        File f = new File(ImageCacheManager.cacheDir, "earlier.jpg");
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        // setLength gives the file that size without writing any content, and only the length
        // matters for the figure shown.
        raf.setLength(bytes);
        raf.close();
        return f;
    }

    @Test
    public void settingsRowsAndClearCache() throws Exception {
        // 3 * 1048576 / 2 is 1572864 bytes, which at 1048576 bytes per MB with two decimals shows
        // as 1.50MB.
        File f = cachedFile(3 * 1048576 / 2);
        openSettings();
        waitFor("the cache size", () -> text(rows().get(0), R.id.hint).equals("1.50MB"));
        String[] names = {"清除缓存", "用户协议", "升级到高级版", "关于"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(rows().get(i), R.id.text));
        }
        assertEquals(activity.getResources().getColor(R.color.light_red),
                ((TextView) rows().get(2).findViewById(R.id.text)).getCurrentTextColor());
        rows().get(0).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // When the cache is not empty, the prompt adds the size that can be freed on a second
        // line, while the empty-cache test expects the first line alone.
        assertEquals("删除手机中的缓存文件\n可释放1.50MB的存储", text(dialog, R.id.content));
        dialog.findViewById(R.id.confirm).performClick();
        waitFor("the cleared size", () -> text(rows().get(0), R.id.hint).equals("0.00MB"));
        assertFalse(f.exists());
    }

    @Test
    public void cancelKeepsCache() throws Exception {
        File f = cachedFile(1048576);
        openSettings();
        waitFor("the cache size", () -> text(rows().get(0), R.id.hint).equals("1.00MB"));
        rows().get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancel only closes the dialog, so both the file and the shown figure stay as they were.
        waitFor("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(f.exists());
        assertEquals("1.00MB", text(rows().get(0), R.id.hint));
    }

    @Test
    public void emptyCacheAsksWithoutSize() {
        openSettings();
        rows().get(0).performClick();
        assertEquals("删除手机中的缓存文件", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
    }

    @Test
    public void agreementShowsTextWithAppName() {
        openSettings();
        rows().get(1).performClick();
        waitFor("the agreement text", () -> current() instanceof AggrementView
                && text(current().getRootView(), R.id.aggrement).length() > 0);
        String shown = text(current().getRootView(), R.id.aggrement);
        String name = activity.getString(R.string.app_name);
        assertTrue(shown, shown.startsWith(name + "用户协议\n") && shown.contains("欢迎使用" + name + "。"));
        assertFalse(shown.contains("#"));
        assertEquals("用户协议", text(current().getRootView(), R.id.header_title));
    }

    @Test
    public void aboutShowsVersion() throws Exception {
        openSettings();
        rows().get(3).performClick();
        assertTrue(current() instanceof AboutView);
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("当前版本" + version, text(current().getRootView(), R.id.about));
    }

    private DownloadManager.Request upgrade() {
        // Tapping the upgrade row must enqueue exactly one download, whose id is read back from
        // the downloadAndInstall preference to fetch the request.
        rows().get(2).performClick();
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        return shadowOf(dm).getRequest(PrefHelper.getLong("downloadAndInstall", -1));
    }

    @Test
    public void upgradeDownloadsServerApk() {
        openSettings();
        // The version answer stores the apk url that the upgrade row then downloads, so it has to
        // arrive before the tap.
        waitFor("the version answer", () -> PrefHelper.getValue("ixvelin_apk_url") != null);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/apk/ixvelin.apk", shadowOf(upgrade()).getUri().toString());
    }

    @Test
    public void upgradeWithoutUrlDownloadsDefault() {
        openSettings();
        waitFor("the version answer", () -> PrefHelper.getValue("ixvelin_apk_url") != null);
        // An empty stored url makes the upgrade row fall back to a fixed default download address.
        PrefHelper.putString("ixvelin_apk_url", "");
        assertEquals("http://www.app.example/app.apk", shadowOf(upgrade()).getUri().toString());
    }
}
