package com.fenvavio.log;

import android.os.Environment;

public class SDCardUtils {

    /**
     * Below this much free space the card counts as full.
     */
    private static final long MIN_FREE_BYTES = 1024 * 1024;

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Busy when the card can't be written now: shared over USB, being checked, read-only or
     * absent.
     */
    public static boolean isSDCardBusy() {
        return !isSDCardExist();
    }

    public static boolean isSDCardFull() {
        return Environment.getExternalStorageDirectory().getUsableSpace() < MIN_FREE_BYTES;
    }
}
