/*
 * Tells whether the caller is on the main looper's thread, with guards that throw
 * IllegalStateException on the wrong side.
 */
package com.dravefen.commonlib.common.library.utils;

import android.os.Looper;

public class ThreadUtils {

    public static boolean isUiThread() {
        // A thread without a looper gets null here, so it counts as non-UI.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void ensureUiThread() {
        if (!isUiThread()) {
            throw new IllegalStateException("ensureUiThread: not on the UI thread");
        }
    }

    public static void ensureNonUiThread() {
        if (isUiThread()) {
            throw new IllegalStateException("ensureNonUiThread: on the UI thread");
        }
    }
}
