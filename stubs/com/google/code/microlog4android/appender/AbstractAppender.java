/*
 * Replacement for microlog4android's AbstractAppender (the library is not on Maven Central): the
 * base of the project's LogAppender, with the open flag and the formatter it reads.
 */
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.format.PatternFormatter;

import java.io.IOException;

public abstract class AbstractAppender {

    /** Set by open() once records can be written. */
    protected boolean logOpen;

    protected PatternFormatter formatter;

    public void setFormatter(PatternFormatter formatter) {
        this.formatter = formatter;
    }

    public boolean isLogOpen() {
        return logOpen;
    }

    public abstract void open() throws IOException;

    public abstract void clear();

    public abstract void close() throws IOException;

    public abstract void doLog(String clientID, String name, long time, Level level, Object message,
            Throwable throwable);

    /** The size of the log in bytes, or -1 when it is not known. */
    public abstract long getLogSize();
}
