/*
 * Process-wide settings with defaults here, overwritten by CommonLibrary.onApplicationCreate at
 * startup.
 */
package com.dravefen.commonlib.common.library;

import com.dravefen.commonlib.Config;

public class CommonConstants {

	public static boolean IS_DEBUG = Config.DEBUG;

	public static int CPU_CORES = 1;

	public static String PROCESS_NAME = "(unknown)";
}
