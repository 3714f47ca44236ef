/*
 * When the package-added broadcast names me.ixvelin.TopAndroid2, it starts that package's
 * MainActivity in a new task from the application context. Broadcasts for all other packages are
 * ignored.
 */
package me.ixvelin.single;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageAddedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String dataString = intent.getDataString();
		// The broadcast data has the form "package:<name>", so the comparison includes that
		// prefix.
		if ("package:me.ixvelin.TopAndroid2".equals(dataString)) {
			Intent launchIntent = new Intent();
			launchIntent.setClassName("me.ixvelin.TopAndroid2", "me.ixvelin.ui.activity.MainActivity");
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getInstance().startActivity(launchIntent);
		}
	}

}
