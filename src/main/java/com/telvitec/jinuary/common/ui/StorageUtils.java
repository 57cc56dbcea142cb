/*
 * Wraps Environment and StatFs to report storage state, paths and free space.
 */
package com.telvitec.jinuary.common.ui;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

	public static long getAvailableSize(String directory) {

		// Any directory not under external storage is measured on the data partition instead,
		// whatever path was given.
		if (directory.startsWith(StorageUtils.getExternalStoragePath())) {
			directory = StorageUtils.getExternalStoragePath();
		} else {
			directory = Environment.getDataDirectory().getAbsolutePath();
		}

		StatFs statFs = new StatFs(directory);
		// Four blocks are held back, e.g. 1000 free blocks of 4096 bytes give 996 × 4096 =
		// 4,079,616 bytes, and fewer than four free blocks give a negative size. Multiplying by
		// the long count keeps the product in long range.
		long blocks = statFs.getAvailableBlocks() - 4;
		return statFs.getBlockSize() * blocks;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static boolean isExternalCacheAvailable(Context context) {
		String state = "";
		// A failure reading the state leaves it empty, which counts as not mounted.
		try {
			state = Environment.getExternalStorageState();
		} catch (Exception e) {

		}
		return (Environment.MEDIA_MOUNTED.equals(state) && context
				.getExternalCacheDir() != null);
	}

	public static String getExternalStoragePath() {

		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getRootPath() {
		return Environment.getRootDirectory().getAbsolutePath();
	}

}
