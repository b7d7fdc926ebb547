/*
 * Formats a second count as zero-padded hours:minutes:seconds. For example, 3725 becomes 01:02:05,
 * and hours do not wrap, so 90000 becomes 25:00:00.
 */
package com.selribex.srt.util;

public class Calculation {

	/**
	 * 秒数转为 HH:MM:SS
	 */
	public static String longToTime(long seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}
}
