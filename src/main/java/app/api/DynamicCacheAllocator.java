package app.api;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import account.store.AccountRepository;
import agent.config.sync.AccountCache;
import app.account.Account2;
import app.account.AccountMatcher;
import app.cache.CacheItem;
import app.cache.CacheUsageRecord;
import app.cache.ConnectionStats;
import app.billing.prefs.ConnectionDao;
import app.billing.prefs.MessageDao;
import app.settings.ConnectionGate;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Computes how much disk each cached account may use, resizing, enabling, disabling or removing
 * accounts so that the total allocation tracks a percentage of free plus used space.
 */
public class DynamicCacheAllocator {
    // Length of the "http://" prefix of account URLs
    public static final int PREFIX_LENGTH = "http://".length();
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(DynamicCacheAllocator.class.getSimpleName());
    public final AtomicLong allocatedSize = new AtomicLong();
    public final AtomicLong usedSize = new AtomicLong();
    public final AtomicLong targetSize = new AtomicLong();
    public final Object lock = new Object();
    public final AccountRepository store;
    public final ConnectionDao usageStats;
    public final MessageDao trackingRepository;
    public final GlobalConfig config;
    public final AccountCache accounts;
    public final boolean controllerEnabled;
    public final ConnectionGate cachingSwitch;
    public final CacheManager controller;
    public int allocationPercent;
    public long lastRankLogTime;
    public boolean cachingDisabled;
    public boolean cachingDisabledWarned;
    public int addedAccounts;

    public DynamicCacheAllocator(boolean controllerEnabled, AccountRepository store, AccountCache accounts, ConnectionDao usageStats, MessageDao trackingRepository, GlobalConfig config, int allocationPercent, ConnectionGate cachingSwitch, CacheManager controller) {
        this.allocationPercent = 0;
        this.lastRankLogTime = 0;
        this.cachingDisabled = false;
        this.cachingDisabledWarned = false;
        this.addedAccounts = 0;
        this.store = store;
        this.accounts = accounts;
        this.usageStats = usageStats;
        this.trackingRepository = trackingRepository;
        this.config = config;
        this.controllerEnabled = controllerEnabled;
        this.allocationPercent = allocationPercent;
        this.cachingSwitch = cachingSwitch;
        this.controller = controller;
    }

    /**
     * Enables or creates accounts for fresh top sites that have no account yet, each at the
     * default size, stopping before the total would exceed freeSpace. Returns the bytes added.
     */
    public final long enableAccounts(long freeSpace, List<CacheItem> topSites, long defaultCacheMaxSize, Map<String, Integer> accountIndex, long oldestFreshLastUpdate, boolean createMissing) {
        long added = 0;
        for (int i = 0; i < topSites.size(); i++) {
            if (topSites.get(i).getTimestampMillis() > oldestFreshLastUpdate) {
                String domainUrl = toHttpUrl(topSites.get(i).getName());
                if (!accountIndex.containsKey(domainUrl)) {
                    long nextAdded = added + defaultCacheMaxSize;
                    if (nextAdded > freeSpace) {
                        return added;
                    }
                    try {
                        List<Account2> matched = accounts.getAccountsByUser(domainUrl);
                        if (matched.size() > 0) {
                            Account2 existing = matched.get(0);
                            LOGGER.info("Enabling account: {}", existing.getUrl());
                            existing.setEnabled(true);
                            resizeAccount(existing, (int) (defaultCacheMaxSize / 1048576L));
                            accounts.addAccount(existing);
                            added = nextAdded;
                            addedAccounts++;
                        } else if (createMissing) {
                            LOGGER.info("Creating account: {}", topSites.get(i).getName());
                            AccountMatcher.createAccount(domainUrl, true, null, accounts);
                            added = nextAdded;
                            addedAccounts++;
                        }
                    } catch (MalformedURLException ex) {
                    }
                }
            }
        }
        return added;
    }

