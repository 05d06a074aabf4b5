package app.billing.product;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds and manages loggers.  Any logger that is built is reused from here on.
 */
public final class LoggerFactory {

    /**
     * One logger per source name, shared for the process; access is synchronized on the map.
     */
    public static final Map<String, EventLogger> loggers = new HashMap<>();
    /**
     * Default sink drops every entry, so loggers from here write nothing.
     */
    public static final LogSink NO_OP_SINK = new LogSink() {
        @Override
        public void write(final LogEntry entry) {
        }
    };

    /**
     * Returns the logger for the given source.
     *
     * @param source name of source, i.e. of the caller.
     */
    public static EventLogger getLogger(final String source) {
        final EventLogger result;
        // Lookup and insert happen under one lock, so concurrent callers get the same instance.
        synchronized (loggers) {
            EventLogger entry = loggers.get(source);
            if (entry == null) {
                entry = new DefaultEventLogger(source, NO_OP_SINK);
                loggers.put(source, entry);
            }
            result = entry;
        }
        return result;
    }

    /**
     * Returns the logger for the given source.
     *
     * @param clazz class whose name will be used as the log source name
     */
    public  static EventLogger getLogger(final Class<?> clazz) {
        return getLogger(clazz.getName());
    }
}
