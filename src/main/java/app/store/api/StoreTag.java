package app.store.api;

/**
 * Opaque persistence handle.
 */
public interface StoreTag {
}
