package app.cache.aggregate;

import com.velledex.common.config.GlobalConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.prefs.BlobDao;
import app.billing.prefs.ConnectionDao;
import app.billing.prefs.FileStore;
import app.billing.prefs.MessageDao;
import app.billing.prefs.PendingDao;
import app.billing.prefs.RecordDao;
import app.cache.CacheEntryRecord;
import app.cache.CacheItem;
import app.cache.ConnectionStats;
import app.cache.ConnectionStats2;
import app.cache.aggregate.stat.AggregateStore;
import app.cache.aggregate.stat.DomainStatKey;
import app.cache.aggregate.stat.RequestStatKey;
import app.cache.aggregate.stat.StatAggregate;
import app.stats.report.TimingSample;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Files what the intermediate aggregation (AggregationManager) collected in the AggregateStore
 * into the usage database: each request aggregate becomes a user_statistics row (the reports add
 * monthly_statistics to it, so it is not written there too) and is added to its domain_statistic
 * row and, for bytes served from cache, to daily_domain_statistic; the domain aggregates of the
 * top sites are added to resource_statistic; the pending Wi-Fi location samples go to
 * wifi_dead_zones.
 */
public enum DataUsageAggregator {
    INSTANCE;

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(DataUsageAggregator.class.getSimpleName());

    /**
     * Cleared when the proc files cannot be read, so stats are no longer attributed to browsers.
     */
    public static volatile boolean browserDomainMode = true;
    /**
     * Cleared with browserDomainMode when the uid of a connection cannot be looked up.
     */
    public static volatile boolean shouldLookupDomain = true;

    public ConnectionDao dailyDomainCachedBytesSource;
    public MessageDao domainStatisticDataSource;
    public FileStore trackedResourceDataSource;
    public RecordDao userStatDataSource;
    public RecordDao monthlyStatisticDataSource;
    public BlobDao dnsStatDataSource;
    public PendingDao wifiDeadZoneDataSource;
    public AggregateStore intermediateStorage;
    public AggregationManager aggregatorIntermediate;
    public GlobalConfig globalConfig;

    /* Collaborators handed over at start; held for the stats reports. */
    public Object accountCache;
    public Object domainBlacklist;
    public Object serverQuota;
    public Object settingsDao;
    public Object sessionCounter;
    public Object dnsStatsCollector;

    public final List<TimingSample> pendingWifiDeadZones = new ArrayList<TimingSample>();

    /**
     * Rows written by the last pass: user statistics, domain statistics, daily domain statistics,
     * resource statistics, Wi-Fi dead zones.
     */
    public final int[] counts = new int[5];

    public void setDailyDomainCachedBytesSource(ConnectionDao source) {
        this.dailyDomainCachedBytesSource = source;
    }

    public void setDomainStatisticDataSource(MessageDao source) {
        this.domainStatisticDataSource = source;
    }

    public void setTrackedResourceDataSource(FileStore source) {
        this.trackedResourceDataSource = source;
    }

    public void setUserStatDataSource(RecordDao source) {
        this.userStatDataSource = source;
    }

    public void setMonthlyStatisticDataSource(RecordDao source) {
        this.monthlyStatisticDataSource = source;
    }

    public void setDnsStatDataSource(BlobDao source) {
        this.dnsStatDataSource = source;
    }

    public void setWifiDeadZoneDataSource(PendingDao source) {
        this.wifiDeadZoneDataSource = source;
    }

    public void setIntermediateStorage(AggregateStore storage) {
        this.intermediateStorage = storage;
    }

