// Stand-in for the microlog4android logging library (not served by the registry): hands out the
// one root logger that PropertyConfigurator sets up.
package com.google.code.microlog4android;

public class LoggerFactory {

    private static final Logger sRootLogger = new Logger();

    public static Logger getLogger() {
        return sRootLogger;
    }
}
