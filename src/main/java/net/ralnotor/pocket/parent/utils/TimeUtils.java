/*
 * Formats a millisecond time with a pattern the caller gives, in the default time zone; an invalid
 * pattern throws IllegalArgumentException.
 */
package net.ralnotor.pocket.parent.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式转换
 */
public class TimeUtils {

	/**
	 * 把毫秒时间按 format 格式转成字符串
	 */
	public static String longToString(long time, String format) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(time));
	}
}
