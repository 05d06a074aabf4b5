/*
 * Serializable record of one log event: message, severity level, source, thread, a tag and a stack
 * trace, filled through setters and read through getters.
 */
package app.billing.product;

import java.io.Serializable;

/**
 * Entry for a log message, exception, etc.
 */
public class LogEntry implements Serializable {

    public String message;
    /**
     * DefaultEventLogger stores the throwable's class name here, or an empty string when there is
     * none.
     */
    public String tag;
    /**
     * Holds Log.getStackTraceString output when built by DefaultEventLogger.
     */
    public String stackTrace;
    public String source;
    public String thread;
    /**
     * Severity as a plain int; no range is checked.
     */
    public int level;

    public String getTag() {
        return tag;
    }

    public int getLevel() {
        return level;
    }

    public String getSource() {
        return source;
    }

    public String getMessage() {
        return message;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getThread() {
        return thread;
    }

    public void setTag(final String tag) {
        this.tag = tag;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setStackTrace(final String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setThread(final String thread) {
        this.thread = thread;
    }

    public void setTimestamp(long timestamp) {
    }
}
