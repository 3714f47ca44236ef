/*
 * Reports whether an active network is connected; it needs the MyApplication instance, and
 * getActiveNetworkInfo gives null when no network is active.
 */
package me.ixvelin.single.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import me.ixvelin.single.MyApplication;

public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
