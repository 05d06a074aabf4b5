/*
 * Turns stored connection sessions into labelled byte-volume points for a usage chart. buildChart
 * calls buildPoints, which reads the sessions in the bucket range through loadSessions. It drops
 * sessions with bonding disabled or rejected by NetworkRecordMatcher, and maps each remaining
 * session to a point via toPoint and labelFor. The three labels given to the constructor become
 * the point names, so traffic is grouped by bonding mode.
 */
package wifi.stats.source;

import app.db.usage.DomainStatisticTable.BondingMode;
import app.billing.prefs.MessageDao;
import app.cache.ConnectionStats;
import app.stats.report.NetworkRecordMatcher;
import app.usage.stats.chart.ChartData;
import app.usage.stats.chart.TimeBuckets;
import app.usage.stats.chart.UsageChartBuilder;
import app.usage.stats.chart.UsageChartBuilder.NamedRange;

import com.velledex.utilities.Constants;
import com.velledex.utilities.logging.MoboLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class BondedSessionStats {
    public static final Logger logger = MoboLogger.INSTANCE
            .getLogger(BondedSessionStats.class.getSimpleName());
    public UsageChartBuilder chartBuilder = new UsageChartBuilder();

    public MessageDao sessionDao;
    public final String wifiLabel;
    public final String doubleTappedLabel;
    public final String loadBalancedLabel;

    public BondedSessionStats(MessageDao sessionDao, String wifiLabel,
            String doubleTappedLabel, String loadBalancedLabel) {
        this.sessionDao = sessionDao;
        this.wifiLabel = wifiLabel;
        this.doubleTappedLabel = doubleTappedLabel;
        this.loadBalancedLabel = loadBalancedLabel;
    }

    /**
     * Opens before reading and always closes the DAO, even on failure. A SQLException is logged
     * and yields an empty list, so callers cannot tell a failed read from a range with no
     * sessions.
     */
    public final List<ConnectionStats> loadSessions(long start, long end) {
        List<ConnectionStats> sessions = new ArrayList<>();
        try {
            sessionDao.open();
            sessions = sessionDao.findSince(start, end);
        } catch (SQLException e) {
            logger.error("Error getting protected wifi sessions", e);
        } finally {
            sessionDao.close();
        }
        return sessions;
    }

    /**
     * A session is kept only when its bond-mode ordinal differs from WIFI_BONDING_DISABLED and the
     * matcher built for the current app id accepts it. The result is empty when loadSessions fails
     * or finds nothing.
     */
    public final List<NamedRange> buildPoints(TimeBuckets buckets) {
        List<ConnectionStats> sessions = loadSessions(buckets.getStart(), buckets.getEnd());
        NetworkRecordMatcher matcher = new NetworkRecordMatcher(Constants.getAppId());

        List<NamedRange> points = new ArrayList<>();
        for (ConnectionStats session : sessions) {
            if (BondingMode.WIFI_BONDING_DISABLED.ordinal() == session.getBondMode()) {
                continue;
            }
            if (matcher.matches(session)) {
                points.add(this.toPoint(session));
            }
        }
        return points;
    }

    public ChartData buildChart(TimeBuckets buckets) {
        List<NamedRange> points = this.buildPoints(buckets);
        return this.chartBuilder.build(points, buckets.getBuckets());
    }

    /**
     * Both Wi-Fi modes share wifiLabel. Any mode not listed in the switch is logged and labelled
     * "Unknown". A null mode throws NullPointerException at the switch.
     */
    public final String labelFor(BondingMode mode) {
        switch (mode) {
            case WIFI_BONDING_DISABLED:
            case WIFI_BONDING_ENABLED:
                return wifiLabel;
            case DOUBLETAPPED_CELLULAR:
                return doubleTappedLabel;
            case LOADBALANCED_CELLULAR:
                return loadBalancedLabel;
        }
        logger.error("Unknown bond mode " + mode);
        return "Unknown";
    }

    /**
     * The stored bond mode indexes BondingMode.values(), so it must be a valid ordinal or an
     * ArrayIndexOutOfBoundsException is thrown. The value is inbound plus outbound totals, e.g.
     * 300 in and 200 out give 500, dated by the session's update date.
     */
    public final NamedRange toPoint(ConnectionStats entry) {
        BondingMode mode = BondingMode.values()[entry.getBondMode()];
        String label = labelFor(mode);
        long bytes = entry.getBytesInTotal() + entry.getBytesOutTotal();
        return new NamedRange(label, bytes, entry.getUpdateDate());
    }
}
