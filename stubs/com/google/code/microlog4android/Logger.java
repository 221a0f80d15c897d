/*
 * Replacement for microlog4android's Logger (the library is not on Maven Central). Every record
 * at or above the effective level goes to android.util.Log and to the appenders of this logger
 * and of the root logger, where the project adds its LogAppender.
 */
package com.google.code.microlog4android;

import android.util.Log;

import com.google.code.microlog4android.appender.AbstractAppender;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {

    private final String name;
    /** The root logger for a named logger, null for the root itself. */
    private final Logger parent;
    private volatile Level level;
    private final List<AbstractAppender> appenders = new CopyOnWriteArrayList<AbstractAppender>();

    public Logger(String name, Logger parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** Adds the appender once and opens it, so that it is ready for the first record. */
    public synchronized void addAppender(AbstractAppender appender) {
        if (appender == null || appenders.contains(appender)) {
            return;
        }
        appenders.add(appender);
        if (!appender.isLogOpen()) {
            try {
                appender.open();
            } catch (IOException e) {
                Log.e("Microlog", "Could not open the appender", e);
            }
        }
    }

    public int getNumberOfAppenders() {
        return appenders.size();
    }

    public void info(Object message) {
        log(Level.INFO, message, null);
    }

    public void warn(Object message) {
        log(Level.WARN, message, null);
    }

    public void warn(Object message, Throwable t) {
        log(Level.WARN, message, t);
    }

    public void error(Object message) {
        log(Level.ERROR, message, null);
    }

    public void error(Object message, Throwable t) {
        log(Level.ERROR, message, t);
    }

    public void log(Level level, Object message) {
        log(level, message, null);
    }

    public void log(Level level, Object message, Throwable t) {
        Level threshold = effectiveLevel();
        if (level == null || (threshold != null && level.toInt() < threshold.toInt())) {
            return;
        }
        String text = String.valueOf(message);
        Log.println(level.toInt(), tag(), t == null ? text : text + '\n' + Log.getStackTraceString(t));

        long time = System.currentTimeMillis();
        for (AbstractAppender appender : appenders) {
            appender.doLog("", name, time, level, message, t);
        }
        if (parent != null) {
            for (AbstractAppender appender : parent.appenders) {
                appender.doLog("", name, time, level, message, t);
            }
        }
    }

    private Level effectiveLevel() {
        Level own = level;
        return own != null || parent == null ? own : parent.level;
    }

    /** The simple class name, which keeps logcat tags short. */
    private String tag() {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(dot + 1);
    }
}
