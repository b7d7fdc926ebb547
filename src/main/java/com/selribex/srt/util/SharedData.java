/*
 * Reads and writes string values in the private preferences file "data", and can clear any named
 * preferences file.
 */
package com.selribex.srt.util;

import android.content.Context;

/**
 * 本地保存的键值数据
 */
public class SharedData {
	private static final String NAME = "data";

	/**
	 * 读取，不存在时返回""
	 */
	public static String getSharedData(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setSharedData(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/**
	 * 清空名为name的数据文件
	 */
	public static void clearAll(Context context, String name) {
		// Clears the file named by the argument, which need not be the "data" file used by the two
		// methods above.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
