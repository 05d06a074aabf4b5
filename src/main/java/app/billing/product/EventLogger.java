package app.billing.product;

/**
 * Logging interface that accepts a message and, for errors, a throwable.
 */
public interface EventLogger {


    void logError(final String message, final Throwable throwable);

    void logInfo(final String message);
}
