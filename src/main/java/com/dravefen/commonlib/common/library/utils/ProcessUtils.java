/*
 * Looks up the current process's name by matching its pid against ActivityManager's running
 * processes. The first match is cached in sMyProcessName, and the main-process check and the
 * dash-separated name are built on that lookup. When no application context is available, or no
 * entry matches, the result is null and nothing is cached, so the next call queries again.
 */
package com.dravefen.commonlib.common.library.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

public class ProcessUtils {
    /**
     * Set on the first successful lookup and never cleared. It is read and written without
     * locking.
     */
    static String sMyProcessName = null;

    public static void ensureMainProcess() {
        // Throws IllegalStateException when this process's name is unknown or differs from
        // Utilities.sMainProcessName.
        String processName = getProcessName();
        if (processName == null || !processName.equals(Utilities.sMainProcessName)) {
            throw new IllegalStateException("ensureMainProcess: process environment check failed");
        }
    }

    public static String getProcessName() {
        String processName = null;
        // A cached name short-circuits the query; only an uncached lookup needs the application
        // context.
        if (sMyProcessName != null) {
            processName = sMyProcessName;
        } else if (Utilities.getApplicationContext() != null && sMyProcessName == null) {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) Utilities.getApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
            // Stops at the first entry whose pid equals this process's pid.
            for (RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    sMyProcessName = appProcess.processName;
                    processName = sMyProcessName;
                    break;
                }
            }
        }
        return processName;
    }

    public static String getSafeProcessName() {
        // Colons become dashes, e.g. "app:remote" becomes "app-remote". Null when the name is unknown.
        String processName = getProcessName();
        return processName == null ? null : processName.replace(':', '-');
    }

    /**
     * Kills this process through its own pid.
     */
    public static void killSelf() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
