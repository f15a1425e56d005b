/*
 * Crops bitmaps to a circle and turns photos upright by their EXIF orientation; readPictureDegree
 * gives the angle that rotaingImageView then applies.
 */
package com.zallelin.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Bitmap helpers: round head images and EXIF rotation of picked photos.
 */
public class ImageUtil {

	/**
	 * 转换成圆形图片: the largest centred circle, outside it transparent.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		// For a 400x300 bitmap, side is 300, left 50 and top 0, so the middle 300x300 square is
		// used.
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Starting fully transparent keeps the corners outside the circle clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was drawn, so the circle acts as a
		// mask.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
				new Rect(0, 0, side, side), paint);
		return output;
	}

	/**
	 * 读取图片的旋转角度 from its EXIF orientation: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		if (path == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Mirrored and transposed orientations fall to the default and count as 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// An unreadable file is treated as upright.
			return 0;
		}
	}

	/**
	 * 旋转图片 clockwise by angle; a 0 angle or a null bitmap is returned as is.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// For example, 360 or -720 returns the same bitmap object rather than a copy.
		if (bitmap == null || angle % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Filtering smooths the result; for 90 or 270 the output width and height are swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
