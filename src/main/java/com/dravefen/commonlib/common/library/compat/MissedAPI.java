/*
 * Reads, once, framework constants and methods that may be hidden or absent on the running
 * platform, and exposes them as static fields and wrapper methods. The static block runs when the
 * class is first initialized. Each lookup has its own try, so one failure does not stop the rest:
 * a failed constant keeps a hard-coded fallback and a failed method lookup leaves its Method null.
 * Wrappers test the cached Method, invoke it and, if it is null or the call fails, return a
 * fallback, so callers cannot tell "unsupported" apart from a real false, null or default result.
 */
package com.dravefen.commonlib.common.library.compat;

import android.app.SearchManager;
import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 一些隐藏的未Document或者只在高版本Android平台出现的API，用此类扩展
 */
public class MissedAPI {
	/**
	 * Binary name with "$", the form loadClass needs for a nested class.
	 */
	public static final String com_android_internal_R_styleable = "com.android.internal.R$styleable";

	/**
	 * Each Method stays null when its lookup fails; every wrapper tests for null before invoking.
	 */
	static Method methodSameAs;
	static Method methodGetXVelocityInt;
	static Method methodGetXVelocityVoid;
	static Method methodCurrentToCanonicalPackageNames;
	static Method methodGetGlobalSearchActivity;
	static Method methodConnectivityManager_getMobileDataEnabled;
	static Method methodConnectivityManager_setMobileDataEnabled;
	static Method methodWifiManager_getWifiApState;
	static Method methodWifiManager_setWifiApEnabled;
	static Method methodAppWidgetHost_clearViews;

