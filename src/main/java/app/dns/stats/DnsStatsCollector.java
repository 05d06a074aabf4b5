/*
 * Collects per-request records and DNS resolver statistics in memory and hands them out as
 * snapshots. Request records come in through recordRequest, recordRequestSummary, recordDnsStat
 * and the openConnection/resetStatus pair. They are built in updateStats or from currentRequest
 * and queued per domain by addRequest until getConnections drains them. A threshold can fire
 * flushCallback before that. DNS counters, running averages and latency histograms are loaded from
 * a BlobDao by attachStatsDatabase, updated by the record and report methods, and exported either
 * as a metric-keyed map by getDnsStats or as a DnsState by getState. Shared state sits behind four
 * monitors: requestsByDomain for the queue, currentRequest for the open record, the instance
 * itself for the dormant flag, offnet time and state snapshots, and requestLock for the settings
 * average.
 */
package app.dns.stats;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import agent.console.DnsResolver;
import app.billing.prefs.BlobDao;
import app.cache.aggregate.DataUsageAggregator;
import app.cache.stats2.ResourceStats;
import app.db.usage.DomainStatisticTable;
import app.settings.Asserts;
import app.settings.NetworkMetric;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.stats.report.TimingSample;
import app.traffic.stats.DnsState;
import app.traffic.stats.UsageSummary;
import app.vpn.control.CacheStatusStore;
import app.vpn.control.Startable;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Serves both the cache-status and the resolver callbacks from one object, so the counters that
 * resolver callbacks update are the same ones getState and getDnsStats export.
 */
public class DnsStatsCollector implements CacheStatusStore, DnsResolver {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(DnsStatsCollector.class.getSimpleName());

    /**
     * Holds five millisecond boundaries per histogram, with a separate array for each histogram.
     * loadTimings and putTimings pair each histogram's bucket keys with six tier metrics, so any
     * change here must keep the histogram's key count equal to six or their assertion fails.
     */
    public static final Long[] DNS_PROBES_BUCKETS = new Long[]{50L, 100L, 200L, 400L, 800L};
    public static final Long[] DOT_PROBES_BUCKETS = new Long[]{50L, 100L, 200L, 400L, 800L};
    public static final Long[] DNS_QUERIES_BUCKETS = new Long[]{50L, 100L, 200L, 400L, 800L};
    public static final Long[] DOT_QUERIES_BUCKETS = new Long[]{50L, 100L, 200L, 400L, 800L};
    public static final Long[] PROXY_PROBES_BUCKETS = new Long[]{50L, 100L, 200L, 400L, 800L};

    /**
     * Used only by recordResponseTimeInSettings to serialize its read-modify-write of the two
     * settings values; the in-memory counters never take this lock.
     */
    public final Object requestLock = new Object();

    /**
     * Source of the initial counter values. attachStatsDatabase assigns it before calling
     * loadInitialValues, because that method reads this field instead of taking a parameter.
     */
    public BlobDao statsDb;

    /// request -- protected by requestsByDomain
    public int pendingRequestCount;    // number of requests added since the last getConnections
    /**
     * Checked by addRequest on every add. With a value of 3 the callback fires on the third queued
     * record and again on each later one until getConnections resets the pending count.
     */
    public int autoFlushThreshold;     // auto flush threshold, 0 disables the auto flush
    /**
     * Called with null while addRequest still holds the requestsByDomain lock. A callback that
     * calls getConnections on the same thread re-enters that lock instead of blocking.
     */
    public SimpleCallbackAPI<Void> flushCallback;  // invoked when autoFlushThreshold is reached

    /**
     * Queue of request records keyed by the normalized domain. The map is also the lock for itself
     * and for pendingRequestCount. addRequest creates the lists lazily and getConnections gives
     * them away whole.
     */
    public final Map<String, List<ResourceStats>> requestsByDomain = new HashMap<> ();

    /**
     * Reporter supplied by setSession. setRetryCount and getActiveSession copy it to a local
     * first, so the null check and the use see the same reference.
     */
    public Startable statsReporter = null;

    /**
     * The single open connection record: openConnection fills it and resetStatus turns it into a
     * ResourceStats. Both change it under synchronized(currentRequest), and the field is final so
     * that lock object never changes.
     */
    public final RequestState currentRequest = new RequestState();

    /**
     * Set by setLastUpdate and consumed by isConnectionType. Both are synchronized on this
     * instance, so a true value is handed out to at most one non-WIFI query.
     */
    public boolean dormantConnectionPending = false;

    /**
     * setInitialTime fills this once through compareAndSet; zero means it has not been set yet.
     */
    public final AtomicLong initialTimeMillis = new AtomicLong(0);        // initial start time, only first start
    /**
     * Start of the offnet interval that is currently open, or zero when none is open.
     * getOffnetTimeMillis moves it forward each time it folds the interval into offnetTimeMillis.
     */
    public final AtomicLong offnetStartTimeMillis = new AtomicLong();
    public final AtomicLong offnetTimeMillis = new AtomicLong();         // accumulated offnet time

    // dns response time
    public final AtomicLong dnsResponseTimeAvgTotal = new AtomicLong();
    /**
     * Sample count paired with dnsResponseTimeAvgTotal. updateMovingAverage increments it before
     * dividing, so it already includes the sample being folded in.
     */
    public final AtomicLong dnsResponseCountTotal = new AtomicLong();
    /**
     * These five failure counters are raised only by reportError. getState also adds them up as
     * the error figure of the queries summary.
     */
    public final AtomicLong dnsTruncatedCount = new AtomicLong();
    public final AtomicLong dnsFormatErrorCount = new AtomicLong();
    public final AtomicLong dnsServerErrorCount = new AtomicLong();
    public final AtomicLong dnsNotImplementedCount = new AtomicLong();
    public final AtomicLong dnsUnknownErrorCount = new AtomicLong();
    // default server
    public final AtomicLong dnsResponseTimeAvgServerDefault = new AtomicLong();
    /**
     * The default-resolver and explicit-resolver averages each keep their own count, and
     * recordServerResponseTime updates exactly one of the two pairs per call.
     */
    public final AtomicLong dnsResponseCountServerDefault = new AtomicLong();
    // explicit server
    public final AtomicLong dnsResponseTimeAvgServerExplicit = new AtomicLong();
    public final AtomicLong dnsResponseCountServerExplicit = new AtomicLong();
    /**
     * Raised by incrementRequestCount. reportError checks the failure counters against it, and
     * getState uses it as the total of the queries summary.
     */
    public final AtomicLong dnsRequestCount = new AtomicLong();
    /**
     * Raised by one in incrementBlockCount or by any amount in addBlockCount.
     */
    public final AtomicLong dnsBlockCount = new AtomicLong();
    /**
     * Base value for getElapsedTime, which subtracts it from the current wall-clock time; also
     * passed unchanged into DnsState.
     */
    public final AtomicLong startTimeMillis = new AtomicLong();
    public final AtomicLong dnsProbesCount = new AtomicLong();    // dnsProbes count
    public final AtomicLong dotProbesCount = new AtomicLong();    // dotProbes count
    /**
     * Raised only by recordServerResponseTime, and only for explicit-resolver responses over DOT,
     * whether or not that response's timing is also recorded.
     */
    public final AtomicLong dotQueriesCount = new AtomicLong();    // dotQueries count
    public final AtomicLong proxyProbesCount = new AtomicLong();    // proxyProbes count

