/*
 * Shows a toast on the UI thread through ThreadPool.runOnUi, first cancelling the toast this class
 * showed last. The string and resource-id overloads run the same steps and share the weak
 * reference in sLastToast, so at most one toast from here is tracked at a time.
 */
package com.dravefen.commonlib.common.library.utils;

import android.widget.Toast;

import com.dravefen.commonlib.common.library.thread.ThreadPool;

import java.lang.ref.WeakReference;

public class ToastUtil {

    /**
     * Weak so that a finished toast can be collected. It is read and written only inside runnables
     * posted to the UI thread.
     */
    static WeakReference<Toast> sLastToast = null;

    public static void show(final String content, final int duration) {
        ThreadPool.runOnUi(new Runnable() {
            @Override
            public void run() {
                // Either a null field or a cleared reference means there is nothing to cancel.
                Toast lastToast = (sLastToast == null) ? null : sLastToast.get();
                if (lastToast != null) {
                    lastToast.cancel();
                    sLastToast = null;
                }
                // Built on the application context, so it needs no Activity.
                Toast newToast = Toast.makeText(Utilities.getApplicationContext(), content, duration);
                sLastToast = new WeakReference<Toast>(newToast);
                newToast.show();
            }
        });
    }

    public static void show(final int contentRes, final int duration) {
        ThreadPool.runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast lastToast = (sLastToast == null) ? null : sLastToast.get();
                if (lastToast != null) {
                    lastToast.cancel();
                    sLastToast = null;
                }
                Toast newToast = Toast.makeText(Utilities.getApplicationContext(), contentRes, duration);
                sLastToast = new WeakReference<Toast>(newToast);
                newToast.show();
            }
        });
    }
}
