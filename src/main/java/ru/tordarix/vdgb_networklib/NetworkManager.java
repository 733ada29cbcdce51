/*
 * Reports whether the device has an active network that is connected or connecting, using the
 * system connectivity service; a missing service or no active network gives false.
 */
package ru.tordarix.vdgb_networklib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {
	
	public static boolean isNetworkEnable(Context cntx) {

		@SuppressLint("MissingPermission")
        ConnectivityManager cm = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
