/*
 * Replacement for microlog4android's Level (the library is not on Maven Central): the levels
 * that the project logs at, in rising order, each with its android.util.Log priority.
 */
package com.google.code.microlog4android;

import android.util.Log;

public final class Level {

    public static final Level INFO = new Level("INFO", Log.INFO);
    public static final Level WARN = new Level("WARN", Log.WARN);
    public static final Level ERROR = new Level("ERROR", Log.ERROR);

    private final String name;
    private final int priority;

    private Level(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    /** The android.util.Log priority; it also orders the levels. */
    public int toInt() {
        return priority;
    }

    @Override
    public String toString() {
        return name;
    }
}
