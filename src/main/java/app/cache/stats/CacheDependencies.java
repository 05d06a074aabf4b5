package app.cache.stats;

import app.cache.file.ConnectionInfoManager;
import app.cache.storage.Store;

/**
 * Holds the two services needed to build a CacheStatisticsProvider.
 */
public class CacheDependencies {
    public final ConnectionInfoManager cache;
    public final Store configuration;

    public CacheDependencies(ConnectionInfoManager cache, Store configuration) {
        this.cache = cache;
        this.configuration = configuration;
    }
}
