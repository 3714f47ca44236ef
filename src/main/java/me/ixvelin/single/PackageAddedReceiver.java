package me.ixvelin.single;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageAddedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String str = intent.getDataString();
		if ("package:me.ixvelin.TopAndroid2".equals(str)) {
			Intent i = new Intent();
			i.setClassName("me.ixvelin.TopAndroid2", "me.ixvelin.ui.activity.MainActivity");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getInstance().startActivity(i);
		}
	}

}
