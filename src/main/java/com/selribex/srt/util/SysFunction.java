/*
 * Reports whether external storage is currently mounted.
 */
package com.selribex.srt.util;

import android.os.Environment;

public class SysFunction {

	/**
	 * 是否有存储卡
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
