/*
 * Stores app settings in the private preferences file "Parameter"; every getInstance call wraps
 * that same file.
 */
package net.ralnotor.pocket.parent.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在本地的参数 (SharedPreferences "Parameter")
 */
public class SharePreferenceSave {
	private SharedPreferences preferences;

	private SharePreferenceSave(Context context) {
		preferences = context.getSharedPreferences("Parameter", Context.MODE_PRIVATE);
	}

	public static SharePreferenceSave getInstance(Context context) {
		return new SharePreferenceSave(context);
	}

	/**
	 * 以字符串形式取出参数, 没有时返回 null; 整数或布尔值也能取出
	 */
	public String getParameter(String key) {
		Object value = preferences.getAll().get(key);
		// Reads through getAll so any stored type works, for example int 3 becomes "3" and true
		// becomes "true"; a missing key gives null.
		return value == null ? null : String.valueOf(value);
	}

	public void saveOnlyParameters(String key, String value) {
		// commit writes synchronously, so the value is stored by the time the method returns; each
		// setter follows the same pattern.
		preferences.edit().putString(key, value).commit();
	}

	public void saveOnlyParameters(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void saveOnlyIntegerParameters(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void removeOnlyParameters(String key) {
		preferences.edit().remove(key).commit();
	}
}
