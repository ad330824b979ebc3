package com.dravefen.commonlib.common.library.utils;

import android.app.Application;
import android.content.Context;

import com.dravefen.commonlib.common.library.thread.ThreadPool;

import java.io.BufferedReader;
import java.io.FileReader;

public class Utilities {

    /**
     * Name of the process that runs the application's main work, as given to initEnvironment.
     */
    public static String sMainProcessName = null;

    private static Context sApplicationContext = null;

    /**
     * Total RAM in KB from /proc/meminfo; 0 until read.
     */
    private static long sPhysicalMemoryKBs = 0;

    public static void initEnvironment(Application app, String appName, String masterProcessName) {
        sApplicationContext = app.getApplicationContext();
        if (sApplicationContext == null) {
            sApplicationContext = app;
        }
        sMainProcessName = masterProcessName;
    }

    /**
     * Null until initEnvironment has run.
     */
    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    /**
     * Reads what is slow to read (the memory size) on the pool, off the UI thread.
     */
    public static void runBackgroundInitializer() {
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                getPhysicalMemoryKBs();
            }
        });
    }

    public static synchronized long getPhysicalMemoryKBs() {
        if (sPhysicalMemoryKBs <= 0) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/meminfo"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // e.g. "MemTotal:        3855228 kB"
                    if (line.startsWith("MemTotal:")) {
                        sPhysicalMemoryKBs = Long.parseLong(line.replaceAll("[^0-9]", ""));
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sPhysicalMemoryKBs;
    }
}
