/*
 * Robolectric tests for two utility helpers: finding the current process name, and dropping the
 * drawing cache of a view tree.
 */
package com.dravefen.commonlib.common.library.utils;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void getSafeProcessNameGivesNullWhenNoProcessMatches() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningAppProcessInfo> others = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        // The only listed process has a pid one above this process's pid, so no entry can match
        // it.
        others.add(new ActivityManager.RunningAppProcessInfo("other", android.os.Process.myPid() + 1, null));
        shadowOf(am).setProcesses(others);
        // Clearing the cached name makes the lookup go to the activity manager instead of
        // returning a name found earlier.
        ProcessUtils.sMyProcessName = null;
        assertNull(ProcessUtils.getSafeProcessName());
    }

    @Test
    public void destroyDrawingCacheRunsOnTheMainThread() {
        FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
        frame.addView(new TextView(RuntimeEnvironment.getApplication()));
        // The test passes if the call returns without throwing on the main thread for a frame that
        // holds a child view.
        UiUtils.destroyDrawingCache(frame);
    }
}
