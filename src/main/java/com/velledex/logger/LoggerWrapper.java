/*
 * Adapts a java.util.logging Logger to the SLF4J Logger API and the extra MelvinorLogger methods.
 * It maps debug to FINE, info to INFO, warn to WARNING, error to SEVERE and trace to FINEST.
 * Messages with arguments are formatted by splitting the pattern on "{}" and interleaving the
 * stringified arguments, cut to the shared argMaxLen when it is positive. Every logging call ends
 * in logWithThrowable, which builds a LogRecord and hands it to dispatchRecord. dispatchRecord
 * either logs on the caller's thread or, when async is set, queues the record on one shared daemon
 * thread.
 */
package com.velledex.logger;

import app.core.text.Splitter;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.slf4j.helpers.MarkerIgnoringBase;

public class LoggerWrapper extends MarkerIgnoringBase implements MelvinorLogger {
    /**
     * This field is shared by every wrapper. A value of 0 or below disables truncation, and a
     * positive value cuts each formatted argument to that many characters.
     */
    public static int argMaxLen = 0;
    /**
     * One daemon thread named JUL-logger serves every async wrapper, so records queued by all of
     * them are written in submission order. Because the thread is a daemon, the JVM can exit while
     * records are still queued.
     */
    public static final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread result = new Thread(r);
            result.setName("JUL-logger");
            result.setDaemon(true);
            return result;
        }
    });
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    /**
     * Read on each dispatch. When it is false, records go straight to logger.log on the calling
     * thread.
     */
    public boolean async = false;
    public final Logger logger;
    public final String loggerName;

    public LoggerWrapper(Logger logger, String name) {
        this.logger = logger;
        this.loggerName = name;
    }

    public static Logger getLogger(LoggerWrapper logger) {
        return logger.logger;
    }

    /**
     * Lets the long variants reuse the Object formatter. An empty input returns the shared
     * EMPTY_STRING_ARRAY.
     */
    public static String[] toStrings(long[] longs) {
        if (longs.length > 0) {
            String[] ar = new String[longs.length];
            for (int i = 0; i < longs.length; i++) {
                ar[i] = String.valueOf(longs[i]);
            }
            return ar;
        } else {
            return EMPTY_STRING_ARRAY;
        }
    }

    /**
     * Alternates pattern parts with arguments. For example, "({}, {})" with args [1, 2] splits
     * into ["(", ", ", ")"] and yields ["(", "1", ", ", "2", ")"], whose length is 2*3-1 = 5.
     */
    public static String[] interleaveWithArgs(String pattern, Object[] args) {
        if (args.length > 0) {
            String[] parts = splitOnPlaceholders(pattern, args);
            String[] ar = new String[parts.length * 2 - 1];
            for (int i = 0; i < parts.length; i++) {
                int idx = 2 * i;
                ar[idx] = parts[i];
                if (i == parts.length - 1) break;

                if (i < args.length) {
                    String arg = String.valueOf(args[i]);
                    // Truncation keeps the first argMaxLen characters. With argMaxLen 3, "abcdef"
                    // becomes "abc".
                    if (argMaxLen > 0) {
                        int len = arg.length();
                        if (len > argMaxLen) {
                            arg = arg.substring(0, argMaxLen);
                        }
                    }
                    ar[idx + 1] = arg;
                } else {
                    ar[idx + 1] = "";
                }
            }
            return ar;
        } else {
            // With no arguments the pattern comes back whole, so any literal "{}" stays in the
            // message and no count check runs.
            return new String[]{pattern};
        }
    }

    public static String formatString(String pattern, Object... args) {
        String[] parts = interleaveWithArgs(pattern, args);
        return joinParts(parts);
    }

    public static String formatStringWithLongs(String pattern, long... longs) {
        String[] parts = interleaveWithArgs(pattern, toStrings(longs));
        return joinParts(parts);
    }

    public static String joinParts(String[] parts) {
        // A single part is returned as is, which skips building a StringBuilder for messages
        // without arguments.
        if (parts.length == 1) return parts[0];

        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String[] splitOnPlaceholders(String pattern, Object[] args) {
        // The part count must be exactly one more than the argument count. For example, "a {}"
        // with two args throws with the text "2 args != 1 separators". Callers format only after
        // their level check, so this exception reaches the caller only when the level is enabled.
        // A trailing Throwable passed as an argument counts as an ordinary argument here.
        String[] parts = Splitter.split(pattern, "{}", args.length + 1, true);
        if (parts.length != args.length + 1) {
            throw new IllegalArgumentException("Bad log message: \"" + pattern + "\" " + args.length + " args != " + (parts.length - 1) + " separators");
        }
        return parts;
    }

    public static void setArgMaxLen(int len) {
        argMaxLen = len;
    }

    public final void logMessage(Level level, String message) {
        logWithThrowable(level, message, null);
    }

    /**
     * The level check comes first, so no record or stack text is built for disabled levels. With a
     * throwable, the message text gains the exception class, its message and its stack frames, and
     * the throwable is also attached with setThrown. The source class name and the logger name are
     * both set to the wrapper's name.
     */
    public final void logWithThrowable(Level level, String message, Throwable e) {
        if (!logger.isLoggable(level)) {
            return;
        }
        LogRecord rec;
        if (e == null) {
            rec = new LogRecord(level, message);
        } else {
            String msg = message + "\nCaused by: " + e.getClass() + " - " + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace());
            rec = new LogRecord(level, msg);
            rec.setThrown(e);
        }
        rec.setSourceClassName(loggerName);
        rec.setLoggerName(loggerName);

        dispatchRecord(rec);
    }

    /**
     * Only the async path overwrites the thread id and the source method name. There, the source
     * method name carries the calling thread's name, and the long thread id is cast to int.
     */
    public final void dispatchRecord(final LogRecord rec) {
        if (async) {
            // Capture the caller's thread before handing the record to the logging thread
            rec.setThreadID((int) Thread.currentThread().getId());
            rec.setSourceMethodName(Thread.currentThread().getName());
            asyncExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    // Logger.log(LogRecord) checks the record's level again, this time on the
                    // JUL-logger thread.
                    LoggerWrapper.getLogger(LoggerWrapper.this).log(rec);
                }
            });
        } else {
            logger.log(rec);
        }
    }

    @Override
    public void debug(String message) {
        logMessage(Level.FINE, message);
    }

    @Override
    public void debugWithLong(String format, long longval) {
        // The long is boxed into a one-element Object array for formatString, and formatting is
        // skipped when FINE is off.
        if (logger.isLoggable(Level.FINE)) {
            String msg = formatString(format, longval);
            logMessage(Level.FINE, msg);
        }
    }

    @Override
    public void debugWithLongs(String format, long... longvals) {
        if (logger.isLoggable(Level.FINE)) {
            String msg = formatStringWithLongs(format, longvals);
            logMessage(Level.FINE, msg);
        }
    }

    @Override
    public void error(String message) {
        logMessage(Level.SEVERE, message);
    }

    @Override
    public void error(String message, Object o) {
        // The one- and two-argument overloads wrap their arguments in an array and rely on the
        // varargs overload for the level check.
        error(message, new Object[]{o});
    }

    @Override
    public void error(String message, Object o, Object o1) {
        error(message, new Object[]{o, o1});
    }

    @Override
    public void error(String message, Object... os) {
        if (logger.isLoggable(Level.SEVERE)){
            message = formatString(message, os);
            logMessage(Level.SEVERE, message);
        }
    }

    @Override
    public void error(String message, Throwable e) {
        logWithThrowable(Level.SEVERE, message, e);
    }

    @Override
    public String getName() {
        return logger.getName();
    }

    @Override
    public void info(String message) {
        logMessage(Level.INFO, message);
    }

    @Override
    public void infoWithLong(String format, long longval) {
        if (logger.isLoggable(Level.INFO)) {
            logMessage(Level.INFO, formatString(format, longval));
        }
    }

    @Override
    public void infoWithLongs(String format, long... longvals) {
        if (logger.isLoggable(Level.INFO)) {
            String msg = formatStringWithLongs(format, longvals);
            logMessage(Level.INFO, msg);
        }
    }

    @Override
    public boolean isDebugEnabled() {
        // isLoggable uses the JUL logger's effective level, so each is*Enabled method reflects a
        // level inherited from a parent logger.
        return logger.isLoggable(Level.FINE);
    }

    @Override
    public boolean isErrorEnabled() {
        return logger.isLoggable(Level.SEVERE);
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    @Override
    public boolean isTraceEnabled() {
        return logger.isLoggable(Level.FINEST);
    }

    @Override
    public boolean isWarnEnabled() {
        return logger.isLoggable(Level.WARNING);
    }

    @Override
    public void log(Level level, String message) {
        logMessage(level, message);
    }

    @Override
    public void log(Level level, String message, Object... os) {
        if (logger.isLoggable(level)) {
            message = formatString(message, os);
            logMessage(level, message);
        }
    }

    /**
     * Affects only records dispatched after the call. Records already queued still run on the
     * shared thread.
     */
    public void setAsync(boolean b) {
        async = b;
    }

    public void setLevel(Level l) {
        // The level is set on the wrapped JUL Logger object itself, so every holder of that Logger
        // sees the change.
        logger.setLevel(l);
    }

    @Override
    public void trace(String message) {
        logMessage(Level.FINEST, message);
    }

    @Override
    public void traceWithLong(String format, long longval) {
        if (logger.isLoggable(Level.FINEST)) {
            logMessage(Level.FINEST, formatString(format, longval));
        }
    }

    @Override
    public void traceWithLongs(String format, long... longvals) {
        if (logger.isLoggable(Level.FINEST)) {
            String msg = formatStringWithLongs(format, longvals);
            logMessage(Level.FINEST, msg);
        }
    }

    @Override
    public void warn(String message) {
        logMessage(Level.WARNING, message);
    }

    @Override
    public void debug(String message, Object... os) {
        if (logger.isLoggable(Level.FINE)) {
            message = formatString(message, os);
            // After formatting, this calls debug(String), which checks FINE again inside
            // logWithThrowable.
            debug(message);
        }
    }

    @Override
    public void debug(String message, Object o) {
        if (logger.isLoggable(Level.FINE)) {
            // The check avoids allocating the array when FINE is off. The two-argument overload
            // skips this check and relies on the one in the varargs overload.
            debug(message, new Object[]{o});
        }
    }

    @Override
    public void debug(String message, Object o, Object o1) {
        debug(message, new Object[]{o, o1});
    }

    @Override
    public void debug(String message, Throwable e) {
        logWithThrowable(Level.FINE, message, e);
    }

    @Override
    public void info(String message, Object... os) {
        if (logger.isLoggable(Level.INFO)) {
            message = formatString(message, os);
            info(message);
        }
    }

    @Override
    public void info(String message, Object o) {
        if (logger.isLoggable(Level.INFO)) {
            info(message, new Object[]{o});
        }
    }

    @Override
    public void info(String message, Object o, Object o1) {
        info(message, new Object[]{o, o1});
    }

    @Override
    public void info(String message, Throwable e) {
        logWithThrowable(Level.INFO, message, e);
    }

    @Override
    public void trace(String message, Object... os) {
        if (logger.isLoggable(Level.FINEST)) {
            message = formatString(message, os);
            trace(message);
        }
    }

    @Override
    public void trace(String message, Object o) {
        if (logger.isLoggable(Level.FINEST)) {
            trace(message, new Object[]{o});
        }
    }

    @Override
    public void trace(String message, Object o, Object o1) {
        trace(message, new Object[]{o, o1});
    }

    @Override
    public void trace(String message, Throwable e) {
        logWithThrowable(Level.FINEST, message, e);
    }

    @Override
    public void warn(String message, Object o) {
        warn(message, new Object[]{o});
    }

    @Override
    public void warn(String message, Object... os) {
        if (logger.isLoggable(Level.WARNING)) {
            message = formatString(message, os);
            warn(message);
        }
    }

    @Override
    public void warn(String message, Object o, Object p1) {
        warn(message, new Object[]{o, p1});
    }

    @Override
    public void warn(String message, Throwable throwable) {
        logWithThrowable(Level.WARNING, message, throwable);
    }
}