    public long allocate(long freeSpace) {
        // A zero default percentage or a stopped switch skips allocation entirely; otherwise the
        // work runs under lock so passes do not overlap.
        if (MoboConfigInstance.get().getGlobal().getDynamicCacheTotalSizePercentDefault() == 0 || !cachingSwitch.isCachingCapable()) {
            LOGGER.warn("Dynamic allocation disabled: dcapct={} caching={}", Integer.valueOf(MoboConfigInstance.get().getGlobal().getDynamicCacheTotalSizePercentDefault()), Boolean.valueOf(!cachingSwitch.isCachingCapable()));
            return 0;
        }
        synchronized (lock) {
            return computeAllocation(freeSpace);
        }
    }

    public final long computeAllocation(long freeSpace) {
        if (!cachingSwitch.isCachingCapable()) {
            LOGGER.warn("Caching not enabled, skipping DCA");
            return 0;
        }
        addedAccounts = 0;
        try {
            List<Account2> accounts = this.accounts.getTemplates();
            long maxSize = this.config.getDynamicCacheDefaultMaxMB() * 1048576L;
            int minSizeMB = this.config.getDynamicCacheMinSizeMB();
            Map<String, Integer> accountIndex = new HashMap<>();
            ArrayList<RankedAccount> rankedAccountsList = new ArrayList<>();
            long totalUsedSize = 0;
            long totalMaxSize = 0;
            long totalAllocatedSize = 0;
            long totalOptimumSize = 0;
            long totalMinSize = 0;
            for (int i = 0; i < accounts.size(); i++) {
                Account2 account = accounts.get(i);
                accountIndex.put(account.getUrl(), Integer.valueOf(i));
                RankedAccount rankedAccount = new RankedAccount();
                rankedAccount.account = account;
                if (this.controllerEnabled) {
                    account.setCacheSize(this.controller.getSize(account));
                }
                // Accounts with no usage get ratio 0 and sort last, so they are the first to be
                // trimmed or removed.
                if (account.getCacheSize() > 0L) {
                    rankedAccount.ratio = Float.valueOf(1.0f / account.getCacheSize());
                } else {
                    rankedAccount.ratio = Float.valueOf(0.0f);
                }
                // Optimum size is 10% above the current size, e.g. 100 MB used gives 110 MB.
                rankedAccount.optimumSize = (long) (account.getCacheSize() * 1.1f);
                totalMaxSize += Math.max(maxSize, rankedAccount.optimumSize);
                totalAllocatedSize += account.getMaxCacheSize() * 1048576L;
                totalUsedSize += Math.max(account.getCacheSize(), 0L);
                long minSizeBytes = minSizeMB * 1048576L;
                totalOptimumSize += Math.max(minSizeBytes, rankedAccount.optimumSize);
                totalMinSize += Math.max(minSizeBytes, account.getCacheSize());
                rankedAccountsList.add(rankedAccount);
            }
            updateDomainUsage(rankedAccountsList, accountIndex);
            Calendar calendar = Calendar.getInstance();
            calendar.add(11, -this.config.getDynamicCacheDomainFreshnessHours());
            long oldestFreshLastUpdate = calendar.getTimeInMillis();
            ArrayList<Account2> updatedAccounts = new ArrayList<>();
            this.trackingRepository.open();
            removeStaleAccounts(this.trackingRepository, rankedAccountsList, accountIndex, oldestFreshLastUpdate, updatedAccounts);
            int minAccountCount = this.config.getDynamicCacheMinAccountCount();
            long minAccountSize = this.config.getDynamicCacheMinSizeMB() * 1048576L * minAccountCount;
            long[] minAccountSizeRC = {0};
            RankedAccount[] rankedAccounts = rankAccounts(rankedAccountsList, minAccountCount, minSizeMB, minAccountSizeRC);
            // Target is a percentage of free plus already-used space, e.g. 800 MB free + 200 MB
            // used at 50% gives 500 MB.
            long targetSize = ((freeSpace + totalUsedSize) * this.allocationPercent) / 100;
            if (LOGGER.isDebugEnabled() || isRankLogDue()) {
                LOGGER.warn("Ranked accounts:");
                for (RankedAccount rankedAccount2 : rankedAccounts) {
                    LOGGER.warn("DCA: " + rankedAccount2);
                }
                this.lastRankLogTime = System.currentTimeMillis();
            }
            List<CacheItem> topSites = this.trackingRepository.findTopDomains(Math.min(this.config.getDataUsageResourceTrackingTopSiteLimit(), this.config.getDynamicCacheMaxAccountCount()));
            int accountCount = rankedAccounts.length;
            int keptCount;
            // Branches in order of priority: too many accounts, too little free space, room to
            // grow everyone, then shrink-to-fit.
            if (accountCount > this.config.getDynamicCacheMaxAccountCount()) {
                int extraAccounts = accountCount - this.config.getDynamicCacheMaxAccountCount();
                LOGGER.warn("Pruning accounts: {} ranked accounts, max {}, removing {}", Integer.valueOf(accountCount), Integer.valueOf(this.config.getDynamicCacheMaxAccountCount()), Integer.valueOf(extraAccounts));
                keptCount = accountCount - extraAccounts;
                totalAllocatedSize += removeRankedAccounts(keptCount, rankedAccounts, accountCount);
            } else if ((freeSpace / 1048576L) < this.config.getMinFreeSpaceMB()) {
                LOGGER.warn("Free space below minimum allowed, removing accounts freeSpace={} minFreeSpaceMB={}", Long.valueOf(freeSpace), Integer.valueOf(this.config.getMinFreeSpaceMB()));
                totalAllocatedSize += removeRankedAccounts(0, rankedAccounts, accountCount);
                targetSize = 0;
                keptCount = 0;
            } else if (targetSize > totalMaxSize && targetSize > totalAllocatedSize) {
                LOGGER.warn("Adding accounts, targetSize={} totalMaxSize={} totalAllocatedSize={}", Long.valueOf(targetSize), Long.valueOf(totalMaxSize), Long.valueOf(totalAllocatedSize));
                keptCount = accountCount;
                long increasedSize = totalAllocatedSize + increaseAllocation(targetSize - totalAllocatedSize, maxSize, rankedAccounts, accountCount, true);
                totalAllocatedSize = increasedSize + enableAccounts(targetSize - increasedSize, topSites, maxSize, accountIndex, oldestFreshLastUpdate, true);
            } else {
                keptCount = accountCount;
                if (targetSize >= totalMinSize) {
                    long deltaAllocated;
                    boolean keepMinimum;
                    if (targetSize > totalOptimumSize) {
                        long increaseBy = targetSize - totalOptimumSize;
                        LOGGER.warn("Increasing allocated by {} targetSize={} totalMinSize={}", Long.valueOf(increaseBy), Long.valueOf(targetSize), Long.valueOf(totalMinSize));
                        deltaAllocated = increaseAllocation(increaseBy, maxSize, rankedAccounts, keptCount, false);
                        totalAllocatedSize += deltaAllocated;
                        keepMinimum = false;
                    } else {
                        LOGGER.warn("No room to increase, targetSize={} totalMinSize={} totalOptimumSize={}", Long.valueOf(targetSize), Long.valueOf(totalMinSize), Long.valueOf(totalOptimumSize));
                        keepMinimum = true;
                        deltaAllocated = 0;
                    }
                    // Space left above the minimum total plus any growth is offered to new top
                    // sites, without creating accounts that do not exist yet.
                    if (targetSize > totalMinSize + deltaAllocated) {
                        LOGGER.warn("Adding new accounts, targetSize={} totalMinSize={} deltaAllocated={}", Long.valueOf(targetSize), Long.valueOf(totalMinSize), Long.valueOf(deltaAllocated));
                        totalAllocatedSize += enableAccounts(targetSize - totalMinSize - deltaAllocated, topSites, maxSize, accountIndex, oldestFreshLastUpdate, false);
                    }
                    if (targetSize < totalAllocatedSize) {
                        long decreaseBy = totalAllocatedSize - targetSize;
                        LOGGER.warn("Decreasing allocated by {} targetSize={} totalMinSize={} totalAllocatedSize={}", Long.valueOf(decreaseBy), Long.valueOf(targetSize), Long.valueOf(totalMinSize), Long.valueOf(totalAllocatedSize));
                        totalAllocatedSize += reduceAllocation(decreaseBy, minSizeMB, rankedAccounts, keptCount, keepMinimum);
                    }
                } else if (targetSize >= minAccountSizeRC[0]) {
                    LOGGER.warn("Removing accounts, targetSize={} minAccountUsed={}", Long.valueOf(targetSize), Long.valueOf(minAccountSizeRC[0]));
                    if (rankedAccounts.length > 0) {
                        // Retires accounts from the lowest rank, never touching the first
                        // minAccountCount, until the allocation fits the target.
                        for (int i = keptCount - 1; i >= minAccountCount; i--) {
                            long accountSize = rankedAccounts[i].account.getMaxCacheSize() * 1048576L;
                            retireAccount(updatedAccounts, rankedAccounts[i].account);
                            totalAllocatedSize -= accountSize;
                            if (totalAllocatedSize <= targetSize) {
                                keptCount = i;
                                break;
                            }
                            keptCount = i;
                        }
                        if (totalAllocatedSize > targetSize) {
                            LOGGER.warn("decreaseAllocated: totalAllocatedSize={} targetSize={}", Long.valueOf(totalAllocatedSize), Long.valueOf(targetSize));
                            totalAllocatedSize += reduceAllocation(totalAllocatedSize - targetSize, minSizeMB, rankedAccounts, keptCount, true);
                        }
                    }
                } else {
                    if (targetSize < minAccountSize) {
                        LOGGER.warn("Less than minimum accounts, doing nothing, targetSize={} minAccountSize={}", Long.valueOf(targetSize), Long.valueOf(minAccountSize));
                    } else {
                        LOGGER.warn("Minimum accounts, targetSize={} minAccountSize={}", Long.valueOf(targetSize), Long.valueOf(minAccountSize));
                    }
                    // Keeps only the minimum number of accounts, then trims those down to the
                    // target while keeping each at its minimum size.
                    long remainingSize = totalAllocatedSize + removeRankedAccounts(minAccountCount, rankedAccounts, keptCount);
                    totalAllocatedSize = remainingSize + reduceAllocation(remainingSize - targetSize, minSizeMB, rankedAccounts, Math.min(minAccountCount, keptCount), true);
                    keptCount = Math.min(minAccountCount, keptCount);
                }
            }
            // Accounts added this pass count toward the maximum, so the lowest ranked kept
            // accounts are removed to make room.
            if (addedAccounts + keptCount > this.config.getDynamicCacheMaxAccountCount()) {
                int extraAccounts2 = Math.min(keptCount, (addedAccounts + keptCount) - this.config.getDynamicCacheMaxAccountCount());
                LOGGER.warn("Pruning accounts: {} ranked accounts, {} added accounts, max {}, removing {}", Integer.valueOf(keptCount), Integer.valueOf(addedAccounts), Integer.valueOf(this.config.getDynamicCacheMaxAccountCount()), Integer.valueOf(extraAccounts2));
                totalAllocatedSize += removeRankedAccounts(keptCount - extraAccounts2, rankedAccounts, keptCount);
            }
            LOGGER.warn(String.format("%,d free + %,d used * %d%% = %,d target, %,d allocated", Long.valueOf(freeSpace), Long.valueOf(totalUsedSize), Integer.valueOf(this.allocationPercent), Long.valueOf(targetSize), Long.valueOf(totalAllocatedSize)));
            this.allocatedSize.set(totalAllocatedSize);
            this.usedSize.set(totalUsedSize);
            this.targetSize.set(targetSize);
            this.accounts.clear();
            long totalSize = this.config.getDynamicCacheMinTargetSizeMB() * 1048576L;
            // Below the configured minimum target, every account is retired and caching is flagged
            // off; the warning is logged once until it is re-enabled.
            if (totalSize > targetSize) {
                this.cachingDisabled = true;
                for (Account2 account2 : this.accounts.getAll()) {
                    retireAccount(this.accounts.getAll(), account2);
                }
                if (!this.cachingDisabledWarned) {
                    LOGGER.warn("Disabling caching: targetSize={} > minTargetSize={}", Long.valueOf(targetSize), Long.valueOf(totalSize));
                    this.cachingDisabledWarned = true;
                } else {
                    LOGGER.debug("Disabled caching: targetSize={} > minTargetSize={}", Long.valueOf(targetSize), Long.valueOf(totalSize));
                }
            } else {
                if (this.cachingDisabled) {
                    LOGGER.warn("Re-enable caching, targetSize={} minTargetSize={}", Long.valueOf(targetSize), Long.valueOf(totalSize));
                }
                this.cachingDisabled = false;
                this.cachingDisabledWarned = false;
            }
            return totalAllocatedSize;
        } catch (SQLException e) {
            LOGGER.error("Allocation error", e);
            return 0;
        } finally {
            // Always closes the tracking store, including after an SQLException, which makes the
            // allocation return 0.
            this.trackingRepository.close();
        }
    }

