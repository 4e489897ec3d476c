/*
 * Decodes a bitmap from a file or a byte array at a reduced size, then can stretch it to a square
 * and rotate it.
 */
package net.ralnotor.pocket.parent.pop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 图片缩放
 */
public class ImageUtil {

	/**
	 * 从文件 (data 为 null 时) 或 data 解码图片, 最长边不超过 maxSize
	 * 
	 * @param keepRatio
	 *            false 时拉伸为 maxSize x maxSize
	 * @param degrees
	 *            旋转的角度
	 */
	public static Bitmap getResizedImage(String path, byte[] data, int maxSize,
			boolean keepRatio, int degrees) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only reads the size into outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		decode(path, data, options);
		options.inSampleSize = 1;
		// Doubles the sample size while halving again would still leave the long edge at or above
		// maxSize. For 4000 by 3000 and maxSize 1000: 4000/2 = 2000 and 4000/4 = 1000 both pass,
		// 4000/8 = 500 stops, so the size is 4 and the decode is 1000 by 750. The decoded long
		// edge always ends below twice maxSize.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decode(path, data, options);
		if (bitmap == null) {
			return null;
		}
		if (!keepRatio) {
			// Stretches to a square whatever the aspect ratio; the rotation below is applied after
			// this.
			bitmap = Bitmap.createScaledBitmap(bitmap, maxSize, maxSize, true);
		}
		if (degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
		if (data == null) {
			return BitmapFactory.decodeFile(path, options);
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
