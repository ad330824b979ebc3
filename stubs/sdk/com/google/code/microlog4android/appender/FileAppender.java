// Stand-in for the microlog4android logging library (not served by the registry): writes the
// log lines to a file; a relative file name is taken from the external storage directory.
package com.google.code.microlog4android.appender;

import android.os.Environment;

import com.google.code.microlog4android.Level;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FileAppender extends Appender {

    private String mFileName;

    private boolean mAppend = false;

    private PrintWriter mWriter = null;

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setAppend(boolean append) {
        mAppend = append;
    }

    public synchronized void open() throws IOException {
        File file = new File(mFileName);
        if (!file.isAbsolute()) {
            file = new File(Environment.getExternalStorageDirectory(), mFileName);
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        mWriter = new PrintWriter(new FileWriter(file, mAppend));
    }

    /**
     * Lines logged while the file is not open are dropped.
     */
    @Override
    public synchronized void doLog(String clientID, Level level, Object message, Throwable t) {
        if (mWriter != null) {
            mWriter.println(format(clientID, level, message, t));
        }
    }

    public synchronized void close() throws IOException {
        if (mWriter != null) {
            mWriter.close();
            mWriter = null;
        }
    }
}
