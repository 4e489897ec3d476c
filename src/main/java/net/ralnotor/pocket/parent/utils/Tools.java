/*
 * Gathers helpers for request URLs, image display options, and checks on running processes and the
 * top activity. getPath reads the saved token through SharePreferenceSave. isAppRunning and
 * isBackground both use getProcess, which finds a process by name.
 */
package net.ralnotor.pocket.parent.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 工具类
 */
public class Tools {

	/**
	 * 给请求地址加上登录后保存的 token
	 */
	public static String getPath(String url, Context context) {
		String token = SharePreferenceSave.getInstance(context).getParameter("token");
		// The separator depends on whether the URL already has a query: "a?x=1" gives
		// "a?x=1&token=t" and "a" gives "a?token=t". With no saved token the value after "token="
		// is empty.
		return url + (url.contains("?") ? "&" : "?") + "token=" + (token == null ? "" : token);
	}

	public static String getDeviceId() {
		return Build.SERIAL;
	}

	public static DisplayImageOptions getDisOption() {
		// Caches images both in memory and on disk for the ImageLoader calls that use these
		// options.
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public static boolean isAppRunning(Context context, String packageName) {
		return getProcess(context, packageName) != null;
	}

	/**
	 * 应用不在前台时返回 true
	 */
	public static boolean isBackground(Context context) {
		ActivityManager.RunningAppProcessInfo info = getProcess(context, context.getPackageName());
		// A process that cannot be found counts as background, as does any importance other than
		// foreground.
		return info == null
				|| info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/**
	 * 当前栈顶的页面是否是 className
	 */
	public static boolean isTopActivity(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& tasks.get(0).topActivity.getClassName().endsWith("." + className);
	}

	private static ActivityManager.RunningAppProcessInfo getProcess(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Exact name match, so a process with a suffix such as ":push" is not found under
				// the plain package name.
				if (info.processName.equals(packageName)) {
					return info;
				}
			}
		}
		return null;
	}
}
