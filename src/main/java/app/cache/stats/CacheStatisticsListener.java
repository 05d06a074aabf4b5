package app.cache.stats;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.exceptions.NotFoundException;

import app.account.Account2;
import app.cache.engine.CacheSession;
import app.cache.file.ConnectionInfoManager;
import app.cache.storage.PendingUrlParser;
import app.cache.storage.Store;
import app.identity.ActualPreferences;
import app.traffic.stats.InternetHandleStat;
import app.traffic.stats.StatTiming;
import app.traffic.stats.StatTracker;
import app.traffic.stats.StatUrl;
import app.traffic.stats.TrafficRecord;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.util.Map;

/**
 * Turns cache engine events into per-handle timing statistics, using the registry for end
 * timestamps and cacheability.
 */
public class CacheStatisticsListener extends StatTracker implements CacheStatisticsProvider {
    public final CacheStatisticsRegistry statisticsRegistry = new CacheStatisticsRegistry();
    public final Store configService;
    public final ConnectionInfoManager cacheManager;
    public boolean logWarnings = true;

    public CacheStatisticsListener(ConnectionInfoManager cacheManager, Store configService) {
        this.cacheManager = cacheManager;
        this.configService = configService;
    }

    @Override
    public void onProgress(long handle, int totalTransferred, int transferredSinceLastCall, long totalToTransfer) {
        // Treats a transfer as finished when the running total plus the latest chunk equals the
        // expected size; any other arithmetic never records an end time here.
        if (totalTransferred + transferredSinceLastCall == totalToTransfer) {
            recordEndTimestamp(handle);
        }
    }

    @Override
    public void onComplete(long handle, boolean complete) {
        if (complete) {
            try {
                this.statisticsRegistry.markEndTimestamp(handle);
                if (LOG.isDebugEnabled()) {
                    LOG.trace("Setting EndStatistic timestamp for handle=" + handle);
                }
            } catch (NotFoundException e) {
                if (this.logWarnings) {
                    LOG.warn("Unable to find CacheStatisticsContext for handle=" + handle);
                }
            }
        }
    }

    @Override
    public void onAccountRequest(Account2 account, boolean onWifi, boolean onLan, long handle, String url,
                            String username, String password, String realm, HttpRequest2 requestHeaders, ConnectionType networkStatus) {
        // With logWarnings false, no context or statistic is created, so later events for this
        // handle find nothing.
        if (!this.logWarnings) {
            return;
        }
        // URLs carrying a pending id are internal and are not tracked.
        if (PendingUrlParser.parsePendingId(url) != null) {
            LOG.info("onOpenCacheMobilized: skipping internal url=" + url);
            return;
        }
        this.statisticsRegistry.createContext(account, onWifi, onLan, handle, url, username, password, realm, requestHeaders);
        InternetHandleStat statUrl = new InternetHandleStat(Long.valueOf(handle));
        statUrl.setUrl(url);
        statUrl.setRecord(createRecord(account, Boolean.valueOf(onLan), Boolean.valueOf(onWifi), username, password, realm, networkStatus));
        startStatistic((StatUrl) statUrl);
    }

    @Override
    public void onRequest(long handle, String url, String username, String password, String realm, HttpRequest2 requestHeaders, ConnectionType networkStatus) {
        if (!this.logWarnings) {
            return;
        }
        if (PendingUrlParser.parsePendingId(url) != null) {
            LOG.info("onOpenCacheMobilized: skipping internal url=" + url);
            return;
        }
        Account2 currentAccount;
        try {
            currentAccount = this.cacheManager.getMobolizedAccount();
        } catch (NotFoundException e) {
            // Without a current account, the open is silently untracked.
            return;
        }
        // Recorded as on LAN and not cacheable, which later lets updateCacheSource relabel the
        // record.
        this.statisticsRegistry.createContextFlagged(currentAccount, false, true, handle, url, username, password, realm, requestHeaders, false);
        InternetHandleStat statUrl = new InternetHandleStat(Long.valueOf(handle));
        statUrl.setUrl(url);
        // The record gets TRUE, FALSE in the order (onLan, onWifi) that createRecord takes,
        // matching the flags passed to the registry above.
        statUrl.setRecord(createRecord(currentAccount, Boolean.TRUE, Boolean.FALSE, username, password, realm, networkStatus));
        startStatistic((StatUrl) statUrl);
    }

    @Override
    public void onResponse(long handle, HttpResponse response) {
        // A null response counts as status 0, but it is still passed to isMinFresh below, which
        // reads its content length.
        int responseCode = (response == null) ? 0 : response.getStatusLine().getStatusCode();
        if (responseCode == 304) {
            setNotModified(handle, true);
        }
        try {
            CacheStatisticsContext context = this.statisticsRegistry.getContext(handle);
            if (context.isMinFresh(response)) {
                this.statisticsRegistry.markEndTimestamp(handle);
                if (LOG.isDebugEnabled()) {
                    LOG.trace("Setting EndStatistic timestamp for handle=" + handle);
                }
            }
        } catch (NotFoundException e) {
            if (this.logWarnings) {
                LOG.warn("Unable to find CacheStatisticsContext for handle=" + handle);
            }
        }
    }

    @Override
    public void onCachedResponse(long handle, String url, HttpResponse cachedResponse) {
        try {
            CacheStatisticsContext context = this.statisticsRegistry.getContext(handle);
            if (context.isForceCache(cachedResponse)) {
                this.statisticsRegistry.markEndTimestamp(handle);
                if (LOG.isDebugEnabled()) {
                    LOG.trace("Setting EndStatistic timestamp for handle=" + handle);
                }
            }
        } catch (NotFoundException e) {
            if (this.logWarnings) {
                // Logged at info here, unlike the warn used by the other handlers.
                LOG.info("Unable to find CacheStatisticsContext for handle=" + handle);
            }
        }
    }

