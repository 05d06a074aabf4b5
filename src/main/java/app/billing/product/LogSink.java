package app.billing.product;

/**
 * Handler for writing or otherwise sending a log message to its proper destination.
 */
public interface LogSink {
    /**
     * Receives each built entry; implementations decide where it goes.
     */
    void write(final LogEntry message);
}
