package app.cache.file;

import app.cache.storage.CacheFile;

/**
 * Checks on cache manager entries shared by the request handlers.
 */
public final class CacheHelper {
    private CacheHelper() {
    }

    /**
     * An entry without a header store, or whose store is read-only (a committed cache), keeps the
     * header file it has: its headers are never rewritten.
     */
    public static boolean skipsHeaderUpdate(CacheManager.CacheEntry entry) {
        CacheFile store = entry.getHeaderStore();
        return store == null || store.isReadOnly();
    }
}
