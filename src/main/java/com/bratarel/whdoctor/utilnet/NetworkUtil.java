/*
 * Answers connectivity questions from the system ConnectivityManager. There is one check for any
 * active network, one for Wi-Fi and one for mobile data. Each method looks up the service again
 * from the passed Context and keeps no state, so they can be called in any order.
 */
package com.bratarel.whdoctor.utilnet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/**
	 * 判断网络是否可用
	 * */
	public static boolean checkNetWorkIsAvailable(Context context) {
		// 1.判断手机上是否安装可用网卡
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo yields null when no default network exists, and any non-null result
		// is reported as available.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断wifi网络是否连接
	 * */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// TYPE_WIFI and TYPE_MOBILE are looked up by type, so a connected Wi-Fi link is reported
		// even if another network is the active default.
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 设备不支持该网络类型时返回null
		return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
	}

	/**
	 * 判断数据连接是否可用
	 * */
	public static boolean isCellularConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo cellularNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 设备不支持该网络类型时返回null
		return cellularNetworkInfo != null && cellularNetworkInfo.isConnected();
	}
}
