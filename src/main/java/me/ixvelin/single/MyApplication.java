/*
 * Application subclass that exposes itself as a static singleton, sets up request metadata and
 * image libraries at startup, and drives the self-upgrade flow. The upgrade dialog's confirm
 * button calls startUpgrade, which reads the APK URL from preferences and passes it to
 * downloadApk. downloadApk enqueues the download and records its id and destination in
 * preferences, where DownloadCompleteReceiver reads them when the download ends. getInstance
 * returns null until onCreate has run.
 */
package me.ixvelin.single;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.a_2;
import com.umeng.analytics.b;

import me.ixvelin.single.network.ApiRequest;
import me.ixvelin.single.ui.activity.TopActivity;
import me.ixvelin.single.ui.framework.PrefHelper;
import me.ixvelin.single.ui.framework.StringUtil;
import me.ixvelin.single.ui.image.ImageCacheManager;
import me.ixvelin.single.ui.view.AppProperties;
import me.ixvelin.single.ui.view.TipDialog;

public class MyApplication extends Application {

	private static MyApplication instance;
	
	/**
	 * Used whenever no APK URL has been configured.
	 */
	private static String defaultApkUrl = "http://www.app.example/app.apk";

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Both listeners may be null. The confirm listener runs only after startUpgrade has enqueued
	 * the download.
	 */
	public static void showUpgradeDialog(Context context,
			final DialogInterface.OnClickListener onClickListener,
			final DialogInterface.OnClickListener cancelOnClickListener) {
		TipDialog tip = new TipDialog(context);
		tip.setContent("下载更多高清美图，请升级到高级版");
		tip.setConfirmText("升级");
		tip.setConfirmListener(new TipDialog.TipListener() {
			@Override
			public void onAction(Dialog dialog) {
				startUpgrade();
				if (onClickListener != null) {
					onClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		tip.setCancelListener(new TipDialog.TipListener() {

			@Override
			public void onAction(Dialog dialog) {
				if (cancelOnClickListener != null) {
					cancelOnClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		tip.show();
	}

	/**
	 * The file goes to the public Downloads folder under the URL's last path segment, so
	 * ".../app.apk" is saved as "<Downloads>/app.apk". Each call overwrites the stored id and
	 * path, so only the latest download leads to an install.
	 */
	public static void downloadApk(String url) {
		
		if(StringUtil.isEmpty(url)) {
			// A null or empty URL falls back to the default APK URL.
			url=defaultApkUrl;
		}
		
		// start downloads
		DownloadManager downloadManager = (DownloadManager) MyApplication
				.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
		Uri downloadUri = Uri.parse(url);
		String localUrl = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
				+ "/"
				+ downloadUri.getLastPathSegment();
		Uri dstUri = Uri.parse("file://" + localUrl);
		DownloadManager.Request request = new DownloadManager.Request(
				downloadUri);
		request.setDestinationUri(dstUri);
		long downloadId = downloadManager.enqueue(request);
		// Both keys are written together; the receiver matches the id and then reads the path.
		PrefHelper.putLong("downloadAndInstall", downloadId);
		PrefHelper.putString("downloadFileName", dstUri.toString());
	}

	public static void startUpgrade() {
		
		// umeng更新统计
		b
				.a(TopActivity.getInstance(), "ixvelin");
		
		// May be empty, in which case downloadApk uses the default URL.
		String url = PrefHelper.getValue("ixvelin_apk_url");
		downloadApk(url);

	}

	private void initFresco() {
		Fresco.initialize(this);
	}

    /**
     * Ends with "/" so that a file name can be appended directly.
     */
    public String getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
    }

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first, because ApiRequest, the download helpers and the receivers all reach the app
		// through getInstance.
		instance = this;
		AppProperties.load(this);
		// Any failure, including a missing UMENG_CHANNEL entry, is printed and skipped. channel
		// and buildVersion then stay at their empty defaults, and buildVersion is later filled by
		// ApiRequest.initDeviceInfo.
		try {
			ApiRequest
					.setChannel(getPackageManager()
							.getApplicationInfo(getPackageName(),
									PackageManager.GET_META_DATA).metaData
							.get("UMENG_CHANNEL").toString());
			ApiRequest.buildVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ApiRequest.setAppVersion(""
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			// The app name is the last dot-separated part of the package name; for example,
			// "me.ixvelin.single" gives "single".
			String[] packageNameParts = getPackageName().split("\\.");
			ApiRequest.setAppName(packageNameParts[packageNameParts.length - 1]);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initFresco();
		ImageCacheManager.init();
		a_2.a(AppProperties.getString("androidumengkey"));
	}
}
