/*
 * Wraps Log so debug and info messages print only while isDebug is true; errors always print.
 */
package net.ralnotor.pocket.parent.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
	public static boolean isDebug = true;

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