	static {
		// Used for the name-based loadClass lookups below; the Power lookups use Class.forName
		// instead.
		ClassLoader cl = ClassLoader.getSystemClassLoader();

		Class<?> cls = null;
		Field fld = null;
		// The six reads share one try, so a failure stops the rest: if the minHeight field is
		// missing, minHeight, minWidth and updatePeriodMillis stay 0 and the fields already read
		// keep their values.
		try {
			cls = cl.loadClass(com_android_internal_R_styleable);
			fld = cls.getDeclaredField("AppWidgetProviderInfo");
			com_android_internal_R_styleable_AppWidgetProviderInfo = (int[]) fld.get(null);
			fld = cls.getDeclaredField("AppWidgetProviderInfo_configure");
			com_android_internal_R_styleable_AppWidgetProviderInfo_configure = (Integer) fld.get(null);
			fld = cls.getDeclaredField("AppWidgetProviderInfo_initialLayout");
			com_android_internal_R_styleable_AppWidgetProviderInfo_initialLayout = (Integer) fld.get(null);
			fld = cls.getDeclaredField("AppWidgetProviderInfo_minHeight");
			com_android_internal_R_styleable_AppWidgetProviderInfo_minHeight = (Integer) fld.get(null);
			fld = cls.getDeclaredField("AppWidgetProviderInfo_minWidth");
			com_android_internal_R_styleable_AppWidgetProviderInfo_minWidth = (Integer) fld.get(null);
			fld = cls.getDeclaredField("AppWidgetProviderInfo_updatePeriodMillis");
			com_android_internal_R_styleable_AppWidgetProviderInfo_updatePeriodMillis = (Integer) fld.get(null);
		} catch (Exception ex) {
		}

		// Initialize ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS
		String temp_ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS = "android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS";
		// Values go into locals first because the target fields are final and must be assigned
		// exactly once, after the try/catch, whatever happened inside it.
		try {
			Class<?> clazz_Settings = Settings.class;
			Field field = clazz_Settings.getDeclaredField("ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS");
			temp_ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS = (String) field.get(null);
		} catch (Exception ex) {
			// do nothing
		}
		android_provider_Settings_ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS = temp_ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS;

		// Initialize android_provider_Settings_MOBILE_DATA
		String temp_MOBILE_DATA = "mobile_data";
		// Tries Settings.Secure, then Settings.Global only if the first lookup throws; if both
		// fail the "mobile_data" literal is kept.
		try {
			Class<?> clazz_Settings = cl.loadClass("android.provider.Settings.Secure");
			Field field = clazz_Settings.getDeclaredField("MOBILE_DATA");
			temp_MOBILE_DATA = (String) field.get(null);
		} catch (Exception ex) {
			try {
				Class<?> clazz_Settings = cl.loadClass("android.provider.Settings.Global");
				Field field = clazz_Settings.getDeclaredField("MOBILE_DATA");
				temp_MOBILE_DATA = (String) field.get(null);
			} catch (Exception ex2) {
				// do nothing
			}
		}
		android_provider_Settings_MOBILE_DATA = temp_MOBILE_DATA;

		// Initialize class Power
		int temp_BRIGHTNESS_ON = 255;
		// Only a ClassNotFoundException on android.os.Power leads to the PowerManager attempt; a
		// missing or unreadable field on Power keeps 255 without trying PowerManager.
		try {
			Class<?> clazz_Power = Class.forName("android.os.Power");
			Field field = clazz_Power.getDeclaredField("BRIGHTNESS_ON");
			temp_BRIGHTNESS_ON = field.getInt(null);
		} catch (ClassNotFoundException ex) {
			try {
				Class<?> clazz_PowerManager = Class.forName("android.os.PowerManager");
				Field field = clazz_PowerManager.getDeclaredField("BRIGHTNESS_ON");
				temp_BRIGHTNESS_ON = field.getInt(null);
			} catch (ClassNotFoundException | NoSuchFieldException | IllegalArgumentException
					| IllegalAccessException ex2) {
				// do nothing
			}
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ex) {
			// do nothing
		}
		android_os_Power_BRIGHTNESS_ON = temp_BRIGHTNESS_ON;

		// Initialize class WifiManager
		int temp_WIFI_AP_STATE_ENABLING = 12;
		// The three access-point states are read separately, so each keeps its own literal default
		// (12, 13, 14) independently when its field cannot be read.
		try {
			Class<?> obj = WifiManager.class;
			Field field = obj.getDeclaredField("WIFI_AP_STATE_ENABLING");
			temp_WIFI_AP_STATE_ENABLING = field.getInt(null);
		} catch (Exception ex) {
			// do nothing
		}
		WifiManager_WIFI_AP_STATE_ENABLING = temp_WIFI_AP_STATE_ENABLING;

		int temp_WIFI_AP_STATE_ENABLED = 13;
		try {
			Class<?> obj = WifiManager.class;
			Field field = obj.getDeclaredField("WIFI_AP_STATE_ENABLED");
			temp_WIFI_AP_STATE_ENABLED = field.getInt(null);
		} catch (Exception ex) {
			// do nothing
		}
		WifiManager_WIFI_AP_STATE_ENABLED = temp_WIFI_AP_STATE_ENABLED;

		int temp_WIFI_AP_STATE_FAILED = 14;
		try {
			Class<?> obj = WifiManager.class;
			Field field = obj.getDeclaredField("WIFI_AP_STATE_FAILED");
			temp_WIFI_AP_STATE_FAILED = field.getInt(null);
		} catch (Exception ex) {
			// do nothing
		}
		WifiManager_WIFI_AP_STATE_FAILED = temp_WIFI_AP_STATE_FAILED;

		// Intent.EXTRA_CHANGED_PACKAGE_LIST
		try {
			// These Intent fields are not final, so the fallback string is assigned directly in
			// the catch.
			Class<?> clazz_Intent = Intent.class;
			Field f = clazz_Intent.getDeclaredField("EXTRA_CHANGED_PACKAGE_LIST");
			Intent_EXTRA_CHANGED_PACKAGE_LIST = (String) f.get(null);
		} catch (Exception ex) {
			Intent_EXTRA_CHANGED_PACKAGE_LIST = "android.intent.extra.changed_package_list";
		}

		// Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE
		try {
			Class<?> clazz_Intent = Intent.class;
			Field f = clazz_Intent.getDeclaredField("ACTION_EXTERNAL_APPLICATIONS_AVAILABLE");
			Intent_ACTION_EXTERNAL_APPLICATIONS_AVAILABLE = (String) f.get(null);
		} catch (Exception ex) {
			Intent_ACTION_EXTERNAL_APPLICATIONS_AVAILABLE = "android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE";
		}

		// Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE
		try {
			Class<?> clazz_Intent = Intent.class;
			Field f = clazz_Intent.getDeclaredField("ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE");
			Intent_ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE = (String) f.get(null);
		} catch (Exception ex) {
			Intent_ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE = "android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE";
		}

		// MotionEvent.ACTION_POINTER_INDEX_SHIFT
		try {
			// Falls back to the literal in the catch when the field is missing or unreadable.
			Class<?> cls_MotionEvent = MotionEvent.class;
			Field f = cls_MotionEvent.getDeclaredField("ACTION_POINTER_INDEX_SHIFT");
			MotionEvent_ACTION_POINTER_INDEX_SHIFT = (Integer) f.get(null);
		} catch (Exception ex) {
			MotionEvent_ACTION_POINTER_INDEX_SHIFT = 8;
		}

		// MotionEvent.ACTION_POINTER_INDEX_MASK
		try {
			Class<?> cls_MotionEvent = MotionEvent.class;
			Field f = cls_MotionEvent.getDeclaredField("ACTION_POINTER_INDEX_MASK");
			MotionEvent_ACTION_POINTER_INDEX_MASK = (Integer) f.get(null);
		} catch (Exception ex) {
			MotionEvent_ACTION_POINTER_INDEX_MASK = 0xFF00;
		}

		// Bitmap.sameAs
		try {
			Class<?> clsBitmap = Bitmap.class;
			methodSameAs = clsBitmap.getDeclaredMethod("sameAs", Bitmap.class);
		} catch (Exception ex) {
		}

		// VelocityTracker.getXVelocity
		try {
			Class<?> clsVelocityTracker = VelocityTracker.class;
			// Both overloads share one try: if the int overload is missing, the no-arg lookup
			// never runs and both Methods stay null.
			methodGetXVelocityInt = clsVelocityTracker.getDeclaredMethod("getXVelocity", int.class);
			methodGetXVelocityVoid = clsVelocityTracker.getDeclaredMethod("getXVelocity");
		} catch (Exception ex) {
		}

		// PackageManager.currentToCanonicalPackageNames
		try {
			Class<?> clsPackageManager = PackageManager.class;
			methodCurrentToCanonicalPackageNames = clsPackageManager.getDeclaredMethod(
					"currentToCanonicalPackageNames", String[].class);
		} catch (Exception ex) {
		}

		// SearchManager.getGlobalSearchActivity
		try {
			Class<?> clsSearchManager = SearchManager.class;
			methodGetGlobalSearchActivity = clsSearchManager.getDeclaredMethod("getGlobalSearchActivity");
		} catch (Exception ex) {
		}

		// ConnectivityManager.getMobileDataEnabled
		try {
			Class<?> clsConnectivityManager = ConnectivityManager.class;
			// Only NoSuchMethodException is caught in this and the following lookups.
			methodConnectivityManager_getMobileDataEnabled = clsConnectivityManager
					.getDeclaredMethod("getMobileDataEnabled");
		} catch (NoSuchMethodException ex) {
			// do nothing
		}

		// ConnectivityManager.setMobileDataEnabled
		try {
			Class<?> clsConnectivityManager = ConnectivityManager.class;
			methodConnectivityManager_setMobileDataEnabled = clsConnectivityManager.getDeclaredMethod(
					"setMobileDataEnabled", Boolean.TYPE);
		} catch (NoSuchMethodException ex) {
			// do nothing
		}

		// WifiManager.getWifiApState
		try {
			Class<?> clsWifiManager = WifiManager.class;
			methodWifiManager_getWifiApState = clsWifiManager.getDeclaredMethod("getWifiApState");
		} catch (NoSuchMethodException ex) {
			// do nothing
		}

		// WifiManager.setWifiApEnabled
		try {
			Class<?> clsWifiManager = WifiManager.class;
			methodWifiManager_setWifiApEnabled = clsWifiManager.getDeclaredMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class);
		} catch (NoSuchMethodException ex) {
			// do nothing
		}

