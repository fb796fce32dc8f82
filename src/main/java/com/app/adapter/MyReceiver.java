/*
 * Reports connectivity from the active network: 0 when there is none or it is not connected, 1 for
 * Wi-Fi, and 2 for any other connected type.
 */
package com.app.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：0无网络，1 WIFI，2移动网络
 */
public class MyReceiver {

	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
