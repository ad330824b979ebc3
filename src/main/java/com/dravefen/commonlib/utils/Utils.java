/*
 * Reads the app's own package info for its version code and name, falling back to -1 or the empty
 * string, and hands out one session id per process.
 */
package com.dravefen.commonlib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.UUID;

public class Utils {

    /**
     * One session per process run; sent as "sid" on every request.
     */
    private static String sSessionID = null;

    /**
     * -1 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static synchronized String getSessionID(Context context) {
        if (sSessionID == null) {
            // A random UUID without its dashes, 32 hex characters, the same for every caller until
            // the process ends.
            sSessionID = UUID.randomUUID().toString().replace("-", "");
        }
        return sSessionID;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
