/*
 * Checks the update flow at start. When the test server reports a different version, a tip dialog
 * offers the upgrade, and confirming it enqueues a download whose id and destination file are kept
 * in preferences. A completion broadcast for that id, with the request marked successful, must
 * start a view intent that installs the apk. The same version shows no dialog but still stores the
 * apk url. The completion receiver must ignore downloads that are still running and broadcasts
 * carrying other ids.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.ixvelin.single.ui.activity.MainActivity;
import me.ixvelin.single.ui.framework.PrefHelper;
import me.ixvelin.single.ui.view.TipDialog;
import me.ixvelin.single5.R;

/** The version check at start, the upgrade download it offers, and the install when it completes. */
public class VersionCheckTest extends AppTestBase {

    private MainActivity activity;

    /** Starts the app with the server at version 2 and confirms the upgrade dialog; returns the download id. */
    private long confirmUpgrade() {
        // Version 2 differs from version 1, which the same-version test shows leads to no dialog.
        server.setVersion(2);
        activity = startApp();
        waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof TipDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("版本 2", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertTrue(dialog.findViewById(R.id.confirm).performClick());
        // The confirm click dismisses the dialog as well as starting the download.
        assertFalse(dialog.isShowing());
        // Returns -1 if no download id was stored.
        return PrefHelper.getLong("downloadAndInstall", -1);
    }

    private DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void downloadComplete(long id) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The condition is true at once, so this only gives the delivered broadcast a chance to be
        // handled before the caller looks for a started activity.
        waitFor("the broadcast", () -> true);
    }

    @Test
    public void newerVersionDownloadsAndInstallsTheUpgrade() {
        long id = confirmUpgrade();
        // The host ends in ? for query parameters, and removing it leaves the base that the apk
        // paths hang from.
        String base = server.getHost().replace("?", "");
        assertEquals(base + "apk/ixvelin.apk", PrefHelper.getValue("ixvelin_apk_url"));
        DownloadManager.Request request = shadowOf(downloads()).getRequest(id);
        // The stored url names the ixvelin apk, while the download actually enqueued here fetches
        // the single apk.
        assertEquals(base + "apk/single.apk", shadowOf(request).getUri().toString());
        String file = PrefHelper.getString("downloadFileName", "");
        // The destination recorded in preferences is the one given to the download request, and
        // the install intent later opens that same file.
        assertEquals(shadowOf(request).getDestination().toString(), file);
        assertTrue(file, file.startsWith("file:///") && file.endsWith("/single.apk"));

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        downloadComplete(id);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(file, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionShowsNoDialogButKeepsTheApkUrl() {
        server.setVersion(1);
        startApp();
        waitFor("the version answer", () -> PrefHelper.getValue("ixvelin_apk_url") != null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void receiverIgnoresOtherIdsAndUnfinishedDownloads() {
        long id = confirmUpgrade();
        Application app = RuntimeEnvironment.getApplication();
        // A completion broadcast for a download that is still running starts nothing.
        shadowOf(shadowOf(downloads()).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        downloadComplete(id);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(shadowOf(downloads()).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A second download, marked successful, whose id differs from the stored one, so its
        // broadcast must be ignored.
        long other = downloads().enqueue(new DownloadManager.Request(Uri.parse(server.getHost() + "other.apk"))
                .setDestinationUri(Uri.parse("file:///sdcard/other.apk")));
        shadowOf(shadowOf(downloads()).getRequest(other)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        downloadComplete(other);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only the stored id with a successful status starts the install.
        downloadComplete(id);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
