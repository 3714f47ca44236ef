/*
 * Checks how the app handles a newly installed package: a helper resolves the receivers the
 * manifest declares for a PACKAGE_ADDED intent, creates each one by class name and calls onReceive
 * directly, then returns the next activity started on the application. One package name must
 * launch that package's main activity in a new task, and another must start nothing.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PackageAddedReceiverTest extends AppTestBase {

    /**
     * Delivers PACKAGE_ADDED to the receivers the manifest declares for it, as the system does.
     * (Robolectric's own sendBroadcast drops the filters' data scheme, so it would deliver nothing.)
     */
    private static Intent added(String pkg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // Flags 0, so receivers are matched on the action and the package: data of the intent, and
        // only those declared for it are created.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Null when no receiver started an activity, which the second test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void installedCompanionIsStarted() throws Exception {
        Intent started = added("me.ixvelin.TopAndroid2");
        assertEquals("me.ixvelin.TopAndroid2", started.getComponent().getPackageName());
        assertEquals("me.ixvelin.ui.activity.MainActivity", started.getComponent().getClassName());
        // Masking isolates the new-task bit, so any other flags set on the intent do not affect
        // the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void otherPackageStartsNothing() throws Exception {
        assertNull(added("me.ixvelin.TopAndroid3"));
    }
}
