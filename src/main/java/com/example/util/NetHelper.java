/*
 * Answers network questions from the ConnectivityManager's active network. Both public methods go
 * through activeNetwork, which yields null when there is no manager or no active network.
 */
package com.example.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetHelper {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean IsHaveInternet(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型：1 WiFi，2 移动网络，-1 无网络
	 */
	public static int getAPNType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null)
			return -1;
		// Any type other than WiFi, for example mobile or ethernet, gives 2; connectedness isn't
		// checked here.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
