/*
 * Replacement for microlog4android's LoggerFactory (the library is not on Maven Central): hands
 * out the loggers kept by DefaultLoggerRepository.
 */
package com.google.code.microlog4android;

import com.google.code.microlog4android.repository.DefaultLoggerRepository;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    /** The root logger. */
    public static Logger getLogger() {
        return DefaultLoggerRepository.INSTANCE.getRootLogger();
    }

    /** The logger of the given name, made on first use. */
    public static Logger getLogger(String name) {
        return DefaultLoggerRepository.INSTANCE.getLogger(name);
    }
}