    public final void updateDomainUsage(ArrayList<RankedAccount> rankedAccounts, Map<String, Integer> accountIndex) throws SQLException {
        try {
            Calendar calendar = Calendar.getInstance();
            long endTimestampMillis = calendar.getTimeInMillis();
            // Looks back the configured number of days; on iOS only the 100 most recent records
            // are read.
            calendar.add(5, -this.config.getDataUsageStatisticsCutoffDays());
            long startTimestampMillis = calendar.getTimeInMillis();
            this.usageStats.open();
            List<CacheUsageRecord> topSites = Platform.isOS(Platform.OperatingSystem.IOS_ANY) ? this.usageStats.findRecent(startTimestampMillis, endTimestampMillis, 100) : this.usageStats.findBetween(startTimestampMillis, endTimestampMillis);
            for (int i = 0; i < topSites.size(); i++) {
                String host = topSites.get(i).getKey();
                if (host != null) {
                    Integer index = accountIndex.get(toHttpUrl(host));
                    if (index != null) {
                        RankedAccount rankedAccount = rankedAccounts.get(index.intValue());
                        rankedAccount.bytesSaved = topSites.get(i).getBytesFromCache();
                        // Ratio becomes bytes served from cache per byte stored; a higher ratio
                        // ranks the account earlier.
                        if (rankedAccount.bytesSaved > 0 && rankedAccount.account.getCacheSize() > 0L) {
                            rankedAccount.ratio = Float.valueOf(((float) rankedAccount.bytesSaved) / rankedAccount.account.getCacheSize());
                        }
                    }
                } else {
                    LOGGER.info("Cached domain not in top daily list: null");
                }
            }
        } finally {
            this.usageStats.close();
        }
    }

