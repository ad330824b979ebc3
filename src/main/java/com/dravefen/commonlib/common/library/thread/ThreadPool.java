package com.dravefen.commonlib.common.library.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The library's shared threads: runOnUi posts to the main looper, runOnPool runs on a background
 * pool that startup creates and shutdown stops.
 */
public class ThreadPool {

    private static ExecutorService sPool = null;

    public static synchronized void startup() {
        if (sPool == null) {
            // Daemon threads, so the pool never keeps the process alive; idle threads end after a
            // minute.
            sPool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ThreadPool");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    public static synchronized void shutdown() {
        if (sPool != null) {
            sPool.shutdown();
            sPool = null;
        }
    }

    public static void runOnUi(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Starts the pool first if startup has not run yet.
     */
    public static synchronized void runOnPool(Runnable runnable) {
        startup();
        sPool.execute(runnable);
    }
}
