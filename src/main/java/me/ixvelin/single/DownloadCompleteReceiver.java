/*
 * Reacts to the system's download-complete broadcast by installing the upgrade APK. When the
 * finished id matches the one stored under "downloadAndInstall" by MyApplication.downloadApk, it
 * asks DownloadManager for the outcome. On success it opens an install view for the path stored
 * under "downloadFileName". isDownloadSuccessful also stores the local URI in a field that
 * onReceive then logs, so the query must run before that field is read.
 */
package me.ixvelin.single;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import me.ixvelin.single.ui.activity.TopActivity;
import me.ixvelin.single.ui.framework.PrefHelper;
import me.ixvelin.single.ui.framework.StringUtil;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	private static String logTag = "DownloadCompleteReceiver";
	/**
	 * Set only by isDownloadSuccessful when the query returns a row; otherwise it keeps its
	 * earlier value, which is null at first.
	 */
	private String localUri;

	private boolean isDownloadSuccessful(long downloadId) {

		Log.d(logTag, "Checking download status for id: " + downloadId);

		DownloadManager downloadManager = (DownloadManager) MyApplication
				.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		// Filtering by one id yields at most one row, so only the first row is read.
		Cursor cursor = downloadManager.query(query);

		boolean result = false;
		// An empty cursor, such as for an id the download service no longer knows, leaves the
		// result false.
		if (cursor.moveToFirst()) {
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

			localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				result = true;
			} else {
				int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
				Log.d(logTag, "Download not correct, status [" + status + "] reason [" + reason + "]");
			}
		}
		// Closed on both the success and failure paths, after all columns have been read.
		cursor.close();

		return result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// -1 marks a broadcast without an id, which is ignored.
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (downloadId == -1) {
			return;
		}

		long downloadAndInstall = PrefHelper.getLong("downloadAndInstall", -1);
		// Only the most recently enqueued upgrade id is stored, so other downloads and earlier
		// upgrade downloads never trigger an install.
		if (downloadId == downloadAndInstall) {
			if (isDownloadSuccessful(downloadId)) {
				Log.e(logTag, localUri);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// The path saved at enqueue time is used for the install, not the queried
				// localUri. An empty value means nothing was saved, and no install starts.
				String filePath = PrefHelper.getString("downloadFileName", "");

				if (!StringUtil.isEmpty(filePath)) {
					installIntent.setDataAndType(Uri.parse(filePath), "application/vnd.android.package-archive");

					// The foreground activity is preferred; starting from the application context
					// needs FLAG_ACTIVITY_NEW_TASK.
					if (TopActivity.getInstance() != null) {
						TopActivity.getInstance().startActivity(installIntent);
					} else {
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MyApplication.getInstance().startActivity(installIntent);
					}
				}
			}
		}
	}
}