    /**
     * Returns a non-positive change in allocated bytes that callers add to their running total; a
     * negative request returns 0.
     */
    public final long reduceAllocation(long decreaseByBytes, int minSizeMB, RankedAccount[] rankedAccounts, int rankedAccountCount, boolean keepMinimum) {
        if (decreaseByBytes < 0) {
            return 0;
        }
        long decreasedBytes = 0;
        // Walks from the lowest ranked account upward so the least valuable accounts give up space
        // first.
        for (int i = rankedAccountCount - 1; i >= 0; i--) {
            long keepSize = keepMinimum ? minSizeMB * 1048576L : Math.max(rankedAccounts[i].optimumSize, minSizeMB * 1048576L);
            long currentDecrease = (rankedAccounts[i].account.getMaxCacheSize() * 1048576L) - keepSize;
            // The account that would overshoot the requested decrease is only shrunk by the
            // remainder, rounded up to whole MB, and the loop stops.
            if (decreasedBytes + currentDecrease > decreaseByBytes) {
                int steps = (int) Math.ceil(((double) decreaseByBytes - decreasedBytes) / 1048576.0);
                decreasedBytes -= resizeAccount(rankedAccounts[i].account, rankedAccounts[i].account.getMaxCacheSize() - steps);
                break;
            } else if (currentDecrease > 0) {
                decreasedBytes -= resizeAccount(rankedAccounts[i].account, (int) (keepSize / 1048576L));
            }
        }
        // resizeAccount returns a negative delta when shrinking, so the negated sum is the bytes
        // freed as a positive value.
        return -decreasedBytes;
    }

