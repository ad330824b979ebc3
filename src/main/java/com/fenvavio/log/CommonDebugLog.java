/*
 * Buffers log entries in a shared list and writes them from a serialized background processor,
 * either into a daily file through microlog's FileAppender or, when the SD card is busy or full,
 * to logcat. initialize has to run first: it configures microlog, creates the processor and sets
 * the log directory, and until then log drops every message. Logger, processor, buffer and
 * directory are static and shared by all instances, while the tag belongs to each instance. On the
 * first write of each new day, the task deletes dated files older than the retention period and
 * logs device info.
 */
package com.fenvavio.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateUtils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.config.PropertyConfigurator;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class CommonDebugLog implements LoggerInterface {
    public static final String OLD_FILENAME_PATTERN = "[0-9]{1,2}\\.txt";

    private static final String TAG = CommonDebugLog.class.getName();

    public String LOG_ROOT; // 日志位置
    private static File sLogDir; // 日志位置

    private static Logger sLogger; // 内容输出器

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd HH:mm:ss aaa"); // 时间格式化
    private static SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Date of the last cleanup pass, in yyyy-MM-dd form; a different date on a later write
     * triggers another pass.
     */
    private static String sToday; // 记录当前日期
    /**
     * Default retention in days; each call of the four-argument initialize overwrites it for all
     * instances.
     */
    private static int EFFECTIVE_DAY = 3; // 保留时间 天数

    /**
     * Pending entries shared between callers and the background task; each task drains it
     * completely.
     */
    private static List<LogInfo> logs = Collections.synchronizedList(new ArrayList<LogInfo>()); // 记录日志记录

    private static SerializedAsyncTaskProcessor mAsyncProcessor;

    private String mTag;

    public void initialize(Context context, String rootPath, String tag) {
        // 保存SD卡位置
        initialize(context, rootPath, EFFECTIVE_DAY, tag);
    }

    private Context mContext;

    /**
     * Falls back to the given context when there is no application context, and returns before any
     * setup when resources are null, which leaves logging unconfigured. The write task casts
     * appender 0 to FileAppender, which relies on FileAppender being listed first here.
     * startConfiguration is invoked through reflection because it cannot be called directly from
     * here.
     */
    public void initialize(Context context, String rootPath, int outOfDate, String tag) {
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
        if (mContext.getResources() == null) {
            return;
        }
        LOG_ROOT = rootPath;
        PropertyConfigurator config = PropertyConfigurator.getConfigurator(mContext);
        Properties properties = new Properties();
        properties.put("microlog.level", "DEBUG");
        properties.put("microlog.appender", "FileAppender,LogCatAppender");
        properties.put("microlog.formatter", "SimpleFormatter");
        callPrivateMethod(config, "startConfiguration", properties);

        sLogger = LoggerFactory.getLogger();
        sLogger.setClientID(tag);

        mAsyncProcessor = new SerializedAsyncTaskProcessor(true);

        EFFECTIVE_DAY = outOfDate;
        mTag = tag;
        sLogDir = new File(Environment.getExternalStorageDirectory(), LOG_ROOT);
    }

    /**
     * 激活private方法
     */
    public static Object callPrivateMethod(Object obj, String method, Object... args) {
        // Parameter types come from the runtime classes of args, so getDeclaredMethod finds only a
        // method declared on obj's own class whose parameters are exactly those classes; with no
        // args it looks up a no-argument method. Any failure is printed and yields null, and so
        // does a void method.
        Object result = null;
        Class[] paramTypes = null;
        try {
            if (args != null && args.length > 0) {
                paramTypes = new Class[args.length];
                for (int i = 0; i < paramTypes.length; i++) {
                    paramTypes[i] = args[i].getClass();
                }
            }
            Method privateMethod = obj.getClass().getDeclaredMethod(method, paramTypes);
            if (privateMethod != null) {
                privateMethod.setAccessible(true);
                result = privateMethod.invoke(obj, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    class LogInfo {
        public int level;
        public String text;
        public Throwable throwable;

        LogInfo(int level, String text, Throwable throwable) {
            super();
            this.level = level;
            this.text = text;
            this.throwable = throwable;
        }
    }

    /* 销毁日志对象 */
    public static void destory() {
        // 关闭日志输出流
        mAsyncProcessor.destroy();
    }

    /**
     * Formatting happens on the calling thread: the message, then a newline and the stack trace if
     * there is a throwable, all prefixed with the time in the "MM-dd HH:mm:ss aaa" pattern. Each
     * call queues its entry and adds a task, but a task drains everything queued so far, so later
     * tasks often find the list empty.
     */
    @Override
    public void log(final int level, final String message, final Throwable t) {
        // 记录日志
        if (mAsyncProcessor != null) {
            String loggerStr = message;
            if (t != null) {// Exception
                Writer result = new StringWriter();
                PrintWriter printWriter = new PrintWriter(result);
                t.printStackTrace(printWriter);
                StringBuilder stringBuilder = new StringBuilder(message);
                stringBuilder.append("\n");
                stringBuilder.append(result.toString());
                loggerStr = stringBuilder.toString();
            }
            synchronized (dateFormatter) { // SimpleDateFormat is not thread-safe
                loggerStr = String.format("%1$s %2$s", dateFormatter.format(new Date()), loggerStr);
            }
            logs.add(new LogInfo(level, loggerStr, t));
            mAsyncProcessor.addNewTask(new SerializedAsyncTaskProcessor.SerializedAsyncTask() {

                @Override
                public void process() {
                    // Empty when an earlier task has already written this entry.
                    if (!logs.isEmpty()) {
                        try {// try sdcard busy
                            // When the card is busy or full, the entries go to logcat instead of
                            // the file; if the check itself throws, the entries stay queued for
                            // the next task.
                            if (SDCardUtils.isSDCardBusy() || SDCardUtils.isSDCardFull()) {
                                while (!logs.isEmpty()) {
                                    printLog(logs.remove(0), false);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            return;
                        }
                        try {
                            long now = System.currentTimeMillis();
                            final String today = mFormatter.format(new Date(now));
                            // sToday changes only when the directory already exists. If the
                            // directory is missing, mkdirs creates it and the cleanup pass waits
                            // for a later write.
                            if (sLogDir.isDirectory() && !today.equals(sToday)) {
                                sToday = today;
                                // delete old log files
                                File[] oldFiles = sLogDir.listFiles(new FilenameFilter() {

                                    @Override
                                    public boolean accept(File dir, String filename) {
                                        if (filename.endsWith(".txt")) {
                                            try {
                                                // The name without .txt is parsed as yyyy-MM-dd,
                                                // which gives local midnight of that day. With
                                                // EFFECTIVE_DAY 3, a file from three days back is
                                                // more than three days old at any moment after
                                                // today's midnight and is deleted, so the files from
                                                // today and the two days before remain; names that
                                                // fail to parse are kept.
                                                long date = mFormatter.parse(filename.substring(0, filename.length() - 4))
                                                        .getTime();
                                                if (now - date > DateUtils.DAY_IN_MILLIS * EFFECTIVE_DAY) {
                                                    return true;
                                                }
                                            } catch (ParseException pe) {
                                                ;
                                            }
                                        }
                                        return false;
                                    }
                                });
                                if (oldFiles != null) {
                                    for (File file : oldFiles) {
                                        file.delete();
                                    }
                                }
                                android.util.Log.i(TAG, getDeviceInfo(mContext));
                            } else {
                                sLogDir.mkdirs();
                            }
                            // 记录日志
                            String newFileName = LOG_ROOT + today + ".txt";

                            // Each task opens the appender on today's file in append mode, writes
                            // every pending entry and closes it again, so the file is not held
                            // open between writes.
                            final FileAppender fa = (FileAppender)sLogger.getAppender(0);
                            fa.setFileName(newFileName);
                            fa.setAppend(true);
                            fa.open();
                            while (!logs.isEmpty()) {
                                printLog(logs.remove(0), true);
                            }

                            fa.close();
                        } catch (Exception e) {// something wrong!
                            // Failures are reported to logcat under this instance's tag; entries
                            // not yet removed from the list stay queued.
                            android.util.Log.e(mTag, null, e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps each level to a microlog call when saving and to logcat otherwise; FATAL goes to
     * logcat's error level, and unknown levels are treated as INFO.
     */
    private void printLog(LogInfo logInfo, boolean isSaveToFile) {
        switch (logInfo.level) {
            case Log.INFO:
            {
                if (isSaveToFile) {
                    sLogger.info(logInfo.text, logInfo.throwable);
                } else {
                    android.util.Log.i(mTag, logInfo.text, logInfo.throwable);
                }
            }
                break;
            case Log.DEBUG:
            {
                if (isSaveToFile) {
                    sLogger.debug(logInfo.text, logInfo.throwable);
                } else {
                    android.util.Log.d(mTag, logInfo.text, logInfo.throwable);
                }
            }
                break;
            case Log.WARN:
            {
                if (isSaveToFile) {
                    sLogger.warn(logInfo.text, logInfo.throwable);
                } else {
                    android.util.Log.w(mTag, logInfo.text, logInfo.throwable);
                }
            }

                break;
            case Log.ERROR:
            {
                if (isSaveToFile) {
                    sLogger.error(logInfo.text, logInfo.throwable);
                } else {
                    android.util.Log.e(mTag, logInfo.text, logInfo.throwable);
                }

            }
                break;
            case Log.FATAL: {
                if (isSaveToFile) {
                    sLogger.fatal(logInfo.text, logInfo.throwable);
                } else {
                    android.util.Log.e(mTag, logInfo.text, logInfo.throwable);
                }
            }

                break;
            default:
            {
                if (isSaveToFile) {
                    sLogger.info(logInfo.text, logInfo.throwable);
                } else {
                    android.util.Log.i(mTag, logInfo.text, logInfo.throwable);
                }

            }
                break;
        }
    }

    /**
     * Builds one line with the device model, the Android release and the app's versionName;
     * returns null if the package info cannot be read.
     */
    protected static String getDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            String result =
                    String.format("Devices info: Model is %s", Build.MODEL);
            result =
                    String.format("%s, platform is %s", result, Build.VERSION.RELEASE);
            return String.format("%s, versionName is %s", result, pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.e(TAG, "an error occured when collect package info", e);
        }
        return null;
    }

    @Override
    public void log(int level, String message) {
        log(level, message, null);
    }

    /**
     * Changes the logcat tag for later entries; the client ID given to microlog in initialize
     * stays as it was.
     */
    @Override
    public void setTag(String tag) {
        mTag = tag;
    }

}
