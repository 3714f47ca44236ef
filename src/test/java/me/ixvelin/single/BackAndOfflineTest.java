/*
 * Checks the back key and an offline start against the screen stack in UiConfig. Back from a
 * pushed screen pops it, while back at home warns with a toast and exits on a second press within
 * two seconds. Back during a pager drag is ignored, and a start with no network fails the home
 * list at once. idle moves the main looper's clock, which the two-second window is measured
 * against here.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import me.ixvelin.single.ui.activity.MainActivity;
import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single.ui.framework.MainViewPager;
import me.ixvelin.single.ui.framework.UiConfig;
import me.ixvelin.single.ui.framework.baselistview.LoadingNothingView;
import me.ixvelin.single.ui.view.AlbumListView;
import me.ixvelin.single.ui.view.SettingView;
import me.ixvelin.single5.R;

public class BackAndOfflineTest extends AppTestBase {

    private static BaseView current() {
        return UiConfig.getInstance().getCurrentView();
    }

    private static MainActivity home() {
        MainActivity activity = startApp();
        waitFor("the home screen", () -> current() instanceof AlbumListView);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void backClosesTopThenAsksThenExits() {
        MainActivity activity = home();
        // The home screen's back button pushes SettingView on top.
        current().findViewById(R.id.back).performClick();
        assertTrue(current() instanceof SettingView);
        activity.onBackPressed();
        assertTrue(current() instanceof AlbumListView);
        assertEquals(1, UiConfig.getInstance().getViewPager().getAdapter().getCount());
        // Popping a pushed screen shows no toast; the toast comes only from back on home.
        assertNull(ShadowToast.getLatestToast());
        activity.onBackPressed();
        assertEquals("再按一下退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondBackOnlyWithinTwoSeconds() {
        MainActivity activity = home();
        activity.onBackPressed();
        // 2100 ms is past the two-second window, so this press opens a new window with a second
        // toast instead of exiting.
        idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // 1900 ms later is inside that new window, so the third press finishes the activity.
        idle(1900);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileSwitchingDoesNothing() {
        MainActivity activity = home();
        current().findViewById(R.id.back).performClick();
        MainViewPager pager = UiConfig.getInstance().getViewPager();
        long t = SystemClock.uptimeMillis();
        // The events share the down time t while x moves 100, 140, 180, an 80-pixel rightward drag
        // that starts the pager switching.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 140, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 180, 300, 0));
        assertTrue(UiConfig.getInstance().isSwitching());
        // While switching, back neither pops the top screen nor shows the toast.
        activity.onBackPressed();
        assertTrue(current() instanceof SettingView);
        assertNull(ShadowToast.getLatestToast());
        // the finger goes back past where it started and lifts: the pager stays on the top screen
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 60, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 60, 300, 0));
        waitFor("the pager to settle", () -> !UiConfig.getInstance().isSwitching());
        activity.onBackPressed();
        assertTrue(current() instanceof AlbumListView);
    }

    @Test
    public void offlineListFailsAtOnceWithEmptyViewAndToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as disconnected before the activity starts, so the first list
        // load already sees it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity activity = startApp();
        View home = current().getRootView();
        LoadingNothingView empty = find(home, LoadingNothingView.class).get(0);
        // No waitFor comes before this check, so the empty view must already be visible when
        // startApp returns.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("无法连接到网络，请检查你的手机设置", toastText(activity));
        assertTrue(current().getPagingLoader().isEmpty());
    }
}
