/*
 * Reports whether the device runs API level 11 (Honeycomb) or newer, read from
 * Build.VERSION.SDK_INT.
 */
package me.ixvelin.single.network;

import android.os.Build;

public class AndroidVersion {

    public static boolean isApiLevel11OrAbove() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        return false;
    }
}
