/*
 * Builds chart points from cached statistics entries using a pluggable value and name. Entries
 * come either from sessionDao, whose ConnectionStats rows loadDomainStats converts into
 * ConnectionStats2 entries, or from the RecordDao sources via loadUserStats. loadStats picks the
 * path, substitutes SessionStatsLoader.emptyRecords() for an empty result, and strips offline or
 * filter-rejected entries. buildPoints names each entry with labelNamer and values it with
 * trafficSource, and buildChart passes the points and buckets to UsageChartBuilder.
 */
package wifi.stats.source;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.prefs.MessageDao;
import app.billing.prefs.RecordDao;
import app.cache.CacheEntryAccessor;
import app.cache.ConnectionStats;
import app.cache.ConnectionStats2;
import app.settings.StringUtils;
import app.stats.report.FeatureFilter;
import app.stats.report.SessionStatsLoader;
import app.usage.stats.chart.ChartData;
import app.usage.stats.chart.TimeBuckets;
import app.usage.stats.chart.UsageChartBuilder;
import app.usage.stats.chart.UsageChartBuilder.NamedRange;

import app.core.text.util.TextFormatter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

public class StatsSourceSelector {
    public static final Logger logger = MoboLogger.INSTANCE
            .getLogger(StatsSourceSelector.class.getSimpleName());

    /**
     * Picks which number an entry contributes to a point. The constants cover blocked requests,
     * bytes saved, total bytes, and a savings figure adjusted by network type.
     */
    public static interface ValueExtractor {
        public final static ValueExtractor lengthValue = new ValueExtractor() {
            @Override
            public long value(CacheEntryAccessor entry) {
                return entry.getRequestsBlocked();
            }
        };
        public final static ValueExtractor volumeValue = new ValueExtractor() {
            @Override
            public long value(CacheEntryAccessor entry) {
                return entry.getBytesSaved();
            }
        };
        public final static ValueExtractor rawValue = new ValueExtractor() {
            @Override
            public long value(CacheEntryAccessor entry) {
                return entry.getBytesTotal();
            }
        };
        public final static ValueExtractor billableValue = new ValueExtractor() {
            @Override
            public long value(CacheEntryAccessor entry) {
                // On Wi-Fi the bytes served from cache are subtracted from the savings, e.g.
                // savings 1000 and cache 300 give 700. On any other network the full savings are
                // returned.
                if (ConnectionType.WIFI == entry.getActiveNetwork()) {
                    return entry.getTotalSavings() - entry.getBytesFromCache();
                }
                return entry.getTotalSavings();
            }
        };

        public long value(CacheEntryAccessor entry);
    }

    /**
     * Picks the label a point is grouped under. rawName and alternateName read the entry.
     * scannedLabel and blockedLabel ignore it and return one localized, formatted string, so every
     * point built with them shares a label.
     */
    public static interface NameExtractor {
        public final static NameExtractor rawName = new NameExtractor() {
            @Override
            public String name(CacheEntryAccessor entry) {
                return entry.getStatSource();
            }
        };
        public final static NameExtractor alternateName = new NameExtractor() {
            @Override
            public String name(CacheEntryAccessor entry) {
                return entry.getReferrerDomain();
            }
        };
        public final static NameExtractor scannedLabel = new NameExtractor() {
            @Override
            public String name(CacheEntryAccessor entry) {
                return TextFormatter.format(LocalizedTextConfig.get(
                        LocalizedTextConfig.CustomizableStrings.blockGraphSeriesNameScanned.name()));
            }
        };
        public final static NameExtractor blockedLabel = new NameExtractor() {
            @Override
            public String name(CacheEntryAccessor entry) {
                return TextFormatter.format(LocalizedTextConfig.get(
                        LocalizedTextConfig.CustomizableStrings.blockGraphSeriesNameBlocked.name()));
            }
        };

        public String name(CacheEntryAccessor entry);
    }

    public UsageChartBuilder chartBuilder = new UsageChartBuilder();
    public List<RecordDao> sources;
    public ValueExtractor trafficSource;
    public NameExtractor labelNamer;
    public MessageDao sessionDao;
    public FeatureFilter sessionFilter;

    public StatsSourceSelector(ValueExtractor trafficSource, NameExtractor labelNamer,
            FeatureFilter sessionFilter, MessageDao sessionDao, RecordDao... sources) {
        this.trafficSource = trafficSource;
        this.sessionFilter = sessionFilter;
        this.labelNamer = labelNamer;
        this.sessionDao = sessionDao;
        this.sources = Arrays.asList(sources);
    }

    /**
     * Removes entries in place, so the list must support removal. An entry is removed when
     * NOT_OFFLINE rejects it, or when sessionFilter is set and rejects it. A null sessionFilter
     * leaves only the offline check.
     */
    public final void removeFiltered(List<CacheEntryAccessor> list) {
        for (int i = 0, sz = list.size(); i < sz; ++i) {
            CacheEntryAccessor item = list.get(i);

            boolean notOffline = FeatureFilter.NOT_OFFLINE.matches(item);
            boolean isFiltered = this.sessionFilter != null
                    && !this.sessionFilter.matches(item);
            if (!notOffline || isFiltered) {
                // After a removal the next entry shifts down to index i, so i and sz are both
                // reduced. E.g. removing index 2 of 5 leaves i at 1; the loop raises it to 2 and
                // tests the shifted entry against a size of 4.
                list.remove(i);
                --i;
                --sz;
            }
        }
    }

