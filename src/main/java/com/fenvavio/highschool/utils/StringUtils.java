package com.fenvavio.highschool.utils;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * The base text followed by count dots, for a "working…" label that grows one dot per tick.
	 */
	public static String getGettingString(String base, int count) {
		StringBuilder builder = new StringBuilder(base);
		for (int i = 0; i < count; i++) {
			builder.append('.');
		}
		return builder.toString();
	}
}
