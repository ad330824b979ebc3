/*
 * Crash handler that first hands each uncaught exception to
 * CommonExceptionHandler.handlerException, waits one second, then passes it on to the wrapped
 * previous handler if one was given.
 */
package com.fenvavio.log;

import android.os.Looper;

import java.lang.Thread.UncaughtExceptionHandler;

class DefaultExceptionHandler implements UncaughtExceptionHandler {
	protected final static String TAG = "DefaultExceptionHandler";
	private final UncaughtExceptionHandler mDefaultHandler;

	public DefaultExceptionHandler() {
		mDefaultHandler = null;
	}

	public DefaultExceptionHandler(final UncaughtExceptionHandler defaultHandler) {
		this.mDefaultHandler = defaultHandler;
	}

	public void uncaughtException(final Thread thread, final Throwable ex) {
		Runnable runnable = new Runnable() {
			public void run() {
				CommonExceptionHandler.handlerException(thread, ex);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.e(TAG, "error : ", e);
				}

				if (mDefaultHandler != null) {
					mDefaultHandler.uncaughtException(thread, ex);
				}
			}
		};

		// On the main looper thread the work moves to a new thread; on any other thread it runs
		// inline before this method returns.
		if (isUiThread())
			new Thread(runnable).start();
		else
			runnable.run();
	}

	public static boolean isUiThread() {
		Looper looper = Looper.myLooper();
		Looper mainLooper = Looper.getMainLooper();
		return mainLooper.equals(looper);
	}

}
