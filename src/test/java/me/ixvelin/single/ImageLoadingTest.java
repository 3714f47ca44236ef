/*
 * Tests ImageLoader2 and CacheableImageView with Fresco, HttpDownloader resuming into a file or
 * into memory, the fade-in path that caches to ORIGINAL_DIR and then serves from memory, a failed
 * load, and ImageDownloader with ImageCacheManager's size count and clear. The test server serves
 * images named id_WxH, so decoded sizes can be checked against the name. Listener records the size
 * and failures the loaders report, and the tests poll it through waitFor. Each test gets a fresh
 * plain Activity to host its views.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.imagepipeline.image.CloseableImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.ixvelin.single.ui.image.AutoPlayDrawable;
import me.ixvelin.single.ui.image.ByteCollector;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.image.FileDownloadSink;
import me.ixvelin.single.ui.image.HttpDownloader;
import me.ixvelin.single.ui.image.ImageCacheManager;
import me.ixvelin.single.ui.image.ImageDisplayRequest;
import me.ixvelin.single.ui.image.ImageLoader2;
import me.ixvelin.single.ui.view.parallax.ImageDownloader;

/** The two image loaders, the downloader and the image cache, against the stand-in's images. */
public class ImageLoadingTest extends AppTestBase {

    /**
     * The fields are volatile because the loaders may report from other threads while waitFor
     * polls them on the test thread.
     */
    static class Listener extends ImageDisplayRequest.NoopImageListener {
        volatile int width, height, failed;

        @Override
        public void onSizeKnown(int w, int h, ImageView control) {
            width = w;
            height = h;
        }

        @Override
        public void onFailed() {
            // Counts failures, so a test can wait until at least one has been reported.
            failed++;
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + "/img/" + path;
    }

    private static ImageDisplayRequest request(String url, boolean fadeIn, Listener listener) {
        ImageDisplayRequest r = new ImageDisplayRequest(url);
        r.fadeIn = fadeIn;
        r.setListener(listener);
        return r;
    }

    @Test
    public void plainRequestReachesTheViewThroughFresco() {
        CacheableImageView view = new CacheableImageView(activity);
        // The view gets a fixed 100x100 size and a shown window so Fresco attaches and delivers
        // the final image.
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
        showWindow(activity);
        Listener listener = new Listener();
        ImageLoader2.getInstance().display(request(url("7001_40x60.jpg"), false, listener), view);
        waitFor("the final image", () -> listener.width > 0);
        // 7001_40x60.jpg decodes to 40 wide and 60 high, as its name says.
        assertEquals(60, listener.height);
        assertEquals(40, listener.width);
        assertTrue(view.getHierarchy().hasImage());

        // a final image that is not a static bitmap, such as an animated one
        view.getListener().onFinalImageSet("animated", new CloseableImage() {
            public int getSizeInBytes() {
                return 0;
            }

            public void close() {
            }

            public boolean isClosed() {
                return false;
            }

            public int getWidth() {
                return 12;
            }

            public int getHeight() {
                return 34;
            }
        }, null);
        assertEquals(12, listener.width);
        assertEquals(34, listener.height);
    }

    @Test
    public void resumedDownloadsKeepTheBytesAlreadyThere() throws Exception {
        byte[] whole;
        try (InputStream in = new URL(url("7005_80x80.png")).openStream()) {
            whole = in.readAllBytes();
        }
        File file = new File(ImageCacheManager.ORIGINAL_DIR, "part.png");
        // The file starts with the first 100 bytes of the image. The 100 passed to download
        // matches those bytes already present.
        Files.write(file.toPath(), Arrays.copyOf(whole, 100));
        assertTrue(new HttpDownloader().download(url("7005_80x80.png"), 30, 100, new FileDownloadSink(file.getPath())).isSuccess());
        // After the download the file equals the whole image, so the rest was appended without
        // duplicating or losing the first 100 bytes.
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));

        ByteCollector collector = new ByteCollector();
        // The collector is told the full length and given the same first 100 bytes, so the resumed
        // download must complete it in memory.
        collector.onProgress(0, whole.length);
        collector.write(whole, 0, 100);
        assertTrue(new HttpDownloader().download(url("7005_80x80.png"), 30, 100, collector).isSuccess());
        assertArrayEquals(whole, collector.getResult());
    }

    @Test
    public void fadeInRequestDownloadsToFileThenComesFromMemory() {
        ImageView view = new ImageView(activity);
        Listener listener = new Listener();
        ImageDisplayRequest r = request(url("7002_30x50.png"), true, listener);
        ImageLoader2.getInstance().display(r, view);
        waitFor("the image", () -> listener.width > 0);
        assertEquals(50, listener.height);
        // A fade-in request saves the download under ORIGINAL_DIR with the request's file name
        // before decoding it at 30x50.
        assertTrue(new File(ImageCacheManager.ORIGINAL_DIR + r.getFileName()).length() > 0);
        assertEquals(30, view.getDrawable().getIntrinsicWidth());
        assertEquals(50, view.getDrawable().getIntrinsicHeight());

        ImageView again = new ImageView(activity);
        Listener second = new Listener();
        // The second request for the same URL gets an AutoPlayDrawable and its size with no wait,
        // so it came from memory.
        ImageLoader2.getInstance().display(request(url("7002_30x50.png"), true, second), again);
        assertTrue(again.getDrawable() instanceof AutoPlayDrawable);
        assertEquals(30, second.width);
    }

    @Test
    public void missingImageFailsAndLeavesNoFile() {
        ImageView view = new ImageView(activity);
        Listener listener = new Listener();
        ImageDisplayRequest r = request(url("missing.jpg"), true, listener);
        ImageLoader2.getInstance().display(r, view);
        waitFor("the failure", () -> listener.failed > 0);
        assertFalse(new File(r.getFullUrl()).exists());
        // After a failure, no size is ever reported.
        assertEquals(0, listener.width);
    }

    @Test
    public void downloaderSavesFileCacheCountsItClearEmptiesIt() {
        ImageCacheManager cache = ImageCacheManager.getInstance();
        // Other files may already be cached, so the size is compared against this starting value.
        long before = cache.getCacheSize();
        final List<Float> progress = new ArrayList<Float>();
        final String[] done = new String[1];
        String path = ImageCacheManager.ORIGINAL_DIR + "saved.png";
        ImageDownloader downloader = new ImageDownloader();
        downloader.setListener(new ImageDownloader.DownloadListener() {
            public void onFailed() {
                done[0] = "failed";
            }

            public void onProgress(float p) {
                progress.add(p);
            }

            public void onCompleted(String saved) {
                done[0] = saved;
            }
        });
        downloader.execute(url("7004_600x600.png"), path);
        waitFor("the download", () -> done[0] != null);
        assertEquals(path, done[0]);
        assertFalse(progress.isEmpty());
        // Progress comes as fractions above 0 and ending at most 1.
        assertTrue(progress.get(0) > 0 && progress.get(progress.size() - 1) <= 1);
        File file = new File(path);
        assertTrue(file.length() > 0);
        // The cache size grows by exactly the saved file's length.
        assertEquals(before + file.length(), cache.getCacheSize());

        // Clearing removes the saved file and brings the size to 0, but keeps ORIGINAL_DIR as a
        // directory.
        cache.clearCache();
        assertEquals(0, cache.getCacheSize());
        assertFalse(file.exists());
        assertTrue(new File(ImageCacheManager.ORIGINAL_DIR).isDirectory());
    }
}
