/*
 * Static logging facade for the package. The short helpers join tag and message with ", " and call
 * one of the three log overloads, which drop any level below LOG_LEVEL and forward the rest to the
 * current LoggerInterface. ps and pe time named actions through two maps keyed by a generated
 * code, and init swaps the default Android logger for a CommonDebugLog and registers the crash
 * handler.
 */
package com.fenvavio.log;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Log {
	public static final int INFO = 0;
	public static final int DEBUG = 1;
	public static final int WARN = 2;
	public static final int ERROR = 4;
	public static final int FATAL = 5;

	/**
	 * Minimum level that log forwards; with the default INFO (0) every level passes, DEBUG (1)
	 * included, since the check is alertLevel >= LOG_LEVEL.
	 */
	private static int LOG_LEVEL = INFO;

	private static LoggerInterface logger = new DefaultAndroidLogger();

	/**
	 * Start times and action names for ps and pe share one key, and both maps change only inside
	 * the synchronized ps and pe.
	 */
	private static HashMap<Integer, Long> mStartTimes = new HashMap<Integer, Long>();
	private static HashMap<Integer, String> mActionNames = new HashMap<Integer, String>();
	private final static Integer NEGATIVE_CODE = -1;
	/**
	 * Read with incrementAndGet, so the first code ps hands out is 2 and none equals
	 * NEGATIVE_CODE.
	 */
	private static AtomicInteger mCodeGenerator = new AtomicInteger(1);

	public static void setLogger(LoggerInterface newLogger) {
		logger = newLogger;
	}

	public static void warn(String message) {
		log(WARN, message);
	}

	public static void w(String tag, String message) {
		log(WARN, tag + ", " + message);
	}

	public static void w(String message, Throwable e) {
		log(WARN, message, e);
	}

	public static void w(String tag, String message, Throwable e) {
		log(WARN, tag + ", " + message, e);
	}

	public static void info(String message) {
		log(INFO, message);
	}

	public static void i(String tag, String message) {
		log(INFO, tag + ", " + message);
	}

	public static void i(String tag, String message, Throwable e) {
		log(INFO, tag + ", " + message, e);
	}

	public static void d(String message) {
		log(DEBUG, message);
	}

	public static void d(String tag, String message) {
		log(DEBUG, tag + ", " + message);
	}

	public static void d(String tag, String message, Throwable e) {
		log(DEBUG, tag + ", " + message, e);
	}

	public static void d(Object[] objects) {
		log(DEBUG, CommonStringUtils.join(objects, ","));
	}

	/**
	 * v maps to DEBUG, so verbose and debug output share one threshold.
	 */
	public static void v(String message) {
		log(DEBUG, message);
	}

	public static void v(String tag, String message) {
		log(DEBUG, tag + ", " + message);
	}

	public static void v(String tag, String message, Throwable e) {
		log(DEBUG, tag + ", " + message, e);
	}

	public static void e(String message, Throwable e) {
		log(ERROR, message, e);
	}

	public static void e(String tag, String message, Throwable e) {
		log(ERROR, tag + ", " + message, e);
	}

	public static void e(Throwable e) {
		log(ERROR, e);
	}

	public static void e(String message) {
		log(ERROR, message);
	}

	public static void e(String tag, String message) {
		log(ERROR, tag + ", " + message);
	}

	public static void heapInfo(Context context, String tag) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int[] id = { android.os.Process.myPid() };
		Debug.MemoryInfo[] mi = am.getProcessMemoryInfo(id);
		info("+++Heap Info+++" + tag + " total:" + mi[0].getTotalPss() + ", managed:" + mi[0].dalvikPss + ", native:" + mi[0].nativePss);
	}

	/**
	 * Times an action only while LOG_LEVEL is INFO or DEBUG, logging "<action> starts" straight to
	 * the logger; otherwise it returns -1, which pe ignores because no entry carries that code.
	 */
	public static synchronized Integer ps(String action) {
		if (LOG_LEVEL <= DEBUG) {
			int actionCode = mCodeGenerator.incrementAndGet();
			mStartTimes.put(actionCode, System.currentTimeMillis());
			mActionNames.put(actionCode, action);
			logger.log(INFO, action + " starts");

			return actionCode;
		} else {
			return NEGATIVE_CODE;
		}
	}

	public static synchronized void pe(Integer actionCode) {
		if (LOG_LEVEL <= DEBUG) {
			// Unknown codes, including -1 and codes already ended, are skipped, so a second pe for
			// the same code logs nothing.
			if (!mStartTimes.containsKey(actionCode)) {
				return;
			}

			long startTime = mStartTimes.remove(actionCode);
			String action = mActionNames.remove(actionCode);
			// Elapsed wall-clock time; a start at 1000 ms ended at 1250 ms logs "<action> ends in
			// 250 ms".
			long taken = System.currentTimeMillis() - startTime;

			logger.log(INFO, action + " ends in " + taken + " ms");
		}
	}

	public static void log(int alertLevel, String message) {
		if (alertLevel >= LOG_LEVEL)
			logger.log(alertLevel, message);
	}

	public static void log(int alertLevel, Throwable e) {
		if (alertLevel >= LOG_LEVEL)
			logger.log(alertLevel, "", e);
	}

	public static void log(int alertLevel, String message, Throwable e) {
		if (alertLevel >= LOG_LEVEL)
			logger.log(alertLevel, message, e);
	}

	public static void setLogLevel(int alertLevel) {
		// Out-of-range values are warned about but still applied; the warning is filtered by the
		// old level because the assignment follows it.
		if (alertLevel < INFO || alertLevel > FATAL)
			log(WARN, "set log level as " + alertLevel);
		LOG_LEVEL = alertLevel;
	}

	public static int getLogLevel() {
		return LOG_LEVEL;
	}

	/**
	 * print call stack trace of current thread.
	 */
	public static void printCallStack(String discription) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);

		printWriter.println(discription);
		printWriter.println(String.format("Current thread id (%s); thread name (%s)", Thread.currentThread().getId(), Thread.currentThread()
				.getName()));
		// A fresh Throwable captures this thread's stack here; the text goes out at DEBUG, so a
		// level above DEBUG drops it.
		Throwable stackTrace = new Throwable("Call stack");
		stackTrace.printStackTrace(printWriter);
		Log.d(result.toString());
	}

	/**
	 * 日志初始化
	 */
	public static void init(Context context, String name) {
		CommonExceptionHandler.init(name);

		CommonDebugLog debugLog = new CommonDebugLog();
		debugLog.initialize(context, CommonExceptionHandler.LOG_DEBUG_PATH, CommonExceptionHandler.ROOT_NAME);
		Log.setLogger(debugLog);

		// After init every level passes, and the crash handler is registered only once the file
		// logger is in place.
		Log.setLogLevel(Log.INFO);

		// 注册异常捕获
		CommonExceptionHandler.registerExceptionHandler(context, false);
	}

}
