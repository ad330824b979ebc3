// Stand-in for the microlog4android logging library (not served by the registry): the levels of
// its Logger, lowest first.
package com.google.code.microlog4android;

public enum Level {
    DEBUG, INFO, WARN, ERROR, FATAL
}
