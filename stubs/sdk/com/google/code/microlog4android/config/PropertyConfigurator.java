// Stand-in for the microlog4android logging library (not served by the registry): sets up the
// root logger from properties: microlog.level (a Level name) and microlog.appender (a comma list
// of FileAppender and LogCatAppender).
package com.google.code.microlog4android.config;

import android.content.Context;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.appender.LogCatAppender;

import java.util.Properties;

public class PropertyConfigurator {

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator();
    }

    /**
     * Replaces the root logger's appenders with the listed ones, in the listed order.
     */
    private void startConfiguration(Properties properties) {
        Logger logger = LoggerFactory.getLogger();
        String level = properties.getProperty("microlog.level");
        if (level != null) {
            logger.setLevel(Level.valueOf(level.trim()));
        }
        String appenders = properties.getProperty("microlog.appender");
        if (appenders != null) {
            logger.removeAllAppenders();
            for (String name : appenders.split(",")) {
                if ("FileAppender".equals(name.trim())) {
                    logger.addAppender(new FileAppender());
                } else if ("LogCatAppender".equals(name.trim())) {
                    logger.addAppender(new LogCatAppender());
                }
            }
        }
    }
}
