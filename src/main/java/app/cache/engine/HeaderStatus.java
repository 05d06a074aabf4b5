package app.cache.engine;

/**
 * Outcome of writing a response's headers into its cache entry.
 */
public enum HeaderStatus {
    /** The headers are stored; the body may follow. */
    WRITTEN,
    /** No open entry for the handle, or the store failed; nothing is cached for it. */
    FAILED
}
