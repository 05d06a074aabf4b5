/*
 * Builds a two-series chart that splits Wi-Fi traffic into encrypted and non-encrypted bytes.
 * loadSessions gathers records from every RecordDao in turn. buildPoints filters them and emits
 * two points per record through firstPoint and secondPoint. buildChart then hands the points and
 * the time buckets to UsageChartBuilder.
 */
package wifi.stats.source;

import app.billing.prefs.RecordDao;
import app.cache.CacheEntryAccessor;
import app.stats.report.FeatureFilter;
import app.stats.report.SessionStatsLoader;
import app.usage.stats.chart.ChartData;
import app.usage.stats.chart.TimeBuckets;
import app.usage.stats.chart.UsageChartBuilder;
import app.usage.stats.chart.UsageChartBuilder.NamedRange;

import com.velledex.utilities.Constants;
import com.velledex.utilities.logging.MoboLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

public class MultiSourceStats {
    public static final Logger logger = MoboLogger.INSTANCE
            .getLogger(StatsSourceSelector.class.getSimpleName());
    public UsageChartBuilder chartBuilder = new UsageChartBuilder();

    public List<RecordDao> sources;
    public final String labelA;
    public final String labelB;

    /**
     * Arrays.asList gives a fixed-size list backed by the varargs array. With no DAOs passed the
     * list is empty, and loadSessions falls back to the empty records.
     */
    public MultiSourceStats(String labelA, String labelB, RecordDao... source) {
        this.labelA = labelA;
        this.labelB = labelB;
        this.sources = Arrays.asList(source);
    }

    /**
     * Results from all sources are concatenated. A source that throws SQLException is logged and
     * skipped while the others are still read, and each DAO is closed whether or not it failed.
     * When nothing was found, the records from SessionStatsLoader.emptyRecords() are returned
     * instead.
     */
    public final List<CacheEntryAccessor> loadSessions(long start, long end) {
        List<CacheEntryAccessor> sessions = new ArrayList<>();
        for (RecordDao dao : sources) {
            try {
                dao.open();
                sessions.addAll(dao.findRange(start, end));
            } catch (SQLException e) {
                logger.error("Error getting protected wifi sessions", e);
            } finally {
                dao.close();
            }
        }

        if (sessions.isEmpty()) {
            sessions.addAll(SessionStatsLoader.emptyRecords());
        }
        return sessions;
    }

    /**
     * A record must pass NOT_OFFLINE, WIFI_ONLY and the chained filter for the current app id.
     * Each record that passes adds two points with the same date.
     */
    public final List<NamedRange> buildPoints(TimeBuckets buckets) {
        List<CacheEntryAccessor> sessions = loadSessions(buckets.getStart(), buckets.getEnd());
        FeatureFilter filter = new FeatureFilter.ChainedFeatureFilter(Constants.getAppId(), null);

        List<NamedRange> points = new ArrayList<>();
        for (CacheEntryAccessor session : sessions) {
            if (!FeatureFilter.NOT_OFFLINE.matches(session)) {
                continue;
            }
            if (!FeatureFilter.WIFI_ONLY.matches(session)) {
                continue;
            }
            if (!filter.matches(session)) {
                continue;
            }
            points.add(this.firstPoint(session));
            points.add(this.secondPoint(session));
        }
        return points;
    }

    public ChartData buildChart(TimeBuckets buckets) {
        List<NamedRange> points = this.buildPoints(buckets);
        return this.chartBuilder.build(points, buckets.getBuckets());
    }

    /**
     * Gives the encrypted total, e.g. 100 bytes in plus 50 out gives 150 under labelA. secondPoint
     * does the same with the non-encrypted counters under labelB.
     */
    public final NamedRange firstPoint(CacheEntryAccessor entry) {
        long size = entry.getBytesInEncrypted() + entry.getBytesOutEncrypted();
        return new NamedRange(labelA, size, entry.getDate());
    }

    public final NamedRange secondPoint(CacheEntryAccessor entry) {
        long size = entry.getBytesInNonEncrypted() + entry.getBytesOutNonEncrypted();
        return new NamedRange(labelB, size, entry.getDate());
    }
}