    public final void removeStaleAccounts(MessageDao trackingRepository, ArrayList<RankedAccount> rankedAccounts, Map<String, Integer> accountIndex, long oldestFreshLastUpdate, List<Account2> writeQueue) throws SQLException {
        for (int i = 0; i < rankedAccounts.size(); i++) {
            RankedAccount ranked = rankedAccounts.get(i);
            // Only accounts with no usage and no cache savings are candidates, and only if their
            // last tracking update is older than the freshness cutoff.
            if (ranked.account.getCacheSize() == 0 && ranked.bytesSaved == 0) {
                String domain = ranked.account.getUrl();
                String domain2 = domain.substring(PREFIX_LENGTH, domain.length() - 1);
                List<ConnectionStats> trackings = trackingRepository.findByChannel(domain2);
                if (trackings.size() > 0) {
                    ConnectionStats tracking = trackings.get(0);
                    if (tracking.getUpdateDate() < oldestFreshLastUpdate) {
                        // After removing at index i the next element moves into slot i, so i is
                        // decremented to avoid skipping it.
                        rankedAccounts.remove(i);
                        accountIndex.remove(ranked.account.getUrl());
                        LOGGER.info("Removing account: {} lastUpdateDate={} freshnessCutoff={}", ranked.account, Long.valueOf(tracking.getUpdateDate()), Long.valueOf(oldestFreshLastUpdate));
                        retireAccount(writeQueue, ranked.account);
                        i--;
                    }
                }
            }
        }
    }

