package com.easemob.chatuidemo.utils;

import com.fenvavio.log.Log;

/**
 * Hands the app's log calls on to com.fenvavio.log.Log.
 */
public class LogUtil {
	public static void d(String message) {
		Log.d(message);
	}

	public static void i(String message) {
		Log.info(message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void e(Throwable e) {
		Log.e(e);
	}
}
