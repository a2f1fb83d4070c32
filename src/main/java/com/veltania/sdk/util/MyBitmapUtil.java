/*
 * Produces a grey, round-cornered copy of a bitmap in two drawing passes; the input bitmap is only
 * read.
 */
package com.veltania.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片处理
 */
public class MyBitmapUtil {

	/**
	 * 转为灰度图并切圆角(半径 roundPixels);bitmap 为 null 时返回 null
	 */
	public static Bitmap toGrayscale(Bitmap bitmap, int roundPixels) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// 去色
		Bitmap gray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Saturation 0 makes the matrix map every pixel to a weighted grey, so red, green and blue
		// come out equal.
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);

		// 圆角
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint round = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The grey copy becomes a shader painted through a rounded rectangle, so pixels outside
		// the corners stay transparent in the ARGB_8888 output; the rectangle matches the bitmap
		// size, so the CLAMP tiling never shows.
		round.setShader(new BitmapShader(gray, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), roundPixels, roundPixels,
				round);
		return output;
	}
}
