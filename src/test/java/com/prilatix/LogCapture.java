/*
 * Attaches a temporary Log4j appender to the root logger for the length of one action and returns
 * the formatted messages it received. Tests then match those messages by substring with count.
 */
package com.prilatix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

/** Collects the messages logged while an action runs. */
final class LogCapture {

    static List<String> during(Runnable action) {
        // A thread-safe list, since events may come from any thread that logs during the action;
        // callers also add to the returned list.
        List<String> lines = new CopyOnWriteArrayList<>();
        AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                lines.add(event.getMessage().getFormattedMessage());
            }
        };
        // Log4j expects an appender to be started before events reach it.
        appender.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        LoggerConfig root = context.getConfiguration().getRootLogger();
        root.addAppender(appender, null, null);
        context.updateLoggers();
        try {
            action.run();
        } finally {
            // Removed by name in finally, so a failing action leaves no appender collecting into
            // later captures.
            root.removeAppender("capture");
            context.updateLoggers();
        }
        return lines;
    }

    static long count(List<String> lines, String part) {
        return lines.stream().filter(line -> line.contains(part)).count();
    }
}