    @Override
    public void onCacheClosed(CacheSession cache, long handle, long bytesTransferred, boolean onWifi, boolean onLan, boolean fromCache) {
        if (fromCache) {
            try {
                // Bytes served from cache exclude headers, so the raw cached header length is
                // added; a missing entry just leaves the count unchanged.
                int headersLength = cache.getCacheHandles().getEntry(handle).getResponse().toRawHeaders().length();
                LOG.debug("Adding cachedHeadersLength to bytes from cache: " + headersLength);
                bytesTransferred += headersLength;
            } catch (NotFoundException ignore) {
            } catch (Throwable e) {
                LOG.error("Unexpected error retrieving cached header length", e);
            }
        }
        Long overrideEndTimestamp = null;
        boolean cacheable = true;
        try {
            CacheStatisticsContext context = this.statisticsRegistry.getContext(handle);
            cacheable = context.isCacheable();
            overrideEndTimestamp = context.getEndStatisticTimestamp();
        } catch (NotFoundException ignore) {
        }
        // Falls back to INTELLIGENTLY_FRESH when preferences cannot be read.
        ActualPreferences.FreshnessLevel freshnessLevel = ActualPreferences.FreshnessLevel.INTELLIGENTLY_FRESH;
        try {
            freshnessLevel = this.configService.get().getFreshnessLevel();
        } catch (Throwable e) {
            LOG.warn("Error retrieving preferences", e);
        }
        if (!cacheable || (freshnessLevel != null && freshnessLevel == ActualPreferences.FreshnessLevel.NEVER)) {
            updateCacheSource(handle, onWifi, onLan, fromCache, cacheable);
        }
        try {
            addObjectSizeStatistic(handle, bytesTransferred, overrideEndTimestamp);
        } finally {
            this.statisticsRegistry.removeContext(handle);
        }
    }

    public void recordEndTimestamp(long handle) {
        try {
            this.statisticsRegistry.markEndTimestamp(handle);
            if (LOG.isDebugEnabled()) {
                LOG.trace("Setting EndStatistic timestamp for handle=" + handle);
            }
        } catch (NotFoundException e) {
            if (this.logWarnings) {
                LOG.warn("Unable to find CacheStatisticsContext for handle=" + handle);
            }
        }
    }

    /**
     * Finishes only the first started timing whose handle matches; with none, the size is dropped.
     */
    public final void addObjectSizeStatistic(long handle, long objectSize, Long overrideEndTimestamp) {
        synchronized (startedTimings) {
            if (startedTimings.keySet() != null) {
                for (Map.Entry<String, StatTiming> entry : startedTimings.entrySet()) {
                    StatTiming statTiming = entry.getValue();
                    if (statTiming.getStatUrl() != null && statTiming
                            .getStatUrl() instanceof InternetHandleStat && ((InternetHandleStat) statTiming
                            .getStatUrl()).getHandleId().longValue() == handle) {
                        InternetHandleStat statExecuteUrl = new InternetHandleStat(Long.valueOf(handle));
                        endStatisticWithValue((StatUrl) statExecuteUrl, "OBJECT_SIZE_BYTES",
                                String.valueOf(objectSize), null, overrideEndTimestamp);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Marks the first matching record complete; entries with no record are skipped.
     */
    public final void setNotModified(long handle, boolean status) {
        synchronized (startedTimings) {
            for (Map.Entry<String, StatTiming> stringStatTimingEntry : startedTimings.entrySet()) {
                StatTiming statTiming = stringStatTimingEntry.getValue();
                if (statTiming == null) continue;
                StatUrl statUrl = statTiming.getStatUrl();
                if (!(statUrl instanceof InternetHandleStat)) continue;
                InternetHandleStat internetStat = (InternetHandleStat) statUrl;
                if (internetStat.getHandleId().longValue() != handle) continue;
                TrafficRecord record = internetStat.getRecord();
                if (record == null) continue;
                record.setComplete(status);
                break;
            }
        }
    }

    /**
     * Sets completeness from fromCache, then relabels the source as intranet or internet cache
     * when the user agent equals NEVER or the handle is not cacheable; LAN wins over Wi-Fi.
     */
    public final void updateCacheSource(long handle, boolean onWifi, boolean onLan, boolean fromCache, boolean cacheable) {
        synchronized (startedTimings) {
            for (Map.Entry<String, StatTiming> stringStatTimingEntry : startedTimings.entrySet()) {
                StatTiming statTiming = stringStatTimingEntry.getValue();
                if (statTiming == null) continue;
                StatUrl statUrl = statTiming.getStatUrl();
                if (!(statUrl instanceof InternetHandleStat)) continue;
                InternetHandleStat internetStat = (InternetHandleStat) statUrl;
                if (internetStat.getHandleId().longValue() != handle) continue;
                TrafficRecord record = internetStat.getRecord();
                if (record == null) continue;
                record.setComplete(fromCache);
                if (record.getUserAgent().equals(ActualPreferences.FreshnessLevel.NEVER.toString())
                        || !cacheable) {
                    if (onLan) {
                        record.setUserAgent("INTRANET_CACHE");
                    } else if (onWifi) {
                        record.setUserAgent("INTERNET_CACHE");
                    }
                }
                break;
            }
        }
    }
}
