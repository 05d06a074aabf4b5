/*
 * Sums per-session connection counters from the queue DAO into a BucketCounter and builds a
 * placeholder record list. queryWifiSessions opens the DAO, fetches either a time range ending now
 * or every queued row, folds the rows in with accumulate, and closes the DAO. loadWifiSessions
 * runs the same query through a DaoRegistry.
 */
package app.stats.report;

import app.settings.BucketCounter;
import app.settings.DateUtils;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.QueueDao;
import app.cache.CacheEntryAccessor;
import app.cache.ConnectionCounters;
import app.cache.ConnectionStats2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class SessionStatsLoader {
    public SessionStatsLoader() {
        super();
    }

    /**
     * Adds each entry's counters onto the given counter in place and returns that same object; an
     * empty list leaves it unchanged. The eight counts take the success (secured), error (unsecured),
     * cache hit, retry, timeout, skip, pending and cancel counts.
     */
    public static BucketCounter accumulate(final BucketCounter stats, final List<ConnectionCounters> queued) {
        BucketCounter counter = stats;
        // A null list throws here; the counter object passed in is never replaced.
        for(ConnectionCounters connectionCounters : queued) {
            counter.addToSecuredCount(((long)connectionCounters.getSecuredCount()));
            counter.addToUnsecuredCount(((long)connectionCounters.getUnsecuredCount()));
            counter.addToProtectedBoostedCount(((long)connectionCounters.getProtectedBoostedCount()));
            counter.addToUnprotectedBoostedCount(((long)connectionCounters.getUnprotectedBoostedCount()));
            counter.addToProtectedDeadzoneCount(((long)connectionCounters.getProtectedDeadzoneCount()));
            counter.addToUnprotectedDeadzoneCount(((long)connectionCounters.getUnprotectedDeadzoneCount()));
            counter.addToProtectedDeadzoneAcceleratedCount(((long)connectionCounters.getProtectedDeadzoneAcceleratedCount()));
            counter.addToUnprotectedDeadzoneAcceleratedCount(((long)connectionCounters.getUnprotectedDeadzoneAcceleratedCount()));
        }
        return counter;
    }

    /**
     * Returns one record rather than an empty list: a ConnectionStats2 dated now whose referrer
     * domain is the literal "empty".
     */
    public static List<CacheEntryAccessor> emptyRecords() {
        List<CacheEntryAccessor> records = new ArrayList<>();
        ConnectionStats2 recordItem = new ConnectionStats2();
        recordItem.setDate(System.currentTimeMillis());
        recordItem.setReferrerDomain("empty");
        records.add(recordItem);
        return records;
    }

    /**
     * A null historyCount selects every queued row instead of a time range.
     */
    public static BucketCounter loadWifiSessions(final DaoRegistry dao, final Integer historyCount, final Logger logger) {
        return SessionStatsLoader.queryWifiSessions(dao.getQueueDao(), historyCount, logger);
    }

    /**
     * Always returns a counter. On SQLException the error is logged and the fresh, untouched
     * counter comes back, because accumulate runs only after both the open and the query succeed.
     */
    public static BucketCounter queryWifiSessions(final QueueDao queueDao, final Integer offset, final Logger logger) {
        BucketCounter counter = new BucketCounter();
        try {
            // Opened first so that the queries have a connection.
            queueDao.open();
            List<ConnectionCounters> sessions;
            if(offset != null) {
                // Example: offset 7 passes -7 as the fourth argument of
                // DateUtils.offsetTimeMillis, and the range ends at the current time.
                sessions = queueDao.findRange(DateUtils.offsetTimeMillis(null, null, null, -offset, 0, 0, 0, 0), System.currentTimeMillis());
            }
            else {
                sessions = queueDao.listQueued();
            }

            SessionStatsLoader.accumulate(counter, sessions);
        } catch(SQLException e) {
            logger.error("Error getting secured wifi sessions", e);
        } finally {
            // Runs on success and on SQLException, including one thrown by open itself.
            queueDao.close();
        }

        return counter;
    }

}