    // probes
    public final ValueHistogram dotProbesTimings = new ValueHistogram (DOT_PROBES_BUCKETS);
    public final ValueHistogram dnsProbesTimings = new ValueHistogram (DNS_PROBES_BUCKETS);

    // queries
    public final ValueHistogram dnsQueriesTimings = new ValueHistogram (DNS_QUERIES_BUCKETS);
    /**
     * Fed by recordServerResponseTime, while dnsQueriesTimings is fed by recordResponseTime. Both
     * are fed only when queriesCollectStats is true, so their totals can lag the matching counts.
     */
    public final ValueHistogram dotQueriesTimings = new ValueHistogram (DOT_QUERIES_BUCKETS);


    // proxy probes
    public final ValueHistogram proxyProbesTimings = new ValueHistogram (PROXY_PROBES_BUCKETS);



    /**
     * Mutable holder for the connection that openConnection opens and resetStatus closes. Its
     * fields are public, but this class changes them only while holding the currentRequest
     * monitor.
     */
    public static class RequestState {

        public String domain = null;
        public String sourceId = null;
        public String sourceName = null;
        public String host = null;
        public String address = null;
        public Date openTime = null;
        public boolean dtWinner = false;
        /**
         * Defaults to an empty string rather than null, and clear restores that default.
         */
        public String resolverName = "";
        public boolean secureConnection = false;
        public ConnectionType connectionType = null;

        public String ownerName = null;
        public int optimizationLevel = 0;
        public String serverRegionHost = null;
        public int serverRegionPort = 0;
        public long networkAccessPointId = 0;
        public int connectionPriority = 0;

        /**
         * This method sets the property ownerName.
         *
         * @param ownerName the ownerName to set.
         */
        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        /**
         * This method returns the property ownerName.
         *
         * @return the ownerName.
         */
        public String getOwnerName() {
            return ownerName;
        }

        /**
         * This method returns the property connectionType.
         *
         * @return the connectionType.
         */
        public ConnectionType getConnectionType() {
            return connectionType;
        }

        /**
         * This method sets the property connectionType.
         *
         * @param connectionType the connectionType to set.
         */
        public void setConnectionType(ConnectionType connectionType) {
            this.connectionType = connectionType;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        /**
         * This method returns the property secureConnection.
         *
         * @return the secureConnection.
         */
        public boolean isSecureConnection() {
            return secureConnection;
        }

        /**
         * This method sets the property secureConnection.
         *
         * @param secureConnection the secureConnection to set.
         */
        public void setSecureConnection(boolean secureConnection) {
            this.secureConnection = secureConnection;
        }

        /**
         * This method sets the property networkAccessPointId.
         *
         * @param networkAccessPointId the networkAccessPointId to set.
         */
        public void setNetworkAccessPointId(long networkAccessPointId) {
            this.networkAccessPointId = networkAccessPointId;
        }

        /**
         * This method returns the property networkAccessPointId.
         *
         * @return the networkAccessPointId.
         */
        public long getNetworkAccessPointId() {
            return networkAccessPointId;
        }

        /**
         * This method sets the property resolverName.
         *
         * @param resolverName the resolverName to set.
         */
        public void setResolverName(String resolverName) {
            this.resolverName = resolverName;
        }

        /**
         * This method returns the property resolverName.
         *
         * @return the resolverName.
         */
        public String getResolverName() {
            return resolverName;
        }

        /**
         * This method sets the property optimizationLevel.
         *
         * @param optimizationLevel the optimizationLevel to set.
         */
        public void setOptimizationLevel(int optimizationLevel) {
            this.optimizationLevel = optimizationLevel;
        }

        /**
         * This method returns the property optimizationLevel.
         *
         * @return the optimizationLevel.
         */
        public int getOptimizationLevel() {
            return optimizationLevel;
        }

        /**
         * This method sets the property host.
         *
         * @param host the host to set.
         */
        public void setHost(String host) {
            this.host = host;
        }

        /**
         * This method returns the property host.
         *
         * @return the host.
         */
        public String getHost() {
            return host;
        }

        /**
         * This method sets the property address.
         *
         * @param address the address to set.
         */
        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * This method returns the property address.
         *
         * @return the address.
         */
        public String getAddress() {
            return address;
        }

        public void setServerRegionHost(String serverRegionHost) {
            this.serverRegionHost = serverRegionHost;
        }

        public String getServerRegionHost() {
            return serverRegionHost;
        }

        /**
         * This method sets the property serverRegionPort.
         *
         * @param serverRegionPort the serverRegionPort to set.
         */
        public void setServerRegionPort(int serverRegionPort) {
            this.serverRegionPort = serverRegionPort;
        }

        /**
         * This method returns the property serverRegionPort.
         *
         * @return the serverRegionPort.
         */
        public int getServerRegionPort() {
            return serverRegionPort;
        }

        /**
         * This method sets the property connectionPriority.
         *
         * @param connectionPriority the connectionPriority to set.
         */
        public void setConnectionPriority(int connectionPriority) {
            this.connectionPriority = connectionPriority;
        }

        /**
         * This method returns the property connectionPriority.
         *
         * @return the connectionPriority.
         */
        public int getConnectionPriority() {
            return connectionPriority;
        }

        /**
         * This method sets the property openTime.
         *
         * @param openTime the openTime to set.
         */
        public void setOpenTime(Date openTime) {
            this.openTime = openTime;
        }

        /**
         * This method returns the property openTime.
         *
         * @return the openTime.
         */
        public Date getOpenTime() {
            return openTime;
        }

        /**
         * This method sets the property sourceId.
         *
         * @param sourceId the sourceId to set.
         */
        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        /**
         * This method returns the property sourceId.
         *
         * @return the sourceId.
         */
        public String getSourceId() {
            return sourceId;
        }

        /**
         * This method sets the property sourceName.
         *
         * @param sourceName the sourceName to set.
         */
        public void setSourceName(String sourceName) {
            this.sourceName = sourceName;
        }

        /**
         * This method returns the property sourceName.
         *
         * @return the sourceName.
         */
        public String getSourceName() {
            return sourceName;
        }

        /**
         * This method sets the property dtWinner.
         *
         * @param dtWinner the dtWinner to set.
         */
        public void setDtWinner(boolean dtWinner) {
            this.dtWinner = dtWinner;
        }

        /**
         * This method returns the property dtWinner.
         *
         * @return the dtWinner.
         */
        public boolean isDtWinner() {
            return dtWinner;
        }

        /**
         * Prepares the holder for the next openConnection. A null domain afterwards is how
         * resetStatus and openConnection tell that no record is open. host, sourceName and
         * connectionPriority keep their old values, and openConnection overwrites all three when
         * it fills the record again.
         */
        public void clear() {
            domain = null;
            sourceId = null;
            address = null;
            openTime = null;
            dtWinner = false;
            resolverName = "";
            secureConnection = false;
            connectionType = null;
            ownerName = null;
            optimizationLevel = 0;
            serverRegionHost = null;
            serverRegionPort = 0;
            networkAccessPointId = 0;
        }


    }