		// AppWidgetHost.clearViews
		try {
			Class<?> clazzAppWidgetHost = AppWidgetHost.class;
			methodAppWidgetHost_clearViews = clazzAppWidgetHost.getDeclaredMethod("clearViews");
			// getDeclaredMethod also finds non-public methods; setAccessible lets invoke call this
			// one even if it is not public.
			methodAppWidgetHost_clearViews.setAccessible(true);
		} catch (NoSuchMethodException ex) {
			// do nothing
		}
	}

	/**
	 * Calling this empty method initializes the class and so runs the static block above at a
	 * chosen moment instead of on first use.
	 */
	public static void init() {
	}

	// int[] com.android.internal.R.styleable.AppWidgetProviderInfo
	public static int[] com_android_internal_R_styleable_AppWidgetProviderInfo;
	/**
	 * These non-final fields are declared after the static block with no initializer; adding one
	 * (even "= 0") would run after the block and overwrite the value read there.
	 */
	public static int com_android_internal_R_styleable_AppWidgetProviderInfo_configure;
	public static int com_android_internal_R_styleable_AppWidgetProviderInfo_initialLayout;
	public static int com_android_internal_R_styleable_AppWidgetProviderInfo_minHeight;
	public static int com_android_internal_R_styleable_AppWidgetProviderInfo_minWidth;
	public static int com_android_internal_R_styleable_AppWidgetProviderInfo_updatePeriodMillis;

	/**
	 * Final, so each is assigned exactly once in the static block via its temp local.
	 */
	public static final String android_provider_Settings_ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS;
	public static final String android_provider_Settings_MOBILE_DATA;
	public static final int android_os_Power_BRIGHTNESS_ON;

	public static final int WifiManager_WIFI_AP_STATE_ENABLING;
	public static final int WifiManager_WIFI_AP_STATE_ENABLED;
	public static final int WifiManager_WIFI_AP_STATE_FAILED;

	/**
	 * Assigned in either the try or the catch of the static block, so never left null.
	 */
	public static String Intent_EXTRA_CHANGED_PACKAGE_LIST;
	public static String Intent_ACTION_EXTERNAL_APPLICATIONS_AVAILABLE;
	public static String Intent_ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE;

	public static int MotionEvent_ACTION_POINTER_INDEX_SHIFT;
	public static int MotionEvent_ACTION_POINTER_INDEX_MASK;

	/**
	 * Uses the framework's sameAs when it was found; otherwise, or when the call throws, falls
	 * back to lhs.equals(rhs), and a null lhs yields false.
	 */
	public static boolean Bitmap_sameAs(Bitmap lhs, Bitmap rhs) {
		if (methodSameAs != null) {
			try {
				// A null lhs makes invoke throw, which the catch swallows before the null check
				// below.
				return (Boolean) methodSameAs.invoke(lhs, rhs);
			} catch (Exception ex) {
			}
		}
		if (lhs != null) {
			return lhs.equals(rhs);
		}
		return false;
	}

	public static float VelocityTracker_getXVelocity(VelocityTracker obj, int argument) {
		if (methodGetXVelocityInt != null) {
			try {
				return (Float) methodGetXVelocityInt.invoke(obj, argument);
			} catch (Exception ex) {
			}
		}
		// The fallback drops the argument and returns the no-arg velocity.
		return obj.getXVelocity();
	}

	public static String[] PackageManager_currentToCanonicalPackageNames(PackageManager obj, String[] argument) {
		if (methodCurrentToCanonicalPackageNames != null) {
			try {
				// The array is wrapped in Object[] so invoke passes it as the single String[]
				// parameter instead of spreading its elements as separate arguments.
				return (String[]) methodCurrentToCanonicalPackageNames.invoke(obj, new Object[] { argument });
			} catch (Exception ex) {
			}
		}
		// Without the method, or when the call fails, the names come back unchanged as the same
		// array.
		return argument;
	}

	public static ComponentName SearchManager_getGlobalSearchActivity(SearchManager obj) {
		if (methodGetGlobalSearchActivity != null) {
			try {
				return (ComponentName) methodGetGlobalSearchActivity.invoke(obj);
			} catch (Exception ex) {
			}
		}
		// null means either that no global search activity exists or that the lookup or call
		// failed.
		return null;
	}

	public static boolean ConnectivityManager_getMobileDataEnabled(final ConnectivityManager cnm) {
		// False is returned both when data is disabled and when the method is missing or the call
		// fails.
		boolean enabled = false;
		if (methodConnectivityManager_getMobileDataEnabled != null) {
			try {
				enabled = (Boolean) methodConnectivityManager_getMobileDataEnabled.invoke(cnm);
			} catch (Exception ex) {
			}
		}
		return enabled;
	}

	/**
	 * Does nothing when the method is missing, and failures during the call are swallowed, so
	 * callers get no signal whether the change took effect.
	 */
	public static void ConnectivityManager_setMobileDataEnabled(final ConnectivityManager cnm, final boolean enabled) {
		if (methodConnectivityManager_setMobileDataEnabled != null) {
			try {
				methodConnectivityManager_setMobileDataEnabled.invoke(cnm, enabled);
			} catch (Exception ex) {
			}
		}
	}

	public static int WifiManager_getWifiApState(final WifiManager wm) {
		// Starts at the failed-state value, which is returned when the method is missing or the
		// call throws.
		int state = WifiManager_WIFI_AP_STATE_FAILED;
		if (methodWifiManager_getWifiApState != null) {
			try {
				state = (Integer) methodWifiManager_getWifiApState.invoke(wm);
			} catch (Exception ex) {
			}
		}
		return state;
	}

	public static boolean WifiManager_setWifiApEnabled(final WifiManager wm, final WifiConfiguration wifiConfig,
			final boolean enabled) {
		// False covers a refused request, a missing method and a call that threw.
		boolean success = false;
		if (methodWifiManager_setWifiApEnabled != null) {
			try {
				success = (Boolean) methodWifiManager_setWifiApEnabled.invoke(wm, wifiConfig, enabled);
			} catch (Exception ex) {
			}
		}
		return success;
	}

	/**
	 * Sets the canvas bitmap; a null bitmap is only passed on from API 14 on.
	 */
	public static void Canvas_setBitmap(final Canvas cvs, final Bitmap bm) {
		// On older platforms a null bitmap is skipped, so the canvas keeps whatever bitmap it
		// already had.
		if (bm != null) {
			cvs.setBitmap(bm);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cvs.setBitmap(null);
		}
	}

	public static void AppWidgetHost_clearViews(final AppWidgetHost h) {
		if (methodAppWidgetHost_clearViews != null) {
			try {
				// Only the three checked reflection exceptions are caught here, unlike the other
				// wrappers, which catch every Exception.
				methodAppWidgetHost_clearViews.invoke(h);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
}
