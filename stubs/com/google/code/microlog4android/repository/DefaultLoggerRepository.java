/*
 * Replacement for microlog4android's DefaultLoggerRepository (the library is not on Maven
 * Central): the root logger and one named logger per name, each writing also to the root's
 * appenders.
 */
package com.google.code.microlog4android.repository;

import com.google.code.microlog4android.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class DefaultLoggerRepository {

    public static final DefaultLoggerRepository INSTANCE = new DefaultLoggerRepository();

    private final Logger root = new Logger("", null);
    private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    private DefaultLoggerRepository() {
    }

    public Logger getRootLogger() {
        return root;
    }

    public Logger getLogger(String name) {
        if (name == null || name.length() == 0) {
            return root;
        }
        Logger logger = loggers.get(name);
        if (logger == null) {
            Logger made = new Logger(name, root);
            logger = loggers.putIfAbsent(name, made);
            if (logger == null) {
                logger = made;
            }
        }
        return logger;
    }
}
