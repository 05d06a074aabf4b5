/*
 * Declares the cache operations the control layer calls: getting the allocator, opening a cache
 * session, loading or updating configuration, clearing the cache and switching it on or off.
 */
package app.vpn.control;

import com.velledex.common.config.MoboConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.AlreadyExistsException;

import app.api.DynamicCacheAllocator;
import app.cache.engine.CacheSession;
import app.cache.stats.CacheStatisticsProviderFactory;
import app.io.TimeLookup;

import java.io.FileNotFoundException;

public interface CacheApi {
    DynamicCacheAllocator getCacheAllocator();

    CacheSession createSession(Integer sessionId, int policyId, boolean enableCache, boolean enableCaching,
            String domain, String context, TimeLookup timeLookup, CacheStatisticsProviderFactory statsFactory)
            throws FileNotFoundException, AlreadyExistsException;

    /**
     * Results come back through onSuccess or onFailure rather than a return value; updateConfig
     * takes the same arguments plus a force flag.
     */
    void loadConfig(CacheStatusStore callback, SimpleCallbackAPI<MoboConfig> onSuccess,
            SimpleCallbackAPI<Void> onFailure, Class<?> context);

    void clearCache();

    void setEnabled(boolean enabled);

    void updateConfig(CacheStatusStore callback, SimpleCallbackAPI<MoboConfig> onSuccess,
            SimpleCallbackAPI<Void> onFailure, Class<?> context, boolean force);
}
