/*
 * Records crash reports on external storage: once enabled, a Throwable becomes a JSON object of
 * device, app and exception fields, which is written as a timestamped file under LOG_FC_PATH
 * alongside a capture of logcat output. init rebuilds the static directory paths from a root name.
 * Writers read those paths at write time, so init only affects writes made after it.
 * registerExceptionHandler sets both the initialized flag that gates handlerException and the
 * static context that the JSON fields are read from. prepareLogDir caps each directory before
 * every new file. A nested AsyncTask can post a JSON report as a form signed by getKeyFromParams.
 */
package com.fenvavio.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonExceptionHandler {

    /**
     * Passed as the type argument; the two-argument handlerException uses this value.
     */
    public static final int UNCAUGHT_EXCEPTION = 0;

    public static final int CAUGHT_EXCEPTION = 1;

    /**
     * exception source type: uncaught exception type; caught exception type
     */
    protected static final String JSON_ERROR_TYPE = "error_type";

    /**
     * exception class: class's name of exception
     */
    protected static final String JSON_EXCEPTION_CLASS = "exception_class";

    /**
     * exception position in source code: a method whick generat a exception
     */
    protected static final String JSON_EXCEPTION_SOURCE_METHOD = "exception_source_method";

    /**
     * anr cause
     */
    protected static final String JSON_ANR_CAUSE = "anr_cause";

    /**
     * anr activity name
     */
    protected static final String JSON_ANR_ACTIVITY = "anr_activity";

    /**
     * stack track: the stack track information when generate a exception
     */
    protected static final String JSON_STACK_TRACK = "stack_track";

    /**
     * network: the network operator name
     */
    protected static final String JSON_NETWORK = "network";

    /**
     * device: the phone model information
     */
    protected static final String JSON_DEVICE = "device";

    /**
     * platform: android os version
     */
    protected static final String JSON_PLATFORM = "platform";

    /**
     * build version: the internal build number
     */
    protected static final String JSON_BUILD_VERSION = "build_version";

    /**
     * package name: the app's package name
     */
    protected static final String JSON_PACKAGE_NAME = "package_name";

    /**
     * app version: the app's version name
     */
    protected static final String JSON_APP_VESION = "app_version";

    protected static final String JSON_IMEI = "imei";

    protected static final String TAG = "CommonExceptionHandler";

    /**
     * fc type
     */
    protected static final String ERROR_TYPE_FC = "fc";

    /**
     * Written only by registerExceptionHandler when it installs a handler. populateCommonData
     * reads it through createErrorInfo and printCommonInfo, so a report needs it set first.
     */
    private static Context mContext;

    /**
     * Until this is true, handlerException returns without doing anything, even for a null
     * throwable.
     */
    private static boolean initialized = false;

    public static String ROOT_NAME = "commonLog";

    // report msg, path of log directory
    public static String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_NAME + File.separator + "log/";

    // fc log directory
    public static String LOG_FC_PATH = LOG_PATH + "fc/";
    
    /**
     * Relative path, with no external storage prefix unlike LOG_PATH.
     */
    public static String LOG_DEBUG_PATH = ROOT_NAME + "/log/debug/";

    /**
     * The argument becomes the directory name under the external storage root, e.g. "myApp" gives
     * <storage>/myApp/log/fc/ for crash files.
     */
    public static void init(String logSdcardRootPath) {
        ROOT_NAME = logSdcardRootPath;
        LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_NAME + File.separator + "log/";
        LOG_FC_PATH = LOG_PATH + "fc/";
        LOG_DEBUG_PATH = ROOT_NAME + "/log/debug/";
    }

    public static void registerExceptionHandler(Context context, boolean force) {
        // Set even when the existing handler is kept, so reports are enabled either way.
        initialized = true;

        Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // A handler of this class that is already installed is kept unless force is set, and in
        // that case mContext is not replaced.
        if (!(exceptionHandler instanceof DefaultExceptionHandler) || force) {
            if (force) {
                // Dropping the previous handler means the new one is built with null instead of
                // chaining to whatever was installed.
                exceptionHandler = null;
            }

            exceptionHandler = new DefaultExceptionHandler(exceptionHandler);

            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

            mContext = context;
        }

    }

    public static void handlerException(Thread thread, Throwable ex) {
        handlerException(thread, ex, UNCAUGHT_EXCEPTION, null);
    }

    /**
     * type and msg do not affect the output; every report is tagged with error type "fc".
     */
    public static void handlerException(Thread thread, Throwable ex, int type, String msg) {

        if (initialized) {
            if (ex == null) {
                throw new IllegalArgumentException("the throwable is null.");
            }

            JSONObject jsErrorInfo = createErrorInfo(ex);

            // The JSON text goes both to the log and to a file, followed by a logcat capture into
            // the same directory.
            saveErrorInfoToSDCard(jsErrorInfo.toString(), ex);
        }

    }

    /**
     * create a jsonobject of content by throwable
     * 
     * @param ex
     *            error message
     * @return
     */
    private static JSONObject createErrorInfo(Throwable ex) {
        JSONObject js = new JSONObject();

        // A null mContext here fails with a NullPointerException, because populateCommonData only
        // catches JSON and package lookup errors.
        populateCommonData(js, mContext);
        populateFcData(js, ex);
        return js;
    }

    public static void saveErrorInfoToSDCard(String content, Throwable ex) {
        // JSONObject.toString escapes newlines and tabs inside the stack string, so those escape
        // sequences are turned back into line breaks and the tabs dropped. Every comma then gets a
        // line break, e.g. {"a":"x","b":"y"} becomes two lines; commas inside values are split
        // too.
        String updateContent = content.replace("\\n", "\n").replace("\\t", "").replace(",", ",\n");
        Log.e(TAG, updateContent, ex);

        writeLogToSDCard(LOG_FC_PATH, updateContent);
        // Both files land in LOG_FC_PATH, so each report adds two entries that count against one
        // shared cap of 10.
        writeLogcatToSDCard(LOG_FC_PATH);
    }

    /**
     * Names have one-second resolution, so a second file of the same kind written in the same
     * second and directory reuses the name and replaces the earlier file.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    /**
     * Called before each logcat capture so that these lines are already in the log buffer and end
     * up in the captured file.
     */
    public static void printCommonInfo() {
        JSONObject js = new JSONObject();

        populateCommonData(js, mContext);
        Log.i(TAG, js.toString());
        Log.i(TAG, "get log time is " + sDateFormat.format(new Date()));
        printBuildInfo();
    }

    /**
     * maxFile 表示最多存放多少文件 check file number, if >= 10, delete the early create file
     * 
     * @param logDir
     */
    private static void prepareLogDir(String logDir) {
        File dirFile = new File(logDir);

        // A plain file at the directory path is removed so that mkdirs can create the directory in
        // its place.
        if (dirFile.isFile()) {
            dirFile.delete();
        }

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File[] files = dirFile.listFiles();
        // Counts every entry in the directory, whichever writer made it. With 12 entries only the
        // oldest is removed, so after the new write there are still 12.
        int maxFile = 10;

        // At most one file, the oldest by modification time, is removed per call. Both writers
        // call this before adding one file, so a directory holding 10 stays at 10. A directory
        // that could not be made lists as null.
        if (files != null && files.length >= maxFile) {
            File earlyFile = files[0];

            for (File file : files) {
                if (file.lastModified() < earlyFile.lastModified()) {
                    earlyFile = file;
                }
            }

            earlyFile.delete();
        }
    }

    /**
     * write log to sdcard, catch @logcatLogDir directory <br>
     * 1. get current time as log file name <br>
     * 2. logcat to file <br>
     * 
     * @return true write success, false write failure
     */
    public static boolean writeLogcatToSDCard(String logcatLogDir) {
        boolean isSuccess = false;

        printCommonInfo();

        // Returns false without writing when no SD card is reported; the common info above is
        // logged anyway.
        if (!SDCardUtils.isSDCardExist()) {
            return isSuccess;
        }

        prepareLogDir(logcatLogDir);
        String time = sDateFormat.format(new Date());
        // Directory and name are joined by plain concatenation, so logcatLogDir must end with a
        // separator, as LOG_FC_PATH does.
        String logName = time + "_logcat" + ".log";

        isSuccess = writeLogcatToSDCard(logcatLogDir, logName);

        Log.i(TAG, "write log to " + (logcatLogDir + logName));

        return isSuccess;
    }

    /**
     * write logcat output to @logcatLogDir/@logName, up to a freshly logged
     * end tag
     *
     * @return true write success, false write failure
     */
    private static boolean writeLogcatToSDCard(String logcatLogDir, String logName) {
        FileOutputStream fos = null;
        Process process = null;
        boolean isSuccess = false;

        File logcatLogFile = new File(logcatLogDir + logName);

        try {
            if (!logcatLogFile.exists()) {
                logcatLogFile.createNewFile();
            }

            fos = new FileOutputStream(logcatLogFile);

            // Without -d, logcat keeps streaming and does not reach end of stream on its own, so
            // the loop needs a marker to know where to stop.
            process = Runtime.getRuntime().exec("logcat");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            long startTime = System.currentTimeMillis();

            // The current time makes the marker unlikely to match any earlier line. It is logged
            // after logcat has started, so it shows up after the lines already buffered.
            String endtag = "ENDTAG-" + System.currentTimeMillis();

            Log.i(TAG, endtag);

            String line;
            int line_number = 0;

            // Stops at the line holding the marker or at end of stream. The marker line is written
            // before the check and is counted in line_number.
            while ((line = bufferedReader.readLine()) != null) {
                line += "\n";
                line_number++;

                // Bytes use the platform default charset.
                fos.write(line.getBytes());

                if (line.contains(endtag)) {
                    bufferedReader.close();
                    break;
                }
            }

            // Also true when the stream ended before the marker was found.
            isSuccess = true;

            Log.i(TAG, "get log line count is " + line_number);
            Log.i(TAG, "get log time is " + (System.currentTimeMillis() - startTime));

        } catch (FileNotFoundException e) {

            Log.e(TAG, e);
            isSuccess = false;
        } catch (IOException e) {
            Log.e(TAG, e);
            isSuccess = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
            }
            // Ends the endless logcat, which also closes the streams read from it.
            if (process != null) {
                process.destroy();
            }
        }

        return isSuccess;
    }

    /**
     * save log to sdcard, catch @errorLogDir directory
     * 
     * @param errorLogDir
     * @param errorInfo
     */
    public static void writeLogToSDCard(String errorLogDir, String errorInfo) {
        if (SDCardUtils.isSDCardExist()) {
            prepareLogDir(errorLogDir);
            String time = sDateFormat.format(new Date());
            // Produces <dir><time>_fc.log; errorLogDir must end with a separator.
            String saveLogPath = errorLogDir + time + "_" + ERROR_TYPE_FC + ".log";

            writeToFile(saveLogPath, errorInfo);

            Log.i(TAG, "write log to " + saveLogPath);
        }
    }

    /**
     * write log to file path <br>
     * 1. use buffered io<br>
     * 2. a buffered writer's write success, must have a close method<br>
     * 
     * @param path
     *            : save path
     * @param content
     *            : content will be write
     */
    public static void writeToFile(String path, String content) {
        BufferedWriter bWriter = null;

        try {
            // FileWriter truncates any existing file at path instead of appending.
            bWriter = new BufferedWriter(new FileWriter(path));
            bWriter.write(content);
        } catch (IOException e) {
            // Failures are only logged, so callers such as writeLogToSDCard cannot tell that
            // nothing was written.
            Log.e(TAG, "write to fc log exception : " + e);
        } finally {
            if (bWriter != null) {
                try {
                    bWriter.flush();
                    bWriter.close();
                } catch (IOException e) {
                    Log.e(TAG, "there is someting wrong in closing BufferedWriter :" + e);
                }
            }
        }
    }

    /**
     * get the network is available
     * 
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when there is an active network and it reports itself available.
        return !(info == null || !info.isAvailable());
    }

    /**
     * If is wifi network return true, else return false
     * 
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Checks only that the active network is of WIFI type, not whether it is connected.
        return !(info == null || info.getType() != ConnectivityManager.TYPE_WIFI);
    }

    /**
     * populate some common data.
     * 
     * @param context
     * @param jsPost
     */
    protected static void populateCommonData(JSONObject jsPost, Context context) {
        PackageManager pm;
        try {

            pm = context.getPackageManager();
            // When this throws NameNotFoundException, none of the puts below run, so the object
            // gets no common fields.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            jsPost.put(JSON_NETWORK, getNetworkName(context));
            jsPost.put(JSON_DEVICE, Build.MODEL);
            jsPost.put(JSON_PLATFORM, Build.VERSION.RELEASE);
            jsPost.put(JSON_BUILD_VERSION, Build.VERSION.INCREMENTAL);
            jsPost.put(JSON_PACKAGE_NAME, info.packageName);
            jsPost.put(JSON_APP_VESION, info.versionName);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);

        }
    }

    /**
     * set some common data, while create JSONObject by throwable <br>
     * 1. error type: fc<br>
     * 2. exception class: throwable's getClass().getName(); <br>
     * 3. exception source method: throwable's first stack element<br>
     * 4. stack track: throwable.printStackTrace<br>
     * 
     * @param jsPost
     *            error content bean
     * @param ex
     *            throwable
     */
    protected static void populateFcData(JSONObject jsPost, Throwable ex) {
        // If the trace is empty, all three values keep this placeholder, the exception class
        // included.
        String stack = "no Stack Trace info";
        String exceptionClass = stack;
        String sourceMethod = stack;

        if (ex.getStackTrace() != null && ex.getStackTrace().length != 0) {
            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);

            stack = result.toString();

            exceptionClass = ex.getClass().getName();

            // Index 0 is the innermost frame, where the throwable was created. For example, a
            // frame in java.util.ArrayList.get gives "java.util.ArrayList.get".
            StackTraceElement topFrame = ex.getStackTrace()[0];

            sourceMethod = topFrame.getClassName() + "." + topFrame.getMethodName();
        }

        try {
            jsPost.put(JSON_ERROR_TYPE, ERROR_TYPE_FC);
            jsPost.put(JSON_EXCEPTION_CLASS, exceptionClass);
            jsPost.put(JSON_EXCEPTION_SOURCE_METHOD, sourceMethod);
            jsPost.put(JSON_STACK_TRACK, stack);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private static String getNetworkName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name comes from TelephonyManager.
        return tm.getNetworkOperatorName();
    }

    public static void printBuildInfo() {
        StringBuffer str = new StringBuffer();

        str.append("\nBuild.MODEL = " + Build.MODEL + "\n");
        str.append("Build.VERSION.RELEASE = " + Build.VERSION.RELEASE + "\n");
        str.append("Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT + "\n");
        str.append("Build.MANUFACTURER = " + Build.MANUFACTURER + "\n");
        str.append("Build.DISPLAY = " + Build.DISPLAY + "\n");
        str.append("Build.PRODUCT = " + Build.PRODUCT + "\n");
        str.append("Build.DEVICE = " + Build.DEVICE + "\n");
        str.append("Build.CPU_ABI = " + Build.CPU_ABI + "\n");
        str.append("Build.CPU_ABI2 = " + Build.CPU_ABI2 + "\n");
        str.append("Build.VERSION.INCREMENTAL = " + Build.VERSION.INCREMENTAL + "\n");
        str.append("Build.BRAND = " + Build.BRAND + "\n");

        // System resources give the device's default display metrics, not the app's own
        // configuration.
        Resources resources = Resources.getSystem();
        DisplayMetrics dm = resources.getDisplayMetrics();

        str.append("dm.density = " + dm.density + "\n");
        str.append("dm.densityDpi = " + dm.densityDpi + "\n");
        str.append("dm.scaledDensity = " + dm.scaledDensity + "\n");
        str.append("dm.heightPixels = " + dm.heightPixels + "\n");
        str.append("dm.widthPixels = " + dm.widthPixels + "\n");
        str.append("dm.xdpi = " + dm.xdpi + "\n");
        str.append("dm.ydpi = " + dm.ydpi + "\n");

        Log.i(TAG, str.toString());
    }

    /**
     * Posts a report off the UI thread. The form carries the JSON as "error" plus its signature as
     * "s", with a 3 s connect timeout and a 5 s read timeout. Failures and non-200 replies are
     * only logged; there is no retry.
     */
    private static class ReportErrorTask extends AsyncTask<Void, Void, Void> {

        private JSONObject mJsPost;

        public ReportErrorTask(JSONObject jsPost) {
            this.mJsPost = jsPost;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpPost httpPost;
            try {
                httpPost = new HttpPost("http://xxxxxx.example/v1/feedback");

                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                List<NameValuePair> formParams = new LinkedList<NameValuePair>();

                formParams.add(new BasicNameValuePair("error", mJsPost.toString()));

                // The signature covers only the "error" pair, since "s" is added afterwards.
                String s = getKeyFromParams(formParams);

                formParams.add(new BasicNameValuePair("s", s));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
                httpPost.setEntity(entity);

                HttpParams httpParameters = new BasicHttpParams();

                // Set the timeout in milliseconds until a connection is
                // established.
                // The default value is zero, that means the timeout is not
                // used.
                int timeoutConnection = 3000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 5000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                HttpClient httpClient = new DefaultHttpClient(httpParameters);

                HttpResponse response = httpClient.execute(httpPost);

                int status = response.getStatusLine().getStatusCode();

                if (status != HttpStatus.SC_OK) {
                    Log.w(TAG, "send http post, failed to report errors to server. status code:" + status);
                } else {
                    Log.i(TAG, "send http post, successed to report errors to server.");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;

        }
    }

    /**
     * get the md5 of all params
     * 
     * @param nameValuePairs
     * @return
     */
    private static String getKeyFromParams(List<NameValuePair> nameValuePairs) {
        // Sorts the caller's list in place by name, so the signed string does not depend on
        // insertion order.
        Collections.sort(nameValuePairs, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair o1, NameValuePair o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        StringBuilder keyBuilder = new StringBuilder();
        boolean isFirst = true;

        for (NameValuePair nvp : nameValuePairs) {
            if (!isFirst) {
                keyBuilder.append("&");
            }

            // Values are joined raw, not URL-encoded. For one pair this gives "error=<json>", and
            // the receiver must rebuild that same string to verify.
            keyBuilder.append(nvp.getName()).append("=").append(nvp.getValue());

            isFirst = false;
        }

        // After the pairs come "&" and the three salt parts in order, then UTF-8 bytes, then
        // Base64 of those bytes, then MD5 of that text.
        keyBuilder.append("&").append(SALT_P1);
        keyBuilder.append(SALT_P2);
        keyBuilder.append(SALT_P3);

        String key = keyBuilder.toString();

        byte[] firstEnc = CommonUtils.getBytes(key);

        String second = new String(Base64Coder.encode(firstEnc));

        return CommonUtils.getMd5Digest(second);
    }

    /**
     * Together with SALT_P2 and SALT_P3, joined in order, this forms the suffix of the signed
     * string.
     */
    private static final String SALT_P1 = "SALT_PART_1-";

    private static final String SALT_P2 = "SALT_PART_2-";

    private static final String SALT_P3 = "SALT_PART_3";

    private static class CommonUtils {

        public static byte[] getBytes(String text) {
            byte[] bytes;
            try {
                bytes = text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so the fallback to the
                // default charset is not expected to run.
                bytes = text.getBytes();
            }

            return bytes;
        }

        public static String getMd5Digest(String pInput) {
            try {
                MessageDigest lDigest = MessageDigest.getInstance("MD5");
                lDigest.update(getBytes(pInput));
                // Signum 1 makes the 16 digest bytes read as a non-negative number.
                BigInteger lHashInt = new BigInteger(1, lDigest.digest());

                // Zero-padded to 32 uppercase hex digits, so a digest with leading zero bytes
                // still gives a 32-character result.
                return String.format("%1$032X", lHashInt);
            } catch (NoSuchAlgorithmException lException) {
                throw new RuntimeException(lException);
            }
        }

    }

    @SuppressWarnings("unused")
    private static class Base64Coder {

        private static char[] encodeMap = new char[64];
        private static byte[] decodeMap;
        static {
            // Fills the standard Base64 alphabet in index order: A–Z for 0–25, a–z for 26–51, 0–9
            // for 52–61, then '+' and '/'.
            int i = 0;
            for (char c = 'A'; c <= 'Z'; c++) {
                encodeMap[i++] = c;
            }

            for (char c = 'a'; c <= 'z'; c++) {
                encodeMap[i++] = c;
            }

            for (char c = '0'; c <= '9'; c++) {
                encodeMap[i++] = c;
            }

            encodeMap[i++] = '+';
            encodeMap[i++] = '/';
            // Reverse lookup for ASCII: -1 marks characters outside the alphabet, and the other
            // entries hold each character's index.
            decodeMap = new byte[128];
            for (i = 0; i < decodeMap.length; i++) {
                decodeMap[i] = -1;
            }

            for (i = 0; i < 64; i++) {
                decodeMap[encodeMap[i]] = (byte) i;
            }

        }

        /**
         * Encodes a byte array into char array.
         * 
         * @param in
         *            the byte array to convert
         * @return A char[] containing the encoded chars
         */
        public static char[] encode(byte[] in) {
            return encode(in, 0, in.length);
        }

        /**
         * Encodes a byte array into char array
         * 
         * @param in
         *            the byte array to convert
         * @param iOff
         *            the index of where to begin encoding
         * @param iLen
         *            the length to encode
         * @return A char[] containing the encoded chars
         */
        public static char[] encode(byte[] in, int iOff, int iLen) {
            // Number of characters that carry data, while oLen rounds up to a whole group of 4.
            // For iLen = 4: oDataLen = 18/3 = 6 and oLen = 2*4 = 8, giving 6 characters plus "==".
            // For iLen = 3 both are 4, so there is no padding. For iLen = 0 the result is empty.
            int oDataLen = (iLen * 4 + 2) / 3;

            int oLen = ((iLen + 2) / 3) * 4;

            char[] out = new char[oLen];

            int ip = iOff;

            int iEnd = iOff + iLen;

            int op = 0;

            while (ip < iEnd) {
                int i0 = in[ip++] & 0xff;

                // Missing bytes at the end of the input count as zero. Their output positions fall
                // at or past oDataLen and become '='.
                int i1 = ip < iEnd ? in[ip++] & 0xff : 0;

                int i2 = ip < iEnd ? in[ip++] & 0xff : 0;

                // Splits the 24 bits of up to three bytes into four 6-bit alphabet indices.
                int o0 = i0 >>> 2;

                int o1 = ((i0 & 3) << 4) | (i1 >>> 4);

                int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);

                int o3 = i2 & 0x3F;

                out[op++] = encodeMap[o0];

                out[op++] = encodeMap[o1];

                out[op] = op < oDataLen ? encodeMap[o2] : '=';

                op++;

                out[op] = op < oDataLen ? encodeMap[o3] : '=';
                op++;
            }

            return out;
        }

    }
}
