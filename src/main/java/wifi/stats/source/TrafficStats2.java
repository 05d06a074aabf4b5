/*
 * Charts three connection counts from one QueueDao. buildChart calls buildPoints, which reads rows
 * for the bucket range through loadSessions and turns each row into three points, one per label.
 * Each value comes from a static total that adds a protected and an unprotected count.
 */
package wifi.stats.source;

import app.billing.prefs.QueueDao;
import app.cache.ConnectionCounters;
import app.usage.stats.chart.ChartData;
import app.usage.stats.chart.TimeBuckets;
import app.usage.stats.chart.UsageChartBuilder;
import app.usage.stats.chart.UsageChartBuilder.NamedRange;

import com.velledex.utilities.logging.MoboLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class TrafficStats2 {
    public static final Logger logger = MoboLogger.INSTANCE
            .getLogger(TrafficStats2.class.getSimpleName());
    public UsageChartBuilder chartBuilder = new UsageChartBuilder();

    /**
     * Read only through loadSessions, which opens and closes it around each query.
     */
    public QueueDao dao;
    public final String firstLabel;
    public final String secondLabel;
    public final String thirdLabel;

    public TrafficStats2(QueueDao dao, String firstLabel, String secondLabel,
            String thirdLabel, String fourthLabel) {
        this.dao = dao;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }

    /**
     * Sums the protected and unprotected deadzone-accelerated counts as an int. secondTotal and
     * firstTotal do the same for the boosted and deadzone counts.
     */
    public static int thirdTotal(ConnectionCounters item) {
        return item.getProtectedDeadzoneAcceleratedCount() + item.getUnprotectedDeadzoneAcceleratedCount();
    }

    public static int secondTotal(ConnectionCounters item) {
        return item.getProtectedBoostedCount() + item.getUnprotectedBoostedCount();
    }

    public static int firstTotal(ConnectionCounters item) {
        return item.getProtectedDeadzoneCount() + item.getUnprotectedDeadzoneCount();
    }

    /**
     * Each row yields three points with the same date, so n rows give 3n points. E.g. protected
     * deadzone 4 and unprotected 1 give a firstLabel point of 5.
     */
    public final List<NamedRange> buildPoints(TimeBuckets buckets) {
        List<ConnectionCounters> sessions = loadSessions(buckets.getStart(), buckets.getEnd());
        List<NamedRange> points = new ArrayList<>();
        for (ConnectionCounters session : sessions) {
            points.add(this.firstPoint(session));
            points.add(this.secondPoint(session));
            points.add(this.thirdPoint(session));
        }
        return points;
    }

    public ChartData buildChart(TimeBuckets buckets) {
        List<NamedRange> points = this.buildPoints(buckets);
        return this.chartBuilder.build(points, buckets.getBuckets());
    }

    /**
     * The DAO is opened before the query and closed in every case. On SQLException the error is
     * logged and an empty list is returned.
     */
    public final List<ConnectionCounters> loadSessions(long start, long end) {
        List<ConnectionCounters> sessions = new ArrayList<>();
        try {
            dao.open();
            sessions = dao.findRange(start, end);
        } catch (SQLException e) {
            logger.error("Error getting protected wifi sessions", e);
        } finally {
            dao.close();
        }
        return sessions;
    }

    public final NamedRange secondPoint(ConnectionCounters entry) {
        return new NamedRange(secondLabel, secondTotal(entry), entry.getDate());
    }

    public final NamedRange thirdPoint(ConnectionCounters entry) {
        return new NamedRange(thirdLabel, thirdTotal(entry), entry.getDate());
    }

    public final NamedRange firstPoint(ConnectionCounters entry) {
        return new NamedRange(firstLabel, firstTotal(entry), entry.getDate());
    }
}
