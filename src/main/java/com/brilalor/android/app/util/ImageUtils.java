/*
 * Stores bitmaps as files in the app's private internal storage, keyed by file name, and reads
 * them back. savePhoto writes a PNG that loadPhoto decodes. Both methods catch and log any
 * Exception or OutOfMemoryError, so callers never see a thrown error.
 */
package com.brilalor.android.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * This class provides all utilities requires for image to work.
 *
 */
public class ImageUtils {

	private static final String TAG = ImageUtils.class.getSimpleName();

	/**
	 * This method is used to save photo sync
	 * @param imgBitmap - image bitmap
	 */
	public static void savePhoto(final Context context, final String fileName,
			final Bitmap imgBitmap) {
		try {
			FileOutputStream out = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			try {
				// PNG is lossless, so the quality value 100 has no effect; an existing file with
				// the same name is overwritten.
				imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			AppLog.e(TAG, "Exception while saving photo", e);
		} catch (OutOfMemoryError e) {
			AppLog.e(TAG, "OutOfMemoryError while saving photo");
			System.gc();
		}
	}

	public static Bitmap loadPhoto(final Context context, final String fileName) {
		Bitmap bitmap = null;
		try {
			FileInputStream is = context.openFileInput(fileName);
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			AppLog.e(TAG, "Exception while loading image from internal", e);
		} catch (OutOfMemoryError e) {
			AppLog.e(TAG, "OutOfMemoryError while loading image from internal");
			System.gc();
		}
		// This is null when the file is missing, when decoding fails or when memory runs out.
		return bitmap;
	}

}
