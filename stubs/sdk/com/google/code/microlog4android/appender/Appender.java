// Stand-in for the microlog4android logging library (not served by the registry): where a
// Logger's lines go; each line is "clientID LEVEL message", then the throwable's stack trace.
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class Appender {

    public abstract void doLog(String clientID, Level level, Object message, Throwable t);

    protected String format(String clientID, Level level, Object message, Throwable t) {
        StringBuilder builder = new StringBuilder();
        builder.append(clientID).append(' ').append(level).append(' ').append(message);
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            builder.append('\n').append(trace);
        }
        return builder.toString();
    }
}
