/*
 * Turns log calls into LogEntry objects tagged with this logger's name and the calling thread,
 * then hands each to the LogSink it was built with. Error calls attach throwable details; info
 * calls pass none.
 */
package app.billing.product;

import android.util.Log;

public class DefaultEventLogger implements EventLogger {

    public final String name;
    public final LogSink sink;

    public DefaultEventLogger(final String name, final LogSink sink) {
        this.name = name;
        this.sink = sink;
    }

    @Override
    public void logError(final String message, final Throwable throwable) {
        final LogEntry entry = buildEntry(20000, message, throwable);
        sink.write(entry);
    }

    @Override
    public void logInfo(final String message) {
        final LogEntry entry = buildEntry(20000, message, null);
        sink.write(entry);
    }

    /**
     * Fills each field from the current call: source is the logger name, and thread is the
     * caller's thread because the entry is built before write on that same thread.
     */
    public final LogEntry buildEntry(final int level, final String message, final Throwable throwable) {
        final LogEntry entry = new LogEntry();
        entry.setMessage(message);
        entry.setTimestamp(System.currentTimeMillis());
        entry.setSource(name);
        entry.setThread(currentThreadName());
        entry.setLevel(level);
        setThrowableInfo(entry, throwable);
        return entry;
    }

    public final String currentThreadName() {
        final Thread thread = Thread.currentThread();
        return thread.getName();
    }


    public final void setThrowableInfo(LogEntry entry, Throwable throwable){
        if (throwable != null) {
            entry.setTag(throwable.getClass().getName());
            entry.setStackTrace(Log.getStackTraceString(throwable));
        }
        else {
            // Empty strings rather than null, so sinks can read tag and stack trace without null
            // checks.
            entry.setTag("");
            entry.setStackTrace("");
        }
    }
}
