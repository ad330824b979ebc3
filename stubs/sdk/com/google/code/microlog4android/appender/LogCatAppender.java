// Stand-in for the microlog4android logging library (not served by the registry): writes the
// log lines to the Android log under the client id.
package com.google.code.microlog4android.appender;

import android.util.Log;

import com.google.code.microlog4android.Level;

public class LogCatAppender extends Appender {

    @Override
    public void doLog(String clientID, Level level, Object message, Throwable t) {
        int priority;
        switch (level) {
            case DEBUG:
                priority = Log.DEBUG;
                break;
            case INFO:
                priority = Log.INFO;
                break;
            case WARN:
                priority = Log.WARN;
                break;
            default:
                priority = Log.ERROR;
                break;
        }
        Log.println(priority, clientID, format(clientID, level, message, t));
    }
}
