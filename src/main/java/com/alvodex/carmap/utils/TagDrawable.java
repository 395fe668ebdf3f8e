/*
 * Turns a bitmap into a map marker icon with a text label drawn at its center.
 */
package com.alvodex.carmap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

public class TagDrawable {

	/**
	 * 在图片中间写上文字，做成地图标注的图标
	 */
	public static BitmapDescriptor createDrawable(Bitmap bitmap, String text, Context context) {
		// Draws on a mutable ARGB_8888 copy, so the canvas can draw on it and the source bitmap is
		// left unchanged.
		Bitmap tag = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// 12 dp scaled by screen density; for example, 12 × 2.0 = 24 px on a density-2 screen.
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
		Canvas canvas = new Canvas(tag);
		// Ascent is negative, so subtracting ascent and descent centres the glyphs vertically. For
		// example, height 40, ascent -11 and descent 3 give y = (40 + 11 - 3) / 2 = 24.
		canvas.drawText(text, tag.getWidth() / 2f, (tag.getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
		return BitmapDescriptorFactory.fromBitmap(tag);
	}
}
