/*
 * One shared instance wraps the system ConnectivityManager. init must be called with a context
 * before either check, or the checks throw a NullPointerException.
 */
package com.landario.nextbus.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network, from ConnectivityManager.
 */
public class NetworkStateManager {
	private static final NetworkStateManager INSTANCE = new NetworkStateManager();
	private ConnectivityManager connectivity;

	public static NetworkStateManager instance() {
		return INSTANCE;
	}

	public void init(Context context) {
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isNetworkConnected() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isWifiConnected() {
		// Looks only at the Wi-Fi network, whether or not it is the active one.
		NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
}
