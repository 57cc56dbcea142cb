package com.telvitec.jinuary.common.ui;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {

	/** Bytes the bitmap takes in memory. */
	public static long getSize(Bitmap bitmap) {
		return bitmap.getAllocationByteCount();
	}

	/** Writes the bitmap as a JPEG to path, creating its folder; false if it could not. */
	public static boolean save(Bitmap bitmap, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}
}
