package app.cache.stats;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The per-handle statistics contexts that the cache statistics listener creates and reads back.
 */
public class CacheStatisticsRegistryTest {

    @Test
    public void createContextReturnsTheContextItRegistersForANewHandle() throws Exception {
        CacheStatisticsRegistry registry = new CacheStatisticsRegistry();
        CacheStatisticsContext created = registry.createContext(null, true, false, 7L,
                "http://example.com/", null, null, null, null);
        assertSame(registry.getContext(7L), created);
    }
}