    public void setAggregatorIntermediate(AggregationManager intermediate) {
        this.aggregatorIntermediate = intermediate;
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    public void onBrowserEvent(Object accountCache) {
        this.accountCache = accountCache;
    }

    public void setDomainBlacklist(Object domainBlacklist) {
        this.domainBlacklist = domainBlacklist;
    }

    public void setServerQuota(Object serverQuota) {
        this.serverQuota = serverQuota;
    }

    public void onNetworkEvent(Object settingsDao) {
        this.settingsDao = settingsDao;
    }

    public void setSessionCounter(Object sessionCounter) {
        this.sessionCounter = sessionCounter;
    }

    public void setDnsStatsCollector(Object dnsStatsCollector) {
        this.dnsStatsCollector = dnsStatsCollector;
    }

    public int[] getCounts() {
        synchronized (counts) {
            return counts.clone();
        }
    }

    /**
     * Wi-Fi samples are kept until the next pass; others are dropped.
     */
    public void addPendingWifiDeadZone(TimingSample sample) {
        if (sample == null || !sample.isWifi()) {
            return;
        }
        synchronized (pendingWifiDeadZones) {
            pendingWifiDeadZones.add(sample);
        }
    }

    /**
     * The domains with the most bytes served from cache, as many as the configured resource
     * tracking limit; AggregationManager collects domain (resource) aggregates for these only.
     */
    public List<CacheItem> getTopSites() throws SQLException {
        if (domainStatisticDataSource == null) {
            return Collections.emptyList();
        }
        int limit = globalConfig != null ? globalConfig.getDataUsageResourceTrackingTopSiteLimit() : 10;
        domainStatisticDataSource.open();
        try {
            return domainStatisticDataSource.findTopDomains(limit);
        } finally {
            domainStatisticDataSource.close();
        }
    }

    /**
     * Waits up to timeoutMillis for a running intermediate aggregation to finish (without holding
     * the lock, as that pass files what it collected through here), then files everything in the
     * intermediate storage.
     */
    public synchronized void aggregateNow(int timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        AggregationManager intermediate = aggregatorIntermediate;
        while (intermediate != null && intermediate.running.get() && System.currentTimeMillis() < deadline) {
            try {
                wait(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (intermediateStorage == null) {
            LOG.warn("No intermediate storage, nothing to aggregate");
            return;
        }
        int[] written = new int[counts.length];
        try {
            written[0] += storeRequestStats(intermediateStorage.drainPendingStats(), written);
            written[0] += storeRequestStats(intermediateStorage.drainSecondaryStats(), written);
            written[3] = storeDomainStats(intermediateStorage.drainDomainStats());
            written[4] = storeWifiDeadZones();
        } catch (SQLException e) {
            LOG.error("Error storing data usage", e);
        }
        synchronized (counts) {
            System.arraycopy(written, 0, counts, 0, counts.length);
        }
    }

    /**
     * Returns the user statistics rows written; domain and daily rows are counted into written.
     */
    public final int storeRequestStats(Map<RequestStatKey, List<StatAggregate>> stats, int[] written) throws SQLException {
        int rows = 0;
        for (Map.Entry<RequestStatKey, List<StatAggregate>> entry : stats.entrySet()) {
            RequestStatKey key = entry.getKey();
            StatAggregate total = sum(entry.getValue());
            if (userStatDataSource != null) {
                userStatDataSource.open();
                try {
                    userStatDataSource.refresh(toUserStatistic(key, total));
                    rows++;
                } finally {
                    userStatDataSource.close();
                }
            }
            if (domainStatisticDataSource != null) {
                storeDomainStatistic(key, total);
                written[1]++;
            }
            long fromCache = total.getTotalLatency() + total.getTotalDuration();
            if (dailyDomainCachedBytesSource != null && fromCache > 0) {
                dailyDomainCachedBytesSource.open();
                try {
                    dailyDomainCachedBytesSource.insertConnection(key.getDomain(), key.getTimestamp(),
                            fromCache, key.getConnectionType());
                    written[2]++;
                } finally {
                    dailyDomainCachedBytesSource.close();
                }
            }
        }
        return rows;
    }

    public static StatAggregate sum(List<StatAggregate> aggregates) {
        StatAggregate total = new StatAggregate();
        for (StatAggregate a : aggregates) {
            total.requestCount += a.requestCount;
            total.tunnelledCount += a.tunnelledCount;
            total.totalBytesIn += a.totalBytesIn;
            total.totalBytesOut += a.totalBytesOut;
            total.totalLatency += a.totalLatency;
            total.totalDuration += a.totalDuration;
            total.durationCount += a.durationCount;
            total.totalDurationMs += a.totalDurationMs;
            total.totalCacheable += a.totalCacheable;
            total.totalChunked += a.totalChunked;
            total.totalVideo += a.totalVideo;
            total.countOfFlagC += a.countOfFlagC;
            total.countOfFlagE += a.countOfFlagE;
        }
        return total;
    }

    /**
     * Tunnelled traffic counts as encrypted, the rest as non-encrypted.
     */
    public static ConnectionStats2 toUserStatistic(RequestStatKey key, StatAggregate total) {
        ConnectionStats2 stats = new ConnectionStats2();
        stats.setReferrerDomain(key.getRefererDomain() != null ? key.getRefererDomain() : key.getDomain());
        stats.setStatSource(key.getStatSource());
        stats.setConnType(key.getConnectionType());
        stats.setActiveNetwork(key.getActiveNetwork());
        stats.setOptimizationLevel(key.getOptimizationLevel());
        stats.setServerRegionHost(key.getServerRegionHost());
        stats.setServerRegionPort(key.getServerRegionPort());
        stats.setProtectionLevel(key.getProtectionLevel());
        stats.setVideoThrottleRate(key.getVideoThrottleRate());
        stats.setBondMode(key.getBondMode());
        stats.setDate(key.getTimestamp());
        stats.setRequests(total.getSampleCount());
        // dns_lookups: the traffic the filter scanned, which Safe Web shows as a byte size
        stats.setBytesSaved(total.getTotalBytesIn() + total.getTotalBytesOut());
        // bytes_from_cache_total: the bytes in and out served from cache, which the connection
        // handler's report carries into the latency and duration sums; the savings add them up
        stats.setBytesFromCache(total.getTotalLatency() + total.getTotalDuration());
        // bytes_total: the bytes the app was delivered, from the network and from cache
        stats.setBytesTotal(total.getTotalBytesIn() + total.getTotalBytesOut() + stats.getBytesFromCache());
        stats.setVideoSavings(total.getTotalVideo());
        stats.setDoubletapWinners(total.getCountOfFlagE());
        // requests_blocked: the requests the block check flagged (the handler reports its secure
        // flag, summed as tunnelledCount)
        stats.setRequestsBlocked(total.getTunnelledCount());
        if (key.isTunnelled()) {
            stats.setBytesInEncrypted(total.getTotalBytesIn());
            stats.setBytesOutEncrypted(total.getTotalBytesOut());
        } else {
            stats.setBytesInNonEncrypted(total.getTotalBytesIn());
            stats.setBytesOutNonEncrypted(total.getTotalBytesOut());
        }
        return stats;
    }

    /**
     * Adds the aggregate to the domain's row with the same source, connection and bond mode, or
     * inserts one.
     */
    public final void storeDomainStatistic(RequestStatKey key, StatAggregate total) throws SQLException {
        MessageDao dao = domainStatisticDataSource;
        dao.open();
        try {
            ConnectionStats row = null;
            for (ConnectionStats existing : dao.findByChannel(key.getDomain())) {
                if (equal(existing.getStatSource(), key.getStatSource())
                        && existing.getConnectionType() == key.getConnectionType()
                        && existing.getBondMode() == key.getBondMode()
                        && existing.getNetworkAccessPointRowId() == key.getNetworkAccessPointId()) {
                    row = existing;
                    break;
                }
            }
            boolean insert = row == null;
            if (insert) {
                row = new ConnectionStats();
                row.setDomain(key.getDomain());
                row.setStatSource(key.getStatSource());
                row.setStatSourceName(key.getStatSourceName());
                row.setConnectionType(key.getConnectionType());
                row.setConnectionSubType(key.getConnectionSubType());
                row.setNetworkAccessPointRowId(key.getNetworkAccessPointId());
                row.setBondMode(key.getBondMode());
            }
            row.setTunnelled(key.isTunnelled());
            row.setOperatingMode(key.getOperatingMode());
            row.setDomainCached(key.isDomainCached());
            row.setOptimizationLevel(key.getOptimizationLevel());
            row.setServerRegionHost(key.getServerRegionHost());
            row.setServerRegionPort(key.getServerRegionPort());
            row.setVideoThrottleRate(key.getVideoThrottleRate());
            row.setProtectionLevel(key.getProtectionLevel());
            row.setActiveNetwork(key.getActiveNetwork());
            row.setSignalLevel(key.getSignalLevel());
            row.setBytesInTotal(row.getBytesInTotal() + total.getTotalBytesIn());
            row.setBytesOutTotal(row.getBytesOutTotal() + total.getTotalBytesOut());
            row.setBytesInFromCache(row.getBytesInFromCache() + total.getTotalLatency());
            row.setBytesOutFromCache(row.getBytesOutFromCache() + total.getTotalDuration());
            row.setRequestsTotal(row.getRequestsTotal() + total.getSampleCount());
            row.setRequestsServedFromCache(row.getRequestsServedFromCache() + total.getCountOfFlagC());
            row.setDurationMillis(row.getDurationMillis() + total.getTotalDurationMs());
            row.setVideoSavings(row.getVideoSavings() + total.getTotalVideo());
            row.setDoubletapWinners(row.getDoubletapWinners() + total.getCountOfFlagE());
            row.setRequestsBlocked(row.getRequestsBlocked() + total.getTunnelledCount());
            if (key.isCacheable()) {
                row.setBytesInCachable(row.getBytesInCachable() + total.getTotalBytesIn());
                row.setBytesOutCachable(row.getBytesOutCachable() + total.getTotalBytesOut());
                row.setRequestsCachable(row.getRequestsCachable() + total.getSampleCount());
            }
            if (key.isBytesInChunked()) {
                row.setResponsesChunkedProcessed(row.getResponsesChunkedProcessed() + total.getSampleCount());
                row.setBytesInFromNetworkChunkedProcessed(row.getBytesInFromNetworkChunkedProcessed() + total.getTotalChunked());
            }
            if (key.isTunnelled()) {
                row.setBytesInEncrypted(row.getBytesInEncrypted() + total.getTotalBytesIn());
                row.setBytesOutEncrypted(row.getBytesOutEncrypted() + total.getTotalBytesOut());
            } else {
                row.setBytesInNonEncrypted(row.getBytesInNonEncrypted() + total.getTotalBytesIn());
                row.setBytesOutNonEncrypted(row.getBytesOutNonEncrypted() + total.getTotalBytesOut());
            }
            row.setUpdateDate(System.currentTimeMillis());
            if (insert) {
                dao.saveMessage(row);
            } else {
                dao.updateMessage(row);
            }
        } finally {
            dao.close();
        }
    }

    /**
     * Adds each top-site domain aggregate to its resource's row, or inserts one.
     */
    public final int storeDomainStats(Map<DomainStatKey, List<StatAggregate>> stats) throws SQLException {
        if (trackedResourceDataSource == null) {
            return 0;
        }
        int rows = 0;
        FileStore dao = trackedResourceDataSource;
        dao.open();
        try {
            for (Map.Entry<DomainStatKey, List<StatAggregate>> entry : stats.entrySet()) {
                DomainStatKey key = entry.getKey();
                StatAggregate total = sum(entry.getValue());
                CacheEntryRecord existing = dao.getDeadZoneRecord(key.getDomain(), key.getResolvedHost());
                if (existing == null) {
                    dao.insertRecord(key.getDomain(), key.getResolvedHost(), total.getSampleCount(),
                            total.getTotalBytesIn(), total.getTotalBytesOut(), key.getTimestamp());
                } else {
                    dao.updateRecord(key.getDomain(), key.getResolvedHost(), existing.getCount() + total.getSampleCount(),
                            existing.getTotalBytes() + total.getTotalBytesIn(),
                            existing.getTotalCount() + total.getTotalBytesOut(),
                            Math.max(existing.getLastUsed(), key.getTimestamp()));
                }
                rows++;
            }
        } finally {
            dao.close();
        }
        return rows;
    }

    /**
     * One row per pending sample; the accuracy is kept as the altitude column. Samples wait for
     * the dead zone DAO (set in initializeStats).
     */
    public final int storeWifiDeadZones() throws SQLException {
        if (wifiDeadZoneDataSource == null) {
            return 0;
        }
        List<TimingSample> samples;
        synchronized (pendingWifiDeadZones) {
            samples = new ArrayList<TimingSample>(pendingWifiDeadZones);
            pendingWifiDeadZones.clear();
        }
        if (samples.isEmpty()) {
            return 0;
        }
        PendingDao dao = wifiDeadZoneDataSource;
        dao.open();
        try {
            for (TimingSample sample : samples) {
                dao.insertItem(sample.getSsid(), sample.getBssid(), String.valueOf(sample.getLatitude()),
                        String.valueOf(sample.getLongitude()), String.valueOf(sample.getAccuracy()), 0,
                        sample.getTimestamp());
            }
        } finally {
            dao.close();
        }
        return samples.size();
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
