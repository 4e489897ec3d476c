/*
 * Gives one shared instance with a network check and a day formatter.
 */
package net.ralnotor.pocket.parent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公共数据
 */
public class CommonData {
	private static CommonData instance = new CommonData();

	public static CommonData getInstance() {
		return instance;
	}

	/**
	 * 是否有可用的网络
	 */
	public boolean isNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means no connection, so the method returns false.
		return info != null && info.isConnected();
	}

	public String getCurrentDate(long time) {
		// Formats the millisecond time as year-month-day in the device's default time zone; for
		// example, 0 gives 1970-01-01 in UTC.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
