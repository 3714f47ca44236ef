/*
 * Tests the detail page's download bar against the "download" counter kept in PrefHelper. download
 * taps the bar and checks that the DownloadDialog starts with the loading icon. It then waits for
 * the dialog to close and returns it, so each test can read the final icon, the counter and the
 * saved file. Every attempt raises the counter, including a failed one. Once the counter is 3, the
 * bar shows an upgrade TipDialog instead of downloading and the counter stays put. openDetail(0)
 * must run first so the bar exists.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import me.ixvelin.single.ui.framework.PrefHelper;
import me.ixvelin.single.ui.framework.StringUtil;
import me.ixvelin.single.ui.framework.UiConfig;
import me.ixvelin.single.ui.view.ImageDetailView;
import me.ixvelin.single.ui.view.TipDialog;
import me.ixvelin.single.ui.view.parallax.DownloadDialog;
import me.ixvelin.single5.R;

/** The detail page's download bar: the original into the download folder, within a trial of three. */
public class DownloadTrialTest extends AppTestBase {

    private static int icon(DownloadDialog dialog) {
        // Robolectric's shadow recovers the resource id the icon drawable was created from, so the
        // icon state can be compared by id.
        return shadowOf(dialog.getIconView().getDrawable()).getCreatedFromResId();
    }

    /** Taps the download bar and returns the download dialog it shows, once it has closed. */
    private static DownloadDialog download(ImageDetailView detail) {
        detail.getRootView().findViewById(R.id.download).performClick();
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.drawable.icn_loading_download, icon(dialog));
        // The dialog is returned already closed, so its icon shows how the download ended.
        waitFor("the download to end", () -> !dialog.isShowing());
        return dialog;
    }

    @Test
    public void downloadBarSavesTheOriginalIntoTheDownloadFolder() throws Exception {
        ImageDetailView detail = openDetail(0);
        DownloadDialog dialog = download(detail);
        assertEquals(R.drawable.icn_loading_complete, icon(dialog));
        assertEquals(1, PrefHelper.getInt("download", 0));
        // The saved name is StringUtil.hash of the large image's URL bytes plus ".jpg" in the
        // download directory. That URL is the server host with '?' removed, followed by the image
        // path.
        String url = server.getHost().replace("?", "") + "img/101_900x1350.jpg";
        File saved = new File(MyApplication.getInstance().getDownloadDirectory() + StringUtil.hash(url.getBytes()) + ".jpg");
        byte[] bytes = Files.readAllBytes(saved.toPath());
        assertTrue(bytes.length > 1000);
        // 0xFF 0xD8 opens every JPEG stream, so the file holds the image itself and not an error
        // page.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }

    @Test
    public void thirdDownloadIsTheLastThenTheUpgradeIsOffered() {
        ImageDetailView detail = openDetail(0);
        // Starting at 2 makes this download the third and last of the trial.
        PrefHelper.putInt("download", 2);
        download(detail);
        assertEquals(3, PrefHelper.getInt("download", 0));
        // With the counter at 3, the tap shows the TipDialog instead of a DownloadDialog. Neither
        // this tap nor the one after cancelling raises the counter.
        detail.getRootView().findViewById(R.id.download).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipDialog);
        assertTrue(tip.isShowing());
        assertEquals("下载更多高清美图，请升级到高级版", ((TextView) tip.findViewById(R.id.content)).getText().toString());
        assertEquals(3, PrefHelper.getInt("download", 0));
        tip.findViewById(R.id.cancel).performClick();
        detail.getRootView().findViewById(R.id.download).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertEquals(3, PrefHelper.getInt("download", 0));
    }

    @Test
    public void failedDownloadShowsTheUnfinishedIconAndSays() {
        ImageDetailView detail = openDetail(0);
        // The server is shared by all tests, so the flag that makes it fail the image is reset in
        // finally even if an assertion fails.
        server.setIconMissing(true);
        try {
            DownloadDialog dialog = download(detail);
            assertEquals(R.drawable.icn_loading_unfinished, icon(dialog));
        } finally {
            server.setIconMissing(false);
        }
        assertEquals("下载失败", toastText(UiConfig.getInstance().getActivity()));
        // The failed attempt still used one of the three downloads.
        assertEquals(1, PrefHelper.getInt("download", 0));
    }
}
