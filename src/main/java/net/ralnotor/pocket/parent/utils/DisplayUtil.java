/*
 * Converts dp to pixels. For example, 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, truncated to
 * 21, which rounds positive values to the nearest pixel.
 */
package net.ralnotor.pocket.parent.utils;

import android.content.Context;

/**
 * dp 与 px 转换
 */
public class DisplayUtil {
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
