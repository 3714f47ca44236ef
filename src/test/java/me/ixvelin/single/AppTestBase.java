/*
 * Gives each test class one running ApiStub and the helpers the UI tests share. Tests start
 * MainActivity through startApp, or reach a detail pager through openDetail. They call waitFor
 * after each action that loads data, and locate views by class with find, since cells repeat.
 * Crouton's queue is cleared after every test.
 */
package me.ixvelin.single;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiStub;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import me.ixvelin.single.ui.activity.MainActivity;
import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single.ui.framework.ClickIntentFactory;
import me.ixvelin.single.ui.framework.Navigator;
import me.ixvelin.single.ui.framework.ToastView;
import me.ixvelin.single.ui.framework.UiConfig;
import me.ixvelin.single.ui.framework.UrlRouter;
import me.ixvelin.single.ui.view.ImageDetailView;
import me.ixvelin.single5.R;

/**
 * Starts the API stand-in on a free loopback port, points the app at it through its setting, and
 * drives the main looper while the app's threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; tests read the chosen one back with getPort.
        server = ApiStub.start(0);
        // Set before any test builds an activity, so every start in the class sees it.
        System.setProperty("me.ixvelin.single.apiHost", server.getHost());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The toast library keeps its queue across tests, while each test's looper starts empty. */
    @After
    public void clearToasts() {
        Crouton.cancelAllCroutons();
    }

    protected static MainActivity startApp() {
        // setup runs the activity through create, start, resume and visible before returning.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Tells the activity's window it is visible, as the window manager does; Fresco loads only then. */
    protected static void showWindow(Activity activity) {
        ((ViewRootImpl) activity.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
    }

    /** Starts the app and opens album 1, then its image detail pager at position, as taps on them do. */
    protected static ImageDetailView openDetail(int position) {
        startApp();
        UrlRouter.route("http://gateway.example/?method=album.get&id=1", "风景壁纸");
        BaseView album = UiConfig.getInstance().getCurrentView();
        waitFor("album 1", () -> album.getPagingLoader().getItems() != null);
        Navigator.open(ClickIntentFactory.createDetailIntent(album.getPagingLoader(), album.getPagingLoader().getItems(), position));
        ImageDetailView detail = (ImageDetailView) UiConfig.getInstance().getCurrentView();
        waitFor("the detail page", () -> detail.getCurrentView() != null);
        return detail;
    }

    /** Runs the main looper (advancing its clock) until the condition holds; fails after 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, so the 20 s cap holds however far idleFor moves the
        // looper clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each turn moves the looper clock 50 ms, running delayed posts and animations, then
            // sleeps 10 ms of real time so network and decode threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Once the condition holds, tasks already due are run, so follow-up posts of the same
        // result finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the toast the app shows in the activity, once the toast library has posted it. */
    protected static String toastText(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Waits for a ToastView to appear under the decor view, then reads its txt view.
        waitFor("the toast", () -> !find(decor, ToastView.class).isEmpty());
        return ((TextView) find(decor, ToastView.class).get(0).findViewById(R.id.txt)).getText().toString();
    }

    /** Every view of the given class under root, in tree order. */
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // Pre-order, depth first: a match is added before its children, and root itself counts.
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }
}
