/*
 * Android view and bitmap helpers. Display density, density dpi and screen size are read lazily
 * from the default display's DisplayMetrics and cached in static fields, and unit conversions
 * build on the cached density. Bitmap decode and scale helpers tag their results with a density.
 * Teardown routines walk a view tree, clearing caches, listeners and, through reflection,
 * framework fields. Drawing-cache and hardware-acceleration decisions come from memory checks and
 * are computed once into -1/0/1 flags; the drawing-cache decision consults the hardware one first.
 * Most methods need Utilities' application context.
 */
package com.dravefen.commonlib.common.library.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UiUtils {
    /**
     * Compared with Utilities.getPhysicalMemoryKBs(), so it is in KB: 256 * 1024 KB is 256 MB for
     * pre-Honeycomb devices; the _ICS value is 320 MB.
     */
    static final int MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE = 256 * 1024;
    static final int MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE_ICS = 320 * 1024;
    /**
     * Compared with ActivityManager.getMemoryClass(), which is in MB: 24 MB before Honeycomb, 32
     * MB from Honeycomb on.
     */
    static final int MIN_HEAP_TO_ENABLE_DRAWING_CACHE = 24;
    static final int MIN_HEAP_TO_ENABLE_DRAWING_CACHE_ICS = 32;

    /**
     * Minimum per-app heap in MB, from getMemoryClass(), for hardware acceleration.
     */
    static final int MIN_MEMORY_CLASS = 48;
    static final int MIN_SDK_LEVEL = Build.VERSION_CODES.HONEYCOMB;
    /**
     * 320 * 1024 KB of physical memory, that is 320 MB.
     */
    static final int MIN_SYSTEM_PHYSICAL_MEM_TO_ENABLE_HARDWRE_ACCELERATION = 320 * 1024;
    /**
     * Compared with MemoryInfo.availMem, which is in bytes: 32 * 1024 * 1024 bytes is 32 MB free.
     */
    static final int MIN_SYSTEM_FREE_MEM_TO_ENABLE_HARDWRE_ACCELERATION = 32 * 1024 * 1024;

    /**
     * A value of 0 means not read yet. Each getter reads the display once and keeps the first
     * nonzero value.
     */
    private static float sDensity = 0;
    private static int sDensityDpi = 0;
    private static int sScreenWidth = 0;
    private static int sScreenHeight = 0;

    /**
     * -1 means not computed yet, 0 means no and 1 means yes. Each flag is computed once per
     * process.
     */
    static int sShouldEnableDrawingCache = -1;
    static int sShouldEnableHardwareAcceleration = -1;

    /**
     * With inScaled false the bitmap keeps the resource's stored pixel size. It is then tagged
     * with the screen's densityDpi so that drawing does not rescale it again.
     */
    public static Bitmap decodeBitmapWithoutScale(int id) {
        final BitmapFactory.Options op = new BitmapFactory.Options();
        op.inScaled = false;
        final Resources res = Utilities.getApplicationContext().getResources();
        final Bitmap bitmap = BitmapFactory.decodeResource(res, id, op);
        bitmap.setDensity(res.getDisplayMetrics().densityDpi);
        return bitmap;
    }

    /**
     * inScaled true lets BitmapFactory scale to the display density of the given resources. The
     * result is then tagged with the application context's densityDpi.
     */
    public static Bitmap decodeBitmap(Resources resources, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inDither = false;
        opts.inScaled = true;

        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, opts);
        bitmap.setDensity(Utilities.getApplicationContext().getResources().getDisplayMetrics().densityDpi);

        return bitmap;
    }

    public static void destroyDrawingCache(View v) {
        // Must be called on the UI thread. Walks the whole subtree depth first.
        ThreadUtils.ensureUiThread();

        // A null root is ignored. Child views are visited in index order.
        if (v != null) {
            v.destroyDrawingCache();

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = vg.getChildAt(i);
                    if (child != null) {
                        destroyDrawingCache(child);
                    }
                }
            }
        }
    }

    /** Clears the view references held by the InputMethodManager singleton. */
    public static void destroyIMM() {
        // Each failure is swallowed. Because the fields are cleared in order, a missing later
        // field leaves the earlier ones already cleared.
        try {
            Class<?> clsIMM = ClassLoader.getSystemClassLoader().loadClass("android.view.inputmethod.InputMethodManager");
            Field fieldInstance = clsIMM.getDeclaredField("mInstance");
            fieldInstance.setAccessible(true);
            // mInstance is read as a static field. A null instance makes the set below throw, and
            // the catch block absorbs that.
            Object instance = fieldInstance.get(null);

            // Clears the root view first, then the served view, then the next served view.
            Field fieldView = clsIMM.getDeclaredField("mCurRootView");
            fieldView.setAccessible(true);
            fieldView.set(instance, null);

            fieldView = clsIMM.getDeclaredField("mServedView");
            fieldView.setAccessible(true);
            fieldView.set(instance, null);

            fieldView = clsIMM.getDeclaredField("mNextServedView");
            fieldView.setAccessible(true);
            fieldView.set(instance, null);

        } catch (ClassNotFoundException e) {

        } catch (SecurityException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        } catch (NoSuchFieldException e) {

        } catch (NullPointerException e) {

        }
    }

    /** release resources owned by the view */
    public static void destroyView(View v) {
        // The first block reflectively nulls the view's mContext and then its mParent. A failure
        // in it is ignored and the second block still runs.
        if (v != null) {
            try {
                Class<?> clsView = ClassLoader.getSystemClassLoader().loadClass("android.view.View");

                Field fieldContext = clsView.getDeclaredField("mContext");
                fieldContext.setAccessible(true);
                fieldContext.set(v, null);

                Field fieldParent = clsView.getDeclaredField("mParent");
                fieldParent.setAccessible(true);
                fieldParent.set(v, null);
            } catch (ClassNotFoundException e) {

            } catch (SecurityException e) {

            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (NoSuchFieldException e) {

            } catch (NullPointerException e) {

            }

            // Any exception here ends the remaining steps silently.
            try {
                v.setVisibility(View.GONE);
                v.destroyDrawingCache();
                if (v.getBackground() != null) {
                    v.setBackgroundDrawable(null);
                }
                v.setAnimation(null);

                v.setOnFocusChangeListener(null);
                v.setOnKeyListener(null);
                v.setOnLongClickListener(null);
                v.setOnTouchListener(null);

                // AdapterView rejects setOnClickListener, so it is skipped for adapter views.
                if (!(v instanceof AdapterView))
                    v.setOnClickListener(null);

                // Plain ViewGroups are emptied depth first: each child is torn down before
                // removeAllViews detaches it. AdapterViews are not recursed; their adapter and
                // item listeners are cleared instead.
                if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
                    ViewGroup vg = (ViewGroup) v;

                    int childCount = vg.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = vg.getChildAt(i);
                        if (child != null) {
                            destroyView(child);
                        }
                    }
                    vg.removeAllViews();
                } else if (v instanceof AdapterView) {
                    AdapterView<?> av = (AdapterView<?>) v;
                    av.setAdapter(null);
                    av.setAnimation(null);
                    av.setOnItemClickListener(null);
                    av.setOnItemSelectedListener(null);
                    av.setOnItemLongClickListener(null);
                }

            } catch (Exception e) {

            }
        }

    }

    /**
     * Rounds to nearest for non-negative input: at density 1.5, 3 dip gives 4.5 + 0.5, so 5 px.
     */
    public static int dipToPx(int dip) {
        return (int) (0.5f + dip * getDensity());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void disableHardwareAcceleration() {
        // Runs only above GINGERBREAD_MR1. There it invokes the static
        // HardwareRenderer.disable(true) through reflection and ignores every failure listed
        // below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                Class<?> cls = ClassLoader.getSystemClassLoader().loadClass("android.view.HardwareRenderer");
                if (cls != null) {
                    Method methodDisable = cls.getDeclaredMethod("disable", boolean.class);
                    methodDisable.setAccessible(true);
                    methodDisable.invoke(null, true);
                }
            } catch (SecurityException e) {
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * The first call queries the WindowManager. A 0 read would be queried again on the next call.
     */
    public static float getDensity() {
        if (sDensity == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) Utilities.getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            sDensity = dm.density;
        }
        return sDensity;
    }

    /**
     * An int dpi value, returned widened to float.
     */
    public static float getDensityDpi() {
        if (sDensityDpi == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) Utilities.getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            sDensityDpi = dm.densityDpi;
        }
        return sDensityDpi;
    }

    public static int getScreenWidthPixels() {
        if (sScreenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) Utilities.getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            sScreenWidth = dm.widthPixels;
        }

        return sScreenWidth;
    }

    public static int getScreenHeightPixels() {
        if (sScreenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) Utilities.getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            sScreenHeight = dm.heightPixels;
        }

        return sScreenHeight;
    }

    /**
     * At density 1.5, 5 px gives 3.33 + 0.5, truncated to 3 dip.
     */
    public static int pxToDip(int px) {
        return (int) (0.5f + px / getDensity());
    }

    /**
     * Returns the input unchanged when it is null, already width by height, a target size is not
     * positive, or config is null. Otherwise it draws the input into a new bitmap with
     * anti-aliasing and dithering and recycles the input, so the caller must use only the returned
     * bitmap afterwards.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config) {
        if (bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height) && bitmap != null
                && width > 0 && height > 0 && config != null) {
            Bitmap newBitmap = Bitmap.createBitmap(width, height, config);
            newBitmap.setDensity(bitmap.getDensity());
            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, width,
                    height), paint);
            bitmap.recycle();
            bitmap = newBitmap;
        }

        return bitmap;
    }

    /**
     * enabled switches drawing and the drawing cache on or off together. ViewGroups also get
     * setAlwaysDrawnWithCacheEnabled.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setDrawingParameters(View v, boolean enabled) {
        if (v != null) {
            v.setWillNotDraw(!enabled);
            v.setDrawingCacheEnabled(enabled);
            v.setWillNotCacheDrawing(!enabled);

            if (v instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup) v;
                vp.setAlwaysDrawnWithCacheEnabled(enabled);
            }
        }
    }

    /**
     * False whenever hardware acceleration is recommended. Otherwise it needs enough physical
     * memory and heap for the SDK level. For example, on API 15 with 512 MB of RAM and memoryClass
     * 32, 512 MB exceeds 320 MB and 32 >= 32, so the flag becomes 1.
     */
    public static boolean shouldEnableDrawingCache() {
        if (UiUtils.sShouldEnableDrawingCache < 0) {
            if (UiUtils.shouldEnableHardwareAcceleration()) {
                UiUtils.sShouldEnableDrawingCache = 0;
            } else {
                ActivityManager am = (ActivityManager) Utilities.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

                int memClass = am.getMemoryClass();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    boolean bEnoughMemory = (Utilities.getPhysicalMemoryKBs() > UiUtils.MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE)
                            && memClass >= UiUtils.MIN_HEAP_TO_ENABLE_DRAWING_CACHE;
                    UiUtils.sShouldEnableDrawingCache = bEnoughMemory ? 1 : 0;
                } else {
                    boolean bEnoughMemory = (Utilities.getPhysicalMemoryKBs() > UiUtils.MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE_ICS)
                            && memClass >= UiUtils.MIN_HEAP_TO_ENABLE_DRAWING_CACHE_ICS;
                    UiUtils.sShouldEnableDrawingCache = bEnoughMemory ? 1 : 0;
                }

            }
        }

        return UiUtils.sShouldEnableDrawingCache > 0;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean shouldEnableHardwareAcceleration() {
        // The flag is set to 0 first and raised to 1 only when every check passes: SDK at least
        // HONEYCOMB, more than 320 MB of RAM, memoryClass at least 48, and more than 32 MB free.
        // Free memory is sampled only once.
        if (UiUtils.sShouldEnableHardwareAcceleration < 0) {
            ActivityManager am = (ActivityManager) Utilities.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            UiUtils.sShouldEnableHardwareAcceleration = 0;
            if (Build.VERSION.SDK_INT >= MIN_SDK_LEVEL
                    && Utilities.getPhysicalMemoryKBs() > MIN_SYSTEM_PHYSICAL_MEM_TO_ENABLE_HARDWRE_ACCELERATION) {
                android.app.ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                int memClass = am.getMemoryClass();
                if (memClass >= MIN_MEMORY_CLASS) {
                    am.getMemoryInfo(memInfo);
                    if (memInfo.availMem > MIN_SYSTEM_FREE_MEM_TO_ENABLE_HARDWRE_ACCELERATION)
                        UiUtils.sShouldEnableHardwareAcceleration = 1;
                }
            }
        }

        return UiUtils.sShouldEnableHardwareAcceleration > 0;
    }

    /**
     * Uses the display density, the same factor as dipToPx: at density 2, 10 sp gives 20 px.
     */
    public static int spToPx(float sp) {
        return (int) (getDensity() * sp + 0.5f);
    }

    /**
     * Flags 0 request no special hide behaviour from hideSoftInputFromWindow.
     */
    public static void hideSoftKeyBoard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }
}
