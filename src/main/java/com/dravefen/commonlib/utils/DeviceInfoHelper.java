/*
 * Static helpers that read device, display, telephony, package and system-property values, most of
 * them returned as strings ready to report. Almost every method catches its own exceptions and
 * returns a fallback (usually "", sometimes null, -1 or "unknown") instead of throwing, so a
 * caller must check for these values. The display getters share getMetrics. getMmcID and
 * getFreeMemoryKBs run shell cat commands and parse their text output line by line.
 */
package com.dravefen.commonlib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceInfoHelper {
    private static final String TAG = "BaseInfoHelper";
    /**
     * Controls whether caught exceptions are logged; getSystemProperty logs whatever this flag is
     * set to.
     */
    private static boolean LOGE_ENABLED = true;

    public static String getPkgName(Context context) {
	Context appContext = context.getApplicationContext();
	return appContext.getPackageName();
    }

    /**
     * Returns null when there is no connection info, and "" when reading it throws.
     */
    public static String getWifiMac(Context context) {
	String mac = null;
	try {
	    WifiManager wifimanager = (WifiManager) context
		    .getSystemService(Context.WIFI_SERVICE);
	    WifiInfo info = wifimanager.getConnectionInfo();
	    if (info != null) {
		mac = info.getMacAddress();
	    }
	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get the wifiMac info.", e);
	    mac = "";
	}
	return mac;
    }

    /**
     * Tries mmcblk0 through mmcblk3 in turn and joins every non-empty line of each cid file, each
     * line followed by a space. For example, if only mmcblk0 can be read and it has one line X,
     * the result is "X ". If no device can be read, the result is empty.
     */
    public static String getMmcID() {
	String result = new String();
	final int count = 4;
	for (int i = 0; i < count; ++i) {

	    try {
		String s = String.format(
			"/system/bin/cat /sys/block/mmcblk%d/device/cid", i);
		Process process = Runtime.getRuntime().exec(s);
		InputStream inputstream = process.getInputStream();
		InputStreamReader inputstreamreader = new InputStreamReader(
			inputstream);
		BufferedReader bufferedreader = new BufferedReader(
			inputstreamreader);
		// Reading stops at the first empty line or at end of stream, so any lines after a blank
		// one are ignored.
		do {
		    s = bufferedreader.readLine();
		    if (s != null && s.length() > 0) {
			result += s;
			result += " ";
		    } else {
			break;
		    }
		} while (true);
		bufferedreader.close();
		process.destroy();
	    } catch (Exception e) {
		// unreadable block devices are skipped
	    }
	}
	return result;
    }

    /**
     * Returns the whole "MemFree:" line from /proc/meminfo, label and unit included, not just the
     * number. If the command fails, the catch breaks out of the do-while(false) and the empty
     * initial result is returned. If no such line is found, freeStr stays null and "unknown" is
     * returned.
     */
    public static String getFreeMemoryKBs() {

	String result = new String();
	do {
	    String s = "/system/bin/cat /proc/meminfo";
	    String freeStr = null;
	    try {
		Process process = Runtime.getRuntime().exec(s);
		InputStream inputstream = process.getInputStream();
		InputStreamReader inputstreamreader = new InputStreamReader(
			inputstream);
		BufferedReader bufferedreader = new BufferedReader(
			inputstreamreader);

		do {
		    s = bufferedreader.readLine();
		    // An empty line also ends the scan, just like end of stream.
		    if (s == null || s.length() <= 0)
			break;

		    if (s.startsWith("MemFree:")) {
			freeStr = s;
			break;
		    }
		} while (true);
		bufferedreader.close();
		process.destroy();
		
		result = freeStr;
	    } catch (Exception e) {
		if (LOGE_ENABLED)
		    Log.e(TAG, "Failed to get the Mem info.", e);
		break;

	    }

	} while (false);
	if (result != null) {
	    return result;
	} else {
	    return "unknown";
	}
    }

    /**
     * Calls the static SystemProperties.get(String) through reflection. Because the method is
     * static, the object passed to invoke is ignored. Any reflection failure is logged and "" is
     * returned.
     */
    public static String getSystemProperty(String key) {
	String value = "";
	try {
	    Class<?> c = Class.forName("android.os.SystemProperties");
	    Method get = c.getMethod("get", String.class);
	    value = (String) get.invoke(c, key);
	} catch (ClassNotFoundException e) {
	    Log.e(TAG, "getSystemProperty has ClassNotFoundException", e);
	} catch (SecurityException e) {
	    Log.e(TAG, "getSystemProperty has SecurityException", e);
	} catch (NoSuchMethodException e) {
	    Log.e(TAG, "getSystemProperty has NoSuchMethodException", e);
	} catch (IllegalArgumentException e) {
	    Log.e(TAG, "getSystemProperty has IllegalArgumentException", e);
	} catch (IllegalAccessException e) {
	    Log.e(TAG, "getSystemProperty has IllegalAccessException", e);
	} catch (InvocationTargetException e) {
	    Log.e(TAG, "getSystemProperty has InvocationTargetException", e);
	}

	return value;
    }

    public static String getHwID(Context context) {
	String hwID = "";
	try {
	    hwID = Build.MODEL;
	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get the hw info.", e);
	}
	return hwID;
    }

    /**
     * Returns the "ro.serialno" system property, or "" when it is null or empty.
     */
    public static String getSN(Context context) {
	try {
	    String sn = getSystemProperty("ro.serialno");
	    if (!TextUtils.isEmpty(sn)) {
		return sn;
	    }

	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get the sn info.", e);
	}

	return "";
    }

    /**
     * Multiplies block size by block count for the file system that holds the data directory, so
     * the result is that partition's total size in bytes as a decimal string. For example,
     * 4096-byte blocks × 1000000 blocks gives "4096000000".
     */
    public static String getRam(Context context) {
	String ram = "";
	try {
	    File path = Environment.getDataDirectory();
	    StatFs state = new StatFs(path.getPath());
	    long blockSize = state.getBlockSize();
	    long blockCount = state.getBlockCount();
	    ram = Long.toString(blockSize * blockCount);

	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get the hw info.", e);
	}
	return ram;
    }

    public static String getResolution(Context context) {
	String resolution = "";
	try {
	    // 获得屏幕宽和高
	    WindowManager windowManager = (WindowManager) context
		    .getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    // 取得当前显示画面的宽和高
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    // The smaller side always comes first, so the result is the same in either orientation.
	    // For example, a 1920×1080 landscape display gives "1080*1920".
	    if (metrics.widthPixels < metrics.heightPixels)
		resolution = metrics.widthPixels + "*" + metrics.heightPixels;
	    else
		resolution = metrics.heightPixels + "*" + metrics.widthPixels;

	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get the hw info.", e);
	}
	return resolution;
    }

    /**
     * Returns null only if an exception is thrown before the metrics object is created. If it
     * fails after that, the partly filled object is still returned.
     */
    private static DisplayMetrics getMetrics(Context context) {

	DisplayMetrics metrics = null;
	try {
	    // 获得屏幕宽和高
	    WindowManager windowManager = (WindowManager) context
		    .getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    // 取得当前显示画面的宽和高
	    metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to getMetrics!", e);
	}

	return metrics;
    }

    public static String getHeight(Context context) {

	try {

	    DisplayMetrics metrics = getMetrics(context);
	    if (metrics != null)
		return String.valueOf(metrics.heightPixels);

	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get height info!", e);
	}
	return "";
    }

    public static String getWidth(Context context) {
	try {
	    DisplayMetrics metrics = getMetrics(context);
	    if (metrics != null)
		return String.valueOf(metrics.widthPixels);

	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get width info!", e);
	}
	return "";
    }

    @Deprecated
    public static String getPkgVersion(Context context) {
	return getPkgVersionName(context);
    }

    /**
     * Flag 0 asks for the basic PackageInfo only, which is enough for versionName.
     */
    public static String getPkgVersionName(Context context) {
	try {

	    PackageManager manager = context.getPackageManager();
	    String pkgName = context.getPackageName();
	    PackageInfo info = manager.getPackageInfo(pkgName, 0);
	    if (info != null) {
		return info.versionName;
	    }

	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get PkgVersionName!", e);
	}
	return "";
    }

    /**
     * Returns -1 when the package info can't be read.
     */
    public static int getPkgVersionCode(Context context) {
	try {

	    PackageManager manager = context.getPackageManager();
	    String pkgName = context.getPackageName();
	    PackageInfo info = manager.getPackageInfo(pkgName, 0);
	    if (info != null) {
		return info.versionCode;
	    }

	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get PkgVersionCode!", e);
	}
	return -1;
    }

    public static String getManufacturer(Context context) {
	String manufacurer = "";
	try {
	    manufacurer = Build.MANUFACTURER;
	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get the hw info.", e);
	}
	return manufacurer;
    }

    public static String getModel(Context context) {
	String model = "";
	try {
	    model = Build.MODEL;
	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "failed to get the model info.", e);
	}
	return model;
    }

    public static String getIMEI(Context context) {
	String imei = "";
	try {
	    TelephonyManager telephonyManager = (TelephonyManager) context
		    .getSystemService(Context.TELEPHONY_SERVICE);
	    imei = telephonyManager.getDeviceId();
	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get the hw info.", e);
	}
	return imei;
    }

    public static String getIMSI(Context context) {
	String imsi = "";

	try {
	    TelephonyManager telephonyManager = (TelephonyManager) context
		    .getSystemService(Context.TELEPHONY_SERVICE);
	    imsi = telephonyManager.getSubscriberId();
	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get the IMSI info!", e);
	}

	return imsi;

    }

    public static String getCarrier(Context context) {
	String carrier = "";
	try {
	    TelephonyManager telephonyManager = (TelephonyManager) context
		    .getSystemService(Context.TELEPHONY_SERVICE);
	    carrier = telephonyManager.getNetworkOperator();

	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get the hw info.", e);
	}
	return carrier;
    }

    /**
     * Reads only the first line of the assets file channel.txt, trimmed, and returns null when it
     * can't be read or is blank. The reader is closed in the outer finally whether or not reading
     * succeeded.
     */
    public static String getLcFromAssets(Context context) {

	String lc = null;
	BufferedReader fileReader = null;

	try {

	    try {
		fileReader = new BufferedReader(new InputStreamReader(
			context.getResources().getAssets().open("channel.txt")));
		lc = fileReader.readLine();
		if (lc != null) {
		    lc = lc.trim();
		}

		if (lc.length() == 0) {
		    lc = null;
		}

	    } catch (Exception e) {
		if (LOGE_ENABLED)
		    Log.e(TAG, "Failed to get the channel info.", e);
	    }

	} finally {
	    if (fileReader != null) {
		try {
		    fileReader.close();
		} catch (IOException e) {
		    if (LOGE_ENABLED)
			Log.e(TAG, "Failed to get the channel info.", e);
		}
	    }
	}
	return lc;
    }

    public static String getAndroidVersion(Context context) {
	String androidVersion = "";
	try {
	    // Gives the API level number, such as "19", not the release name.
	    androidVersion = String.valueOf(Build.VERSION.SDK_INT);
	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get the androidVersion info.", e);
	}
	return androidVersion;
    }

    public static String getDpi(Context context) {
	try {

	    DisplayMetrics metrics = getMetrics(context);
	    if (metrics != null)
		return Integer.toString(metrics.densityDpi);

	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "Failed to get the dpi info.", e);
	}
	return "";
    }

    public static String getLocale(Context context) {
	String local = "";
	try {
	    Resources res = context.getResources();
	    Configuration conf = res.getConfiguration();
	    // Locale.toString uses the form language_COUNTRY, for example "en_US".
	    Locale locale = conf.locale;
	    local = locale.toString();
	} catch (Exception e) {
	    if (LOGE_ENABLED)
		Log.e(TAG, "failed to getLocale Info!", e);
	}
	return local;
    }

}
