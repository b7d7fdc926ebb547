/*
 * Measures folder contents in bytes, formats byte counts as megabytes, and empties the app's cache
 * folder. Both the size and delete helpers walk subfolders recursively.
 */
package com.selribex.srt.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清理
 */
public class DataCleanManager {

	/**
	 * 文件夹及其子文件夹的字节数
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		// listFiles returns null for a non-folder or on an I/O error. That case counts as 0 bytes.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	/**
	 * 字节数转为 "0.00MB"
	 */
	public static String getFormatSize(double size) {
		// Rounds half up to two places. For example, 1572864 bytes becomes 1.50MB.
		return new BigDecimal(size / 1024 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
	}

	/**
	 * 清空应用的缓存文件夹
	 */
	public static void cleanInternalCache(Context context) {
		deleteChildren(context.getCacheDir());
	}

	private static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteChildren(f);
				}
				// A folder's children are removed before the folder itself, because delete fails
				// on a folder that is not empty. The cache folder itself is kept.
				f.delete();
			}
		}
	}
}
