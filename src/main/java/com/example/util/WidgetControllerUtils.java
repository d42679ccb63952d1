/*
 * Builds a new filtered bitmap scaled by 1.5 on both axes, so a 400×200 image becomes 600×300; the
 * input bitmap is left as it is.
 */
package com.example.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 控件用的图片处理
 */
public class WidgetControllerUtils {

	/**
	 * 把轮播图片放大一倍半，供ViewPager显示
	 */
	public static Bitmap big(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(1.5f, 1.5f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
