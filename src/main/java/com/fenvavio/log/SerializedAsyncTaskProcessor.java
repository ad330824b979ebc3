package com.fenvavio.log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the tasks given to it one at a time, in the order they were added, on one background
 * thread.
 */
public class SerializedAsyncTaskProcessor {

    public interface SerializedAsyncTask {
        public void process();
    }

    private final ThreadPoolExecutor mExecutor;

    /**
     * @param daemon whether the worker thread is a daemon that doesn't keep the process alive
     */
    public SerializedAsyncTaskProcessor(final boolean daemon) {
        mExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "SerializedAsyncTaskProcessor");
                        thread.setDaemon(daemon);
                        return thread;
                    }
                });
        // The one worker ends when idle and a new one starts with the next task.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Tasks added after destroy are dropped.
     */
    public void addNewTask(final SerializedAsyncTask task) {
        if (mExecutor.isShutdown()) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                task.process();
            }
        });
    }

    /**
     * Tasks already added still run; no new ones are taken.
     */
    public void destroy() {
        mExecutor.shutdown();
    }
}