    /**
     * Overwrites each bucket count of the histogram with a stored value. The i-th metric goes to
     * the i-th key in the bucket map's key iteration order, so TIER1 lands on whichever key the
     * map yields first. The assertion ties the metric array length to the key count; every caller
     * here passes six metrics.
     */
    public final void loadTimings (BlobDao db, NetworkMetric[] metrics, ValueHistogram meter) throws SQLException{

            Map<Long, AtomicLong> buckets = meter.getBuckets();

            Asserts.assertCondition(metrics.length == buckets.keySet().size());

            // Turns the keys into an array so that index i can address them in step with the
            // metrics array.
            Long[] timeBucketsMilliSecArray = buckets.keySet().toArray(new Long[0]);

            for(int i = 0; i < metrics.length; i++){
                // The Long returned by insertBlob is unboxed into the bucket's AtomicLong,
                // replacing whatever count was there.
                Long metricValue = db.insertBlob(metrics[i]);
                buckets.get(timeBucketsMilliSecArray[i]).set(metricValue);
            }
    }

    /**
     * Opens statsDb, overwrites every counter and histogram bucket with its stored value, and
     * closes the database in finally on every path. If an SQLException occurs it is logged; fields
     * set before the failure keep their loaded values and the rest stay unchanged.
     */
    public final void loadInitialValues () {

        BlobDao db = statsDb;
        try {
            // load initial values
            db.open();

            // Values are assigned, not added, so any counts recorded before the database is
            // attached are replaced.
            offnetStartTimeMillis.set(db.insertBlob (NetworkMetric.OFFNET_START_TIME_MILLIS));
            offnetTimeMillis.set(db.insertBlob (NetworkMetric.OFFNET_TIME_MILLIS));

            dnsResponseTimeAvgTotal.set(db.insertBlob (NetworkMetric.DNS_RESPONSE_TIME_AVG_TOTAL));
            dnsResponseCountTotal.set(db.insertBlob (NetworkMetric.DNS_RESPONSE_COUNT_TOTAL));
            dnsResponseTimeAvgServerDefault.set(db.insertBlob (NetworkMetric.DNS_RESPONSE_TIME_AVG_SERVER_DEFAULT));
            dnsResponseCountServerDefault.set(db.insertBlob (NetworkMetric.DNS_RESPONSE_COUNT_SERVER_DEFAULT));
            dnsResponseTimeAvgServerExplicit.set(db.insertBlob (NetworkMetric.DNS_RESPONSE_TIME_AVG_SERVER_EXPLICIT));
            dnsResponseCountServerExplicit.set(db.insertBlob (NetworkMetric.DNS_RESPONSE_COUNT_SERVER_EXPLICIT));
            dnsRequestCount.set(db.insertBlob (NetworkMetric.DNS_REQUEST_COUNT));
            dnsBlockCount.set(db.insertBlob (NetworkMetric.DNS_BLOCK_COUNT));

            dnsTruncatedCount.set(db.insertBlob (NetworkMetric.DNS_TRUNCATED_COUNT));
            dnsFormatErrorCount.set(db.insertBlob (NetworkMetric.DNS_FORMATERROR_COUNT));
            dnsServerErrorCount.set(db.insertBlob (NetworkMetric.DNS_SERVERERROR_COUNT));
            dnsNotImplementedCount.set(db.insertBlob (NetworkMetric.DNS_NOTIMPLEMENTED_COUNT));
            dnsUnknownErrorCount.set(db.insertBlob (NetworkMetric.DNS_UNKNOWNERROR_COUNT));


            dnsProbesCount.set(db.insertBlob (NetworkMetric.DNS_PROBES_COUNT));
            dotProbesCount.set(db.insertBlob (NetworkMetric.DOT_PROBES_COUNT));
            dotQueriesCount.set(db.insertBlob (NetworkMetric.DOT_QUERIES_COUNT));
            proxyProbesCount.set(db.insertBlob (NetworkMetric.PROXY_PROBES_COUNT));

            // Each timing family is loaded from six tier metrics into its own histogram;
            // loadTimings explains how tiers map to buckets.
            loadTimings(db, new NetworkMetric[]{
                            NetworkMetric.DNS_PROBES_TIMINGS_TIER1,
                            NetworkMetric.DNS_PROBES_TIMINGS_TIER2,
                            NetworkMetric.DNS_PROBES_TIMINGS_TIER3,
                            NetworkMetric.DNS_PROBES_TIMINGS_TIER4,
                            NetworkMetric.DNS_PROBES_TIMINGS_TIER5,
                            NetworkMetric.DNS_PROBES_TIMINGS_TIER6
                    },
                    dnsProbesTimings);

            loadTimings(db, new NetworkMetric[]{
                            NetworkMetric.DNS_QUERIES_TIMINGS_TIER1,
                            NetworkMetric.DNS_QUERIES_TIMINGS_TIER2,
                            NetworkMetric.DNS_QUERIES_TIMINGS_TIER3,
                            NetworkMetric.DNS_QUERIES_TIMINGS_TIER4,
                            NetworkMetric.DNS_QUERIES_TIMINGS_TIER5,
                            NetworkMetric.DNS_QUERIES_TIMINGS_TIER6
                    },
                    dnsQueriesTimings);

            loadTimings(db, new NetworkMetric[]{
                            NetworkMetric.DOT_PROBES_TIMINGS_TIER1,
                            NetworkMetric.DOT_PROBES_TIMINGS_TIER2,
                            NetworkMetric.DOT_PROBES_TIMINGS_TIER3,
                            NetworkMetric.DOT_PROBES_TIMINGS_TIER4,
                            NetworkMetric.DOT_PROBES_TIMINGS_TIER5,
                            NetworkMetric.DOT_PROBES_TIMINGS_TIER6
                    },
                    dotProbesTimings);

            loadTimings(db, new NetworkMetric[]{
                            NetworkMetric.DOT_QUERIES_TIMINGS_TIER1,
                            NetworkMetric.DOT_QUERIES_TIMINGS_TIER2,
                            NetworkMetric.DOT_QUERIES_TIMINGS_TIER3,
                            NetworkMetric.DOT_QUERIES_TIMINGS_TIER4,
                            NetworkMetric.DOT_QUERIES_TIMINGS_TIER5,
                            NetworkMetric.DOT_QUERIES_TIMINGS_TIER6
                    },
                    dotQueriesTimings);


            loadTimings(db, new NetworkMetric[]{
                            NetworkMetric.PROXY_PROBES_TIMINGS_TIER1,
                            NetworkMetric.PROXY_PROBES_TIMINGS_TIER2,
                            NetworkMetric.PROXY_PROBES_TIMINGS_TIER3,
                            NetworkMetric.PROXY_PROBES_TIMINGS_TIER4,
                            NetworkMetric.PROXY_PROBES_TIMINGS_TIER5,
                            NetworkMetric.PROXY_PROBES_TIMINGS_TIER6
                    },
                    proxyProbesTimings);


            // dumps all values
            LOGGER.debug ("DnsStats: Initial values offnetStartTime={} offnetTime={} dnsResponseTimeTotal={} dnsResponseCountTotal={} dnsResponseTimeServerDefault={} dnsResponseCountServerDefault={} dnsResponseTimeServerExplicit={} dnsResponseCountServerExplicit={} requestCount={} blockCount={}",
                            offnetStartTimeMillis, offnetTimeMillis, dnsResponseTimeAvgTotal, dnsResponseCountTotal, dnsResponseTimeAvgServerDefault, dnsResponseCountServerDefault, dnsResponseTimeAvgServerExplicit, dnsResponseCountServerExplicit, dnsRequestCount, dnsBlockCount);

        } catch (SQLException e) {

            // The error is only logged and not rethrown, so attachStatsDatabase returns normally
            // even when loading fails partway.
            LOGGER.error("DnsStats: Load Initial values error", e);

        } finally {

            // close database
            db.close();
        }
    }

