/*
 * Tests the full-screen viewer opened by tapping the detail page's large image. openViewer opens
 * the detail page at a position, clicks the image's parent and returns the dialog that appears.
 * shownPhoto finds the PhotoView that is on screen in the pager. The tests check the start index,
 * the zoom scales, paging that pulls the loader's next page, the download trial counter, the
 * already-saved answer and a download failure without network.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import me.ixvelin.single.ui.framework.PrefHelper;
import me.ixvelin.single.ui.framework.ViewPager;
import me.ixvelin.single.ui.view.ImageDetailView;
import me.ixvelin.single.ui.view.TipDialog;
import me.ixvelin.single.ui.view.parallax.DownloadDialog;
import me.ixvelin.single.ui.view.parallax.FullScreenImagePagerDialog;
import me.ixvelin.single.ui.view.parallax.photoview.PhotoView;
import me.ixvelin.single5.R;

/** The full-screen viewer opened from the detail page's large image. */
public class FullScreenViewerTest extends AppTestBase {

    /** Taps the large image of the detail page at position and returns the viewer it opens. */
    private static FullScreenImagePagerDialog openViewer(int position) {
        ImageDetailView detail = openDetail(position);
        View large = detail.getCurrentView().getRootView().findViewById(R.id.image);
        ((View) large.getParent()).performClick();
        FullScreenImagePagerDialog viewer = (FullScreenImagePagerDialog) ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        return viewer;
    }

    private static PhotoView shownPhoto(ViewPager pager) {
        for (PhotoView p : find(pager, PhotoView.class)) {
            // The page on screen is the one whose left edge equals the pager's scroll offset. A
            // null drawable means it has not loaded yet.
            if (p.getLeft() == pager.getScrollX() && p.getDrawable() != null) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void largeImageOpensTheViewerAtItsIndexAndPagesOn() {
        FullScreenImagePagerDialog viewer = openViewer(2);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // The viewer starts on the tapped index, 2, of the 30 items the loader already holds.
        assertEquals(30, pager.getAdapter().getCount());
        waitFor("the photo", () -> shownPhoto(pager) != null);
        PhotoView photo = shownPhoto(pager);
        // url_l of image 103 is 600x900; on the 320x470 screen the scales floor at 1, 1.5, 2
        assertEquals(900, photo.getDrawable().getIntrinsicHeight());
        assertEquals(2.0f, photo.getMaxScale(), 0.001f);
        assertEquals(1.5f, photo.getMidScale(), 0.001f);
        assertEquals(1.0f, photo.getMinScale(), 0.001f);

        pager.setCurrentItem(29);
        // Reaching the last item, 29, makes the loader fetch another page. The count goes from 30
        // to 40.
        waitFor("the loader's next page", () -> pager.getAdapter().getCount() > 30);
        assertEquals(40, pager.getAdapter().getCount());
        viewer.findViewById(R.id.cancel).performClick();
        assertFalse(viewer.isShowing());
    }

    @Test
    public void downloadSkipsAnImageAlreadySavedAndKeepsTheTrial() {
        FullScreenImagePagerDialog viewer = openViewer(0);
        // With the counter at 1, a fresh download raises it to 2.
        PrefHelper.putInt("download", 1);
        viewer.getDownloadButton().performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadDialog);
        waitFor("the download to end", () -> !progress.isShowing());
        assertEquals(2, PrefHelper.getInt("download", 0));
        // the saved picture is added to the media store's images
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(s.getUri())));

        viewer.getDownloadButton().performClick();
        // Downloading the same image again still raises the counter, from 2 to 3, and answers with
        // a toast instead of saving again.
        waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("图片已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(3, PrefHelper.getInt("download", 0));

        // At 3, the tap shows the TipDialog and the counter stays at 3.
        viewer.getDownloadButton().performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipDialog);
        assertTrue(tip.isShowing());
        assertEquals(3, PrefHelper.getInt("download", 0));
    }

    @Test
    public void downloadFailingForWantOfNetworkClosesItsProgressDialog() {
        FullScreenImagePagerDialog viewer = openViewer(0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports a disconnected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        viewer.getDownloadButton().performClick();
        // The failure is checked straight after the click with no wait. By then the toast is up
        // and the progress dialog has already closed.
        assertEquals("下载失败请重试", ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadDialog);
        assertFalse(progress.isShowing());
    }
}
