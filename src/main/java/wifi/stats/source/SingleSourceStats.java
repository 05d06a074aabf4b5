/*
 * Charts a per-network count from one QueueDao. buildChart calls buildPoints, which reads the rows
 * for the bucket range through loadSessions. Each row becomes one point named after its SSID,
 * valued by its secured count and dated by its row date.
 */
package wifi.stats.source;

import app.billing.prefs.QueueDao;
import app.cache.ConnectionCounters;
import app.settings.StringUtils;
import app.usage.stats.chart.ChartData;
import app.usage.stats.chart.TimeBuckets;
import app.usage.stats.chart.UsageChartBuilder;
import app.usage.stats.chart.UsageChartBuilder.NamedRange;

import com.velledex.utilities.logging.MoboLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class SingleSourceStats {
    public static final Logger logger = MoboLogger.INSTANCE
            .getLogger(SingleSourceStats.class.getSimpleName());
    public UsageChartBuilder chartBuilder = new UsageChartBuilder();

    public QueueDao dao;
    public final String fallbackLabel;

    public SingleSourceStats(String fallbackLabel, QueueDao dao) {
        this.dao = dao;
        this.fallbackLabel = fallbackLabel;
    }

    public final List<NamedRange> buildPoints(TimeBuckets buckets) {
        List<ConnectionCounters> sessions = loadSessions(buckets.getStart(), buckets.getEnd());
        List<NamedRange> points = new ArrayList<>();
        for (ConnectionCounters session : sessions) {
            String label = session.getSsid();
            long date = session.getDate();
            // Every row yields a point with no filtering, so n rows give n points.
            points.add(new NamedRange(labelOrDefault(label), session.getSecuredCount(), date));
        }
        return points;
    }

    /**
     * A non-empty SSID is passed through StringUtils.truncate with a limit of 12. An SSID that
     * isNotEmptyString rejects is replaced by fallbackLabel, so every point gets a name.
     */
    public final String labelOrDefault(String label) {
        if (StringUtils.isNotEmptyString(label)) {
            return StringUtils.truncate(label, 12);
        }
        return fallbackLabel;
    }

    public ChartData buildChart(TimeBuckets buckets) {
        List<NamedRange> points = this.buildPoints(buckets);
        return this.chartBuilder.build(points, buckets.getBuckets());
    }

    /**
     * The DAO is opened first and always closed. On SQLException the error is logged and an empty
     * list is returned.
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
}
