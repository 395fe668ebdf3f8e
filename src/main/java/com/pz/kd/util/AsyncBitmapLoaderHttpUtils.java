package com.pz.kd.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class AsyncBitmapLoaderHttpUtils {

	/**
	 * 按比例缩放图片，如0.5f时400x200变为200x100
	 */
	public static Bitmap small(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