    public final boolean isRankLogDue() {
        return this.lastRankLogTime < System.currentTimeMillis() - this.config.getDynamicCacheRankedAccountLogIntervalMS();
    }

    public void enableIfRoomFor(Account2 account) {
        // Enables the account only if the last computed target still has room for its full size,
        // and reserves that size at once.
        if (account != null && this.targetSize.longValue() - this.allocatedSize.longValue() >= account.getMaxCacheSize() * 1048576L) {
            if (!account.getEnabled()) {
                LOGGER.warn("Enabling: {}", account.getUrl());
            }
            this.allocatedSize.addAndGet(account.getMaxCacheSize() * 1048576L);
            account.setEnabled(true);
            this.accounts.addAccount(account);
            this.accounts.clear();
        }
    }

    public int getAllocationPercent() {
        return this.allocationPercent;
    }

    public long getAllocatedSize() {
        return this.allocatedSize.longValue();
    }

    public long getUsedSize() {
        return this.usedSize.longValue();
    }

    public final String toHttpUrl(String domain) {
        return "http://" + domain + '/';
    }

    /**
     * Returns the bytes added, never negative; with initialAllocation each account is raised to at
     * least the default size.
     */
    public final long increaseAllocation(long increaseByBytes, long defaultCacheMaxSize, RankedAccount[] rankedAccounts, int rankedAccountCount, boolean initialAllocation) {
        if (increaseByBytes < 0) {
            return 0;
        }
        long increasedBytes = 0;
        // Walks from the highest ranked account down so the most valuable accounts grow first.
        for (int i = 0; i < rankedAccountCount; i++) {
            long optimumAllocation = initialAllocation ? Math.max(rankedAccounts[i].optimumSize, defaultCacheMaxSize) : rankedAccounts[i].optimumSize;
            long currentIncrease = optimumAllocation - (rankedAccounts[i].account.getMaxCacheSize() * 1048576L);
            if (increasedBytes + currentIncrease >= increaseByBytes) {
                // The last account grows only by the remaining bytes rounded down to whole MB, so
                // the total never exceeds the request.
                int steps = (int) Math.floor(((double) increaseByBytes - increasedBytes) / 1048576.0);
                increasedBytes -= resizeAccount(rankedAccounts[i].account, rankedAccounts[i].account.getMaxCacheSize() + steps);
                break;
            } else if (currentIncrease > 0) {
                increasedBytes -= resizeAccount(rankedAccounts[i].account, (int) Math.floor(optimumAllocation / 1048576.0));
            }
        }
        return -increasedBytes;
    }

    public boolean isCachingDisabled() {
        return this.cachingDisabled;
    }

