// Stand-in for the microlog4android logging library (not served by the registry): a logger that
// hands each message at or above its level to its appenders, in order.
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each message at or above the set level (DEBUG until changed), with the client id, to all
 * added appenders in the order they were added; lower levels are dropped.
 */
public class Logger {

    private final List<Appender> mAppenders = new ArrayList<Appender>();

    private Level mLevel = Level.DEBUG;

    private String mClientID = "";

    public void setClientID(String clientID) {
        mClientID = clientID;
    }

    public synchronized void setLevel(Level level) {
        mLevel = level;
    }

    public synchronized void removeAllAppenders() {
        mAppenders.clear();
    }

    public synchronized void addAppender(Appender appender) {
        mAppenders.add(appender);
    }

    public synchronized Appender getAppender(int index) {
        return mAppenders.get(index);
    }

    public void debug(Object message, Throwable t) {
        log(Level.DEBUG, message, t);
    }

    public void info(Object message, Throwable t) {
        log(Level.INFO, message, t);
    }

    public void warn(Object message, Throwable t) {
        log(Level.WARN, message, t);
    }

    public void error(Object message, Throwable t) {
        log(Level.ERROR, message, t);
    }

    public void fatal(Object message, Throwable t) {
        log(Level.FATAL, message, t);
    }

    public synchronized void log(Level level, Object message, Throwable t) {
        if (level.compareTo(mLevel) < 0) {
            return;
        }
        for (Appender appender : mAppenders) {
            appender.doLog(mClientID, level, message, t);
        }
    }
}
