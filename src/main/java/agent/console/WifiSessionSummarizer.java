package agent.console;

import app.cache.ConnectionCounters;
import app.billing.prefs.QueueDao;

import com.velledex.agent.messaging.model.WifiSessionsFromClient;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Platform;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class WifiSessionSummarizer {

  /**
   * Merges counters that share the same date value into one entry labelled "AGGREGATED", so
   * individual labels are lost.
   */
  public static List<WifiSessionsFromClient> aggregateByClient(List<ConnectionCounters> wifiData,
      long creationTimestamp) {

    Map<Long, WifiSessionsFromClient> aggregatedCounts = new HashMap<Long, WifiSessionsFromClient>();

    for (ConnectionCounters connectionCounters : wifiData) {

      long date = connectionCounters.getDate();
      // A null date becomes its own key in the HashMap, since the lookup boxes to Long.
      WifiSessionsFromClient aggregatedCount = aggregatedCounts.get(date);

      if (aggregatedCount == null) {
        // Start a zeroed entry labelled as aggregated for this key.
        aggregatedCount =
            new WifiSessionsFromClient("AGGREGATED", date, Long.valueOf(0L), Long.valueOf(0L),
                Long.valueOf(0L), Long.valueOf(0L), creationTimestamp, creationTimestamp);

      }

      aggregatedCount.setSecuredCount(aggregatedCount.getSecuredCount()
          + connectionCounters.getSecuredCount());
      aggregatedCount.setUnsecuredCount(aggregatedCount.getUnsecuredCount()
          + connectionCounters.getUnsecuredCount());
      // The secured and unsecured counts go to the secured and unsecured fields; the protected
      // and unprotected sums go to the boosted fields.
      aggregatedCount.setSecuredBoostedCount(aggregatedCount.getSecuredBoostedCount()
          + connectionCounters.sumProtectedCounts());
      aggregatedCount.setUnsecuredBoostedCount(aggregatedCount.getUnsecuredBoostedCount()
          + connectionCounters.sumUnprotectedCounts());

      aggregatedCounts.put(date, aggregatedCount);

    }
    return new ArrayList<WifiSessionsFromClient>(aggregatedCounts.values());
  }

  /**
   * When AP tracking is on, each counter is kept with its own label; otherwise counters are merged
   * by date.
   */
  public static List<WifiSessionsFromClient> summarize(List<ConnectionCounters> wifiData,
      long creationTimestamp, Logger logger) {

    List<WifiSessionsFromClient> sessionCounts;
    if (MoboConfigInstance.get().getGlobal().isTrackWifiAps()) {
      sessionCounts = new ArrayList<WifiSessionsFromClient>();
      for (ConnectionCounters connectionCounters : wifiData) {
        WifiSessionsFromClient sessionFromClient =
            new WifiSessionsFromClient(connectionCounters.getSsid(),
                connectionCounters.getDate().longValue(),
                Long.valueOf(connectionCounters.getSecuredCount()),
                Long.valueOf(connectionCounters.getUnsecuredCount()),
                Long.valueOf(connectionCounters.sumProtectedCounts()),
                Long.valueOf(connectionCounters.sumUnprotectedCounts()), creationTimestamp,
                creationTimestamp);
        sessionCounts.add(sessionFromClient);
      }
    } else {
      sessionCounts = WifiSessionSummarizer.aggregateByClient(wifiData, creationTimestamp);
    }
    if (logger != null) {
      // Logs the whole list, so the line grows with the number of entries.
      logger.info("summarizeWifiSessionCounts size={} {}", sessionCounts.size(), sessionCounts);
    }
    return sessionCounts;
  }


  /**
   * Returns the row count reported by the dao, or zero when there is no dao or a SQLException
   * occurs.
   */
  public static int updateResults(List<ConnectionCounters> results, long start, QueueDao dao,
      Logger logger) {
    int rows = 0;
    boolean opened = false;

    if (dao == null) {
      if (logger != null) {
        logger.warn("WifiSessionsDataSource date source not configured, skipping processing");
      }
      return 0;
    }

    if (logger != null) {
      logger.debug("updateWifiSessionsResults wifiSessionRows={}", results.size());
    }

    try {
      dao.open();
      opened = true;

      // On Apple the rows are deleted; elsewhere they are updated.
      if (Platform.isApple()) {
        rows = dao.deleteBatch(results, start);
      } else {
        rows = dao.updateBatch(results, start);
      }
    } catch (SQLException e) {
      if (logger != null) {
        logger.error("Updating Post to MMC date for WifiSessionsDataSource", e);
      }
    } finally {
      // The data source is closed only once the open has succeeded.
      if (opened) {
        dao.close();
      }
    }
    return rows;
  }
  
  /**
   * Using the start moment, computes the end moment to query.
   * @param start data timestamp to be processed (in ms)
   * @param days time period to be processed (in days)
   * @return the last moment to be processed in the period
   */
  public static long endOfPeriod(long start, int days) {
    // Returns one second before start plus days, e.g. start 0 with 1 day gives 86399000. The
    // product is int times long, so it is computed in long.
    return start+days*TimeUnit.DAYS.toMillis(1)-TimeUnit.SECONDS.toMillis(1);
  }
}