    /**
     * compareAndSet from zero keeps the first nonzero time: calling with 1000 and then 2000 leaves
     * 1000. A call with zero leaves the field at zero, so a later call can still set it.
     */
    public void setInitialTime(long currentTimeMillis) {
        initialTimeMillis.compareAndSet(0, currentTimeMillis);
    }

    /**
     * Stores db before loading because loadInitialValues reads statsDb. Calling this again with
     * another database reloads the values and overwrites all counters.
     */
    public  void attachStatsDatabase (BlobDao db) {

        this.statsDb = db;

        // loads initial values
        loadInitialValues();
    }


    /**
     * Common path for every per-request record. It drops calls with a null domain or when the
     * global data-usage flag is off. Otherwise it normalizes the domain, derives a host from path,
     * builds a ResourceStats and queues it through addRequest under the normalized domain, which
     * is the key getConnections later hands out.
     */
    public final void updateStats(String sourceId, String sourceName, String path, String domain, String contentType,
                            long sizeBytes, long requests,
                            long timeSeconds, long timeToMetadataMs, boolean isRawStatAvailable, boolean isCacheable, String eTag, boolean isMustRevalidate,
                            ConnectionType connectionType, String ownerName, boolean wifiBonding, int wifiBondingPriority,
                            String serverRegionHost, int serverRegionPort, boolean tlsMode,
                            long openTime, Long lastModifiedTime, Long expirationTime, long closeTime,
                            long rawSizeBytes, long compressedSizeBytes, long decompressedSizeBytes, boolean isCompressed, boolean isStaticResource,  int responseCode,
                            long timeToFirstByteMs, int optimizationLevel, int availableCompressionsFilter,
                            long flowGroupId, long flowStartTime,
                            long networkAccessPointId, ConnectionType networkInterface, boolean isDTWinner, int proxyFailureCode, DomainStatisticTable.BondingMode mode, int jankyReqCount, boolean fromCache, boolean revalidated, boolean isVpnStopping,
                            boolean isOfflineResp){

        if (domain == null) {
            return;
        }

        // The flag is checked on each call, before any work is done for the record.
        if (!MoboConfigInstance.get().getGlobal().isDataUsageStatsEnabled()) {
            LOGGER.info("DTSTAT: Skipping data usage stats collection");
            return;
        }

        // The normalized value is used both in the record and as the queue key, so spellings that
        // normalizeHost maps to the same value share one list.
        domain = InetHelper.normalizeHost (domain);

        String imageHost;
        try {
            URL url = new URL(path);
            imageHost = url.getHost();
            imageHost = InetHelper.normalizeHost (imageHost);
        } catch (MalformedURLException e) {
            imageHost = InetHelper.normalizeHost (path);
        }

        LOGGER.debug ("updateStats: domain={}, networkApId={} conn={} active={} isDTWinner={}", domain, networkAccessPointId, connectionType, networkInterface, isDTWinner);
        // A null lastModifiedTime or expirationTime becomes 0 here, which recordRequestSummary
        // relies on when it passes null for both.
        ResourceStats  request = new ResourceStats (domain, sourceId, sourceName, imageHost, contentType, sizeBytes, requests, timeSeconds, timeToMetadataMs,
                isRawStatAvailable, isCacheable, eTag, isMustRevalidate , connectionType, ownerName, wifiBonding, wifiBondingPriority,
                serverRegionHost, serverRegionPort, tlsMode,
                openTime, lastModifiedTime == null? 0 : lastModifiedTime, expirationTime == null? 0 : expirationTime, closeTime,
                rawSizeBytes, compressedSizeBytes, decompressedSizeBytes, isCompressed, isStaticResource,  responseCode,
                timeToFirstByteMs, optimizationLevel, availableCompressionsFilter,
                flowGroupId, flowStartTime,
                networkAccessPointId, networkInterface, isDTWinner, proxyFailureCode, mode, isVpnStopping, isOfflineResp);
        // The janky request count is stored through setIndex; fromCache and revalidated are
        // applied after the record is constructed.
        request.setIndex (jankyReqCount);
        request.setFromCache(fromCache);
        request.setRevalidated(revalidated);
        // The record is queued under the normalized domain, not under the value passed in.
        addRequest (domain, request);
    }


    // incremental running average
    public  void updateMovingAverage (long value, final AtomicLong total, final AtomicLong count) {

        // Count is incremented before dividing. Starting from average 0 and count 0, a first
        // sample v gives 0 + (v - 0) / 1 = v. With average 100 over 3 samples, a sample of 140
        // gives 100 + 40 / 4 = 110. Long division truncates toward zero, so a sample of 103 gives
        // 100 + 3 / 4 = 100.
        long t = total.get ();
        t += (value - t) / count.incrementAndGet ();
        total.set (t);
    }

    /**
     * Drains the queue. Under the requestsByDomain lock it moves every entry into a new map, then
     * clears the queue and resets pendingRequestCount. Records added afterwards start fresh lists,
     * and the caller owns the returned ones. An empty queue yields an empty map.
     */
    @Override
    public Map<String, List<ResourceStats> > getConnections () {

        Map<String, List<ResourceStats>> mapCopy = new HashMap<String, List<ResourceStats>> ();    // shallow copy

        synchronized (requestsByDomain) {
            for (Map.Entry<String, List<ResourceStats>> e : requestsByDomain.entrySet ()) {

                List<ResourceStats> src = e.getValue ();

                // The list itself is handed over, not copied. Clearing the queue below drops the
                // collector's last reference to it, so later adds cannot reach it.
                mapCopy.put (e.getKey (), src);
            }

            pendingRequestCount = 0;
            requestsByDomain.clear ();
        }



        return mapCopy;
    }

