/*
 * Drives the running app through the navigator and the request sender, checking only what a user
 * or caller can observe. The first test opens the about screen from the home list and expects it
 * as the current view on pager page 1. It then presses back twice: the first press returns to the
 * same home instance and leaves one adapter page, the second reports that nothing was popped. The
 * second test records successes and failures in two lists through a listener, waits for answers,
 * and finally points the API host at a closed port to force a failure.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import me.ixvelin.single.network.ApiMethod;
import me.ixvelin.single.network.ApiRequest;
import me.ixvelin.single.network.ApiResponse;
import me.ixvelin.single.ui.activity.MainActivity;
import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single.ui.framework.ClickIntentFactory;
import me.ixvelin.single.ui.framework.Navigator;
import me.ixvelin.single.ui.framework.RequestSender;
import me.ixvelin.single.ui.framework.UiConfig;
import me.ixvelin.single.ui.view.AboutView;
import me.ixvelin.single.ui.view.AlbumListView;

/** Navigator's screen stack and RequestSender's answers. */
public class NavigationTest extends AppTestBase {

    @Test
    public void navigatorStacksScreensAndBackUnwinds() {
        startApp();
        UiConfig config = UiConfig.getInstance();
        BaseView home = config.getCurrentView();
        assertTrue(home instanceof AlbumListView);
        Navigator.open(ClickIntentFactory.aboutIntent());
        assertTrue(config.getCurrentView() instanceof AboutView);
        assertEquals(1, config.getViewPager().getCurrentItem());
        assertTrue(config.handleBack());
        // Identity, not type: back must return the very home view that existed before, not a
        // freshly built list.
        assertTrue(config.getCurrentView() == home);
        assertEquals(1, config.getViewPager().getMainAdapter().getCount());
        // With only the home page left, handleBack returns false and the current view stays where
        // it was.
        assertFalse(config.handleBack());
        assertTrue(config.getCurrentView() == home);
    }

    @Test
    public void requestSenderDeliversJsonOrFailure() throws Exception {
        MainActivity activity = startApp();
        // The lists are final so the anonymous listener can add to them, and their sizes show
        // which callback fired and how often.
        final List<ApiResponse> ok = new ArrayList<ApiResponse>();
        final List<ApiResponse> failed = new ArrayList<ApiResponse>();
        RequestSender sender = RequestSender.create(activity);
        sender.setListener(new RequestSender.ResponseListener() {
            public void onSuccess(ApiRequest request, ApiResponse response) {
                ok.add(response);
            }

            public void onFailure(ApiRequest request, ApiResponse response) {
                failed.add(response);
            }
        });
        sender.send(ApiRequest.createMethod(ApiMethod.misc_getVersion));
        // The answer is awaited rather than read right after send, and the first recorded
        // response's JSON is checked below.
        waitFor("the version answer", () -> !ok.isEmpty());
        assertEquals("版本 1", ok.get(0).getJson().getString("message"));
        assertTrue(failed.isEmpty());
        // mode 1 posts the params as JSON, with only the method in the url
        sender.send(ApiRequest.createMethodRequest(1, ApiMethod.misc_getVersion));
        waitFor("the posted request's answer", () -> ok.size() == 2);

        // Binding port 0 takes a free port, and closing the socket at once leaves that port with
        // nothing listening, so a request to it fails to connect.
        int deadPort;
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        // The current host is saved so the finally block can put it back even when the wait fails.
        String host = System.getProperty("me.ixvelin.single.apiHost");
        System.setProperty("me.ixvelin.single.apiHost", "http://127.0.0.1:" + deadPort + "/?");
        try {
            sender.send(ApiRequest.createMethod(ApiMethod.misc_getVersion));
            waitFor("the failure", () -> !failed.isEmpty());
        } finally {
            System.setProperty("me.ixvelin.single.apiHost", host);
        }
        // Still two successes, so the failed third send reached only onFailure.
        assertEquals(2, ok.size());
    }
}
