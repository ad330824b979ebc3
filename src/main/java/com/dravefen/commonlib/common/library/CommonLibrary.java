/*
 * Starts and stops the library's shared services from the host Application's lifecycle.
 * onApplicationCreate must run on the UI thread; it records the Application, sets the debug flag,
 * initializes the environment and Config, fills CommonConstants, starts ThreadPool, then
 * preferences and the background initializer. onApplicationDestroy shuts the pool down.
 */
package com.dravefen.commonlib.common.library;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.dravefen.commonlib.Config;
import com.dravefen.commonlib.common.library.preference.AppPreferences;
import com.dravefen.commonlib.common.library.thread.ThreadPool;
import com.dravefen.commonlib.common.library.utils.ProcessUtils;
import com.dravefen.commonlib.common.library.utils.ThreadUtils;
import com.dravefen.commonlib.common.library.utils.Utilities;

/**
 * 应用程序生命周期
 * 
 */
public class CommonLibrary {

	public static Application sApplication;
	
	public static class VERSION {
		// Version string. Usually with a format like major.minor.
		public static final String VERSION_STRING = "1.0";

		public static final int VERSION_CODE = 0x00000001;
	}

	/**
	 * The enableDebugMode value only reaches CommonConstants.IS_DEBUG, replacing the copy of
	 * Config.DEBUG taken at class load; Config.DEBUG and Config.LOG keep their own values.
	 */
	public static void onApplicationCreate(final Application app, String appName,
			String masterProcessName, boolean enableDebugMode) {
		ThreadUtils.ensureUiThread();
		sApplication = app;
		CommonConstants.IS_DEBUG = enableDebugMode;
		Utilities.initEnvironment(app, appName, masterProcessName);
		// sApplication is assigned two lines up, so Config receives a non-null Application here.
		Config.initApplication(sApplication);
		CommonConstants.CPU_CORES = Runtime.getRuntime().availableProcessors();
		CommonConstants.PROCESS_NAME = ProcessUtils.getProcessName();
		ThreadPool.startup();

		AppPreferences.init();
		Utilities.runBackgroundInitializer();
	}

	public static void onApplicationDestroy() {
		// Stops the pool started by ThreadPool.startup in onApplicationCreate.
		ThreadPool.shutdown();
	}

	public static void onConfigurationChange(Configuration newConfig) {
		Log.i("onConfigurationChange", newConfig.toString());
	}
}