    /**
     * Forwards the retry count to the reporter when one is set; otherwise does nothing.
     */
    @Override
    public void setRetryCount(int retryCount) {
        Startable ss = statsReporter;
        if(null != ss)
            ss.setRetryCount(retryCount);
    }

    /**
     * Wraps the location fields in a TimingSample and passes it to the aggregator's pending queue;
     * nothing is kept in this class.
     */
    @Override
    public void setLocation(boolean wifi, String currentLocationCity, String currentLocationCountry, double currentLocationLatitude, double currentLocationLongitude, double currentLocationAccuracy) {
        TimingSample wifiImageCache = new TimingSample(wifi, currentLocationCity, currentLocationCountry, currentLocationLatitude, currentLocationLongitude, currentLocationAccuracy);
        DataUsageAggregator.INSTANCE.addPendingWifiDeadZone(wifiImageCache);

    }

    /**
     * A WIFI query always returns false and leaves the flag untouched. Any other type returns the
     * pending flag and clears it, so after setLastUpdate with a date the first non-WIFI query gets
     * true and the next one gets false.
     */
    @Override
    public synchronized boolean isConnectionType(ConnectionType type) {

        if(type == ConnectionType.WIFI) {
            return false;
        } else {
            if(dormantConnectionPending) {
                dormantConnectionPending = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a DnsState snapshot under this instance's monitor. Calling getOffnetTimeMillis inside
     * it re-enters the same monitor and, as a side effect, folds any open offnet interval into the
     * total.
     */
    @Override
    public synchronized DnsState getState () {

        // Each failure counter is read once, so the individual fields and their sum in the queries
        // summary use the same values even if reportError runs meanwhile.
        final long dnsTruncatedCountValue = dnsTruncatedCount.get();
        final long dnsFormatErrorCountValue = dnsFormatErrorCount.get();
        final long dnsServerErrorCountValue = dnsServerErrorCount.get();
        final long dnsNotImplementedCountValue = dnsNotImplementedCount.get();
        final long dnsUnknownErrorCountValue = dnsUnknownErrorCount.get();

        LOGGER.debug("Timing: getDnsStatisticsResult");
        // Each UsageSummary gets a count, a second figure and the histogram's bucket counts. For
        // probes and DoT queries the second figure is the count minus the histogram total; for
        // example, 10 probes with 8 timed samples give 2. For plain DNS queries it is the sum of
        // the five failure counters.
        DnsState upcDnsResult = new DnsState(
                getElapsedTime(), getOffnetTimeMillis(),
                dnsResponseTimeAvgTotal.get(),
                dnsResponseTimeAvgServerExplicit.get(),
                dnsRequestCount.get(),
                dnsBlockCount.get(),
                dnsTruncatedCountValue,
                dnsFormatErrorCountValue,
                dnsServerErrorCountValue,
                dnsNotImplementedCountValue,
                dnsUnknownErrorCountValue,
                initialTimeMillis.get(),
                startTimeMillis.get(),




                new UsageSummary(dnsProbesCount.get(),dnsProbesCount.get() - dnsProbesTimings.total(), dnsProbesTimings.snapshotCounts()),
                new UsageSummary(dnsRequestCount.get(), dnsTruncatedCountValue + dnsFormatErrorCountValue + dnsServerErrorCountValue + dnsNotImplementedCountValue + dnsUnknownErrorCountValue , dnsQueriesTimings.snapshotCounts()),
                new UsageSummary(dotProbesCount.get(),dotProbesCount.get() - dotProbesTimings.total(), dotProbesTimings.snapshotCounts()),
                new UsageSummary(dotQueriesCount.get(), dotQueriesCount.get() - dotQueriesTimings.total() , dotQueriesTimings.snapshotCounts()),
                new UsageSummary(proxyProbesCount.get(),proxyProbesCount.get() - proxyProbesTimings.total(), proxyProbesTimings.snapshotCounts())


        );
        return  upcDnsResult;
    }

    @Override
    public void incrementRequestCount() {
        dnsRequestCount.incrementAndGet();
    }

    /**
     * Every response updates the total average, but the latency histogram is fed only when
     * queriesCollectStats is true. So dnsQueriesTimings can hold fewer samples than
     * dnsResponseCountTotal.
     */
    @Override
    public void recordResponseTime(long responseTime, boolean queriesCollectStats) {
        updateMovingAverage(responseTime, dnsResponseTimeAvgTotal, dnsResponseCountTotal);
        LOGGER.debug ("DnsStats: Server Response Time total={} avg={} count={}", responseTime, dnsResponseTimeAvgTotal, dnsResponseCountTotal);

        if (queriesCollectStats) {
            LOGGER.debug("Timing: dns {}", responseTime);
            dnsQueriesTimings.record(responseTime);

        }
    }

    /**
     * Throws NotFoundException instead of returning null when setSession has not supplied a
     * reporter.
     */
    @Override
    public Startable getActiveSession() throws NotFoundException {
        Startable ds = statsReporter;
        if (null == ds) {
            throw new NotFoundException("No statistics reporter");
        }
        return ds;
    }

    /**
     * Any non-null date arms the flag that isConnectionType reads, and null disarms it. The date
     * itself is not stored.
     */
    @Override
    public synchronized void setLastUpdate(Date date) {

        if(date == null) {
            dormantConnectionPending = false;
        } else {
            dormantConnectionPending = true;
        }
    }

    /**
     * Closes the open record. When no domain is set it only logs. Otherwise it turns
     * currentRequest into a ResourceStats with the current time as close time, queues it through
     * addRequest, and clears the holder so getDomain returns null again.
     */
    @Override
    public void resetStatus() {
        if (currentRequest.getDomain() == null) {
            LOGGER.debug("closeConnection domain is null");
            return;
        }

        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug ("closeConnection for: " + currentRequest.getDomain());}

            synchronized (currentRequest) {
                // The stored connection type is passed for two of the constructor's arguments; the
                // close time is the moment this line runs.
                ResourceStats request = new ResourceStats (currentRequest.getDomain(), currentRequest.getSourceId(), currentRequest.getSourceName(), currentRequest.getHost(), currentRequest.getAddress (), currentRequest.isDtWinner () , currentRequest.getResolverName(),
                        currentRequest.isSecureConnection(), currentRequest.getConnectionType(), currentRequest.getOwnerName(), currentRequest.getOptimizationLevel(),
                        currentRequest.getServerRegionHost(), currentRequest.getServerRegionPort(), currentRequest.getOpenTime(), new Date(), 0,
                        currentRequest.getNetworkAccessPointId(), currentRequest.getConnectionType(), currentRequest.getConnectionPriority(), false);
                addRequest (currentRequest.getDomain(), request);
                // The clear happens inside the same lock as the copy, so openConnection, which
                // fills the holder under this lock, cannot slip a new record in between.
                currentRequest.clear();
            }
        }

    /**
     * Returns a new map with the current values under the same metric keys that loadInitialValues
     * reads, so it lines up key for key with the values loaded at attach time. The counters are
     * read one by one without a common lock.
     */
    @Override
    public Map<NetworkMetric, Long> getDnsStats() {

        Map<NetworkMetric, Long> stats = new HashMap <> ();

        stats.put (NetworkMetric.OFFNET_START_TIME_MILLIS, offnetStartTimeMillis.get());
        stats.put (NetworkMetric.OFFNET_TIME_MILLIS, offnetTimeMillis.get ());
        stats.put (NetworkMetric.DNS_RESPONSE_TIME_AVG_TOTAL, dnsResponseTimeAvgTotal.get ());
        stats.put (NetworkMetric.DNS_RESPONSE_COUNT_TOTAL, dnsResponseCountTotal.get ());
        stats.put (NetworkMetric.DNS_RESPONSE_TIME_AVG_SERVER_DEFAULT, dnsResponseTimeAvgServerDefault.get ());
        stats.put (NetworkMetric.DNS_RESPONSE_COUNT_SERVER_DEFAULT, dnsResponseCountServerDefault.get ());
        stats.put (NetworkMetric.DNS_RESPONSE_TIME_AVG_SERVER_EXPLICIT, dnsResponseTimeAvgServerExplicit.get ());
        stats.put (NetworkMetric.DNS_RESPONSE_COUNT_SERVER_EXPLICIT, dnsResponseCountServerExplicit.get ());
        stats.put (NetworkMetric.DNS_REQUEST_COUNT, dnsRequestCount.get ());
        stats.put (NetworkMetric.DNS_BLOCK_COUNT, dnsBlockCount.get ());

        stats.put (NetworkMetric.DNS_TRUNCATED_COUNT, dnsTruncatedCount.get ());
        stats.put (NetworkMetric.DNS_FORMATERROR_COUNT, dnsFormatErrorCount.get ());
        stats.put (NetworkMetric.DNS_SERVERERROR_COUNT, dnsServerErrorCount.get ());
        stats.put (NetworkMetric.DNS_NOTIMPLEMENTED_COUNT, dnsNotImplementedCount.get ());
        stats.put (NetworkMetric.DNS_UNKNOWNERROR_COUNT, dnsUnknownErrorCount.get ());



        stats.put(NetworkMetric.DNS_PROBES_COUNT, dnsProbesCount.get());
        stats.put (NetworkMetric.DOT_PROBES_COUNT, dotProbesCount.get());
        stats.put (NetworkMetric.DOT_QUERIES_COUNT, dotQueriesCount.get());
        stats.put(NetworkMetric.PROXY_PROBES_COUNT, proxyProbesCount.get());

        // Mirrors loadTimings: tier i receives the count of the histogram's i-th bucket key.
        putTimings(stats,
                new NetworkMetric[]{
                        NetworkMetric.DNS_PROBES_TIMINGS_TIER1,
                        NetworkMetric.DNS_PROBES_TIMINGS_TIER2,
                        NetworkMetric.DNS_PROBES_TIMINGS_TIER3,
                        NetworkMetric.DNS_PROBES_TIMINGS_TIER4,
                        NetworkMetric.DNS_PROBES_TIMINGS_TIER5,
                        NetworkMetric.DNS_PROBES_TIMINGS_TIER6
                },
                dnsProbesTimings);

        putTimings(stats,
                new NetworkMetric[]{
                        NetworkMetric.DNS_QUERIES_TIMINGS_TIER1,
                        NetworkMetric.DNS_QUERIES_TIMINGS_TIER2,
                        NetworkMetric.DNS_QUERIES_TIMINGS_TIER3,
                        NetworkMetric.DNS_QUERIES_TIMINGS_TIER4,
                        NetworkMetric.DNS_QUERIES_TIMINGS_TIER5,
                        NetworkMetric.DNS_QUERIES_TIMINGS_TIER6
                },
                dnsQueriesTimings);

        putTimings(stats,
                new NetworkMetric[]{
                        NetworkMetric.DOT_PROBES_TIMINGS_TIER1,
                        NetworkMetric.DOT_PROBES_TIMINGS_TIER2,
                        NetworkMetric.DOT_PROBES_TIMINGS_TIER3,
                        NetworkMetric.DOT_PROBES_TIMINGS_TIER4,
                        NetworkMetric.DOT_PROBES_TIMINGS_TIER5,
                        NetworkMetric.DOT_PROBES_TIMINGS_TIER6
                },
                dotProbesTimings);

        putTimings(stats,
                new NetworkMetric[]{
                        NetworkMetric.DOT_QUERIES_TIMINGS_TIER1,
                        NetworkMetric.DOT_QUERIES_TIMINGS_TIER2,
                        NetworkMetric.DOT_QUERIES_TIMINGS_TIER3,
                        NetworkMetric.DOT_QUERIES_TIMINGS_TIER4,
                        NetworkMetric.DOT_QUERIES_TIMINGS_TIER5,
                        NetworkMetric.DOT_QUERIES_TIMINGS_TIER6
                },
                dotQueriesTimings);

        putTimings(stats,
                new NetworkMetric[]{
                        NetworkMetric.PROXY_PROBES_TIMINGS_TIER1,
                        NetworkMetric.PROXY_PROBES_TIMINGS_TIER2,
                        NetworkMetric.PROXY_PROBES_TIMINGS_TIER3,
                        NetworkMetric.PROXY_PROBES_TIMINGS_TIER4,
                        NetworkMetric.PROXY_PROBES_TIMINGS_TIER5,
                        NetworkMetric.PROXY_PROBES_TIMINGS_TIER6
                },
                proxyProbesTimings);


        // dumps all values
        LOGGER.debug ("DnsStats: Current values offnetStartTime={} offnetTime={} dnsResponseTimeTotal={} dnsResponseCountTotal={} dnsResponseTimeServerDefault={} dnsResponseCountServerDefault={} dnsResponseTimeServerExplicit={} dnsResponseCountServerExplicit={} requestCount={} blockCount={}",
                offnetStartTimeMillis, offnetTimeMillis, dnsResponseTimeAvgTotal, dnsResponseCountTotal, dnsResponseTimeAvgServerDefault, dnsResponseCountServerDefault, dnsResponseTimeAvgServerExplicit, dnsResponseCountServerExplicit, dnsRequestCount, dnsBlockCount);

        return stats;
    }

    /**
     * Forwards every argument unchanged to updateStats, with isOfflineResp fixed to false.
     */
    @Override
    public void recordRequest(String sourceId, String sourceName, String path, String domain, String contentType, long sizeBytes, long requests, long timeSeconds, long timeToMetadataMs, boolean isRawStatAvailable, boolean
            isCacheable, String eTag, boolean isMustRevalidate, ConnectionType connectionType, String ownerName, boolean wifiBonding, int wifiBondingPriority, String serverRegionHost, int serverRegionPort, boolean tlsMode, long openTime, Long lastModifiedTime, Long expirationTime, long closeTime,
                              long rawSizeBytes, long compressedSizeBytes, long decompressedSizeBytes, boolean isCompressed, boolean isStaticResource, int responseCode, long timeToFirstByteMs, int optimizationLevel, int availableCompressionsFilter,
                              long flowGroupId, long flowStartTime,
                              long networkAccessPointId, ConnectionType networkInterface, boolean isDTWinner, int proxyFailureCode, DomainStatisticTable.BondingMode mode, int jankyReqCount, boolean fromCache, boolean revalidated, boolean isVpnStopping) {
        updateStats(sourceId, sourceName, path, domain, contentType, sizeBytes, requests, timeSeconds, timeToMetadataMs, isRawStatAvailable, isCacheable, eTag, isMustRevalidate, connectionType, ownerName, wifiBonding, wifiBondingPriority, serverRegionHost, serverRegionPort, tlsMode, openTime, lastModifiedTime, expirationTime, closeTime, rawSizeBytes, compressedSizeBytes, decompressedSizeBytes, isCompressed, isStaticResource, responseCode, timeToFirstByteMs, optimizationLevel, availableCompressionsFilter, flowGroupId, flowStartTime, networkAccessPointId, networkInterface, isDTWinner, proxyFailureCode, mode, jankyReqCount, fromCache, revalidated, isVpnStopping, false);
    }


    /**
     * Records a DNS lookup as a request with zero size and time. The domain is also passed as
     * path, so a bare host fails the URL parse and the derived host becomes the normalized domain.
     * The resolver name travels in the eTag position, and the last two flags fill the positions
     * updateStats names isVpnStopping and isOfflineResp.
     */
    @Override
    public void recordDnsStat(String sourceId, String sourceName, String domain, String resolverName, ConnectionType type, String ownerName, boolean connectWithVpnOff, boolean connectWithMobileData){
        LOGGER.debug("DNS stat: source={} domain={} opmode={} conntype={}/{}", sourceName, domain, resolverName, type, ownerName);

        updateStats(sourceId, sourceName, domain, domain, "", 0, 0, 0, 0, false, false, resolverName, false, type, ownerName,
                false, 0, null, 0, false, 0, 0L, 0L, 0, 0, 0, 0, false, false, 0, 0, 0, 0, 0, 0, 0, ConnectionType.NA, false, 0, DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED, 0, false, false, connectWithMobileData, connectWithVpnOff);

    }

    /**
     * Updates exactly one of the default and explicit averages. DoT counting and its histogram are
     * reached only from the explicit branch, and the DoT count rises even when queriesCollectStats
     * is false.
     */
    @Override
    public void recordServerResponseTime(long serverResponseTime, boolean defaultResolver, InetHelper.DnsProtocol protocol, boolean queriesCollectStats) {
        if (defaultResolver) {
            updateMovingAverage (serverResponseTime, dnsResponseTimeAvgServerDefault, dnsResponseCountServerDefault);
            LOGGER.debug ("DnsStats: Server Response Time default={} avg={} count={}", serverResponseTime, dnsResponseTimeAvgServerDefault, dnsResponseCountServerDefault);
        } else {
            updateMovingAverage (serverResponseTime, dnsResponseTimeAvgServerExplicit, dnsResponseCountServerExplicit);
            LOGGER.debug ("DnsStats: Server Response Time explicit={} avg={} count={}", serverResponseTime, dnsResponseTimeAvgServerExplicit, dnsResponseCountServerExplicit);

            if(protocol == InetHelper.DnsProtocol.DOT) {
                dotQueriesCount.incrementAndGet();
                if (queriesCollectStats) {
                    LOGGER.debug("Timing: dot {}", serverResponseTime);
                    dotQueriesTimings.record(serverResponseTime);
                }
            }
        }
    }

    @Override
    public void incrementBlockCount() {
        dnsBlockCount.incrementAndGet();
    }

    /**
     * Adds the whole batch in one atomic step, so concurrent increments are not lost.
     */
    @Override
    public void addBlockCount(long blocks) {
        dnsBlockCount.addAndGet(blocks);
    }

    /**
     * Keeps a running average in the settings store with the same formula as updateMovingAverage.
     * A stored average of 200 over 4 responses plus a new time of 300 gives count 5 and average
     * 200 + 100 / 5 = 220. requestLock stops two callers from reading the same count and both
     * writing count + 1.
     */
    @Override
    public void recordResponseTimeInSettings(SettingsStore2 store2, long serverResponseTime){
        synchronized (requestLock) {
            long avgDnsResponseTime = store2.getLongValue(SettingKey.SPS_AVG_DNS_RESPONSE_TIME);
            long dnsResponseCount = store2.getLongValue(SettingKey.SPS_DNS_RESPONSE_COUNT);

            dnsResponseCount++;
            avgDnsResponseTime += (serverResponseTime - avgDnsResponseTime) / (dnsResponseCount);


            store2.setLongIfChanged(SettingKey.SPS_AVG_DNS_RESPONSE_TIME, avgDnsResponseTime, true);
            store2.setLongIfChanged(SettingKey.SPS_DNS_RESPONSE_COUNT, dnsResponseCount,    true);
        }

    }

    /**
     * Maps summary fields into recordRequest. path, contentType and serverRegionHost are empty,
     * and lastModifiedTime and expirationTime are null, which updateStats turns into 0. The
     * on-start values fill later positions: connectionTypeOnStart as networkInterface,
     * isPrivateProxyActiveOnStart as isDTWinner, connectionPriority as proxyFailureCode, and
     * bondingModeOnStart as mode.
     */
    @Override
    public void recordRequestSummary(String sourceId, String sourceName, String domain, long sizeBytes,
                              long timeSeconds, String eTag, ConnectionType connectionType, String ownerName,
                                     ConnectionType connectionTypeOnStart, long networkAccessPointId, int connectionPriority, boolean isPrivateProxyActiveOnStart,
                                     DomainStatisticTable.BondingMode bondingModeOnStart) {
        recordRequest(sourceId, sourceName, "", domain, "", sizeBytes, 0, timeSeconds, 0, false,false, eTag,
        false, connectionType, ownerName, false, 0, "", 0, false,0, null, null,
                0, 0, 0, 0, false, false,0, 0, 0, 0, 0, 0, networkAccessPointId, connectionTypeOnStart, isPrivateProxyActiveOnStart, connectionPriority, bondingModeOnStart,0, false, false, false);
    }

    /**
     * Sets the statistics reporter and starts it.
     *
     * @param statsReporter the statistics reporter to set.
     */
    @Override
    public void setSession(Startable statsReporter) {
        // The field is stored before start is called, so the reporter can already be reached
        // through getActiveSession and setRetryCount even if start throws.
        this.statsReporter = statsReporter;
        statsReporter.start();
    }

    /**
     * Maps each failure type to its counter. A type with no mapping reaches the default branch and
     * raises IllegalStateException without counting anything.
     */
    @Override
    public void reportError(DnsResolver.DnsFailure type) {

        LOGGER.debug ("DnsStats: adding error {}", type);

        AtomicLong counter = null;
        switch (type) {
            case TRUNCATED:
                counter = dnsTruncatedCount;
                break;
            case FORMAT_ERROR:
                counter = dnsFormatErrorCount;
                break;
            case SERVER_ERROR:
                counter = dnsServerErrorCount;
                break;
            case NOT_IMPLEMENTED:
                counter = dnsNotImplementedCount;
                break;
            case UNKNOWN_ERROR:
                counter = dnsUnknownErrorCount;
                break;
            default:
                break;
        }

        if (counter == null) {
            throw new IllegalStateException ("Unknown/unsupported DNS error type");
        }

        // fail if number errors is higher than actual number of DNS requests
        Asserts.assertCondition(dnsRequestCount.get() >= counter.get ());


        // The check above runs on the value before this increment, so it compares the previous
        // failure count with the request count.
        counter.incrementAndGet ();


    }

    /**
     * Starts tracking a connection in currentRequest. It ignores null domains and disabled stats,
     * closes any record still open through resetStatus, then refuses WIFI connections. Otherwise
     * it fills every field and sets the open time to now.
     */
    @Override
    public void openConnection (String sourceId, String sourceName, String host, String domain, String address, boolean isDtWinner, String resolverName,
                                boolean secureConnection, ConnectionType connectionType, String ownerName,
                                int optimizationLevel, String serverRegionHost, int serverRegionPort, long networkAccessPointId, int connectionPriority) {

        if(LOGGER.isDebugEnabled()) {
          LOGGER.debug ("openConnection domain: "
                          + domain + " OptimizationLevel: " + optimizationLevel + " ServerRegionHost: "
                          + serverRegionHost + " ServerRegionPort: " + serverRegionPort + " NetworkAccessPointid: " + networkAccessPointId );

        }

        if (domain == null) {
            return;
        }

        if (!MoboConfigInstance.get().getGlobal().isDataUsageStatsEnabled()) {
            LOGGER.info ("Skipping data usage stats collection");
            return;
        }

        // The previous record is closed before the WIFI check, so a WIFI call still flushes an
        // open record even though it opens nothing itself.
        if (currentRequest.getDomain () != null) {
            resetStatus();
        }

        if (connectionType == ConnectionType.WIFI) {
            LOGGER.warn ("Received Open Dormant Connection request with connection type = WIFI ");
            return;
        }

        synchronized (currentRequest) {
            // Normalized so that resetStatus queues the record under the same key form that
            // updateStats uses.
            String domain2Ascii = InetHelper.normalizeHost (domain);

            // read back in resetStatus
            currentRequest.setDomain(domain2Ascii);
            currentRequest.setSourceId(sourceId);
            currentRequest.setSourceName(sourceName);
            currentRequest.setHost(host);
            currentRequest.setAddress(address);
            currentRequest.setDtWinner(isDtWinner);
            currentRequest.setResolverName(resolverName);
            currentRequest.setSecureConnection(secureConnection);
            currentRequest.setConnectionType(connectionType);
            currentRequest.setOwnerName(ownerName);
            currentRequest.setOptimizationLevel(optimizationLevel);
            currentRequest.setServerRegionHost(serverRegionHost);
            currentRequest.setServerRegionPort(serverRegionPort);
            // The open time is taken here and resetStatus stamps the close time, so the queued
            // record spans from open to close.
            currentRequest.setOpenTime (new Date ());
            currentRequest.setNetworkAccessPointId(networkAccessPointId);
            currentRequest.setConnectionPriority(connectionPriority);


        }

    }


    /**
     * Appends the record to the domain's list, creating the list on first use. The caller must
     * pass an already normalized domain, because the value is used as the key exactly as given.
     * Each add raises pendingRequestCount; once the count reaches a positive threshold, every
     * further add invokes flushCallback again until getConnections resets it.
     */
    public final void addRequest (String domain, ResourceStats request) {    // caller passes the normalized domain

        if (LOGGER.isDebugEnabled()) {
            // Only records that report isFromNetwork are logged, and only when debug logging is
            // on.
            if (request.isFromNetwork()) {
                LOGGER.debug("DTSTAT: addRequest DTWinner: domain:  {}", request.getDomain());
            }
        }

        synchronized (  requestsByDomain ) {

            List<ResourceStats> requestList = requestsByDomain.get(domain);

            if (requestList == null) {
                requestList = new LinkedList<> ();
            }

            requestList.add(request);

            // The put is needed for a newly created list and is harmless for an existing one,
            // which is the same object.
            requestsByDomain.put (domain, requestList);

            // trigger the flush callback once the threshold is reached
            pendingRequestCount++;

            if( (autoFlushThreshold > 0) && (pendingRequestCount >= autoFlushThreshold)) {
                LOGGER.warn ("numberOfRequestStatistics {} meets threshold, triggering auto flush callback", pendingRequestCount);
                // With a threshold of 100 and nothing draining the queue, this fires on the 100th
                // add, then on the 101st, and so on.
                flushCallback.callback (null);
            }
        }
    }

    /**
     * Copies each histogram bucket count into stats under the metric at the same index. The loop
     * runs over the key count, which the assertion ties to the metric array length.
     */
    public final void putTimings(Map<NetworkMetric, Long> stats, NetworkMetric[] metrics, ValueHistogram meter){

        Map<Long, AtomicLong> buckets = meter.getBuckets();
        Asserts.assertCondition(metrics.length == buckets.keySet().size());

        Long[] timeBucketsMilliSecArray = buckets.keySet().toArray(new Long[0]);

        for(int i = 0; i < timeBucketsMilliSecArray.length; i++){
            stats.put (metrics[i], buckets.get(timeBucketsMilliSecArray[i]).get());
        }

    }


    /**
     * Milliseconds since startTimeMillis by the wall clock, so a change to the system clock shifts
     * the result.
     */
    public final long getElapsedTime() {
        return System.currentTimeMillis() - startTimeMillis.get();
    }

    /**
     * Folds the open offnet interval into the accumulated total. It is synchronized so that two
     * callers cannot both add the same interval.
     */
    public final synchronized long getOffnetTimeMillis () {

        long now = System.currentTimeMillis ();

        long offnetStartTime = offnetStartTimeMillis.get();

        // A zero start means no interval is open, so the accumulated value is returned unchanged.
        if(offnetStartTime != 0) {

            // The start moves to now before the add, so the next call counts only time after this
            // one. With start 1000, total 500 and now 1600, the total becomes 1100 and the start
            // becomes 1600.
            offnetStartTimeMillis.set(now);
            return offnetTimeMillis.addAndGet(now - offnetStartTime);
        }

        return offnetTimeMillis.get();

    }

    /**
     * Returns the normalized domain of the open record, or null when none is open; it is read
     * without taking the currentRequest lock.
     */
    public String getCurrentDomain() {
        return currentRequest.getDomain ();
    }
}
