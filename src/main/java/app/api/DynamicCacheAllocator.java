package app.api;

import com.velledex.common.config.GlobalConfig;

import account.store.AccountRepository;
import agent.config.sync.AccountCache;
import app.account.Account2;
import app.billing.prefs.ConnectionDao;
import app.billing.prefs.ProductDao;
import app.settings.ConnectionGate;

import java.util.List;

/**
 * Sizes the response cache as a share of the free storage: the cache may use cachePercentage
 * percent of the free space plus what it already holds. allocate is called with the free space
 * of the storage whenever statistics are reported.
 */
public class DynamicCacheAllocator {

    public final boolean enabled;
    public final AccountRepository accounts;
    public final AccountCache accountCache;
    public final ConnectionDao connectionDao;
    public final ProductDao statisticsDao;
    public final GlobalConfig globalConfig;
    public final ConnectionGate connectionGate;
    public final CacheManager cacheUsage;
    public volatile int cachePercentage;
    public volatile long freeCacheBytes;

    public DynamicCacheAllocator(boolean enabled, AccountRepository accounts, AccountCache accountCache,
            ConnectionDao connectionDao, ProductDao statisticsDao, GlobalConfig globalConfig, int cachePercentage,
            ConnectionGate connectionGate, CacheManager cacheUsage) {
        this.enabled = enabled;
        this.accounts = accounts;
        this.accountCache = accountCache;
        this.connectionDao = connectionDao;
        this.statisticsDao = statisticsDao;
        this.globalConfig = globalConfig;
        this.cachePercentage = cachePercentage;
        this.connectionGate = connectionGate;
        this.cacheUsage = cacheUsage;
    }

    /**
     * Recomputes the free cache budget from the storage's free bytes and what the enabled
     * accounts' caches hold now.
     */
    public void allocate(long freeSpace) {
        long used = 0;
        List<Account2> all = accountCache.getAll();
        if (all != null) {
            for (Account2 account : all) {
                used += Math.max(0, cacheUsage.getSize(account));
            }
        }
        long budget = (Math.max(0, freeSpace) + used) * cachePercentage / 100L;
        freeCacheBytes = enabled ? Math.max(0, budget - used) : 0;
    }

    public long getFreeCacheBytes() {
        return freeCacheBytes;
    }

    public int getCachePercentage() {
        return cachePercentage;
    }

    public void setCachePercentage(int cachePercentage) {
        this.cachePercentage = cachePercentage;
    }
}
