/*
 * Keeps one private SharedPreferences file, named from CommonConstants.PROCESS_NAME plus "_pref",
 * behind static typed getters and setters. init() must run before any get, put or remove, because
 * each of them dereferences sSP; finish() drops the handle again. Reads and writes synchronize on
 * the class object. Each put or remove builds a fresh Editor, makes one change and passes it to
 * asyncCommit. asyncCommit uses Editor.apply() when the static initializer found that method, and
 * otherwise runs commit() on ThreadPool so the caller does not wait for the disk write.
 */
package com.dravefen.commonlib.common.library.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dravefen.commonlib.common.library.CommonConstants;
import com.dravefen.commonlib.common.library.reflection.ReflectionUtils;
import com.dravefen.commonlib.common.library.thread.ThreadPool;
import com.dravefen.commonlib.common.library.utils.Utilities;

import java.lang.reflect.Method;

/** Thread safe */
public class AppPreferences {
    static final String PREFERENCE_NAME = CommonConstants.PROCESS_NAME + "_pref";
    /**
     * Null until init() runs and again after finish(); any accessor called while it is null throws
     * NullPointerException.
     */
    static SharedPreferences sSP = null;
    /**
     * Resolved once when the class loads. It serves only as a flag saying apply() is available; it
     * is never invoked through reflection.
     */
    static Method methodApply;

    static {
        // The null check covers a lookup that yields no class, in which case asyncCommit falls
        // back to commit().
        Class<?> clsEditor = ReflectionUtils.loadClassNoThrow(ClassLoader.getSystemClassLoader(),
                "android.content.SharedPreferences$Editor");
        if (clsEditor != null) {
            methodApply = ReflectionUtils.findMethodNoThrow(clsEditor, "apply");
        } else {
            methodApply = null;
        }
    }

    /**
     * Needs Utilities' application context to be set. Calling it again reopens the same file and
     * replaces the handle.
     */
    public static void init() {
        synchronized (AppPreferences.class) {
            sSP = Utilities.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
    }

    public static void finish() {
        sSP = null;
    }

    /**
     * Does nothing when editor is null. The editor's change is written either through apply() or
     * through commit() on a pool thread.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void asyncCommit(final SharedPreferences.Editor editor) {
        if (editor != null) {
            if (methodApply != null) {
                editor.apply();
            } else {
                // The boolean result of commit() is ignored, so a failed write goes unreported.
                ThreadPool.runOnPool(new Runnable() {

                    @Override
                    public void run() {
                        editor.commit();
                    }
                });
            }
        }
    }

    /**
     * Returns defValue when the key is absent.
     */
    public static String getString(String key, String defValue) {
        synchronized (AppPreferences.class) {
            return sSP.getString(key, defValue);
        }
    }

    /**
     * Always commits; the three-argument overload is package-private.
     */
    public static void putString(String key, String value) {
        putString(key, value, true);
    }

    /**
     * The editor is local to this call, so the change is persisted only through the asyncCommit
     * call below.
     */
    static void putString(String key, String value, boolean bCommitNow) {
        synchronized (AppPreferences.class) {
            SharedPreferences.Editor editor = sSP.edit();
            editor.putString(key, value);
            if (bCommitNow) {
                asyncCommit(editor);
            }
        }
    }

    public static int getInt(String key, int defValue) {
        synchronized (AppPreferences.class) {
            return sSP.getInt(key, defValue);
        }
    }

    public static void putInt(String key, int value) {
        putInt(key, value, true);
    }

    static void putInt(String key, int value, boolean bCommitNow) {
        synchronized (AppPreferences.class) {
            SharedPreferences.Editor editor = sSP.edit();
            editor.putInt(key, value);
            if (bCommitNow) {
                asyncCommit(editor);
            }
        }
    }

    public static long getLong(String key, long defValue) {
        synchronized (AppPreferences.class) {
            return sSP.getLong(key, defValue);
        }
    }

    public static void putLong(String key, long value) {
        putLong(key, value, true);
    }

    static void putLong(String key, long value, boolean bCommitNow) {
        synchronized (AppPreferences.class) {
            SharedPreferences.Editor editor = sSP.edit();
            editor.putLong(key, value);
            if (bCommitNow) {
                asyncCommit(editor);
            }
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        synchronized (AppPreferences.class) {
            return sSP.getBoolean(key, defValue);
        }
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(key, value, true);
    }

    static void putBoolean(String key, boolean value, boolean bCommitNow) {
        synchronized (AppPreferences.class) {
            SharedPreferences.Editor editor = sSP.edit();
            editor.putBoolean(key, value);
            if (bCommitNow) {
                asyncCommit(editor);
            }
        }
    }

    public static float getFloat(String key, float defValue) {
        synchronized (AppPreferences.class) {
            return sSP.getFloat(key, defValue);
        }
    }

    public static void putFloat(String key, float value) {
        putFloat(key, value, true);
    }

    static void putFloat(String key, float value, boolean bCommitNow) {
        synchronized (AppPreferences.class) {
            SharedPreferences.Editor editor = sSP.edit();
            editor.putFloat(key, value);
            if (bCommitNow) {
                asyncCommit(editor);
            }
        }
    }

    /**
     * Removing a key that is not present still commits an edit that makes no change.
     */
    public static void remove(String key) {
        remove(key, true);
    }

    static void remove(String key, boolean bCommitNow) {
        synchronized (AppPreferences.class) {
            SharedPreferences.Editor editor = sSP.edit();
            editor.remove(key);
            if (bCommitNow) {
                asyncCommit(editor);
            }
        }
    }

}
