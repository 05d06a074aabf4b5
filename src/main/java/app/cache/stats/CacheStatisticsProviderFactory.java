package app.cache.stats;

import app.settings.Converter2;

/**
 * Builds a CacheStatisticsProvider from CacheDependencies.
 */
public abstract class CacheStatisticsProviderFactory implements Converter2<CacheDependencies, CacheStatisticsProvider> {
}
