/*
 * Splits devices at API level GINGERBREAD_MR1: legacyDevices() is true at or below it,
 * modernDevices() above it, so exactly one of the two holds.
 */
package com.dravefen.commonlib.common.library.utils;

public class DevicesUtils {
	public static boolean legacyDevices() {
		return android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	public static boolean modernDevices() {
		return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1;
	}
}
