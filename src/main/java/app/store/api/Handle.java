package app.store.api;

/**
 * Storage handle.
 * Implementation specific.
 */
public interface Handle {
}
