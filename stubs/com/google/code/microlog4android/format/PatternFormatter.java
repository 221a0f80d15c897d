/*
 * Replacement for microlog4android's PatternFormatter (the library is not on Maven Central).
 * Pattern codes: %d or %d{ISO8601} or %d{SimpleDateFormat pattern} the time, %P the level, %c the
 * logger name, %m the message, %T the throwable, %i the client id, %t the thread name, %% a '%'.
 * Other characters are copied.
 */
package com.google.code.microlog4android.format;

import com.google.code.microlog4android.Level;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PatternFormatter {

    private static final String ISO8601 = "yyyy-MM-dd HH:mm:ss,SSS";

    private String pattern = "%P %c - %m %T";
    private final Map<String, SimpleDateFormat> dateFormats = new HashMap<String, SimpleDateFormat>();

    public void setPattern(String pattern) {
        if (pattern != null) {
            this.pattern = pattern;
        }
    }

    public synchronized String format(String clientID, String name, long time, Level level,
            Object message, Throwable throwable) {
        StringBuilder out = new StringBuilder();
        int n = pattern.length();
        for (int i = 0; i < n; i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 == n) {
                out.append(c);
                continue;
            }
            char code = pattern.charAt(++i);
            switch (code) {
                case 'd': {
                    String datePattern = ISO8601;
                    if (i + 1 < n && pattern.charAt(i + 1) == '{') {
                        int end = pattern.indexOf('}', i + 2);
                        if (end > 0) {
                            String given = pattern.substring(i + 2, end);
                            if (!"ISO8601".equals(given)) {
                                datePattern = given;
                            }
                            i = end;
                        }
                    }
                    out.append(dateFormat(datePattern).format(new Date(time)));
                    break;
                }
                case 'P':
                    out.append(level);
                    break;
                case 'c':
                    out.append(name);
                    break;
                case 'm':
                    out.append(message);
                    break;
                case 'T':
                    if (throwable != null) {
                        out.append(throwable);
                    }
                    break;
                case 'i':
                    if (clientID != null) {
                        out.append(clientID);
                    }
                    break;
                case 't':
                    out.append(Thread.currentThread().getName());
                    break;
                default:
                    out.append(code);
                    break;
            }
        }
        return out.toString();
    }

    private SimpleDateFormat dateFormat(String datePattern) {
        SimpleDateFormat format = dateFormats.get(datePattern);
        if (format == null) {
            format = new SimpleDateFormat(datePattern, Locale.US);
            dateFormats.put(datePattern, format);
        }
        return format;
    }
}