    public final RankedAccount[] rankAccounts(ArrayList<RankedAccount> accountsList, int minAccountCount, long minSizeMB, long[] minSizeOut) {
        RankedAccount[] rankedAccounts = new RankedAccount[accountsList.size()];
        accountsList.toArray(rankedAccounts);
        Arrays.sort(rankedAccounts);
        int minimumAccounts = Math.min(minAccountCount, accountsList.size());
        for (int i = 0; i < minimumAccounts; i++) {
            // Sums, over the top minAccountCount ranked accounts, the larger of the minimum size
            // and current usage; callers pass a zeroed one-element array.
            minSizeOut[0] = minSizeOut[0] + Math.max(1048576L * minSizeMB, rankedAccounts[i].account.getCacheSize());
        }
        return rankedAccounts;
    }

    public final void retireAccount(List<Account2> accountList, Account2 account) {
        // Permanent accounts are disabled and their data deleted but kept; others are removed from
        // the templates.
        if (AccountMatcher.isValidKind(account.getUid())) {
            LOGGER.info("Disabling account: {} {}", account.getUrl(), Integer.valueOf(account.getMaxCacheSize()));
            account.setEnabled(false);
            this.accounts.addAccount(account);
            this.controller.deleteAccount(account, true);
            return;
        }
        LOGGER.info("Removing account: {} {}", account.getUrl(), Integer.valueOf(account.getMaxCacheSize()));
        this.accounts.updateTemplates(account, accountList);
    }

    /**
     * Retires ranked accounts from index minAccountCount up to rankedAccountCount and returns the
     * freed bytes as a negative value.
     */
    public final long removeRankedAccounts(int minAccountCount, RankedAccount[] rankedAccounts, int rankedAccountCount) {
        ArrayList<Account2> accountList = new ArrayList<>();
        long removedSize = 0;
        for (int i = minAccountCount; i < rankedAccountCount; i++) {
            long currentSize = rankedAccounts[i].account.getMaxCacheSize() * 1048576L;
            retireAccount(accountList, rankedAccounts[i].account);
            removedSize -= currentSize;
        }
        return removedSize;
    }

    /**
     * Returns the change in bytes, (new MB - old MB) * 1 MiB, after any clamping by the account; 0
     * when the size is unchanged.
     */
    public final long resizeAccount(Account2 account, int maxSize) {
        int oldMax = account.getMaxCacheSize();
        if (oldMax != maxSize) {
            account.setCacheSizeRange(maxSize, this.config.getMaxSize());
            // The account may clamp the requested size
            maxSize = account.getMaxCacheSize();
            this.accounts.addAccount(account);
            LOGGER.info("Account {} CacheMax from {} to {}", new Object[]{account.getUrl(), Integer.valueOf(oldMax), Integer.valueOf(maxSize)});
            // Without the controller the recorded usage is capped at the new maximum; with it,
            // entries are collected to bring usage under the limit.
            if (!this.controllerEnabled && account.getCacheSize() > maxSize * 1048576L) {
                account.setCacheSize(maxSize * 1048576L);
            }
            if (this.controllerEnabled && account.getCacheSize() > maxSize * 1048576L) {
                this.controller.collectEntries(this.store, account.getUid(), new HashSet<>());
            }
        }
        return (maxSize - oldMax) * 1048576L;
    }

    public void setAllocationPercent(int allocationSizePercent) {
        this.allocationPercent = allocationSizePercent;
    }

    public static class RankedAccount implements Comparable<RankedAccount> {
        public Account2 account;
        public long bytesSaved;
        public long optimumSize;
        public Float ratio;

        public RankedAccount() {
        }

        @Override
        public int compareTo(RankedAccount ranked) {
            // Reversed comparison sorts by descending ratio, so index 0 is the most valuable
            // account. A null ratio here would throw.
            return ranked.ratio.compareTo(this.ratio);
        }

        @Override
        public String toString() {
            return String.format("%s cache_max=%d | bytes_save=%d / account_size=%d = ratio=%.4f", this.account.getUrl(), Integer.valueOf(this.account.getMaxCacheSize()), Long.valueOf(this.bytesSaved), Long.valueOf(this.account.getCacheSize()), this.ratio);
        }
    }
}
