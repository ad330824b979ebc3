package com.dravefen.commonlib;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.dravefen.commonlib.common.library.preference.AppPreferences;
import com.dravefen.commonlib.utils.Token;
import com.dravefen.commonlib.utils.Utils;

public class Config {
	public static boolean DEBUG = true;
	/**
	 * Copied once at class load; later changes to DEBUG do not reach LOG.
	 */
	public static boolean LOG = DEBUG;
	public final static String BASE_URL = "";

	public static String sToken;
	public static int sVersionCode;
	public static String sVersionName;
	/**
	 * Default path until initApplication replaces it with one named after the package.
	 */
	public static String FILE_SDCARD_DIR = Environment.getExternalStorageDirectory() + "/mycommonlib/";
	public static String PACKGE_NAME = null;
	/**
	 * Authority of CACHED_URI: the package name, set by initApplication.
	 */
	public static String AUTHORITY = PACKGE_NAME;
	public static Uri CACHED_URI = Uri.parse("content://" + AUTHORITY + "/" + Config.DATABASE_CACHE_JSON_TABLE);
	public static final String DATABASE_NAME = "commonlib.db";
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_CACHE_JSON_TABLE = "cache_json";
	public static final String IMAGE_CACHE_DIR = "thumbs";
	public static final String SHARE_PREFERENCE = "commonlib";

	private static Context mAppContext = null;
	public static boolean sJsonSupportResponseHeader = true;

	/**
	 * Initialize global variables. This method should be called in
	 * {@link android.app.Application#onCreate()}
	 * 
	 * @param context any context of the application
	 */
	public static void initApplication(Context context) {
		// Only the application context is kept, so this static field never holds an Activity.
		mAppContext = context.getApplicationContext();
		sToken = Token.getToken(context);
		sVersionCode = Utils.getVersionCode(context);
		sVersionName = Utils.getVersionName(context);
		// Must be set before FILE_SDCARD_DIR, AUTHORITY and CACHED_URI below, which are built from it.
		PACKGE_NAME = context.getPackageName();
		AUTHORITY = PACKGE_NAME;
		FILE_SDCARD_DIR = Environment.getExternalStorageDirectory() + "/" + PACKGE_NAME + "/";
		CACHED_URI = Uri.parse("content://" + AUTHORITY + "/" + DATABASE_CACHE_JSON_TABLE);
	}

	/**
	 * Get global application context.
	 * 
	 * @return the application context
	 */
	public static Context getApplicationContext() {
		return mAppContext;
	}

	private static final String PREF_FIRST_START = "pref_first_start";
	/**
	 * Null means the stored flag has not been read yet in this process.
	 */
	public static Boolean sFirstStart = null;

	/**
	 * Returns true if this is the first start; the flag is cleared on the first call.
	 */
	public static boolean isFirstStart() {
		// The first call reads the stored flag (true if never written), then stores false. The
		// cached value makes every later call in this process return the same answer.
		if (sFirstStart == null) {
			sFirstStart = AppPreferences.getBoolean(PREF_FIRST_START, true);
			AppPreferences.putBoolean(PREF_FIRST_START, false);
		}
		return sFirstStart;
	}
}
