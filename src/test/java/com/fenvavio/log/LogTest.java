/*
 * Checks that, after Log.init with a root folder, logged lines land in a per-day text file under
 * external storage. It also checks that an uncaught exception leaves a _fc.log crash file there.
 * The last test checks that a crash is still handled when the log folder cannot be created.
 */
package com.fenvavio.log;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    private Thread.UncaughtExceptionHandler mPreviousHandler;

    @Before
    public void setUp() {
        // The default uncaught-exception handler is saved here and restored in tearDown, so a
        // handler left by one test does not carry into others.
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The log files live under external storage, which must report as mounted for them to be
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Log.init(RuntimeEnvironment.getApplication(), "logTestRoot");
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(mPreviousHandler);
    }

    /** Waits for the file to exist and hold every text. */
    private static String waitForFile(File file, String... texts) throws Exception {
        String content = "";
        // Polls up to 100 times at 100 ms, about 10 seconds, since the writes may land later. An
        // empty texts list returns as soon as the file exists.
        for (int i = 0; i < 100; i++) {
            if (file.isFile()) {
                content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                boolean all = true;
                for (String text : texts) {
                    all &= content.contains(text);
                }
                if (all) {
                    return content;
                }
            }
            Thread.sleep(100);
        }
        // On timeout, the error names the missing texts and shows the last content read, which is
        // empty if the file never appeared.
        throw new AssertionError(file + " lacks " + String.join(", ", texts) + ": " + content);
    }

    @Test
    public void initSendsLoggedLinesToTheDayFile() throws Exception {
        Log.i("LogTest", "first line");
        Log.e("LogTest", "second line", new IllegalStateException("the cause"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The debug file is named after the current day, in yyyy-MM-dd format, under
        // <root>/log/debug.
        File file = new File(Environment.getExternalStorageDirectory(), "logTestRoot/log/debug/" + today + ".txt");
        String content = waitForFile(file, "LogTest, first line", "LogTest, second line", "IllegalStateException: the cause");
        // Lines must appear in the order they were logged.
        assertTrue(content, content.indexOf("first line") < content.indexOf("second line"));
    }

    @Test
    public void anUncaughtExceptionLeavesACrashLog() throws Exception {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalArgumentException("crash for the log");
            }
        });
        thread.start();
        // The thread dies from its exception, which runs the default handler on that thread;
        // joining lets the crash file be created before the folder is listed.
        thread.join(20000);
        File dir = new File(Environment.getExternalStorageDirectory(), "logTestRoot/log/fc");
        // Only names ending in _fc.log count as crash logs.
        File[] crashLogs = dir.listFiles((d, name) -> name.endsWith("_fc.log"));
        assertTrue("no crash log in " + dir, crashLogs != null && crashLogs.length > 0);
        // The newest one is this crash's.
        java.util.Arrays.sort(crashLogs);
        waitForFile(crashLogs[crashLogs.length - 1], "IllegalArgumentException", "crash for the log", "LogTest");
    }

    /** A file named like the log folder keeps the folder from being made; the crash is still handled. */
    @Test
    public void aCrashIsHandledWhenTheLogFolderCannotBeMade() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "logTestNoFolder");
        root.mkdirs();
        // A plain file named log occupies the path where the log folder would go, so no folder can
        // be created below it.
        new File(root, "log").createNewFile();
        CommonExceptionHandler.init("logTestNoFolder");
        // The test passes if handling the exception returns without throwing.
        CommonExceptionHandler.handlerException(Thread.currentThread(), new IllegalStateException("no folder"));
    }
}
