package app.cache.engine;

import java.util.Collections;
import java.util.Set;

/**
 * Host-plus-path entries that always take the cache path, even when caching is off or the probe
 * refuses. Nothing names such assets, so the set is empty.
 */
public final class CacheAssetRules {
    public static final Set<String> ASSETS = Collections.emptySet();

    private CacheAssetRules() {
    }
}