    /**
     * Each domain row is copied field by field into a new ConnectionStats2. The DAO is closed in
     * every case. On SQLException the error is logged and the entries built so far are returned.
     */
    public List<CacheEntryAccessor> loadDomainStats(long start, long end) {
        List<CacheEntryAccessor> sessions = new ArrayList<>();
        try {
            sessionDao.open();
            List<ConnectionStats> domainStats =
                    sessionDao.findSince(start, end);
            for (ConnectionStats item : domainStats) {
                CacheEntryAccessor ai = new ConnectionStats2();
                ai.setDate(item.getUpdateDate());
                ai.setStatSource(item.getStatSource());
                // The row's domain is stored as the referrer domain, which is what alternateName
                // reads back.
                ai.setReferrerDomain(item.getDomain());
                ai.setConnType(item.getConnectionType());
                ai.setActiveNetwork(item.getActiveNetwork());
                ai.setVideoSavings(item.getVideoSavings());
                ai.setRequestsThrottled(item.getRequestsThrottled());
                ai.setRequests(item.getRequestsTotal());
                ai.setRequestsBlocked(item.getRequestsBlocked());
                ai.setBytesSaved(item.getBytesSaved());
                // Inbound and outbound counters are summed into single totals here, e.g. 400 in
                // and 100 out give 500. The encrypted and non-encrypted counters stay split by
                // direction.
                ai.setBytesTotal(item.getBytesInTotal() + item.getBytesOutTotal());
                ai.setBytesFromCache(item.getBytesInFromCache() + item.getBytesOutFromCache());
                ai.setBytesInEncrypted(item.getBytesInEncrypted());
                ai.setBytesOutEncrypted(item.getBytesOutEncrypted());
                ai.setBytesInNonEncrypted(item.getBytesInNonEncrypted());
                ai.setBytesOutNonEncrypted(item.getBytesOutNonEncrypted());
                sessions.add(ai);
            }
        } catch (SQLException e) {
            logger.error("Error getting domain stats source", e);
        } finally {
            sessionDao.close();
        }
        return sessions;
    }

    /**
     * Each source is opened, read and closed in turn. A failing source is logged and skipped.
     */
    public List<CacheEntryAccessor> loadUserStats(long start, long end) {
        List<CacheEntryAccessor> sessions = new ArrayList<>();
        for (RecordDao dao : sources) {
            try {
                dao.open();
                sessions.addAll(dao.findRange(start, end));
            } catch (SQLException e) {
                logger.error("Error getting user stats source data", e);
            } finally {
                dao.close();
            }
        }
        return sessions;
    }

    /**
     * The empty-records substitution happens before removeFiltered, so those records are filtered
     * like any others and may themselves be removed.
     */
    public List<CacheEntryAccessor> loadStats(long start, long end, boolean isDomain) {
        List<CacheEntryAccessor> sessions = new ArrayList<>();
        if (isDomain) {
            sessions = this.loadDomainStats(start, end);
        } else {
            sessions = this.loadUserStats(start, end);
        }

        if (sessions.isEmpty()) {
            sessions.addAll(SessionStatsLoader.emptyRecords());
        }
        this.removeFiltered(sessions);
        return sessions;
    }

    /**
     * The offline and sessionFilter checks repeat the ones removeFiltered applies in loadStats.
     * Only on the domain path is the label shortened, through StringUtils.truncateMiddle with
     * arguments 12 and 3.
     */
    public final List<NamedRange> buildPoints(TimeBuckets buckets, boolean isDomain) {
        List<CacheEntryAccessor> sessions = loadStats(buckets.getStart(), buckets.getEnd(),
                isDomain);

        List<NamedRange> points = new ArrayList<>();
        for (CacheEntryAccessor session : sessions) {
            if (!FeatureFilter.NOT_OFFLINE.matches(session)) {
                continue;
            }
            if (this.sessionFilter != null && !this.sessionFilter.matches(session)) {
                continue;
            }
            String label = labelNamer.name(session);
            if (isDomain) {
                label = StringUtils.truncateMiddle(label, 12, 3);
            }
            long time = session.getDate();
            points.add(new NamedRange(label, trafficSource.value(session), time));
        }
        return points;

    }

    /**
     * Whether any stored statistics fall in the range.
     */
    public boolean hasEntries(long start, long end) {
        // Reads only the RecordDao sources, never sessionDao, since isDomain is false.
        return !loadStats(start, end, false).isEmpty();
    }

    public ChartData buildChart(TimeBuckets buckets, boolean isDomain) {
        List<NamedRange> points = this.buildPoints(buckets, isDomain);
        return this.chartBuilder.build(points, buckets.getBuckets());
    }

    /**
     * Returns true at the first entry whose extracted value is positive and whose stat source is
     * neither empty nor the literal "UNKNOWN". E.g. an entry of value 0, or of value 50 with
     * source "UNKNOWN", is passed over. Like hasEntries, it reads only the RecordDao sources.
     */
    public boolean hasTraffic(long start, long end) {
        List<CacheEntryAccessor> entries = this.loadStats(start, end, false);
        for (CacheEntryAccessor entry : entries) {
            if (trafficSource.value(entry) <= 0) {
                continue;
            }
            if (StringUtils.isEmptyString(entry.getStatSource())) {
                continue;
            }
            if (entry.getStatSource().equals("UNKNOWN")) {
                continue;
            }
            return true;
        }
        return false;
    }
}
